/*
 * Validates the profile collection interval text. The text is parsed with
 * GetTraceOptions.GetIntFromString, and zero, negative or unparseable values are rejected. An
 * accepted value is stored in cGto.cProfileCollectionInterval before handleOptionModifier is
 * called for the tracecontrol.collectioninterval key. isValid reports only pass or fail, while
 * validate applies the same rule and returns a reason string in its Pair.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;

import java.util.Properties;

class CollectionIntervalValidator implements Option.Validator
{
    private GetTraceOptions cGto;
    private OptionValueMap cOptionValueMap;
    
    public CollectionIntervalValidator( GetTraceOptions gtoRef )
    {
        cGto = gtoRef;
        cOptionValueMap = null;
    }
    public void setRuntimeProperties( Properties properties )
    {}
    public void setOptionValueMap( OptionValueMap ovm )
    {
        cOptionValueMap = ovm;
    }
    @Override
    public synchronized boolean isValid( String text )
    {
        try 
        {
            // Parse failures throw and are mapped to false by the catch below.
            int cSize = GetTraceOptions.GetIntFromString( text );
            if( cSize <= 0 )
                return false;
            // The value is stored before handleOptionModifier runs, so the notified code reads the
            // new interval.
            cGto.cProfileCollectionInterval = cSize;
            cGto.handleOptionModifier( "tracecontrol.collectioninterval", false, false );
            return true;
        }
        catch( Exception E )
        {
            return false;
        }
    }

    @Override
    public Pair<Boolean, String> validate( String text )
    {
        try 
        {
            // Unlike isValid this is not synchronized, but it makes the same field update and
            // notification on success.
            int cSize = GetTraceOptions.GetIntFromString( text );
            if( cSize > 0 )
            {
                cGto.cProfileCollectionInterval = cSize;
                cGto.handleOptionModifier( "tracecontrol.collectioninterval", false, false );
                return new Pair<>( true, null );
            }
            return new Pair<>( false, "Size must be larger than zero" );
        }
        catch( Exception E )
        {
            return new Pair<>( false, "Invalid numeric" );
        }
    } 
}

/*
 * Validates the text entered for the maximum trace buffer size. The text is parsed with
 * GetTraceOptions.GetLongFromString, and non-positive values or values above 70% of the JVM's
 * current free heap are rejected. An accepted value is written into the shared GetTraceOptions
 * object, and then handleOptionModifier is called for the tracecontrol.tracebufmax key. isValid
 * also posts timestamped messages through that object, tracked by cPosted. validate applies the
 * same checks but returns the reason instead of posting anything.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

class BufferSizeValidator implements Option.Validator
{
    /**
     * Shared options object: its cTraceBufferMaxSize field receives accepted sizes, and its
     * PostMessage and GetBundleLabel supply the user messages.
     */
    private GetTraceOptions cGto;
    /**
     * Set when isValid has reported an over-limit size, so repeated bad entries post the red
     * warning only once, and the next accepted size posts a recovery message.
     */
    private boolean cPosted;
    
    public BufferSizeValidator( GetTraceOptions gtoRef )
    {
        cGto = gtoRef;
        cPosted = false;
    }
    /**
     * Both setters are empty because this validator needs neither runtime properties nor the
     * option map.
     */
    public void setRuntimeProperties( Properties properties )
    {}
    public void setOptionValueMap( OptionValueMap ovm )
    {}
    @Override
    public synchronized boolean isValid( String text )
    {
        try 
        {
            // Unparseable text throws here and is turned into false by the catch below.
            long bSize = GetTraceOptions.GetLongFromString( text );
            if( bSize <= 0 )
                return false;
            Runtime rt = Runtime.getRuntime();
            long ms = rt.freeMemory();
            // Limit is 70% of free heap at the moment of the call, so the same size can pass or
            // fail as memory use changes; with 100,000,000 bytes free, sizes above 70,000,000 are
            // rejected.
            if( bSize > (ms*7)/10 )
            {
                if( !cPosted )
                {
                    cPosted = true;
                    DateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
                    Date date = new Date();
                    String ds = df.format( date );
                    // Posts bundle label 16 in red with a timestamp, only on the first rejection
                    // since the last accepted value.
                    cGto.PostMessage( cGto.GetBundleLabel( 16 )+" ("+ds+")\n",
                                      Color.RED );
                }
                return false;
            }
            // A valid size after an earlier warning posts bundle label 17 in black to close that
            // warning.
            if( cPosted )
            {
                DateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
                Date date = new Date();
                String ds = df.format( date );
                cGto.PostMessage( cGto.GetBundleLabel( 17 )+" ("+ds+")\n",
                                  Color.BLACK );
            }
            cPosted = false;
            // The size is stored before handleOptionModifier runs, so the notified code sees the
            // new value.
            cGto.cTraceBufferMaxSize = bSize;
            cGto.handleOptionModifier( "tracecontrol.tracebufmax", false, false );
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
            long bSize = GetTraceOptions.GetLongFromString( text );
            if( bSize > 0 )
            {
                Runtime rt = Runtime.getRuntime();
                long ms = rt.freeMemory();
                if( bSize > (ms*7)/10 )
                    return new Pair<>( false, "Size exceeds available memory" );
                cGto.cTraceBufferMaxSize = bSize;
                cGto.handleOptionModifier( "tracecontrol.tracebufmax", false, false );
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

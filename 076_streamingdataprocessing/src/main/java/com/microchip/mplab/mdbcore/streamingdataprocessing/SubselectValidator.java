/*
 * Option validator that accepts any string: isValid always returns true, and validate returns a
 * Pair of true and a null message. It keeps the GetTraceOptions reference given to its constructor
 * and the OptionValueMap handed to setOptionValueMap. Runtime properties are ignored.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;

import java.util.Properties;

class SubselectValidator implements Option.Validator
{
    private GetTraceOptions cGto;
    private OptionValueMap cOptionValueMap;

    public SubselectValidator(GetTraceOptions gtoRef)
    {
        cGto = gtoRef;
        cOptionValueMap = null;
    }

    @Override
    public void setRuntimeProperties(Properties properties)
    {
        // no properties needed
    }

    @Override
    public void setOptionValueMap(OptionValueMap ovm)
    {
        cOptionValueMap = ovm;
    }

    @Override
    public synchronized boolean isValid(String string)
    {
        return(true);
    }

    @Override
    public Pair<Boolean, String> validate(String string)
    {
        try
        {
            return (new Pair(true, null));
        }
        catch(Exception e)
        {
            return (new Pair(false, "Invalid numeric"));
        }
    }
}
; // SubselectValidator class.

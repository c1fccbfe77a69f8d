/*
 * Checks a power module interval option value and, when it is accepted, stores it in
 * GetTraceOptions and runs that object's modifier handling for the interval option. isValid and
 * validate apply the same rule; validate also returns a message on failure.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;

import java.util.Properties;

class PowerMonitorIntervalValidator implements Option.Validator
{

    private GetTraceOptions cGto;
    private OptionValueMap cOptionValueMap;

    public PowerMonitorIntervalValidator(GetTraceOptions gtoRef)
    {
        cGto = gtoRef;
        cOptionValueMap = null;
    }
    
    @Override
    public void setRuntimeProperties(Properties p)
    {
    }

    @Override
    public void setOptionValueMap(OptionValueMap ovm)
    {
        cOptionValueMap = ovm;
    }

    @Override
    public synchronized boolean isValid(String v)
    {
        try
        {
            int cSize = GetTraceOptions.GetIntFromString(v);
            // Accepts 1 through 10000 inclusive, so "0" and "10001" fail and "10000" passes.
            if ( cSize < 1 || cSize > 10000 )
            {
                return false;
            }
            else
            {
                // Acceptance has a side effect: checking a value also stores it and triggers the
                // option handling.
                cGto.cPowerModuleInterval = cSize;
                cGto.handleOptionModifier("tracecontrol.powermodule.interval", false, false);
                return true;
            }

        }
        catch ( Exception e )
        {
            // Parse failures land here, as do exceptions from handleOptionModifier, after which
            // the stored interval has already changed.
            return false;
        }
    }

    @Override
    public Pair<Boolean, String> validate(String v)
    {
        try
        {
            int cSize = GetTraceOptions.GetIntFromString(v);
            if ( cSize < 1 || cSize > 10000 )
            {
                return new Pair (false, "Interval must be from 1 to 10000");
            }
            else
            {
                cGto.cPowerModuleInterval = cSize;
                cGto.handleOptionModifier("tracecontrol.powermodule.interval", false, false);
                return new Pair (true, null);
            }

        }
        catch ( Exception e )
        {
            return new Pair (false, "Invalid numeric");
        }
    }
}

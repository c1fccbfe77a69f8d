package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;

import java.util.Properties;

/**
 * Validates the power monitor interval; only 1 to 10000 inclusive is accepted.
 */
class PowerMonitorIntervalValidator implements Option.Validator {


    @SuppressWarnings("empty-statement")
    public PowerMonitorIntervalValidator(StreamingDataController sdcRef) {
        cSDC = sdcRef;
        cOptionValueMap = null;
    }


    // interface methods
    @Override
    public void setRuntimeProperties(Properties properties) {
    }

    @Override
    public void setOptionValueMap(OptionValueMap ovm) {
        // Stored but not read in this class.
        cOptionValueMap = ovm;
    }


   
    @SuppressWarnings("empty-statement")
    public synchronized boolean isValid(String value) {

        try {
            // turn the string into an integer, throwing exception if numeric is invalid
            int cSize = StreamingDataController.GetIntFromString(value);

            // Example: 0 and 10001 are rejected, while 1 and 10000 are accepted.
            if ((cSize < 1) || (cSize > 10000)) {
                return false;
            }

            // copy the validated value out so that it can be dispatched
            cSDC.cPowerModuleInterval = cSize;

            // pass this new interval on to the controller
            cSDC.handleOptionModifier("tracecontrol.powermodule.interval", false, false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


   /**
    The method used by Crown King validator...
    */
    @Override
    public Pair<Boolean, String> validate(String value) {
        // Same 1 to 10000 bounds as isValid, with a message returned on rejection.
        try {

            // turn the string into an integer, throwing exception if numeric is invalid
            int cSize = StreamingDataController.GetIntFromString(value);

            //interval must be from 1 to 10000
            if ((cSize >= 1) && (cSize <= 10000)) {
                // copy the validated value out so that it can be dispatched
                cSDC.cPowerModuleInterval = cSize;

                // pass this new interval on to the controller
                cSDC.handleOptionModifier("tracecontrol.powermodule.interval", false, false);
                return (new Pair(true, null));
            } else {
                return (new Pair(false, "Interval must be from 1 to 10000"));
            }

        } catch (Exception e) {
            return (new Pair(false, "Invalid numeric"));
        }
    }



    // private data
    private StreamingDataController cSDC;
    private OptionValueMap cOptionValueMap;
}

package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;

import java.util.Properties;

/**
 * Validates the power monitor break level with the same 1 to 10000 inclusive range as the
 * interval.
 */
class PowerMonitorLevelValidator implements Option.Validator {


    @SuppressWarnings("empty-statement")
    public PowerMonitorLevelValidator(StreamingDataController sdcRef) {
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

            // Bounds match PowerMonitorIntervalValidator exactly.
            if ((cSize < 1) || (cSize > 10000)) {
                return false;
            }

            // copy the validated value out so that it can be dispatched
            cSDC.cPowerModuleBreakLevel = cSize;

            // pass this new break level on to the controller
            cSDC.handleOptionModifier("tracecontrol.powermodule.break.level", false, false);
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
        // Parse failures and exceptions from the controller calls both report "Invalid numeric".
        try {

            // turn the string into an integer, throwing exception if numeric is invalid
            int cSize = StreamingDataController.GetIntFromString(value);

            //break level must be from 1 to 10000
            if ((cSize >= 1) && (cSize <= 10000)) {
                // copy the validated value out so that it can be dispatched
                cSDC.cPowerModuleBreakLevel = cSize;

                // pass this new break level on to the controller
                cSDC.handleOptionModifier("tracecontrol.powermodule.break.level", false, false);
                return (new Pair(true, null));
            } else {
                // Rejection text names "Interval" even though this value is the break level.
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

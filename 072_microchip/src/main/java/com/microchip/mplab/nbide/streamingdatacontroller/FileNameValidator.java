package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;

import java.util.Properties;

/**
 * Accepts every trace file name and pushes it to the controller; there is no rejection path.
 */
class FileNameValidator implements Option.Validator {

    @SuppressWarnings("empty-statement")
    public FileNameValidator(StreamingDataController sdcRef) {
        cSDC = sdcRef;
    }


    // interface methods
    @Override
    public void setRuntimeProperties(Properties properties) {
    }

    @Override
    public void setOptionValueMap(OptionValueMap ovm) {
    }

    // using name tracefile, trace file name...
    public synchronized boolean isValid(String name) {

        // copy the validated value out so that it can be dispatched
        cSDC.cTraceFile = name.substring(0);

        // pass this new file name on to the controller
        cSDC.handleOptionModifier("tracecontrol.tracefile", false, false);
        // A null name throws from substring before this point; no other input is refused.
        return true;
    }


    // using name tracefile, trace file name...
    public Pair<Boolean, String> validate(String name) {

        // copy the validated value out so that it can be dispatched
        cSDC.cTraceFile = name.substring(0);

        // pass this new file name on to the controller
        cSDC.handleOptionModifier("tracecontrol.tracefile", false, false);
        // Always reports success, so the option framework never shows an error for this field.
        return (new Pair(true, null));
    }



    // private data

    private StreamingDataController cSDC;
}

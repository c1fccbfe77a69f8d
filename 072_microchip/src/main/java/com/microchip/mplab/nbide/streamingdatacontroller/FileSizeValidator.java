package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;

import java.util.Properties;

/**
 * Validates the trace file maximum size; any positive long is accepted, with no memory limit
 * unlike the buffer size.
 */
class FileSizeValidator implements Option.Validator {

    @SuppressWarnings("empty-statement")
    public FileSizeValidator(StreamingDataController sdcRef) {
        cSDC = sdcRef;
    }


    // interface methods
    @Override
    public void setRuntimeProperties(Properties properties) {
    }

    @Override
    public void setOptionValueMap(OptionValueMap ovm) {
    }


    @SuppressWarnings("empty-statement")
    public synchronized boolean isValid(String value) {

        try {
            // turn the string into a long, throwing exception if numeric is invalid
            long fSize = StreamingDataController.GetLongFromString(value);

            // Validate the size; no negatives
            if (fSize <= 0) {
                // Zero is rejected as well as negatives.
                return false;
            }

            // copy the validated value out so that it can be dispatched
            cSDC.cTraceFileMaxSize = fSize;

            // pass this new file size on to the controller
            cSDC.handleOptionModifier("tracecontrol.tracefilemax", false, false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * The method used by Crown King validator...
     */
    @Override
    public Pair<Boolean, String> validate(String value) {

        try {

            // turn the string into a long, throwing exception if numeric is invalid
            long fSize = StreamingDataController.GetLongFromString(value);
            // Only positive sizes are stored and pushed to the controller.
            if (fSize > 0) {
                // copy the validated value out so that it can be dispatched
                cSDC.cTraceFileMaxSize = fSize;

                // pass this new file size on to the controller
                cSDC.handleOptionModifier("tracecontrol.tracefilemax", false, false);
                return (new Pair(true, null));
            } else {
                return (new Pair(false, "Size must be larger than zero"));
            }

        } catch (Exception e) {
            // Also covers exceptions thrown by the controller calls, not only bad numbers.
            return (new Pair(false, "Invalid numeric"));
        }
    }



    // private data
    private StreamingDataController cSDC;
}

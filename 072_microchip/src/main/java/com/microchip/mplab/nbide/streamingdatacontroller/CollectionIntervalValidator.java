package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;

import java.util.Properties;

/**
 * Validates the collection interval option; any positive int is accepted and then pushed to the
 * controller.
 */
class CollectionIntervalValidator implements Option.Validator {

    @SuppressWarnings("empty-statement")
    public CollectionIntervalValidator(StreamingDataController sdcRef) {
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

            // Zero and negative intervals are rejected before the controller field is touched.
            if (cSize <= 0) {
                return false;
            }

            // copy the validated value out so that it can be dispatched
            cSDC.cProfileCollectionInterval = cSize;

            // pass this new interval on to the controller
            cSDC.handleOptionModifier("tracecontrol.collectioninterval", false, false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /*
     The method used by Crown King validator...
     */
    @Override
    public Pair<Boolean, String> validate(String value) {
        // Parse failures and exceptions from handleOptionModifier both report "Invalid numeric".
        try {

            // turn the string into an integer, throwing exception if numeric is invalid
            int cSize = StreamingDataController.GetIntFromString(value);
            // Only positive values reach the controller; the rejection text says "Size" although
            // the value is an interval.
            if (cSize > 0) {
                // copy the validated value out so that it can be dispatched
                cSDC.cProfileCollectionInterval = cSize;

                // pass this new interval on to the controller
                cSDC.handleOptionModifier("tracecontrol.collectioninterval", false, false);
                return (new Pair(true, null));
            } else {
                return (new Pair(false, "Size must be larger than zero"));
            }

        } catch (Exception e) {
            return (new Pair(false, "Invalid numeric"));
        }
    }



    // private data
    private StreamingDataController cSDC;
    private OptionValueMap cOptionValueMap;
}

package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Validates the trace buffer size option and, when accepted, pushes it to the controller. cPosted
 * keeps the low-memory warning from repeating on every rejected value.
 */
class BufferSizeValidator implements Option.Validator {

    @SuppressWarnings("empty-statement")
    public BufferSizeValidator(StreamingDataController sdcRef) {
        cSDC = sdcRef;
        cPosted = false;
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

        // Any parse failure or exception from the controller calls becomes a plain false.
        try {
            // turn the string into a long, throwing exception if numeric is invalid
            long bSize = StreamingDataController.GetLongFromString(value);

            // Validate the size; no negatives
            if (bSize <= 0) {
                return false;
            }

            // Get handle to the Java runtime environment for this machine
            Runtime rt = Runtime.getRuntime();

            // Ask what free memory I have available, trace buffer can't be larger than 70% of free Java memory
            long ms = rt.freeMemory();
            // The limit is 70% of the JVM's current free heap, so the same value can pass or fail
            // from one call to the next. Example: 100,000,000 bytes free allows at most
            // 70,000,000.
            if (bSize > ((ms * 7) / 10)) {
                // put up a message to the user to inform them
                if (!cPosted) {
                    // Set before posting so only the first of a run of oversize values posts the
                    // red warning.
                    cPosted = true;
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date();
                    String ds = df.format(date);
                    cSDC.PostMessage(cSDC.GetBundleLabel(16) + " (" + ds + ")\n", Color.RED);
                }
                return false;
            } else {
                // A black message follows only a prior red warning, then the flag is cleared so
                // the next oversize value warns again.
                if (cPosted) {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date();
                    String ds = df.format(date);
                    cSDC.PostMessage(cSDC.GetBundleLabel(17) + " (" + ds + ")\n", Color.BLACK);
                }
                cPosted = false;
            }

            // copy the validated value out so that it can be dispatched
            cSDC.cTraceBufferMaxSize = bSize;

            // pass this new buffer size on to the controller
            cSDC.handleOptionModifier("tracecontrol.tracebufmax", false, false);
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
            long bSize = StreamingDataController.GetLongFromString(value);
            // Zero and negative sizes fall to the else branch; the free-memory check only runs for
            // positive sizes.
            if (bSize > 0) {
                // Get handle to the Java runtime environment for this machine
                Runtime rt = Runtime.getRuntime();

                // Ask what free memory I have available, trace buffer can't be larger than 70% of free Java memory
                long ms = rt.freeMemory();
                // Same 70%-of-free-heap limit as isValid, but this path posts no message and
                // leaves cPosted alone.
                if (bSize > ((ms * 7) / 10)) {
                    return (new Pair(false, "Size exceeds available memory"));
                }

                // copy the validated value out so that it can be dispatched
                cSDC.cTraceBufferMaxSize = bSize;

                // pass this new buffer size on to the controller
                cSDC.handleOptionModifier("tracecontrol.tracebufmax", false, false);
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
    private boolean cPosted;
}

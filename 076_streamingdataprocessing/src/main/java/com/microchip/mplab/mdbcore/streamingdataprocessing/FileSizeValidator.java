/*
 * Option validator for the maximum trace file size. It parses the text with
 * GetTraceOptions.GetLongFromString and rejects zero, negative or unparsable values. On success it
 * stores the size in the shared options object and reports the tracecontrol.tracefilemax change.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;

import java.util.Properties;

class FileSizeValidator implements Option.Validator {

    private GetTraceOptions cGto;

    public FileSizeValidator(GetTraceOptions gtoRef) {
        super();
        cGto = gtoRef;
    }

    public void setRuntimeProperties(Properties prprts) {
    }

    public void setOptionValueMap(OptionValueMap ovm) {
    }

    public synchronized boolean isValid(String value) {
        // Any exception, from parsing or from handleOptionModifier, returns false; in the second
        // case cTraceFileMaxSize has already been updated.
        try {
            long fSize = GetTraceOptions.GetLongFromString(value);
            if (fSize <= 0) {
                return false;
            }

            cGto.cTraceFileMaxSize = fSize;
            cGto.handleOptionModifier("tracecontrol.tracefilemax", false, false);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public Pair<Boolean, String> validate(String value) {
        try {
            long fSize = GetTraceOptions.GetLongFromString(value);
            if (fSize > 0) {
                cGto.cTraceFileMaxSize = fSize;
                cGto.handleOptionModifier("tracecontrol.tracefilemax", false, false);
                return new Pair<Boolean, String>(true, null);
            }
            // Reached for zero or negative sizes; exceptions get the separate "Invalid numeric"
            // message.
            return new Pair<Boolean, String>(false, "Size must be larger than zero");
        } catch (Exception e) {
            return new Pair<Boolean, String>(false, "Invalid numeric");
        }
    }
}

/*
 * Accepts text that is empty or readable by Double.parseDouble, so partial input such as "-" or
 * "1e" is rejected while "1.5" or "1e3" passes; numeric entry events do nothing.
 */
package com.microchip.mplab.modules.mcc.common.filter;

import com.microchip.mplab.modules.pcg.core.ui.utils.EntryFilter;

/**
 * Filter for double values
 */
public class DoubleEntryFilter extends EntryFilter {

    @Override
    protected boolean test(String text) {

        if (text.equals("")) {
            return (true);
        }

        try {
            Double.parseDouble(text);
            return (true);
        } catch (NumberFormatException ex) {
            return (false);
        }
    }

    @Override
    protected void fireNumericEntryEvent(String text) {
    }
}

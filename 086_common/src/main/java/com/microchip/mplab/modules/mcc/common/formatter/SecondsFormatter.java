/*
 * Swing formatter that shows a duration in seconds as a three-decimal value in s, ms, us or ns and
 * parses such text back to seconds. For display it picks the unit by counting how many times the
 * value must be multiplied by ten to reach 1. For parsing it strips the unit suffix and scales the
 * number, returning INVALID_VALUE for text it cannot use.
 */
package com.microchip.mplab.modules.mcc.common.formatter;

import java.text.DecimalFormat;

import javax.swing.text.DefaultFormatter;

public class SecondsFormatter extends DefaultFormatter {
    
    public static final double INVALID_VALUE = -1.;
    
    private DecimalFormat format;

    @Override
    public String valueToString(final Object sec) {
        String toDisplay;
        String units;

        final Double v = (Double) sec;
        int counter;
        double period = v;

        // Example: 0.0005 needs four multiplications to reach 5, so counter is 4 and the result is
        // 500.000 us. Zero or negative values skip the loop, which would never end for them, and
        // go straight to ns.
        if(period > 0) {
            counter = 0;
            while(period < 1) {
                period = period * 10;
                counter++;
            }
        } else {
            counter = 7;
        }

        if(counter == 0) {
            toDisplay = String.format("%.3f", v);
            units = " s";
        } else if(counter > 6) {
            toDisplay = String.format("%.3f", v * 1.e09);
            units = " ns";
        } else if(counter > 3) {
            toDisplay = String.format("%.3f", v * 1.e06);
            units = " us";
        } else {
            toDisplay = String.format("%.3f", v * 1.e03);
            units = " ms";
        }

        return toDisplay + units;
    }

    @Override
    public Object stringToValue(final String sWithUnits) {
        String value = sWithUnits;
        double multiplier = 0;
        double secValue = INVALID_VALUE;
        boolean hasUnit = false;
        
        // "ns", "us" and "ms" are tested before "s" because each of them also contains "s".
        if (value.contains("ns")) {
            value = value.replace("ns", "");
            multiplier = 1.e-09;
            hasUnit = true;
        } else if (value.contains("us")) {
            value = value.replace("us", "");
            multiplier = 1.e-06;
            hasUnit = true;
        } else if (value.contains("ms")) {
            value = value.replace("ms", "");
            multiplier = 1.e-03;
            hasUnit = true;
        } else if (value.contains("s")) {
            value = value.replace("s", "");
            multiplier = 1.;
            hasUnit = true;
        }
        
        if (hasUnit) {
            value = value.replaceAll("\\s",""); // remove whitespace characters
            value = value.replaceAll(" ", ""); // eliminate regular spaces
            try{
                secValue = Double.parseDouble(value);
                // A negative number is turned into INVALID_VALUE, and a parse failure also leaves
                // that value in place.
                if (secValue >= 0) {
                    secValue *= multiplier;
                } else {
                    secValue = INVALID_VALUE;
                }
            } catch (NumberFormatException nfe) {
                // Do nothing.
            }
        }
        
        return secValue;
    }
}

/*
 * Converts between hex text and values for a Swing formatted field, with optional min and max
 * bounds where null means unbounded. Because the constructor disallows invalid text, a
 * ParseException from stringToValue makes the field refuse the edit, and valid text is committed
 * at once. valueToString clamps to the bounds instead of rejecting, and prints upper-case digits
 * after 0x.
 */
package com.microchip.mplab.mcp19111.buckpowersupply.utils;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

public class HexFormatter extends DefaultFormatter {

    private Integer max, min;
    private boolean upper_case = true;

    public HexFormatter(Integer min, Integer max) {
        this.max = max;
        this.min = min;
        setAllowsInvalid(false);
        setCommitsOnValidEdit(true);
        setOverwriteMode(true);
    }

    @Override
    public Object stringToValue(String text)
            throws ParseException {
        Integer ret = null;
        // Empty text maps to min, or to 0 when there is no lower bound, so clearing the field is
        // accepted.
        if (text.equals("")) {
            if (min != null) {
                ret = min;
            } else {
                ret = 0;
            }
        } else {
            try {
                // Only a lower-case 0x prefix is stripped; anything else that is not base-16
                // digits is refused.
                if (text.startsWith("0x")) {
                    text = text.substring(2);
                }
                ret = Integer.parseInt(text, 16);
            } catch (NumberFormatException e) {
                throw new ParseException("Err", 0);
            }
            // Out-of-range input is refused, not clamped: with max 0xFF, typing 100 (which is 256)
            // throws.
            if (max != null && ret > max) {
                ret = max;
                throw new ParseException("Err", 0);
            }
            if (min != null && ret < min) {
                ret = min;
                throw new ParseException("Err", 0);
            }
        }
        return "0x" + Integer.toString(ret, 16);
    }

    @Override
    public String valueToString(Object value)
            throws ParseException {
        if (value instanceof String) {
            String text = (String) value;
            if (text.startsWith("0x")) {
                text = text.substring(2);
            }
            Integer ret = Integer.parseInt(text, 16);
            // With max 0xFF, for example, the string 0x1ff is shown as 0xFF.
            if (max != null && ret > max) {
                ret = max;
            }
            if (min != null && ret < min) {
                ret = min;
            }
            text = Integer.toString(ret, 16);
            if (upper_case) {
                text = text.toUpperCase();
            }
            return "0x" + text;
        } else if (value instanceof Integer) {
            int ret = (Integer) value;
            if (max != null && ret > max) {
                ret = max;
            }
            if (min != null && ret < min) {
                ret = min;
            }
            String text = Integer.toString(ret, 16);
            if (upper_case) {
                text = text.toUpperCase();
            }
            return "0x" + text;
        }
        return "Bozo";
    }
}

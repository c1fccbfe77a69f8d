/*
 * Provides two small static helpers for text layout: counting decimal digits and building strings
 * of spaces.
 */
package com.microchip.mplab.debugger.mdb.utils;

public class GeneralUtils {
    
    /**
     * Returns the digit count, not a logarithm: 123 becomes 12, then 1, then 0, giving 3; any
     * value below 10, including zero and negatives, gives 1.
     */
    public static int log10(int v) {
        int l = 1;
        while ((v = v / 10) > 0) {
            l++;
        }
        return l;
    }
    
    
    private static final String ZEROS = "            ";  // 12 spaces
    
    /**
     * Returns n spaces, cut from the 12-space constant when n is below 12, padded one space at a
     * time otherwise.
     */
    public static String zeros(int n) {
        switch (n) {
            case 1: return " ";
            case 2: return "  ";
            default:
                if (n < ZEROS.length()) {
                    return ZEROS.substring(0, n);
                } else {
                    String z = ZEROS;
                    while (z.length() < n) {
                        z += " ";
                    }
                    return z;
                }
        }
    }
}

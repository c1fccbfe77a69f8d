package com.microchip.mplab.modules.pcg.core.utils;

/**
 * Numeric helpers.
 */
public class MathUtils {

    /** relative tolerance used when comparing floating point values */
    public static final double EPSILON = 1e-9;

    private MathUtils() {
    }

    /**
     * Compares two doubles allowing for rounding: they are equal when they differ by no more than
     * EPSILON relative to the larger of them (or absolutely, for values near zero).
     */
    public static boolean areEqual(double a, double b) {
        // Exact equality comes first so equal infinities match, where a - b would be NaN. NaN
        // never equals anything here.
        if (a == b) {
            return true;
        }
        double diff = Math.abs(a - b);
        double scale = Math.max(Math.abs(a), Math.abs(b));
        // For example, 1000.0 and 1000.0000005 differ by 5e-7, which is within 1e-9 * 1000 = 1e-6,
        // so they are equal. Double.MIN_NORMAL keeps values near zero comparable.
        return diff <= EPSILON * Math.max(scale, Double.MIN_NORMAL) || diff <= Double.MIN_NORMAL;
    }
}

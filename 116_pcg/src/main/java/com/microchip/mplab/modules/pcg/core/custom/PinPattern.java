/*
 * Regex include/exclude rules for function names; shouldUse lets the first pattern that consumes
 * the whole name decide, and returns false when none matches or the list is empty.
 */
package com.microchip.mplab.modules.pcg.core.custom;

import java.util.List;

public class PinPattern {

    public static boolean shouldUse(List<PinPattern> patterns, String functionName) {

        for (PinPattern p : patterns) {
            // A pattern matches when removing every match leaves "", e.g. "RA\\d" empties "RA0"
            // but leaves "_ALT" from "RA0_ALT".
            String s = functionName.replaceAll(p.getPattern(), "");
            if (s.isEmpty()) {
                return p.include();
            }
        }

        return false;
    }

    private final String pattern;

    private boolean exclude = true;

    public PinPattern(String pattern, boolean exclude) {
        this.pattern = pattern;
        this.exclude = exclude;
    }

    public String getPattern() {
        return pattern;
    }

    public boolean include() {
        return !exclude;
    }
}

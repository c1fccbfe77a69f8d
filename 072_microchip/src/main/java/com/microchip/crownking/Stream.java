package com.microchip.crownking;

import java.io.PrintStream;

/**
 * Console output of the device-database tools, filtered by the verbosity set in the system
 * property "crownking.stream.verbosity": "very-quiet" prints nothing, "quiet" only level 0,
 * the default levels 0 and 1, "verbose" every level.
 */
public class Stream {
    public static PrintStream out = System.out;
    public static PrintStream err = System.err;

    private static int threshold() {
        // Read on every call, so a change to the property takes effect at once. Unknown values act
        // as the default.
        String verbosity = System.getProperty("crownking.stream.verbosity", "");
        switch (verbosity) {
            case "very-quiet":
                return -1;
            case "quiet":
                return 0;
            case "verbose":
                return Integer.MAX_VALUE;
            default:
                return 1;
        }
    }

    public static boolean isShown(int level) {
        return level <= threshold();
    }

    public static void println(int level, String str) {
        // Only out is filtered by level; err is written to directly.
        if (isShown(level))
            out.println(str);
    }

    public static void println1(String str) {
        println(1, str);
    }

    public static void format(int level, String format, Object... args) {
        // No newline is added, unlike println.
        if (isShown(level))
            out.format(format, args);
    }
}

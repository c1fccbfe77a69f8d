package com.microchip.mplab.ipecmd.errorlog;

import java.util.logging.Level;

/**
 * Log levels for text that was written to the standard output and error streams and is now
 * routed through a java.util.logging Logger.
 */
public class StdOutErrLevel extends Level {

    /** Text written to System.out. */
    public static final Level STDOUT = new StdOutErrLevel("STDOUT", Level.INFO.intValue() + 53);

    /** Text written to System.err. */
    public static final Level STDERR = new StdOutErrLevel("STDERR", Level.INFO.intValue() + 54);

    /**
     * The values are 853 and 854, between INFO (800) and WARNING (900), so a logger set to INFO
     * passes both and STDERR ranks just above STDOUT.
     */
    private StdOutErrLevel(String name, int value) {
        super(name, value);
    }
}

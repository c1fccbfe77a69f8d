package com.microchip.mplab.modules.pcg.core.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trace messages of the code generator, written to its log at FINE level, so they are seen only
 * when that log is turned up.
 */
public class Debug {

    /**
     * Same logger name as the other pcg utilities, so one level setting controls all their output.
     */
    private static final Logger LOG = Logger.getLogger("MCCLog");

    private Debug() {
    }

    public static void println(String message) {
        // The caller builds the message string even when FINE is filtered out.
        LOG.log(Level.FINE, message);
    }
}

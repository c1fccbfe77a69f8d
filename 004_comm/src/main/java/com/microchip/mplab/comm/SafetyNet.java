/*
 * Runs a Runnable and logs any Exception it throws instead of passing it on to the caller. Errors
 * are not caught. The overloads differ only in log level, logger and message text.
 */
package com.microchip.mplab.comm;

import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class to allow catching exceptions and logging them instead of re-throwing
 */
public class SafetyNet {

    private static final Logger LOGGER = Logger.getLogger(SafetyNet.class.getName());

    /**
     * Logs at INFO through this class's logger, with the exception's message as text.
     */
    public static void tryCatchLog(Runnable call)
    {
        try
        {
            call.run();
        } catch (Exception ex)
        {
            LOGGER.log(Level.INFO, ex, () -> (ex.getMessage()));
        }
    }

    public static void tryCatchLog(Runnable call, Level level)
    {
        try
        {
            call.run();
        } catch (Exception ex)
        {
            LOGGER.log(level, ex, () -> (ex.getMessage()));
        }
    }

    /**
     * Sends the log to the named logger rather than to this class's logger.
     */
    public static void tryCatchLog(Runnable call, Level level, String loggerName)
    {
        try
        {
            call.run();
        } catch (Exception ex)
        {
            Logger.getLogger(loggerName).log(level, ex, () -> (ex.getMessage()));
        }
    }

    /**
     * The msg function builds the log text from the caught exception. It runs only if the logger
     * accepts the level.
     */
    public static void tryCatchLog(Runnable call, Level level, String loggerName, Function<Exception, String> msg)
    {
        try
        {
            call.run();
        } catch (Exception ex)
        {
            Logger.getLogger(loggerName).log(level, ex, () -> (msg.apply(ex)));
        }
    }
}

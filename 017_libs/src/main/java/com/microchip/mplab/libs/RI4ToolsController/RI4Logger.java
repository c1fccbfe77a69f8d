/*
 * Wraps the shared MPLABLogger.mplog Logger in a lazily created single instance that prefixes
 * every message with a millisecond timestamp and thread ID, and can echo it to a PrintStream.
 * System properties read on the first getInstance call choose stdout or stderr echoing and the log
 * level. Each log, entering and exiting call has a Normal form that writes to the Logger and a
 * Queue form that writes to the LogQueue when one is set, falling back to the Logger otherwise.
 * Echoing happens only when the Logger's level admits the message.
 */
package com.microchip.mplab.libs.RI4ToolsController;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.logger.logqueue.LogQueueException;

import java.io.PrintStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simple Java Logger wrapper as we would like to be able to redirect the log
 * to stdout or stderr.
 */
public class RI4Logger {
    /**
     * setLevel acts on this shared Logger object, so a level change affects every other user of
     * the same instance.
     */
    private static final Logger logger = MPLABLogger.mplog;
    /**
     * Built on the first getInstance call and reused by every later call.
     */
    private static RI4Logger theOne;

    /**
     * Echo target for messages; it stays null, meaning no echo, until a redirect method sets it.
     */
    private PrintStream stream;


    public static final String PROP_LOG_TO_STDERR = "ri4_log_to_stderr";
    public static final String PROP_LOG_TO_STDOUT = "ri4_log_to_stdout";
    public static final String PROP_SET_LOG_LEVEL = "ri4_set_log_level";


    /**
     * While null, Queue-form calls go to the normal Logger and dumpQueue does nothing.
     */
    private LogQueue<String> logQueue;

    /**
     * Get the logger instance
     */
    public static RI4Logger getInstance() {
        // Properties are read only when the instance is first built; setting them afterwards has
        // no effect.
        if (theOne == null) {
            theOne = new RI4Logger();

            Properties properties = System.getProperties();

            // The stderr property wins whenever it is present: the stdout property is then not
            // consulted, even if the stderr value is not "true".
            if (properties.containsKey(PROP_LOG_TO_STDERR)) {
                String val = properties.getProperty(PROP_LOG_TO_STDERR);
                if (val.equalsIgnoreCase("true")) {
                    theOne.redirecToStdErr();
                }
            } else if (properties.containsKey(PROP_LOG_TO_STDOUT)) {
                String val = properties.getProperty(PROP_LOG_TO_STDOUT);
                if (val.equalsIgnoreCase("true")) {
                    theOne.redirecToStdOut();
                }
            }
            if (properties.containsKey(PROP_SET_LOG_LEVEL)) {
                String val = properties.getProperty(PROP_SET_LOG_LEVEL);

                Level level = null;

                // Names must match exactly in upper case; "fine", "OFF" or any other value leaves
                // level null and the logger's level unchanged.
                switch (val) {
                    case "FINEST":
                        level = Level.FINEST;
                        break;
                    case "FINER":
                        level = Level.FINER;
                        break;
                    case "FINE":
                        level = Level.FINE;
                        break;
                    case "CONFIG":
                        level = Level.CONFIG;
                        break;
                    case "INFO":
                        level = Level.INFO;
                        break;
                    case "WARNING":
                        level = Level.WARNING;
                        break;
                    case "SEVERE":
                        level = Level.SEVERE;
                        break;
                    case "ALL":
                        level = Level.ALL;
                        break;
                }

                if (level != null) {
                    theOne.setLevel(level);
                }
            }
        }
        return theOne;
    }

    public void setLogQueue(LogQueue<String> logQueue) {
        this.logQueue = logQueue;
    }

    /**
     * Set the level of the logger
     */
    public void setLevel(Level l) {
        logger.setLevel(l);
    }

    public boolean isLoggable(Level l) {
        return logger.isLoggable(l);
    }

    /**
     * Redirect to a stream
     */
    public void redirectTo(PrintStream s) {
        // Passing null turns echoing off again.
        stream = s;
    }

    /**
     * Redirect to stdout
     */
    public void redirecToStdOut() {
        redirectTo(System.out);
    }

    /**
     * Redirect to stderr
     */
    public void redirecToStdErr() {
        redirectTo(System.err);
    }

    enum LogType{Queue, Normal};

    /**
     * Log an entering message at the given level
     *
     * @param level the level
     * @param sourceClass the class from which the message originates
     * @param sourceMethod the method within the class
     */
    public void entering(Level level, String sourceClass, String sourceMethod) {
        entering(level, sourceClass, sourceMethod, LogType.Normal);
    }
    public void enteringWithQueue(Level level, String sourceClass, String sourceMethod) {
        entering(level, sourceClass, sourceMethod, LogType.Queue);
    }
    private void entering(Level level, String sourceClass, String sourceMethod, LogType logType) {
        long id = Thread.currentThread().getId();
        // This string is passed to log, which adds a second prefix, so the logged text carries two
        // prefixes; when echoing is on, the stream gets that double-prefixed form and then this
        // single-prefixed one from the println below.
        String sourceClassWithID = String.format("XXXX %d, Entering Thread %d: %s::%s ",System.currentTimeMillis(), id, sourceClass, sourceMethod) ;
        log(level, sourceClassWithID, logType);

        if (logger.isLoggable(level) && stream != null) {
            stream.println(sourceClassWithID);
        }
    }

    /**
     * Log an exiting message at the given level
     *
     * @param level the level
     * @param sourceClass the class from which the message originates
     * @param sourceMethod the method within the class
     */
    public void exiting(Level level, String sourceClass, String sourceMethod) {
        exiting(level, sourceClass, sourceMethod, LogType.Normal);
    }
    public void exitingWithQueue(Level level, String sourceClass, String sourceMethod) {
        exiting(level, sourceClass, sourceMethod, LogType.Queue);
    }
    private void exiting(Level level, String sourceClass, String sourceMethod, LogType logType) {
        long id = Thread.currentThread().getId();
        // Same double-prefix and double-echo behaviour as the entering path.
        String sourceClassWithID = String.format("XXXX %d, Exiting Thread %d: %s::%s ",System.currentTimeMillis(), id, sourceClass, sourceMethod);
        log(level, sourceClassWithID, logType);
        if (logger.isLoggable(level) && stream != null) {
            stream.println(sourceClassWithID);
        }
    }

    /**
     * Log a message at the given level
     */
    public void log(Level level, String msg) {
        log(level, msg, LogType.Normal);
    }
    public void logWithQueue(Level level, String msg) {
        log(level, msg, LogType.Queue);
    }
    private void log(Level level, String msg, LogType logType) {
        long id = Thread.currentThread().getId();
        String messageWithThreadID = String.format("XXXX %d, Thread %d: %s ", System.currentTimeMillis(), id, msg);

        // A Queue request with no queue set falls through to the Logger, so the message is never
        // dropped.
        if(logType == LogType.Queue && logQueue != null) {
            MPLABLogger.queueLog(level, messageWithThreadID, logQueue);
        }
        else {
            logger.log(level, messageWithThreadID);
        }

        // The echo check uses the Logger's level whichever target received the message, and the
        // newline is written separately after the text.
        if (logger.isLoggable(level) && stream != null) {
            stream.print(messageWithThreadID);
            stream.print("\n");
        }
    }

    private static final boolean redirectNow = false;
    private static final Level defaultLevelForRedirection = Level.FINER;

    /**
     * A failed dump is reported at SEVERE through the normal Logger instead of being thrown, so
     * callers never see the LogQueueException.
     */
    public void dumpQueue() {
        if(logQueue != null) {
            try {
                logQueue.dumpQueue();
            } catch (LogQueueException ex) {
                log(Level.SEVERE, "Failed to dump log queue. Exception " + ex.getMessage());
            }
        }
    }
}

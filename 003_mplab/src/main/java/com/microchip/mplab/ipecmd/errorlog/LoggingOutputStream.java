package com.microchip.mplab.ipecmd.errorlog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An output stream that collects what is written to it and, on each flush, hands the collected
 * text to a Logger at a fixed level. Used with a PrintStream in autoflush mode so that every
 * printed line becomes one log record.
 */
public class LoggingOutputStream extends ByteArrayOutputStream {

    /**
     * The platform separator, which is what println writes.
     */
    private final String lineSeparator = System.getProperty("line.separator");
    private final Logger logger;
    private final Level level;

    public LoggingOutputStream(Logger logger, Level level) {
        super();
        this.logger = logger;
        this.level = level;
    }

    /**
     * Logs the collected text, unless it is empty or only a line separator (println writes the
     * text and the separator in two steps, each followed by a flush).
     */
    @Override
    public void flush() throws IOException {
        String record;
        // Taking and resetting the buffer under the stream's lock keeps writes from other threads
        // from slipping in between and being lost. Logging is done outside the lock.
        synchronized (this) {
            super.flush();
            record = this.toString();
            super.reset();
        }
        if (record.length() == 0 || record.equals(lineSeparator)) {
            return;
        }
        // Empty source class and method names: the records carry no caller.
        logger.logp(level, "", "", record);
    }
}

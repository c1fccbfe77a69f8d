/*
 * Copies one output stream of the atbackend process into the "atbackend" logger, one log record
 * per line at a fixed level, as a thread body that ends when the stream ends; ATBackendManager
 * runs one for stdout at INFO and one for stderr at SEVERE.
 */
package com.microchip.mplab.libs.atbackend;

import com.microchip.mplab.logger.MPLABLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;

import org.openide.util.Exceptions;

public class ATBackendLogHandler implements Runnable {
    private final BufferedReader reader;
    private final MPLABLogger logger;
    private final Level level;

    ATBackendLogHandler(InputStream stream, Level level) {
        this.logger = MPLABLogger.getLogger("atbackend");
        this.level = level;
        this.reader = new BufferedReader(new InputStreamReader(stream));
    }

    @Override
    public void run() {
        setName();

        String line;

        try {
            // readLine returns null when the process closes the pipe, which ends the loop and the
            // thread.
            while ((line = reader.readLine()) != null) {
                logger.log(level, line);
                // Echo to stdout only when assertions are enabled
                boolean debugActive = false;
                // The assignment runs only when assertions are enabled, because a disabled assert
                // evaluates nothing; it yields true, so the assert never fails.
                assert debugActive = true;
                if (debugActive) {
                    System.out.println(line);
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private void setName() {
        Thread.currentThread().setName(String.format("atbackend logger (%s)", level.getName()));
    }
}

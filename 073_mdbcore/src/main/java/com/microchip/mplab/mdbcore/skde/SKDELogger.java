/*
 * Wraps the shared MPLAB logger. After showAll(true), each non-INFO message is first logged again
 * at INFO and then at its own level. INFO messages are logged once.
 */
package com.microchip.mplab.mdbcore.skde;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SKDELogger {
    
    boolean showAllInStdOut = false;
    Logger logger = null;
    
    public SKDELogger() {
        logger = MPLABLogger.mplog;
    }
    
    public void showAll(boolean show) {
        showAllInStdOut = show;
    }
    
    public void log(Level level, String msg) {
        if (showAllInStdOut && (level != Level.INFO)) {
            logger.log(Level.INFO, msg);
        }
        logger.log(level, msg);
    }
    
}

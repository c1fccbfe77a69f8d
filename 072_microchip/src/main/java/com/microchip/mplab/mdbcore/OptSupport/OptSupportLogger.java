/*
 * Wraps the platform logger named "OPTIONS"; when showAll is on, each message at a level other
 * than INFO is also logged at INFO.
 */
package com.microchip.mplab.mdbcore.OptSupport;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.logging.Level;

public class OptSupportLogger {
    
    boolean showAllInStdOut=false;
        MPLABLogger logger=null;
        public final String LOGGER_NAME="OPTIONS";
        public OptSupportLogger()
        {
            logger = MPLABLogger.getLogger(LOGGER_NAME);
        }
        
        public void showAll(boolean val)
        {
            showAllInStdOut=val;
        }
        
        public void log(Level l,String msg)
        {
            // For example, a FINEST message with showAll on is logged twice, first at INFO and
            // then at FINEST.
            if (showAllInStdOut && l!=Level.INFO)
                logger.log(Level.INFO, msg);
            logger.log(l,msg);
        }
}

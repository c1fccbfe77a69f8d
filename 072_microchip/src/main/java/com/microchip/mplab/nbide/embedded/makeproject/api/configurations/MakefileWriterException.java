/*
 * An exception that carries only a message and logs it at SEVERE when it is constructed.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.logging.Level;

public class MakefileWriterException extends Exception {

    public MakefileWriterException(String msg) {
        super(msg);
        // Logging happens at construction, even if the instance is never thrown.
        MPLABLogger.mplog.log(Level.SEVERE, msg);
    }
}

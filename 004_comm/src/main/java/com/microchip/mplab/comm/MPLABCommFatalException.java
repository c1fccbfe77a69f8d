package com.microchip.mplab.comm;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.logging.Level;

/**
 * Raised, on a thread of its own, when a service provider finds two tools in its lists that give
 * the same serial number but otherwise differ, so that it can no longer tell them apart.
 */
public class MPLABCommFatalException extends RuntimeException implements Runnable
{
    public MPLABCommFatalException(String newDescription, String listedDescription)
    {
        super("Two tools with the same serial number: '" + newDescription + "' and '" + listedDescription + "'");
    }

    /**
     * Logs the conflict and raises this exception on the running thread.
     */
    @Override
    public void run()
    {
        MPLABLogger.mplog.log(Level.SEVERE, "MPLABComm Fatal Exception: " + getMessage());
        // Throwing from run ends only the thread running it; the exception goes to that thread's
        // uncaught exception handler, not to the code that created it.
        throw this;
    }
}

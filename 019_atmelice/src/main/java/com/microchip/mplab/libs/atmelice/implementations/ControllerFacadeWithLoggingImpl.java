package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.logger.logqueue.LogQueue;

import java.util.Optional;

public abstract class ControllerFacadeWithLoggingImpl implements ControllerFacade
{
    /**
     * Starts empty, so messages logged before setLog are dropped.
     */
    private Optional<LogQueue<String>> logQueue = Optional.empty();

    @Override
    public void setLog(LogQueue<String> logQueue)
    {
        // Optional.of throws on null, so a null queue is rejected rather than silently clearing
        // logging.
        this.logQueue = Optional.of( logQueue );
    }

    /**
     * Include the given message in the most recently set log queue, if any.
     * @param message message to be logged
     */
    @Override
    public void log(String message)
    {
        logQueue.ifPresent( log -> log.addMessage( message ) );
    }
}

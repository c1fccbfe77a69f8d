/*
 * Contract for objects that take a string log queue and write messages to it.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.logger.logqueue.LogQueue;

/**
 * interface for logging
 */
public interface LogQueueInterface
{
    void setLog(LogQueue<String> log);

    void log(String message);
}

package com.microchip.mplab.logger;

/**
 * Supplies the name of a log file.
 */
public interface ILogfileProperty {
    String getLogFilename();
}

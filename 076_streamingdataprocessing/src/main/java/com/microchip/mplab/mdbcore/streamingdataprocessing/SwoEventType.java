/*
 * Names the categories an SwoEvent can be tagged with, including UNKNOWN and RESERVED.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

public enum SwoEventType {
    UNKNOWN,
    SYNCHRONIZATION,
    OVERFLOW,
    GLOBAL_TIMESTAMP_1,
    GLOBAL_TIMESTAMP_2,
    LOCAL_TIMESTAMP,
    RESERVED,
    ITM_EXTENSION,
    DWT_EXTENSION,
    HARDWARE_GENERATED,
    SOFTWARE_GENERATED,
}

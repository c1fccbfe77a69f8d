package com.microchip.mplab.mdbcore.streamingdataprocessing;

/**
 * Access info of an application I/O stream. Such a stream is identified by its stream type and
 * resource alone, so this carries no further data.
 */
public class AppIOAccessInfo {
}

package com.microchip.mplab.mdbcore.codecorrelation.bridge;

/**
 * Marker for a tool's service that polls target data while the target runs; debuggers and tools
 * hand it out through GetDataPollingService when they have one.
 */
public interface DataPollingService {
}

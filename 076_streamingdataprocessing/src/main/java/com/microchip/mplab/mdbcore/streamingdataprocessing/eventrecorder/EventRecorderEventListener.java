/*
 * Callback that the mediator calls once for each object it dispatches.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing.eventrecorder;

@FunctionalInterface
public interface EventRecorderEventListener {
    void handle(Object obj);
}

/*
 * Single-method callback that receives each SwoEvent the mediator dispatches.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

@FunctionalInterface
public interface SwoEventListener {
    public void handle(SwoEvent message);
}

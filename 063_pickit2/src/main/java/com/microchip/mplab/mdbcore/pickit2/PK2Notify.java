/*
 * Callback through which tool events are passed back to their owner.
 */
package com.microchip.mplab.mdbcore.pickit2;

public interface PK2Notify {
    public void Notify(Object what);
}

package com.microchip.mplab.mdbcore.RealICETool;

/**
 * Implemented by classes that want to receive data through a callback.
 */
public interface RICallback {

    /**
     * Data is passed as a plain Object, so receivers must check or cast its type.
     */
    public void Callback(Object Data);
}

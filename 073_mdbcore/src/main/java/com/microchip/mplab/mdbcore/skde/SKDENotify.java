/*
 * Single-method callback through which a starter kit delivers an event object, such as the HALT
 * tool event raised after the target stops.
 */
package com.microchip.mplab.mdbcore.skde;

public interface SKDENotify {

    public void Notify(Object what);
    
}

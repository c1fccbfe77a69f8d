/*
 * Lists the timer pins; the single constant's key is the string TXCKI.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.Timer;

public enum TimerPin
{
    TXCKI("TXCKI");

    TimerPin(String key)
    {
        this.key = key;
    }
    private String key;
    public String key() {return key;}
}

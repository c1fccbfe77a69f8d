package com.microchip.mplab.mdbcore.RealICETool.utils;

/**
 * A bit field together with the name of the setting it belongs to.
 */
public class BitInfoAndName {
    public BitInfo Info;
    public String Name;

    public BitInfoAndName(BitInfo Info, String Name) {
        // The BitInfo is held by reference, so changes through either holder are seen by both.
        this.Info = Info;
        this.Name = Name;
    }
}

/*
 * Inherits RIDaytonaFamily behaviour but makes SendResetVector return true.
 */
package com.microchip.mplab.mdbcore.RealICETool;

public class RIMECFamily extends RIDaytonaFamily{
    
    @Override
    public boolean SendResetVector(){
        return true;
    }
}

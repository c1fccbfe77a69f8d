/*
 * Keeps all RI4PIC32MXFamily behavior, except that SendResetVector always answers true.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

public class RI4MECFamily extends RI4PIC32MXFamily{
    public RI4MECFamily() throws RIExceptions
    {
    }
    
    public boolean SendResetVector()
    {
        return true;
    }
}

/*
 * Builds on RI4MECFamily, naming "boot_rom" as the instruction range and always asking for debug
 * mode on live connect.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

public class RI4MECUSBFamily extends RI4MECFamily
{

    public RI4MECUSBFamily() throws RIExceptions {}

    @Override
    public String GetInstRangeName()
    {
        return "boot_rom";
    }

    @Override
    public boolean useDebugModeForLiveConnect()
    {
        return true;
    }

    
}

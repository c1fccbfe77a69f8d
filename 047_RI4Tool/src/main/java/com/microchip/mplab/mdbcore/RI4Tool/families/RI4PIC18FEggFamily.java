package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

public class RI4PIC18FEggFamily extends RI4PIC18FFamily
{

    public RI4PIC18FEggFamily() throws RIExceptions {
    }

    // Low voltage programming is supported only when there is no PGM pin.
    @Override
    public boolean SupportsLowVoltageProgramming(boolean HasPGMPin)
    {
        boolean RetVal = false;
        
        if (!HasPGMPin)
        {
            RetVal = true;
        }
        return RetVal;
    }

    /**
     * Always true here, whatever the device. RI4PIC18FJFamily inherits this and the low-voltage
     * rule above unchanged.
     */
    @Override
    public boolean CantEraseBelowLVPThresh()
    {
        return true;
    }
}

/*
 * Builds on RI4PIC24_33_Family: software breakpoints use two instructions, and
 * PCIncrementsB4Instruction answers false.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

public class RI4PIC24_33_EPFamily extends RI4PIC24_33_Family
{

    public RI4PIC24_33_EPFamily() throws RIExceptions {
    }
    
    public boolean UseTwoInstructionsForSoftwareBreakpoints()
    {
        return true;
    }

    public boolean PCIncrementsB4Instruction()
    {
        return false;
    }
}

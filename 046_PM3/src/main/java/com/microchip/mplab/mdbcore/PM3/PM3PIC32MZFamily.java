package com.microchip.mplab.mdbcore.PM3;

public class PM3PIC32MZFamily extends PM3DaytonaFamily {

    @Override
    public int GetProgramBoundary()
    {
        // Program memory boundary size for this family.
        return 2048;
    }

    // code protection is permanent on this family
    @Override
    public boolean CPIsPermanent(String DeviceName){
        return true;
    }


 }

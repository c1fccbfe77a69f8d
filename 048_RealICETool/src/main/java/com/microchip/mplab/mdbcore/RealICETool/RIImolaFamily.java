/*
 * Overrides RIDaytonaFamily hooks; every one shown returns true, except IgnoreCfgBits, which
 * depends on the operation.
 */
package com.microchip.mplab.mdbcore.RealICETool;

public class RIImolaFamily extends RIDaytonaFamily {

    @Override
    public boolean AllowChunkification() {
        return true;
    }

    @Override
    public boolean DebugModeUsesInsructionRAM() {
        return true;
    }

    @Override
    public boolean IgnoreCfgBits(boolean ProductionMode, String Operation) {
        boolean RetVal = true;
        // Only a non-production "Program" returns false; e.g. production "Program" or any other
        // operation returns true.
        if(Operation.equals("Program") && !ProductionMode){
            RetVal = false;
        }
        return RetVal;
    }

    @Override
    public boolean SendResetVector() {
        return true;
    }

    @Override
    public boolean AllowPartialBootProgram() {
        return true;
    }
    
}

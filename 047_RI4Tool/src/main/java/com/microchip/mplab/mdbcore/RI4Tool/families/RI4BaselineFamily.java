/*
 * Baseline family settings: user IDs are masked to 12 bits, and hardware breakpoints stay set
 * after a halt.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

public class RI4BaselineFamily extends RI4Family{
    public RI4BaselineFamily() throws RIExceptions{}
    
    @Override
    public long GetUserIDMask(int wordSize){
        return 0xFFF;
    }
    
    @Override
    public boolean removeHWBPsAfterHalt()
    {
        return false;
    }
}

/*
 * Gives the simulator access to the reset-related SFRs RCON, RSWRST and OSCCON, resolved by name
 * from the processor's SFR set. init must be called before getRCON, setRCON or sleepModeEnabled,
 * which use the stored references directly.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;

public class Resets
{
    PIC32Processor processor;
    SFR RCON;
    SFR RSWRST;
    SFR sfrOSCCON;
    
    public Resets(PIC32Processor p)
    {
        processor = p;
    }
    
    
    public void init()
    {
        init_SFR();
    }
    
    public long    getRCON()
    {
        return RCON.read();
    }

    public void    setRCON(long val)
    {
        RCON.write(val);
    }    

    
    void init_SFR()
    {
        
        SFRSet sfrSet = processor.getSFRSet();
        RCON = sfrSet.getSFR("RCON");
        RSWRST = sfrSet.getSFR("RSWRST");
        
        sfrOSCCON = sfrSet.getSFR("OSCCON");

        UT_test1();
    }    

    
    void UT_test1()
    {
        long val = getRCON();
        val = getRCON();
    }

    
    /**
     * Tests bit 4 (0x10) of OSCCON; for example 0x0014 gives true and 0x0004 gives false.
     */
    public boolean sleepModeEnabled()
    {
        final int OSCCON_SLPEN_MASK = 0x0010;
        int val = (int)sfrOSCCON.read();
        val = val & OSCCON_SLPEN_MASK;
        boolean ret;
        if(val != 0)
            ret = true;
        else
            ret = false;
        
        return ret;
        
    }
    
    
    
}

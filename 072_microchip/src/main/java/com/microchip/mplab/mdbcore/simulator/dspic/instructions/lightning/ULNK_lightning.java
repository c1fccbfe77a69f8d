/*
 * Lightning variant of ULNK: it clears CORCON bit 2, the same bit RETURN_lightning sets from bit 0
 * of the popped address, and then runs the inherited ULNK execution.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ULNK;

public class ULNK_lightning extends ULNK {
    

    public ULNK_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction inst) {
        long u;
        u = pr.GetCORCON();
        
        // The mask ~4L clears only bit 2; for example, 0x0034 becomes 0x0030 and every other bit
        // is kept.
        u &= ~4L;        // clear sfa bit
        
        // CORCON is written back before super.execute, so any parent code that reads CORCON
        // already sees the bit cleared.
        pr.SetCORCON(u);
        super.execute(inst);
    }

    
    
}

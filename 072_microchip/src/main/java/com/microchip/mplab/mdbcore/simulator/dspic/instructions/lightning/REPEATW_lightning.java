/*
 * Loads a repeat count from a W register selected by the low four opcode bits and passes it to
 * SetRepeat. RAW state is then cleared.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class REPEATW_lightning extends Instruction30xxxx {
    
    public REPEATW_lightning(SimulatorDataStore DS) {
        super (DS);
    }
    
    /**
     * Holds the count from the most recent execute. It is overwritten on every call.
     */
    protected long m_count;

    @Override
    public void execute(DisAsm.Instruction instruction) {
        SetWRegLoc(GetWLoc(encoding[0] & (long)0x0F));
        // Masks to 16 bits, so the count ranges from 0 to 65535.
        m_count = (pr.doGetRamWord(GetPCLoc(), GetWRegLoc()) & 0xFFFF);
        pr.SetRepeat(m_count);
        pr.ClearRAW();
    }
}

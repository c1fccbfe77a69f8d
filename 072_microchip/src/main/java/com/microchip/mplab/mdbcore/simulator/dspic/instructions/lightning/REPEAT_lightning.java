/*
 * Takes a repeat count straight from the opcode literal, hands it to SetRepeat, and clears RAW
 * state.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class REPEAT_lightning extends Instruction30xxxx {
    
    public REPEAT_lightning(SimulatorDataStore DS) {
        super (DS);
    }
    
    long m_count;
    
    @Override
    public void execute(DisAsm.Instruction instruction) {

        // Keeps the low 15 bits, so the count ranges from 0 to 32767, e.g. an encoding ending in
        // 0x8005 gives 5.
        m_count = encoding[0] & (long)0x7FFF;
        
        pr.SetRepeat(m_count);
        pr.ClearRAW();
    }
}

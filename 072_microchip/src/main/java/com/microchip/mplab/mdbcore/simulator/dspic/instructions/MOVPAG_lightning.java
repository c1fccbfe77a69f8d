/*
 * Loads one of four page registers with a literal from the encoding, using the same two-bit
 * register field as MOVPAGW.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MOVPAG_lightning extends InstructionLightning {

    
    public MOVPAG_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        this.SetDestRegLoc(this.encoding[0] >> 10 & 0x00000003l);
        // The literal is 10 bits, from 0 to 0x3FF, and is stored without any sign extension.
        this.SetLiteral(this.encoding[0] & 0x000003FFl);
        pr.SetMOVPAGReg(GetDestRegLoc(), GetLiteral());
    }
}

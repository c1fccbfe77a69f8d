/*
 * Loads a 10-bit literal from the encoding into one of four MOVPAG registers, chosen by bits
 * 10-11.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.ProcessorLightning;

public class MOVPAG_lightning extends InstructionLightning {
    public MOVPAG_lightning(final SimulatorDataStore d) {
        super(d);
    }

    public void execute(final com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction i) {
        SetDestRegLoc((encoding[0] >> 10) & 0x003);
        // The literal ranges from 0 to 0x3FF. For example, encoding 0x0812 selects register 2 with
        // literal 0x012.
        SetLiteral(encoding[0] & 0x03FF);

        ((ProcessorLightning)pr).SetMOVPAGReg(GetDestRegLoc(), GetLiteral());
    }
}

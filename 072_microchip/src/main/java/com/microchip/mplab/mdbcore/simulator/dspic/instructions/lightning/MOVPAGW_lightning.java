/*
 * Copies the word in a selected W register into one of four MOVPAG registers, chosen by encoding
 * bits 10-11.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.ProcessorLightning;

public class MOVPAGW_lightning extends InstructionLightning {
    public MOVPAGW_lightning(final SimulatorDataStore d) {
        super(d);
    }

    public void execute(final com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction i) {
        // Two bits give register indices 0 to 3. For example, encoding 0x0C05 selects index 3 and
        // source W index 5.
        SetDestRegLoc((encoding[0] >> 10) & 0x003);
        SetWRegLoc(GetWLoc(encoding[0] & 0x000F));

        ((ProcessorLightning) pr).SetMOVPAGReg(GetDestRegLoc(),
                pr.doGetRamWord(0L, GetWRegLoc()));
    }
}

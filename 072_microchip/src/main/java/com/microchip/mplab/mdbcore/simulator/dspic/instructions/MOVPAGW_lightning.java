/*
 * Loads one of four page registers from a W register. Bits 10 and 11 of the encoding select the
 * page register, and the low four bits select the W source.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MOVPAGW_lightning extends InstructionLightning {

    public MOVPAGW_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        // The two-bit field gives indices 0 to 3 and is not mapped through GetWLoc.
        this.SetDestRegLoc(this.encoding[0] >> 10 & 0x00000003l);
        this.SetWRegLoc(this.GetWLoc(this.encoding[0] & 0x0000000F));
        // The first argument is 0 here, whereas the other instructions pass GetPCLoc().
        pr.SetMOVPAGReg(GetDestRegLoc(), pr.doGetRamWord(0l, GetWRegLoc()));
    }
}

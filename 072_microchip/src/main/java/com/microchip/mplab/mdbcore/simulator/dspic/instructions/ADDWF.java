/*
 * Adds a file register and WREG without carry-in, using the file-operand encoding, and unloads the
 * result. It then records the decoded destination register as the direct destination effective
 * address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * ADD WREG OR F
 */
public class ADDWF extends Instruction30xxxx {

    public ADDWF(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        DecodeFileOps(encoding[0]);
        pr.LoadALUR(this);
        pr.GetAluPtr().AddNC();
        pr.UnLoadAlu(this);
        pr.SetDstEADirect(GetDestRegLoc());
    }
}

/*
 * Adds a file register and WREG with carry-in, using the file-operand encoding, and unloads the
 * result. It then records the decoded destination register as the direct destination effective
 * address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * ADD WREG OR F with Carry
 */
public class ADDCWF extends Instruction30xxxx {

    public ADDCWF(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        DecodeFileOps(encoding[0]);
        pr.LoadALUR(this);
        pr.GetAluPtr().AddC();
        pr.UnLoadAlu(this);
        pr.SetDstEADirect(GetDestRegLoc());
    }
}

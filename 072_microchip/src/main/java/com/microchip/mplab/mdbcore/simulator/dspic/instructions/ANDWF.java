/*
 * ANDs a file register with WREG, using the file-operand encoding, and unloads the result. It then
 * records the decoded destination register as the direct destination effective address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * AND WREG OR F
 */
public class ANDWF extends Instruction30xxxx {

    public ANDWF(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        DecodeFileOps(encoding[0]);
        pr.LoadALUR(this);
        pr.GetAluPtr().And();
        pr.UnLoadAlu(this);
        pr.SetDstEADirect(GetDestRegLoc());
    }
}

/*
 * Decodes the file-operand encoding and loads the file register into the ALU. It shifts right
 * arithmetically, unloads the result and sets the direct destination effective address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Arithmetic shift right F
 */
public class ASRF extends Instruction30xxxx {

    public ASRF(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        DecodeFileOps(encoding[0]);
        pr.LoadALUR(this);
        pr.GetAluPtr().ShiftRightA();
        pr.UnLoadAlu(this);
        pr.SetDstEADirect(GetDestRegLoc());
    }
}

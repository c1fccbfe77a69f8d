/*
 * Runs a file register operand through the ALU's Increment, then records the destination as the
 * direct effective address; unlike INCF2 it requests no read-modify-write cycles.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class INCF extends Instruction30xxxx {

    public INCF(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        DecodeFileOps(encoding[0]);

        pr.LoadALUR(this);
        pr.GetAluPtr().Increment();
        pr.UnLoadAlu(this);
        pr.SetDstEADirect(GetDestRegLoc());
    }
}

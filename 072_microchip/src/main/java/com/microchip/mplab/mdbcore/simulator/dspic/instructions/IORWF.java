/*
 * Runs the ALU's IncOr on a file register operand, unloads the result, and records the destination
 * register as the direct effective address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class IORWF extends Instruction30xxxx {

    public IORWF(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        DecodeFileOps(encoding[0]);

        pr.LoadALUR(this);
        pr.GetAluPtr().IncOr();
        pr.UnLoadAlu(this);
        pr.SetDstEADirect(GetDestRegLoc());
    }
}

/*
 * Runs the ALU's IncOr on two register or literal operands decoded from one word. The result is
 * written back, and then any post-increment or post-decrement addressing is applied.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class IOR extends Instruction30xxxx {

    public IOR(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        Decode3OperandMath(encoding[0]);
        switch (GetSrcMode()) {
            // Positive-index source addressing loads operands with LoadAluRL and builds the
            // destination address separately; every other mode uses the general loader.
            case AM_INDEXP:
                pr.LoadAluRL(this);
                pr.GenerateWDstAddress(this);
                break;
            default:
                pr.LoadAluRWGen(this);
                break;
        }

        pr.GetAluPtr().IncOr();
        pr.UnLoadAlu(this);
        pr.ProcessPostDecInc(this);
    }
}

/*
 * Runs the ALU's IncOr on two operands decoded as a three-operand math instruction. The result is
 * unloaded, and then any post-increment or post-decrement addressing is processed.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class IORLS extends Instruction30xxxx {

    public IORLS(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        Decode3OperandMath(encoding[0]);
        switch (GetSrcMode()) {
            // Positive-index source mode loads via LoadAluRL and generates the destination address
            // itself; other modes use LoadAluRWGen.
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

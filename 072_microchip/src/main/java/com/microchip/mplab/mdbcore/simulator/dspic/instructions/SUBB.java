/*
 * Executes a three-operand subtraction that follows the SUB handler step for step, except that the
 * ALU runs SubtractB instead of SubtractNB.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SUBB extends Instruction30xxxx {

    public SUBB(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
		
        this.Decode3OperandMath(this.encoding[0]);

        // AM_INDEXP loads through LoadAluRL and generates the destination address before the ALU
        // runs. All other modes use LoadAluRWGen.
        switch (GetSrcMode()) {
            case AM_INDEXP:
                this.pr.LoadAluRL(this);
                this.pr.GenerateWDstAddress(this);
                break;
            default:
                this.pr.LoadAluRWGen(this);
                break;
        }

        this.pr.GetAluPtr().SubtractB();
        this.pr.UnLoadAlu(this);

        // dest address already generated

        this.pr.ProcessPostDecInc(this);                       // post dec/inc
    }
}

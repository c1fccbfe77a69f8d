/*
 * Executes a three-operand subtraction. Decode3OperandMath fills the operands, the ALU is loaded,
 * SubtractNB computes, UnLoadAlu stores the result, and post increment/decrement runs last.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SUB extends Instruction30xxxx {

    public SUB(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
		
        this.Decode3OperandMath(this.encoding[0]);
		
        // Only AM_INDEXP goes through LoadAluRL and generates the destination address here. Every
        // other mode uses LoadAluRWGen.
        switch (GetSrcMode()) {
            case AM_INDEXP:
                this.pr.LoadAluRL(this);
                this.pr.GenerateWDstAddress(this);
                break;
            default:
                this.pr.LoadAluRWGen(this);
                break;
        }

        this.pr.GetAluPtr().SubtractNB();                          // X - Y
        this.pr.UnLoadAlu(this);

        this.pr.ProcessPostDecInc(this);                       // post dec/inc
    }
}

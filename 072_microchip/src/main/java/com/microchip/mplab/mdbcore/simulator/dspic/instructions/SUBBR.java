/*
 * Executes a three-operand subtraction with SubtractB. Unlike SUBB, it loads operands through
 * LoadAluLR or LoadAluWR. Post increment/decrement runs after the result is stored.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SUBBR extends Instruction30xxxx {

    public SUBBR(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
		
        this.Decode3OperandMath(this.encoding[0]);

        // Both indexed modes load through LoadAluLR and generate the destination address after the
        // load.
        switch (GetSrcMode()) {
            case AM_INDEXP:
            case AM_INDEXN:
                this.pr.LoadAluLR(this);
                this.pr.GenerateWDstAddress(this);
                break;
            // Other modes generate the data address first and load with LoadAluWR only afterwards.
            default:
                this.pr.GenerateWDataAddress(this);
                this.pr.LoadAluWR(this);
                break;
        }

        this.pr.GetAluPtr().SubtractB();
        this.pr.UnLoadAlu(this);

        this.pr.ProcessPostDecInc(this);             // post dec/inc
    }
}

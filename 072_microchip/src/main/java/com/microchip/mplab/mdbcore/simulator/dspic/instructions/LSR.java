/*
 * Runs a working-register operand through the ALU's ShiftRightL, unloads the result, then applies
 * any post-increment or post-decrement addressing.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LSR extends Instruction30xxxx {

    public LSR(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        Decode2Operand(encoding[0]);

        pr.LoadAluW1Gen(this);
        pr.GetAluPtr().ShiftRightL();
        pr.UnLoadAlu(this);

        pr.ProcessPostDecInc(this);
    }
}

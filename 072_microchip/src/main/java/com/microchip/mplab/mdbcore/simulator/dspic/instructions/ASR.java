/*
 * Decodes the two-operand encoding and loads the W source into the ALU. It shifts right
 * arithmetically, unloads the result and applies any post-increment or post-decrement.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Arithmetic shift right Wn
 */
public class ASR extends Instruction30xxxx {

    public ASR(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        Decode2Operand(encoding[0]);
        pr.LoadAluW1Gen(this);
        pr.GetAluPtr().ShiftRightA();
        pr.UnLoadAlu(this);
        pr.ProcessPostDecInc(this);
    }
}

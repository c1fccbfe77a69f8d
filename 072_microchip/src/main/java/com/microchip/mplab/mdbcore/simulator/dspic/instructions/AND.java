/*
 * Performs a bitwise AND on three-operand encodings. In AM_INDEXP source mode it loads a register
 * and a literal and computes the W destination address. In every other mode it loads from the
 * generic W source. It then ANDs, unloads the result and applies post-increment or post-decrement.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * AND Wn with F
 */
public class AND extends Instruction30xxxx {

    public AND(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        Decode3OperandMath(encoding[0]);
        switch (GetSrcMode()) {
            case AM_INDEXP:
                pr.LoadAluRL(this);
                pr.GenerateWDstAddress(this);
                break;
            default:
                pr.LoadAluRWGen(this);
                break;
        }
        pr.GetAluPtr().And();
        pr.UnLoadAlu(this);
        pr.ProcessPostDecInc(this);
    }
}

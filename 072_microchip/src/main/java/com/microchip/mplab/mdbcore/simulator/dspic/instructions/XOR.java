/*
 * Simulates a three-operand XOR. It decodes the first encoding word, loads the ALU along a path
 * chosen by the source addressing mode, and runs ExcOr. It then unloads the result and finally
 * applies any post-increment or post-decrement.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class XOR extends Instruction30xxxx {
    
    public XOR(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        Decode3OperandMath(encoding[0]);

        // The indexed post-increment/decrement source mode loads with LoadAluRL and needs a
        // separate destination address generated. Every other mode shares the general LoadAluRWGen
        // path.
        switch (GetSrcMode()) {
            case AM_INDEXP: // Indexed with post increment/decrement
                pr.LoadAluRL(this);
                pr.GenerateWDstAddress(this);
                break;
            default:        // use normal form
                pr.LoadAluRWGen(this);
                break;
        }
                
        pr.GetAluPtr().ExcOr();

        pr.UnLoadAlu(this);

        pr.ProcessPostDecInc(this);

    }
}

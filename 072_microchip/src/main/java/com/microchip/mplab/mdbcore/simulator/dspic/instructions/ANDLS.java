package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 *
 * AND Wn with F
 */
public class ANDLS extends Instruction30xxxx {

    public ANDLS(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        // Same as AND; the literal source form also computes the destination address itself.
        Decode3OperandMath(encoding[0]);
        // AND WREG or Literal
        switch (GetSrcMode()) {
            // Dst mode handled in calling function
            case AM_INDEXP:
                pr.LoadAluRL(this);
                pr.GenerateWDstAddress(this);
                break;
            default:
                pr.LoadAluRWGen(this);
                break;
        }
        // Bitwise AND of the two loaded ALU operands.
        pr.GetAluPtr().And();
        pr.UnLoadAlu(this);
        // Handle Post-Decrement / Increments
        pr.ProcessPostDecInc(this);
    }
}

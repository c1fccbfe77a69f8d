/*
 * Carries out an add without carry. It decodes the three-operand encoding and loads the ALU in one
 * of two ways. In AM_INDEXP source mode it loads from a register and a literal and also computes
 * the W destination address; in every other mode it loads from the generic W source. It then adds,
 * unloads the result and applies any post-increment or post-decrement.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Add
 */

public class ADD extends Instruction30xxxx {

    public ADD(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        Decode3OperandMath(encoding[0]);
        // Add WREG or Literal
        switch (GetSrcMode())
        {
        // Dst mode handled in calling function
        case AM_INDEXP	:
            pr.LoadAluRL(this);		
            pr.GenerateWDstAddress(this);
            break;
        default			:
            pr.LoadAluRWGen(this);
            break;
        }
        // No carry-in is added.
        pr.GetAluPtr().AddNC();
        pr.UnLoadAlu(this);
        // Handle Post-Decrement / Increments
        pr.ProcessPostDecInc(this);		
    }
}

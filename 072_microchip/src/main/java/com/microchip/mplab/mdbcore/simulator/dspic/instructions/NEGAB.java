/*
 * Negates one DSP accumulator in place and then clears the RAW state, choosing the accumulator
 * from the decoded A operand.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;

public class NEGAB extends Instruction30xxxx {

    public NEGAB(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
    	// Operand A equal to 0 selects accumulator A; any other value selects accumulator B, so no
    	// operand value goes unhandled.
    	if( instruction.operands.get("A") == 0 )
    	{	// Accumulator A, negate and write back
    		pr.GetDscAluPtr().Negate(Processor16Bits.ID_ACC.ID_ACCA);
    		pr.ClearRAW();
    	}
    	else
    	{	// Accumulator B, negate and write back
    		pr.GetDscAluPtr().Negate(Processor16Bits.ID_ACC.ID_ACCB);
    		pr.ClearRAW();
    	}
    }

}

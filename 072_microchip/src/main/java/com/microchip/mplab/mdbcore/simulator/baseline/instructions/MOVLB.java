/*
 * Loads the literal k into BSR. It makes no status update, and only the trace destination data is
 * recorded.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class MOVLB extends BaselineInstruction{

    protected NMMR BSR;

    public MOVLB(SimulatorDataStore DS){

        super(DS);
        statusAffected = 0;
        // Looked up by name once, in the constructor, and written on each execute.
        BSR = processor.getNMMRSet().getNMMR("BSR");

    }
 
    @Override
    public void execute(DisAsm.Instruction instruction){
        // MOVLB k
        //   k -> BSR<3:0>

        long value = instruction.operands.get("k").intValue();

        // k is written as decoded; this method applies no mask.
        BSR.write(value);
        dmDestData = value; 

    }
}

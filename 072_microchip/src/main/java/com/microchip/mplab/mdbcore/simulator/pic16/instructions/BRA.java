/*
 * Moves the program counter by a signed 8-bit offset and requests one extra cycle, but only on
 * processors where getIsCooper is true; the others return unchanged.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class BRA extends MidrangeInstruction {

    public BRA(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0x00L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        if (!processor.getIsCooper()) 
	{
            return;
        }

        //offset is signed
        long newPC = progCounter.getPC() + calculate2sComplement(instruction.operands.get("k"), 8);

        // For example, PC 0x100 with an offset field that converts to -2 branches to 0x0FE.
        progCounter.setPC(newPC);

        processor.requestExtraCycles(1);

    }

}

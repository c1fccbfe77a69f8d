/*
 * Writes 0 to the resolved file register and updates status from 0. This method makes no read of
 * the register, reports no read, and sets no trace fields.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class CLRF extends BaselineInstruction{

    public CLRF(SimulatorDataStore DS){
        super(DS);
        statusAffected = 4L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        //  CLRF f
        //  0 -> f -> Z(1)
        writeFileMemWord(getActualAddress(instruction.operands.get("f").intValue()), 0);
        updateStatus(0);
    }

}

/*
 * ANDs the byte at the file address from operands f and a with the byte at fixed address 0xFE8.
 * Only N and Z are updated, and storeResult writes the low byte to the place operand d selects.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class ANDWF extends PIC18Instruction {

    protected SFR WREG;

    public ANDWF(SimulatorDataStore DS){
        super(DS);

        statusAffected = N|Z;

        WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
    }

    public void execute(DisAsm.Instruction instruction) {
        long lvalAddress = getActualAddress(instruction.operands.get("f"), instruction.operands.get("a"));
        long lval = readFileMemWord(lvalAddress);
        long rval = readFileMemWord(0xFE8);
        long result;

        // Both operands are single bytes, so the result already fits in 8 bits. The 0xFF mask on
        // the store changes nothing here.
        result = lval & rval;

        dmSrcAddress = lvalAddress;
        dmSrcData = lval;
        this.setTraceSource_Status(lvalAddress);

        updateStatus(result);

        storeResult(result & 0xFF, instruction.operands.get("d"), lvalAddress);
    }

}

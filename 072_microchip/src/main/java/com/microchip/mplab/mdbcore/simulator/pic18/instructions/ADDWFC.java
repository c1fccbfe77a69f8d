/*
 * Works like the plain add with the byte at 0xFE8, except that one more is added when the C field
 * of STATUS is already set. The status is updated from the full sum, and the low byte goes
 * wherever operand d selects.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class ADDWFC extends PIC18Instruction {

    protected SFR WREG;

    public ADDWFC(SimulatorDataStore DS){
        super(DS);

        statusAffected = N|OV|C|DC|Z;

        WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
    }

    public void execute(DisAsm.Instruction instruction) {
        long augendAddress = getActualAddress(instruction.operands.get("f"), instruction.operands.get("a"));
        long augend = readFileMemWord(augendAddress);
        long addend = readFileMemWord(0xFE8);
        long sum;

        sum = augend + addend;

        dmSrcAddress = augendAddress;
        dmSrcData = augend;
        this.setTraceSource_Status(augendAddress);

        // C must be read here, before updateStatusAddition rewrites it. Example: 0xFF + 0x00 with
        // C set gives 0x100, stored as 0x00.
        if (this.sfrSTATUS.getFieldValue("C") != 0) {
            ++sum;
        }

        updateStatusAddition(augend, addend, sum);

        storeResult(sum & 0xFF, instruction.operands.get("d"), augendAddress);
    }

}

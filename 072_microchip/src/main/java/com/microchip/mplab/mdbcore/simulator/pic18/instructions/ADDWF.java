/*
 * Adds the byte at the file address resolved from operands f and a to the byte at fixed address
 * 0xFE8. It sets N, OV, C, DC and Z from the full sum, and storeResult places the low byte
 * according to operand d. The source address and value are recorded for the trace before the
 * status update.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class ADDWF extends PIC18Instruction {

    protected SFR WREG;

    public ADDWF(SimulatorDataStore DS){
        super(DS);

        statusAffected = N|OV|C|DC|Z;

        WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
    }

    public void execute(DisAsm.Instruction instruction) {
        long augendAddress = getActualAddress(instruction.operands.get("f"), instruction.operands.get("a"));
        long augend = readFileMemWord(augendAddress);
        long addend = readFileMemWord(0xFE8);
        long sum;

        // Masking happens only at the store: 0x80 + 0x90 = 0x110 feeds the status update, and 0x10
        // is stored.
        sum = augend + addend;

        dmSrcAddress = augendAddress;
        dmSrcData = augend;
        this.setTraceSource_Status(augendAddress);

        updateStatusAddition(augend, addend, sum);

        storeResult(sum & 0xFF, instruction.operands.get("d"), augendAddress);
    }

}

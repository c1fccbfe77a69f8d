/*
 * Adds the literal k to WREG, sets N, OV, C, DC and Z from the unmasked sum, and stores only the
 * low byte back in WREG, recording that destination for the trace.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class ADDLW extends PIC18Instruction {

    protected SFR WREG;

    public ADDLW(SimulatorDataStore DS){
        super(DS);

        statusAffected = N|OV|C|DC|Z;

        WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
    }

    public void execute(DisAsm.Instruction instruction) {
        long augend = readSFR(WREG);
        long addend = instruction.operands.get("k");
        long sum;

        // The sum stays unmasked so updateStatusAddition can see the carry out: 0xF0 + 0x20 =
        // 0x110 sets the status, while WREG receives 0x10.
        sum = augend + addend;

        updateStatusAddition(augend, addend, sum);

        WREG.write( sum & 0xFF);
        dmDestAddress = WREG.getAddress();
        dmDestData = (sum & 0xFF);
        this.clearStatusBitForTrace(8192L);
        this.setStatusBitForTrace(256L);
    }

}

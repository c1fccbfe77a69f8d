/*
 * ANDs WREG with the literal k, updates only N and Z through updateStatus, and writes the low byte
 * back to WREG, recording it as the trace destination.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class ANDLW extends PIC18Instruction {

    protected SFR WREG;

    public ANDLW(SimulatorDataStore DS){
        super(DS);

        statusAffected = N|Z;

        WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
    }

    public void execute(DisAsm.Instruction instruction) {
        long result;
        // Example: WREG 0xF0 and k 0x3C give 0x30, which is neither zero nor has bit 7 set.
        result = readSFR(WREG) & instruction.operands.get("k");

        updateStatus(result);

        WREG.write(result & 0xff);
        dmDestAddress = WREG.getAddress();
        dmDestData = (result & 0xFF);
        this.clearStatusBitForTrace(8192L);
        this.setStatusBitForTrace(256L);
    }

 }

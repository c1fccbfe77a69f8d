/*
 * Simulates XOR of WREG with the literal k, storing the low 8 bits back in WREG and recording
 * source and destination values for the trace.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class XORLW extends PIC18Instruction
{
    protected SFR WREG;

    public XORLW(SimulatorDataStore dataStore)
    {
        super(dataStore);

        statusAffected = 20L;
        WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
    }

    @Override
    public void execute(DisAsm.Instruction pic_instr)
    {
        long lval = readSFR(WREG);
        long rval = pic_instr.operands.get("k");

        // For example, WREG 0x5A with k 0xFF gives 0xA5.
        long result = lval ^ rval;

        dmSrcAddress = WREG.getAddress();
        // The source data is taken from lval, captured before WREG is overwritten, so the trace
        // shows the old value.
        dmSrcData = lval;
        updateStatus(result);
        WREG.write((result) & 0xFF);
        dmDestAddress = WREG.getAddress();
        dmDestData =  (result) & 0xFF;
        this.clearStatusBitForTrace(8192L);
        this.setStatusBitForTrace(256L);
    }
}

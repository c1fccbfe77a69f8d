/*
 * Simulates decrementing a data-memory byte with a full status update. The difference is computed
 * without masking and passed to updateStatusSubtraction. Only the low eight bits are stored.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;




public class DECF extends PIC18Instruction
{
    public DECF(SimulatorDataStore DS)
    {
        super(DS);
        statusAffected = N | OV | Z | DC | C;
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {

        long minuend, difference, minuend_address;
        minuend_address = getActualAddress(instruction.operands.get("f").intValue(), instruction.operands.get("a"));
        minuend = readFileMemWord(minuend_address);
        difference = minuend - 1;

        dmSrcAddress = minuend_address;
        dmSrcData = minuend;
        setTraceSource_Status(minuend_address);
        // Status receives the unmasked difference, e.g. 0x00 - 1 = -1, while the store below
        // writes -1 & 0xFF = 0xFF.
        updateStatusSubtraction(minuend, 1, difference);
        storeResult(difference & 0xFF, instruction.operands.get("d").intValue(), minuend_address);
    }
}

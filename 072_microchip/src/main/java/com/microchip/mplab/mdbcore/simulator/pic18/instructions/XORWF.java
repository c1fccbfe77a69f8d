/*
 * Simulates XOR of a file register with the byte at file address 0xFE8, with the d operand
 * deciding through storeResult where the 8-bit result goes.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class XORWF extends PIC18Instruction
{
    protected SFR WREG;

    public XORWF(SimulatorDataStore dataStore)
    {
        super(dataStore);

        statusAffected = 20L;
        WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
    }

    @Override
    public void execute(DisAsm.Instruction pic_instr)
    {
        // getActualAddress combines f with the a operand into the full file address that is both
        // read here and passed to storeResult for a file destination.
        long lvalAddress = getActualAddress( pic_instr.operands.get("f"), pic_instr.operands.get("a"));

        long lval = readFileMemWord(lvalAddress);
        long rval = readFileMemWord(0xFE8L);

        long result = lval ^ rval;

        dmSrcAddress = lvalAddress;
        dmSrcData = lval;
        setTraceSource_Status( lvalAddress );
        updateStatus(result);
        // For example, 0x0F XOR 0xF0 stores 0xFF.
        storeResult( result & 0xff, pic_instr.operands.get("d"), lvalAddress);
    }
}

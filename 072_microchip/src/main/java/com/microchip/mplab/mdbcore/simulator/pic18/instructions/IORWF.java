/*
 * Simulates ORing the byte at 0x0FE8 with an addressed data-memory byte. The file byte is traced
 * as the source and status is updated. The low byte of the result goes to the destination that the
 * d operand selects.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;




public class IORWF extends PIC18Instruction
{
	protected SFR WREG;

	public IORWF(SimulatorDataStore DS)
	{
        super(DS);
        statusAffected = N | Z;
		WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
	}

    @Override
    public void execute(DisAsm.Instruction instruction)
	{
        long lvalAddress, lval, rval, result;
        lvalAddress = getActualAddress(instruction.operands.get("f").intValue(), instruction.operands.get("a"));
        lval = readFileMemWord(lvalAddress);
		// 0x0FE8 is WREG
		rval = readFileMemWord(0x0FE8L);
		result = lval | rval;

		dmSrcAddress = lvalAddress;
		dmSrcData = lval;
		setTraceSource_Status(lvalAddress);

        updateStatus(result);
		// storeResult uses the d operand to choose where the result goes. Example: 0x30 | 0x05
		// stores 0x35.
		storeResult(result & 0xFF, instruction.operands.get("d").intValue(), lvalAddress);
	}

}

/*
 * Simulates ORing the k operand into WREG. Status is updated from the result, and the low byte is
 * written back to WREG and recorded as the trace destination.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;




public class IORLW extends PIC18Instruction
{
	protected SFR WREG;

	public IORLW(SimulatorDataStore DS)
	{
        super(DS);
        statusAffected = N | Z;
		// WREG is resolved once from the processor's SFR set, at construction.
		WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
	}

    @Override
    public void execute(DisAsm.Instruction instruction)
	{
        long lval = readSFR(WREG);
        long rval = instruction.operands.get("k").intValue();
        long result = lval | rval;

        updateStatus(result);
        // Example: WREG 0x0F ORed with k 0xF0 writes 0xFF.
        WREG.write(result & 0xFF);

		dmDestAddress = WREG.getAddress();
		dmDestData = result & 0xFF;
		clearStatusBitForTrace(0x2000L);
		setStatusBitForTrace(0x100L);
	}
}

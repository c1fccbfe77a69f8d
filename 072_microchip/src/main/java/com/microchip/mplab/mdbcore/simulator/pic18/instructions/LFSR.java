/*
 * Simulates loading a literal into one of three register pairs chosen by the f operand. The bytes
 * are written straight to file memory. The PC then moves to getNextPC, one extra cycle is charged,
 * and the instruction length is set to two words.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;



public class LFSR extends PIC18Instruction
{
    protected final long ADDRESS_WREG = 0x0FE8L;

    public LFSR(SimulatorDataStore DS)
    {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        long addressLo, addressHi;
        // -1 means no pair was chosen. With f of 3 the writes are skipped, but the PC still
        // advances.
        addressLo = addressHi = -1;

        long f = instruction.operands.get("f").intValue();
        long k = instruction.operands.get("k").intValue();

        // FSR0, FSR1 and FSR2 low/high register addresses
        switch ((int)f)
		{
			case 0:
				addressLo = 0x0FE9L; addressHi = 0x0FEAL; break;
			case 1:
				addressLo = 0x0FE1L; addressHi = 0x0FE2L; break;
			case 2:
				addressLo = 0x0FD9L; addressHi = 0x0FDAL; break;
		}

		if (f != 3)
		{
			fileMem.WriteWord(addressLo, k & 0xFF);
			// Example: k of 0x123 writes 0x23 to the low register and 0x1 to the high one. Bits
			// above bit 11 are dropped.
			fileMem.WriteWord(addressHi, (k >> 8) & 0xF);
			setStatusBitForTrace(0x2000L);
		}
        progCounter.setPC(progCounter.getNextPC());
        processor.requestExtraCycles(1);
		numberOfWords = 2;
    }
}

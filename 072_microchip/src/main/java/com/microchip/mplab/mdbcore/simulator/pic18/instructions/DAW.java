/*
 * Simulates decimal adjustment of WREG. Each nibble gets 6 added when it is above 9 or when the
 * matching status carry is set. The byte is masked back to eight bits, and C is set when the
 * adjustment cleared bit 7.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjection;

public class DAW extends PIC18Instruction
{
	SFR sfrWREG = null;
	public DAW(SimulatorDataStore DS)
	{
		super(DS);
		sfrWREG = processor.getSFRSet().getSFR("WREG");
	}

	@Override
	public void execute(DisAsm.Instruction instruction)
	{
		long wreg = readSFR(sfrWREG);

		long addAdjust = 0x06, digitMask = 0x0F;


		boolean A7 = sfrWREG.isBitSet(7);

		// Any on-demand injection for 0xFD8 runs before the STATUS fields are read, so the carry
		// that is read reflects it.
		scl.performInjection(0xFD8L, FileInjection.TriggerMode.ON_DEMAND);
                long bit8 = sfrSTATUS.getFieldValue("C") << 8;
		dmSrcAddress = 0x0FE8L;
		dmSrcData = wreg;
		setStatusBitForTrace(0x100L);

		// Adjust the low nibble, then the high nibble, by 6 when it is out of BCD range
		if ( ((wreg & digitMask) > 9) || sfrSTATUS.getFieldValue("DC")!= 0  )
		{
			wreg += addAdjust;
		}

		digitMask <<=4; addAdjust <<=4;
                
		// bit8 ends up nonzero when the carry and a carry out of the low-nibble adjustment differ.
		bit8 ^= (wreg & 0x100);
		if ( bit8 != 0
		    || (((wreg & digitMask) >> 4) > 9
			|| (sfrSTATUS.getFieldValue("C")!= 0 ))) 
		{
			wreg += addAdjust;
		}

		wreg &=0x00FF;


                sfrWREG.write(wreg);
		setTraceDestination_Status(0x0FE8L);
				
		boolean R7 = (wreg & 0x80) != 0;
		// Example with WREG 0x9A and DC and C both clear: 0x9A+0x06 gives 0xA0, then +0x60 gives
		// 0x100, which is masked to 0x00. Bit 7 went from set to clear, so C becomes 1. C is never
		// cleared here.
		if ( !R7  && A7)
		{
			sfrSTATUS.setFieldValue("C", 1);
		}
	}


}

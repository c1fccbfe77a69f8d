/*
 * Unaligned load-right: Compute reads the aligned word that contains the address, shifts it down
 * by eight times the low two address bits, and replaces the destination bits under the shifted
 * mask while keeping the upper ones.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LWR extends InstructionTypeI
{

    public LWR(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);

        if_bit0to16 = InstrutionField.offset;
        if_bit21to25 = InstrutionField.base;
    }


   @Override
   protected void Compute()
   {
		long baseAddress = m_processor.readCoreReg(GetSrcRSIdx());
		long addr = baseAddress + GetLiteral();

		// For addr & 3 = 2 the mask is 0xFFFF, so the word's upper halfword lands in destination
		// bits 0 to 15 and bits 16 and up are kept; for addr & 3 = 0 the whole word is replaced.
		long mask = (0xFFFFFFFFL >> (8 * (addr & 3)));
		long destVal = m_processor.readCoreReg(GetDestRDIdx());
		long srcVal = m_processor.loadRamWord(addr & ~3L);
		srcVal >>= (8 * (addr & 3));
		destVal &= ~mask;
		destVal = destVal | srcVal;
		m_processor.writeCoreReg(GetDestRDIdx(), destVal);
		setTraceData(m_destRDIdx | 0xffff0000L, destVal);

   }



    @Override
    public void execute(long instWord1, long instWord2)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }


}

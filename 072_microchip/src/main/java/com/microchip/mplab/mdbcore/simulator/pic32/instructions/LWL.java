/*
 * Unaligned load-left: Compute reads the aligned word that contains the address, shifts it up by
 * 24 minus eight times the low two address bits, and merges it into the destination above that
 * shift, keeping the lower bits.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LWL extends InstructionTypeI
{

    public LWL(SimulatorDataStore.InstDesc instDesc)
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

		// For addr & 3 = 1 the shift is 16, so the mask covers bit 16 and up and destination bits
		// 0 to 15 keep their old value; for addr & 3 = 3 the shift is 0 and the whole word is
		// replaced.
		long mask = (0xFFFFFFFFL << (24 - (8 * (addr & 3))));
		long destVal = m_processor.readCoreReg(GetDestRDIdx());
		long srcVal = m_processor.loadRamWord(addr & ~3l);
		srcVal <<= (24 - (8 * (addr & 3)));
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

/*
 * Load-linked word: the constructor maps the offset and base fields for the I-type decoder, and
 * Compute adds the literal to the base register, loads the aligned word into the destination and
 * sets the LL bit; a misaligned address reports an odd word access error instead.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32MessageCodes;

public class LL extends InstructionTypeI
{

   public LL(SimulatorDataStore.InstDesc instDesc)
   {
      super( instDesc);

      if_bit0to16 = InstrutionField.offset;
      if_bit21to25 = InstrutionField.base;
   }

   @Override
   protected void Compute()
   {
        long baseAddress = m_processor.readCoreReg(GetSrcRSIdx());
		long addr = baseAddress + GetLiteral();

		// Only addresses with both low bits clear load, e.g. base 0x1000 plus 6 gives 0x1006,
		// which fails and leaves the register and LL bit unchanged.
		if ((addr & 3) == 0)
		{
			long memValue = m_processor.loadRamWord(addr);
			m_processor.writeCoreReg(GetDestRDIdx(), memValue);
			m_processor.setLLbit(1);
			// Two trace records are made: the memory address with its value, then the tagged
			// destination register.
			setTraceData(addr, memValue, -1, -1);

			setTraceData(m_destRDIdx | 0xffff0000L, memValue);
		}
		else
		{
			m_processor.SetAddressReadError(PIC32MessageCodes.ECoreError.ODD_WORDACCESS, addr);
		}
    }



    @Override
    public void execute(long instWord1, long instWord2)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}

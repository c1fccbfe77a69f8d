/*
 * PC-relative word load: FetchInit decodes rx through Xlat and picks the literal form from
 * getPCIncrement, then execute decodes once and forms the address from m_InstrPC by the same test
 * before it either loads the word into the destination or reports an odd word access error.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32MessageCodes;

public class LWPC extends InstructionTypeI
{

   public LWPC(SimulatorDataStore.InstDesc instDesc)
   {
      super(instDesc);
   }

   @Override
   protected void FetchInit(long instWord)
   {
      long rx = getOperand(InstrutionField.rx);
      long offset = getOperand(InstrutionField.offset);

      SetDestRDIdx(Xlat(rx));

        if (getPCIncrement() == 2)
        {
            SetbitLiteral(offset);                                     // LWPC32
        }
        else
        {
            Set16bitLiteralSE(offset);                               // LWPC16
        }


   }

   @Override
   public void execute(long instWord)
   {
        if (!decoded)
        {
            FetchInit(instWord);
            decoded = true;
        }

        // the address is computed according to the instruction size
        long address;

        // With increment 2 the literal counts words and the sum is rounded down to a multiple of
        // 4, e.g. PC 0x102 plus 3 shifted by 2 gives 0x10E, then 0x10C; otherwise the PC is
        // rounded down first and the byte literal added as is.
        if (getPCIncrement() == 2)
        {
			address = m_InstrPC + (m_ulLiteral << 2);
			address &= 0xfffffffcL;
        }
		else
		{
			address = (m_InstrPC & 0xfffffffcL) + m_ulLiteral;
		}

		// The test can fail only in the second case, when the literal has low bits set.
		if ((address & 3) == 0)
		{
			// No trace data is recorded on this path, unlike LL.
			value = m_processor.loadRamWord(address);
			m_processor.writeCoreReg(m_destRDIdx, value);
		}
		else
		{
			m_processor.SetAddressReadError(PIC32MessageCodes.ECoreError.ODD_WORDACCESS, address);
		}

        setCompleted(true);
    }



    @Override
    public void execute(long instWord1, long instWord2)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }


}

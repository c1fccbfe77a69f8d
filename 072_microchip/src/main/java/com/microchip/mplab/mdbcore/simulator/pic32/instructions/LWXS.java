/*
 * Scaled indexed word load: FetchInit stores base, rd and the index register number, and Compute
 * reads both registers, adds four times the index value to the base, and loads the word or reports
 * an odd word access error.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32MessageCodes;

public class LWXS extends InstructionTypeI
{
    /**
     * Holds the index register number from FetchInit until Compute.
     */
    int index;

    public LWXS(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);

        if_bit0to16 = InstrutionField.offset;
        if_bit21to25 = InstrutionField.base;
    }

   @Override
   protected void FetchInit(long instWord)
    {
       long base =   getOperand(InstrutionField.base);
       long rd =     getOperand(InstrutionField.rd);
       index =       getOperand(InstrutionField.index);

       SetSrcRSIdx(base);
       SetDestRDIdx(rd);
   }

   @Override
   protected void Compute()
   {
        long baseAddress = m_processor.readCoreReg(GetSrcRSIdx());
        // Unlike LWX, the index register is read here at compute time, not during decoding.
        long indexedaddress = m_processor.readCoreReg(index);
        // Scaling by 4 leaves alignment up to the base alone, e.g. base 0x1002 with index 1 gives
        // 0x1006, which fails the test.
        long addr = baseAddress + (indexedaddress * 4);

        if ((addr & 3) == 0)
        {
            long srcVal = m_processor.loadRamWord(addr);
            m_processor.writeCoreReg(GetDestRDIdx(), srcVal);

            setTraceData(m_destRDIdx | 0xffff0000L, srcVal);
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

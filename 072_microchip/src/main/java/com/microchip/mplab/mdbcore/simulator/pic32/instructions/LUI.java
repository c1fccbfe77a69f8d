/*
 * Load-upper-immediate: FetchInit chooses the decode by ISA mode, using Decode16bitLitLoadUpper32
 * for MIPS32 and the rs and immediate fields otherwise, and Compute then shifts the literal left
 * 16 bits into the destination register.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

public class LUI extends InstructionTypeI
{

   public LUI(SimulatorDataStore.InstDesc instDesc)
   {
      super( instDesc);
   }

   @Override
   protected void FetchInit(long instWord)
   {
        // IncRefCount and InitState run before decoding in both modes.
        IncRefCount();
        InitState();
       

        if (m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32)
        {
            Decode16bitLitLoadUpper32(instWord);                // mips32 encoding
        }
        else
        {
            // In the non-MIPS32 mode the rs field names the destination register.
            int rd = getOperand(InstrutionField.rs);
            int immediate = getOperand(InstrutionField.immediate);
            SetbitLiteral(immediate);
            SetDestRDIdx(rd);
        }
   }

   @Override
   protected void Compute()
   {
        m_processor.readCoreReg(GetDestRDIdx());
        // For example a literal of 0x1234 gives 0x12340000; the low 16 bits of the result are
        // always zero.
        long value = GetLiteral() << 16;
        m_processor.writeCoreReg(GetDestRDIdx(), value);
        setTraceData(m_destRDIdx | 0xffff0000L, value);
   }




    @Override
    public void execute(long instWord1, long instWord2)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }


}

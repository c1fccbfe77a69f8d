/*
 * Performs the same computation as LUI but without the ISA-mode check: the destination always
 * comes from the rs field and the immediate becomes the literal that Compute shifts up.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LUI32 extends InstructionTypeI
{

   public LUI32(SimulatorDataStore.InstDesc instDesc)
   {
      super( instDesc);
   }

   @Override
   protected void FetchInit(long instWord)
   {
        IncRefCount();
        InitState();

        int rd = getOperand(InstrutionField.rs);
        int immediate = getOperand(InstrutionField.immediate);
        SetbitLiteral(immediate);
        SetDestRDIdx(rd);
   }

   @Override
   protected void Compute()
   {
        m_processor.readCoreReg(GetDestRDIdx());
        // Shifting by 16 places the immediate in the upper halfword, e.g. 0xABCD becomes
        // 0xABCD0000.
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

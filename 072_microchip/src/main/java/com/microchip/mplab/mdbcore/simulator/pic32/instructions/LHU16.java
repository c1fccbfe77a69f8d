/*
 * Decodes the 16-bit form of an unsigned halfword load: base and rt are remapped through
 * XlatM0_16, the offset is scaled to bytes, and LoadMem performs the read through loadMem.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LHU16 extends LoadMem
{

   public LHU16(SimulatorDataStore.InstDesc instDesc)
   {
      super(instDesc);
      addressMask = 1;
   }

    @Override
   protected void FetchInit(long instWord)
   {
      long base =   getOperand(InstrutionField.base);
      long rt =     getOperand(InstrutionField.rt);
      long offset = getOperand(InstrutionField.offset);

      // The encoded offset counts halfwords, so doubling it gives a byte offset, e.g. a field of 3
      // becomes 6.
      offset <<= 1;
      base =  XlatM0_16(base);
      rt =    XlatM0_16(rt);

      SetbitLiteral(offset);
      SetSrcRSIdx(base);
      SetDestRDIdx(rt);
   }

    @Override
   protected long loadMem(long address){
       return m_processor.loadRamHalfWordUnSigned(address);
   }

}

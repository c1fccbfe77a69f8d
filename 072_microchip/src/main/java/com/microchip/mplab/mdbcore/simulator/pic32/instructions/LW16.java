/*
 * 16-bit word load: base and destination registers are remapped through XlatM0_16, and the offset
 * is scaled to bytes before being set as a 6-bit sign-extended literal for LoadMem.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LW16 extends LoadMem
{

   public LW16(SimulatorDataStore.InstDesc instDesc)
   {
      super(instDesc);
      addressMask = 3;
   }


    @Override
   protected void FetchInit(long instWord)
   {
      long base =   getOperand(InstrutionField.base);
      long rt =     getOperand(InstrutionField.rt);
      long offset = getOperand(InstrutionField.offset);

      base =  XlatM0_16(base);
      // Base and destination use the same register translation in this encoding.
      rt =    XlatM0_16(rt);

      // Shifting by two turns a word count into bytes, e.g. 5 becomes 20; this scaled value is
      // what Set6bitLiteralSE receives.
      offset <<= 2;

      SetSrcRSIdx(base);
      SetDestRDIdx(rt);
      Set6bitLiteralSE(offset);

   }

    @Override
   protected long loadMem(long address){
       return m_processor.loadRamWord(address);
    }
}

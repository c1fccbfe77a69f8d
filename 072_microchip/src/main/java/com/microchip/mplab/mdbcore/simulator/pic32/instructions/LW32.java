/*
 * Word load whose base, rt and offset fields go straight to the source, destination and literal,
 * with no register translation or scaling; LoadMem then reads a word through loadMem.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class    LW32 extends LoadMem
{

   public LW32(SimulatorDataStore.InstDesc instDesc)
   {
      super(instDesc);
      addressMask = 3;
   }


  @Override
   protected void FetchInit(long instWord)
   {
      long base = getOperand(InstrutionField.base);
      long rt = getOperand(InstrutionField.rt);
      long offset = getOperand(InstrutionField.offset);

      SetSrcRSIdx(base);
      SetDestRDIdx(rt);
      // Unlike LW16, the offset reaches Set6bitLiteralSE unscaled.
      Set6bitLiteralSE(offset);
  }

  @Override
   protected long loadMem(long address){
       return m_processor.loadRamWord(address);
    }

}

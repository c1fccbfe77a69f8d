package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LWM16 extends LoadMemM
{

   public LWM16(SimulatorDataStore.InstDesc instDesc)
   {
      super(instDesc);
      addressMask = 3;

   }



    @Override
   protected void FetchInit(long instWord)
   {
      // Register 29 is fixed as the base.
      long base = 29;      // SP
      reglist_index = getOperand(InstrutionField.reglist);
      long offset = getOperand(InstrutionField.offset);


      SetSrcRSIdx(base);
      // The offset counts 16-byte units, e.g. 2 becomes 32, before sign extension.
      Set6bitLiteralSE(offset << 4);
   }

    @Override
    protected int [] getReglist()
    {
        return getReglist16(reglist_index);
    }



}

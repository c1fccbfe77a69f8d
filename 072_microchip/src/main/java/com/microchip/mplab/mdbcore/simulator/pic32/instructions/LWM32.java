/*
 * Load-multiple with an explicit base register and a 16-bit sign-extended offset; the register
 * list comes from the same getReglist16 expansion LWM16 uses.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LWM32 extends LoadMemM
{

   public LWM32(SimulatorDataStore.InstDesc instDesc)
   {
      super(instDesc);
      addressMask = 3;

   }



    @Override
   protected void FetchInit(long instWord)
   {
      long base = getOperand(InstrutionField.base);
      reglist_index = getOperand(InstrutionField.reglist);
      long offset = getOperand(InstrutionField.offset);


      SetSrcRSIdx(base);
      // Unlike LWM16, the offset is not scaled.
      Set16bitLiteralSE(offset);
   }

    @Override
    protected int [] getReglist()
    {
        return getReglist16(reglist_index);
    }


}

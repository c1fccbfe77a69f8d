/*
 * Load-multiple relative to register 29: FetchInit stores the reglist field and a scaled offset,
 * and getReglist expands that field through getReglist16 for LoadMemM.
 */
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
      long base = 29;      // SP
      reglist_index = getOperand(InstrutionField.reglist);
      long offset = getOperand(InstrutionField.offset);


      SetSrcRSIdx(base);
      // The offset counts 4-byte words, e.g. 2 becomes 8, and is not sign extended.
      SetbitLiteral(offset << 2);
   }

    @Override
    protected int [] getReglist()
    {
        // The stored reglist_index from FetchInit selects which registers are returned.
        return getReglist16(reglist_index);
    }



}

/*
 * Indexed halfword load: the index register's value becomes the literal, stored alongside base and
 * rt for LoadMem, and loadMem reads through loadRamHalfWord.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LHX extends LoadMem
{

   public LHX(SimulatorDataStore.InstDesc instDesc)
   {
      super(instDesc);
      // addressMask is 0 here, unlike the 1 used by LHU and LHU16.
      addressMask = 0;
   }

   @Override
   protected void FetchInit(long instWord)
   {
      long base =  getOperand(InstrutionField.base);
      long rt =    getOperand(InstrutionField.rt);
      int index =  getOperand(InstrutionField.index);
      // The index register is read during FetchInit, so the literal holds that register's value at
      // decode time.
      long offset = m_processor.readCoreReg(index);


      SetSrcRSIdx(base);
      SetDestRDIdx(rt);
      SetbitLiteral(offset);
   }


   @Override
   protected long loadMem(long address){
       return m_processor.loadRamHalfWord(address);
   }

}

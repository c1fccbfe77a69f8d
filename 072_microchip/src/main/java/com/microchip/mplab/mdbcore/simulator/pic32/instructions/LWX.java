/*
 * Indexed word load with the same shape as LHX: the index register's value at decode time becomes
 * the literal, base and rt go to the source and destination, and loadMem reads a word.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LWX extends LoadMem
{

   public LWX(SimulatorDataStore.InstDesc instDesc)
   {
      super(instDesc);
      // addressMask is 0 here, unlike the 3 used by LW and LW16.
      addressMask = 0;
   }

    @Override
   protected void FetchInit(long instWord)
   {
      long base =  getOperand(InstrutionField.base);
      long rt =    getOperand(InstrutionField.rt);
      int index =  getOperand(InstrutionField.index);
      long offset = m_processor.readCoreReg(index);


      SetSrcRSIdx(base);
      SetDestRDIdx(rt);
      SetbitLiteral(offset);
   }

    @Override
   protected long loadMem(long address){
       return m_processor.loadRamWord(address);
    }


}

/*
 * Word load through LoadMem: the shared base/rt/offset decoder is given 2, where LHU passes 1, and
 * loadMem reads a full word.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LW extends LoadMem
{

   public LW(SimulatorDataStore.InstDesc instDesc)
   {
      super(instDesc);
      // addressMask 3 covers both low address bits.
      addressMask = 3;
   }

    @Override
   protected void FetchInit(long instWord)
   {
      FetchInit_BASE_RT_OFFSET_Rxy(2);
   }


    @Override
   protected long loadMem(long address){
       return m_processor.loadRamWord(address);
   }

}

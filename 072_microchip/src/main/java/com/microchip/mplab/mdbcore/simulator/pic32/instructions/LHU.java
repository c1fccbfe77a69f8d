/*
 * Simulates an unsigned halfword load: the shared base, rt and offset decoder fills in the
 * operands, LoadMem drives the access, and loadMem reads through loadRamHalfWordUnSigned.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LHU extends LoadMem
{

   public LHU(SimulatorDataStore.InstDesc instDesc)
   {
      super(instDesc);
      // addressMask is 1 here, against 3 in the word loads and 0 in the indexed loads.
      addressMask = 1;
   }


   @Override
   protected void FetchInit(long instWord)
   {
      FetchInit_BASE_RT_OFFSET_Rxy(1);
   }



   @Override
   protected long loadMem(long address){
       return m_processor.loadRamHalfWordUnSigned(address);
   }

}

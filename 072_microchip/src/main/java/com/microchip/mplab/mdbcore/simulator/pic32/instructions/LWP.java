/*
 * Load-pair through LoadMemM: base and offset form the address as in LWM32, and the register list
 * is always the destination rd and the register after it.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LWP extends LoadMemM
{

   public LWP(SimulatorDataStore.InstDesc instDesc)
   {
      super(instDesc);
      addressMask = 3;

   }



    @Override
   protected void FetchInit(long instWord)
   {
      long base = getOperand(InstrutionField.base);
      long rd = getOperand(InstrutionField.rd);
      reglist_index = getOperand(InstrutionField.reglist);
      long offset = getOperand(InstrutionField.offset);


      SetSrcRSIdx(base);
      SetDestRDIdx(rd);
      Set16bitLiteralSE(offset);
   }

    @Override
    protected int [] getReglist()
    {
        // For example, rd 4 gives the list {4, 5}; reglist_index is stored but not used by this
        // getReglist.
        int [] Reglist = new int[2];
        Reglist[0] = (int) m_destRDIdx;
        Reglist[1] = (int) m_destRDIdx +1;
        return Reglist;
    }



}

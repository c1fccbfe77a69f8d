/*
 * Word load relative to register 28: rt is remapped through XlatM0_16 and the offset becomes a
 * sign-extended literal scaled to bytes.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LWGP extends LoadMem
{

   public LWGP(SimulatorDataStore.InstDesc instDesc)
   {
      super(instDesc);
      addressMask = 3;
   }


    @Override
   protected void FetchInit(long instWord)
   {
		long base = 28;      // GP in PIC32
		long rt = getOperand(InstrutionField.rt);
		long offset = getOperand(InstrutionField.offset);

		rt = XlatM0_16(rt);

        SetSrcRSIdx(base);
		SetDestRDIdx(rt);
        Set7bitLiteralSE(offset);
        // The shift comes after sign extension, so the sign is kept, e.g. a field giving 3 becomes
        // 12.
        m_ulLiteral <<= 2;
   }

    @Override
   protected long loadMem(long address){
       return m_processor.loadRamWord(address);
    }

}

/*
 * Stack-relative word load: FetchInit picks the field layout by micromips_supported, and execute
 * decodes again on every call, then adds the literal, shifted by two when getPCIncrement is 2, to
 * register 29, and loads the word or reports an odd word access error.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32MessageCodes;

public class LWSP extends InstructionTypeI
{

   public LWSP(SimulatorDataStore.InstDesc instDesc)
   {
      super(instDesc);
   }

   @Override
   protected void FetchInit(long instWord)
   {


        // In the microMIPS layout rt is used without remapping and the offset is taken as is;
        // otherwise rx goes through Xlat and the literal form follows the PC increment.
        if(m_processor.micromips_supported())
        {
            long rt = getOperand(InstrutionField.rt);
            long offset = getOperand(InstrutionField.offset);

            SetDestRDIdx(rt);
            SetbitLiteral(offset);
        }
        else
        {
            long rx = getOperand(InstrutionField.rx);
            long offset = getOperand(InstrutionField.offset);

            SetDestRDIdx(Xlat(rx));

            if (getPCIncrement() == 2)
            {   // LWSP32
                SetbitLiteral(offset);
            }
            else
            {   // LWSP16
                Set16bitLiteralSE(offset);
            }
        }

   }

    @Override
    public void execute(long instWord)
    {
        // Unlike LI and LWPC there is no decoded flag here, so each execute decodes again.
        FetchInit(instWord);
        long sp = m_processor.readCoreReg(29);
        long address;
        if (getPCIncrement() == 2)
        {   // LWSP32
            // The scaling depends only on the PC increment, not on the layout chosen in FetchInit,
            // e.g. SP 0x2000 with literal 3 gives 0x200C.
            address = sp + (m_ulLiteral << 2) ;
        }
        else
        {   // LWSP16
            address = sp + m_ulLiteral;
        }

        // In the unscaled case any literal with low bits set fails this test.
        if ((address & 3) == 0)
        {
            value = m_processor.loadRamWord(address);
            m_processor.writeCoreReg(m_destRDIdx, value);
        }
        else
        {
            m_processor.SetAddressReadError(PIC32MessageCodes.ECoreError.ODD_WORDACCESS, address);
        }
        setCompleted(true);
    }



    @Override
    public void execute(long instWord1, long instWord2)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }


}

/*
 * Simulates a conditional word store that depends on the processor's LL bit. The store happens
 * only when that bit is 1, and the outcome is reported in rt: 1 after a store, 0 when the bit is
 * clear.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32MessageCodes;

public class SC extends InstructionTypeI{
    
    public SC(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        if_bit0to16  = InstrutionField.offset;
        if_bit21to25 = InstrutionField.base;
    }
    
    /**
     * The address is the base register plus the literal. For example, base 0x1000 with offset 6
     * gives 0x1006, whose low two bits are 2, so an address write error is raised, nothing is
     * stored and rt is left unchanged.
     */
    protected void Compute(){
        if(m_processor.getLLbit() == 1){
            long baseAddress = m_processor.readCoreReg(GetSrcRSIdx());
            long addr = baseAddress + GetLiteral();
            if((addr & 0x00000003)==0x00000000) //Check if address is word-aligned.
            {
                long regValue = m_processor.readCoreReg(GetDestRDIdx());
                m_processor.storeRamWord(addr, regValue);
                // rt is overwritten only after its old value has been stored, so the stored word
                // is the original register contents.
                m_processor.writeCoreReg(GetDestRDIdx(), 1);
                setCompleted(true);
            } else {
            //  Odd address Exception
            m_processor.SetAddressWriteError(PIC32MessageCodes.ECoreError.ODD_WORDACCESS,addr);
            }
        }//if LL bit is 1
        else {
            // With the LL bit clear, no memory access happens and rt just receives 0.
            m_processor.writeCoreReg(GetDestRDIdx(), 0);
        }
    } /* Compute */

    @Override
    public void execute(long instWord1, long instWord2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}

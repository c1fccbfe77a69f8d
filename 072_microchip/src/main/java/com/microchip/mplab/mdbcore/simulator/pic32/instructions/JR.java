/*
 * Emulates a jump through a core register without linking. MIPS32 mode decodes the register with
 * DecodeJumpReg32; other modes fill the same source index through FetchInit_micromips when
 * microMIPS is supported, or FetchInit_mips16 otherwise, and execute then reads that index back
 * with GetSrcRSIdx. Both paths take the ISA mode for after the delay slot from bit 0 of the
 * target, record the delay slot PC and jump with bit 0 cleared.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

/**
 * This class is used to emulate instruction JR
 * 
 *
 */
public class JR extends InstructionTypeJLink {

	/**
     * Contructs JR with the basic instruction info
     *
     * @param instDesc
     */
    public JR(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
    }

    protected void FetchInit_mips16(long instWord)
    {
        long rs;

        int ra = getOperand(InstrutionField.ra);
	// An ra field of 1 selects register 31; otherwise rx is a compact register number that Xlat
	// maps to a core register.
	if( ra == 1 )
        {
        	rs = 31; // return address register
        }
        else
        {
            int rx = getOperand(InstrutionField.rx);
            rs = Xlat( rx );
        }
        SetSrcRSIdx(rs);
    }

    protected void FetchInit_micromips(long instWord)
    {
        long rs = getOperand(InstrutionField.rs); 
        SetSrcRSIdx(rs);
    }

    /**
     * Emulates JR on mips32
     *  
     */
    void execute_mips32(long instWord){
		DecodeJumpReg32(instWord);
		long newPC = m_processor.readCoreReg(GetSrcRSIdx());
        
        // Unlike JALR, both outcomes set a mode, so an even target such as 0x9D000100 returns to
        // MIPS32 after the delay slot.
        if ( (newPC & 1) != 0)
        {
                m_processor.setISAModeAfterBranchDelay(PIC32Processor.ISAMode.MIPS16);
        }
        else
        {
                m_processor.setISAModeAfterBranchDelay(PIC32Processor.ISAMode.MIPS32);
        }
        
        m_processor.setBranchDelayslotPC(m_processor.getPC());
        m_processor.setPC(newPC & ~1);
        setCompleted(true);
    }
    
    /**
     * Emulates JR on mips16 or micromips
     * 
     */
    void execute_mips16(long instWord){
        if( m_processor.micromips_supported() )
        {
        	FetchInit_micromips(instWord);
        }
        else
        {
        	FetchInit_mips16(instWord);
        }

        // Valid only because one of the FetchInit calls just stored the index.
        long newPC = m_processor.readCoreReg(GetSrcRSIdx());

        if ( (newPC & 1) != 0)
        {
            m_processor.setISAModeAfterBranchDelay(PIC32Processor.ISAMode.MIPS16);
        }
        else
        {
            m_processor.setISAModeAfterBranchDelay(PIC32Processor.ISAMode.MIPS32);
        }
        m_processor.setBranchDelayslotPC(m_processor.getPC());
        
        m_processor.setPC(newPC & ~1);
        setCompleted(true);
    }
    /**
     * Emulates JR
     * 
     *
     */
    @Override
	public void execute(long instWord) {
        if ( m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32)
        {
            execute_mips32(instWord);
        }
        else
        {
            execute_mips16(instWord);
        }
	}
}

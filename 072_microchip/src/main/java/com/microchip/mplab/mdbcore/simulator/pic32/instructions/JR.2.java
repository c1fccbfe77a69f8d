package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

/**
 * Jump to register with no link; bit 0 of the target picks the ISA mode used after the delay slot.
 */
public class JR extends InstructionTypeJLink {

    public JR (SimulatorDataStore.InstDesc instDesc) {
	super(instDesc);
    }

    /**
     * MIPS16 decode: when the ra field is 1, the jump uses r31; otherwise rx goes through Xlat.
     */
    protected void FetchInit_mips16(long enc) {
//	    15    11 10  8 7	   0
//	    -------- ----- ----- --
//	    | 00011 |  rx |00000 |
//	    -------- ---- ------ ---
//			5  3   8
	long rs = 0;
	int ra = (int)getOperand(InstrutionField.ra);
	if (ra == 1) {
	    rs = 31;
	}
	else {
	    int rx = (int)getOperand(InstrutionField.rx);
	    rs = Xlat(rx);
	}

	SetSrcRSIdx(rs);
    }

    void execute_mips32(long inst0) {
	DecodeJumpReg32(inst0);

	long newPC = m_processor.readCoreReg(GetSrcRSIdx());
	// Unlike JALR, both modes are set here, so a target with bit 0 clear returns to MIPS32.
	if ((newPC & 1) != 0) {
	    // in MIPS16 mode
            m_processor.setISAModeAfterBranchDelay(PIC32Processor.ISAMode.MIPS16);
	}
	else {
            m_processor.setISAModeAfterBranchDelay(PIC32Processor.ISAMode.MIPS32);
	}
        m_processor.setBranchDelayslotPC(m_processor.getPC());

	// branch jumps have no result written to core register
	m_processor.setPC(newPC & ~1);
	setCompleted(true);
    }

    void execute_mips16(long inst0) {
	FetchInit_mips16(inst0);

	long newPC = m_processor.readCoreReg(GetSrcRSIdx());

	if ((newPC & 1) != 0) {
            m_processor.setISAModeAfterBranchDelay(PIC32Processor.ISAMode.MIPS16);
	}
	else {
            m_processor.setISAModeAfterBranchDelay(PIC32Processor.ISAMode.MIPS32);
	}
        m_processor.setBranchDelayslotPC(m_processor.getPC());
	m_processor.setPC(newPC & ~1);
	setCompleted(true);
    }

    @Override
    public void execute(long inst) {
	if (m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32) {
	    execute_mips32(inst);
	}
	else {
	    execute_mips16(inst);
	}
    }
}

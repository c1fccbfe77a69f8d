package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;

public class SFTACK extends Instruction30xxxx {

	protected long m_nShift;
	protected Processor16Bits.ID_ACC m_idAccum;
	protected boolean m_bLitShift;

	public SFTACK(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {

		InitData();

		if ((encoding[0] & 0x8000) != 0)
			m_idAccum = Processor16Bits.ID_ACC.ID_ACCB;
		else
			m_idAccum = Processor16Bits.ID_ACC.ID_ACCA;

		if ((encoding[0] & 0x0040) != 0) {
			// we additionally need to sign extend the shift count
			m_bLitShift = true;
			// This uses the same literal decode as SFTAC, with a range of -32..31.
			m_nShift = (encoding[0] & 0x3f);
			if ((m_nShift & 0x0020) != 0)
				m_nShift |= 0xffffffffffffffc0L;
		} else {
			m_bLitShift = false;
			SetWRegLoc(GetWLoc(encoding[0] & 0xF));
		}

		if (!m_bLitShift)
			m_nShift = pr.doGetRamWord(GetPCLoc(), GetWRegLoc());

		// Here a short cast is used, as in SFTAC, so a register count is narrowed to
		// signed 16 bits.
		pr.GetDscAluPtr().ShiftAccum(m_idAccum, (short)m_nShift);
		pr.ClearRAW();
	}

}

package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;
import com.microchip.mplab.mdbcore.simulator.dspic.RR_SFR;

public class SRAC extends Instruction30xxxx {

	protected int[] m_shift = {0};
	protected Processor16Bits.ID_ACC[] m_idAccum = { Processor16Bits.ID_ACC.ID_ACCA };

	public SRAC(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {

		DecodeDscLSAStore(encoding[0], m_shift, m_idAccum);

		// The ALU input is loaded before the destination address is formed.
		pr.GetDscAluPtr().SetAluU(pr.GetDscAluPtr().GetAccum(m_idAccum[0]));
		pr.GenerateWDstAddress(this);
		
		// The accumulator is captured before the shift, and the saturation sign comes from it.
		long accumulator = pr.GetDscAluPtr().GetAccum(m_idAccum[0]);
		boolean bRound = true;
		// Shift with rounding returns the overflow flag used below.
		boolean bOverflow = pr.GetDscAluPtr().Shift(m_idAccum[0], m_shift[0], bRound);
		// may set the overflow flag also, but we check that before SAT

		long temp;

		// see if we need to saturate
		
		if (RR_SFR.SATURATEDW(pr.GetCORCON()) && bOverflow) {
			if ((accumulator & 0x8000000000L) != 0)
				temp = 0x8000;
			else
				temp = 0x7fff;
		} else {
			// The accumulator is re-read because the shift changed it.
			accumulator = pr.GetDscAluPtr().GetAccum(m_idAccum[0]);
			temp = accumulator>>>16;  // cut off the guard bits (16 bits)
			// long is used instead of ushort,
			// which is the reason to use '>>>'.
		}

		pr.doSetRamWord(GetPCLoc(), GetDestRegLoc(), temp);
		// Restores the accumulator so only the stored word reflects the shift.
		pr.GetDscAluPtr().LoadAccum(m_idAccum[0]);

		pr.ProcessPostDecInc(this);
	}
}

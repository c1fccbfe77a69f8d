/*
 * Stores an accumulator word to memory: decodes the shift and accumulator, shifts the accumulator
 * if the count is nonzero, then writes either a saturation limit or the bits from 16 up to the
 * destination. The accumulator is reloaded afterwards, and the trace entry records the source and
 * destination addresses and data.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;
import com.microchip.mplab.mdbcore.simulator.dspic.RR_SFR;

public class SAC extends Instruction30xxxx {

	protected int[] m_shift = {0};
	protected Processor16Bits.ID_ACC[] m_idAccum = { Processor16Bits.ID_ACC.ID_ACCA };

	public SAC(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {

		DecodeDscLSAStore(encoding[0], m_shift, m_idAccum);
		long accumulator = pr.GetDscAluPtr().GetAccum(m_idAccum[0]);
		// The sign is read from bit 39 before any shift, so saturation picks its limit from the
		// original sign.
		boolean isNeg = ((accumulator & 0x8000000000L) != 0);
		pr.GetDscAluPtr().SetAluU(accumulator);

		pr.GenerateWDstAddress(this);

		pr.GetTraceEntry().dmSrcData = accumulator;

		if (m_shift[0] != 0) {
			boolean bRound = false;
			pr.GetDscAluPtr().Shift(m_idAccum[0], m_shift[0], bRound);
		}

		// see if we need to saturate
		accumulator = pr.GetDscAluPtr().GetAccum(m_idAccum[0]);
		// Overflow means bits 31 to 39 are not all equal; for example 0x0080000000 gives 1 there,
		// so it overflows.
		boolean bOverflow = (((accumulator >> 31) & 0x01ff) != 0 && ((accumulator >> 31) & 0x01ff) != 0x01ff);

		long temp;

		if (RR_SFR.SATURATEDW(pr.GetCORCON()) && bOverflow) {
			if (isNeg)
				temp = 0x8000;
			else
				temp = 0x7fff;
		} else {
			// For example 0x0012345678 >>> 16 gives 0x1234.
			temp = accumulator >>>16; // cut off the guard bits
		}

		pr.doSetRamWord(GetPCLoc(), GetDestRegLoc(), temp);
		pr.GetDscAluPtr().LoadAccum(m_idAccum[0]);

		pr.GetTraceEntry().dmDstAddr = GetDestRegLoc();
		pr.GetTraceEntry().dmDstData = temp;

		pr.SetStatusBit(2048L);

		if (m_idAccum[0] == Processor16Bits.ID_ACC.ID_ACCA)
			pr.GetTraceEntry().dmSrcAddr = 0x22;
		else
			pr.GetTraceEntry().dmSrcAddr = 0x28;

		pr.ProcessPostDecInc(this);
	}
}

/*
 * Simulates an unsigned multiply that runs on the MDU. FetchInit_RS_RT_Rxy picks the operand
 * registers, LoadAluOrMDU stalls while the MDU is busy, and Compute starts the MDU in MULTU mode.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;

public class MULTU extends InstructionTypeMU
{
	public MULTU(SimulatorDataStore.InstDesc i)
	{
		super(i);
	}

	@Override
	protected void FetchInit(long EncodingWord)
	{
		FetchInit_RS_RT_Rxy();
	}

	@Override
	protected boolean LoadAluOrMDU() {
		boolean ret = true;

		// Returning false makes Opcode.execute retry on a later call, so LoadDMU runs only when
		// the MDU is not busy.
		if( m_processor.getMDU().IsBusy())  ret = false; // need to wait
		else {
			m_processor.LoadDMU(this, false);
		}

		return ret;
	}

	@Override
	protected void Compute() {
		MDU mdu = m_processor.getMDU();
		// Compute only starts the MDU; no core register is written here.
		mdu.Start(MDU.MDU_MODE.MULTU);
	}

	@Override
	public void execute(long opcode, long encodingWord2) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}

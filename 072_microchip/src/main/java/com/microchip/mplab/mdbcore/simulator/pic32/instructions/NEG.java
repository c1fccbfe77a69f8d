/*
 * Simulates a register negate in one execute call that bypasses the base Opcode sequence. It
 * decodes with FetchInit_RS_RT_Rxy, reads RS, writes 0 minus that value to RT, and records both in
 * the trace.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class NEG extends InstructionMIPS32 {

	public NEG(SimulatorDataStore.InstDesc i) {
		super(i);
	}

	@Override
	protected boolean LoadAluOrMDU() {
		return (true);
	}

	@Override
	public void execute(long opcode)
	{
		FetchInit_RS_RT_Rxy();
		long source = m_processor.readCoreReg(m_srcRSIdx);
		// Worked example: a source of 5 gives -5, and a source of 0 gives 0.
		long result = 0 - source;
		m_processor.writeCoreReg(m_srcRTIdx, result);
		setTraceData(0xFFFF0000L | m_srcRSIdx, source, -1L, -1L);
		setTraceData(0xFFFF0000L | m_srcRTIdx, result);
		setCompleted(true);
	}
}

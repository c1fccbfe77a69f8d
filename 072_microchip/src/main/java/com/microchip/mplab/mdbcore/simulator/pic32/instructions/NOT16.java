/*
 * Simulates a bitwise NOT using only the rx/ry layout. Execute reads ry, writes its complement to
 * rx, records both in the trace and completes in one call.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class NOT16 extends InstructionMIPS32 {

	public NOT16(SimulatorDataStore.InstDesc i) {
		super(i);
	}

	@Override
	protected boolean LoadAluOrMDU() {
		return (true);
	}

	@Override
	public void execute(long opcode)
	{
		long rx, ry;
		// rx is the destination and ry the source; each is passed through Xlat before use.
		rx = Xlat(getOperand(InstrutionField.rx));
		ry = Xlat(getOperand(InstrutionField.ry));

		long source = m_processor.readCoreReg(ry);
		long result = ~source;
		m_processor.writeCoreReg(rx, result);
		setTraceData(0xFFFF0000L | ry, source, -1L, -1L);
		setTraceData(0xFFFF0000L | rx, result);
		setCompleted(true);
	}
}

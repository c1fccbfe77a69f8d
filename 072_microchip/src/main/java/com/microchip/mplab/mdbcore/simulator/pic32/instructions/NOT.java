/*
 * Simulates a bitwise NOT that overrides execute directly. It takes source and destination
 * register numbers from one of two operand layouts, writes the complement of the source to the
 * destination, records the trace and marks itself complete.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class NOT extends InstructionMIPS32 {

	public NOT(SimulatorDataStore.InstDesc i) {
		super(i);
	}

	@Override
	protected boolean LoadAluOrMDU() {
		return (true);
	}

	@Override
	public void execute(long opcode)
	{
		long rt, rs;

		// With micromips support, rs is the source and rt the destination, each passed through
		// XlatM0_16. Otherwise ry is the source and rx the destination, each passed through Xlat.
		if( m_processor.micromips_supported())
		{
			rs = getOperand(InstrutionField.rs);
			rt = getOperand(InstrutionField.rt);
			rs = XlatM0_16(rs);
			rt = XlatM0_16(rt);
		}
		else
		{
			int rx, ry;
			rx = getOperand(InstrutionField.rx);
			ry = getOperand(InstrutionField.ry);
			rt = Xlat(rx);
			rs = Xlat(ry);
		}

		long source = m_processor.readCoreReg(rs);
		// Worked example: a source of 0 gives ~0, which is -1 with all 64 bits set.
		long result = ~source;
		m_processor.writeCoreReg(rt, result);
		setTraceData(0xFFFF0000L | rs, source, -1L, -1L);
		setTraceData(0xFFFF0000L | rt, result);
		setCompleted(true);
	}
}

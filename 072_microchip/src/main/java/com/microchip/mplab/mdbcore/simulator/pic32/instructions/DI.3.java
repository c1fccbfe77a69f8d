package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.CoProcessor0;

/**
 * Disable interrupts: clears bit 0 of CP0 register 12, select 0, and returns the old value in rt.
 */
public class DI extends InstructionMIPS32 {

    public DI (SimulatorDataStore.InstDesc instDesc) {
	super(instDesc);
    }

    @Override
    protected void FetchInit(long enc) {
	long rt = getOperand(InstrutionField.rt);
	SetSrcRTIdx(rt);
    }

    @Override
    protected boolean LoadAluOrMDU() {
	boolean ret = true;
	return ret;
    }

   /**
     * get current processor status and write it to the target register
     */
    @Override
    public void execute(long inst) {
	// Fetch and Create (virtual function so override can change it)
	FetchInit(inst);
	CoProcessor0 coProc0 = m_processor.getCoProcessor0();

	// Read the current mfc0 status register
	long previousStatus = coProc0.readControlReg(12, 0);
	// Only bit 0 is cleared; all other status bits are written back unchanged.
	long status         = previousStatus & ~1;

	// Write the updated status register
	coProc0.writeControlReg(12, 0, status);

	// Write the original status value to the destination Register
	m_processor.writeCoreReg(m_srcRTIdx, previousStatus);
	// rt is written with the value from before the change, not the new status.
	setTraceData(0xFFFF0000L, previousStatus);
	setCompleted(true);
    }


    @Override
    public void execute(long instWord1, long instWord2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}

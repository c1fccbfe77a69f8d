package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.CoProcessor0;

/**
 * Enable interrupts: sets bit 0 of CP0 register 12, select 0, and returns the old value in rt.
 */
public class EI extends InstructionMIPS32 {

    public EI (SimulatorDataStore.InstDesc instDesc) {
	super(instDesc);
    }

    @Override
    protected boolean LoadAluOrMDU() {
	boolean ret = true;
	return ret;
    }

    @Override
    protected void FetchInit(long enc) {
	long rt = getOperand(InstrutionField.rt);
	SetSrcRTIdx(rt);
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
	// Setting bit 0 leaves the rest of the status word unchanged; if the bit is already set, the
	// value does not change.
	long status         = previousStatus | 1;
	
	// Write the updated status register
	coProc0.writeControlReg(12, 0, status);

	// Write the original status value to the destination Register
	m_processor.writeCoreReg(m_srcRTIdx, previousStatus);
	// rt gets the status from before the update.
	setTraceData(0xFFFF0000L, previousStatus);
	setCompleted(true);
    }

    @Override
    public void execute(long instWord1, long instWord2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}

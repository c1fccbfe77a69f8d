package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * MIPS16 unconditional branch; the offset is an 11-bit field, or 16 bits in the extended form.
 */
public class B extends InstructionTypeJ16 {

    public static long getOP() {
	return MIPS16_OperationCode.getITypeOP("01100", "011", "01");
    }

    public B (SimulatorDataStore.InstDesc instDesc) {
	super(instDesc);
    }

    @Override
    protected void FetchInit(long enc) {
	long offset = getOperand(InstrutionField.offset);
	if (getPCIncrement() == 2) {
	    Set11bitLiteralSE(offset);
	}
	else {
	    Set16bitLiteralSE(offset);
	}
    }

    @Override
    protected boolean LoadAluOrMDU() {
	return true;
    }

    @Override
    protected boolean CheckCondition() {
	// Always true, so the branch is always taken.
	return true;
    }

}

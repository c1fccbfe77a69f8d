/*
 * Simulates a subroutine return: it loads the program counter from the simulated stack, falls back
 * to address 0 when the pop causes an underflow reset, and can reload BSR, STATUS and WREG from
 * the shadow registers. Every execution charges one extra cycle.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18ProgramCounter;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Stack;
import com.microchip.mplab.mdbcore.simulator.pic18.ProcessorPIC18;
import com.microchip.mplab.mdbcore.simulator.pic18.ShadowRegs;

public class RETURN extends PIC18Instruction {

    protected SFR BSR;
    protected PIC18ProgramCounter progCounter;
    /**
     * Field initializers run after super(DS) returns, so dataStore is already set here and the
     * constructor body can use processor.
     */
    protected ProcessorPIC18 processor = (ProcessorPIC18) dataStore.getProcessor();
    protected ShadowRegs shadowRegs;
    protected PIC18Stack stack;
    protected SFR STATUS;
    protected SFR WREG;

    public RETURN(SimulatorDataStore DS) {
	super(DS);
	progCounter = processor.getProgramCounter();
	shadowRegs = processor.getShadowRegs();
	stack = processor.getStack();
	SFRSet sfrSet = processor.getSFRSet();
	BSR = sfrSet.getSFR("BSR");
	STATUS = sfrSet.getSFR("STATUS");
	WREG = sfrSet.getSFR("WREG");
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
	// Pop the return address from the stack
	progCounter.setPC( stack.pop() );

	// On a stack underflow reset, continue at address 0
	if (stack.isUnderFlowReset()) {
            progCounter.setPC( 0 );
	}

	// Fast return: restore BSR, STATUS and WREG from the shadow registers
	if (instruction.operands.get("s") == 1) {

	    BSR.write(shadowRegs.getSBSR());
	    STATUS.write(shadowRegs.getSSTATUS());
	    WREG.write(shadowRegs.getSWREG());

	}

	processor.requestExtraCycles(1);
    }
}

/*
 * Performs a call. It pushes the address of the next instruction, copies BSR, STATUS and WREG into
 * the shadow registers when s is 1, then jumps to k shifted left by one, takes one extra cycle and
 * reports two instruction words. The constructor casts the store's processor to ProcessorPIC18 and
 * caches its program counter, stack, shadow registers and the three SFRs that execute reads.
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

public class CALL extends PIC18Instruction {

    protected ProcessorPIC18 processor;
    protected ShadowRegs shadowRegs;
    protected PIC18Stack stack;
    protected SFR BSR;
    protected SFR STATUS;
    protected SFR WREG;
    protected PIC18ProgramCounter progCounter;

    public CALL(SimulatorDataStore DS){
        super(DS);

        processor = (ProcessorPIC18)dataStore.getProcessor();
        progCounter = processor.getProgramCounter();
        shadowRegs = processor.getShadowRegs();
        stack = processor.getStack();

        SFRSet sfrSet = processor.getSFRSet();

        BSR = sfrSet.getSFR("BSR");
        STATUS = sfrSet.getSFR("STATUS");
        WREG = sfrSet.getSFR("WREG");
    }

    public void execute(DisAsm.Instruction instruction) {
        // The return address is pushed first, so the overflow check below sees the result of this
        // push.
        stack.push(progCounter.getNextPC());

        // The shadow copies are taken before the program counter moves, so they hold the caller's
        // values.
        if (instruction.operands.get("s") == 1) {
            shadowRegs.setSBSR(readSFR(BSR));
            shadowRegs.setSSTATUS(readSFR(STATUS));
            shadowRegs.setSWREG(readSFR(WREG));
        }
        
        // On a stack overflow reset execution restarts at 0; otherwise k 0x100 gives a program
        // counter of 0x200.
        if (stack.isOverFlowReset()) 
    		progCounter.setPC(0);
    	else
    		progCounter.setPC( instruction.operands.get("k") << 1 );
        
        processor.requestExtraCycles(1);
        numberOfWords = 2;
    }

}

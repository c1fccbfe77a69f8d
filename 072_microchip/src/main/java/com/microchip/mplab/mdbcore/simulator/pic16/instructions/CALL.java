/*
 * Pushes the current PC, builds the target from the k literal and PCLATH bits, sets the PC and
 * takes one extra cycle. On processors where getIsCooper is true, the CooperStack is checked after
 * the push. If it reports an overflow reset, execution goes to address 0.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.CooperStack;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;
import com.microchip.mplab.mdbcore.simulator.pic16.PIC16Stack;
import com.microchip.mplab.mdbcore.simulator.pic16.ProcessorMidRange;

public class CALL extends MidrangeInstruction {

    protected PIC16Stack stack;
    protected SFR PCL;
    protected SFR PCLATH;

    public CALL(SimulatorDataStore DS){

        super(DS);
        statusAffected = 0x00L;
        PCL = processor.getSFRSet().getSFR("PCL");
        PCLATH = processor.getSFRSet().getSFR("PCLATH");
        processor = (ProcessorMidRange)dataStore.getProcessor();
        stack = processor.getStack();
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        stack.push(progCounter.getPC());

        long k = instruction.operands.get("k").intValue();
        long newPC;


        if (processor.getIsCooper()) {
            // a stack overflow reset restarts execution at address 0
            if (((CooperStack)stack).isOverFlowReset())
            {
                newPC = 0;
            } else {
                // Four PCLATH bits are used here and two below. PCLATH 0x28 shifted right by 3 is
                // 5, which gives 0x2800 here but 0x0800 on the other path, each ORed with k's low
                // 11 bits.
                newPC = ((PCLATH.read() >>> 3) & 15) << 11 | (k & 0x7FF);
            }
        } else {
            newPC = ((PCLATH.read() >>> 3) & 3) << 11 | (k & 0x7FF);
        }
        progCounter.setPC(newPC);


        processor.requestExtraCycles(1);
    }

    
}

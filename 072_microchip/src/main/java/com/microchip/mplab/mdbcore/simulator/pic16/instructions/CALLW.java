/*
 * Pushes the PC and jumps to the address formed from PCLATH's low seven bits and WREG, taking one
 * extra cycle, but only on processors where getIsCooper is true. The stack, WREG and PCLATH are
 * looked up once in the constructor, and WREG is the trace source.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.CooperStack;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;
import com.microchip.mplab.mdbcore.simulator.pic16.PIC16Stack;

public class CALLW extends MidrangeInstruction {

    protected PIC16Stack stack;
    protected Register WREG;
    protected SFR PCLATH;

    public CALLW(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0x00L;
        stack = processor.getStack();

        if (processor.getIsCooper()) {
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        } else {
            WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
        }

        PCLATH = processor.getSFRSet().getSFR("PCLATH");
    }

    @Override
    public void execute(DisAsm.Instruction instruction){

        if (!processor.getIsCooper()) return;

        // WREG is the trace source
        dmSrcAddress = WREG.getAddress();
        dmSrcData = WREG.read();

        //push the PC
        stack.push(progCounter.getPC());

        // newPC stays 0 when the CooperStack reports an overflow reset after the push. Otherwise
        // PCLATH 0x05 and W 0x40 give 0x0540.
        long newPC = 0;

        //new PC is PCLATH<6:0>:W unless a stack overflow reset occurred
        if (!((CooperStack)stack).isOverFlowReset()) newPC = (PCLATH.read() & 0x7F) << 8 | (WREG.read() & 0xFF);

        progCounter.setPC(newPC);
        
        processor.requestExtraCycles(1);
        
        readNotificationManager.notify(WREG.getAddress());

    }

    
}

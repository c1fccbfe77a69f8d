/*
 * Performs an unconditional jump. It builds a new program counter from the 11-bit k operand and
 * bits of PCLATH, loads it, and requests one extra cycle so the jump takes two.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;
import com.microchip.mplab.mdbcore.simulator.pic16.ProcessorMidRange;

public class GOTO extends MidrangeInstruction {
    protected SFR PCL;
    protected SFR PCLATH;

    public GOTO(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 0;
        // The constructor resolves the processor, the program counter and PCLATH once, so execute
        // only has to read them.
        processor = (ProcessorMidRange)dataStore.getProcessor();
        progCounter = processor.getProgramCounter();
        PCLATH = processor.getSFRSet().getSFR("PCLATH");
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        long k = (int)instruction.operands.get("k");
        long newPC;
        // upper PC bits come from PCLATH<6:3> on Cooper, PCLATH<4:3> otherwise
        if (processor.getIsCooper())
            newPC = ((PCLATH.read() >>> 3) & 0x0F) << 11 | (k & 0x07FF);
        else
            newPC = ((PCLATH.read() >>> 3) & 0x03) << 11 | (k & 0x07FF);
        // Example: with PCLATH 0x18 and k 0x123, (0x18>>>3)&0x0F is 3, giving 0x1800|0x123 =
        // 0x1923. The non-Cooper mask 0x03 also yields 3 here, but it drops any PCLATH bits above
        // bit 4.
        progCounter.setPC(newPC);
        processor.requestExtraCycles(1);    //2 cycles instruction
    }
}

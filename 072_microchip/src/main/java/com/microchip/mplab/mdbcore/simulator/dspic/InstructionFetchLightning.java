/*
 * Builds the Lightning fetch unit by handing the program counter, program memory, processor and DO
 * loop unchanged to the base fetch logic.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.memory.Memory;

/**
 * Fetch Mechanism in the Lightning variant.
 */
public class InstructionFetchLightning extends InstructionFetch {
    public InstructionFetchLightning(
            CProgramCounter programCounter,
            Memory memory,
            Processor16Bits processor,
            DoLoop doLoop) {
        super(programCounter, memory, processor, doLoop);
    }
}

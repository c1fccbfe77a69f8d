package com.microchip.mplab.mdbcore.simulator.pic16;

import java.util.HashMap;
import java.util.Map;

/**
 * Instruction set for MidRange core
 */
public class MidrangeInstructionSet {

    /**
     * Keyed by instruction name; adding a name that already exists replaces the earlier instance.
     */
    Map<String, MidrangeInstruction> instructions;

    /**
     * initialize the instructions
     */
    public void init() {
        instructions = new HashMap<>();
    }

    /**
     * add an instruction
     *
     * @param name        - name of the instruction
     * @param instruction - instance of the instruction
     */
    public void addInstruction(String name, MidrangeInstruction instruction) {
        instructions.put(name, instruction);
    }

    /**
     * getInstruction: gets an instruction
     *
     * @param name - name of the instruction
     * @return instance of the instruction
     */
    public MidrangeInstruction getInstruction(String name) {
        return instructions.get(name);
    }

    /**
     * clear instructions
     */
    public void clear() {
        instructions.clear();
    }
}

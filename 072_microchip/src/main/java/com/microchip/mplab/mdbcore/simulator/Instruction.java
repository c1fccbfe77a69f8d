package com.microchip.mplab.mdbcore.simulator;

/**
 * An instruction of the simulated core, made by InstructionSet from an instruction description
 * and placed at a program memory location.
 */
public interface Instruction {

    /**
     * Sets the program memory location of the instruction.
     *
     * @param pc the program counter value of the instruction
     */
    void setPCLoc(long pc);

    /**
     * @return the program memory location of the instruction
     */
    long getPCLoc();
}

package com.microchip.mplab.mdbcore.disasm;

/**
 * Thrown by the disassemblers when a word does not decode to any instruction of the device's
 * instruction set.
 */
public class InvalidInstructionException extends Exception {

    public InvalidInstructionException() {
        // The message is fixed and carries no address or word.
        super("Invalid instruction");
    }
}

package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * Inherits the serial list and environment from the program command and adds no fields.
 */
public class CommandVerifyTarget extends CommandProgramTarget {
    // same setup as the ProgramTarget
}

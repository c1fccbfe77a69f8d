package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * Inherits the serial list from the uninit command and adds no fields.
 */
public class CommandRunPtgInit extends CommandRunPtgUninit {
    // same setup as uninit
}

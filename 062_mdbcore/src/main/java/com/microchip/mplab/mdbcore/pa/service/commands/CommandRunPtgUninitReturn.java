/*
 * PTG uninit result holding the CommandRunPtgUninit request and inherited per-serial data.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandRunPtgUninitReturn extends CommandReturnBase {

    public CommandRunPtgUninit request;

}

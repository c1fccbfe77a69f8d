/*
 * PTG init result whose request is typed CommandRunPtgUninit, which CommandRunPtgInit extends, so
 * either fits.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandRunPtgInitReturn extends CommandReturnBase {

    public CommandRunPtgUninit request;

}

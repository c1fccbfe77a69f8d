/*
 * Image-list result holding the CommandListImages request alongside inherited status and data.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandListImagesReturn extends CommandReturnBase {
    public CommandListImages request;

}

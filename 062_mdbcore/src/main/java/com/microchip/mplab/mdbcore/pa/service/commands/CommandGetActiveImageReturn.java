/*
 * Active-image query result holding the CommandGetActiveImage request plus inherited per-serial
 * data.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandGetActiveImageReturn extends CommandReturnBase {
    public CommandGetActiveImage request;

}

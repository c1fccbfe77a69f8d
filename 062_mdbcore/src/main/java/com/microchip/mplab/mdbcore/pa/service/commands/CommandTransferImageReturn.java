/*
 * Transfer-image result holding the CommandTransferImage request and inherited per-serial status.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandTransferImageReturn extends CommandReturnBase {
    public CommandTransferImage request;

}

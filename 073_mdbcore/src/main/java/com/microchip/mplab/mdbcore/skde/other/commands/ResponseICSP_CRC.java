/*
 * Decodes the reply to the ICSP CRC command, reading the CRC as a 16-bit value at offset 2; the
 * echo check accepts every reply.
 */
package com.microchip.mplab.mdbcore.skde.other.commands;

public class ResponseICSP_CRC extends Response {


    public ResponseICSP_CRC() {
        super (Command.CommandVal.MYSTAMP_CMD_ICSP_CRC);
    }

    public boolean isCmdEchoOK() {
        return true;
    }

    public short getCRC() {
        return ExtractShortFromBuffer(responseBuffer, 2,true);
    }

}

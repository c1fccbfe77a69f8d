package com.microchip.mplab.libs.AtmelIceNative.protocols.spiprogrammingprotocol;

// Status codes (returned in the RESP_XX aswell as command specific
// status codes)
public final class SpiProgrammingProtocolResponses {
    //All was well.
    public final static int SPI_STATUS_CMD_OK = 0x00;
    //We waited too long for a response from the target.
    public final static int SPI_STATUS_CMD_TOUT = 0x80;
    //RDY/BSY tout, used internally to detect certain targets.
    public final static int SPI_STATUS_RDY_BSY_TOUT = 0x81;
    //Generic failure.
    public final static int SPI_STATUS_CMD_FAILED = 0xc0;
    //The command given was not understood.
    public final static int SPI_STATUS_CMD_UNKNOWN = 0xc9;
    //Something went wrong sending data to the target (perhaps the target isn't connected or is being held in reset?).
    public final static int SPI_STATUS_PHY_ERROR = 0xcb;
    //The clock rate given is too fast.
    public final static int SPI_STATUS_CLOCK_ERROR = 0xcc;
    //The new SPI baud rate is invalid (too low/high).
    public final static int SPI_STATUS_BAUD_INVALID = 0xcd;
}

package com.microchip.mplab.libs.RI4ToolsController;

/**
 * Status bytes returned by the SPI programming protocol. Zero is success; the failure codes here
 * all lie in the 0x80 to 0xCD range.
 */
public final class SpiProgrammingProtocolResponses {

    // SPI programming protocol status codes
    public static final int SPI_STATUS_CMD_OK = 0;          // Asynchronous Command successful
    public static final int SPI_STATUS_CMD_TOUT = 0x80; // Asynchronous Command timeout
    public static final int SPI_STATUS_RDY_BSY_TOUT = 0x81; // Asynchronous Command NVMCTRL RDY timeout
    public static final int SPI_STATUS_CMD_FAILED = 0xC0; // SPI Command Failed...
    public static final int SPI_STATUS_CMD_UNKNOWN = 0xC9;  // Asynchronous Unknown Command timeout
    public static final int SPI_STATUS_PHY_ERROR = 0xCB;  // SPI Physical error - the comms with the FW are not possible
    public static final int SPI_STATUS_CLOCK_ERROR = 0xCC;  // Clock too fast/slow
    public static final int SPI_STATUS_BAUD_INVALID = 0xCD; // Invalid clock frequency
}

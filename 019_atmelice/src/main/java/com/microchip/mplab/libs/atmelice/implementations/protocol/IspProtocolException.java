/*
 * Carries the status code of a failed ISP reply together with a message, and converts status codes
 * into text. The status is kept as an int and masked with 0xFF wherever it is read, so a status
 * that arrived as a negative Java byte, such as (byte) 0xC0 == -64, still matches 0xC0.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;

public class IspProtocolException extends RI4ControllerException {

    public final int status;

    /**
     * Status defaults to 0, so mightBeCausedByDebugWire returns false for exceptions built this
     * way.
     */
    public IspProtocolException(String message){
        this(0, message);
    }
    public IspProtocolException(int status, String message){
        super(RI4EnumExceptions.FatalError, message);
        this.status = status;
    }

    /**
     * The message is derived from the status itself through getStkStatusAsString.
     */
    public IspProtocolException(int status){
        super(RI4EnumExceptions.FatalError, getStkStatusAsString(status));
        this.status = status;
    }

    /**
     * @return true if the status is the "command failed" code, which may
     * indicate that the device is in DebugWire-mode
     */
    public boolean mightBeCausedByDebugWire() {
        return (this.status & 0xFF) == 0xC0;
    }

    static String getStkStatusAsString(int status) {
        // Known codes are matched after masking, but the default branch receives the unmasked
        // value, so (byte) 0x90 is reported as -112.
        switch (status & 0xFF) {
            case 0x00:
                return Bundle.SpiProgrammingProtocolResponses_SPI_STATUS_CMD_OK();
            case 0x80:
                return Bundle.SpiProgrammingProtocolResponses_SPI_STATUS_CMD_TOUT();
            case 0x81:
                return Bundle.SpiProgrammingProtocolResponses_SPI_STATUS_RDY_BSY_TOUT();
            case 0xC0:
                return Bundle.SpiProgrammingProtocolResponses_SPI_STATUS_CMD_FAILED();
            case 0xC9:
                return Bundle.SpiProgrammingProtocolResponses_SPI_STATUS_CMD_UNKNOWN();
            case 0xCB:
                return Bundle.SpiProgrammingProtocolResponses_SPI_STATUS_PHY_ERROR();
            case 0xCC:
                return Bundle.SpiProgrammingProtocolResponses_SPI_STATUS_CLOCK_ERROR();
            case 0xCD:
                return Bundle.SpiProgrammingProtocolResponses_SPI_STATUS_BAUD_INVALID();
            default:
                return Bundle.SpiProgrammingProtocolResponses_UNKNOWN(status);
        }
    }
}

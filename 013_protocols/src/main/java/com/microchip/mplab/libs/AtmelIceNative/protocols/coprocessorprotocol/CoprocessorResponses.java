package com.microchip.mplab.libs.AtmelIceNative.protocols.coprocessorprotocol;

/**
 * Co-Processor Responses Values and Definitions
 *
 */
public final class CoprocessorResponses {

    /**
     * Co-Processor OK Response
     */
    public static final int RSP_COPROCESSOR_OK = 0x80;
    /**
     * Co-Processor List Response
     */
    public static final int RSP_COPROCESSOR_LIST = 0x81;
    /**
     * Co-Processor Data Response
     */
    public static final int RSP_COPROCESSOR_DATA = 0x84;
    /**
     * Co-Processor Failed Response
     */
    public static final int RSP_COPROCESSOR_FAILED = 0xA0;

}

package com.microchip.mplab.libs.AtmelIceNative.protocols.coprocessorprotocol;

/**
 * Co-Processor Failure Codes Values and Definitions
 *
 */
public final class CoprocessorFailureCodes {

    /**
     * Failed OK Response
     */
    public static final int COPROCESSOR_FAILED_OK = 0x00;
    /**
     * Failed Not Supported Response
     */
    public static final int COPROCESSOR_FAILED_NOT_SUPPORTED = 0x01;
    /**
     * Failed Invalid ID Response
     */
    public static final int COPROCESSOR_FAILED_INVALID_ID = 0x02;
    /**
     * Failed Not Detected Response
     */
    public static final int COPROCESSOR_FAILED_NOT_DETECTED = 0x03;
    /**
     * Failed Timed Out Response
     */
    public static final int COPROCESSOR_FAILED_TIMED_OUT = 0x04;
    /**
     * Failed Out Of Range Response
     */
    public static final int COPROCESSOR_FAILED_OUT_OF_RANGE = 0x05;
    /**
     * Failed Not Aligned Response
     */
    public static final int COPROCESSOR_FAILED_NOT_ALIGNED = 0x06;
    /**
     * Failed Not Initialized Response
     */
    public static final int COPROCESSOR_FAILED_NOT_INITIALISED = 0x07;
    /**
     * Failed Non-Volatile Memory Error Response
     */
    public static final int COPROCESSOR_FAILED_NVM_ERROR = 0x08;
    /**
     * Unknown Failed Response
     */
    public static final int COPROCESSOR_FAILED_UNKNOWN = 0xFF;
}

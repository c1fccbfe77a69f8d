package com.microchip.mplab.libs.AtmelIceNative.protocols.edbgprotocol;

/**
 * EDBG Failure Codes Values and Definitions
 *
 */
public final class EdbgFailureCodes {

    /**
     * Failed OK Response
     */
    public static final int EDBG_FAILED_OK = 0x00;
    /**
     * Failed Not Supported Response
     */
    public static final int EDBG_FAILED_NOT_SUPPORTED = 0x01;
    /**
     * Failed Illegal GPIO Pin Response
     */
    public static final int EDBG_FAILED_ILLEGAL_GPIO_PIN = 0x10;
    /**
     * Failed Illegal GPIO Mode Response
     */
    public static final int EDBG_FAILED_ILLEGAL_GPIO_MODE = 0x11;
    /**
     * Failed Illegal Voltage Range Response
     */
    public static final int EDBG_FAILED_ILLEGAL_VOLTAGE_RANGE = 0x12;
    /**
     * Failed Illegal Interval Response
     */
    public static final int EDBG_FAILED_ILLEGAL_INTERVAL = 0x13;
    /**
     * Failed Illegal Max Threshold Response
     */
    public static final int EDBG_FAILED_ILLEGAL_MAX_THRESHOLD = 0x14;
    /**
     * Failed Illegal Min Threshold Response
     */
    public static final int EDBG_FAILED_ILLEGAL_MIN_THRESHOLD = 0x15;
    /**
     * Failed Illegal Action Response
     */
    public static final int EDBG_FAILED_ILLEGAL_ACTION = 0x16;
    /**
     * Failed Illegal Frequency Response
     */
    public static final int EDBG_FAILED_ILLEGAL_FREQUENCY = 0x17;
    /**
     * Failed Illegal Mode Response
     */
    public static final int EDBG_FAILED_ILLEGAL_MODE = 0x18;
    /**
     * Failed Illegal Flags Response
     */
    public static final int EDBG_FAILED_ILLEGAL_FLAGS = 0x19;
    /**
     * Failed Illegal Size Response
     */
    public static final int EDBG_FAILED_ILLEGAL_SIZE = 0x1A;
    /**
     * Failed Illegal Alignment Response
     */
    public static final int EDBG_FAILED_ILLEGAL_ALIGNMENT = 0x1B;
    /**
     * Failed Flash Write Response
     */
    public static final int EDBG_FAILED_FLASH_WRITE = 0x20;
    /**
     * Failed Overflow Response
     */
    public static final int EDBG_FAILED_OVERFLOW = 0x30;
    /**
     * Unknown Failed Response
     */
    public static final int EDBG_FAILED_UNKNOWN = 0xFF;
}

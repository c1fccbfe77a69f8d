package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * Status and failure code definitions for the AVR8 generic protocol communication.
 */
public final class Avr8GenericFailureCodes {

    /** Status indicating communication was successful. */
    public static final int AVR8_FAILURE_OK = 0x00;


    /** Status indicating the debugWIRE physical device has failed. */
    public static final int AVR8_FAILURE_DW_PHY_ERROR = 0x10;


    /** Status indicating the JTAGM physical device initialization has failed. */
    public static final int AVR8_FAILURE_JTAGM_INIT_ERROR = 0x11;


    /** Status indicating the JTAGM physical device has failed. */
    public static final int AVR8_FAILURE_JTAGM_ERROR = 0x12;


    /** Status indicating the JTAG physical device has failed. */
    public static final int AVR8_FAILURE_JTAG_ERROR = 0x13;


    /** Status indicating the JTAGM firmware is invalid. */
    public static final int AVR8_FAILURE_JTAGM_VERSION = 0x14;


    /** Status indicating a timeout occurred during JTAGM operations. */
    public static final int AVR8_FAILURE_JTAGM_TIMEOUT = 0x15;


    /** Status indicating a timeout occurred during bit banger mode. */
    public static final int AVR8_FAILURE_JTAG_BIT_BANGER_TIMEOUT = 0x16;


    /** Status indicating a parity error occurred. */
    public static final int AVR8_FAILURE_PARITY_ERROR = 0x17;


    /** Status indicating an EB error occurred. */
    public static final int AVR8_FAILURE_EB_ERROR = 0x18;


    /** Status indicating a timeout occurred during PDI operations. */
    public static final int AVR8_FAILURE_PDI_TIMEOUT = 0x19;


    /** Status indicating a communication collision occurred. */
    public static final int AVR8_FAILURE_COLLISION = 0x1A;


    /** Status indicating a problem was encountered trying to enable PDI. */
    public static final int AVR8_FAILURE_PDI_ENABLE = 0x1B;


    /** Status indicating a framing error occurred. */
    public static final int AVR8_FAILURE_FRAMING_ERROR = 0x1C;


    /** Status indicating a DMA error occurred. */
    public static final int AVR8_FAILURE_DMA_ERROR = 0x1D;


    /** Status indicating no device was found. */
    public static final int AVR8_FAILURE_NO_DEVICE_FOUND = 0x20;


    /** Status indicating a clock error occurred. */
    public static final int AVR8_FAILURE_CLOCK_ERROR = 0x21;


    /** Status indicating no target power is present. */
    public static final int AVR8_FAILURE_NO_TARGET_POWER = 0x22;


    /** Status indicating the ICE is not currently attached to the microcontroller. */
    public static final int AVR8_FAILURE_NOT_ATTACHED = 0x23;


    /** Status indicating the JTAG daisy chain is longer than is supported. */
    public static final int AVR8_FAILURE_DAISY_CHAIN_TOO_LONG = 0x24;


    /** Status indicating the JTAG daisy chain configuration is invalid. */
    public static final int AVR8_FAILURE_DAISY_CHAIN_CONFIG = 0x25;


    /** Status indicating an invalid physical state has been encountered. */
    public static final int AVR8_FAILURE_INVALID_PHYSICAL_STATE = 0x31;


    /** Status indicating an invalid state has been encountered. */
    public static final int AVR8_FAILURE_ILLEGAL_STATE = 0x32;


    /** Status indicating an invalid configuration was attempted. */
    public static final int AVR8_FAILURE_INVALID_CONFIG = 0x33;


    /** Status indicating an invalid memory type was specified. */
    public static final int AVR8_FAILURE_INVALID_MEMTYPE = 0x34;


    /** Status indicating an invalid size was specified. */
    public static final int AVR8_FAILURE_INVALID_SIZE = 0x35;


    /** Status indicating an invalid address was specified. */
    public static final int AVR8_FAILURE_INVALID_ADDRESS = 0x36;


    /** Status indicating an invalid alignment was specified. */
    public static final int AVR8_FAILURE_INVALID_ALIGNMENT = 0x37;


    /** Status indicating an illegal memory range has been specified. */
    public static final int AVR8_FAILURE_ILLEGAL_MEMORY_RANGE = 0x38;


    /** Status indicating an illegal value was encountered. */
    public static final int AVR8_FAILURE_ILLEGAL_VALUE = 0x39;


    /** Status indicating an illegal ID was encountered. */
    public static final int AVR8_FAILURE_ILLEGAL_ID = 0x3A;


    /** Status indicating an invalid clock speed has been specified. */
    public static final int AVR8_FAILURE_INVALID_CLOCK_SPEED = 0x3B;


    /** Status indicating a timeout has occurred. */
    public static final int AVR8_FAILURE_TIMEOUT = 0x3C;


    /** Status indicating an illegal OCD status was encountered. */
    public static final int AVR8_FAILURE_ILLEGAL_OCD_STATUS = 0x3D;


    /** Status indicating NVM enable has failed. */
    public static final int AVR8_FAILURE_NVM_ENABLE = 0x40;


    /** Status indicating NVM disable failed. */
    public static final int AVR8_FAILURE_NVM_DISABLE = 0x41;


    /** Status indicating a CS error has occurred. */
    public static final int AVR8_FAILURE_CS_ERROR = 0x42;


    /** Status indicating a CRC check failure. */
    public static final int AVR8_FAILURE_CRC_FAILURE = 0x43;


    /** Status indicating the OCD has been locked. */
    public static final int AVR8_FAILURE_OCD_LOCKED = 0x44;


    /** Status indicating a key error has occurred. */
    public static final int AVR8_FAILURE_KEY_ERROR = 0x45;


    /** Status indicating a boot error has occurred. */
    public static final int AVR8_FAILURE_BOOT_ERROR = 0x46;


    /** Status indicating an ACK error has occurred. */
    public static final int AVR8_FAILURE_ACK_ERROR = 0x47;


    /** Status indicating no OCD control exists. */
    public static final int AVR8_FAILURE_NO_OCD_CONTROL = 0x50;


    /** Status indicating the target power should be toggled. */
    public static final int AVR8_FAILURE_PLEASE_TOGGLE_POWER = 0x51;


    /** Status indicating no voltage has been set. */
    public static final int AVR8_FAILURE_NO_VOUT_SET = 0x52;


    /** Status indicating an error occurred trying to set the tool voltage. */
    public static final int AVR8_FAILURE_VOUT_ERROR = 0x53;


    /** Status indicating the voltage is too low for the chosen feature. */
    public static final int AVR8_FAILURE_VTG_TOO_LOW_FOR_FEATURE = 0x54;


    /** Status indicating a read of the program counter has failed. */
    public static final int AVR8_FAILURE_PC_READ_FAILED = 0x60;


    /** Status indicating a register read has failed. */
    public static final int AVR8_FAILURE_REGISTER_READ_FAILED = 0x61;


    /** Status indicating a read error has occurred. */
    public static final int AVR8_FAILURE_READ_ERROR = 0x70;


    /** Status indicating a write error has occurred. */
    public static final int AVR8_FAILURE_WRITE_ERROR = 0x71;


    /** Status indicating a write timeout has occurred. */
    public static final int AVR8_FAILURE_WRITE_TIMEOUT = 0x72;


    /** Status indicating an illegal breakpoint has been encountered. */
    public static final int AVR8_FAILURE_ILLEGAL_BREAKPOINT = 0x80;


    /** Status indicating too many breakpoints have been added. */
    public static final int AVR8_FAILURE_TOO_MANY_BREAKPOINTS = 0x81;


    /** Status indicating something was not supported. */
    public static final int AVR8_FAILURE_NOT_SUPPORTED = 0x90;


    /** Status indicating a particular implementation was not implemented. */
    public static final int AVR8_FAILURE_NOT_IMPLEMENTED = 0x91;


    /** Status indicating a failure has occurred that cannot be associated with any other failure code. */
    public static final int AVR8_FAILURE_UNKNOWN = 0xFF;

} // end Avr8GenericFailureCodes class

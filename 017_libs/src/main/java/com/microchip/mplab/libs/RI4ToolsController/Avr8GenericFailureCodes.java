package com.microchip.mplab.libs.RI4ToolsController;

/**
 * A class for handling raw AVR8 failure codes received from the firmware.
 */
public final class Avr8GenericFailureCodes {

    /** {@code AVR8_FAILURE_OK = 0x00} */
    public static final int AVR8_FAILURE_OK = 0x00;//Success.  No failures occurred

    /** {@code AVR8_FAILURE_DW_PHY_ERROR = 0x10} */
    public static final int AVR8_FAILURE_DW_PHY_ERROR = 0x10;//Communication failure on DebugWire physical line

    /** {@code AVR8_FAILURE_JTAGM_INIT_ERROR = 0x11} */
    public static final int AVR8_FAILURE_JTAGM_INIT_ERROR = 0x11;//JTAG Master was not synchronized

    /** {@code AVR8_FAILURE_JTAGM_ERROR = 0x12} */
    public static final int AVR8_FAILURE_JTAGM_ERROR = 0x12;//Communication failure on JTAG physical lines

    /** {@code AVR8_FAILURE_JTAG_ERROR = 0x13} */
    public static final int AVR8_FAILURE_JTAG_ERROR = 0x13;//Communication failure on JTAG physical lines

    /** {@code AVR8_FAILURE_JTAGM_VERSION = 0x14} */
    public static final int AVR8_FAILURE_JTAGM_VERSION = 0x14;//AVR reported incorrect version by JTAG master

    /** {@code AVR8_FAILURE_JTAGM_TIMEOUT = 0x15} */
    public static final int AVR8_FAILURE_JTAGM_TIMEOUT = 0x15;//AVR hung up and did not respond within timeout limit by JTAGM

    /** {@code AVR8_FAILURE_JTAG_BIT_BANGER_TIMEOUT = 0x16} */
    public static final int AVR8_FAILURE_JTAG_BIT_BANGER_TIMEOUT = 0x16;//Bit banger did not complete sending bits within timeout

    /** {@code AVR8_FAILURE_PARITY_ERROR = 0x17} */
    public static final int AVR8_FAILURE_PARITY_ERROR = 0x17;//An error in the parity bit was detected

    /** {@code AVR8_FAILURE_EB_ERROR = 0x18} */
    public static final int AVR8_FAILURE_EB_ERROR = 0x18;// An error in stop bit was detected

    /** {@code AVR8_FAILURE_PDI_TIMEOUT = 0x19} */
    public static final int AVR8_FAILURE_PDI_TIMEOUT = 0x19;//Timed out waiting for response to PDI request

    /** {@code AVR8_FAILURE_COLLISION = 0x1a} */
    public static final int AVR8_FAILURE_COLLISION = 0x1a;//Collision in PDI

    /** {@code AVR8_FAILURE_PDI_ENABLE = 0x1b} */
    public static final int AVR8_FAILURE_PDI_ENABLE = 0x1b;//PDI was not enabled when operation was done

    /** {@code AVR8_FAILURE_FRAMING_ERROR = 0x1c} */
    public static final int AVR8_FAILURE_FRAMING_ERROR = 0x1c;//Framing error in PDI

    /** {@code AVR8_FAILURE_DMA_ERROR = 0x1d} */
    public static final int AVR8_FAILURE_DMA_ERROR = 0x1d;//DMA write error

    /** {@code AVR8_FAILURE_NO_DEVICE_FOUND = 0x20} */
    public static final int AVR8_FAILURE_NO_DEVICE_FOUND = 0x20;//No physical device was detected

    /** {@code AVR8_FAILURE_CLOCK_ERROR = 0x21} */
    public static final int AVR8_FAILURE_CLOCK_ERROR = 0x21;//Target application might not be working properly on the external clock

    /** {@code AVR8_FAILURE_NO_TARGET_POWER = 0x22} */
    public static final int AVR8_FAILURE_NO_TARGET_POWER = 0x22;//Unable to detect voltage on the VTG line

    /** {@code AVR8_FAILURE_NOT_ATTACHED = 0x23} */
    public static final int AVR8_FAILURE_NOT_ATTACHED = 0x23;//There is currently no valid configuration loaded for the debugger

    /** {@code AVR8_FAILURE_DAISY_CHAIN_TOO_LONG = 0x24} */
    public static final int AVR8_FAILURE_DAISY_CHAIN_TOO_LONG = 0x24;//Invalid number of devices found in daisy chain

    /** {@code AVR8_FAILURE_DAISY_CHAIN_CONFIG = 0x25} */
    public static final int AVR8_FAILURE_DAISY_CHAIN_CONFIG = 0x25;//Daisy chain could not be configured correctly

    /** {@code AVR8_FAILURE_INVALID_PHYSICAL_STATE = 0x31} */
    public static final int AVR8_FAILURE_INVALID_PHYSICAL_STATE = 0x31;//DW physical in bad state for operation

    /** {@code AVR8_FAILURE_ILLEGAL_STATE = 0x32} */
    public static final int AVR8_FAILURE_ILLEGAL_STATE = 0x32;//An operation was attempted when it was not in the correct state

    /** {@code AVR8_FAILURE_INVALID_CONFIG = 0x33} */
    public static final int AVR8_FAILURE_INVALID_CONFIG = 0x33;//FlashStartAddr argument greater than d.flashSize

    /** {@code AVR8_FAILURE_INVALID_MEMTYPE = 0x34} */
    public static final int AVR8_FAILURE_INVALID_MEMTYPE = 0x34;//Invalid memory type is passed to read/write/page_erase command

    /** {@code AVR8_FAILURE_INVALID_SIZE = 0x35} */
    public static final int AVR8_FAILURE_INVALID_SIZE = 0x35;//Invalid amount of bytes for reading/writing requested

    /** {@code AVR8_FAILURE_INVALID_ADDRESS = 0x36} */
    public static final int AVR8_FAILURE_INVALID_ADDRESS = 0x36;//Invalid address passed to read/write command

    /** {@code AVR8_FAILURE_INVALID_ALIGNMENT = 0x37} */
    public static final int AVR8_FAILURE_INVALID_ALIGNMENT = 0x37;//Address/Size is not page-aligned

    /** {@code AVR8_FAILURE_ILLEGAL_MEMORY_RANGE = 0x38} */
    public static final int AVR8_FAILURE_ILLEGAL_MEMORY_RANGE = 0x38;//Data access size/address range exceeds device geometry

    /** {@code AVR8_FAILURE_ILLEGAL_VALUE = 0x39} */
    public static final int AVR8_FAILURE_ILLEGAL_VALUE = 0x39;//A value passed in transmission was not valid.

    /** {@code AVR8_FAILURE_ILLEGAL_ID = 0x3a} */
    public static final int AVR8_FAILURE_ILLEGAL_ID = 0x3a;//An invalid ID was given

    /** {@code AVR8_FAILURE_INVALID_CLOCK_SPEED = 0x3b} */
    public static final int AVR8_FAILURE_INVALID_CLOCK_SPEED = 0x3b;//The clock speed of DROBE is invalid for selected device

    /** {@code AVR8_FAILURE_TIMEOUT = 0x3c} */
    public static final int AVR8_FAILURE_TIMEOUT = 0x3c;//Generic timeout error

    /** {@code AVR8_FAILURE_ILLEGAL_OCD_STATUS = 0x3d} */
    public static final int AVR8_FAILURE_ILLEGAL_OCD_STATUS = 0x3d;//Illegal OCD status read

    /** {@code AVR8_FAILURE_NVM_ENABLE = 0x40} */
    public static final int AVR8_FAILURE_NVM_ENABLE = 0x40;//Could not enter XNVM ( external NVM) mode

    /** {@code AVR8_FAILURE_NVM_DISABLE = 0x41} */
    public static final int AVR8_FAILURE_NVM_DISABLE = 0x41;//Could not leave XNVM mode

    /** {@code AVR8_FAILURE_CS_ERROR = 0x42} */
    public static final int AVR8_FAILURE_CS_ERROR = 0x42;//Could not read control and status register

    /** {@code AVR8_FAILURE_CRC_FAILURE = 0x43} */
    public static final int AVR8_FAILURE_CRC_FAILURE = 0x43;//CRC calculation did not succeed

    /** {@code AVR8_FAILURE_OCD_LOCKED = 0x44} */
    public static final int AVR8_FAILURE_OCD_LOCKED = 0x44;//Device locked down for JTAG/DebugWire

    /** {@code AVR8_FAILURE_KEY_ERROR = 0x45} */
    public static final int AVR8_FAILURE_KEY_ERROR = 0x45;//Device locked against reading

    /** {@code AVR8_FAILURE_BOOT_ERROR = 0x46} */
    public static final int AVR8_FAILURE_BOOT_ERROR = 0x46;//Invalid reset vector found

    /** {@code AVR8_FAILURE_ACK_ERROR = 0x47} */
    public static final int AVR8_FAILURE_ACK_ERROR = 0x47;//ACK error detected within DAP

    /** {@code AVR8_FAILURE_NO_OCD_CONTROL = 0x50} */
    public static final int AVR8_FAILURE_NO_OCD_CONTROL = 0x50;//Tried to perform an OCD-specific operation while not in OCD control

    /** {@code AVR8_FAILURE_PLEASE_TOGGLE_POWER = 0x51} */
    public static final int AVR8_FAILURE_PLEASE_TOGGLE_POWER = 0x51;//A power cycle has been detected

    /** {@code AVR8_FAILURE_NO_VOUT_SET = 0x52} */
    public static final int AVR8_FAILURE_NO_VOUT_SET = 0x52;//The debugger has not detected a target voltage

    /** {@code AVR8_FAILURE_VOUT_ERROR = 0x53} */
    public static final int AVR8_FAILURE_VOUT_ERROR = 0x53;//An error occurred while setting the output voltage on Vout

    /** {@code AVR8_FAILURE_VTG_TOO_LOW_FOR_FEATURE = 0x54} */
    public static final int AVR8_FAILURE_VTG_TOO_LOW_FOR_FEATURE = 0x54; //VTG is too low to continue debugging (For 2-wire devices)

    /** {@code AVR8_FAILURE_PC_READ_FAILED = 0x60} */
    public static final int AVR8_FAILURE_PC_READ_FAILED = 0x60;//Program counter read failed

    /** {@code AVR8_FAILURE_REGISTER_READ_FAILED = 0x61} */
    public static final int AVR8_FAILURE_REGISTER_READ_FAILED = 0x61;//Register 0 read failed

    /** {@code AVR8_FAILURE_READ_ERROR = 0x70} */
    public static final int AVR8_FAILURE_READ_ERROR = 0x70;//Read failed in physical layer

    /** {@code AVR8_FAILURE_WRITE_ERROR = 0x71} */
    public static final int AVR8_FAILURE_WRITE_ERROR = 0x71;//Write failed in physical layer

    /** {@code AVR8_FAILURE_WRITE_TIMEOUT = 0x72} */
    public static final int AVR8_FAILURE_WRITE_TIMEOUT = 0x72;//Timed out waiting for write to complete

    /** {@code AVR8_FAILURE_ILLEGAL_BREAKPOINT = 0x80} */
    public static final int AVR8_FAILURE_ILLEGAL_BREAKPOINT = 0x80;//Software breakpoint inserted at an illegal address

    /** {@code AVR8_FAILURE_TOO_MANY_BREAKPOINTS = 0x81} */
    public static final int AVR8_FAILURE_TOO_MANY_BREAKPOINTS = 0x81;//Too many software or hardware breakpoints inserted

    /** {@code AVR8_FAILURE_NOT_SUPPORTED = 0x90} */
    public static final int AVR8_FAILURE_NOT_SUPPORTED = 0x90;//Unsupported feature

    /** {@code AVR8_FAILURE_NOT_IMPLEMENTED = 0x91} */
    public static final int AVR8_FAILURE_NOT_IMPLEMENTED = 0x91;//Unimplemented feature

    /** {@code AVR8_FAILURE_UNKNOWN = 0xff} */
    public static final int AVR8_FAILURE_UNKNOWN = 0xff;//An unknown error occurred
}

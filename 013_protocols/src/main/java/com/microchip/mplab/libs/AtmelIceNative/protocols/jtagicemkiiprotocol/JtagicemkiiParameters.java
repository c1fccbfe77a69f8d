/*
 * Lists parameter ids grouped under the banners below: 0x01 to 0x39 for emulator mode, clocks,
 * break addresses, page sizes, polling, serial number, Xmega base addresses and reset options,
 * 0x40 to 0x48 under the banner for values provided by the ICE, and 0x60 and 0x61 for stack
 * pointer and aWire baud. Values are distinct, and 0x16, 0x3A to 0x3F and 0x49 to 0x5F have no
 * constant.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagicemkiiprotocol;

public final class JtagicemkiiParameters {
/**
 * Ids start at 1, so a zero id matches no parameter.
 */
public static final int PAR_HWVER = 0x01;
public static final int PAR_FWVER = 0x02;
public static final int PAR_EMULATOR_MODE = 0x03;
public static final int PAR_IREG = 0x04;
public static final int PAR_BAUDRATE = 0x05;
public static final int PAR_OCD_VTGT = 0x06;
public static final int PAR_OCD_JTAGCLK = 0x07;
public static final int PAR_OCD_BREAKCAUSE = 0x08;
public static final int PAR_TIMERS_RUNNING = 0x09;
public static final int PAR_CHANGE_OF_FLOW = 0x0A;
public static final int PAR_BREAK_ADDR_1 = 0x0B;
public static final int PAR_BREAK_ADDR_2 = 0x0C;
public static final int PAR_COMB_BREAK_CTRL = 0x0D;
public static final int PAR_JTAG_ID_STRING = 0x0E;
public static final int PAR_UNITS_BEFORE = 0x0F;
public static final int PAR_UNITS_AFTER = 0x10;
public static final int PAR_BITS_BEFORE = 0x11;
public static final int PAR_BITS_AFTER = 0x12;
public static final int PAR_EXTERNAL_RESET = 0x13;
public static final int PAR_FLASH_PAGE_SIZE = 0x14;
public static final int PAR_EEPROM_PAGE_SIZE = 0x15;
/**
 * No constant uses 0x16, so PAR_PSB0 at 0x17 follows the page size ids after a gap of one.
 */
public static final int PAR_PSB0 = 0x17;
public static final int PAR_PSB1 = 0x18;
public static final int PAR_PROTOCOL_DEBUG_EVENT = 0x19;
public static final int PAR_TARGET_MCU_STATE = 0x1A;
public static final int PAR_DAISY_CHAIN_INFO = 0x1B;
public static final int PAR_BOOT_ADDR = 0x1C;
public static final int PAR_SIGNATURE = 0x1D;
public static final int PAR_DEBUGWIRE_BAUDRATE = 0x1E;
public static final int PAR_MAIN_PC = 0x1F;
public static final int PAR_EXTENDED_INSTRUCTION_LENGTH = 0x20;
public static final int PAR_IDR_VALUE = 0x21;
public static final int PAR_CACHE_CAN_MAILBOX = 0x22;
public static final int PAR_ENABLE_IDR_IN_RUN_MODE = 0x23;
public static final int PAR_ALLOW_PAGEPROGRAMMING_IN_SCANCHAIN = 0x24;
public static final int PAR_ROM_BOOT_ADDR = 0x25;


/**
 * Ids go on at 0x26 straight after PAR_ROM_BOOT_ADDR 0x25; the blank lines above skip no value.
 */
public static final int PAR_POLL_MODE_AND_ADDR = 0x26;
public static final int PAR_POLL_DATA = 0x27;
public static final int PAR_ENABLE_SLEEP_WAKEUP_EVENTS = 0x28;
public static final int PAR_DISABLE_DATA_BP = 0x29;
public static final int PAR_REDUCE_TCK_SPEED_IN_PROG_MODE = 0x2A;
/**
 * PAR_SET_SERIAL_H and PAR_SET_SERIAL_L take the adjacent ids 0x2B and 0x2C.
 */
public static final int PAR_SET_SERIAL_H = 0x2B;
public static final int PAR_SET_SERIAL_L = 0x2C;
public static final int PAR_USE_SOFT_RESET = 0x2D;
public static final int PAR_ENABLE_STREAM_ACCESS = 0x2E;
//0x2F spare after STREAM

public static final int PAR_D2W_BAUD = 0x30;

//Parameters for xmega over jtag
public static final int PAR_NVM_TBUSADR_BASE = 0x31;
/**
 * Continues the Xmega block from PAR_NVM_TBUSADR_BASE 0x31, so the three base ids are 0x31 to
 * 0x33.
 */
public static final int PAR_TIF_FLASH_BASE_APPL = 0x32;
public static final int PAR_TIF_FLASH_BASE_BOOT = 0x33;
//DebugWire hw breakpoints
public static final int PAR_DW_HWBP = 0x34;
//Issue reset when leaving progmode
public static final int PAR_APPLY_RESET = 0x35;
//Send refresh to the EBI-interface
public static final int PAR_ALTERNATE_EBI_REFRESH = 0x36;
//parm determining if libusb or CAN returns were used
//0x01 --> libusb
//0x02 --> CAN
public static final int PAR_FLORIDA_JEN = 0x37;

public static final int PAR_RUN_ON_LEAVE_PROG_MODE = 0x38;
/**
 * 0x39 is the last id before the 0x40 block, which leaves 0x3A to 0x3F unassigned.
 */
public static final int PAR_AVR32_NUM_RESET_DOMAINS = 0x39;

/**************************************************************************
/* Parameters provided by the ICE
/**************************************************************************/
public static final int PAR_PACKET_ERRORS        = 0x40;
/**
 * Ids 0x40 to 0x44 run without gaps after PAR_PACKET_ERRORS.
 */
public static final int PAR_VALID_PACKETS        = 0x41;
public static final int PAR_INTERCOM_TX_FAILURES = 0x42;
public static final int PAR_INTERCOM_RX_FAILURES = 0x43;
public static final int PAR_CRC_ERRORS           = 0x44;

/**
 * 0x45 and 0x46 follow straight on from PAR_CRC_ERRORS 0x44.
 */
public static final int PAR_POWER_SOURCE    = 0x45;
public static final int PAR_INTERNAL_BAUDRATE    = 0x46;

//Variable indicating if the target power status has been changed during run (Target work event)
public static final int PAR_TGT_POWER_CHANGE = 0x47;
//Variable indicating if the USB interface is plugged in of not....
public static final int PAR_USB_PLUGGED_IN = 0x48;



/**
 * Ids jump from PAR_USB_PLUGGED_IN 0x48 to 0x60 here, which leaves 0x49 to 0x5F unused.
 */
public static final int PAR_SP                              = 0x60; //Stack Pointer for AVRs
/**
 * 0x61 is also the value of MemType_EVENT_compressed, so a bare 0x61 has meaning only once its
 * class is known.
 */
public static final int PAR_AWIRE_MAX_BAUD                  = 0x61;
}

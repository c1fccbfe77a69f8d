/*
 * Status codes as byte-sized ints, grouped by range: 0x80 to 0x8A and 0x90 to 0x94 for OK and
 * data-carrying replies, 0x99 and 0x9a for the generic AVR32 and ISP replies, 0xA0 up to 0xDD for
 * codes named as errors, then 0xF2 to 0xFB. Every value is above 127, so a signed byte taken from
 * a packet needs masking with 0xFF before any comparison.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * Responses: <br>
 * The AVR responses are used in the status field of a response to status a
 * command to the tool Refer the spec doc: JTAGICE3 FW spec. doc<br>
 */
public final class AvroneReponses {
  /**
   * positive response code <br>
   */
  public final static int RSP_OK = 0x80;
  /**
   * Refer the spec doc: JTAGICE3 FW spec. doc<br>
   */
  public final static int RSP_SIGN_ON = 0x81;
  /**
   * Data-carrying replies start here at 0x82 and run to 0x8A; 0x8B to 0x8F are unassigned.
   */
  public final static int RSP_PARAMETER = 0x82;
  public final static int RSP_MEMORY = 0x83;
  public final static int RSP_PC = 0x84;
  public final static int RSP_SCAN_CHAIN_READ = 0x85;
  /** Response when of reading the JTAG ID of the Target <br> */
  public final static int RSP_JTAGID = 0x86;
  public final static int RSP_CRC = 0x87;
  public final static int RSP_CYCLES = 0x88;
  public final static int RSP_TARGETS_DETECTED = 0x89;
  public final static int RSP_TARGETS_DETECTED_EXT = 0x8A;

  /**
   * File-system reply codes fill 0x90 to 0x94 without gaps; 0x95 to 0x98 are unassigned.
   */
  public final static int RSP_FILE_NUMBER_OF_FILES = 0x90;
  public final static int RSP_FILE_DIR = 0x91;
  public final static int RSP_FILE_HANDLE = 0x92;
  public final static int RSP_FILE_READ = 0x93;
  public final static int RSP_FILE_WRITTEN = 0x94;

  public final static int RSP_GENERIC_AVR32_RESPONSE = 0x99;

  public final static int RSP_ISP_RESPONSE = 0x9a;

  /**
   * From 0xA0 the codes name failures; 0xA0 equals AvroneEvents.EVT_BREAK, so the value alone does
   * not tell a status from an event.
   */
  public final static int RSP_UNKNOWN_FAILURE = 0xA0; 
  public final static int RSP_ILLEGAL_COMMAND = 0xA1;
  public final static int RSP_ILLEGAL_PARAMETER = 0xA2;
  public final static int RSP_ILLEGAL_VALUE = 0xA3;
  public final static int RSP_ILLEGAL_MEMORY_TYPE = 0xA4;
  public final static int RSP_ILLEGAL_MEMORY_RANGE = 0xA5;
  public final static int RSP_ILLEGAL_EMULATOR_MODE = 0xA6;
  public final static int RSP_ILLEGAL_MCU_STATE = 0xA7;
  public final static int RSP_SET_MULTI_REG_FAIL = 0xA8;
  public final static int RSP_NO_TARGET_POWER = 0xA9;
  public final static int RSP_ILLEGAL_JTAG_ID = 0xAA;
  public final static int RSP_ILLEGAL_BREAKPOINT = 0xAB;
  public final static int RSP_SYNC_FAILED = 0xAC;
  public final static int RSP_TIMEOUT = 0xAD;
  public final static int RSP_RDY_BSY_TIMEOUT = 0xAE;
  public final static int RSP_VERIFY_FAILED = 0xAF;
  public final static int RSP_PACKET_FAILED = 0xB0;
  public final static int RSP_READ_FAILED = 0xB1;
  public final static int RSP_FPGA_PROGRAMMING_FAILED = 0xB2;
  public final static int RSP_FILE_NOT_FOUND = 0xB3;
  public final static int RSP_FILE_NOT_OPEN = 0xB4;
  public final static int RSP_FILE_ACCESS_ERROR = 0xB5;
  public final static int RSP_SIZE_MISMATCH = 0xB6;
  public final static int RSP_EOF = 0xB7;
  public final static int RSP_CONNECTION_ERROR = 0xB8;
  public final static int RSP_INTERNAL_ERROR = 0xB9;

  /**
   * RSP_CALIBRATION_OVERFLOW and RSP_OUT_OF_SPACE share 0xBA, so a received 0xBA matches both, and
   * the two cannot be separate case labels in one switch.
   */
  public final static int RSP_CALIBRATION_OVERFLOW = 0xBA;
  public final static int RSP_OUT_OF_SPACE = 0xBA;
  public final static int RSP_FILENAME_ALREADY_EXISTS = 0xBB;
  public final static int RSP_FILENAME_TOO_LONG = 0xBC;
  public final static int RSP_FILE_OPEN = 0xBD;
  public final static int RSP_FLASH_NOT_FORMATTED = 0xBE;
  public final static int RSP_FLASH_NOT_READY = 0xBF;
  public final static int RSP_OCD_LOCKED = 0xC0;
  /**
   * The next block, 0xD3 to 0xDD, is unbroken; 0xC1 to 0xD2 are unassigned.
   */
  public final static int RSP_J32ERRB = 0xD3;
  public final static int RSP_J32TOUT = 0xD4;
  public final static int RSP_JTAG_CALIBRATION_FAILURE = 0xD5;
  public final static int RSP_NO_MICTOR_CONNECTOR = 0xD6;
  public final static int RSP_NO_USB_HIGH_SPEED = 0xD7;
  public final static int RSP_BUFFER_WRITE_IN_PROGRESS = 0xD8;
  public final static int RSP_BUFFER_READ_IN_PROGRESS = 0xD9;
  public final static int RSP_CLOCK_ERROR = 0xDA;
  public final static int RSP_JTAG32_PROGE = 0xDB;
  public final static int RSP_JTAG32_LOCKE = 0xDC;
  public final static int RSP_TRACE_VOLTAGE_ERROR = 0xDD;

  public final static int RSP_OVERRUN = 0xF2;
  public final static int RSP_UNDERRUN = 0xF3;
  public final static int RSP_EOP = 0xF4;

  /**
   * 0xFA and 0xFB are the last assigned codes; 0xFC to 0xFF are unused here.
   */
  public final static int RSP_SELFTEST = 0xFA;

  public final static int RSP_CUSTOM = 0xFB;

}

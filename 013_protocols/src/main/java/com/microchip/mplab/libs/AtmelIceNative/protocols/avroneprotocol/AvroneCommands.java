package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * Command codes sent to the tool; values are one byte and must match the firmware exactly, so
 * renumbering any constant breaks the protocol.
 */
public final class AvroneCommands {

  /**
   * Sign-off command; pairs with the reset options in AvroneSignOffResetOptions.
   */
  public final static int CMD_SIGN_OFF = 0x00;
  /**
   * request signon response <br>
   * Request payload : <br>
   * Response payload : <br>
   * - TARGET_INITIALIZED: indicates if the target has been programmed/fused from supplied
   * ISP img <br>
   * - CommsVersion<br>
   * - Code version: Major version, Minor version, Other patch, FW Release, Patch <br>
   * - Emulator Mode: Statemachine slot BfsmMarker , Statemachine version, Supported Emulation
   * modes , primary interface settings: activ , detectord <br>
   * - Secondary Emulator Mode: Statemachine state BfsmMarker, Statemachine version, Supported
   * Emulation modes , Primary interface settings: activ , detectord <br>
   * - Supported targets: Groups<br>
   * - Reserved 16 bytes <br>
   * - Serialnumber <br>
   */
  public final static int CMD_GET_SIGN_ON = 0x01;
  /** set parameter command <br> */
  public final static int CMD_SET_PARAMETER = 0x02;
  /**
   * get parameter command <br>
   * Request payload : <br>
   * ParameterID <br>
   * Response payload: <br>
   * Parameter value. <br>
   */
  public final static int CMD_GET_PARAMETER = 0x03;
  /**
   * command to request an emulation mode <br>
   * Request payload: <br>
   * Emulation mode <br>
   * Response payload : <br>
   * Emulation mode <br>
   */
  public final static int CMD_SET_EMULATOR_MODE = 0x06;
  /**
   * Codes 0x04 and 0x05 are not assigned here; the values jump from 0x03 to 0x06, so a new command
   * must not reuse a gap without matching firmware support.
   */
  public final static int CMD_FIRMWARE_UPGRADE = 0x07;
  public final static int CMD_SELFTEST = 0x08;
  public final static int CMD_RESTORE_TARGET = 0x09;
  public final static int CMD_SET_SERIALNUMBER = 0x0A;
  public final static int CMD_ISP_COMMAND = 0x0B;
  public final static int CMD_CUSTOM = 0x0C;
  public final static int CMD_OSCCAL_CALIBRATION = 0x0D;
  public final static int CMD_GET_JTAGID = 0x0E;
  public final static int CMD_TEST_TRANSPORT = 0x0F;
  public final static int CMD_DUMMY = 0x10;
  /**
   * Code 0x12 is skipped between this and CMD_USB_HANDOVER.
   */
  public final static int CMD_DETECT_TARGETS = 0x11;
  /**
   * Hand over back to USB boot loader <br>
   */
  public final static int CMD_USB_HANDOVER = 0x13;
  /**
   * Enter programming mode command <br>
   */
  public final static int CMD_ENTER_PROGMODE = 0x20;
  /**
   * Programming-mode commands start at 0x20; leave pairs with enter and should follow it.
   */
  public final static int CMD_LEAVE_PROGMODE = 0x21;
  public final static int CMD_CHIP_ERASE = 0x22;
  /**
   * Write memory command <br>
   */
  public final static int CMD_WRITE_MEMORY = 0x23;
  /**
   * Read memory command <br>
   * Request payload : <br>
   * Memtype <br>
   * Offset <br>
   * Size <br>
   * <br>
   * Response payload : <br>
   * - Bytes read if read is successful <br>
   * - Failure code; if read fails <br>
   */
  public final static int CMD_READ_MEMORY = 0x24;
  /**
   * Two CRC check variants share adjacent codes; the ranges they take are listed in
   * AvroneXmegaCrcRanges.
   */
  public final static int CMD_CHECK_CRC = 0x25;
  public final static int CMD_CHECK_CRC2 = 0x26;
  /**
   * Write the target program counter <br>
   * Request payload: <br>
   * 4 byte PC address <br>
   * Response payload: <br>
   * - RSP_OK if the PC is written <br>
   * - RSP_ILLEGAL_VALUE - if the PC address supplied is invalid or out of range <br>
   */
  public final static int CMD_WRITE_PC = 0x30;
  /**
   * Answered with RSP_PC rather than RSP_OK, so the caller must accept that status.
   */
  public final static int CMD_READ_PC = 0x31;
  public final static int CMD_ERASEPAGE_SPM = 0x32;
  /**
   * Loading a program breakpoint in the internal HW Breakpoint unit of the tool <br>
   * Request payload : <br>
   * kihuAvrOneHwbpRegisters <br>
   * Program stop byte <br>
   * Break address from four bytes <br>
   * Response payload: <br>
   * - RSP_OK if the breakpoint is set successfully <br>
   * - RSP_ILLEGAL_BREAKPOINT if there is a problem in set a breakpoint <br>
   */
  public final static int CMD_SET_BREAK = 0x33;
  /**
   * clear HW breakpoint command <br>
   * Request payload : <br>
   * kihuAvrOneHwbpRegisters <br>
   * Program stop byte <br>
   * <br>
   * Response payload: <br>
   * - RSP_OK if the breakpoint is set successfully <br>
   * - RSP_ILLEGAL_BREAKPOINT if there is a problem in set a breakpoint <br>
   */
  public final static int CMD_CLR_BREAK = 0x34;
  /**
   * Loads a program breakpoint in the internal HW Breakpoint unit of the tool (extended) <br>
   * Request payload : <br>
   * kihuAvrOneHwbpRegisters, Program stop byte(mode), Individual bytes of the address, Axb
   * module no, AXB passcount <br>
   * Load breakpoint; data break; data breakpoint types <br>
   * Mask for bit filter breakpoint <br>
   * Filter for mask bit breakpoint <br>
   * Axb passcount 0 if nothing specified <br>
   * Response payload: <br>
   * - RSP_OK if the breakpoint is set successfully <br>
   * - RSP_ILLEGAL_BREAKPOINT if there is a problem in set a breakpoint <br>
   */
  public final static int CMD_SET_BREAK_EXT = 0x35;
  /** Start the program execution command <br> */
  public final static int CMD_GO = 0x40;
  /** Stop program execution command <br> */
  public final static int CMD_STOP = 0x41;
  /**
   * The step kind is taken from AvroneStepModes.
   */
  public final static int CMD_SINGLE_STEP = 0x42;
  /**
   * Emulator reset from host command <br>
   */
  public final static int CMD_RESET = 0x43;
  /**
   * Codes 0x45 to 0x47 are unused before the trace commands.
   */
  public final static int CMD_RUN_TO_ADDR = 0x44;
  public final static int CMD_CONFIGURE_TRACE = 0x48;
  public final static int CMD_TRANSMIT_TRACE_DATA = 0x49;
  /**
   * File-system commands occupy 0x51 to 0x59 and answer with the RSP_FILE_ responses.
   */
  public final static int CMD_PROGRAM_FPGA = 0x50;
  public final static int CMD_FILE_NUMBER_OF_FILES = 0x51;
  public final static int CMD_FILE_DIR = 0x52;
  public final static int CMD_FILE_DELETE = 0x53;
  public final static int CMD_FILE_SYSTEM_FORMAT = 0x54;
  public final static int CMD_FILE_OPEN_FOR_WRITE = 0x55;
  public final static int CMD_FILE_WRITE = 0x56;
  public final static int CMD_FILE_OPEN_FOR_READ = 0x57;
  public final static int CMD_FILE_READ = 0x58;
  public final static int CMD_FILE_CLOSE = 0x59;
  /**
   * JTAG commands run from 0x60 with gaps at 0x62 to 0x64 and at 0x71.
   */
  public final static int CMD_JTAG_TMS_OPERATION = 0x60;
  public final static int CMD_JTAG_TDI_TDO_OPERATION = 0x61;
  public final static int CMD_JTAG_INSTR = 0x65;
  public final static int CMD_JTAG_DATA = 0x66;
  public final static int CMD_JTAG_NEXUS_WRITE = 0x67;
  public final static int CMD_JTAG_NEXUS_READ = 0x68;
  public final static int CMD_JTAG_MEMORY_SERVICE_WRITE = 0x69;
  public final static int CMD_JTAG_MEMORY_SERVICE_READ = 0x6A;
  public final static int CMD_JTAG_MEMORY_SIZED_WRITE = 0x6B;
  public final static int CMD_JTAG_MEMORY_SIZED_READ = 0x6C;
  public final static int CMD_JTAG_MEMORY_WORD_WRITE = 0x6D;
  public final static int CMD_JTAG_MEMORY_WORD_READ = 0x6E;
  public final static int CMD_JTAG_BLOCK_WRITE = 0x6F;
  public final static int CMD_JTAG_BLOCK_READ = 0x70;
  public final static int CMD_WRITE_SYS_REG = 0x72;
  public final static int CMD_READ_SYS_REG = 0x73;
  public final static int CMD_WRITE_REG_FILE = 0x74;
  public final static int CMD_READ_REG_FILE = 0x75;
  /**
   * Code 0x76 is skipped.
   */
  public final static int CMD_DETECT_CLOCK = 0x77;
  /**
   * Answered with RSP_GENERIC_AVR32_RESPONSE.
   */
  public final static int CMD_GENERIC_AVR32_COMMAND = 0x7F;

}

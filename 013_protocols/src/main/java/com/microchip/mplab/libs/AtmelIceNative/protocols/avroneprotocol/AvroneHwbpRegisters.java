package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 *  <br>
 * Type of the constant is byte. <br>
 */
public final class AvroneHwbpRegisters {
  /** Hardware breakpoint register 0. <br> */
  public final static int AVR8_HWBP_PSB0 = 0x00;
  /** Hardware breakpoint register 1. <br> */
  public final static int AVR8_HWBP_PSB1 = 0x01;
  /**
   * Hardware breakpoint register 3. <br>
   * This slot used for extended data breakpoints,when masked data
   * breakpoints are used
   */
  public final static int AVR8_HWBP_PDMSB = 0x03;
  /**
   * Hardware breakpoint register 2. <br>
   * This slot is used in in all other data characters
   */
  public final static int AVR8_HWBP_PDSB = 0x02;
}

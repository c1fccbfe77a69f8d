package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * Determines the cause of the break. <br>
 * TYPE of the constants are byte <br>
 */
public final class AvroneAvr8BreakCauses {
  /**
   * Catch-all value to describe cause of break of which the cause is not known
   * <br>
   */
  public final static int AVR8_BREAK_CAUSE_UNKNOWN = 0x00;

  /** Break caused by hardware breakpoint <br> */
  public final static int AVR8_BREAK_CAUSE_PROGRAM = 0x01;

  /**
   * Break caused by data breakpoint <br>
   */
  public final static int AVR8_BREAK_CAUSE_PDSB = 0x02;

  /** Break caused by masked data breakpoint */
  public final static int AVR8_BREAK_CAUSE_PDMSB = 0x03;

}

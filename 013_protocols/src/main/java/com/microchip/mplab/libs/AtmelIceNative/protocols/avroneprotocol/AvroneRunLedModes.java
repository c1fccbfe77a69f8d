package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * RUN LED modes list in ICE3 for 32Bit JTAG Debugging <br>
 * 
 */
public final class AvroneRunLedModes {

  /**
   * Values for the PAR_RUN_LED parameter.
   */
  public final static int RUN_LED_OFF = 0x00;
  public final static int RUN_LED_GREEN = 0x01;
  public final static int RUN_LED_ORANGE = 0x02;
  public final static int RUN_LED_RED = 0x03;

}

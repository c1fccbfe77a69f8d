package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * Define the stepmodes. <br>
 * TYPE of the constants are byte. <br>
 */
public final class AvroneStepModes {
  /** Seek to the next source statement, skipping sub routines. <br> */
  public final static int STEP_OVER = 0x00;
  /** Seek to the next source statement from the first line in the sub routine. <br> */
  public final static int STEP_INTO = 0x01;
  /** Break at the return address. <br> */
  public final static int STEP_OUT = 0x02;
  /** Seek to the next statement in highLevel language. <br> */
  public final static int STEP_INTO_HL = 0x03;

}

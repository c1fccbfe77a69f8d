package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * ICE3 AVRONE clocks. <br>
 * 
 */
public final class AvroneClocks {
  /** Ice clock none */
  public final static int CLOCK_NONE = 0x00;
  /** Ice clock slow */
  public final static int CLOCK_SLOW = 0x01;
  /** Ice clock fast */
  public final static int CLOCK_FAST = 0x02;

}

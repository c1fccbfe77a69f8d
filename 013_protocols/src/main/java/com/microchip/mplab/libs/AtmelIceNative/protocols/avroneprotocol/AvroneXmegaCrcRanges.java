package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * ICE3 Xmega CRC ranges. <br>
 * TYPE of the constants are byte <br>
 */
public final class AvroneXmegaCrcRanges {
  /** Calculation of CRC over the specified range of memory. <br> */
  public final static int XMEGA_CRC_RANGE = 0x00;
  /** Calculation of CRC over application memory. <br> */
  public final static int XMEGA_CRC_APP = 0x01;
  /** Calculation of CRC over boot memory. <br> */
  public final static int XMEGA_CRC_BOOT = 0x02;
  /** Calculation of CRC over the entire flash memory. <br> */
  public final static int XMEGA_CRC_ALL = 0x03;
}

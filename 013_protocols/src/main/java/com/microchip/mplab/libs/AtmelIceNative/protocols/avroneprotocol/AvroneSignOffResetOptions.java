package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * ICE3 reset options parameters on signoff. <br>
 * TYPE of the constants are byte <br>
 */
public final class AvroneSignOffResetOptions {
  /** Reset option in signoff NONE <br> */
  public final static int RESET_NONE = 0x00;
  /** Reset option in signoff REBOOT <br> */
  public final static int RESET_REBOOT = 0x01;
  /** Reset option in signoff APPLICATION <br> */
  public final static int RESET_APPLICATION = 0x02;
  /** Reset option in signoff USB_ENUM <br> */
  public final static int RESET_USB_ENUM = 0x03;
  /** Reset option in signoff DATA_TOGGLE <br> */
  public final static int RESET_DATA_TOGGLE = 0x04;

}

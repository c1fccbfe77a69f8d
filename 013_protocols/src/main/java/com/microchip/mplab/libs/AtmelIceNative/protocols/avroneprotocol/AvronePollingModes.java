/*
 * Polling mode codes 0 to 2; a default-initialized int equals POLL_MODE_OFF.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

public final class AvronePollingModes {
  public final static int POLL_MODE_OFF = 0x00;
  public final static int POLL_MODE_CONTINUOUS = 0x01;
  public final static int POLL_MODE_SINGLE = 0x02;
}

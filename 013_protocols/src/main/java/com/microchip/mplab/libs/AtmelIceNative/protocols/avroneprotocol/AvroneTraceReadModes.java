package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * ICE3 Trace read modes. <br>
 */
public final class AvroneTraceReadModes {
  /**
   * Trace read 0 forward reading <br>
   */
  public final static int TRACE_READ_FORWARD = 0x00;
  /**
   * Trace read 1 backward reading <br>
   */
  public final static int TRACE_READ_REVERSE = 0x01;

}

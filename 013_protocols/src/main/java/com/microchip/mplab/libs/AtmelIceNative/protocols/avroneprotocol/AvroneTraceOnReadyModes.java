package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * ICE3 Trace on ready mode. <br>
 */
public final class AvroneTraceOnReadyModes {
  /**
   * Trace on ready 0 for no action <br>
   */
  public final static int TRACE_ON_READY_NONE = 0x00;
  /**
   * Trace on ready 1 for resume <br>
   */
  public final static int TRACE_ON_READY_RESUME = 0x01;

}

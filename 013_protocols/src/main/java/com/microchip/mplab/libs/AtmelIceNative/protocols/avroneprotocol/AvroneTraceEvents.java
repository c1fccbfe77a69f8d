package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * ICE3 trace event. <br>
 */
public final class AvroneTraceEvents {
  /**
   * Trace events mode to be set OFF in icesipp structure by client code before trace configuration
   * <br>
   */
  public final static int TRACE_EVENTS_OFF = 0x00;
  /**
   * Trace events mode to be set ON in icesipp structure by client code before trace configuration
   * <br>
   */
  public final static int TRACE_EVENTS_ON = 0x01;

}

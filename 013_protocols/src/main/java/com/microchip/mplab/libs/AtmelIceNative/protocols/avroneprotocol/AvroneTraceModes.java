package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * ICE3 trace modes. <br>
 */
public final class AvroneTraceModes {
  /**
   * Trace mode to be set DISABLED in icesipp structure by client code before trace configuration
   * <br>
   */
  public final static int TRACE_DISABLED = 0x00;
  /**
   * Trace mode to be set BUFFER_MODE in icesipp structure by client code before trace configuration
   * <br>
   */
  public final static int TRACE_BUFFER_MODE = 0x01;
  /**
   * Trace mode to be set STREAMING_MODE in icesipp structure by client code before trace
   * configuration <br>
   */
  public final static int TRACE_STREAMING_MODE = 0x02;

}

/*
 * Event codes, all in 0xA0 to 0xC2 except EVT_QT_DATA at 0xFF, with gaps at 0xA4, 0xA9, 0xAB and
 * 0xB0.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * The catch all list of events generated inside the ICE during debug <br>
 * TYPE of the constants are Byte <br>
 */
public final class AvroneEvents {

  /**
   * Every code here is above 127, so a received signed byte must be masked, as (b & 0xFF), before
   * comparing; (byte) 0xA0 is -96.
   */
  public final static int EVT_BREAK = 0xA0;
  public final static int EVT_RUN = 0xA1;
  public final static int EVT_TARGET_POWER_ON = 0xA2;
  public final static int EVT_TARGET_POWER_OFF = 0xA3;
  public final static int EVT_EXT_RESET_RELEASED = 0xA5;
  public final static int EVT_TARGET_SLEEP = 0xA6;
  public final static int EVT_TARGET_WAKEUP = 0xA7;
  public final static int EVT_IDR_DIRTY = 0xA8;
  public final static int EVT_DUMMY = 0xAA;
  public final static int EVT_TRACE_BUFFER_FULL = 0xAC;
  public final static int EVT_TRACE_HALTED_TARGET = 0xAD;
  public final static int EVT_TRACE_RESUMED_TARGET = 0xAE;
  public final static int EVT_TRACE_HALTED_TARGET_FAILED = 0xAF;
  public final static int EVT_EVTO = 0xB1;
  public final static int EVT_EXT_RESET_APPLIED = 0xB2;
  public final static int EVT_PROBE_TRS_TRIP = 0xC0;
  public final static int EVT_PROBE_3V_TRIP = 0xC1;
  public final static int EVT_PROBE_TSUP_TRIP = 0xC2;
  
  /**
   * Held in a Java byte, 0xFF reads as -1.
   */
  public final static int EVT_QT_DATA = 0xFF;


}

/*
 * Target MCU state codes 0 to 3; a default-initialized int equals MCU_STATE_UNKNOWN, the zero
 * value.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * ICE3 MCU states <br>
 * 
 */
public final class AvroneTargetMcuStates {
  public final static int MCU_STATE_UNKNOWN = 0x00;
  public final static int MCU_STATE_STOPPED = 0x01;
  public final static int MCU_STATE_RUNNING = 0x02;
  public final static int MCU_STATE_PROGRAMMING = 0x03;

}

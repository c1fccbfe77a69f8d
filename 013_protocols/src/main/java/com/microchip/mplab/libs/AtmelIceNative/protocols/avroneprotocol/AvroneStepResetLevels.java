/*
 * Reset level flags with distinct bits 1, 2 and 4, so OR-ed combinations stay distinguishable.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * Reset symbols for Onchip-ICE <br>
 */
public final class AvroneStepResetLevels {
  public final static int LOW_LEVEL = 0x01;
  public final static int HIGH_LEVEL = 0x02;
  public final static int MONCOM_DISABLE = 0x04;
}

/*
 * Context selector codes, byte-sized values held in ints; declaration order is not numeric order,
 * and 0x01, 0x07 and 0x0E are unassigned.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * AVR contexts.
 */
public final class AvroneContexts {

  public final static int CONTEXT_MCU = 0x00;
  /**
   * Housekeeping sits at 0x08, out of sequence between MCU at 0x00 and target at 0x02.
   */
  public final static int CONTEXT_HOUSEKEEPING = 0x08;
  public final static int CONTEXT_TARGET = 0x02;
  public final static int CONTEXT_USB = 0x03;
  public final static int CONTEXT_DDR = 0x04;
  public final static int CONTEXT_AUX = 0x05;
  public final static int CONTEXT_REGFILE = 0x06;
  public final static int CONTEXT_DEVICE = 0x09;
  public final static int CONTEXT_MACROS = 0x0A;
  public final static int CONTEXT_PAGE_0 = 0x0B;
  public final static int CONTEXT_PAGE_1 = 0x0C;
  public final static int CONTEXT_QTOUCH = 0x0D;
  public final static int CONTEXT_MCU_STATISTICS = 0x0F;

}

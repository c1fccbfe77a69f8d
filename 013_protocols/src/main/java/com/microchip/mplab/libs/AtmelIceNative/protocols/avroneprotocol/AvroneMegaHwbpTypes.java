package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * Breakpoint type used for mega HW break point unit <br>
 * Type of the constant is byte. <br>
 */
public final class AvroneMegaHwbpTypes {
  /** Breakpoint on read or execute from an address in program address space. <br> */
  public final static int AVR8_HWBP_PROG_BP = 0x01;
  /** Breakpoint on read or write to an address in data address space. <br> */
  public final static int AVR8_HWBP_DATA_BP = 0x02;
  /** Specialized breakpoint using extended addressing to filter bit-wise breakpoints. <br> */
  public final static int AVR8_HWBP_MASK_BP = 0x03;
}

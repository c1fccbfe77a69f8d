package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * ICE3 Emulation modes. <br>
 */
public final class AvroneEmulatorModes {
  /**
   * Zero is the value for no mode known yet; the modes are one byte, with a gap from 0x0C to 0x0E.
   */
  public final static int EM_UNKNOWN = 0x00;
  /** JTAG 8 bit AVR interface <br> */
  public final static int EM_JTAG8 = 0x01;
  /** Debug wire interface <br> */
  public final static int EM_DEBUGWIRE = 0x02;
  /** Spi interface <br> */
  public final static int EM_SPI = 0x03;
  /** JTAG 32 bit interface default on AVR32 chips <br> */
  public final static int EM_JTAG32 = 0x04;
  /** JTAG Xmega interface <br> */
  public final static int EM_JTAGX = 0x05;
  /** Pdi debug interface <br> */
  public final static int EM_PDIX = 0x06;
  /** JTAG programming interface <br> */
  public final static int EM_JTAG8_PROG = 0x07;
  /** JTAG programming interface on Xmega <br> */
  public final static int EM_JTAGX_PROG = 0x08;
  /** Pdi programming interface <br> */
  public final static int EM_PDIX_PROG = 0x09;
  /** AWire debug interface <br> */
  public final static int EM_AWIRE = 0x0A;
  /** Pdi ultra debug interface <br> */
  public final static int EM_PDI_ULTRA = 0x0B;
  /** Auto detect of interface <br> */
  public final static int EM_AUTODETECT = 0x0F;
  /**
   * Loopback interface used as a dummy target during scripting. <br>
   */
  public final static int EM_LOOPBACK = 0x42;
}

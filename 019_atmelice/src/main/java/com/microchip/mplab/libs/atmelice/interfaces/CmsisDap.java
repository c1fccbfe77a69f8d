/*
 * Declares debug operations performed through a CMSIS-DAP probe. They cover reading and writing
 * debug-port and access-port registers, 8-, 16- and 32-bit target memory accesses and byte-array
 * block transfers, pin and clock control, and raw SWJ and JTAG bit sequences. Connect and
 * Disconnect start and end a session in JTAG or SWD mode. Every operation except LogPackets
 * declares Exception.
 */
package com.microchip.mplab.libs.atmelice.interfaces;

public interface CmsisDap {
  /**
   * Bit masks for the select and value arguments of Pins; in CMSIS-DAP pin masks, bit 7 is the
   * reset line and bit 0 is the SWCLK/TCK line.
   */
  public final static int RESET = 0x80;
  public final static int SWCLK = 0x1;

  public long ReadAP(byte register) throws Exception;

  public long ReadDP(byte register) throws Exception;

  public int ReadD16(long register) throws Exception;

  public long ReadD32(long register) throws Exception;

  public int ReadD8(long register) throws Exception;

  public void ReadMemJBA(long register, byte[] data, int writeOffset, int size) throws Exception;

  public void WriteAP(byte register, long data) throws Exception;

  public void WriteDP(byte register, long data) throws Exception;

  public void WriteD16(long register, int data) throws Exception;

  public void WriteD32(long register, long data) throws Exception;

  public void WriteD8(long register, int address) throws Exception;

  public void WriteAbort(long data) throws Exception;

  public void WriteMemJBA(long register, byte[] data, final int chunkSize, final int size) throws Exception;

  public void Delay(int delay) throws Exception;

  public void Pins(int selectMask, int pinValue, int timeOut) throws Exception;

  public void EnterResetExtension() throws Exception;

  public void SetInterfaceClock(int clock) throws Exception;

  public void SWJ_Sequence(int data, int nBits) throws Exception;

  public void JTAG_Sequence(final int nBits, final int tms, final int tdi) throws Exception;

  public void Connect(boolean JTAG, int devices) throws Exception;

  public void Disconnect() throws Exception;

  public void LogPackets(int size);
}

/*
 * Declares the target operations that scripts use. These cover register access by index or name,
 * memory access at fixed widths or as byte blocks, raw pin control, connection setup, delays and
 * API logging.
 */
package com.microchip.mplab.lib.scripting;

import org.python.core.PyByteArray;

public interface DeviceInterface {

    /**
     * The transport chosen by Connect. DeviceInterfaceImplCommon.SetInterface maps the numeric
     * codes SWD, JTAG and ICSP below onto it.
     */
    enum Tif {SWD, JTAG, ICSP};


    /**
     * Single-bit pin masks for Pins. TCK and SWCLK share bit 0x01, and RESET equals nRESET at
     * 0x80, so either name selects the same line.
     */
    int RESET = 0x80;
    int SWCLK = 1;
    int TCK = 1;
    int TMS = 2;
    int TDI = 4;
    int TDO = 8;
    int nTRST = 32;
    int nRESET = 128;
    /**
     * Numeric interface codes accepted by SetInterface. They are separate from the pin bits above
     * even where the values coincide.
     */
    int SWD = 1;
    int JTAG = 2;
    int ICSP = 3;


    // Access to registers by index

    public long ReadReg64( int index);
    public void WriteReg64( int index, long val);

    public void ReadRegRange(byte[] cpuRegData, int indexStart, int count);
    public void WriteRegRange(byte[] bytes, int index, int count);

    // Access to known (r0,r1 etc) registryes
    public long ReadReg(String name);
    public void WriteReg(String name, long v);


    public int     Read8(long adr) throws Exception;
    public int     Read16(long adr) throws Exception;
    public long Read32(long adr) throws Exception;

    public void Write8(long adr, int val) throws Exception;
    public void Write16(long adr, int val) throws Exception;
    public void Write32(long adr, long val) throws Exception;

    public void Read(long adr, PyByteArray pb, int ofs, int count) throws Exception;
    public void Write(long adr, PyByteArray pb, int ofs, int count) throws Exception;

    public void WriteJBA( long adr, byte data[]) throws Exception;
    public void WriteJBALogged( long adr, byte data[]) throws Exception;

    public void ReadJBA( long adr, byte data[]) throws Exception;

    /**
     * mask, val and readmask are bit sets built from the pin constants above.
     */
    public int Pins(int mask, int val, int readmask) throws Exception;

    public void Connect(boolean swd,int speed) throws Exception;
    public void Connect(DeviceInterface.Tif tif,int speed) throws Exception;

    public void SetInterface(int i) throws Exception;

    public void Disconnect() throws Exception;

    public void Delay(int usecs) throws Exception;
    public  void SetApiLogging(int options);

}

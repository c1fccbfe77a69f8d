/*
 * Implements the fixed-width and block memory accessors and the register accessors on top of
 * ReadJBA, WriteJBA, ReadRegRange and WriteRegRange, which the concrete subclass supplies. Every
 * value is packed or unpacked little-endian and masked to unsigned before it is returned or
 * logged. Each access is written to the ScriptLogger sl, which must be set before any of these
 * methods run. Named registers go through regHandler instead of the index methods.
 */
package com.microchip.mplab.lib.scripting;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.python.core.PyByteArray;

/*
 * Common base for device interfaces
 * JTAG pins 0x01 = SWCLK/TCK 0x02 = TMS 0x04 = TDI 0x08 = TDO 0x20 = nTRST 0x80 = nRESET
 */
public abstract class DeviceInterfaceImplCommon implements DeviceInterface {
    protected ScriptLogger sl;

    public  ArmRegisterHandler regHandler;

    /**
     * Fixed 32-bit addresses exposed for scripts and subclasses; nothing in this class reads them.
     */
    final public long DHCSR = 0xe000edf0L;
    final public long DEMCR = 0xe000edfcL;
    final public long AIRCR = 0xE000ED0CL;


    public int Read8(long adr) throws Exception // 32bit address
    {
        byte data[] = new byte[1];
        ReadJBA(adr, data );
        // Masking turns a signed byte into 0..255, e.g. 0xff gives 255 rather than -1.
        int r = (0xff & data[0]);
        sl.logLn("Read8 %08x %02x", adr & 0xFFFFFFFFL , r);
        return r;
    }

    public int Read16(long adr) throws Exception // 32bit address
    {
        byte data[] = new byte[2];
        ReadJBA(adr, data );
        // Little-endian: bytes {0x34, 0x12} give 0x1234.
        int r = (0xffff & ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort());
        sl.logLn("Read16 %08x %04x", adr & 0xFFFFFFFFL , r);
        return r;
    }

    public long    Read32(long adr) throws Exception // 32bit address
    {
        byte data[] = new byte[4];
        ReadJBA(adr, data);
        // The mask keeps the result unsigned, so bytes ff ff ff ff give 4294967295 instead of -1.
        long r = 0xffffffffL & (long)ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
        sl.logLn("Read32 %08x %08x", adr & 0xFFFFFFFFL , r);
        return r;
    }


    public void Write8(long adr, int val) throws Exception // 32bit address
    {
        sl.logLn("Write8 %08x %02x", adr & 0xFFFFFFFFL , 0xff & val);

        byte data[] = new byte[] {(byte)(0xff & val)};
        WriteJBA(adr, data );
    }




    public void WriteJBALogged( long adr, byte data[]) throws Exception
    {
        // Logs at most the first 16 bytes as hex, then writes all of data.
        sl.logLn("WriteMem 0x%08x 0x%x "+bytesToHex(data, data.length), adr & 0xFFFFFFFFL,data.length);
        WriteJBA(adr,data);
    }



    public void Write16(long adr, int val) throws Exception // 32bit address
    {
        sl.logLn("Write16 %08x %04x", adr & 0xFFFFFFFFL , 0xffff & val);

        byte data[] = new byte[2];
        ByteBuffer wrap = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // The cast keeps only the low 16 bits, e.g. 0x12345 is written as bytes 45 23.
        wrap.putShort((short)val);
        WriteJBA(adr, data );
    }


    public void Write32(long adr, long val) throws Exception // 32bit address
    {
        sl.logLn("Write32 %08x %08x", adr & 0xFFFFFFFFL , val);

        byte data[] = new byte[4];
        ByteBuffer wrap = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        wrap.putInt((int)val);
        WriteJBA(adr, data );
    }

    // Read/Write to memory
    public void Write(long address, PyByteArray pb, int ofs, int length) throws Exception
    {
        byte data[] = new byte[length];
        // Copies length bytes starting at ofs in pb, so pb must hold at least ofs + length bytes.
        pb.getBuffer(0).copyTo(ofs, data, 0, length);
        WriteJBALogged(address, data);
    }

    public void Read(long address, PyByteArray pb, int ofs, int length) throws Exception
    {
        byte data[] = new byte[length];
        // logStart holds the line open, so the hex dump passed to logEnd after the read lands on
        // the same line.
        sl.logStart("ReadMem  0x%08x 0x%x ", address & 0xFFFFFFFFL, length);
        ReadJBA(address, data);
        sl.logEnd(bytesToHex(data, length));
        // Copies into pb at ofs only after the read has succeeded.
        pb.getBuffer(1).copyFrom(data,0,ofs,length);
    }


    /**
     * Reads one register as 4 bytes and returns it zero-extended from 32 bits.
     */
    public long ReadReg64(int index)
    {
        byte[] b = new byte[4];
        ReadRegRange(b,index,1);

        long val = 0xffffffffL & (long) ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
        sl.logLn("ReadReg %d %08x",index, val);
        return val;
    }

    public void WriteReg64(int index, long val)
    {
        byte[] b = new byte[4];
        ByteBuffer wrap = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        // Only the low 32 bits of val are written.
        wrap.putInt((int)val);
        sl.logLn("WriteReg %d %08x",index, val & 0xffffffffL);
        WriteRegRange(b,index,1);
    }


    // Creating hexa string representation for byte array
    protected final static char[] hexArray = "0123456789abcdef".toCharArray();
    /**
     * Dumps at most 16 bytes, three characters each, e.g. {0x0a, 0xff} gives "0a ff " with a
     * trailing space. len must not exceed bytes.length.
     */
    public static String bytesToHex(byte[] bytes, int len) {
        if(len > 16) len = 16; // dont log big data
        char[] hexChars = new char[len * 3];
        for ( int j = 0; j < len; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 3] = hexArray[v / 16];
            hexChars[j * 3 + 1] = hexArray[v % 16];
            hexChars[j * 3 + 2] =' ';
        }
        return new String(hexChars);
    }

    @Deprecated
    public void LogPackets(int log)
    {
        sl.LogPackets(log);
    }

    /**
     * Behaves like the deprecated LogPackets: it sets the log options and restarts the log timer.
     */
    public void SetApiLogging(int log)
    {
        sl.LogPackets(log);
    }

    public void Delay(int usecs) throws Exception
    {
        sl.logLn("Delay %d usecs", usecs);
        // Integer division sleeps whole milliseconds, e.g. 1500 gives 1 ms and any value under
        // 1000 gives none.
        Thread.sleep(usecs/1000);
    }

    public long ReadReg(String name)
    {
        // Keeps only the low 32 bits, so the returned value is never negative.
        long val = 0xffffffffL & (long) regHandler.getNamedReg(name);
        sl.logLn("Read reg %s = 0x%x", name, val);
        return val;
    }

    public void  WriteReg( String name, long v)
    {
        sl.logLn("Set reg %s = 0x%x", name, v);
        regHandler.setNamedReg(name, (int)v);
    }

    public void Connect(boolean swd,int speed) throws Exception
    {
        Connect(swd ? Tif.SWD : Tif.JTAG, speed);
    }

    protected byte[] pyToByte(PyByteArray pb) {
        byte byteArray[] = new byte[pb.getBuffer(0).getLen()];
        pb.getBuffer(0).copyTo(0, byteArray, 0, byteArray.length);
        return byteArray;
    }

    protected PyByteArray byteToPy(byte[] d) {
        PyByteArray pb = new PyByteArray(d.length);
        pb.getBuffer(1).copyFrom(d, 0, 0, d.length);
        return pb;
    }

    public void SetInterface(int i) throws Exception
    {
        // Code 1 selects SWD, 2 selects JTAG and any other code selects ICSP, always at speed
        // 50000.
        Connect( i== SWD ? Tif.SWD : (i== JTAG ? Tif.JTAG : Tif.ICSP), 50000);
    }

    /**
     * Same as Write; ReadMem below is likewise the same as Read.
     */
    public void WriteMem(long adr, PyByteArray pb, int ofs, int length) throws Exception
    {
        Write(adr,pb,ofs,length);
    }

    public void ReadMem( long address, PyByteArray pb, int ofs, int length) throws Exception
    {
        Read(address,pb,ofs,length);
    }

}

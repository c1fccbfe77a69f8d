package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.crownkingx.xField;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * common interface for all family objects 8..32 bit
 *
 * These classes exist mostly to handle endian issues. That is
 * The order of which bytes go in means what in terms of what they represent in program memory.
 * This may not always be the same order that they shift them out.
 *
 */

public interface PM3FamilyBaseInterface {
    // status return values
    public static final short CFG_OK = 0 ;
    /**
     * Status codes returned by CheckConfigValues, from no problem (CFG_OK) through a required
     * change to a possible conflict.
     */
    public static final short CFG_MUST_CHANGE = 1 ;
    public static final short CFG_POSSIBLE_CONFLICT = 2 ;

    // given an M x 8 byte buffer to send for program memory data (non config,
    // non EE)
    // adjust it for any differences in byte order and return the actual number
    // of bytes to be used, if different
    // Buf is updated in place. Buf must be large enough to handle any increase
    public int AdjPgmMemByteOrderForSend(byte[] Buf, int NumBytes);

    /**
     * Same contract as the program memory hook: adjust Buf in place and return the byte count to
     * send.
     */
    public int AdjEEMemByteOrderForSend(byte[] Buf, int NumBytes);

    public int AdjCfgMemByteOrderForSend(byte[] Buf, int NumBytes);
    
    public int AdjUserIDByteOrderForSend(byte[] Buf, int NumBytes);
    
    /**
     * May return a new array instead of Buf, so callers must use the returned reference; the byte
     * count here is a long, unlike the other receive hooks.
     */
    public byte[] AdjPgmMemByteOrderAfterReceive(long StartAddress, byte[] Buf, long NumBytes);
    
    public byte[] AdjEEMemByteOrderAfterReceive(long StartAddress, byte[] Buf, int NumBytes);

    public byte[] AdjCFGMemByteOrderAfterReceive(long StartAddress, byte[] Buf, int NumBytes);
    
    public byte[] AdjUserIDByteOrderAfterReceive(long StartAddress, byte[] Buf, int NumBytes);

    public short[] GetCfgDDSBits(Map<Long, Long> BitInfo, long CfgStartAddr, int Increment);

    /**
     * Maps a memory type and a raw byte count to the size actually used on the wire for that
     * family.
     */
    public int GetActualMemByteSize(int MemType, int OriginalBytes);

    public PM3DevDataBaseInfo GetDDS(PM3DevDataBaseInfo Data);

    /**
     * True when this config field is left out of the configuration mask.
     */
    public boolean  ExludeFromCfgMask(xField field);

    public boolean NormalizeDebugRegsStartAddr();

    public OpDescriptor AdjustOpDescriptor(OpDescriptor OP);
    
    public long MaskOffPgmMemWordBitSize(long Val);
    
    public long GetNumBytesForPgmMemReceive(long StartAddr, long EndAddr, int BytesPerAddr);

    public long GetNumBytesForUserIDReceive(long StartAddr, long EndAddr, int BytesPerAddr);

    public long GetNumBytesForPgmMemReceiveRange(long StartAddr, long EndAddr, int BytesPerAddr);
    
    public int GetProgramBoundary();
    
    /**
     * WarningString is an out parameter for the message; the return value is one of the CFG_
     * status codes.
     */
    public short CheckConfigValues(byte[] Vals, String [] WarningString, String CurrentDevice, ResourceBundle Bundle);
    
    /**
     * Edits CfgBuf in place before the configuration is written.
     */
    public void AdjustConfigWrites(byte[] CfgBuf, String CurrentProductID);

    /**
     * True means code protection cannot be removed once it is set, so callers can warn before
     * programming.
     */
    public boolean CPIsPermanent(String CurrentDevice);
}

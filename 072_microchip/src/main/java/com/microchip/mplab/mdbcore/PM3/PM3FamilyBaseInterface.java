/*
 * Declares per-family hooks for reordering memory buffers before sending and after receiving,
 * sizing transfers, deriving config bits and device data, and checking or adjusting config values.
 * PM3FamilyBase provides pass-through or throwing defaults for every hook.
 */
package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.crownkingx.xField;

import java.util.Map;
import java.util.ResourceBundle;

public interface PM3FamilyBaseInterface {

    /**
     * Short status codes, of the same type that CheckConfigValues returns.
     */
    public static final short CFG_OK = 0;
    public static final short CFG_MUST_CHANGE = 1;
    public static final short CFG_POSSIBLE_CONFLICT = 2;

    /**
     * Send adjusters return only a byte count, so any reordering has to be done inside pBuf
     * itself.
     */
    public int AdjPgmMemByteOrderForSend(byte[] pBuf, int NumBytes);

    public int AdjEEMemByteOrderForSend(byte[] pBuf, int NumBytes);

    public int AdjCfgMemByteOrderForSend(byte[] pBuf, int NumBytes);

    public int AdjUserIDByteOrderForSend(byte[] pBuf, int NumBytes);

    /**
     * Receive adjusters return the buffer to use, which may be the array passed in; only the
     * program-memory variant takes its count as long.
     */
    public byte[] AdjPgmMemByteOrderAfterReceive(long StartAddress, byte[] pBuf, long NumBytes);

    public byte[] AdjEEMemByteOrderAfterReceive(long StartAddress, byte[] pBuf, int NumBytes);

    public byte[] AdjCFGMemByteOrderAfterReceive(long StartAddress, byte[] pBuf, int NumBytes);

    public byte[] AdjUserIDByteOrderAfterReceive(long StartAddress, byte[] pBuf, int NumBytes);

    public short[] GetCfgDDSBits(Map<Long, Long> CfgBitData, long CfgStartAddr, int CfgIncrement);

    public int GetActualMemByteSize(int MemType, int DataOriginalByteCnt);

    public PM3DevDataBaseInfo GetDDS(PM3DevDataBaseInfo DDSData);

    public boolean ExludeFromCfgMask(xField d);
    
    public boolean NormalizeDebugRegsStartAddr();
    
    public OpDescriptor AdjustOpDescriptor(OpDescriptor OP);

    public long MaskOffPgmMemWordBitSize(long Value);
    
    /**
     * Each of these three returns a long byte count, which PM3FamilyBase computes as (EndAddress -
     * StartAddress + 1) * BytesPerAddr.
     */
    public long GetNumBytesForPgmMemReceive(long StartAddress, long EndAddress, int BytesPerAddr);
    
    public long GetNumBytesForUserIDReceive(long StartAddress, long EndAddress, int BytesPerAddr);
    
    public long GetNumBytesForPgmMemReceiveRange(long StartAddress, long EndAddress, int BytesPerAddr);
    
    public int GetProgramBoundary();

    public short CheckConfigValues(byte[] bytesTocheck, String[] pMessage, String partNumber, ResourceBundle resources);

    public void AdjustConfigWrites(byte[] CfgVals,String DeviceName);
    

}

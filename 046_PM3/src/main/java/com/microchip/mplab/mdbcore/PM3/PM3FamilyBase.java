/*
 * Default family behaviour for the programmer: byte-order adjusters pass data through unchanged,
 * receive sizes are an inclusive address span times bytes per address, and code protection is
 * reported as not permanent. Every other operation throws UnsupportedOperationException.
 */
package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.crownkingx.xField;

import java.util.Map;
import java.util.ResourceBundle;

public class PM3FamilyBase implements PM3FamilyBaseInterface{

    PM3DataInterface PM3Data;

    public PM3FamilyBase(){
    }

    /**
     * Leaves Buf untouched and reports the same byte count, so the data is neither reordered nor
     * resized.
     */
    public int AdjPgmMemByteOrderForSend(byte[] Buf, int NumBytes){
        return NumBytes;
    }

    public int AdjEEMemByteOrderForSend(byte[] Buf, int NumBytes){
        return NumBytes;
    }

    public int AdjCfgMemByteOrderForSend(byte[] Buf, int NumBytes){
        return NumBytes;
    }

    public int AdjUserIDByteOrderForSend(byte[] Buf, int NumBytes){
        return NumBytes;
    }

    /**
     * Returns the caller's own array, not a copy.
     */
    public byte[] AdjEEMemByteOrderAfterReceive(long StartAddress, byte[] Buf, int NumBytes){
        return Buf;
    }

    public byte[] AdjCFGMemByteOrderAfterReceive(long StartAddress, byte[] Buf, int NumBytes){
        return Buf;
    }

    public byte[] AdjUserIDByteOrderAfterReceive(long StartAddress, byte[] Buf, int NumBytes){
        return Buf;
    }

    public byte[] AdjPgmMemByteOrderAfterReceive(long StartAddress, byte[] Buf, long NumBytes){
        return Buf;
    }

    /**
     * Throws for any input; only a family that overrides it can be asked for config bits.
     */
    public short[] GetCfgDDSBits(Map<Long,Long> BitInfo, long CfgStartAddr, int Increment){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int GetActualMemByteSize(int MemType, int OriginalBytes){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public PM3DevDataBaseInfo GetDDS(PM3DevDataBaseInfo Data){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean ExludeFromCfgMask(xField field){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean NormalizeDebugRegsStartAddr(){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public OpDescriptor AdjustOpDescriptor(OpDescriptor OP){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public long MaskOffPgmMemWordBitSize(long Val){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public long GetNumBytesForPgmMemReceive(long StartAddr, long EndAddr, int BytesPerAddr){
        // The end address is inclusive: StartAddr 0x100 to EndAddr 0x1FF with 2 bytes per address
        // gives 256 × 2 = 512. BytesPerAddr is widened to long, so the product is computed in
        // long. EndAddr one below StartAddr yields 0, and lower values yield a negative count.
        return (EndAddr - StartAddr + 1) * BytesPerAddr;
    }

    public long GetNumBytesForUserIDReceive(long StartAddr, long EndAddr, int BytesPerAddr){
        return (EndAddr - StartAddr + 1) * BytesPerAddr;
    }

    public long GetNumBytesForPgmMemReceiveRange(long StartAddr, long EndAddr, int BytesPerAddr){
        return (EndAddr - StartAddr + 1) * BytesPerAddr;
    }

    public int GetProgramBoundary(){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public short CheckConfigValues(byte[] Vals, String[]  Message, String Device, ResourceBundle bundle){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void AdjustConfigWrites(byte[] Buf, String DeviceName){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Reports code protection as not permanent for any device name, including null.
     */
    public boolean CPIsPermanent(String DeviceName){
        return false;
    }

}

/*
 * Supplies default family behaviour for PM3FamilyBaseInterface. The byte-order adjusters leave
 * buffers untouched: send adjusters report the byte count they were given and receive adjusters
 * hand back the same array. The byte-count helpers multiply an inclusive address range by the
 * bytes per address. Every other operation throws UnsupportedOperationException, so a family
 * subclass must override it before any caller reaches it.
 */
package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.crownkingx.xField;

import java.util.Map;
import java.util.ResourceBundle;

public class PM3FamilyBase implements PM3FamilyBaseInterface {

    PM3DataInterface PM3Data;     //Not used in base class

    /**
     * Returns NumBytes unchanged and never touches Buf; the EE, config and user ID send variants
     * below do the same.
     */
    public int AdjPgmMemByteOrderForSend(byte[] Buf, int NumBytes) {
        return NumBytes;
    }

    public int AdjEEMemByteOrderForSend(byte[] Buf, int NumBytes) {
        return NumBytes;
    }

    public int AdjCfgMemByteOrderForSend(byte[] Buf, int NumBytes) {
        return NumBytes;
    }

    public int AdjUserIDByteOrderForSend(byte[] Buf, int NumBytes) {
        return NumBytes;
    }

    /**
     * Returns the same array object it was given; StartAddress and NumBytes are not read. The
     * other receive variants behave alike.
     */
    public byte[] AdjEEMemByteOrderAfterReceive(long StartAddress, byte[] Buf, int NumBytes) {
        return Buf;
    }

    public byte[] AdjCFGMemByteOrderAfterReceive(long StartAddress, byte[] Buf, int NumBytes) {
        return Buf;
    }

    public byte[] AdjUserIDByteOrderAfterReceive(long StartAddress, byte[] Buf, int NumBytes) {
        return Buf;
    }

    public byte[] AdjPgmMemByteOrderAfterReceive(long StartAddress, byte[] Buf, long NumBytes) {
        return Buf;
    }

    /**
     * These defaults throw instead of returning a value, so a call on a family that does not
     * override them fails at run time.
     */
    public short[] GetCfgDDSBits(Map<Long, Long> BitInfo, long CfgStartAddr, int Increment) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int GetActualMemByteSize(int MemType, int OriginalBytes) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public PM3DevDataBaseInfo GetDDS(PM3DevDataBaseInfo Data) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean ExludeFromCfgMask(xField field) {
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

    /**
     * The range includes both ends. For example, StartAddr 0x100, EndAddr 0x1FF and BytesPerAddr 2
     * give (0x1FF - 0x100 + 1) * 2 = 256 * 2 = 512. The arithmetic is done in long, and an EndAddr
     * below StartAddr - 1 yields a negative count.
     */
    public long GetNumBytesForPgmMemReceive(long StartAddr, long EndAddr, int BytesPerAddr){
        return (((EndAddr - StartAddr + 1)) * BytesPerAddr);
    }

    /**
     * Uses the same inclusive formula as the program-memory count, and the Range variant below is
     * identical.
     */
    public long GetNumBytesForUserIDReceive(long StartAddr, long EndAddr, int BytesPerAddr){
        return (((EndAddr - StartAddr + 1)) * BytesPerAddr);
    }

    public long GetNumBytesForPgmMemReceiveRange(long StartAddr, long EndAddr, int BytesPerAddr) {
        return (((EndAddr - StartAddr + 1)) * BytesPerAddr);
    }

    public int GetProgramBoundary(){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public short CheckConfigValues(byte[] vals, String[] pMessage, String partNumber, ResourceBundle resources){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void AdjustConfigWrites(byte[] CfgVals,String DeviceName){
        throw new UnsupportedOperationException("Not supported yet.");
    }

}

/*
 * Keeps a device family's NMMR values in a CLNMMRs map, built from the inherited NewNMMRS, and
 * serves NMMR requests from it instead of from device reads. The read, write and after-halt
 * descriptors all cover one RI_NMMR block of CLNMMRs.ByteSize() bytes at address 0. Data read back
 * is handed to HandleNMMRReadData, which refreshes the map. Get/SetSpecialNMMRData move values
 * between caller buffers and the map by address, flipping byte order. GetNMMRMemObjectWrites turns
 * each map entry into its own write.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RIChicagolandFamily extends RIPIC32MZFamily {

    public RIChicagolandFamily() {
        super();
    }

    @Override
    public MemoryWriteInfo HasSpecialNMMRWriteInfo() {

        MemoryWriteInfo MemWI = new MemoryWriteInfo(CLNMMRs.ByteSize(), RIDataInterface.MemTypes.RI_NMMR, 0L);
        // The write descriptor carries the whole serialized register block.
        MemWI.DataBuf = CLNMMRs.GetMemberByteData();

        return MemWI;
    }

    @Override
    public MemoryWriteInfo HasSpecialNMMRReadInfo() {
        return new MemoryWriteInfo(CLNMMRs.ByteSize(), RIDataInterface.MemTypes.RI_NMMR, 0L);
    }

    @Override
    public boolean GetSpecialNMMRData(long StartAddress, long NumBytes, byte[] Buf, int Bytes) {

        byte[] TempBuf = new byte[10];
        IntOrLongVal Val = null;
        int i = 0;

        // Walks addresses in steps of each entry's width, 4 for int and 8 for long; for example,
        // an int entry then a long entry fill Buf bytes 0-3, then 4-11. It stops at the first
        // address with no entry, leaves the rest of Buf unchanged, and returns true in every case.
        while(i < NumBytes) {

            Val = CLNMMRs.GetValueAtAddr((int)(StartAddress+i));

            if(Val == null) break;

            if(Val.IsInt()) {
                // The stored value has its byte order flipped before it is converted to bytes.
                TempBuf = convert.IntToBuf(convert.IntFlipEndian(Val.IVal));
                System.arraycopy(TempBuf, 0, Buf, i, 4);
                i+=4;
            }
            else {
                TempBuf = convert.LongToBuf(convert.LongFlipEndian(Val.LVal));
                System.arraycopy(TempBuf, 0, Buf, i, 8);
                i+=8;
            }
        }

        return true;
    }

    @Override
    public boolean SetSpecialNMMRData(long StartAddress, long NumBytes, byte[] Buf, int Bytes) {

        boolean RetVal = true;
        byte[] TempBuf = new byte[8];
        IntOrLongVal Val = null;
        int i = 0;

        while(i < NumBytes) {

            Val = CLNMMRs.GetValueAtAddr((int)(StartAddress+i));

            // An address with no entry ends the loop, so any remaining bytes in Buf are ignored.
            if(Val == null) break;

            if(Val.IsInt()) {
                System.arraycopy(Buf, i, TempBuf, 0, 4);
                CLNMMRs.SetValueAtAddr((int)(StartAddress+i), convert.IntFlipEndian(convert.BufToInt(TempBuf)));
                i+=4;
            }
            else {
                System.arraycopy(Buf, i, TempBuf, 0, 8);
                CLNMMRs.SetValueAtAddr((int)(StartAddress+i), convert.LongFlipEndian(convert.BufToLong(TempBuf)));
                i+=8;
            }
        }

        return RetVal;
    }

    @Override
    public MemoryWriteInfo ReadNMMRMemAfterHalt() {
        return new MemoryWriteInfo(CLNMMRs.ByteSize(), RIDataInterface.MemTypes.RI_NMMR, 0L);
    }

    @Override
    public void HandleNMMRReadData(long StartAddress, long NumBytes, byte[] Buf) {
        // The whole buffer refreshes the map; StartAddress and NumBytes are not used.
        CLNMMRs.SetMemberByteData(Buf);
    }

    @Override
    public MemoryWriteInfo[] GetNMMRMemObjectWrites(int ByteSize) {

        Set s = CLNMMRs.GetMapSet();
        Iterator itr = s.iterator();
        int i = 0;
        // The array is sized to the map, so there is exactly one write per entry.
        MemoryWriteInfo[] MWI = new MemoryWriteInfo[CLNMMRs.GetMapSize()];

        while(itr.hasNext()) {
            MWI[i] = new MemoryWriteInfo();
            Map.Entry Me = (Map.Entry)itr.next();
            int Addr = ((Integer)(Me).getKey()).intValue();
            // The mask reads the int key as unsigned; for example, -4 becomes 0xfffffffc.
            MWI[i].StartAddress = (Addr) & 0xffffffffL;
            IntOrLongVal Value = (IntOrLongVal)Me.getValue();

            if(Value.IsInt())
                MWI[i].DataBuf = convert.IntToBuf(Value.GetIntVal());
            else
                MWI[i].DataBuf = convert.LongToBuf(Value.GetLongVal());

            MWI[i++].Type = RIDataInterface.MemTypes.RI_NMMR;
        }

        return MWI;
    }


    @Override
    public boolean CPIsPermanent(String DeviceName, String RevID) {
        // Returns false for every device name and revision.
        return false;
    }

    // Members

    protected RIChicagolandNMMRs CLNMMRs = new RIChicagolandNMMRs(NewNMMRS);
}

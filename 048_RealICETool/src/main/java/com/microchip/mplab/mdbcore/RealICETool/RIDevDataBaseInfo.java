/*
 * Holds one device's programming and debug parameters as a tree of nested records and converts the
 * whole tree to and from a fixed 334-byte image. The outer object owns one DeviceId, WaitTimes,
 * Latches, Voltages and MemGeneric record plus three shorts. Each record reports its ByteSize,
 * writes itself with GetMemberByteData and reads itself back with SetMemberByteData, and the outer
 * methods of the same names walk the records in a fixed order. The nested classes are inner
 * classes, so they reach the buffer helpers inherited from RIByteDataClass through the enclosing
 * instance. The Set/Get pairs read and write the shared record objects in place, and
 * GetContentsString renders the same tree as hex text.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

/**
 * ByteSize, GetMemberByteData and SetMemberByteData must list the same fields in the same order
 * and widths, at every level; a field added to one but not the others shifts every later offset,
 * and the other side then misreads the image.
 */
public class RIDevDataBaseInfo extends RIByteDataClass implements MemberByteData, ObjectContents {

    /**
     * Number of VersionIds slots; DeviceId allocates this many and serializes each one, giving 8 ×
     * 4 = 32 bytes.
     */
    public static final int MAXDEVICEIDS = 8;
    /**
     * Entry count of the RequiredBitsMask and BlankValue arrays in MemGeneric; each entry is a
     * short, so each array takes 10 × 2 = 20 bytes of the image.
     */
    public static final int GENCFGSIZE = 10;

    /**
     * Empty body: the nested records come from the field initializers at the bottom of the class,
     * which Java runs before this body, so they exist before any setter is called.
     */
    public RIDevDataBaseInfo() {
    }

    public void SetProcId(short Val) {
        ProcId = Val;
    }

    public short GetProcId() {
        return ProcId;
    }

    /**
     * OperationMode starts at 1, the value of opmodDEBUG, until this is called.
     */
    public void SetOperationMode(short Val) {
        OperationMode = Val;
    }

    public short GetOperationMode() {
        return OperationMode;
    }

    /**
     * Returns the live WaitTimes record, not a copy, so changes made through it show up in the
     * next GetMemberByteData.
     */
    public WaitTimes GetWaitTimes() {
        return waitTimes;
    }

    /**
     * Device identity record: an address, a mask, a value and eight version ids, written as 11
     * ints (44 bytes) in that order.
     */
    class DeviceId implements MemberByteData, ObjectContents {
        int Address;
        int Mask;
        int Value;
        int[] VersionIds;

        public DeviceId() {
            // Mask starts with every bit set (-1 is 0xFFFFFFFF) rather than zero, and VersionIds
            // gets its MAXDEVICEIDS slots here.
            Mask = -1;
            VersionIds = new int[MAXDEVICEIDS];
        }

        /**
         * 3 × 4 + 4 × 8 = 44 bytes.
         */
        public int ByteSize() {
            int Size = 0;
            Size += 4; // Address
            Size += 4; // Mask
            Size += 4; // Value
            Size += 4 * MAXDEVICEIDS; // VersionIds
            return Size;
        }

        /**
         * Reads ints at offsets 0, 4 and 8, then 12 through 40 in steps of 4; Data must hold at
         * least 44 bytes from its start, and VersionIds is filled in place so it keeps its length.
         */
        public void SetMemberByteData(byte[] Data) {
            int Index = 0;
            Address = ExtractIntFromBuffer(Data, Index, true);
            Index += 4;
            Mask = ExtractIntFromBuffer(Data, Index, true);
            Index += 4;
            Value = ExtractIntFromBuffer(Data, Index, true);
            Index += 4;
            for (int i = 0; i < MAXDEVICEIDS; i++) {
                VersionIds[i] = ExtractIntFromBuffer(Data, Index, true);
                Index += 4;
            }
        }

        @Override
        public byte[] GetMemberByteData() {
            // Writes in the same order SetMemberByteData reads; each AddToByteBuf call returns the
            // index just past what it wrote, which feeds the next call.
            int Index = 0;
            int i = 0;
            byte[] Buf = new byte[ByteSize()];
            Index = AddToByteBuf(Buf, Address, Index);
            Index = AddToByteBuf(Buf, Mask, Index);
            Index = AddToByteBuf(Buf, Value, Index);
            for (i = 0; i < MAXDEVICEIDS; i++) {
                Index = AddToByteBuf(Buf, VersionIds[i], Index);
            }
            return Buf;
        }

        public String GetContentsString() {
            String ContentStr = "";
            ContentStr += "Address = " + String.format("0x%08x", Address) + ",";
            // %04x is only a minimum width, so an int such as the default Mask of -1 prints all
            // eight digits, as 0xffffffff.
            ContentStr += " Mask = " + String.format("0x%04x", Mask) + ",";
            ContentStr += " Value = " + String.format("0x%04x", Value) + ",";
            for (int i = 0; i < MAXDEVICEIDS; i++) {
                // Each entry is labelled by its index, e.g. VersionIds3 = 0x....
                ContentStr += " VersionIds" + String.format("%d = 0x%04x", i, VersionIds[i]) + ",";
            }
            return ContentStr;
        }
    }

    public void SetDevIdAddress(int Val) {
        deviceId.Address = Val;
    }

    public void SetDevIdMask(int Val) {
        deviceId.Mask = Val;
    }

    public void SetDevIDValue(int Val) {
        deviceId.Value = Val;
    }

    /**
     * Copies Val into the first Val.length slots only when it has at most 8 entries; a longer
     * array is ignored with no error, a shorter one leaves the remaining slots unchanged, and a
     * null array throws NullPointerException on the length check.
     */
    public void SetDevIdVersionIds(int[] Val) {
        if (Val.length <= MAXDEVICEIDS) {
            for (int i = 0; i < Val.length; i++) {
                deviceId.VersionIds[i] = Val[i];
            }
        }
    }

    public int GetDevIdAddress() {
        return deviceId.Address;
    }

    public int GetDevIdMask() {
        return deviceId.Mask;
    }

    public int GetDevIdValue() {
        return deviceId.Value;
    }

    /**
     * Returns a fresh copy so later changes to it do not reach the stored ids; with the 8-slot
     * array the constructor builds, the length check passes and an 8-entry array comes back rather
     * than null.
     */
    public int[] GetDevIdVersionIds() {
        int[] RetVals = null;
        if (deviceId.VersionIds.length <= MAXDEVICEIDS) {
            RetVals = new int[deviceId.VersionIds.length];
            for (int i = 0; i < deviceId.VersionIds.length; i++) {
                RetVals[i] = deviceId.VersionIds[i];
            }
        }
        return RetVals;
    }

    /**
     * Seven wait values as shorts, 14 bytes, stored in declaration order.
     */
    class WaitTimes implements MemberByteData, ObjectContents {
        short PGMWAIT;
        short LVPGMWAIT;
        short EEDATAWAIT;
        short CFGWAIT;
        short IDWAIT;
        short ERASEWAIT;
        short LVERASEWAIT;

        /**
         * 7 × 2 = 14 bytes.
         */
        public int ByteSize() {
            int Size = 0;
            Size += 2; // PGMWAIT
            Size += 2; // LVPGMWAIT
            Size += 2; // EEDATAWAIT
            Size += 2; // CFGWAIT
            Size += 2; // IDWAIT
            Size += 2; // ERASEWAIT
            Size += 2; // LVERASEWAIT
            return Size;
        }

        public byte[] GetMemberByteData() {
            int Index = 0;
            int i = 0;
            byte[] Buf = new byte[ByteSize()];
            Index = AddToByteBuf(Buf, PGMWAIT, Index);
            Index = AddToByteBuf(Buf, LVPGMWAIT, Index);
            Index = AddToByteBuf(Buf, EEDATAWAIT, Index);
            Index = AddToByteBuf(Buf, CFGWAIT, Index);
            Index = AddToByteBuf(Buf, IDWAIT, Index);
            Index = AddToByteBuf(Buf, ERASEWAIT, Index);
            Index = AddToByteBuf(Buf, LVERASEWAIT, Index);
            return Buf;
        }

        /**
         * Reads shorts at offsets 0, 2, 4 and so on up to 12; Data needs at least 14 bytes.
         */
        public void SetMemberByteData(byte[] Data) {
            int Index = 0;
            PGMWAIT = ExtractShortFromBuffer(Data, Index, true);
            Index += 2;
            LVPGMWAIT = ExtractShortFromBuffer(Data, Index, true);
            Index += 2;
            EEDATAWAIT = ExtractShortFromBuffer(Data, Index, true);
            Index += 2;
            CFGWAIT = ExtractShortFromBuffer(Data, Index, true);
            Index += 2;
            IDWAIT = ExtractShortFromBuffer(Data, Index, true);
            Index += 2;
            ERASEWAIT = ExtractShortFromBuffer(Data, Index, true);
            Index += 2;
            LVERASEWAIT = ExtractShortFromBuffer(Data, Index, true);
        }

        public String GetContentsString() {
            String ContentStr = "";
            // For a negative short the formatter adds 2^16 before printing, so -1 shows as 0xffff
            // rather than with a sign.
            ContentStr += "PGMWAIT = " + String.format("0x%04x", PGMWAIT) + ",";
            ContentStr += " LVPGMWAIT = " + String.format("0x%04x", LVPGMWAIT) + ",";
            ContentStr += " EEDATAWAIT = " + String.format("0x%04x", EEDATAWAIT) + ",";
            ContentStr += " CFGWAIT = " + String.format("0x%04x", CFGWAIT) + ",";
            ContentStr += " IDWAIT = " + String.format("0x%04x", IDWAIT) + ",";
            ContentStr += " ERASEWAIT = " + String.format("0x%04x", ERASEWAIT) + ",";
            ContentStr += " LVERASEWAIT = " + String.format("0x%04x", LVERASEWAIT);
            return ContentStr;
        }
    }

    /**
     * Each setter here writes one field of the shared waitTimes record in place; the new value is
     * carried the next time the image is built.
     */
    public void SetPgmWait(short Val) {
        waitTimes.PGMWAIT = Val;
    }

    public void SetLVPPgmWait(short Val) {
        waitTimes.LVPGMWAIT = Val;
    }

    public void SetEedataWait(short Val) {
        waitTimes.EEDATAWAIT = Val;
    }

    public void SetCfgWait(short Val) {
        waitTimes.CFGWAIT = Val;
    }

    public void SetIdWait(short Val) {
        waitTimes.IDWAIT = Val;
    }

    public void SetEraseWait(short Val) {
        waitTimes.ERASEWAIT = Val;
    }

    public void SetLVEraseWait(short Val) {
        waitTimes.LVERASEWAIT = Val;
    }

    public short GetPgmWait() {
        return waitTimes.PGMWAIT;
    }

    public short GetLvpPgmWait() {
        return waitTimes.LVPGMWAIT;
    }

    public short GetEedataWait() {
        return waitTimes.EEDATAWAIT;
    }

    public short GetCfgWait() {
        return waitTimes.CFGWAIT;
    }

    public short GetIdWait() {
        return waitTimes.IDWAIT;
    }

    public short GetEraseWait() {
        return waitTimes.ERASEWAIT;
    }

    public short GetLVEraseWait() {
        return waitTimes.LVERASEWAIT;
    }

    /**
     * This outer EraseAlg, at image offset 62, is separate from MemGeneric.EraseAlg, which
     * SetMemGenericEraseAlg writes; nothing here keeps the two in step.
     */
    public void SetEraseAlg(short Val) {
        EraseAlg = Val;
    }

    public short GetEraseAlg() {
        return EraseAlg;
    }

    /**
     * Five single-byte values, 5 bytes, copied straight into the buffer with no helper, since one
     * byte needs no ordering.
     */
    class Latches implements MemberByteData, ObjectContents {
        public byte PgmMem;
        public byte DataMem;
        public byte CfgMem;
        public byte Userid;
        public byte RowErase;

        public int ByteSize() {
            int Size = 0;
            Size += 1; // PgmMem 
            Size += 1; // DataMem 
            Size += 1; // CfgMem 
            Size += 1; // Userid 
            Size += 1; // RowErase 
            return Size;
        }

        public byte[] GetMemberByteData() {
            int Index = 0;
            int i = 0;
            byte[] Buf = new byte[ByteSize()];
            // Bytes land at offsets 0 through 4 unchanged.
            Buf[Index++] = PgmMem;
            Buf[Index++] = DataMem;
            Buf[Index++] = CfgMem;
            Buf[Index++] = Userid;
            Buf[Index++] = RowErase;
            return Buf;
        }

        /**
         * Data needs at least 5 bytes; the last read does not advance Index because nothing
         * follows it.
         */
        public void SetMemberByteData(byte[] Data) {
            int Index = 0;
            PgmMem = Data[Index++];
            DataMem = Data[Index++];
            CfgMem = Data[Index++];
            Userid = Data[Index++];
            RowErase = Data[Index];
        }

        public String GetContentsString() {
            String ContentStr = "";
            // %02x on a Byte adds 2^8 to negative values, so (byte) -1 prints as 0xff.
            ContentStr += "PgmMem = " + String.format("0x%02x", PgmMem) + ", ";
            ContentStr += "DataMem = " + String.format("0x%02x", DataMem) + ", ";
            ContentStr += "CfgMem = " + String.format("0x%02x", CfgMem) + ", ";
            ContentStr += "Userid = " + String.format("0x%02x", Userid) + ", ";
            ContentStr += "RowErase = " + String.format("0x%02x", RowErase);
            return ContentStr;
        }
    }

    /**
     * The setters and getters below act on the single shared latches record.
     */
    public void SetPgmMem(byte Val) {
        latches.PgmMem = Val;
    }

    public void SetDataMem(byte Val) {
        latches.DataMem = Val;
    }

    public void SetCfgMem(byte Val) {
        latches.CfgMem = Val;
    }

    public void SetUserID(byte Val) {
        latches.Userid = Val;
    }

    public void SetRowErase(byte Val) {
        latches.RowErase = Val;
    }
    
    public byte GetPgmMem() {
        return latches.PgmMem;
    }

    public byte GetDataMem() {
        return latches.DataMem;
    }

    public byte GetCfgMem() {
        return latches.CfgMem;
    }

    public byte GetUserID() {
        return latches.Userid;
    }

    public byte GetRowErase() {
        return latches.RowErase;
    }

    // First define a class for VDD or VPP voltages
    class VoltagesMember implements MemberByteData, ObjectContents {
        /**
         * One byte each, 3 bytes per record; Voltages holds two of these records, one for VDD and
         * one for VPP.
         */
        byte Min;
        byte Max;
        byte Def;

        public int ByteSize() {
            int Size = 0;
            Size += 1; // Min
            Size += 1; // Max
            Size += 1; // Def
            return Size;
        }

        public byte[] GetMemberByteData() {
            int Index = 0;
            int i = 0;
            byte[] Buf = new byte[ByteSize()];
            Buf[Index++] = Min;
            Buf[Index++] = Max;
            Buf[Index++] = Def;
            return Buf;
        }

        public void SetMemberByteData(byte[] Data) {
            int Index = 0;
            Min = Data[Index++];
            Max = Data[Index++];
            Def = Data[Index];
        }

        public String GetContentsString() {
            String ContentStr = "";
            ContentStr += "Min = " + String.format("0x%02x", Min) + ", ";
            ContentStr += "Max = " + String.format("0x%02x", Max) + ", ";
            ContentStr += "Def = " + String.format("0x%02x", Def);
            return ContentStr;
        }
    } //end of class VoltagesMember

    /**
     * A VDD and a VPP record followed by three single bytes, 3 + 3 + 3 = 9 bytes: VDD at offsets
     * 0–2, VPP at 3–5, VddMinDef at 6, VddMaxDef at 7 and LvThresh at 8.
     */
    class Voltages implements MemberByteData, ObjectContents {
        public VoltagesMember VDD;
        public VoltagesMember VPP;
        public byte VddMinDef;
        public byte VddMaxDef;
        public byte LvThresh;

        /**
         * Both members are created here, so ByteSize and the byte methods can call into them with
         * no null checks.
         */
        public Voltages() {
            VDD = new VoltagesMember();
            VPP = new VoltagesMember();
        }

        public int ByteSize() {
            int Size = 0;
            Size += VDD.ByteSize();
            Size += VPP.ByteSize();
            Size += 1; // VddMinDef
            Size += 1; // VddMaxDef
            Size += 1; // LVThresh
            return Size;
        }

        public byte[] GetMemberByteData() {
            int Index = 0;
            byte[] Buf = new byte[ByteSize()];
            // AddToByteBuf takes the nested record itself and returns the index past its bytes, 3
            // after VDD, so VPP lands at offset 3.
            Index = AddToByteBuf(Buf, VDD, Index);
            Index = AddToByteBuf(Buf, VPP, Index);
            Buf[Index++] = VddMinDef;
            Buf[Index++] = VddMaxDef;
            Buf[Index++] = LvThresh;
            return Buf;
        }

        public void SetMemberByteData(byte[] Data) {
            int Index = 0;
            // One 3-byte scratch buffer serves both nested reads; that holds only while VDD and
            // VPP have the same size, and each copy overwrites the whole buffer before its read.
            byte[] Buf = new byte[VDD.ByteSize()];
            System.arraycopy(Data, Index, Buf, 0, VDD.ByteSize());
            VDD.SetMemberByteData(Buf);
            Index += VDD.ByteSize();
            System.arraycopy(Data, Index, Buf, 0, VPP.ByteSize());
            VPP.SetMemberByteData(Buf);
            Index += VPP.ByteSize();
            VddMinDef = Data[Index++];
            VddMaxDef = Data[Index++];
            LvThresh = Data[Index];
        }

        public String GetContentsString() {
            String ContentStr = "";
            ContentStr += "VDD = " + VDD.GetContentsString() + ", ";
            ContentStr += "VPP = " + VPP.GetContentsString() + ", ";
            ContentStr += "VddMinDef = " + String.format("0x%02x", VddMinDef) + ", ";
            ContentStr += "VddMaxDef = " + String.format("0x%02x", VddMaxDef) + ", ";
            ContentStr += "LvThresh = " + String.format("0x%02x", LvThresh);
            return ContentStr;
        }
    } //end of class Voltages

    /**
     * Sets the VDD minimum and also overwrites VddMinDef with the same value, so call
     * SetVDDMinDefVoltage after this one when the two must differ.
     */
    public void SetVDDVoltageMin(byte Val) {
        voltages.VDD.Min = Val;
        voltages.VddMinDef = Val;
    }

    /**
     * Sets the VDD maximum and also overwrites VddMaxDef, so a value set earlier through
     * SetVDDMaxDefVoltage is lost.
     */
    public void SetVDDVoltageMax(byte Val) {
        voltages.VDD.Max = Val;
        voltages.VddMaxDef = Val;
    }

    /**
     * Changes only VddMinDef; a later SetVDDVoltageMin overwrites it.
     */
    public void SetVDDMinDefVoltage(byte Val) {
        voltages.VddMinDef = Val;
    }

    public void SetVDDMaxDefVoltage(byte Val) {
        voltages.VddMaxDef = Val;
    }

    public void SetVDDVoltageDef(byte Val) {
        voltages.VDD.Def = Val;
    }

    public byte GetVDDVoltageMin() {
        return voltages.VDD.Min;
    }

    public byte GetVDDMinDefVoltage() {
        return voltages.VddMinDef;
    }

    public byte GetVDDMaxDefVoltage() {
        return voltages.VddMaxDef;
    }

    public byte GetVDDVoltageMax() {
        return voltages.VDD.Max;
    }

    public byte GetVDDVoltageDef() {
        return voltages.VDD.Def;
    }

    /**
     * Unlike the VDD setters, the VPP setters touch only the VPP record.
     */
    public void SetVPPVoltageMin(byte Val) {
        voltages.VPP.Min = Val;
    }

    public void SetVPPVoltageMax(byte Val) {
        voltages.VPP.Max = Val;
    }

    public void SetVPPVoltageDef(byte Val) {
        voltages.VPP.Def = Val;
    }

    public byte GetVPPVoltageMin() {
        return voltages.VPP.Min;
    }

    public byte GetVPPVoltageMax() {
        return voltages.VPP.Max;
    }

    public byte GetVPPVoltageDef() {
        return voltages.VPP.Def;
    }

    /**
     * An address range as two ints, start address then size, 8 bytes; MemGeneric keeps 21 of
     * these, each at the index given by a MemType constant.
     */
    class MemoryDesc implements MemberByteData, ObjectContents {
        int StartAddress;
        int Size;

        public int ByteSize() {
            // This local Size shadows the field Size; it totals 4 + 4 = 8 and does not read the
            // field.
            int Size = 0;
            Size += 4; // StartAddress 
            Size += 4; // Size 
            return Size;
        }

        public byte[] GetMemberByteData() {
            int Index = 0;
            int i = 0;
            byte[] Buf = new byte[ByteSize()];
            Index = AddToByteBuf(Buf, StartAddress, Index);
            Index = AddToByteBuf(Buf, Size, Index);
            return Buf;
        }

        /**
         * Data needs at least 8 bytes; the start address comes from offset 0 and the size from
         * offset 4.
         */
        public void SetMemberByteData(byte[] Data) {
            int Index = 0;
            StartAddress = ExtractIntFromBuffer(Data, Index, true);
            Index += 4;
            Size = ExtractIntFromBuffer(Data, Index, true);
        }

        public String GetContentsString() {
            String ContentStr = "";
            ContentStr += "StartAddress = " + String.format("0x%08x", StartAddress) + ", ";
            ContentStr += "Size = " + String.format("0x%08x", Size);
            return ContentStr;
        }
    }

    /**
     * An address, a bit mask and a value as three ints, 12 bytes; MemGeneric holds one of these as
     * BKBugBit.
     */
    class FuseBitDef implements MemberByteData, ObjectContents {
        int Address;
        int BitMask;
        int BitTrueValue;

        public int ByteSize() {
            int Size = 0;
            Size += 4; // Address 
            Size += 4; // BitMask 
            Size += 4; // BitTrueValue 
            return Size;
        }

        public byte[] GetMemberByteData() {
            int Index = 0;
            byte[] Buf = new byte[ByteSize()];
            Index = AddToByteBuf(Buf, Address, Index);
            Index = AddToByteBuf(Buf, BitMask, Index);
            Index = AddToByteBuf(Buf, BitTrueValue, Index);
            return Buf;
        }

        public void SetMemberByteData(byte[] Data) {
            int Index = 0;
            Address = ExtractIntFromBuffer(Data, Index, true);
            Index += 4;
            BitMask = ExtractIntFromBuffer(Data, Index, true);
            Index += 4;
            BitTrueValue = ExtractIntFromBuffer(Data, Index, true);
        }

        public String GetContentsString() {
            String ContentStr = "";
            ContentStr += "Address = " + String.format("0x%08x", Address) + ", ";
            ContentStr += "BitMask = " + String.format("0x%08x", BitMask) + ", ";
            ContentStr += "BitTrueValue = " + String.format("0x%08x", BitTrueValue);
            return ContentStr;
        }
    }

    /**
     * A short followed by six ints, 2 + 6 × 4 = 26 bytes; it is the largest nested record
     * MemGeneric reads, and MemGeneric sizes its scratch buffer from it.
     */
    class DevHdr implements MemberByteData, ObjectContents {
        short HeaderOnly;
        int HeaderDevId;
        int DevSelAdr;
        int DevSelVal;
        int CfgAddr;
        int CalAddr;
        int DeAddr;

        public int ByteSize() {
            int Size = 0;
            Size += 2; // HeaderOnly
            Size += 4; // HeaderDevId
            Size += 4; // DevSelAdr
            Size += 4; // DevSelVal
            Size += 4; // CfgAddr
            Size += 4; // CalAddr
            Size += 4; // DeAddr
            return Size;
        }

        public byte[] GetMemberByteData() {
            int Index = 0;
            byte[] Buf = new byte[ByteSize()];
            Index = AddToByteBuf(Buf, HeaderOnly, Index);
            Index = AddToByteBuf(Buf, HeaderDevId, Index);
            Index = AddToByteBuf(Buf, DevSelAdr, Index);
            Index = AddToByteBuf(Buf, DevSelVal, Index);
            Index = AddToByteBuf(Buf, CfgAddr, Index);
            Index = AddToByteBuf(Buf, CalAddr, Index);
            Index = AddToByteBuf(Buf, DeAddr, Index);
            return Buf;
        }

        public void SetMemberByteData(byte[] Data) {
            int Index = 0;
            // The ints after the leading short start at offsets 2, 6, 10 and so on, so the layout
            // packs fields with no alignment gaps.
            HeaderOnly = ExtractShortFromBuffer(Data, Index, true);
            Index += 2;
            HeaderDevId = ExtractIntFromBuffer(Data, Index, true);
            Index += 4;
            DevSelAdr = ExtractIntFromBuffer(Data, Index, true);
            Index += 4;
            DevSelVal = ExtractIntFromBuffer(Data, Index, true);
            Index += 4;
            CfgAddr = ExtractIntFromBuffer(Data, Index, true);
            Index += 4;
            CalAddr = ExtractIntFromBuffer(Data, Index, true);
            Index += 4;
            DeAddr = ExtractIntFromBuffer(Data, Index, true);
        }

        public String GetContentsString() {
            String ContentStr = "";
            ContentStr += "HeaderOnly = " + String.format("0x%04x", HeaderOnly) + ", ";
            ContentStr += "HeaderDevId = " + String.format("0x%08x", HeaderDevId) + ", ";
            ContentStr += "DevSelAdr = " + String.format("0x%08x", DevSelAdr) + ", ";
            ContentStr += "DevSelVal = " + String.format("0x%08x", DevSelVal) + ", ";
            ContentStr += "CfgAddr = " + String.format("0x%08x", CfgAddr) + ", ";
            ContentStr += "CalAddr = " + String.format("0x%08x", CalAddr) + ", ";
            ContentStr += "DeAddr = " + String.format("0x%08x", DeAddr);
            return ContentStr;
        }
    }
    
    /**
     * Five high bytes plus one padding byte, 6 bytes; with the padding, the MemoryDesc records
     * after it in MemGeneric start at an even offset (168 + 6 = 174).
     */
    class LatchesStructHighByte implements MemberByteData, ObjectContents{
        public byte PgmMemHighByte;
        public byte DataMemHighByte;
        public byte CfgMemHighByte;
        public byte UserIdHighByte;
        public byte RowEraseHighByte;
        public byte Padding ;
        
        public LatchesStructHighByte(){
            // Java already zeroes byte fields, so this only makes the padding value explicit;
            // SetMemberByteData later takes whatever byte the image holds.
            Padding = 0;
        }
        
        public int ByteSize() {
            // Fixed at 6, matching the six bytes written below.
            return 6;
        }

        public byte[] GetMemberByteData() {
            int Index = 0;
            int i = 0;
            byte[] Buf = new byte[ByteSize()];
            Buf[Index++] = PgmMemHighByte;
            Buf[Index++] = DataMemHighByte;
            Buf[Index++] = CfgMemHighByte;
            Buf[Index++] = UserIdHighByte;
            Buf[Index++] = RowEraseHighByte;
            Buf[Index++] = Padding;
            return Buf;
        }
        public void  SetMemberByteData(byte[] Data) {
            int Index = 0;
            PgmMemHighByte = Data[Index++];
            DataMemHighByte = Data[Index++];
            CfgMemHighByte = Data[Index++];
            UserIdHighByte = Data[Index++];
            RowEraseHighByte = Data[Index++];
            Padding = Data[Index];
        }

        public String GetContentsString() {
            String ContentStr = "";
            ContentStr += "PgmMemHighByte = " + String.format("0x%02x", PgmMemHighByte) + ", ";
            ContentStr += "DataMemHighByte = " + String.format("0x%02x", DataMemHighByte) + ", ";
            ContentStr += "CfgMemHighByte = " + String.format("0x%02x", CfgMemHighByte) + ", ";
            ContentStr += "UserIdHighByte = " + String.format("0x%02x", UserIdHighByte) + ", ";
            ContentStr += "RowEraseHighByte = " + String.format("0x%02x", RowEraseHighByte) + ", ";
            ContentStr += "Padding = " + String.format("0x%02x", Padding);
            return ContentStr; 
        }
    }       
    
    /**
     * Memory map and configuration block, serialized into a fixed 256-byte area at offset 78 of
     * the outer image. The named MemoryDesc fields and the MemoryDescriptors array refer to the
     * same objects, so an update through either one is seen by both.
     */
    public class MemGeneric implements MemberByteData, ObjectContents {
        public MemoryDesc ProgramMemory;
        public MemoryDesc DataMemory;
        public MemoryDesc IDMemory;
        public MemoryDesc ConfigMemory;
        public MemoryDesc TestMemory;
        public MemoryDesc TestAppMemory;
        public short PanelNumber;
        public short PanelSize;
        public short[] RequiredBitsMask;
        public short[] BlankValue;
        public int CalibrationAddress;
        public FuseBitDef BKBugBit;
        public short MinorAlg;
        public MemoryDesc ConfigBootMemory;
        public short DebugAlg;
        public DevHdr devHdr;
        public short EraseAlg;
        public int DevSpecificFlags;
        public MemoryDesc AuxMemory;
        public MemoryDesc CalibrationMemory;
        public LatchesStructHighByte LatchesHighByte;
        public MemoryDesc UpperBootAliasMemory;
        public MemoryDesc BootFlash1Memory;
        public MemoryDesc BootFlash2Memory;
        public MemoryDesc LowerBootCfgAltMemory;
        public MemoryDesc BootFlash1CfgMemory;
        public MemoryDesc BootFlash1CfgAltMemory;
        public MemoryDesc BootFlash2Cfgmemory;
        public MemoryDesc BootFlash2CfgAltmemory;
        public MemoryDesc BootFlash1MemoryLastPage;
        public MemoryDesc BootFlash2MemoryLastPage;
        public MemoryDesc LowerBootAliasMemoryLastPage;
        public MemoryDesc UpperBootAliasMemoryLastPage;
        /**
         * Index-addressed view of the named MemoryDesc fields, with the MemType constants as
         * indices.
         */
        public MemoryDesc[] MemoryDescriptors;

        public MemGeneric() {
            ProgramMemory = new MemoryDesc();
            DataMemory = new MemoryDesc();
            IDMemory = new MemoryDesc();
            ConfigMemory = new MemoryDesc();
            TestMemory = new MemoryDesc();
            TestAppMemory = new MemoryDesc();        
            // Both arrays hold GENCFGSIZE shorts and are written in full, so their lengths feed
            // straight into the 256-byte layout.
            RequiredBitsMask = new short[GENCFGSIZE];
            BlankValue = new short[GENCFGSIZE];
            BKBugBit = new FuseBitDef();
            ConfigBootMemory = new MemoryDesc();
            devHdr = new DevHdr();
            AuxMemory = new MemoryDesc();
            CalibrationMemory = new MemoryDesc();
            LatchesHighByte = new LatchesStructHighByte();
            UpperBootAliasMemory = new MemoryDesc();
            BootFlash1Memory = new MemoryDesc();
            BootFlash2Memory = new MemoryDesc();
            LowerBootCfgAltMemory = new MemoryDesc();
            BootFlash1CfgMemory = new MemoryDesc();
            BootFlash1CfgAltMemory = new MemoryDesc();
            BootFlash2Cfgmemory = new MemoryDesc();
            BootFlash2CfgAltmemory = new MemoryDesc();
            BootFlash1MemoryLastPage = new MemoryDesc();
            BootFlash2MemoryLastPage = new MemoryDesc();
            LowerBootAliasMemoryLastPage = new MemoryDesc();
            UpperBootAliasMemoryLastPage = new MemoryDesc();
            // 21 slots for MemType values 0 through 20; each slot is the same object as a named
            // field, e.g. MemoryDescriptors[MemTypeCal] is CalibrationMemory, so
            // SetCalibrationAddr and SetMemDescAddr(MemTypeCal, …) reach one record.
            MemoryDescriptors = new MemoryDesc[21];
            MemoryDescriptors[MemTypePGM] = ProgramMemory;
            MemoryDescriptors[MemTypeData] = DataMemory;
            MemoryDescriptors[MemTypeID] = IDMemory;
            MemoryDescriptors[MemTypeCFG] = ConfigMemory;
            MemoryDescriptors[MemTypeTEST] = TestMemory;
            MemoryDescriptors[MemTypeTESTAPP] = TestAppMemory;
            MemoryDescriptors[MemTypeCFGBOOT] = ConfigBootMemory;
            MemoryDescriptors[MemTypeAUX] = AuxMemory;
            MemoryDescriptors[MemTypeCal] = CalibrationMemory;
            MemoryDescriptors[MemTypeUpperBootAlias] = UpperBootAliasMemory;
            MemoryDescriptors[MemTypeBootFlash1] = BootFlash1Memory;
            MemoryDescriptors[MemTypeBootFlash2] = BootFlash2Memory;
            MemoryDescriptors[MemTypeLowerBootCfgAlt] = LowerBootCfgAltMemory;
            MemoryDescriptors[MemTypeBootFlash1Cfg] = BootFlash1CfgMemory;
            MemoryDescriptors[MemTypeBootFlash1CfgAlt] = BootFlash1CfgAltMemory;
            MemoryDescriptors[MemTypeBootFlash2Cfg] = BootFlash2Cfgmemory;
            MemoryDescriptors[MemTypeBootFlash2CfgAlt] = BootFlash2CfgAltmemory;
            MemoryDescriptors[MemTypeLowerBootAliasLastPage] = LowerBootAliasMemoryLastPage;
            MemoryDescriptors[MemTypeBootFlash1LastPage] = BootFlash1MemoryLastPage;
            MemoryDescriptors[MemTypeBootFlash2LastPage] = BootFlash2MemoryLastPage;
            MemoryDescriptors[MemTypeUpperBootAliasLastPage] = UpperBootAliasMemoryLastPage;
        }

        /**
         * Fixed at 256 although the fields written below total 254 bytes; the last 2 bytes stay
         * zero because Java zero-fills new arrays, and SetMemberByteData never reads them.
         */
        public int ByteSize() {
            return 256;
        }


        public byte[] GetMemberByteData() {
            int Index = 0;
            int i = 0;
            byte[] Buf = new byte[ByteSize()];
            // Indices 0–5 come first, 6 × 8 = 48 bytes; indices 6, 7 and 8 are written later under
            // their named fields ConfigBootMemory, AuxMemory and CalibrationMemory.
            for (i = 0; i < 6; i++) {
                Index = AddToByteBuf(Buf, MemoryDescriptors[i], Index);
            }
            // Offsets so far: PanelNumber at 48, PanelSize at 50, RequiredBitsMask at 52–71,
            // BlankValue at 72–91 and CalibrationAddress at 92.
            Index = AddToByteBuf(Buf, PanelNumber, Index);
            Index = AddToByteBuf(Buf, PanelSize, Index);
            for (i = 0; i < GENCFGSIZE; i++) {
                Index = AddToByteBuf(Buf, RequiredBitsMask[i], Index);
            }
            for (i = 0; i < GENCFGSIZE; i++) {
                Index = AddToByteBuf(Buf, BlankValue[i], Index);
            }
            Index = AddToByteBuf(Buf, CalibrationAddress, Index);
            // BKBugBit at 96, MinorAlg at 108, ConfigBootMemory at 110, DebugAlg at 118, devHdr at
            // 120, EraseAlg at 146, DevSpecificFlags at 148, AuxMemory at 152, CalibrationMemory
            // at 160 and LatchesHighByte at 168.
            Index = AddToByteBuf(Buf, BKBugBit, Index);
            Index = AddToByteBuf(Buf, MinorAlg, Index);
            Index = AddToByteBuf(Buf, ConfigBootMemory, Index);
            Index = AddToByteBuf(Buf, DebugAlg, Index);
            Index = AddToByteBuf(Buf, devHdr, Index);
            Index = AddToByteBuf(Buf, EraseAlg, Index);
            Index = AddToByteBuf(Buf, DevSpecificFlags, Index);
            Index = AddToByteBuf(Buf, AuxMemory, Index);
            Index = AddToByteBuf(Buf, CalibrationMemory, Index);
            Index = AddToByteBuf(Buf, LatchesHighByte, Index);            
            // Indices 9 through 18 fill offsets 174–253; indices 19 and 20 are not part of the
            // image, so values set for them through SetMemDescAddr or SetMemDescSize stay in
            // memory only.
            for (i = 9; i < 19; i++) {
                Index = AddToByteBuf(Buf, MemoryDescriptors[i], Index);
            }
            return Buf;
        }

        /**
         * Data must reach at least offset 253; if it is shorter, a copy partway through throws
         * IndexOutOfBoundsException and the fields read before that point keep their new values.
         */
        public void SetMemberByteData(byte[] Data) {
            int Index = 0;
            // One 26-byte scratch buffer, sized from devHdr as the largest nested record, is
            // reused for every nested read; each copy fills only the leading ByteSize() bytes and
            // each nested reader looks no further, so leftover bytes from an earlier, larger copy
            // are never read.
            byte[] Buf = new byte[devHdr.ByteSize()];
            int i;
            for (i = 0; i < 6; i++) {
                System.arraycopy(Data, Index, Buf, 0, MemoryDescriptors[i].ByteSize());
                MemoryDescriptors[i].SetMemberByteData(Buf);
                Index += MemoryDescriptors[i].ByteSize();
            }
            PanelNumber = ExtractShortFromBuffer(Data, Index, true);
            Index += 2;
            PanelSize = ExtractShortFromBuffer(Data, Index, true);
            Index += 2;
            for (i = 0; i < GENCFGSIZE; i++) {
                RequiredBitsMask[i] = ExtractShortFromBuffer(Data, Index, true);
                Index += 2;
            }
            for (i = 0; i < GENCFGSIZE; i++) {
                BlankValue[i] = ExtractShortFromBuffer(Data, Index, true);
                Index += 2;

            }
            CalibrationAddress = ExtractIntFromBuffer(Data, Index, true);
            Index += 4;
            System.arraycopy(Data, Index, Buf, 0, BKBugBit.ByteSize());
            BKBugBit.SetMemberByteData(Buf);
            Index += BKBugBit.ByteSize();
            MinorAlg = ExtractShortFromBuffer(Data, Index, true);
            Index += 2;
            System.arraycopy(Data, Index, Buf, 0, ConfigBootMemory.ByteSize());
            ConfigBootMemory.SetMemberByteData(Buf);
            Index += ConfigBootMemory.ByteSize();
            DebugAlg = ExtractShortFromBuffer(Data, Index, true);
            Index += 2;
            System.arraycopy(Data, Index, Buf, 0, devHdr.ByteSize());
            devHdr.SetMemberByteData(Buf);
            Index += devHdr.ByteSize();
            EraseAlg = ExtractShortFromBuffer(Data, Index, true);
            Index += 2;
            DevSpecificFlags = ExtractIntFromBuffer(Data, Index, true);
            Index += 4;
            System.arraycopy(Data, Index, Buf, 0, AuxMemory.ByteSize());
            AuxMemory.SetMemberByteData(Buf);
            Index += AuxMemory.ByteSize();
            System.arraycopy(Data, Index, Buf, 0, CalibrationMemory.ByteSize());
            CalibrationMemory.SetMemberByteData(Buf);
            Index += CalibrationMemory.ByteSize();
            System.arraycopy(Data, Index, Buf, 0, LatchesHighByte.ByteSize());
            LatchesHighByte.SetMemberByteData(Buf);
            Index += LatchesHighByte.ByteSize();
            // Reads back indices 9–18 into the same objects as the named boot fields, matching the
            // write loop; indices 19 and 20 keep their in-memory values.
            for (i = 9; i < 19; i++) {
                System.arraycopy(Data, Index, Buf, 0, MemoryDescriptors[i].ByteSize());
                MemoryDescriptors[i].SetMemberByteData(Buf);
                Index += MemoryDescriptors[i].ByteSize();
            }
        }

        /**
         * Puts one item per line, while nested records print their own fields comma-separated on a
         * single line; descriptors are labelled by array index, e.g. MemoryDescriptors9.
         */
        public String GetContentsString() {
            String ContentStr = "";
            for (int i = 0; i < 6; i++) {
                ContentStr += String.format("MemoryDescriptors%d = ", i) + MemoryDescriptors[i].GetContentsString() + "\n";
            }
            ContentStr += "PanelNumber = " + String.format("0x%04x", PanelNumber) + "\n";
            ContentStr += "PanelSize = " + String.format("0x%04x", PanelSize) + "\n";
            for (int i = 0; i < GENCFGSIZE; i++) {
                ContentStr += String.format("RequiredBitsMask%d = ", i) + String.format("0x%04x", RequiredBitsMask[i]) + "\n";
            }
            for (int i = 0; i < GENCFGSIZE; i++) {
                ContentStr += String.format("BlankValue%d = ", i) + String.format("0x%04x", BlankValue[i]) + "\n";
            }
            ContentStr += "CalibrationAddress = " + String.format("0x%08x", CalibrationAddress) + "\n";
            ContentStr += "BKBugBit = " + BKBugBit.GetContentsString() + "\n";
            ContentStr += "MinorAlg = " + String.format("0x%04x", MinorAlg) + "\n";
            ContentStr += "ConfigBootMemory = " + ConfigBootMemory.GetContentsString() + "\n";
            ContentStr += "DebugAlg = " + String.format("0x%04x", DebugAlg) + "\n";
            ContentStr += "devHdr = " + devHdr.GetContentsString() + "\n";
            ContentStr += "EraseAlg = " + String.format("0x%04x", EraseAlg) + "\n";
            ContentStr += "DevSpecificFlags = " + String.format("0x%08x", DevSpecificFlags) + "\n";
            ContentStr += "AuxMemory = " + AuxMemory.GetContentsString() + "\n";
            ContentStr += "CalibrationMemory = " + CalibrationMemory.GetContentsString() + "\n";
            ContentStr += "LatchesHighByte = " + LatchesHighByte.GetContentsString() + "\n";            
            for (int i = 9; i < 19; i++) {
                ContentStr += String.format("MemoryDescriptors%d = ", i) + MemoryDescriptors[i].GetContentsString() + "\n";
            }
            return ContentStr;

        }
    }
    
    /**
     * These accessors reach into memGeneric.LatchesHighByte; of its bytes, only the row-erase and
     * program-memory high bytes have setters and getters here.
     */
    public void SetLatchesHighByteRowErase( byte Val){
        memGeneric.LatchesHighByte.RowEraseHighByte  = Val;
    }
    
    public byte GetLatchesHighByteRowErase(){
        return memGeneric.LatchesHighByte.RowEraseHighByte;
    }
    public void SetLatchesHighBytePgmMem( byte Val){
        memGeneric.LatchesHighByte.PgmMemHighByte  = Val;
    }
    
    public byte GetLatchesHighBytePgmMem(){
        return memGeneric.LatchesHighByte.PgmMemHighByte;
    }
    
    /**
     * MemType is used directly as an array index, so it must be 0–20 or
     * ArrayIndexOutOfBoundsException is thrown; the write lands in the shared MemoryDesc, so the
     * named field sees it too.
     */
    public void SetMemDescAddr(int MemType , int Addr){
        memGeneric.MemoryDescriptors[ MemType ].StartAddress = Addr;
    }

    public void SetMemDescSize(int MemType , int Size ){
        memGeneric.MemoryDescriptors[ MemType ].Size = Size;
    }   

    public void SetPanelNumber( short Val){
        memGeneric.PanelNumber = Val;
    }

    public void SetPanelSize( short Val ){
        memGeneric.PanelSize = Val;
    }

    /**
     * Copies at most GENCFGSIZE values into the front of RequiredBitsMask; an array longer than 10
     * is ignored with no error, and a shorter one leaves the later entries as they were.
     */
    public void SetRequiredBitsmasks(short[] Vals){
        int i = 0;
        if ( Vals.length <= GENCFGSIZE )
            for ( i = 0; i < Vals .length; i++ )
                memGeneric.RequiredBitsMask[ i ] = Vals[ i ];
    }

    /**
     * Writes the same BlankValue array as SetBlankVals, with the same length rule; whichever of
     * the two runs last sets the values.
     */
    public void SetInitValCfgBits(short[] Vals){
        int i = 0;
        if ( Vals.length <= GENCFGSIZE )
            for ( i = 0; i < Vals .length; i++ )
                memGeneric.BlankValue[ i ] = Vals[ i ];
    }
    
    public void SetBlankVals(short[] Vals){
        int i = 0;
        if ( Vals.length <= GENCFGSIZE )
            for ( i = 0; i < Vals .length; i++ )
                memGeneric.BlankValue[ i ] = Vals[ i ];
    }    
    
    /**
     * Sets CalibrationAddress and the start of CalibrationMemory (MemoryDescriptors[MemTypeCal])
     * together; both go into the image, at offsets 92 and 160 of the MemGeneric block.
     */
    public void SetCalibrationAddr( int Val ){
        memGeneric.CalibrationAddress= Val;
        memGeneric.CalibrationMemory.StartAddress = Val;
    }
    /**
     * Sets only the size of CalibrationMemory; its start comes from SetCalibrationAddr or
     * SetMemDescAddr.
     */
    public void SetCalibrationSize( int Size ){
        memGeneric.CalibrationMemory.Size = Size;
    }

    
    /**
     * The BKBugBit setters fill the three ints of the FuseBitDef at MemGeneric offset 96.
     */
    public void SetBKBugBitAddr( int Val ){
         memGeneric.BKBugBit.Address = Val;
    }
    public void SetBKBugMask( int Val ){
         memGeneric.BKBugBit.BitMask = Val;
    }
        public void SetBKBugVal( int Val ){
         memGeneric.BKBugBit.BitTrueValue = Val;
    }

    public void SetMinorAlg( short Val ){
        memGeneric.MinorAlg = Val;
    }

    public void SetDebugAlg( short Val ){
        memGeneric.DebugAlg = Val;
    }

    /**
     * Each DevHdr setter writes one field of memGeneric.devHdr, held at MemGeneric offset 120.
     */
    public void SetDevHdrHeaderOnly( short Val){
        memGeneric.devHdr.HeaderOnly = Val;
    }

    public void SetDevHdrHeaderDevId( int Val){
        memGeneric.devHdr.HeaderDevId = Val;
    }

    public void SetDevHdrDevSelAddr( int Val){
        memGeneric.devHdr.DevSelAdr = Val;
    }

    public void SetDevHdrDevSelVal( int Val){
        memGeneric.devHdr.DevSelVal = Val;
    }
    
    public void SetDevHdrCfgAddr( int Val){
        memGeneric.devHdr.CfgAddr = Val;
    }

    public void SetDevHdrCalAddr( int Val){
        memGeneric.devHdr.CalAddr = Val;
    }

    public void SetDevHdrDeAddr( int Val){
        memGeneric.devHdr.DeAddr = Val;
    }

    /**
     * This is MemGeneric's EraseAlg at MemGeneric offset 146, not the outer EraseAlg that
     * SetEraseAlg writes.
     */
    public void SetMemGenericEraseAlg( short Val ){
         memGeneric.EraseAlg = Val;
    }

    
    /**
     * Same index rule as SetMemDescAddr: MemType outside 0–20 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int GetMemDescAddr(int MemType){
        return memGeneric.MemoryDescriptors[ MemType ].StartAddress;
    }

    public int GetMemDescSize(int MemType){
        return memGeneric.MemoryDescriptors[ MemType ].Size;
    }    

    public short GetPanelNumber(){
        return memGeneric.PanelNumber;
    }

    public short GetPanelSize(){
        return memGeneric.PanelSize;
    }

    /**
     * Returns a new copy; with the GENCFGSIZE-entry array the constructor builds, the length test
     * passes and a 10-entry array is returned rather than null.
     */
    public short[] GetRequiredBitsMasks(){
        short[] RetVals = null;
        int Length = memGeneric.RequiredBitsMask.length;
        if ( Length > 0 ){
            RetVals = new short[ Length ];
            for ( int i = 0; i < Length ; i++ )
                RetVals[ i ] = memGeneric.RequiredBitsMask[ i ];
        }
        return RetVals;
    }

    /**
     * Copy of BlankValue, holding whatever SetBlankVals, SetInitValCfgBits or the last
     * SetMemberByteData wrote.
     */
    public short[] GetBlankValues(){
        short[] RetVals = null;
        int Length = memGeneric.BlankValue.length;
        if ( Length > 0 ){
            RetVals = new short[ Length ];
            for ( int i = 0; i < Length ; i++ )
                RetVals[ i ] = memGeneric.BlankValue[ i ];
        }
        return RetVals;
    }

    public int GetCalibrationAddr(){
        return memGeneric.CalibrationAddress;
    }

    public int GetBKBugBitAddr(){
        return memGeneric.BKBugBit.Address;
    }

    public int GetBKBugMask(){
        return memGeneric.BKBugBit.BitMask;
    }

    public int GetBKBugVal(){
        return memGeneric.BKBugBit.BitTrueValue;
    }

    public short GetMinorAlg(){
        return memGeneric.MinorAlg;
    }

    public short GetDebugAlg(){
        return memGeneric.DebugAlg;
    }

    public short GetDevHdrHeaderOnly(){
        return memGeneric.devHdr.HeaderOnly;
    }

    public int GetDevHdrHeaderDevId(){
        return memGeneric.devHdr.HeaderDevId;
    }

    public int GetDevHdrDevSelAddr(){
        return memGeneric.devHdr.DevSelAdr;
    }

    public int GetDevHdrDevSelVal(){
        return memGeneric.devHdr.DevSelVal;
    }

    public int GetDevHdrCfgAddr(){
        return memGeneric.devHdr.CfgAddr;
    }

    public int GetDevHdrCalAddr(){
        return memGeneric.devHdr.CalAddr;
    }

    public int GetDevHdrDeAddr(){
        return memGeneric.devHdr.DeAddr;
    }

    public short GetMemGenericEraseAlg( ){
       return memGeneric.EraseAlg;
    }   
    


    /**
     * Totals 2 + 2 + 44 + 14 + 2 + 5 + 9 + 256 = 334 bytes, the length GetMemberByteData allocates
     * and SetMemberByteData needs.
     */
    public int ByteSize() {
        int Size = 0;
        Size += 2; // ProcId
        Size += 2; // OperationMode
        Size += deviceId.ByteSize(); // deviceId
        Size += waitTimes.ByteSize(); // waitTimes
        Size += 2; // EraseAlg
        Size += latches.ByteSize(); // latches
        Size += voltages.ByteSize(); // voltages
        Size += memGeneric.ByteSize(); // memGeneric
        return Size;
    }

    /**
     * Outer layout: ProcId at 0, OperationMode at 2, deviceId at 4, waitTimes at 48, EraseAlg at
     * 62, latches at 64, voltages at 69 and memGeneric at 78 through 333.
     */
    public byte[] GetMemberByteData() {
        int Index = 0;
        byte[] Buf = new byte[ByteSize()];
        Index = AddToByteBuf(Buf, ProcId, Index);
        Index = AddToByteBuf(Buf, OperationMode, Index);
        Index = AddToByteBuf(Buf, deviceId, Index);
        Index = AddToByteBuf(Buf, waitTimes, Index);
        Index = AddToByteBuf(Buf, EraseAlg, Index);
        Index = AddToByteBuf(Buf, latches, Index);
        Index = AddToByteBuf(Buf, voltages, Index);
        Index = AddToByteBuf(Buf, memGeneric, Index);
        return Buf;
    }

    /**
     * Data must hold at least 334 bytes; if it is shorter, the read fails partway, at the latest
     * on the final copy that needs bytes 78–333, and the fields read before the failure keep their
     * new values.
     */
    public void SetMemberByteData(byte[] Data) {
        int Index = 0;
        // Scratch buffer sized to memGeneric, the largest part at 256 bytes, so every nested copy
        // fits; as in MemGeneric, each nested reader uses only the leading bytes just copied.
        byte[] Buf = new byte[ memGeneric.ByteSize() ];
        ProcId = ExtractShortFromBuffer(Data, Index, true);
        Index += 2;
        OperationMode = ExtractShortFromBuffer(Data, Index, true);
        Index += 2;
        System.arraycopy(Data, Index, Buf, 0, deviceId.ByteSize());
        deviceId.SetMemberByteData(Buf);
        Index += deviceId.ByteSize();
        System.arraycopy(Data, Index, Buf, 0, waitTimes.ByteSize());
        waitTimes.SetMemberByteData(Buf);
        Index += waitTimes.ByteSize();
        EraseAlg = ExtractShortFromBuffer(Data, Index, true);
        Index += 2;
        System.arraycopy(Data, Index, Buf, 0, latches.ByteSize());
        latches.SetMemberByteData(Buf);
        Index += latches.ByteSize();
        System.arraycopy(Data, Index, Buf, 0, voltages.ByteSize());
        voltages.SetMemberByteData(Buf);
        Index += voltages.ByteSize();
        // memGeneric gets its 256-byte block starting at offset 78; nothing is read after it, so
        // Index is not advanced.
        System.arraycopy(Data, Index, Buf, 0, memGeneric.ByteSize());
        memGeneric.SetMemberByteData(Buf);
    }

    /**
     * Top-level items go one per line, and memGeneric's own multi-line text is embedded after its
     * label.
     */
    public String GetContentsString() {
        String ContentStr = "";
        ContentStr += "ProcId = " + String.format("0x%04x", ProcId) + "\n";
        ContentStr += "OperationMode = " + String.format("0x%04x", OperationMode) + "\n";
        ContentStr += "deviceId = " + deviceId.GetContentsString() + "\n";
        ContentStr += "waitTimes = " + waitTimes.GetContentsString() + "\n";
        ContentStr += "EraseAlg = " + String.format("0x%04x", EraseAlg) + "\n";
        ContentStr += "latches = " + latches.GetContentsString() + "\n";
        ContentStr += "voltages = " + voltages.GetContentsString() + "\n";
        ContentStr += "memGeneric = " + memGeneric.GetContentsString() + "\n";
        return ContentStr;
    }

    public static final RIVer MinUseEXVersion = new RIVer((byte) 0, (byte) 3, (byte) 0, (byte) 0);
    // values for memory types
    public static final int MemTypePGM = 0;
    public static final int MemTypeData = 1;
    public static final int MemTypeID = 2;
    public static final int MemTypeCFG = 3;
    public static final int MemTypeTEST = 4;
    public static final int MemTypeTESTAPP = 5;
    public static final int MemTypeCFGBOOT = 6;
    public static final int MemTypeAUX = 7;
    public static final int MemTypeCal = 8;
    /**
     * The indices from here through 18 are the ones MemGeneric serializes in its final loop;
     * indices 6–8 are serialized under their named fields.
     */
    public static final int MemTypeUpperBootAlias = 9;
    public static final int MemTypeBootFlash1 = 10;
    public static final int MemTypeBootFlash2 = 11;
    public static final int MemTypeLowerBootCfgAlt = 12;
    public static final int MemTypeBootFlash1Cfg = 13;
    public static final int MemTypeBootFlash1CfgAlt = 14;
    public static final int MemTypeBootFlash2Cfg = 15;
    public static final int MemTypeBootFlash2CfgAlt = 16;
    public static final int MemTypeLowerBootAliasLastPage = 17;
    public static final int MemTypeBootFlash1LastPage = 18;
    /**
     * Values 19 and 20 have slots in MemoryDescriptors but are not part of the serialized
     * MemGeneric block.
     */
    public static final int MemTypeBootFlash2LastPage = 19;
    public static final int MemTypeUpperBootAliasLastPage = 20;
    // values for debug algs
    public static final int DEBUG_ALG_EN_MID_V1 = 0x0009;
    public static final int DEBUG_ALG_EN_MID_V2 = 0x0022;
    public static final int DEBUG_ALG_EN_MID_V3 = 0x0024;
    /**
     * Shares 0x0024 with DEBUG_ALG_EN_MID_V3, so a value comparison cannot tell the two apart and
     * a switch cannot list both as case labels.
     */
    public static final int DEBUG_ALG_10F320 = 0x0024;
    public static final int DEBUG_ALG_727 = 0x0019;
    public static final int DEBUG_ALG_16BIT_ICDV4 = 0x0003;
    // values for operation mode constants
    public static final int opmodDEBUG = 0x0001;
    /**
     * A different bit from opmodDEBUG; OperationMode starts at 1, which is opmodDEBUG.
     */
    public static final int opmodePROGRAM = 0x0002;
    // other constants related to db values
    public static final int IGNORE_MAX_VOLTAGE = 0x0001;
    /**
     * These flags are single distinct bits (1, 2, 4, 8), so several can be OR-ed into one int and
     * each tested with its own mask.
     */
    public static final int VPP_FIRST_MODE = 0x0002;
    public static final int HAS_ROWERASE_CMD = 0x0004;
    public static final int HAS_REVISION_ID = 0x0008;
    /**
     * Declared after the methods, yet Java runs these initializers in textual order when an
     * instance is built, before the empty constructor body runs.
     */
    protected short ProcId;
    protected short OperationMode = 1;
    /**
     * Each record is created once here and changed in place afterwards; accessors such as
     * GetWaitTimes hand out these same objects.
     */
    protected DeviceId deviceId = new DeviceId();
    protected WaitTimes waitTimes = new WaitTimes();
    protected short EraseAlg;
    protected Latches latches = new Latches();
    protected Voltages voltages = new Voltages();
    /**
     * Public, unlike the other records, so callers can reach memGeneric directly as well as
     * through the wrapper setters; both paths change the same object.
     */
    public MemGeneric memGeneric = new MemGeneric();

}

/*
 * Builds a fixed-layout binary device-description record from a parsed device description (xPIC)
 * and turns it into bytes. FillFromPIC is the entry point. It copies the processor id, device-id
 * location, programming wait times, latch counts, supply voltages, memory ranges and
 * configuration-word masks into inner member objects, and hands the two larger parts to
 * FillMemoryRanges and FillConfigInfo. Each inner class reports its own ByteSize and writes its
 * fields in a fixed order through AddToByteBuf, and GetMemberByteData joins them in sequence, so
 * the setters must run before the bytes are taken. The constructor must create the inner members
 * first, because every setter writes into them.
 */
package com.microchip.mplab.mdbcore.skde.other;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.MemTraits;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.Programming;
import com.microchip.crownking.edc.Region;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * All state lives in the protected fields declared at the end of the class. ByteSize must stay
 * equal to what GetMemberByteData writes, which is 196 bytes with the current members.
 */
public class DDS extends ByteDataClass implements MemberByteData {

    /**
     * Capacity of DeviceId.VersionIds. It fixes the device-id block at 4 * (3 + 8) = 44 bytes.
     */
    public static final int MAXDEVICEIDS = 8;
    /**
     * Number of configuration words stored and serialized in MemGeneric. ConfigInfo gathers up to
     * 16 words, but the setters copy only the first 10.
     */
    public static final int GENCFGSIZE = 10;
    //Memory Types
    public static final int MemTypePGM = 0;
    public static final int MemTypeData = 1;
    public static final int MemTypeID = 2;
    public static final int MemTypeCFG = 3;
    public static final int MemTypeTEST = 4;
    public static final int MemTypeTESTAPP = 5;
    /**
     * These constants index MemGeneric.MemoryDescriptors, so every value must stay below 7, the
     * array length. The MemTypeCFGBOOT descriptor is serialized last, after MinorAlg, not together
     * with the other six.
     */
    public static final int MemTypeCFGBOOT = 6;


    /**
     * Fills every serialized member from the device description in one pass. Values the
     * description does not supply are forced to 0: operation mode, low-voltage erase wait, erase
     * algorithm, panel fields, minor algorithm and LvThresh. Numbers are narrowed by casts that
     * keep only the low 16 or 8 bits, so a latch count of 300 would be stored as 44.
     */
    public void FillFromPIC(xPIC pic) {
        int procId = pic.getAsInteger("procid");
        SetProcId((short) procId);
        SetOperationMode((short) 0);

        Pair<Long, Long> devIdLongPair = pic.getDeviceIDRange();
        // Only the start of the device-id range is kept; its end is not used.
        SetDevIdAddress((int) devIdLongPair.first.longValue());
        SetDevIdMask((int) pic.getDeviceIDMask());
        SetDevIDValue((int) pic.getDeviceIDValue());
        // The waits and the erase latches come from the device's Programming element (0 when
        // the description has none).
        Programming pgm = pic.getProgramming();
        SetPgmWait((short) (pgm == null ? 0 : pgm.getPgmWait()));
        SetLVPPgmWait((short) (pgm == null ? 0 : pgm.getLvPgmWait()));
        SetEedataWait((short) (pgm == null ? 0 : pgm.getEedataWait()));
        SetCfgWait((short) (pgm == null ? 0 : pgm.getCfgWait()));
        SetIdWait((short) (pgm == null ? 0 : pgm.getUseridWait()));
        SetEraseWait((short) (pgm == null ? 0 : pgm.getEraseWait()));
        SetLVEraseWait((short) 0);
        SetEraseAlg((short) 0);
        SetPgmMem((byte) (int) pic.getPgmLatches());
        SetDataMem((byte) (int) pic.getEedataLatches());
        SetCfgMem((byte) (int) pic.getCfgLatches());
        SetUserID((byte) (int) pic.getUseridLatches());
        SetRowErase((byte) (pgm == null ? 0 : pgm.getEraseLatches()));

        // Voltages are stored as counts of 1/8 volt, and the int cast truncates toward zero. For
        // example, 5.0 V gives 40, and 3.3 V gives 26 (26.4 truncated).
        double res = 0.125; // resolution

        int data = (int) (pic.getPower().getVddMinVoltage() / res);
        // The byte cast keeps the low 8 bits, so a count above 127 reads back as a negative byte.
        // 13.0 V gives 104, which stays positive.
        SetVDDVoltageMin((byte) data);
        data = (int) (pic.getPower().getVddMaxVoltage() / res);
        SetVDDVoltageMax((byte) data);
        data = (int) (pic.getPower().getVddDefaultVoltage() / res);
        SetVDDVoltageDef((byte) data);
        data = (int) (pic.getPower().getVppMinVoltage() / res);
        SetVPPVoltageMin((byte) data);
        data = (int) (pic.getPower().getVppMaxVoltage() / res);
        SetVPPVoltageMax((byte) data);
        data = (int) (pic.getPower().getVppDefaultVoltage() / res);
        SetVPPVoltageDef((byte) data);
        data = (int) (pic.getPower().getVddMinDefaultVoltage() / res);
        // These two defaults have no setter, so they are written straight into the Voltages
        // member.
        voltages.VddMinDef = (byte) data;
        data = (int) (pic.getPower().getVddMaxDefaultVoltage() / res);
        voltages.VddMaxDef = (byte) data;
        voltages.LvThresh = 0;

        // FillMemoryRanges reads the program-address increment from MemTraits itself, so it needs
        // only the device.
        FillMemoryRanges(pic);
        SetPanelNumber((short) 0);
        SetPanelSize((short) 0);

        pic.getMemTraits();
        // A new ConfigInfo starts with all masks, blank values and debug-bit fields at 0. A device
        // without DCR data therefore leaves them at 0 here.
        ConfigInfo configInfo = new ConfigInfo();
        FillConfigInfo(pic, configInfo);
        // Only the first GENCFGSIZE (10) of ConfigInfo's 16 words are copied into the record.
        SetRequiredBitsmasks(configInfo.getRequiredBitsMask());
        SetBlankVals(configInfo.getInitValue());
        SetBKBugBitAddr(configInfo.getBkbugAddress()); 
        // The debug bit's address is an offset from the start of the DCR range, while its mask is
        // already shifted into place within that word.
        memGeneric.BKBugBit.setAddress(configInfo.getBkbugAddress());
        memGeneric.BKBugBit.setBitMask(configInfo.getBkbugMask());
        memGeneric.BKBugBit.setBitTrueValue(configInfo.getBkbugBitTrueValue());

        
        SetMinorAlg((short) 0);


    }

    /**
     * Sets the start and size of the program, data, ID, configuration, test and test-app
     * descriptors. The config-boot descriptor is not touched, so it keeps its earlier value (0 on
     * a new DDS). Program and test sizes are scaled by the program-address increment, while ID and
     * configuration sizes are the plain difference of the range ends.
     */
    private void FillMemoryRanges(PIC pic) {
        MemTraits memTraits = pic.getMemTraits();
                // get pgm stuff
                SetMemDescAddr(MemTypePGM, 0);
                // Stays 0 if no region has a matching ID, which gives a program size of 0.
                int maxPgmAddr = 0;
                List<Node> reg_nl = pic.getCodeRegions();
                for (Node nd : reg_nl) {
                    Region r = new Region(nd);
                    String regID = r.getID();
                    // When several regions match, the last one in list order wins, because each
                    // match overwrites maxPgmAddr.
                    if (regID.equals("pgmmem") ||
                            regID.equals("page") ||
                            regID.equals("program")) {
                        maxPgmAddr = (int) r.getEndAddr();
                    }
                }
                int pgmDivisor = (int) memTraits.getProgAddrInc();
                // Example: a last matching region ending at 0x2000 with an increment of 2 gives a
                // size of 0x4000.
                SetMemDescSize(MemTypePGM, maxPgmAddr * pgmDivisor);
                    // get data stuff
                SetMemDescAddr(MemTypeData, 0);
                SetMemDescSize(MemTypeData, 0);
                // get id stuff
                Pair<Long, Long> id = pic.getUserIDRange();
                SetMemDescAddr(MemTypeID, id.first.intValue());
                // Size is end minus start as returned by the range pair. For 0x200000 to 0x200008
                // that is 8.
                SetMemDescSize(MemTypeID, (int) (id.second - id.first));
                // get cfg stuff
                Pair<Long, Long> cfg = pic.getDCRRange();
                SetMemDescAddr(MemTypeCFG, cfg.first.intValue());
                SetMemDescSize(MemTypeCFG, (int) (cfg.second - cfg.first));
                // get test stuff
                Pair<Long, Long> test = pic.getTestRange();
                SetMemDescAddr(MemTypeTEST, test.first.intValue());
                // Unlike the ID and configuration sizes, the test size is multiplied by
                // pgmDivisor. A span of 0x10 with an increment of 2 gives 0x20.
                SetMemDescSize(MemTypeTEST, (int) (test.second - test.first) * pgmDivisor);
                // testapp stuff
                SetMemDescAddr(MemTypeTESTAPP, 0);
                SetMemDescSize(MemTypeTESTAPP, 0);
    }


    /**
     * Scratch holder that FillConfigInfo fills and FillFromPIC reads. The arrays are indexed by
     * configuration-word number, counted from the start of the DCR range.
     */
    class ConfigInfo {

        /**
         * Upper bound on configuration words. A DCR whose computed index reaches 16 makes
         * FillConfigInfo throw ArrayIndexOutOfBoundsException.
         */
        private final static int MAX_CONFIG_WORDS = 16;
        private short[] requiredBitsMask;
        /**
         * @return the initValue
         */
        public short[] getInitValue() {
            return initValue;
        }

        /**
         * @return the numCPFields
         */
        public int getNumCPFields() {
            return numCPFields;
        }

        /**
         * @return the numWords
         */
        public int getNumWords() {
            return numWords;
        }

        /**
         * @return the requiredBitsMask
         */
        public short[] getRequiredBitsMask() {
            return requiredBitsMask;
        }

        /**
         * @return the bkbugAddress
         */
        public int getBkbugAddress() {
            return bkbugAddress;
        }

        /**
         * @return the bkbugBitTrueValue
         */
        public int getBkbugBitTrueValue() {
            return bkbugBitTrueValue;
        }

        /**
         * @return the bkbugMask
         */
        public int getBkbugMask() {
            return bkbugMask;
        }
        private short[] initValue;
        private int numWords;
        private int numCPFields;
        /**
         * Offset in address units from the DCR range start, not a word index.
         */
        private int bkbugAddress;
        /**
         * Field mask already shifted to the field's bit position within its word.
         */
        private int bkbugMask;
        private int bkbugBitTrueValue;

        ConfigInfo() {
            requiredBitsMask = new short[MAX_CONFIG_WORDS];
            initValue = new short[MAX_CONFIG_WORDS];
            numWords = 0;
            numCPFields = 0;
            bkbugAddress = 0;
            bkbugMask = 0;
            bkbugBitTrueValue = 0;
            for (int i = 0; i < requiredBitsMask.length; i++) {
                requiredBitsMask[i] = 0;
            }
            for (int i = 0; i < initValue.length; i++) {
                initValue[i] = 0;
            }           
        }
    }

    /**
     * Does nothing when the device has no DCR data, leaving info at its zero defaults. Otherwise,
     * for each DCR address it stores the implemented-bits mask and the default value at the word
     * index. It then scans that DCR's fields for a debug-enable field and records that field's
     * location, mask and enabled value.
     */
    private void FillConfigInfo(PIC pic, ConfigInfo info) {
        if (pic.hasDCR()) {
            MemTraits memTraits = pic.getMemTraits();
            int pgmDivisor = (int) memTraits.getProgAddrInc();
            long baseAddr = pic.getDCRRange().first;

            Map<Long, Node> fuses = pic.getAddrOntoDCR();
            for (Map.Entry<Long, Node> memArea : fuses.entrySet()) {
                DCR dcr = new DCR(memArea.getValue());

                // Converts the address into a word index. With base 0x300000, key 0x300004 and an
                // increment of 2, the index is 2. An increment of 0 would throw
                // ArithmeticException.
                int index = (int) ((memArea.getKey() - baseAddr) / pgmDivisor);
                // Both casts keep only the low 16 bits of the implemented mask and of the default
                // value.
                info.requiredBitsMask[index] = (short) (long) dcr.getImpl();
                info.initValue[index] = (short) dcr.getDefault();
                for (Map.Entry<Long, Node> field : dcr.getPlaceOntoField().entrySet()) {
                    Node nd = field.getValue();
                    // The map key is the field's bit position within the word, and it is used
                    // below to shift the mask.
                    int shift = field.getKey().intValue();
                    Field fld = new Field(nd);
                    String fldName = fld.getName();
                    // The first two names must match exactly, while "Debug" ignores case. If
                    // several fields match, the last one processed overwrites the earlier results.
                    if (fldName.equals("BACKBUG") || fldName.equals("BKBUG") || fldName.equalsIgnoreCase("Debug")) {
                        // Unlike the word index, this offset is not divided by the increment. Key
                        // 0x300004 gives offset 4, where the index above is 2.
                        info.bkbugAddress = (int) (memArea.getKey() - pic.getDCRRange().first.intValue());
                        // For example, a one-bit mask 0x1 at position 7 gives 0x80.
                        info.bkbugMask = (int) (fld.getMask() << shift);
                        for (Node nd1 : fld.getOptions()) {
                            Option opt = new Option(nd1);
                            String optName = opt.getName();
                            // Only these two option names set the true value. If none match, it
                            // keeps 0 or the value found in an earlier matching field.
                            if (optName.equals("Enabled") || optName.equals("REAL ICE / ICD2 Debugger Enabled")) {
                                info.bkbugBitTrueValue = opt.getValue().intValue();
                            }
                        }
                    }
                }

            }

        } // hasDCR
    }
    //****************   ProcId **********************

    public void SetProcId(short Val) {
        ProcId = Val;
    }

    public short GetProcId() {
        return ProcId;
    }
    //****************   OperationMode **********************

    public void SetOperationMode(short Val) {
        OperationMode = Val;
    }

    public short GetOperationMode() {
        return OperationMode;
    }

    public void SetMemberByteData(byte[] Data) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Device-id block: the id's address, mask and value, followed by MAXDEVICEIDS version ids,
     * each written as an int.
     */
    class DeviceId implements MemberByteData {

        int Address;
        int Mask;
        int Value;
        int[] VersionIds;

        DeviceId() {
            VersionIds = new int[MAXDEVICEIDS];
        }

        @Override
        public int ByteSize() {
            // Each int counts four bytes: 4 * (3 + 8) = 44.
            return 4 * (3 + VersionIds.length);
        }

        @Override
        public byte[] GetMemberByteData() {
            int i, Index = 0;
            byte[] Buf = new byte[ByteSize()];
            Index = AddToByteBuf(Buf, Address, Index);
            Index = AddToByteBuf(Buf, Mask, Index);
            Index = AddToByteBuf(Buf, Value, Index);
            // Every slot is written, including version ids never set, which stay 0.
            for (i = 0; i < VersionIds.length; ++i) {
                Index = AddToByteBuf(Buf, VersionIds[i], Index);
            }

            return Buf;
        }

        public void SetMemberByteData(byte[] Data) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
    //****************   DevideId::ContainerClass **********************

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
     * Copies only when the array has at most MAXDEVICEIDS entries; a longer array is ignored
     * entirely. A shorter array overwrites only the leading slots and leaves the rest as they
     * were.
     */
    public void SetDevIdVersionIds(int[] Val) {
        int i;
        if (Val.length <= MAXDEVICEIDS) {
            for (i = 0; i < Val.length; ++i) {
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
     * Returns a new array holding a copy of the stored version ids, so later changes by the caller
     * do not reach the record.
     */
    public int[] GetDevIdVersionIds() {
        int i;
        int[] RetVals = null;
        if (deviceId.VersionIds.length <= MAXDEVICEIDS) {
            RetVals = new int[deviceId.VersionIds.length];
            for (i = 0; i < deviceId.VersionIds.length; ++i) {
                RetVals[i] = deviceId.VersionIds[i];
            }
        }
        return RetVals;
    }

    /**
     * Seven wait times stored as shorts and written in declaration order, 7 * 2 = 14 bytes.
     * FillFromPIC always sets LVERASEWAIT to 0.
     */
    class WaitTimes implements MemberByteData {

        short PGMWAIT;
        short LVPGMWAIT;
        short EEDATAWAIT;
        short CFGWAIT;
        short IDWAIT;
        short ERASEWAIT;
        short LVERASEWAIT;

        @Override
        public int ByteSize() {
            return 2 * 7;
        }

        @Override
        public byte[] GetMemberByteData() {
            int i, Index = 0;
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

        public void SetMemberByteData(byte[] Data) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
    //****************   WaitTimes::ContainerClass **********************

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
    //****************   EraseAlg **********************

    public void SetEraseAlg(short Val) {
        EraseAlg = Val;
    }

    public short GetEraseAlg() {
        return EraseAlg;
    }

    /**
     * Latch counts, one byte each, in the order program, data, configuration, user id, row erase.
     * That is 5 bytes, copied directly into the buffer without AddToByteBuf.
     */
    class Latches implements MemberByteData {

        public byte PgmMem;
        public byte DataMem;
        public byte CfgMem;
        public byte Userid;
        public byte RowErase;

        @Override
        public int ByteSize() {
            return 5;
        }

        @Override
        public byte[] GetMemberByteData() {
            int i, Index = 0;
            byte[] Buf = new byte[ByteSize()];
            Buf[Index++] = PgmMem;
            Buf[Index++] = DataMem;
            Buf[Index++] = CfgMem;
            Buf[Index++] = Userid;
            Buf[Index++] = RowErase;
            return Buf;
        }

        public void SetMemberByteData(byte[] Data) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
    //****************   Latches::ContainerClass **********************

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

    /**
     * Minimum, maximum and default of one supply. Each is a byte in 1/8-volt units, as FillFromPIC
     * computes them.
     */
    class VoltagesMember implements MemberByteData {

        byte Min;
        byte Max;
        byte Def;

        @Override
        public int ByteSize() {
            return 3;
        }

        @Override
        public byte[] GetMemberByteData() {
            int i, Index = 0;
            byte[] Buf = new byte[ByteSize()];
            Buf[Index++] = Min;
            Buf[Index++] = Max;
            Buf[Index++] = Def;

            return Buf;
        }

        public void SetMemberByteData(byte[] Data) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Serialized as VDD's three bytes, then VPP's three bytes, then VddMinDef, VddMaxDef and
     * LvThresh, for 2 * 3 + 3 = 9 bytes.
     */
    class Voltages implements MemberByteData {

        public VoltagesMember VDD;
        public VoltagesMember VPP;
        public byte VddMinDef;
        public byte VddMaxDef;
        public byte LvThresh;

        /**
         * Both supplies must exist before any SetVDD or SetVPP setter, or the serializer, touches
         * them.
         */
        Voltages() {
            VDD = new VoltagesMember();
            VPP = new VoltagesMember();
        }

        @Override
        public int ByteSize() {
            // Both members are VoltagesMember, so VDD's size stands for VPP's as well.
            return 2 * VDD.ByteSize() + 3;
        }

        @Override
        public byte[] GetMemberByteData() {
            int Index = 0;
            byte[] Buf = new byte[ByteSize()];
            Index = AddToByteBuf(Buf, VDD, Index);
            Index = AddToByteBuf(Buf, VPP, Index);
            Buf[Index++] = VddMinDef;
            Buf[Index++] = VddMaxDef;
            Buf[Index++] = LvThresh;
            return Buf;
        }

        public void SetMemberByteData(byte[] Data) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    public void SetVDDVoltageMin(byte Val) {
        voltages.VDD.Min = Val;
    }

    public void SetVDDVoltageMax(byte Val) {
        voltages.VDD.Max = Val;
    }

    public void SetVDDVoltageDef(byte Val) {
        voltages.VDD.Def = Val;
    }

    public byte GetVDDVoltageMin() {
        return voltages.VDD.Min;
    }

    public byte GetVDDVoltageMax() {
        return voltages.VDD.Max;
    }

    public byte GetVDDVoltageDef() {
        return voltages.VDD.Def;
    }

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
     * Start address and size of one memory area: two ints, 8 bytes.
     */
    class MemoryDesc implements MemberByteData {

        int StartAddress;
        int Size;

        @Override
        public int ByteSize() {
            return 8;
        }

        @Override
        public byte[] GetMemberByteData() {
            int i, Index = 0;
            byte[] Buf = new byte[ByteSize()];
            Index = AddToByteBuf(Buf, StartAddress, Index);
            Index = AddToByteBuf(Buf, Size, Index);
            return Buf;
        }

        public void SetMemberByteData(byte[] Data) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Location of a single fuse bit: word address, bit mask and the value meaning true. Three
     * ints, 12 bytes.
     */
    class FuseBitDef implements MemberByteData {

        int Address;
        int BitMask;
        int BitTrueValue;

        public void setAddress(int Address) {
            this.Address = Address;
        }

        public void setBitMask(int BitMask) {
            this.BitMask = BitMask;
        }

        public void setBitTrueValue(int BitTrueValue) {
            this.BitTrueValue = BitTrueValue;
        }

        @Override
        public int ByteSize() {
            return 12;
        }

        @Override
        public byte[] GetMemberByteData() {
            int Index = 0;
            byte[] Buf = new byte[ByteSize()];
            Index = AddToByteBuf(Buf, Address, Index);
            Index = AddToByteBuf(Buf, BitMask, Index);
            Index = AddToByteBuf(Buf, BitTrueValue, Index);
            return Buf;
        }

        public void SetMemberByteData(byte[] Data) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Header layout of one short followed by six ints. ByteSize 2 + 6 * 4 = 26 counts the short as
     * 2 bytes.
     */
    class DevHdr implements MemberByteData {

        short HeaderOnly;
        int HeaderDevId;
        int DevSelAdr;
        int DevSelVal;
        int CfgAddr;
        int CalAddr;
        int DeAddr;

        @Override
        public int ByteSize() {
            return 2 + 6 * 4;
        }

        @Override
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
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Memory-map and configuration part of the record. The named MemoryDesc fields and
     * MemoryDescriptors hold the same objects, so a change through either view shows in both.
     */
    class MemGeneric implements MemberByteData {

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
        public MemoryDesc[] MemoryDescriptors;

        public MemGeneric() {
            ProgramMemory = new MemoryDesc();
            DataMemory = new MemoryDesc();
            IDMemory = new MemoryDesc();
            ConfigMemory = new MemoryDesc();
            TestMemory = new MemoryDesc();
            TestAppMemory = new MemoryDesc();
            RequiredBitsMask = new short[GENCFGSIZE];
            BlankValue = new short[GENCFGSIZE];
            BKBugBit = new FuseBitDef();
            ConfigBootMemory = new MemoryDesc();
            // Slots are filled by MemType constant, and the setters below use that constant as the
            // index.
            MemoryDescriptors = new MemoryDesc[7];
            MemoryDescriptors[MemTypePGM] = ProgramMemory;
            MemoryDescriptors[MemTypeData] = DataMemory;
            MemoryDescriptors[MemTypeID] = IDMemory;
            MemoryDescriptors[MemTypeCFG] = ConfigMemory;
            MemoryDescriptors[MemTypeTEST] = TestMemory;
            MemoryDescriptors[MemTypeTESTAPP] = TestAppMemory;
            MemoryDescriptors[MemTypeCFGBOOT] = ConfigBootMemory;
        }

        @Override
        public int ByteSize() {
            // 7 descriptors * 8 = 56, debug bit 12, panel number and size 4, two arrays of 10
            // shorts 40, calibration address 4, minor algorithm 2. Total: 118 bytes.
            return 7 * MemoryDescriptors[0].ByteSize() + BKBugBit.ByteSize() + 2 * 2 + 2 * 2 * GENCFGSIZE + 4 + 2;
        }

        @Override
        public byte[] GetMemberByteData() {
            int i, Index = 0;
            byte[] Buf = new byte[ByteSize()];
            // The loop stops before MemTypeCFGBOOT, so descriptors 0 to 5 go first. The
            // config-boot descriptor is written at the very end, which is why the size still
            // counts seven descriptors.
            for (i = 0; i < MemTypeCFGBOOT; i++) {
                Index = AddToByteBuf(Buf, MemoryDescriptors[i], Index);
            }
            Index = AddToByteBuf(Buf, PanelNumber, Index);
            Index = AddToByteBuf(Buf, PanelSize, Index);
            for (i = 0; i < GENCFGSIZE; i++) {
                Index = AddToByteBuf(Buf, RequiredBitsMask[i], Index);
            }
            for (i = 0; i < GENCFGSIZE; i++) {
                Index = AddToByteBuf(Buf, BlankValue[i], Index);
            }
            // FillFromPIC does not set the calibration address, so it stays 0 unless
            // SetCalibrationAddr is called.
            Index = AddToByteBuf(Buf, CalibrationAddress, Index);
            Index = AddToByteBuf(Buf, BKBugBit, Index);
            Index = AddToByteBuf(Buf, MinorAlg, Index);
            Index = AddToByteBuf(Buf, ConfigBootMemory, Index);


            return Buf;
        }

        public void SetMemberByteData(byte[] Data) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
    //****************   MemGeneric::ContainerClass **********************

    public void SetMemDescAddr(int MemType, int Addr) {
        memGeneric.MemoryDescriptors[MemType].StartAddress = Addr;
    }

    public void SetMemDescSize(int MemType, int Size) {
        memGeneric.MemoryDescriptors[MemType].Size = Size;
    }

    public void SetPanelNumber(short Val) {
        memGeneric.PanelNumber = Val;
    }

    public void SetPanelSize(short Val) {
        memGeneric.PanelSize = Val;
    }

    /**
     * Copies min(length, 10) entries. From a 16-entry ConfigInfo array, words 10 to 15 are
     * dropped, and a shorter array leaves the remaining slots unchanged; SetBlankVals behaves the
     * same way.
     */
    public void SetRequiredBitsmasks(short[] Vals) {
        int i, len;
        len = Vals.length < GENCFGSIZE ? Vals.length : GENCFGSIZE;
        for (i = 0; i < len; ++i) {
            memGeneric.RequiredBitsMask[i] = Vals[i];
        }
    }

    public void SetBlankVals(short[] Vals) {
        int i, len;
        len = Vals.length < GENCFGSIZE ? Vals.length : GENCFGSIZE;
        for (i = 0; i < len; ++i) {
            memGeneric.BlankValue[i] = Vals[i];
        }
    }

    public void SetCalibrationAddr(int Val) {
        memGeneric.CalibrationAddress = Val;
    }

    public void SetBKBugBitAddr(int Val) {
        memGeneric.BKBugBit.Address = Val;
    }

    public void SetMinorAlg(short Val) {
        memGeneric.MinorAlg = Val;
    }

    public int GetMemDescAddr(int MemType) {
        return memGeneric.MemoryDescriptors[MemType].StartAddress;
    }

    public int GetMemDescSize(int MemType) {
        return memGeneric.MemoryDescriptors[MemType].Size;
    }

    public short GetPanelNumber() {
        return memGeneric.PanelNumber;
    }

    public short GetPanelSize() {
        return memGeneric.PanelSize;
    }

    /**
     * Returns a copy of the stored masks, so the caller cannot change the record through it. It
     * returns null only for a zero-length array, and GetBlankValues works the same way.
     */
    public short[] GetRequiredBitsMasks() {
        short[] RetVals = null;
        int i, Length = memGeneric.RequiredBitsMask.length;
        if (Length > 0) {
            RetVals = new short[Length];
            for (i = 0; i < Length; ++i) {
                RetVals[i] = memGeneric.RequiredBitsMask[i];
            }
        }
        return RetVals;
    }

    public short[] GetBlankValues() {
        short[] RetVals = null;
        int i, Length = memGeneric.BlankValue.length;
        if (Length > 0) {
            RetVals = new short[Length];
            for (i = 0; i < Length; ++i) {
                RetVals[i] = memGeneric.BlankValue[i];
            }
        }
        return RetVals;
    }

    public int GetCalibrationAddr() {
        return memGeneric.CalibrationAddress;
    }

    public int GetBKBugBitAddr() {
        return memGeneric.BKBugBit.Address;
    }

    public short GetMinorAlg() {
        return memGeneric.MinorAlg;
    }

    /**
     * Must match the bytes written by GetMemberByteData: 2 (ProcId) + 2 (OperationMode) + 44 + 14
     * + 2 (EraseAlg) + 5 + 9 + 118 = 196.
     */
    public int ByteSize() {
        int Size = 2;
        Size += 2;

        Size += deviceId.ByteSize();
        Size += waitTimes.ByteSize();

        Size += 2;
        Size += latches.ByteSize();
        Size += voltages.ByteSize();

        Size += memGeneric.ByteSize();
        return Size;
    }

    /**
     * Each AddToByteBuf call returns the index just past what it wrote, so the order of these
     * calls fixes the record layout. Reordering them changes where every later member lands.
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

    protected short ProcId;
    protected short OperationMode;
    protected DeviceId deviceId;
    protected WaitTimes waitTimes;
    protected short EraseAlg;
    protected Latches latches;
    protected Voltages voltages;
    protected MemGeneric memGeneric;

    /**
     * Creates the nested members that all setters and the serializer dereference. ProcId,
     * OperationMode and EraseAlg start at 0.
     */
    public DDS() {
        deviceId = new DeviceId();
        waitTimes = new WaitTimes();
        latches = new Latches();
        voltages = new Voltages();
        memGeneric = new MemGeneric();
    }
}

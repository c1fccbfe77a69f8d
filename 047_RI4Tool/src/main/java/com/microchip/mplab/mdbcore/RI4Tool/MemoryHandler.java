/*
 * Connects the tool's RI4 memory types to the MPLAB memory model of one assembly. The constructor
 * caches each physical memory the assembly has, and the GetMemory overloads map RI4 types or MPLAB
 * classes onto that cache. GetMemoryContent, SetMemoryContent, ReadWord and WriteWord read and
 * write through the cache, applying family address adjustment and field masks.
 * GetMemRangesForOperation and the SelectEntire methods build ordered range lists from used
 * ranges, user selections or whole memories, and GetNextChunk slices those lists into bounded
 * transfers. Static tables translate between RI4 types, MPLAB classes, controller types and
 * MEMTYPE, and the static bootIsROM flag is shared by all instances.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.crownking.Pair;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes.Type;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface.RI4MemTypes;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.DisjointedMemData;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.LoadHistory;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool.MEMTYPE;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryModel.LoadState;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.CalibrationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.Stack;
import com.microchip.mplab.mdbcore.memory.memorytypes.TestMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Subject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Instance lookups read only the PhysicalMemory fields filled at construction. They therefore
 * return null for any memory the assembly did not expose at that moment, and memories added to the
 * assembly later are never seen.
 */
public class MemoryHandler {

    public enum OpType {

        Program, Read
    }

    /**
     * Order matters here: the assembly must be taken from RData before UsedMemoryUtil is built and
     * before GetMemories runs its lookups. RData must be an RI4Data, because the log helper is
     * fetched through a cast that otherwise throws ClassCastException.
     */
    public MemoryHandler(RI4DataInterface RData) throws RIExceptions {
        Data = RData;
        assembly = Data.GetAssembly();
        Msgs = Data.GetRIMessages();
        Family = Data.GetFamily();
        UsedMemUtil = new UsedMemoryUtil(assembly);
        GetMemories();
        LA = ((RI4Data) Data).GetLogAssist();
    }

    /**
     * Looks up each memory class in the assembly and keeps its physical memory. A class the
     * assembly lacks leaves its field null, and every GetMemory branch that points at that field
     * then returns null.
     */
    protected void GetMemories() {

        MemoryModel Mem;

        if ((Mem = (MemoryModel) assembly.getLookup().lookup(ProgramMemory.class)) != null) {
            PgmMemory = Mem.GetPhysicalMemory();
        }

        if ((Mem = (MemoryModel) assembly.getLookup().lookup(CalibrationMemory.class)) != null) {
            CalMemory = Mem.GetPhysicalMemory();
        }

        if ((Mem = (MemoryModel) assembly.getLookup().lookup(ConfigurationBits.class)) != null) {
            CfgMemory = Mem.GetPhysicalMemory();
        }

        if ((Mem = (MemoryModel) assembly.getLookup().lookup(BootMemory.class)) != null) {
            bootIsROM = false;
            BtCfgMemory = Mem.GetPhysicalMemory();
            // bootIsROM is static and is only written when an assembly has boot memory. With no
            // boot memory it keeps whatever value an earlier instance left, and IsMemROM reads
            // that shared value.
            if (BtCfgMemory.IsROM()) {
                bootIsROM = true;
            }
        }

        if ((Mem = (MemoryModel) assembly.getLookup().lookup(UserID.class)) != null) {
            UserIdMemory = Mem.GetPhysicalMemory();
        }
        if ((Mem = (MemoryModel) assembly.getLookup().lookup(NMMR.class)) != null) {
            NMMRMemory = Mem.GetPhysicalMemory();
        }
        if ((Mem = (MemoryModel) assembly.getLookup().lookup(FileRegisters.class)) != null) {
            FileRegMemory = Mem.GetPhysicalMemory();
        }
        if ((Mem = (MemoryModel) assembly.getLookup().lookup(PeripheralMemory.class)) != null) {
            PeriphMemory = Mem.GetPhysicalMemory();
        }
        // EEData, FlashData and DataFlash all land in the single EEPROMMemory field and are
        // checked in that order. When more than one exists, the later lookup wins: DataFlash over
        // FlashData over EEData.
        if ((Mem = (MemoryModel) assembly.getLookup().lookup(EEData.class)) != null) {
            EEPROMMemory = Mem.GetPhysicalMemory();
        }
        if ((Mem = (MemoryModel) assembly.getLookup().lookup(FlashData.class)) != null) {
            EEPROMMemory = Mem.GetPhysicalMemory();
        }
        if ((Mem = (MemoryModel) assembly.getLookup().lookup(DataFlash.class)) != null) {
            EEPROMMemory = Mem.GetPhysicalMemory();
        }
        if ((Mem = (MemoryModel) assembly.getLookup().lookup(EmulationMemory.class)) != null) {
            EmulMemory = Mem.GetPhysicalMemory();
        }
        if ((Mem = (MemoryModel) assembly.getLookup().lookup(TestMemory.class)) != null) {
            MyTestMemory = Mem.GetPhysicalMemory();
        }
        if ((Mem = (MemoryModel) assembly.getLookup().lookup(Stack.class)) != null) {
            StackMemory = Mem.GetPhysicalMemory();
        }
        
    }

    /**
     * Maps an MPLAB memory class to a localized name for messages. Every test runs, so a class
     * that matches none of them, such as EmulationMemory or CalibrationMemory, keeps the
     * UNKNOWN_MEMTYPE text.
     */
    protected String GetMemoryName(Class Type) {
        String RetStr = Msgs.GetString("UNKNOWN_MEMTYPE");
        if (Type.equals(ProgramMemory.class)) {
            RetStr = Msgs.GetString("PROGRAM");
        }
        if (Type.equals(BootMemory.class)) {
            RetStr = Msgs.GetString("BOOTFLASH");
        }
        if (Type.equals(ConfigurationBits.class)) {
            RetStr = Msgs.GetString("CONFIGURATION");
        }
        if (Type.equals(DataFlash.class)) {
            RetStr = Msgs.GetString("DATA_FLASH");
        }
        if (Type.equals(EEData.class)) {
            RetStr = Msgs.GetString("EEDATA");
        }
        if (Type.equals(FlashData.class)) {
            RetStr = Msgs.GetString("FLASH_DATA");
        }
        if (Type.equals(TestMemory.class)) {
            RetStr = Msgs.GetString("TEST");
        }
        if (Type.equals(UserID.class)) {
            RetStr = Msgs.GetString("USERID");
        }
        if (Type.equals(FileRegisters.class)) {
            RetStr = Msgs.GetString("FILE_REGISTER");
        }
        if (Type.equals(NMMR.class)) {
            RetStr = Msgs.GetString("NMMR");
        }
        if (Type.equals(PeripheralMemory.class)) {
            RetStr = Msgs.GetString("PERIPHERAL");
        }
        if (Type.equals(Stack.class)) {
            RetStr = Msgs.GetString("STACK");
        }
        return RetStr;
    }
    /**
     * Gives the same naming for RI4 types. All boot-flash variants and low-power aliases report
     * BOOTFLASH, every boot configuration area reports CONFIGURATION, and RI_FBOOT reports
     * PROGRAM. Types not listed, such as RI_CAL, RI_DATA_FLASH or RI_RWW, get UNKNOWN_MEMTYPE;
     * GetMemoryContent puts this text into its failure message.
     */
    protected String GetMemoryName(RI4MemTypes Type) {
        String RetStr = Msgs.GetString("UNKNOWN_MEMTYPE");
        if (Type == RI4MemTypes.RI_PGM) {
            RetStr = Msgs.GetString("PROGRAM");
        }
        else if (Type == RI4MemTypes.RI_BTCFG) {
            RetStr = Msgs.GetString("BOOTFLASH");
        }
        else if (Type == RI4MemTypes.RI_LOWERBOOT_ALIAS) {
            RetStr = Msgs.GetString("BOOTFLASH");
        }
        else if (Type == RI4MemTypes.RI_UPPERBOOT_ALIAS) {
            RetStr = Msgs.GetString("BOOTFLASH");
        }
        else if (Type == RI4MemTypes.RI_BOOTFLASH1) {
            RetStr = Msgs.GetString("BOOTFLASH");
        }
        else if (Type == RI4MemTypes.RI_BOOTFLASH2) {
            RetStr = Msgs.GetString("BOOTFLASH");
        }
        else if (Type == RI4MemTypes.RI_CFG) {
            RetStr = Msgs.GetString("CONFIGURATION");
        }
        else if (Type == RI4MemTypes.RI_LOWERBOOT_CFG_ALT) {
            RetStr = Msgs.GetString("CONFIGURATION");
        }
        else if (Type == RI4MemTypes.RI_BOOTFLASH1_CFG) {
            RetStr = Msgs.GetString("CONFIGURATION");
        }
        else if (Type == RI4MemTypes.RI_BOOTFLASH1_CFG_ALT) {
            RetStr = Msgs.GetString("CONFIGURATION");
        }
        else if (Type == RI4MemTypes.RI_BOOTFLASH2_CFG) {
            RetStr = Msgs.GetString("CONFIGURATION");
        }
        else if (Type == RI4MemTypes.RI_BOOTFLASH2_CFG_ALT) {
            RetStr = Msgs.GetString("CONFIGURATION");
        }
        else if (Type == RI4MemTypes.RI_PERIPH) {
            RetStr = Msgs.GetString("PERIPHERAL");
        }
        else if (Type == RI4MemTypes.RI_USERID) {
            RetStr = Msgs.GetString("USERID");
        }
        else if (Type == RI4MemTypes.RI_EE) {
            RetStr = Msgs.GetString("EEDATA");
        }
        else if (Type == RI4MemTypes.RI_FILE) {
            RetStr = Msgs.GetString("FILE_REGISTER");
        }
        else if (Type == RI4MemTypes.RI_TEST) {
            RetStr = Msgs.GetString("TEST");
        }
        else if (Type == RI4MemTypes.RI_STACK) {
            RetStr = Msgs.GetString("STACK");
        }
        else if (Type == RI4MemTypes.RI_NMMR) {
            RetStr = Msgs.GetString("NMMR");
        }
        else if (Type == RI4MemTypes.RI_FBOOT) {
            RetStr = Msgs.GetString("PROGRAM");
        }
        else if (Type == RI4MemTypes.RI_LOWERBOOT_ALIAS) {
            RetStr = Msgs.GetString("BOOTFLASH");
        }
        else if (Type == RI4MemTypes.RI_LOWERBOOT_ALIAS_LP) {
            RetStr = Msgs.GetString("BOOTFLASH");
        }
        else if (Type == RI4MemTypes.RI_UPPERBOOT_ALIAS_LP) {
            RetStr = Msgs.GetString("BOOTFLASH");
        }
        else if (Type == RI4MemTypes.RI_BOOTFLASH1_LP) {
            RetStr = Msgs.GetString("BOOTFLASH");
        }
        else if (Type == RI4MemTypes.RI_BOOTFLASH2_LP) {
            RetStr = Msgs.GetString("BOOTFLASH");
        }
        return RetStr;
    }

    /**
     * Only RI_CFG is answered, with the load state of the cached configuration memory's model. Any
     * other type, or a device without configuration memory, returns null, so callers must handle
     * null.
     */
    public LoadState isMemoryLoaded(RI4MemTypes Type) {

        LoadState state = null;

        switch (Type) {

            case RI_CFG:
                if (CfgMemory != null) {
                    state = CfgMemory.GetMemoryModel().GetLoadState();
                }
            default:

        }
        return state;
    }

    /**
     * Asks the assembly's LoadHistory which ranges of the matching MPLAB class were loaded, and
     * returns true as soon as either end of the requested range falls inside one of them. Each
     * loaded range comes as a start address and a byte size, and the size is turned into an
     * address count using configuration memory's bytes per address. Example: start 0x1000, size 8
     * bytes and 2 bytes per address give rEnd 0x1003. With no LoadHistory or no ranges the result
     * is false.
     */
    public boolean isMemRangeLoaded(long rangeStart, long rangeEnd, RI4MemTypes type) {
        boolean retVal = false;

        int bpw = Data.GetMemDataBytesPerAddr(RI4MemTypes.RI_CFG);
        LoadHistory lHistory = Data.GetAssembly().getLookup().lookup(LoadHistory.class);
        if (lHistory != null) {
            // The type is mapped with the enum overload of RIMemToMPLABMem, so boot and other
            // unlisted types query program memory's load history.
            Collection<com.microchip.mplab.mdbcore.memory.MemoryRange> ranges = lHistory.getLoadedRanges(RIMemToMPLABMem(type));

            if (ranges != null && !ranges.isEmpty()) {
                for (com.microchip.mplab.mdbcore.memory.MemoryRange nextRange : ranges) {
                    long rStart = nextRange.Address();
                    long rEnd = rStart + (nextRange.Size() / bpw) - 1;
                    if ((rangeStart >= rStart && rangeStart <= rEnd) || (rangeEnd >= rStart && rangeEnd <= rEnd)) {
                        retVal = true;
                        break;
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * Returns the load history's ranges for the type's MPLAB class. The result is an empty list
     * when the assembly has no LoadHistory or the lookup throws; if LoadHistory itself returns
     * null, that null is passed straight through.
     */
    public Collection<com.microchip.mplab.mdbcore.memory.MemoryRange> getLoadedRanges(RI4MemTypes type) {
        Collection<com.microchip.mplab.mdbcore.memory.MemoryRange> retVal = new ArrayList<>();
        LoadHistory lHistory = Data.GetAssembly().getLookup().lookup(LoadHistory.class);
        try {
            if (lHistory != null) {
                retVal = lHistory.getLoadedRanges(RIMemToMPLABMem(type));
            }
        } catch (Exception e) {
            // any failure leaves the list empty
        }
        return retVal;
    }

    /**
     * Takes regions from a caller-owned work list until RI4ToolBase.MaxChunkSize bytes are filled,
     * and mutates Regions so it holds what remains; callers loop until this returns null. The
     * first pass takes every region whose whole buffer still fits, even after a larger one was
     * skipped, so the returned order can differ from the list order. Null comes back only when
     * Regions was empty on entry, because otherwise a region is either taken whole or split.
     */
    public ArrayList<MemRegionAndData> GetNextChunk(ArrayList<MemRegionAndData> Regions) {
        MPLABLogger.mplog.fine(EnterFunc + "GetNextChunk(ArrayList<MemRegionAndData>)");
        ArrayList<MemRegionAndData> MRADs = new ArrayList<>();
        int TotalBytes = 0;
        for (MemRegionAndData M : Regions) {
            // A region's buffer is counted whole; no region is split during this first pass.
            if (TotalBytes + M.Buffer.length <= RI4ToolBase.MaxChunkSize) {
                MRADs.add(M);
                TotalBytes += M.Buffer.length;
            }
        }
        // The chosen regions are removed after the scan because removing them inside the for-each
        // loop would throw ConcurrentModificationException.
        for (MemRegionAndData M : MRADs) {
            Regions.remove(M);
        }
        int LeftOver;
        // If space remains and regions are still waiting, the first waiting region is split. Its
        // buffer is known to be larger than LeftOver, since it failed the fit test when the
        // running total was no larger than it is now. Example: 100 bytes left and 4 bytes per
        // address give AddrOffset 25. The new piece then covers Start..Start+24 with the first 100
        // bytes, and the old region resumes at Start+25 with the rest.
        if (!Regions.isEmpty() && (LeftOver = RI4ToolBase.MaxChunkSize - TotalBytes) != 0) {
            MemRegionAndData OldMRD = Regions.remove(0);
            Memory Mem = GetMemory(RIMemToMPLABMem(OldMRD.range.Type));
            // Bytes per address come from the memory model as WordSize divided by WordIncrement;
            // for example, WordSize 4 and WordIncrement 2 give 2.
            int BytesPerAddr = Mem.GetMemoryModel().WordSize() / Mem.GetMemoryModel().WordIncrement();
            int AddrOffset = LeftOver / BytesPerAddr;
            MemoryRange NewMR = new MemoryRange(OldMRD.range.Start, (OldMRD.range.Start + AddrOffset) - 1, OldMRD.range.Type, OldMRD.range.isExternal, OldMRD.range.isWritable, OldMRD.range.isBackup);
            OldMRD.range.Start = OldMRD.range.Start + AddrOffset;
            byte[] Temp = Arrays.copyOf(OldMRD.Buffer, LeftOver);
            MemRegionAndData NewMRD = new MemRegionAndData(NewMR, Arrays.copyOf(OldMRD.Buffer, LeftOver), BytesPerAddr);
            OldMRD.Buffer = Arrays.copyOfRange(OldMRD.Buffer, LeftOver, OldMRD.Buffer.length);
            MRADs.add(NewMRD);
            // The remainder goes back at the head of Regions, so the next call continues from it.
            Regions.add(0, OldMRD);
        }
        MPLABLogger.mplog.fine(ExitFunc + "GetNextChunk(ArrayList<MemRegionAndData>)");
        if (MRADs.isEmpty()) {
            return null;
        } else {
            return MRADs;
        }
    }


    /**
     * Reads one word through the memory mapped to the type. Any failure is rethrown as a MAJOR
     * RIExceptions with an empty message, including the NullPointerException raised when the type
     * has no cached memory. The initial Long.MAX_VALUE is never returned, because the only exit
     * other than success throws.
     */
    public long ReadWord(RI4MemTypes Type1, long Addr) throws RIExceptions {
        long RetVal = Long.MAX_VALUE;

        try {
            RetVal = GetMemory(Type1).ReadWord(Addr);
        } catch (Exception Ex) {
            throw new RIExceptions("", RIExceptions.Type.MAJOR);
        }
        return RetVal;
    }

    /**
     * Writes one word through the memory mapped to the type. Failures are handled as in ReadWord:
     * any exception, including a missing memory, becomes a MAJOR RIExceptions with no message.
     */
    public void WriteWord(RI4MemTypes Type1, long Addr, long Val) throws RIExceptions {
        try {
            GetMemory(Type1).WriteWord(Addr, Val);
        } catch (Exception Ex) {
            throw new RIExceptions("", RIExceptions.Type.MAJOR);
        }
    }

    /**
     * Reads the inclusive range StartAddress..EndAddress from the mapped MPLAB memory into a new
     * buffer, then clears masked field bits in it. When no memory is mapped for the type it
     * returns null without throwing. Any exception during the read or the masking is replaced by a
     * MAJOR RIExceptions that names the memory and the range.
     */
    public byte[] GetMemoryContent(RI4MemTypes Type1, long StartAddress, long EndAddress, ArrayList<FieldVal> FVs) throws RIExceptions {
        MPLABLogger.mplog.finer(EnterFunc + "GetMemoryContent(MemTypes, long, long)");

        byte[] RetBuf = null;
        Memory Mem = null;
        long NumBytes = 0;

        Mem = GetMemory(Type1);

        if (Mem != null) {
            // A file-register read whose start address lies outside file-register memory is served
            // from program memory instead, while bytes per address are still taken for RI_FILE.
            if (Type1.equals(RI4MemTypes.RI_FILE)) {
                if (!Mem.IsValidAddress(StartAddress)) {
                    Mem = GetMemory(RI4MemTypes.RI_PGM);
                }
            }
        }
        try {
            if (Mem != null) {
                int BytesPerAddr;
                // Buffer size example: 2 bytes per address over 0x100..0x1FF gives 2 * 256 = 512
                // bytes. The family adjustment is applied only for the read and then undone, so
                // maskFieldVals works with the caller's address.
                BytesPerAddr = Data.GetMemDataBytesPerAddr(Type1);

                /* Keep the byte count within 32 bits */
                NumBytes = (BytesPerAddr * (EndAddress - StartAddress + 1)) & 0xFFFFFFFFL;
                /* Set the buffer size */
                RetBuf = new byte[(int) (NumBytes)];

                /* Adjust the start address for the family */
                StartAddress = Family.adjustStartAddr(Type1, StartAddress, false);

                /* Read the memory */
                if (Mem.Read(StartAddress, NumBytes, RetBuf) != NumBytes) {
                    // A short read is only logged at FINER level and the buffer is still returned;
                    // any byte Read did not fill keeps the zero value of the new array.
                    MPLABLogger.mplog.finer("RI4WARNING: GetMemoryContent did not return the correct number of bytes.");
                }

                /* Restore the start address */
                StartAddress = Family.adjustStartAddr(Type1, StartAddress, true);

                /* Apply the field value masks */
                RetBuf = maskFieldVals(Type1, StartAddress, EndAddress, FVs, RetBuf);
            }
        } catch (Exception Ex) {
            throw new RIExceptions(String.format(Msgs.GetString("FAILED_READING_MPLAB_MEMORY"), GetMemoryName(Type1), StartAddress, EndAddress), RIExceptions.Type.MAJOR);
        }
        MPLABLogger.mplog.finer(ExitFunc + "GetMemoryContent(MemTypes, long, long)");
        return RetBuf;
    }

    /**
     * Applies each field value whose address lies in StartAddress..EndAddress through
     * HelpfulMethods.ApplyMaskToMemoryBuf. It passes the buffer start address, the bytes per
     * address and the memory's word size so the helper can locate the word. A null list and null
     * entries are skipped, and the same array reference that came in is returned.
     */
    public byte[] maskFieldVals(RI4MemTypes Type, long StartAddress, long EndAddress, ArrayList<FieldVal> FVs, byte[] buf) throws RIExceptions {

        int BytesPerAddr = Data.GetMemDataBytesPerAddr(Type);
        Memory Mem = GetMemory(Type);

        if (FVs != null) {
            for (FieldVal FV : FVs) {
                if (FV != null) {
                    if (FV.address >= StartAddress && FV.address <= EndAddress) {
                        HM.ApplyMaskToMemoryBuf(StartAddress, buf, BytesPerAddr, Mem.GetMemoryModel().WordSize(), FV);
                    }
                }
            }

        }
        return buf;
    }

    /**
     * Writes NumBytes from Buf into the mapped memory, using the same
     * file-register-to-program-memory fallback and family start-address adjustment as
     * GetMemoryContent. Nothing happens when no memory is mapped. When Notify is true, observers
     * receive a MEMORY_CHANGED event after the write; MemChanged sends the same event without
     * writing anything.
     */
    public void SetMemoryContent(RI4MemTypes Type, long StartAddress, long NumBytes, byte[] Buf, boolean Notify) {
        MPLABLogger.mplog.finer(EnterFunc + "SetMemoryContent(MemTypes, long, long, buf[])");
        Memory Mem = GetMemory(Type);
        if (Mem != null) {
            if (Type.equals(RI4MemTypes.RI_FILE)) {
                if (!Mem.IsValidAddress(StartAddress)) {
                    Mem = GetMemory(RI4MemTypes.RI_PGM);
                }
            }
        }
        if (Mem != null) {
            StartAddress = Family.adjustStartAddr(Type, StartAddress, false);
            Mem.Write(StartAddress, NumBytes, Buf);
            if (Notify) {
                ((Subject) Mem).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
            }
        }
        MPLABLogger.mplog.finer(ExitFunc + "SetMemoryContent(MemTypes, long, long, bye[])");
    }

    /**
     * ANDs the required configuration masks into a raw configuration buffer that covers
     * StartAddr..EndAddr. Only RI_CFG and RI_CFG2 are touched; for any other type Buf is left
     * unchanged. Each mask entry maps an address to a mask value. A word is masked only when its
     * address lies in range and all of its bytes fall within the first NumBytes of the buffer.
     */
    public void ApplyMasks(long StartAddr, long EndAddr, long NumBytes, byte Buf[], RI4MemTypes Type) {
        if (Type.equals(RI4MemTypes.RI_CFG) || Type.equals(RI4MemTypes.RI_CFG2)) {
            long NewVal = 0;
            int BytesPerWord = Data.GetMemDataBytesPerWord(Type);
            int BytesPerAddr = Data.GetMemDataBytesPerAddr(Type);
            Iterator it = Data.GetConfigRequiredMasks().entrySet().iterator();
            long Addr, Val;
            int Index;
            byte[] Temp;
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                Addr = ((Long) pairs.getKey()).intValue();
                Val = (Long) pairs.getValue();

                if ((Addr >= StartAddr) && (Addr <= EndAddr)) {
                    // Byte offset of the word. Example: mask address 0x300004, StartAddr 0x300000
                    // and 1 byte per address give Index 4; with 2 bytes per word the word is
                    // masked only if NumBytes is at least 6.
                    Index = (int) ((Addr - StartAddr) * BytesPerAddr);
                    if ((Index + BytesPerWord) <= NumBytes) {
                        // The word is decoded, byte-swapped, masked, swapped back and copied to
                        // the same offset, so the buffer keeps its byte order. Word sizes other
                        // than 1, 2 or 4 are left alone.
                        switch (BytesPerWord) {
                            case 1:
                                NewVal = Buf[Index];
                                NewVal = NewVal & Val & 0xFF;
                                Buf[Index] = (byte) (NewVal);
                                break;
                            case 2:
                                NewVal = Con.ShortFlipEndian(Con.BufToShort(Arrays.copyOfRange(Buf, Index, Index + 2)));
                                NewVal = NewVal & Val & 0xFFFF;
                                Temp = Con.ShortToBuf(Con.ShortFlipEndian((short) (NewVal)));
                                System.arraycopy(Temp, 0, Buf, Index, 2);
                                break;
                            case 4:
                                NewVal = Con.IntFlipEndian(Con.BufToInt(Arrays.copyOfRange(Buf, Index, Index + 4)));
                                NewVal = (NewVal & Val) & 0xFFFFFFFFL;
                                Temp = Con.IntToBuf(Con.IntFlipEndian((int) (NewVal)));
                                System.arraycopy(Temp, 0, Buf, Index, 4);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the cached physical memory for an MPLAB class, or null when the class is unmapped or
     * the assembly lacked that memory. DataFlash, EEData and FlashData share one field, so all
     * three return the same memory. CalibrationMemory has no branch here and therefore yields
     * null.
     */
    protected Memory GetMemory(Class Type) {
        Memory Mem = null;
        if (Type.equals(ProgramMemory.class)) {
            Mem = PgmMemory;
        }
        if (Type.equals(BootMemory.class)) {
            Mem = BtCfgMemory;
        }
        if (Type.equals(ConfigurationBits.class)) {
            Mem = CfgMemory;
        }
        if (Type.equals(DataFlash.class)) {
            Mem = EEPROMMemory;
        }
        if (Type.equals(EEData.class)) {
            Mem = EEPROMMemory;
        }
        if (Type.equals(FlashData.class)) {
            Mem = EEPROMMemory;
        }
        if (Type.equals(TestMemory.class)) {
            Mem = MyTestMemory;
        }
        if (Type.equals(UserID.class)) {
            Mem = UserIdMemory;
        }
        if(Type.equals(EmulationMemory.class)){
            Mem = EmulMemory;
        }
        if (Type.equals(FileRegisters.class)) {
            Mem = FileRegMemory;
        }
        if (Type.equals(NMMR.class)) {
            Mem = NMMRMemory;
        }
        if (Type.equals(PeripheralMemory.class)) {
            Mem = PeriphMemory;
        }
        if (Type.equals(Stack.class)) {
            Mem = StackMemory;
        }
        return Mem;
    }

    /**
     * Maps an RI4 type to one of the cached memories, since several RI4 types are views of one
     * MPLAB memory. Every boot alias uses boot memory; every configuration variant, plus RI_FBOOT,
     * RI_OTP_CONFIG and RI_LOCK_BITS, uses configuration memory; RI_CAL and RI_RWW use program
     * memory. Types not listed return null, as does a listed type whose memory the assembly
     * lacked.
     */
    protected Memory GetMemory(RI4MemTypes Type) {
        MPLABLogger.mplog.finer(EnterFunc + "GetMemory(MemtTypes)");

        Memory Mem = null;
        if ((Type == RI4MemTypes.RI_PGM) || (Type == RI4MemTypes.RI_PGM2)) {
            Mem = PgmMemory;
        }
        else if (Type == RI4MemTypes.RI_CAL) {
            Mem = PgmMemory;
        }
        else if (Type == RI4MemTypes.RI_BTCFG) {
            Mem = BtCfgMemory;
        }
        else if (Type == RI4MemTypes.RI_LOWERBOOT_ALIAS) {
            Mem = BtCfgMemory;
        }
        else if (Type == RI4MemTypes.RI_UPPERBOOT_ALIAS) {
            Mem = BtCfgMemory;
        }
        else if (Type == RI4MemTypes.RI_BOOTFLASH1) {
            Mem = BtCfgMemory;
        }
        else if (Type == RI4MemTypes.RI_BOOTFLASH2) {
            Mem = BtCfgMemory;
        }
        else if ((Type == RI4MemTypes.RI_CFG) || Type.equals(RI4MemTypes.RI_CFG2)) {
            Mem = CfgMemory;
        }
        else if (Type == RI4MemTypes.RI_LOWERBOOT_CFG_ALT) {
            Mem = CfgMemory;
        }
        else if (Type == RI4MemTypes.RI_BOOTFLASH1_CFG) {
            Mem = CfgMemory;
        }
        else if (Type == RI4MemTypes.RI_BOOTFLASH1_CFG_ALT) {
            Mem = CfgMemory;
        }
        else if (Type == RI4MemTypes.RI_BOOTFLASH2_CFG) {
            Mem = CfgMemory;
        }
        else if (Type == RI4MemTypes.RI_BOOTFLASH2_CFG_ALT) {
            Mem = CfgMemory;
        }
        else if (Type == RI4MemTypes.RI_PERIPH) {
            Mem = PeriphMemory;
        }
        else if (Type == RI4MemTypes.RI_PIC32_FREEZE_EMU) {
            Mem = PeriphMemory;
        }
        else if (Type == RI4MemTypes.RI_USERID) {
            Mem = UserIdMemory;
        }
        else if (Type == RI4MemTypes.RI_EE) {
            Mem = EEPROMMemory;
        }
        else if (Type == RI4MemTypes.RI_FILE) {
            Mem = FileRegMemory;
        }
        else if ((Type == RI4MemTypes.RI_TEST)
                || (Type == RI4MemTypes.RI_DCI)
                || (Type == RI4MemTypes.RI_DIA)) {
            Mem = MyTestMemory;
        }
        else if (Type == RI4MemTypes.RI_STACK) {
            Mem = StackMemory;
        }
        else if (Type == RI4MemTypes.RI_NMMR) {
            Mem = NMMRMemory;
        }
        else if ((Type == RI4MemTypes.RI_FBOOT) || (Type.equals(RI4MemTypes.RI_OTP_CONFIG))) {
            Mem = CfgMemory;
        }
        else if (Type == RI4MemTypes.RI_LOWERBOOT_ALIAS_LP) {
            Mem = BtCfgMemory;
        }
        else if (Type == RI4MemTypes.RI_UPPERBOOT_ALIAS_LP) {
            Mem = BtCfgMemory;
        }
        else if (Type == RI4MemTypes.RI_BOOTFLASH1_LP) {
            Mem = BtCfgMemory;
        }
        else if (Type == RI4MemTypes.RI_BOOTFLASH2_LP) {
            Mem = BtCfgMemory;
        }
        else if (Type == RI4MemTypes.RI_EMUL){
            Mem = EmulMemory;
        }
        else if (Type == RI4MemTypes.RI_USEROTP){
            Mem = UserIdMemory;
        }
        else if (Type == RI4MemTypes.RI_DATA_FLASH){
            // Data flash falls back to program memory when the assembly has none of the EEData,
            // FlashData or DataFlash memories.
            Mem = EEPROMMemory;
            if (Mem == null)
                Mem = PgmMemory;
        }
        else if (Type == RI4MemTypes.RI_FLASH_DATA){
            Mem = EEPROMMemory;
        }       
        else if (Type == RI4MemTypes.RI_RWW) {
            Mem = PgmMemory;
        }
        else if (Type == RI4MemTypes.RI_LOCK_BITS) {
            Mem = CfgMemory;
        }
        MPLABLogger.mplog.finer(ExitFunc + "GetMemory(MemTypes)");
        return Mem;
    }

    /**
     * Appends the preserve-memory ranges set for the type's MPLAB class to regions and re-sorts
     * the list, so those areas are processed together with the used ranges. A new handler is built
     * and initialized on every call, and the list is left untouched when there are no preserved
     * ranges.
     */
    private void addPreservedRanges(ArrayList<MemoryRange> regions, RI4MemTypes type) {
        RI4PreserveMemRangeHandler PMH = new RI4PreserveMemRangeHandler();
        PMH.Init(Data, Msgs);
        ArrayList<MemoryRange> prsrvRegions = PMH.GetRanges(RIMemToMPLABMem(type));

        if (prsrvRegions != null && !prsrvRegions.isEmpty()) {
            regions.addAll(prsrvRegions);
            HM.OrderMemRegions(regions);
        }
    }

    /**
     * Builds the ordered list of regions for a device operation, one MemRegionAndData per range.
     * It visits program memories, configuration areas, boot areas, EEData, flash data, data flash,
     * user ID, user OTP and RWW, then always-program DCI, DIA and test, then calibration and OTP
     * configuration. Whether an area contributes its used ranges, the user's selection or its
     * whole span depends on auto-calculation, AlwaysProgram and family rules. A null AlwaysProgram
     * is treated as empty. It throws when the range handler fails to initialize or when a program
     * range lies outside its memory.
     */
    public ArrayList<MemRegionAndData> GetMemRangesForOperation(Collection<RI4MemTypes> AlwaysProgram, ProgramHandler.excludeFromOperationInfo excludeInfo, OperationInfo.Operation op, boolean forPtg) throws RIExceptions {
        MPLABLogger.mplog.finer(EnterFunc + "GetMemRangesForOperation()");

        /* Method Variables */
        HelpfulMethods HM = new HelpfulMethods();
        // The local HM declared just above hides the HM field for the rest of this method, except
        // where this.HM is written out.
        ArrayList<MemRegionAndData> AD = new ArrayList<MemRegionAndData>();
        ArrayList<MemoryRange> Temp = null;
        ArrayList<MemoryRange> Temp2 = new ArrayList<MemoryRange>();
        ArrayList<MemoryRegion> mRegions = null;
        if (AlwaysProgram == null) {
            AlwaysProgram = new ArrayList<>();
        }

        RI4MemTypes[] CfgTypes = GetAllConfigTypes();
        RI4MemTypes[] PgmTypes = GetAllPgmTypes();
        RI4MemTypes[] BootTypes = GetAllBootTypes();
        long Start = 0, End = 0;
        // DecrementEndAddr and the message flag are shared by all phases below. The flag makes
        // CALC_USED_RANGES print at most once per call, and DecrementEndAddr keeps its last value
        // until some branch assigns it.
        boolean DecrementEndAddr = true, outputRangesMessage = false;
        MemData Mem;
        // MRH must initialize before any phase runs; a non-empty error text aborts the whole
        // operation.
        String MHErr = MRH.Init(Data, Msgs);
        if (!MHErr.isEmpty()) {
            throw new RIExceptions(MHErr, RIExceptions.Type.MAJOR);
        }

        // When the family requires the whole program memory, auto-calculation and user-defined
        // ranges are bypassed, and each program MemData's full span is used.
        boolean alwaysProgramAllOfPgmMem = Family.alwaysProgramEntirePgmMemRange(Data.GetDeviceName(),Data.GetIsSlave());
        /* Read selected program memories */
        for (RI4MemTypes MT : PgmTypes) {
            if (Data.HasMemType(MT)) {
                Temp2.clear();

                ArrayList<MemData> mds = new ArrayList<>();
                Mem = Data.GetMemData(MT);
                // A disjointed memory is expanded into its sub-memories, passing forPtg through;
                // any other memory is processed as a single entry.
                if(Mem instanceof DisjointedMemData) {
                    mds = (ArrayList<MemData>) ((DisjointedMemData)Mem).getMemDatas(forPtg);
                } else {
                    mds.add(Mem);
                }

                for(MemData md : mds) {

                    // Sub-memories that cannot be programmed contribute no ranges.
                    if(!md.isProgrammable) {
                        continue;
                    }
                    Mem = md;
                    Temp = null;

                    // On the auto-calculation path, Start and End span the whole memory, so
                    // ValidateAddresses later keeps each in-bounds used range unchanged.
                    if (!alwaysProgramAllOfPgmMem && Data.GetAutoCalculateRanges()) {
                        Start = Mem.StartAddress;
                        End = Mem.EndAddress;

                        if (!outputRangesMessage) {
                            outputRangesMessage = true;
                            Msgs.OutputMessage(Msgs.GetString("CALC_USED_RANGES"), true);
                        }

                        // With all executable regions, the ranges come from the loader at
                        // program-boundary granularity and the end is not decremented. Otherwise
                        // the used-memory utility gets bytes per word and the exclusive end
                        // EndAddress + 1. In that second case DecrementEndAddr is not assigned, so
                        // it keeps the value from an earlier iteration, or its initial true.
                        if(Data.useAllExecutableRegions()) {
                            DecrementEndAddr = false;
                            mRegions = UsedMemUtil.getUseMemoryRangesUsingLoader(ProgramMemory.class, Mem.PgmBoundary, Mem.StartAddress, Mem.EndAddress);
                            Temp = (ArrayList<MemoryRange>) MemoryRange.getRangesFromRegions(mRegions, md.type, false, md.isProgrammable, md.isBackup);
                        } else {
                            mRegions = UsedMemUtil.getUsedMemoryRanges(ProgramMemory.class, Mem.bytesPerWord, Mem.StartAddress, Mem.EndAddress + 1);
                            Temp = (ArrayList<MemoryRange>) MemoryRange.getRangesFromRegions(mRegions, md.type, false, md.isProgrammable, md.isBackup);
                        }

                        // Preserved program ranges are merged in before logging, so the log shows
                        // them alongside the used ranges.
                        addPreservedRanges(Temp, RI4MemTypes.RI_PGM);
                        LA.LogUsedMemoryRanges(Temp, Level.FINE, null, false);
                    }
                    else if (alwaysProgramAllOfPgmMem || Data.GetMemDataMemSel4Pgm(MT)) {
                        if (!alwaysProgramAllOfPgmMem && MRH.AreRangesDefined()) {
                            Start = Mem.StartAddress;
                            End = Mem.EndAddress;
                            Temp = MRH.GetRanges(ProgramMemory.class);
                        } else {
                            long selStartAddr = Mem.SelectedPgmStartAddress;
                            long selEndAddr = Mem.SelectedPgmEndAddress;

                            if (alwaysProgramAllOfPgmMem) {
                                selStartAddr = Mem.StartAddress;
                                selEndAddr = Mem.EndAddress;
                            }

                            Start = HM.BoundaryAdjustAddr(selStartAddr, Mem.PgmBoundary, true);
                            End = HM.BoundaryAdjustAddr(selEndAddr, Mem.PgmBoundary, false);
                            Temp = new ArrayList<MemoryRange>();
                            // The span is added only when one of these conditions holds; otherwise
                            // Temp stays empty and this memory contributes nothing.
                            if (alwaysProgramAllOfPgmMem || Data.GetAutoCalculateRanges() || Mem.MemSelected4Pgm) {
                                Temp.add(new MemoryRange(selStartAddr, selEndAddr, Mem.type, false, Mem.isProgrammable, Mem.isBackup));
                            }
                        }

                        // Ranges of a file-register MemData are retyped RI_FILE, whether they came
                        // from MRH or were built above.
                        if (Mem.type != null && Mem.type.equals(RI4MemTypes.RI_FILE)) {
                            for (MemoryRange m : Temp) {
                                m.Type = RI4MemTypes.RI_FILE;
                            }
                        }

                        DecrementEndAddr = false;
                    }

                    if (Temp != null && !Temp.isEmpty()) {
                        /* Adjust the ranges for this memory */
                        for (MemoryRange MR : Temp) {
                            // Each range is converted from instruction to byte addresses when the
                            // family needs it, before boundary alignment and before the bounds
                            // checks below.
                            Pair<Long, Long> adjustedRange = Family.instToByteAddrIfNeeded(new Pair(MR.Start, MR.End));
                            MR.Start = adjustedRange.first;
                            MR.End = adjustedRange.second;
                        }
                        // Alignment uses the program boundary and the memory's own start and end
                        // as limits; the end is decremented only when DecrementEndAddr is true.
                        HM.BoundaryAdjustRanges(Temp, Mem.PgmBoundary, DecrementEndAddr, Mem.EndAddress, Mem.StartAddress);

                        /* Sort the ranges */
                        HM.OrderMemRegions(Temp);

                        /* Verify each range */
                        for (MemoryRange MR : Temp) {
                            MemoryRange mRange;
                            String BadAddr = Msgs.GetString("INVALID_ADDRESS");
                            // A range that starts or ends outside the memory aborts the operation
                            // with an INVALID_ADDRESS message. Ranges that pass are clipped to
                            // Start..End by ValidateAddresses, and those outside that window are
                            // dropped.
                            if (MR.Start < Mem.StartAddress || MR.Start > Mem.EndAddress) {
                                throw new RIExceptions(String.format(BadAddr, Msgs.GetString("START"), Mem.StartAddress, Mem.EndAddress), RIExceptions.Type.MAJOR);
                            }
                            else if (MR.End < Mem.StartAddress || MR.End > Mem.EndAddress) {
                                throw new RIExceptions(String.format(BadAddr, Msgs.GetString("END"), Mem.StartAddress, Mem.EndAddress), RIExceptions.Type.MAJOR);
                            }
                            else if ((mRange = ValidateAddresses(MR, Start, End)) != null) {
                                Temp2.add(mRange);
                            }
                        }
                    }
                }
                // Ranges from all sub-memories of one type are sorted together, and each is
                // wrapped using the bytes per address of the last MemData visited in the loop.
                HM.OrderMemRegions(Temp2);

                for(MemoryRange MR : Temp2) {
                    AD.add(new MemRegionAndData(MR, Mem.bytesPerAddr));
                }
            }
        }

        /* Read config memories */
        Temp = null;
        // Each MemData of each configuration type is handled on its own. AlwaysProgram gives the
        // whole area. Auto-calculation, or a manual selection on families with competing
        // configuration areas, gives the used ranges of the loaded image. Otherwise the user's
        // selected span is taken, if it is selected.
        for (RI4MemTypes MT : CfgTypes) {
            if (Data.HasMemType(MT)) {
                ArrayList<MemData> mems = Data.getMemDatasByType(MT);
                for(MemData m : mems) {
                    Temp = null;

                    if(AlwaysProgram.contains(MT)) {
                        Start = m.StartAddress;
                        End = m.EndAddress;
                        Temp = new ArrayList<MemoryRange>();
                        Temp.add(new MemoryRange(Start, End, m.type, false, m.isProgrammable, m.isBackup));
                        DecrementEndAddr = false;
                    } else if(( Data.GetAutoCalculateRanges() && !AlwaysProgram.contains(MT))
                            || (Family.HasCompetingConfigAreas() && !Data.GetAutoCalculateRanges() && Data.GetMemDataMemSel4Pgm(MT))) {
                        Start = m.StartAddress;
                        End = m.EndAddress;
                        if(AlwaysProgram.contains(MT)) {
                            Temp.add(new MemoryRange(Start, End, m.type, false, m.isProgrammable, m.isBackup));
                        } else {
                            if (!outputRangesMessage) {
                                outputRangesMessage = true;
                                Msgs.OutputMessage(Msgs.GetString("CALC_USED_RANGES"), true);
                            }
                            // Some families allow the used-range query that honors page start and
                            // end, while others use the plain query; both take bytes per word and
                            // an exclusive end.
                            if(Family.safeToCallgetUsedMemoryRangesHonoringPageStartAndEnd(Data.GetDeviceName())){
                                Temp = (ArrayList<MemoryRange>) MemoryRange.getRangesFromRegions(  UsedMemUtil.getUsedMemoryRangesHonoringPageStartAndEnd(ConfigurationBits.class, m.bytesPerWord, m.StartAddress, m.EndAddress + 1),
                                        m.type, false, m.isProgrammable, m.isBackup);
                            } else {
                                Temp = (ArrayList<MemoryRange>) MemoryRange.getRangesFromRegions(  UsedMemUtil.getUsedMemoryRanges(ConfigurationBits.class, m.bytesPerWord, m.StartAddress, m.EndAddress + 1),
                                        m.type, false, m.isProgrammable, m.isBackup);
                            }
                            LA.LogUsedMemoryRanges(Temp, Level.FINE, null, false);
                        }
                        // Used configuration ranges have their end decremented during alignment,
                        // unlike whole-area or selected spans.
                        DecrementEndAddr = true;
                    } else if(Data.GetMemDataMemSel4Pgm(MT)) {
                        Start = m.SelectedPgmStartAddress;
                        End = m.SelectedPgmEndAddress;
                        Temp = new ArrayList<MemoryRange>();
                        if(m.MemSelected4Pgm) {
                            Temp.add(new MemoryRange(m.SelectedPgmStartAddress, m.SelectedPgmEndAddress, m.type, false, m.isProgrammable, m.isBackup));
                        }
                        DecrementEndAddr = false;
                    }
                    if (Temp != null && !Temp.isEmpty()) {
                        // The alignment boundary is the area's whole size, EndAddress -
                        // StartAddress + 1; for example, an area 0x300000..0x30000F gives a
                        // boundary of 16 addresses.
                        HM.BoundaryAdjustRanges(Temp, (int) (m.EndAddress - m.StartAddress + 1), DecrementEndAddr, m.EndAddress, m.StartAddress);

                        if (Temp.size() > 0) {
                            HM.OrderMemRegions(Temp);
                            MemoryRange mRange;
                            for (MemoryRange MR : Temp) {
                                if ((mRange = ValidateAddresses(MR, Start, End)) != null) {
                                    MemRegionAndData mrd = new MemRegionAndData(mRange, m.bytesPerAddr);
                                    // For a disjointed configuration memory, the region id that
                                    // DisjointedMemData assigns to the clipped range is stored on
                                    // the entry.
                                    if(m instanceof DisjointedMemData) {
                                        mrd.regionId = ((DisjointedMemData) m).getRegionId(mRange);
                                    }
                                    AD.add(mrd);
                                }
                            }
                        }
                    }
                }
            }
        }

        /* Read boot memories */
        Temp = null;
        // Disjointed boot memories are expanded without the PTG flag. The AlwaysProgram check is a
        // separate if rather than an else-if, so when auto-calculation also applies, its used
        // ranges replace the whole-area range.
        for (RI4MemTypes MT : BootTypes) {
            if (Data.HasMemType(MT)) {
                ArrayList<MemData> mds = new ArrayList<>();
                Mem = Data.GetMemData(MT);
                if(Mem instanceof DisjointedMemData) {
                    mds = (ArrayList<MemData>) ((DisjointedMemData)Mem).getMemDatas(false);
                } else {
                    mds.add(Mem);
                }

                for(MemData md : mds) {
                    Temp = null;

                    if(AlwaysProgram.contains(MT)) {
                        Start = md.StartAddress;
                        End = md.EndAddress;
                        Temp = new ArrayList<MemoryRange>();
                        Temp.add(new MemoryRange(Start, End, md.type, false, md.isProgrammable, md.isBackup));
                        DecrementEndAddr = false;
                    }

                    if (Data.GetAutoCalculateRanges()
                            || (Family.HasCompetingBootAreas() && !Data.GetAutoCalculateRanges() && Data.GetMemDataMemSel4Pgm(MT))) {
                        Start = md.StartAddress;
                        End = md.EndAddress;

                        if (!outputRangesMessage) {
                            outputRangesMessage = true;
                            Msgs.OutputMessage(Msgs.GetString("CALC_USED_RANGES"), true);
                        }
                        Temp = (ArrayList<MemoryRange>) MemoryRange.getRangesFromRegions(UsedMemUtil.getUsedMemoryRanges(BootMemory.class, md.bytesPerWord, md.StartAddress, md.EndAddress + 1), md.type, false, md.isProgrammable, md.isBackup);

                        LA.LogUsedMemoryRanges(Temp, Level.FINE, null, false);
                        DecrementEndAddr = true;
                    }
                    else if (Data.GetMemDataMemSel4Pgm(MT)) {
                        Start = md.SelectedPgmStartAddress;
                        End = md.SelectedPgmEndAddress;
                        Temp = new ArrayList<MemoryRange>();

                        if (md.MemSelected4Pgm) {
                            Temp.add(new MemoryRange(md.SelectedPgmStartAddress, md.SelectedPgmEndAddress, md.type, false, md.isProgrammable, md.isBackup));
                        }

                        DecrementEndAddr = false;
                    }
                    if (Temp != null && !Temp.isEmpty()) {

                        // For writes, a boot area that cannot be programmed is skipped once it has
                        // ranges, and it is recorded in excludeInfo when the caller passed one.
                        if(op.equals(OperationInfo.Operation.write) && !md.isProgrammable) {
                            if (excludeInfo != null) {
                                excludeInfo.excluded.add(md);
                            }
                            continue;
                        }

                        // Unlike the configuration phase, boot alignment uses the program boundary
                        // and takes the selected start and end as its limits.
                        HM.BoundaryAdjustRanges(Temp, md.PgmBoundary, DecrementEndAddr, md.SelectedPgmEndAddress, md.SelectedPgmStartAddress);

                        if (Temp.size() > 0) {
                            HM.OrderMemRegions(Temp);
                            MemoryRange mRange;
                            for (MemoryRange MR : Temp) {
                                if ((mRange = ValidateAddresses(MR, Start, End)) != null) {
                                    AD.add(new MemRegionAndData(mRange, md.bytesPerAddr));
                                }
                            }
                        }
                    }
                }
            }
        }

        /* Read selected eedata memory */
        Temp = null;
        MemData eeMem;
        // With auto-calculation, a preserve setting takes the whole EEData area in place of its
        // used ranges. Without auto-calculation, only the user's selected span is used, and only
        // when it is selected. The same scheme repeats below for flash data, data flash and user
        // ID.
        if (Data.HasMemType(RI4MemTypes.RI_EE)) {
            eeMem = Data.GetMemData(RI4MemTypes.RI_EE);
            if (Data.GetAutoCalculateRanges()) {
                Start = eeMem.StartAddress;
                End = eeMem.EndAddress;
                // The preserve case also decrements the end during alignment, unlike the manual
                // path.
                if (Data.GetPreserveMem(RI4MemTypes.RI_EE)) {
                    Temp = new ArrayList<MemoryRange>();
                    Temp.add(new MemoryRange(Start, End, eeMem.type, false, eeMem.isProgrammable, eeMem.isBackup));
                    DecrementEndAddr = true;
                }
                else {
                    if (!outputRangesMessage) {
                        outputRangesMessage = true;
                        Msgs.OutputMessage(Msgs.GetString("CALC_USED_RANGES"), true);
                    }
                    Temp = (ArrayList<MemoryRange>) MemoryRange.getRangesFromRegions(UsedMemUtil.getUsedMemoryRanges(EEData.class, eeMem.bytesPerWord, eeMem.StartAddress, eeMem.EndAddress + 1), eeMem.type, false, eeMem.isProgrammable, eeMem.isBackup);
                    LA.LogUsedMemoryRanges(Temp, Level.FINE, null, false);
                    DecrementEndAddr = true;
                }
            }
            else {
                Start = eeMem.SelectedPgmStartAddress;
                End = eeMem.SelectedPgmEndAddress;
                Temp = new ArrayList<MemoryRange>();
                if (eeMem.MemSelected4Pgm) {

                    Temp.add(new MemoryRange(eeMem.SelectedPgmStartAddress, eeMem.SelectedPgmEndAddress, eeMem.type, false, eeMem.isProgrammable, eeMem.isBackup));
                }
                DecrementEndAddr = false;
            }
            if (Temp != null && !Temp.isEmpty()) {
                HM.BoundaryAdjustRanges(Temp, (int) (eeMem.EndAddress - eeMem.StartAddress + 1), DecrementEndAddr, eeMem.EndAddress, eeMem.StartAddress);
                HM.OrderMemRegions(Temp);
                MemoryRange mRange;
                for (MemoryRange MR : Temp) {
                    if ((mRange = ValidateAddresses(MR, Start, End)) != null) {
                        AD.add(new MemRegionAndData(mRange, eeMem.bytesPerAddr));
                    }
                }
            }
        }
        /* Read selected flash data memory */
        Temp = null;
        MemData flashDataMem;
        // Flash data follows the EEData rules without a preserve check, so auto-calculation always
        // asks for its used ranges.
        if (Data.HasMemType(RI4MemTypes.RI_FLASH_DATA)) {
            flashDataMem = Data.GetMemData(RI4MemTypes.RI_FLASH_DATA);
            if (Data.GetAutoCalculateRanges()) {
                Start = flashDataMem.StartAddress;
                End = flashDataMem.EndAddress;
                if (!outputRangesMessage) {
                    outputRangesMessage = true;
                    Msgs.OutputMessage(Msgs.GetString("CALC_USED_RANGES"), true);
                }
                Temp = (ArrayList<MemoryRange>) MemoryRange.getRangesFromRegions(UsedMemUtil.getUsedMemoryRanges(FlashData.class, flashDataMem.bytesPerWord, flashDataMem.StartAddress, flashDataMem.EndAddress + 1), flashDataMem.type, false, flashDataMem.isProgrammable, flashDataMem.isBackup);
                LA.LogUsedMemoryRanges(Temp, Level.FINE, null, false);
                DecrementEndAddr = true;
            }
            else {
                Start = flashDataMem.SelectedPgmStartAddress;
                End = flashDataMem.SelectedPgmEndAddress;
                Temp = new ArrayList<MemoryRange>();
                if (flashDataMem.MemSelected4Pgm) {

                    Temp.add(new MemoryRange(flashDataMem.SelectedPgmStartAddress, flashDataMem.SelectedPgmEndAddress, flashDataMem.type, false, flashDataMem.isProgrammable, flashDataMem.isBackup));
                }
                DecrementEndAddr = false;
            }
            if (Temp != null && !Temp.isEmpty()) {
                HM.BoundaryAdjustRanges(Temp, (int) (flashDataMem.EndAddress - flashDataMem.StartAddress + 1), DecrementEndAddr, flashDataMem.EndAddress, flashDataMem.StartAddress);
                HM.OrderMemRegions(Temp);
                MemoryRange mRange;
                for (MemoryRange MR : Temp) {
                    if ((mRange = ValidateAddresses(MR, Start, End)) != null) {
                        AD.add(new MemRegionAndData(mRange, flashDataMem.bytesPerAddr));
                    }
                }
            }
        }


        /* Read selected data flash memory */
        Temp = null;
        MemData PartEEMem;
        // Data flash queries used ranges for the DataFlash class and honors its own preserve
        // setting, like EEData.
        if (Data.HasMemType(RI4MemTypes.RI_DATA_FLASH)) {
            PartEEMem = Data.GetMemData(RI4MemTypes.RI_DATA_FLASH);
            if (Data.GetAutoCalculateRanges()) {
                Start = PartEEMem.StartAddress;
                End = PartEEMem.EndAddress;
                if (Data.GetPreserveMem(RI4MemTypes.RI_DATA_FLASH)) {
                    Temp = new ArrayList<MemoryRange>();
                    Temp.add(new MemoryRange(Start, End, PartEEMem.type, false, PartEEMem.isProgrammable, PartEEMem.isBackup));
                    DecrementEndAddr = true;
                }
                else {
                    if (!outputRangesMessage) {
                        outputRangesMessage = true;
                        Msgs.OutputMessage(Msgs.GetString("CALC_USED_RANGES"), true);
                    }
                    Temp = (ArrayList<MemoryRange>) MemoryRange.getRangesFromRegions(UsedMemUtil.getUsedMemoryRanges(DataFlash.class, PartEEMem.bytesPerWord, PartEEMem.StartAddress, PartEEMem.EndAddress + 1), PartEEMem.type, false, PartEEMem.isProgrammable, PartEEMem.isBackup);
                    LA.LogUsedMemoryRanges(Temp, Level.FINE, null, false);
                    DecrementEndAddr = true;
                }
            }
            else {
                Start = PartEEMem.SelectedPgmStartAddress;
                End = PartEEMem.SelectedPgmEndAddress;
                Temp = new ArrayList<MemoryRange>();
                if (PartEEMem.MemSelected4Pgm) {

                    Temp.add(new MemoryRange(PartEEMem.SelectedPgmStartAddress, PartEEMem.SelectedPgmEndAddress, PartEEMem.type, false, PartEEMem.isProgrammable, PartEEMem.isBackup));
                }
                DecrementEndAddr = false;
            }
            if (Temp != null && !Temp.isEmpty()) {
                HM.BoundaryAdjustRanges(Temp, (int) (PartEEMem.EndAddress - PartEEMem.StartAddress + 1), DecrementEndAddr, PartEEMem.EndAddress, PartEEMem.StartAddress);
                HM.OrderMemRegions(Temp);
                MemoryRange mRange;
                for (MemoryRange MR : Temp) {
                    if ((mRange = ValidateAddresses(MR, Start, End)) != null) {
                        AD.add(new MemRegionAndData(mRange, PartEEMem.bytesPerAddr));
                    }
                }
            }
        }

        /* Read selected userid memory */
        Temp = null;
        MemData userIdMem;
        // User ID repeats the EEData scheme, using the UserID class and its own preserve setting.
        if (Data.HasMemType(RI4MemTypes.RI_USERID)) {
            userIdMem = Data.GetMemData(RI4MemTypes.RI_USERID);
            if (Data.GetAutoCalculateRanges()) {
                Start = userIdMem.StartAddress;
                End = userIdMem.EndAddress;
                if (Data.GetPreserveMem(RI4MemTypes.RI_USERID)) {
                    Temp = new ArrayList<MemoryRange>();
                    Temp.add(new MemoryRange(Start, End, userIdMem.type, false, userIdMem.isProgrammable, userIdMem.isBackup));
                    DecrementEndAddr = true;
                }
                else {
                    if (!outputRangesMessage) {
                        outputRangesMessage = true;
                        Msgs.OutputMessage(Msgs.GetString("CALC_USED_RANGES"), true);
                    }
                    Temp = (ArrayList<MemoryRange>) MemoryRange.getRangesFromRegions(UsedMemUtil.getUsedMemoryRanges(UserID.class, userIdMem.bytesPerWord, userIdMem.StartAddress, userIdMem.EndAddress + 1), userIdMem.type, false, userIdMem.isProgrammable, userIdMem.isBackup);
                    LA.LogUsedMemoryRanges(Temp, Level.FINE, null, false);
                    DecrementEndAddr = true;
                }
            }
            else {
                Start = userIdMem.SelectedPgmStartAddress;
                End = userIdMem.SelectedPgmEndAddress;
                Temp = new ArrayList<MemoryRange>();
                if (userIdMem.MemSelected4Pgm) {

                    Temp.add(new MemoryRange(userIdMem.SelectedPgmStartAddress, userIdMem.SelectedPgmEndAddress, userIdMem.type, false, userIdMem.isProgrammable, userIdMem.isBackup));
                }
                DecrementEndAddr = false;
            }
            if (Temp != null && !Temp.isEmpty()) {
                HM.BoundaryAdjustRanges(Temp, (int) (userIdMem.EndAddress - userIdMem.StartAddress + 1), DecrementEndAddr, userIdMem.EndAddress, userIdMem.StartAddress);
                HM.OrderMemRegions(Temp);
                MemoryRange mRange;
                for (MemoryRange MR : Temp) {
                    if ((mRange = ValidateAddresses(MR, Start, End)) != null) {
                        AD.add(new MemRegionAndData(mRange, userIdMem.bytesPerAddr));
                    }
                }
            }
        }
        /* Read selected userotp memory */
        Temp = null;
        MemData userOtpMem;
        // User OTP is never auto-calculated: only a selected span is taken, with no end decrement.
        if (Data.HasMemType(RI4MemTypes.RI_USEROTP)) {
            userOtpMem = Data.GetMemData(RI4MemTypes.RI_USEROTP);
            Start = userOtpMem.SelectedPgmStartAddress;
            End = userOtpMem.SelectedPgmEndAddress;
            Temp = new ArrayList<>();
            if (userOtpMem.MemSelected4Pgm) {
                Temp.add(new MemoryRange(userOtpMem.SelectedPgmStartAddress, userOtpMem.SelectedPgmEndAddress, userOtpMem.type, false, userOtpMem.isProgrammable, userOtpMem.isBackup));
            }
            DecrementEndAddr = false;
            if (!Temp.isEmpty()) {
                HM.BoundaryAdjustRanges(Temp, (int) (userOtpMem.EndAddress - userOtpMem.StartAddress + 1), DecrementEndAddr, userOtpMem.EndAddress, userOtpMem.StartAddress);
                HM.OrderMemRegions(Temp);
                MemoryRange mRange;
                for (MemoryRange MR : Temp) {
                    if ((mRange = ValidateAddresses(MR, Start, End)) != null) {
                        AD.add(new MemRegionAndData(mRange, userOtpMem.bytesPerAddr));
                    }
                }
            }
        }        
        //Add the RWW memory ranges
        if(Data.HasMemType(RI4MemTypes.RI_RWW)) {
            // getRwwMemRegionAndData prints CALC_USED_RANGES itself only if no earlier phase did.
            // RI_RWW is also listed in GetAllPgmTypes, so it has already passed through the
            // program loop above.
            AD.addAll(getRwwMemRegionAndData(outputRangesMessage));
        }
        //Program DCI memory (RI_DCI) if the user has it set to "Always Program"
        if (Data.HasMemType(RI4MemTypes.RI_DCI) && AlwaysProgram.contains(RI4MemTypes.RI_DCI)) {
            // Each of DCI, DIA and test contributes its selected span with no auto-calculation,
            // alignment or clipping.
            Mem = Data.GetMemData(RI4MemTypes.RI_DCI);
            MemoryRange MR = new MemoryRange(Mem.SelectedPgmStartAddress, Mem.SelectedPgmEndAddress, Mem.type, false, Mem.isProgrammable, Mem.isBackup);
            AD.add(new MemRegionAndData(MR, Mem.bytesPerAddr));
        }

        //Program DIA memory (RI_DIA) if the user has it set to "Always Program"
        if (Data.HasMemType(RI4MemTypes.RI_DIA) && AlwaysProgram.contains(RI4MemTypes.RI_DIA)) {
            Mem = Data.GetMemData(RI4MemTypes.RI_DIA);
            MemoryRange MR = new MemoryRange(Mem.SelectedPgmStartAddress, Mem.SelectedPgmEndAddress, Mem.type, false, Mem.isProgrammable, Mem.isBackup);
            AD.add(new MemRegionAndData(MR, Mem.bytesPerAddr));
        }

        /* Read test memory if it is set to "Always Program" */
        if (Data.HasMemType(RI4MemTypes.RI_TEST)
                && AlwaysProgram.contains(RI4MemTypes.RI_TEST)) {
            Mem = Data.GetMemData(RI4MemTypes.RI_TEST);
            MemoryRange MR = new MemoryRange(Mem.SelectedPgmStartAddress, Mem.SelectedPgmEndAddress, Mem.type, false, Mem.isProgrammable, Mem.isBackup);
            AD.add(new MemRegionAndData(MR, Mem.bytesPerAddr));
        }
        // Calibration memory is added as its selected span whenever the data layer asks for
        // calibration programming, again without alignment or clipping.
        if ((Data.getProgramCalibrationMemory()) && Data.HasMemType(RI4MemTypes.RI_CAL)) {
            Class mType = CalibrationMemory.class;
            Mem = Data.GetMemData(RI4MemTypes.RI_CAL);
            MemoryRange MR = new MemoryRange(Mem.SelectedPgmStartAddress, Mem.SelectedPgmEndAddress, Mem.type, false, Mem.isProgrammable, Mem.isBackup);
            AD.add(new MemRegionAndData(MR, Mem.bytesPerAddr));
        }
        //Add the used OTP config ranges, unless they must be selected first and are not
        if (Data.HasMemType(RI4MemTypes.RI_OTP_CONFIG)) {
            // OTP configuration ranges come from the loader at program-boundary granularity,
            // whatever the auto-calculation setting. In the skipped case the user sees
            // MUST_SELECT_EFUSE as an error; otherwise the ranges are sorted with the HM field and
            // appended.
            Mem = Data.GetMemData(RI4MemTypes.RI_OTP_CONFIG);
            mRegions = UsedMemUtil.getUseMemoryRangesUsingLoader(ConfigurationBits.class, Mem.PgmBoundary, Mem.StartAddress, Mem.EndAddress);
            List<MemoryRange> regions = MemoryRange.getRangesFromRegions(mRegions, Mem.type, false, Mem.isProgrammable, Mem.isBackup);
            if (!regions.isEmpty()) {
                if (Data.supportsMemType(RI4MemTypes.RI_OTP_CONFIG, op) && !Mem.MemSelected4Pgm) {
                    Msgs.OutputErrorMessage(Msgs.GetString("MUST_SELECT_EFUSE"), false);
                } else {
                    this.HM.OrderMemRegions(regions);
                    for (MemoryRange region : regions) {
                        AD.add(new MemRegionAndData(region, Mem.bytesPerAddr));
                    }
                }
            }
        }
        // As the final step, configuration entries are removed when the communication interface is
        // dw.
        adjustMemRegionAndDatas(AD);
        MPLABLogger.mplog.finer(ExitFunc + "GetMemRangesForOperation()");
        return AD;
    }

    /**
     * Builds the RWW regions. With auto-calculation it uses the used ranges inside program
     * memory's component memories over the RWW span, and ends are decremented during alignment.
     * Without it, it copies the user-defined program ranges from MRH, which this class initializes
     * only in GetMemRangesForOperation. Each range is then aligned, sorted and clipped. The
     * outputRangesMessage parameter is a local copy, so setting it here does not reach the caller.
     */
    public List<MemRegionAndData> getRwwMemRegionAndData(boolean outputRangesMessage) {
        MemData memData = Data.GetMemData(RI4MemTypes.RI_RWW);
        ArrayList<MemoryRange> rwwMemoryRegions = new ArrayList<>();
        ArrayList<MemRegionAndData> rwwMemRegionAndData = new ArrayList<>();
        long start;
        long end;
        boolean decrementEndAddr;

        // start and end set the clipping window for ValidateAddresses: the full RWW span under
        // auto-calculation, the selected span otherwise.
        if (Data.GetAutoCalculateRanges()) {
            start = memData.StartAddress;
            end = memData.EndAddress;
            if (!outputRangesMessage) {
                outputRangesMessage = true;
                Msgs.OutputMessage(Msgs.GetString("CALC_USED_RANGES"), true);
            }
            ArrayList<MemoryRegion> mRegions = UsedMemUtil.getUsedRangesWithinComponentMemories(ProgramMemory.class, memData.StartAddress, memData.EndAddress + 1);
            rwwMemoryRegions.addAll(
                    MemoryRange.getRangesFromRegions(
                            mRegions, memData.type, false, memData.isProgrammable, memData.isBackup
                    )
            );
            LA.LogUsedMemoryRanges(rwwMemoryRegions, Level.FINE, null, false);
            decrementEndAddr = true;
        } else {
            start = memData.SelectedPgmStartAddress;
            end = memData.SelectedPgmEndAddress;

            // With no user-defined ranges, the manual path yields no RWW regions, even though
            // start and end hold the selected span.
            if (MRH.AreRangesDefined()) {
                ArrayList<MemoryRange> allRanges = MRH.GetRanges(ProgramMemory.class);
                for (MemoryRange range : allRanges) {
                    rwwMemoryRegions.add(
                            new MemoryRange(
                                    range.Start, range.End, range.Type, range.isExternal, range.isWritable, range.isBackup
                            )
                    );
                }
            }
            decrementEndAddr = false;
        }

        if (!rwwMemoryRegions.isEmpty()) {
            // Alignment uses the program boundary and the RWW memory's own limits, whichever path
            // filled the list.
            HM.BoundaryAdjustRanges(rwwMemoryRegions, memData.PgmBoundary, decrementEndAddr, memData.EndAddress, memData.StartAddress);
            HM.OrderMemRegions(rwwMemoryRegions);
            MemoryRange mRange;
            for (MemoryRange MR : rwwMemoryRegions) {
                if ((mRange = ValidateAddresses(MR, start, end)) != null) {
                    rwwMemRegionAndData.add(new MemRegionAndData(mRange, memData.bytesPerAddr));
                }
            }
        }

        return rwwMemRegionAndData;
    }

    /**
     * Clips MR to the window Start..End and returns the same object changed in place, or null. A
     * range fully inside the window is unchanged. A range past the window end is cut: window
     * 0x100..0x1FF and range 0x180..0x27F give 0x180..0x1FF. A range before the window start is
     * raised: range 0x080..0x17F gives 0x100..0x17F. Disjoint ranges return null, and so does a
     * range that extends past both ends of the window.
     */
    protected MemoryRange ValidateAddresses(MemoryRange MR, long Start, long End) {
        MemoryRange RetVal = null;
        long MRStart, MREnd;

        MRStart = MR.Start;
        MREnd = MR.End;
        if ((Start <= MRStart) && (End >= MREnd)) {
            RetVal = MR;
        }
        else if ((Start <= MRStart) && (End >= MRStart) && (End <= MREnd)) {
            RetVal = MR;
            RetVal.End = End;
        }
        else if ((Start >= MRStart) && (Start <= MREnd) && (End >= MREnd)) {
            RetVal = MR;
            RetVal.Start = Start;
        }

        return RetVal;
    }

    /**
     * Collects all ranges of the requested types. The position of each MemData in GetMemDatas is
     * compared with each type's ordinal, so that list is indexed by RI4MemTypes ordinal. Missing
     * memories are skipped, and a type listed twice still adds its ranges once, because the inner
     * loop breaks on the first match.
     */
    public ArrayList<MemoryRange> SelectMemory(ArrayList<RI4MemTypes> Types) {
        ArrayList<MemoryRange> MRs = new ArrayList<>();
        RI4DataInterface D = Data;

        int i = 0;
        for (MemData MD : Data.GetMemDatas()) {
            for (RI4MemTypes Type : Types) {
                if (Type.ordinal() == i) {
                    if (MD.Exists()) {
                        for(Pair<Long,Long> ranges : MD.getRanges())
                            MRs.add(new MemoryRange(ranges.first, ranges.second, MD.type, false, MD.isProgrammable, MD.isBackup));
                    }
                    break;
                }
            }
            // i advances for every entry, existing or not, so it keeps matching the RI4MemTypes
            // ordinal of the current MemData.
            i++;
        }
        return MRs;
    }



    /**
     * Selects every existing memory from the ordinal-indexed single-partition list as whole
     * StartAddress..EndAddress spans. File-register and test entries are skipped, as are ordinals
     * with no MPLAB class. Program-memory spans are sorted and placed after all other spans in the
     * result.
     */
    public ArrayList<MemoryRange> SelectEntireSinglePartitionDeviceForOperation() {
        ArrayList<MemoryRange> MRs = new ArrayList<>();
        ArrayList<MemoryRange> pgmMRs = new ArrayList<>();
        RI4DataInterface D = Data;

        Class MemClass;
        int i = 0;
        for (MemData MD : Data.GetSinglePartitionMemDatas()) {

            boolean DoRead = true;

            if ((i == RI4MemTypes.RI_FILE.ordinal())
                    || (i == RI4MemTypes.RI_TEST.ordinal())) {
                DoRead = false;
            }

            if (MD.Exists()) {
                MemClass = RIMemToMPLABMem(i);
                if (MemClass != null && DoRead) {
                    if (MemClass.equals(ProgramMemory.class)) {
                        pgmMRs.add(new MemoryRange(MD.StartAddress, MD.EndAddress, MD.type, false, MD.isProgrammable, MD.isBackup));
                    } else {
                        MRs.add(new MemoryRange(MD.StartAddress, MD.EndAddress, MD.type, false, MD.isProgrammable, MD.isBackup));
                    }
                }
            }
            i++;
        }
        if (!pgmMRs.isEmpty()) {
            HM.OrderMemRegions(pgmMRs);
            MRs.addAll(pgmMRs);
        }
        return MRs;
    }

    /**
     * Selects every memory relevant to op as plain ranges from the ordinal-indexed MemData list.
     * Test and file-register memory are always dropped. Also dropped are OTP configuration when
     * excluded below, user OTP unless selected, calibration unless it is to be programmed,
     * non-programmable boot memory for erase, write and blank check, and DCI and DIA for anything
     * but a read. Program ranges are sorted and appended last, and configuration ranges are
     * removed on a dw interface.
     */
    public ArrayList<MemoryRange> SelectEntireDeviceForOperation(OperationInfo.Operation op) {
        ArrayList<MemoryRange> MRs = new ArrayList<>();
        ArrayList<MemoryRange> pgmMRs = new ArrayList<>();
        RI4DataInterface D = Data;

        Class MemClass;
        int i = 0;
        for (MemData MD : Data.GetMemDatas()) {
            boolean DoRead = true;

            if (i == RI4MemTypes.RI_TEST.ordinal()) {
                DoRead = false;
            }
            // By operator precedence this reads erase || (write && not selected): OTP
            // configuration is skipped for every erase, and for writes where the user did not
            // select it.
            if (i == RI4MemTypes.RI_OTP_CONFIG.ordinal() && (op.equals(OperationInfo.Operation.erase) ||
                    op.equals(OperationInfo.Operation.write) && !Data.GetMemDataMemSel4Pgm(RI4MemTypes.RI_OTP_CONFIG))) {
                DoRead = false;
            }

            if (i == RI4MemTypes.RI_USEROTP.ordinal() && !Data.GetMemDataMemSel4Pgm(RI4MemTypes.RI_USEROTP)) {
                DoRead = false;
            }
            
            if ((i == RI4MemTypes.RI_CAL.ordinal()) && !Data.getProgramCalibrationMemory()) {
                    DoRead = false;
            }
            
            if ((i == RI4MemTypes.RI_FILE.ordinal())) {
                DoRead = false;
            }
            // A non-programmable boot memory is kept for any operation other than erase, write and
            // blank check.
            if (DoRead && RI4MemTypes.RI_BTCFG.equals(MD.type) && !MD.isProgrammable) {
                if(op.equals(OperationInfo.Operation.erase) || op.equals(OperationInfo.Operation.write) ||
                        op.equals(OperationInfo.Operation.blankcheck) ) {
                    DoRead = false;
                }
            }
            if (MD.type != null && (MD.type.equals(RI4MemTypes.RI_DCI) || MD.type.equals(RI4MemTypes.RI_DIA))
                    && !op.equals(OperationInfo.Operation.read)) {
                DoRead = false;
            }
            if (MD.Exists()) {
                MemClass = RIMemToMPLABMem(i);
                if (MemClass != null && DoRead) {

                    // Disjointed program, boot and configuration memories contribute their own
                    // sub-ranges, keeping each sub-range's type and flags. Configuration
                    // sub-ranges join the non-program ranges, and the rest join the program
                    // ranges.
                    if((MemClass.equals(ProgramMemory.class) || MemClass.equals(BootMemory.class) || MemClass.equals(ConfigurationBits.class))
                            && (MD instanceof DisjointedMemData)) {
                        for(MemoryRange mr : ((DisjointedMemData)MD).getMemoryRanges()) {
                            if(MemClass.equals(ConfigurationBits.class)) {
                                MRs.add(new MemoryRange(mr.Start,mr.End, mr.Type,mr.isExternal, mr.isWritable, mr.isBackup));
                            } else {
                                // Blank check keeps only internal RI_PGM sub-ranges, so external
                                // pieces and pieces of other types are not checked.
                                if(op.equals(OperationInfo.Operation.blankcheck)) {
                                    if(mr.Type.equals(RI4MemTypes.RI_PGM) && !mr.isExternal) {
                                        pgmMRs.add(new MemoryRange(mr.Start,mr.End, mr.Type,mr.isExternal, mr.isWritable, mr.isBackup));
                                    }
                                } else {
                                    pgmMRs.add(new MemoryRange(mr.Start,mr.End, mr.Type,mr.isExternal, mr.isWritable, mr.isBackup));
                                }
                            }
                        }
                    } else {
                        // Other memories add each of their MemData ranges; only program-class
                        // ranges go to the sorted program list.
                        for(Pair<Long,Long> ranges : MD.getRanges()) {
                            if (MemClass.equals(ProgramMemory.class)) {
                                pgmMRs.add(new MemoryRange(ranges.first,ranges.second, MD.type, false, MD.isProgrammable, MD.isBackup));
                            } else {
                                MRs.add(new MemoryRange(ranges.first,ranges.second, MD.type, false, MD.isProgrammable, MD.isBackup));
                            }
                        }
                    }
                }
            }
            i++;
        }

        if (!pgmMRs.isEmpty()) {
            HM.OrderMemRegions(pgmMRs);
            MRs.addAll(pgmMRs);
        }

        adjustMemoryRanges(MRs);
        return MRs;
    }

    /**
     * Works like SelectEntireDeviceForOperation but returns MemRegionAndData entries. When all
     * executable regions are in use and this is not a PTG read, the work is handed to
     * GetMemRangesForOperation with no always-program set. Otherwise the program sub-ranges of
     * disjointed memories are grouped by type and appended after the other entries, one group at a
     * time in enum order, each group sorted and sized with RI_PGM bytes per address.
     */
    public ArrayList<MemRegionAndData> SelectEntireDeviceForOperationWithBuffer(OperationInfo.Operation op, boolean forPtg) throws RIExceptions {
        // forPtgRead is true only when forPtg is set and the operation is a read; it alone
        // controls the PTG-specific filters below.
        boolean forPtgRead = forPtg && op.equals(OperationInfo.Operation.read);
        if(Data.useAllExecutableRegions() && !forPtgRead) {
            return GetMemRangesForOperation(null/*AlwaysProgram*/, null, op, forPtg);
        }
        ArrayList<MemRegionAndData> MRDs = new ArrayList<>();
        Map<RI4MemTypes, ArrayList<MemoryRange>> pgmMRs = new TreeMap<>();

        Class MemClass;
        int i = 0;
        for (MemData MD : Data.GetMemDatas()) {
            boolean DoRead = true;
            if (i == RI4MemTypes.RI_TEST.ordinal()) {
                DoRead = false;
            }
            if (i == RI4MemTypes.RI_FILE.ordinal()) {
                DoRead = false;
            }
            // Calibration memory is left out for verify and for PTG reads.
            if ((i == RI4MemTypes.RI_CAL.ordinal()) && ((op.equals(OperationInfo.Operation.verify) || forPtgRead))) {
                DoRead = false;
            }
            
            if (i == RI4MemTypes.RI_USEROTP.ordinal() && !Data.GetMemDataMemSel4Pgm(RI4MemTypes.RI_USEROTP)) {
                DoRead = false;
            }
            if (MD.type != null && (MD.type.equals(RI4MemTypes.RI_DCI) || MD.type.equals(RI4MemTypes.RI_DIA))
                    && !op.equals(OperationInfo.Operation.read)) {
                DoRead = false;
            }
            //For PTG reads, skip non-programmable boot memory
            if(MD.type == RI4MemTypes.RI_BTCFG && !MD.isProgrammable && forPtgRead) {
                DoRead = false;
            }
            
            if (MD.Exists()) {
                MemClass = RIMemToMPLABMem(i);
                if (MemClass != null && DoRead) {

                    if(MemClass.equals(ProgramMemory.class) && (MD instanceof DisjointedMemData)) {
                        for(MemoryRange range : ((DisjointedMemData) MD).getMemoryRanges()) {
                            // A TreeMap with natural ordering throws on a null key, so a program
                            // MemData with no type is given RI_SERIAL_NUM. This assignment changes
                            // the MemData itself, not a copy.
                            if(MD.type == null) {
                                MD.type = RI4MemTypes.RI_SERIAL_NUM;
                            }
                            // PTG reads skip external sub-ranges and sub-ranges typed as file
                            // registers.
                            if(forPtgRead && (range.isExternal ||
                                    range.Type.equals(RI4MemTypes.RI_FILE))) {
                                continue;
                            }
                            if(pgmMRs.containsKey(MD.type)) {
                                pgmMRs.get(MD.type).add(new MemoryRange(range.Start, range.End, MD.type, range.isExternal, range.isWritable, range.isBackup));
                            } else {
                                pgmMRs.put(MD.type, new ArrayList<MemoryRange>(Arrays.asList(new MemoryRange(range.Start, range.End, MD.type, range.isExternal, range.isWritable, range.isBackup))));
                            }
                        }
                    } else {
                        // Non-program memories, and program memories that are not disjointed, are
                        // added directly, each range with its MemData's own bytes per address.
                        for (Pair<Long, Long> ranges : MD.getRanges()) {
                            MRDs.add(new MemRegionAndData(new MemoryRange(ranges.first, ranges.second, MD.type, false, MD.isProgrammable, MD.isBackup), MD.bytesPerAddr));
                        }
                    }
                }
            }
            i++;
        }

        // TreeMap iterates its keys in enum declaration order, so the program groups appear in
        // that order after all other entries.
        for(Map.Entry<RI4MemTypes, ArrayList<MemoryRange>> entry : pgmMRs.entrySet()) {
            HM.OrderMemRegions(entry.getValue());
            for (MemoryRange mr : entry.getValue()) {
                RI4MemTypes types = entry.getKey();
                if(types.equals(RI4MemTypes.RI_SERIAL_NUM)) {
                    types = null;
                }
                // Every grouped range uses RI_PGM bytes per address, whatever its group key.
                MRDs.add(new MemRegionAndData(mr, Data.GetMemDataBytesPerAddr(RI4MemTypes.RI_PGM)));
           }
        }
        adjustMemRegionAndDatas(MRDs);
        return MRDs;
    }

    /**
     * Sends MEMORY_CHANGED to observers of each listed type's memory; a type listed twice notifies
     * twice.
     */
    public void MemChanged(Collection<RI4MemTypes> Types) {
        for (RI4MemTypes T : Types) {
            MemChanged(T);
        }
    }

    /**
     * Types without a cached memory are ignored. The memory is cast to Subject to send the event,
     * as SetMemoryContent does.
     */
    public void MemChanged(RI4MemTypes Type) {

        Memory Mem = GetMemory(Type);
        if (Mem != null) {
            ((Subject) Mem).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
        }
    }


    /**
     * On a dw communication interface (matched case-insensitively), configuration entries are
     * removed from the list in place, and the user is told only when at least one was removed.
     */
    private void adjustMemRegionAndDatas(ArrayList<MemRegionAndData> MRADs) {
        if ("dw".equalsIgnoreCase(Data.getCommunicationInterface())) {
            if (HM.removeMemRegionAndData(MemoryTypes.Type.Cfg , MRADs)) {
                Msgs.OutputMessage(Bundle.RemovingConfigbitsFromDebugWire(), true);
            }
        }
    }

    /**
     * Applies the same rule to plain ranges, matching on RI_CFG instead of the controller Cfg
     * type.
     */
    private void adjustMemoryRanges(ArrayList<MemoryRange> mRegs) {
        if ("dw".equalsIgnoreCase(Data.getCommunicationInterface())) {
            if (HM.removeMemoryRange(RI4MemTypes.RI_CFG , mRegs)) {
                Msgs.OutputMessage(Bundle.RemovingConfigbitsFromDebugWire(), true);
            }
        }
    }

    /**
     * Translates through the controller type. MPLABMemClass2ControllerMem defaults to Pgm, and
     * every value it can return has a branch in Controller2RI4Mem, so a non-null class always
     * gives a non-null result, RI_PGM for unknown classes.
     */
    public static RI4MemTypes MPLABMemClass2RI4MemType(Class Type, boolean HasUserOTP) {
        RI4MemTypes MemType = null;

        Type CType = MPLABMemClass2ControllerMem(Type, HasUserOTP);
        if (CType != null) {
            MemType = Controller2RI4Mem(CType);
        }
        return MemType;
    }

    /**
     * Maps an MPLAB class to a controller type, defaulting to Pgm for classes without a branch,
     * such as ProgramMemory or Stack. UserID becomes UserOTP when the device has user OTP, and
     * UserID otherwise.
     */
    public static Type MPLABMemClass2ControllerMem(Class Type1, boolean HasUserOTP) {
        Type MType = Type.Pgm;

        if (Type1.equals(BootMemory.class)) {
            MType = Type.BootFlash;
        }
        if (Type1.equals(ConfigurationBits.class)) {
            MType = Type.Cfg;
        }
        if (Type1.equals(DataFlash.class)) {
            MType = Type.DataFlash;
        }
        if (Type1.equals(EEData.class)) {
            MType = Type.EEData;
        }
        if (Type1.equals(EmulationMemory.class)) {
            MType = Type.Emulation;
        }
        if (Type1.equals(FileRegisters.class)) {
            MType = Type.FileRegs;
        }
        if (Type1.equals(FlashData.class)) {
            MType = Type.FlashData;
        }
        if (Type1.equals(NMMR.class)) {
            MType = Type.NMMR;
        }
        if (Type1.equals(PeripheralMemory.class)) {
            MType = Type.Periph;
        }
        if (Type1.equals(TestMemory.class)) {
            MType = Type.Test;
        }
        if(Type1.equals(CalibrationMemory.class)){
            MType = Type.Calibration;
        }
        if (Type1.equals(UserID.class)) {
            if (HasUserOTP) {
                MType = Type.UserOTP;
            } else {
                MType = Type.UserID;
            }
        }
        return MType;
    }

    /**
     * These three checks test membership in the fixed type lists below. A new list is built on
     * every call, and a null type gives false.
     */
    public static boolean isPgmMemory(RI4MemTypes type) {
        return Stream.of(GetAllPgmTypes()).collect(Collectors.toList()).contains(type);
    }

    public static boolean isConfigMemory(RI4MemTypes type) {
        return Stream.of(GetAllConfigTypes()).collect(Collectors.toList()).contains(type);
    }

    public static boolean isUserIdType(RI4MemTypes type) {
        return Stream.of(getAllUserIdTypes()).collect(Collectors.toList()).contains(type);
    }

    /**
     * Maps an RI4 type to an MPLAB class for load-history and preserve-range queries. Any type
     * without a branch, including boot, test, stack, calibration and flash-data types, falls back
     * to ProgramMemory, so the result is never null. RI_EDS shares FileRegisters with RI_FILE.
     */
    public static Class RIMemToMPLABMem(RI4MemTypes Type) {
        Class MemType = ProgramMemory.class;

        if (Type.equals(RI4MemTypes.RI_FILE)) {
            MemType = FileRegisters.class;
        }
        else if (Type.equals(RI4MemTypes.RI_NMMR)) {
            MemType = NMMR.class;
        }
        else if (Type.equals(RI4MemTypes.RI_PGM)) {
            MemType = ProgramMemory.class;
        }
        else if (Type.equals(RI4MemTypes.RI_EE)) {
            MemType = EEData.class;
        }
        else if (Type.equals(RI4MemTypes.RI_DATA_FLASH)) {
            MemType = DataFlash.class;
        }
        else if (Type.equals(RI4MemTypes.RI_USERID)) {
            MemType = UserID.class;
        }
        else if (Type.equals(RI4MemTypes.RI_CFG) ||
                Type.equals(RI4MemTypes.RI_OTP_CONFIG)) {
            MemType = ConfigurationBits.class;
        }
        else if (Type.equals(RI4MemTypes.RI_PERIPH)) {
            MemType = PeripheralMemory.class;
        }
        else if (Type.equals(RI4MemTypes.RI_EDS)) {
            MemType = FileRegisters.class;
        }
        return MemType;
    }

    /**
     * This ordinal variant is used while walking the ordinal-indexed MemData lists. Unlike the
     * enum overload, it covers boot, flash data, emulation, stack, test-like and calibration
     * ordinals. It returns null for unlisted ordinals, and the SelectEntire methods skip those
     * entries.
     */
    public static Class RIMemToMPLABMem(int Ordinal) {
        Class MemType = null;

        if (Ordinal == RI4MemTypes.RI_PGM.ordinal() ||
                Ordinal == RI4MemTypes.RI_PGM2.ordinal() ||
                Ordinal == RI4MemTypes.RI_AUX.ordinal() ||
                Ordinal == RI4MemTypes.RI_RWW.ordinal() ){
            MemType = ProgramMemory.class;
        }
        else if (Ordinal == RI4MemTypes.RI_CFG.ordinal() ||
                Ordinal == RI4MemTypes.RI_CFG2.ordinal() ||
                Ordinal == RI4MemTypes.RI_LOWERBOOT_CFG.ordinal() ||
                Ordinal == RI4MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal() ||
                Ordinal == RI4MemTypes.RI_BOOTFLASH1_CFG.ordinal() ||
                Ordinal == RI4MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal() ||
                Ordinal == RI4MemTypes.RI_BOOTFLASH2_CFG.ordinal() ||
                Ordinal == RI4MemTypes.RI_FBOOT.ordinal() ||
                Ordinal == RI4MemTypes.RI_LOCK_BITS.ordinal() ||
                Ordinal == RI4MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal() ||
                Ordinal == RI4MemTypes.RI_OTP_CONFIG.ordinal()) {
            MemType = ConfigurationBits.class;
        }
        else if (Ordinal == RI4MemTypes.RI_EE.ordinal()) {
            MemType = EEData.class;
        }
        else if (Ordinal == RI4MemTypes.RI_DATA_FLASH.ordinal()) {
            MemType = DataFlash.class;
        }
        else if (Ordinal == RI4MemTypes.RI_FLASH_DATA.ordinal()){
            MemType = FlashData.class;
        }
        else if (Ordinal == RI4MemTypes.RI_USERID.ordinal() ||
                Ordinal == RI4MemTypes.RI_USEROTP.ordinal()) {
            MemType = UserID.class;
        }
        else if (Ordinal == RI4MemTypes.RI_FILE.ordinal()) {
            MemType = FileRegisters.class;
        }
        else if (Ordinal == RI4MemTypes.RI_BTCFG.ordinal() ||
                Ordinal == RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal() ||
                Ordinal == RI4MemTypes.RI_UPPERBOOT_ALIAS.ordinal() ||
                Ordinal == RI4MemTypes.RI_BOOTFLASH1.ordinal() ||
                Ordinal == RI4MemTypes.RI_BOOTFLASH2.ordinal() ||
                Ordinal == RI4MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal() ||
                Ordinal == RI4MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal() ||
                Ordinal == RI4MemTypes.RI_BOOTFLASH1_LP.ordinal() ||
                Ordinal == RI4MemTypes.RI_BOOTFLASH2_LP.ordinal()) {
            MemType = BootMemory.class;
        }
        else if (Ordinal == RI4MemTypes.RI_PERIPH.ordinal()) {
            MemType = PeripheralMemory.class;
        }
        else if (Ordinal == RI4MemTypes.RI_NMMR.ordinal()) {
            MemType = NMMR.class;
        }
        else if (Ordinal == RI4MemTypes.RI_EMUL.ordinal()) {
            MemType = EmulationMemory.class;
        }
        else if (Ordinal == RI4MemTypes.RI_STACK.ordinal()) {
            MemType = Stack.class;
        }
        else if ((Ordinal == RI4MemTypes.RI_TEST.ordinal()) ||
                (Ordinal == RI4MemTypes.RI_DCI.ordinal()) ||
                (Ordinal == RI4MemTypes.RI_DIA.ordinal())) {
            MemType = TestMemory.class;
        }
        else if(Ordinal == RI4MemTypes.RI_CAL.ordinal()){
            MemType = CalibrationMemory.class;
        }
        return MemType;
    }

    /**
     * Covers only six debugger memory kinds; any other MEMTYPE, such as NMMR or STACK_MEMORY,
     * returns null.
     */
    public static Type MPLABMem2ControllerMem(MEMTYPE Type1) {
        Type MemType = null;

        if (Type1.equals(MEMTYPE.PROGRAM_MEMORY)) {
            MemType = Type.Pgm;
        }
        if (Type1.equals(MEMTYPE.CONFIG_MEMORY)) {
            MemType = Type.Cfg;
        }
        if (Type1.equals(MEMTYPE.EEDATA_MEMORY)) {
            MemType = Type.EEData;
        }
        if (Type1.equals(MEMTYPE.FILE_REGISTERS)) {
            MemType = Type.FileRegs;
        }
        if (Type1.equals(MEMTYPE.PERIPHERAL_MEMORY)) {
            MemType = Type.Periph;
        }
        if (Type1.equals(MEMTYPE.USERID_MEMORY)) {
            MemType = Type.UserID;
        }
        return MemType;
    }

    /**
     * Maps debugger MEMTYPE values to RI4 types; values without a branch return null.
     */
    public static RI4MemTypes MPLABMem2RI4Mem(MEMTYPE Type) {
        RI4MemTypes MemType = null;

        if (Type.equals(MEMTYPE.PROGRAM_MEMORY)) {
            MemType = RI4MemTypes.RI_PGM;
        }
        if (Type.equals(MEMTYPE.CONFIG_MEMORY)) {
            MemType = RI4MemTypes.RI_CFG;
        }
        if (Type.equals(MEMTYPE.EEDATA_MEMORY)) {
            MemType = RI4MemTypes.RI_EE;
        }
        if (Type.equals(MEMTYPE.FILE_REGISTERS)) {
            MemType = RI4MemTypes.RI_FILE;
        }
        if (Type.equals(MEMTYPE.NMMR)) {
            MemType = RI4MemTypes.RI_NMMR;
        }
        if (Type.equals(MEMTYPE.PERIPHERAL_MEMORY)) {
            MemType = RI4MemTypes.RI_PERIPH;
        }
        if (Type.equals(MEMTYPE.STACK_MEMORY)) {
            MemType = RI4MemTypes.RI_STACK;
        }
        if (Type.equals(MEMTYPE.USERID_MEMORY)) {
            MemType = RI4MemTypes.RI_USERID;
        }
        if (Type.equals(MEMTYPE.OTP_CONFIG_MEMORY)) {
            MemType = RI4MemTypes.RI_OTP_CONFIG;
        }
        return MemType;
    }

    /**
     * Maps an RI4 type to the controller's memory type. RI_INSTRUCTION_RAM and types without a
     * branch, such as RI_CAL, RI_STACK and RI_AUX, all give Pgm.
     */
    public static Type RI4Mem2ControllerMem(RI4MemTypes Type1) {
        Type RetType = Type.Pgm;

        if (Type1.equals(RI4MemTypes.RI_PGM) ||
                Type1.equals(RI4MemTypes.RI_PGM2) ||
                Type1.equals(RI4MemTypes.RI_INSTRUCTION_RAM)) {
            RetType = Type.Pgm;
        }
        else if (Type1.equals(RI4MemTypes.RI_CFG) ||
                Type1.equals(RI4MemTypes.RI_CFG2) ||
                Type1.equals(RI4MemTypes.RI_LOWERBOOT_CFG) ||
                Type1.equals(RI4MemTypes.RI_LOWERBOOT_CFG_ALT) ||
                Type1.equals(RI4MemTypes.RI_BOOTFLASH1_CFG) ||
                Type1.equals(RI4MemTypes.RI_BOOTFLASH1_CFG_ALT) ||
                Type1.equals(RI4MemTypes.RI_BOOTFLASH2_CFG) ||
                Type1.equals(RI4MemTypes.RI_BOOTFLASH2_CFG_ALT)||
                Type1.equals(RI4MemTypes.RI_LOCK_BITS)) {
            RetType = Type.Cfg;
        }
        else if (Type1.equals(RI4MemTypes.RI_EE)) {
            RetType = Type.EEData;
        }
        else if (Type1.equals(RI4MemTypes.RI_USERID)) {
            RetType = Type.UserID;
        }
        else if (Type1.equals(RI4MemTypes.RI_FILE)) {
            RetType = Type.FileRegs;
        }
        else if (Type1.equals(RI4MemTypes.RI_BTCFG) ||
                Type1.equals(RI4MemTypes.RI_LOWERBOOT_ALIAS) ||
                Type1.equals(RI4MemTypes.RI_UPPERBOOT_ALIAS) ||
                Type1.equals(RI4MemTypes.RI_BOOTFLASH1) ||
                Type1.equals(RI4MemTypes.RI_BOOTFLASH2) ||
                Type1.equals(RI4MemTypes.RI_LOWERBOOT_ALIAS_LP) ||
                Type1.equals(RI4MemTypes.RI_UPPERBOOT_ALIAS_LP) ||
                Type1.equals(RI4MemTypes.RI_BOOTFLASH1_LP) ||
                Type1.equals(RI4MemTypes.RI_BOOTFLASH2_LP)) {
            RetType = Type.BootFlash;
        }
        else if (Type1.equals(RI4MemTypes.RI_PERIPH)) {
            RetType = Type.Periph;
        }
        else if (Type1.equals(RI4MemTypes.RI_TEST)) {
            RetType = Type.Test;
        }
        else if (Type1.equals(RI4MemTypes.RI_EMUL)) {
            RetType = Type.Emulation;
        }
        else if (Type1.equals(RI4MemTypes.RI_NMMR)) {
            RetType = Type.NMMR;
        }
        else if (Type1.equals(RI4MemTypes.RI_DCI)) {
            RetType = Type.DCI;
        }
        else if (Type1.equals(RI4MemTypes.RI_DIA)) {
            RetType = Type.DIA;
        }
        else if (Type1.equals(RI4MemTypes.RI_RWW)) {
            RetType = Type.RWW;
        }
        else if (Type1.equals(RI4MemTypes.RI_OTP_CONFIG)) {
            RetType = Type.OTPConfig;
        }
        else if (Type1.equals(RI4MemTypes.RI_DATA_FLASH)) {
            RetType = Type.DataFlash;
        }
        else if (Type1.equals(RI4MemTypes.RI_FBOOT)) {
            RetType = Type.FBoot;
        }
        else if (Type1.equals(RI4MemTypes.RI_USEROTP)) {
            RetType = Type.UserOTP;
        }
        else if (Type1.equals(RI4MemTypes.RI_SERIAL_NUM)) {
            RetType = Type.UDID;
        }
        else if (Type1.equals(RI4MemTypes.RI_FLASH_DATA)) {
            RetType = Type.FlashData;
        }
        else if (Type1.equals(RI4MemTypes.RI_EDS)) {
            RetType = Type.EDS;
        }
        return RetType;
    }

    /**
     * Chains Controller2RI4Mem with the enum overload of RIMemToMPLABMem. Because that second step
     * defaults to ProgramMemory, a controller type such as BootFlash, which maps to RI_BTCFG, also
     * yields ProgramMemory. Null comes back only when there is no RI4 match.
     */
    public static Class Controller2MPLABMem(Type Type) {
        Class retType = null;

        RI4MemTypes ri4Type = Controller2RI4Mem(Type);
        if(ri4Type != null) {
            retType = RIMemToMPLABMem(ri4Type);
        }

        return retType;
    }

    /**
     * Maps controller types back to RI4 types; InstructionRam collapses onto RI_PGM and UDID onto
     * RI_SERIAL_NUM. Types without a branch return null.
     */
    public static RI4MemTypes Controller2RI4Mem(Type CType) {
        RI4MemTypes RetType = null;

        if (CType.equals(Type.BootFlash)) {
            RetType = RI4MemTypes.RI_BTCFG;
        }
        else if (CType.equals(Type.Cfg)) {
            RetType = RI4MemTypes.RI_CFG;
        }
        else if (CType.equals(Type.DataFlash)) {
            RetType = RI4MemTypes.RI_DATA_FLASH;
        }
        else if (CType.equals(Type.EEData)) {
            RetType = RI4MemTypes.RI_EE;
        }
        else if (CType.equals(Type.Emulation)) {
            RetType = RI4MemTypes.RI_EMUL;
        }
        else if (CType.equals(Type.FileRegs)) {
            RetType = RI4MemTypes.RI_FILE;
        }
        else if (CType.equals(Type.FlashData)) {
            RetType = RI4MemTypes.RI_FLASH_DATA;
        }
        else if (CType.equals(Type.NMMR)) {
            RetType = RI4MemTypes.RI_NMMR;
        }
        else if (CType.equals(Type.Periph)) {
            RetType = RI4MemTypes.RI_PERIPH;
        }
        else if (CType.equals(Type.Pgm)) {
            RetType = RI4MemTypes.RI_PGM;
        }
        else if (CType.equals(Type.Test)) {
            RetType = RI4MemTypes.RI_TEST;
        }
        else if (CType.equals(Type.UserID)) {
            RetType = RI4MemTypes.RI_USERID;
        }
        else if (CType.equals(Type.InstructionRam)) {
            RetType = RI4MemTypes.RI_PGM;
        }
        else if (CType.equals(Type.FBoot)) {
            RetType = RI4MemTypes.RI_FBOOT;
        }
        else if (CType.equals(Type.UserOTP)) {
            RetType = RI4MemTypes.RI_USEROTP;
        }
        else if (CType.equals(Type.Calibration)) {
            RetType = RI4MemTypes.RI_CAL;
        }
        else if(CType.equals(Type.DCI)) {
            RetType = RI4MemTypes.RI_DCI;
        }
        else if(CType.equals(Type.DIA)) {
            RetType = RI4MemTypes.RI_DIA;
        }
        else if(CType.equals(Type.RWW)) {
            RetType = RI4MemTypes.RI_RWW;
        }
        else if(CType.equals(Type.EDS)) {
            RetType = RI4MemTypes.RI_EDS;
        }
        else if(CType.equals(Type.OTPConfig)){
            RetType = RI4MemTypes.RI_OTP_CONFIG;
        }
        else if(CType.equals(Type.UDID)){
            RetType = RI4MemTypes.RI_SERIAL_NUM;
        }
        return RetType;
    }

    /**
     * Lists configuration areas in the order GetMemRangesForOperation processes them. RI_FBOOT and
     * RI_OTP_CONFIG are not listed; OTP configuration has its own step there. A fresh array is
     * returned on each call.
     */
    public static RI4MemTypes[] GetAllConfigTypes() {
        RI4MemTypes[] Types = {RI4MemTypes.RI_CFG,
            RI4MemTypes.RI_LOWERBOOT_CFG,
            RI4MemTypes.RI_LOWERBOOT_CFG_ALT,
            RI4MemTypes.RI_BOOTFLASH1_CFG,
            RI4MemTypes.RI_BOOTFLASH1_CFG_ALT,
            RI4MemTypes.RI_BOOTFLASH2_CFG,
            RI4MemTypes.RI_BOOTFLASH2_CFG_ALT,
            RI4MemTypes.RI_CFG2,
            RI4MemTypes.RI_LOCK_BITS};

        return Types;
    }

    /**
     * Lists boot areas, including the low-power aliases, in processing order, as a fresh array on
     * each call.
     */
    public static RI4MemTypes[] GetAllBootTypes() {
        RI4MemTypes[] BootTypes = {RI4MemTypes.RI_BTCFG,
            RI4MemTypes.RI_LOWERBOOT_ALIAS,
            RI4MemTypes.RI_UPPERBOOT_ALIAS,
            RI4MemTypes.RI_BOOTFLASH1,
            RI4MemTypes.RI_BOOTFLASH2,
            RI4MemTypes.RI_LOWERBOOT_ALIAS_LP,
            RI4MemTypes.RI_UPPERBOOT_ALIAS_LP,
            RI4MemTypes.RI_BOOTFLASH1_LP,
            RI4MemTypes.RI_BOOTFLASH2_LP};

        return BootTypes;
    }

    /**
     * Program-memory types for the program loop and for isPgmMemory. RI_RWW is included here and
     * is also handled by getRwwMemRegionAndData.
     */
    public static RI4MemTypes[] GetAllPgmTypes() {
        RI4MemTypes[] PgmTypes = {RI4MemTypes.RI_PGM,
            RI4MemTypes.RI_PGM2,
            RI4MemTypes.RI_RWW};
        return PgmTypes;
    }
    /**
     * Both user ID and user OTP count as user ID types for isUserIdType.
     */
    public static RI4MemTypes[] getAllUserIdTypes() {
        RI4MemTypes[] PgmTypes = {RI4MemTypes.RI_USERID,
            RI4MemTypes.RI_USEROTP};
        return PgmTypes;
    }

    /**
     * True only for RI_BTCFG when the static bootIsROM flag is set. Other boot aliases return
     * false, even though GetMemory maps them to the same boot memory.
     */
    public static boolean IsMemROM(RI4MemTypes Type)
    {
        boolean retVal = false;
        if((Type.equals(RI4MemTypes.RI_BTCFG)) && bootIsROM)
        {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Physical memories cached by GetMemories at construction; each stays null when the assembly
     * lacks that memory.
     */
    PhysicalMemory PgmMemory = null;
    PhysicalMemory CfgMemory = null;
    PhysicalMemory BtCfgMemory = null;
    PhysicalMemory UserIdMemory = null;
    PhysicalMemory NMMRMemory = null;
    PhysicalMemory FileRegMemory = null;
    PhysicalMemory PeriphMemory = null;
    /**
     * Shared by EEData, FlashData and DataFlash, and holds the last of those three found.
     */
    PhysicalMemory EEPROMMemory = null;
    PhysicalMemory EmulMemory = null;
    PhysicalMemory MyTestMemory = null;
    PhysicalMemory StackMemory = null;
    PhysicalMemory CalMemory = null;

    Assembly assembly = null;
    RI4DataInterface Data;
    RIMessagesInterface Msgs;
    RI4FamilyInterface Family;
    UsedMemoryUtil UsedMemUtil;
    /**
     * Converts between byte arrays and short or int values, and swaps byte order, for ApplyMasks.
     */
    Converters Con = new Converters();
    protected HelpfulMethods HM = new HelpfulMethods();
    /**
     * Supplies user-defined program ranges. It is initialized only in GetMemRangesForOperation,
     * and its ranges are read there and in getRwwMemRegionAndData.
     */
    RI4MemoryRangeHandler MRH = new RI4MemoryRangeHandler();
    /**
     * Prefixes for the FINE and FINER entry and exit log lines.
     */
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RI4.MemoryHandler.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RI4.MemoryHandler.";
    /**
     * Static, so shared by every MemoryHandler; it is written only by GetMemories when boot memory
     * exists and read by IsMemROM.
     */
    protected static boolean bootIsROM;

    /**
     * Log helper taken from RI4Data in the constructor; it logs auto-calculated used ranges at
     * FINE level.
     */
    LogAssist LA;
}

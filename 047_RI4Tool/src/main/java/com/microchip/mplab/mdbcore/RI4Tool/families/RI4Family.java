/*
 * Supplies the baseline family behaviour that RI4 tool code queries through RI4FamilyInterface.
 * Most methods return a fixed flag, their own input, or null, and subclasses override the ones
 * their device family needs. A few methods compute something: byte counts for reads, the order of
 * memory types to program, pruning of region lists per operation, and the single TransferInfo
 * built for a region. Mutable state is the NMMR map filled by setDatabaseNmmrs, the programmer
 * type, the end-session-on-halt flag and the two config override lists.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.crownking.edc.Bitfield;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TraceDescriptor;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RI4Tool.utils.NameRegInfo;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.TraceSetupInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class is meant to be Overridden for specific RI4 Family Types
 */
public class RI4Family implements RI4FamilyInterface
{
    /**
     * Keyed by address, so the TreeMap keeps entries in ascending address order; a later
     * setDatabaseNmmrs call replaces entries whose address is already present and keeps all
     * others.
     */
    Map<Long, NameRegInfo> databaseNMMRs = new TreeMap<Long, NameRegInfo>();

    /**
     * Adds to the existing map rather than replacing it, copying the caller's entries one by one
     * so later changes to the caller's map do not reach this one.
     */
    public void setDatabaseNmmrs(Map<Long, NameRegInfo> nmmrs) {
        databaseNMMRs.putAll(nmmrs);
    }

    @Override
    public boolean SendResetVector() {
        return false;
    }

    @Override
    public boolean useDebugModeForLiveConnect() {
        return false;
    }

    /**
     * Counts every address from StartAddr to EndAddr inclusive, so Start 0x100 and End 0x1FF at 2
     * bytes per address gives 256 * 2 = 512 bytes; Type is ignored, and EndAddr equal to StartAddr
     * - 1 gives 0.
     */
    @Override
    public long GetNumReadBytes(RI4DataInterface.RI4MemTypes Type, long StartAddr, long EndAddr,
                                int BytesPerAddr) {
        /**
         * This is the number of bytes that need sent back by the burner
         */
        return (EndAddr - StartAddr + 1) * BytesPerAddr;
    }

    @Override
    public boolean FlipNMMREndianForWrites() {
        return false;
    }

    @Override
    public boolean CPIsPermanent(String DeviceName, String RevId) {
        return false;
    }

    @Override
    public boolean DisablePUTB4DbgPgm() {
        return false;
    }

    @Override
    public boolean AllowLVPandBORV(String DeviceName) {
        return true;
    }

    @Override
    public boolean SupportsLowVoltageProgramming(boolean HasPGMPin) {
        return false;
    }

    @Override
    public boolean SupportsDebugClockSwitching() {
        return false;
    }

    @Override
    public MemoryTransfer[] GetSpecialRemaps(String DeviceName,
                                             String HeaderName) {
        return null;
    }

    /**
     * Returns the same fixed value for every address, translator and info object, and never throws
     * here; families with their own breakpoint encoding override it.
     */
    @Override
    public long GetSoftwareBPInstruction(ITranslator translator, long Address, VATT vatt,
                                         SwbpInfo swInfo) throws RIExceptions {
        return 0x12345678;
    }

    @Override
    public int GetSoftwareBPInstructionLength(ITranslator translator, long Address, int wordLength)
    {
        return wordLength;
    }

    /**
     * -1L has all 64 bits set, so IsSoftwareBPInstruction compares the whole data word against the
     * opcode.
     */
    @Override
    public long GetSoftwareBPInstructionMask(ITranslator translator, long Address, int wordLength)
    {
        return -1L;
    }

    /**
     * Only bits set in mask take part: with mask 0xFFFF0000, dataword 0x12AB0055 matches opcode
     * 0x12AB0000 because the low half is cleared before the compare.
     */
    @Override
    public boolean IsSoftwareBPInstruction(long dataword, long mask, long opcode) {
        return (dataword & mask) == opcode;
    }

    @Override
    public boolean SetPCToStepOverNOOPSWBP(String DeviceName) {
        return false;
    }

    @Override
    public boolean UseTwoInstructionsForSoftwareBreakpoints() {
        return false;
    }

    @Override
    public long GetPCModeMask() {
        return 0x0000000;
    }

    @Override
    public boolean PCIncrementsB4Instruction() {
        return true;
    }

    @Override
    public RI4DataInterface.RI4MemTypes GetSerialNumMemType() {
        return null;
    }

    @Override
    public boolean SupportsDebugModeReads() {
        return false;
    }

    @Override
    public void MakeDbgVectorBlank(MemRegionAndData MData, int BlankVal) {
    }

    @Override
    public boolean NMMRsAreNamedRegsiter() {
        return false;
    }

    @Override
    public NameRegInfo GetNamedRegisterInfo(long Address) {
        return null;
    }

    @Override
    public String GetPCIsNamedRegister() {
        return "";
    }

    @Override
    public int GetProgramBoundary(String deviceName) {
        return 0;
    }

    @Override
    public boolean SupportsSetPC() {
        return true;
    }

    @Override
    public RI4DataInterface.RI4MemTypes[] GetBootFlashStartAndEndTypes() {
        return null;
    }

    /**
     * Leaves Buf untouched and returns NumBytes, so the count to send equals the count passed in.
     */
    @Override
    public int AdjPgmMemByteOrderForSend(byte[] Buf, int NumBytes,
                                         MemoryTypes.Type Type, int UserIDWordSize) {
        return NumBytes;
    }

    /**
     * Returns the very array it was given, not a copy, so a caller writing into the result writes
     * into Buf.
     */
    @Override
    public byte[] AdjPgmMemByteOrderAfterReceive(long StartAddress, byte[] Buf,
                                                 long NumBytes, MemoryTypes.Type Type, int UserIDWordSize) {
        return Buf;
    }

    /**
     * Same inclusive count as GetNumReadBytes but without a memory type; Start 0 and End 3 at 3
     * bytes per address gives 4 * 3 = 12.
     */
    @Override
    public long GetNumBytesForPgmMemReceive(long StartAddr, long EndAddr,
                                            int BytesPerAddr) {
        /**
         * This is the number of bytes that need sent back by the burner
         */
        return (EndAddr - StartAddr + 1) * BytesPerAddr;
    }

    @Override
    public boolean CantEraseBelowLVPThresh() {
        return false;
    }

    @Override
    // This function changes the pc if necessary based on the mode of the architecture
    public long AdjustPCForMode(long PCAddr, ITranslator Translator, VATT vatt) {
        return PCAddr;
    }

    @Override
    public int GetPCIncrementForMode(long PCAddr, int AddressIncrement, ITranslator Translator, VATT vatt) {
        return AddressIncrement;
    }

    /**
     * 0xFFFFFFFF is an int literal equal to -1, so widening it to long yields all 64 bits set, not
     * just the low 32.
     */
    @Override
    public long GetInstructionMaskForMode(long PCAddr, ITranslator Translator, VATT vatt) {
        return 0xFFFFFFFF;
    }

    /**
     * Long.MAX_VALUE sets every bit except the sign bit, whatever wordSize is.
     */
    @Override
    public long GetUserIDMask(int wordSize) {
        return Long.MAX_VALUE;
    }

    @Override
    public int GetRowEraseSize() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int GetRowAddrIncrement() {
        return 1;
    }

    @Override
    public String GetInstRangeName() {
        return "";
    }

    @Override
    public boolean CanProgramCfgsOnlyOnce() {
        return false;
    }

    /**
     * Keeps the order in which the regions arrive: one type per region, duplicates kept, and an
     * empty list gives an empty result.
     */
    @Override
    public ArrayList<RI4DataInterface.RI4MemTypes> GetMemoryProgramOrder(
            ArrayList<MemRegionAndData> MRADs) {
        ArrayList<RI4DataInterface.RI4MemTypes> Types = new ArrayList<RI4DataInterface.RI4MemTypes>();
        for (MemRegionAndData MRAD : MRADs) {
            Types.add(MRAD.range.Type);
        }
        return Types;
    }

    /**
     * Verify and read drop Test regions, verify and blankcheck drop Calibration regions, and any
     * other operation leaves the list as it is; the caller's list is edited in place.
     */
    @Override
    public void RemoveMemTypesForOperation(OperationInfo.Operation Op,
                                           ArrayList<MemRegionAndData> MRADs) {
        // Indices are gathered first because removing from MRADs inside the for-each loop would
        // throw ConcurrentModificationException.
        ArrayList<Integer> Indecies = new ArrayList<Integer>();
        int i = 0;
        // A region has a single type, so the two checks cannot both add the same index, and
        // Indecies stays ascending with no duplicates.
        for (MemRegionAndData MRAD : MRADs) {
            if ((Op.equals(OperationInfo.Operation.verify) || Op.equals(OperationInfo.Operation.read)) && MRAD.getMemoryTypesType().equals(MemoryTypes.Type.Test))
                Indecies.add(i);
            if ((Op.equals(OperationInfo.Operation.verify) || Op.equals(OperationInfo.Operation.blankcheck)) && MRAD.getMemoryTypesType().equals(MemoryTypes.Type.Calibration))
                Indecies.add(i);
            i += 1;
        }

        // Each removal shifts later elements left by one: indices 1 and 3 in a five-element list
        // remove element 1, then element 3 - 1 = 2, which was the original fourth region.
        int decrement = 0;
        for (Integer Index : Indecies) {
            MRADs.remove(Index.intValue() - decrement);
            decrement += 1;
        }
    }

    /**
     * Unlike RemoveMemTypesForOperation, this tests the RI4MemTypes value RI_CAL on MemoryRange
     * entries, and it does nothing unless the operation is blankcheck or verify.
     */
    @Override
    public void RemoveMemoryTypesForOperation(OperationInfo.Operation Op,
                                              ArrayList<MemoryRange> MRs) {
        if (Op.equals(OperationInfo.Operation.blankcheck) || Op.equals(OperationInfo.Operation.verify)) {
            ArrayList<Integer> Indecies = new ArrayList<Integer>();
            int i = 0;
            for (MemoryRange MR : MRs) {
                if (MR.Type.equals(RI4DataInterface.RI4MemTypes.RI_CAL))
                    Indecies.add(i);
                i += 1;
            }
            // earlier removals shift the later indices down
            int decrement = 0;
            for (Integer Index : Indecies) {
                MRs.remove(Index.intValue() - decrement);
                decrement += 1;
            }
        }
    }

    @Override
    public long GetOpCodeForNOOP(long PCAddr, ITranslator Translator, VATT vatt) {
        return 0x0;
    }

    @Override
    public boolean FileRegsAddrsMustBeVirtual() {
        return false;
    }

    @Override
    public void SetDebugConfigOverrides(Bitfield field, long Address, long Mask, int Flags) {
        //hook to adjust default setting to be something other than what
        // assembled in the elf file
    }

    /**
     * Stores the given string as is, null included, in programmerType.
     */
    @Override
    public void setProgrammerType(String type) {
        programmerType = type;
    }

    @Override
    public ArrayList<FieldVal> GetDebugConfigOverrideVals() {
        return null;
        //hook to adjust default setting to be something other than what
        // assembled in the elf file
    }

    /**
     * Returns the live list itself, not a copy, when it has entries, and null when it is empty, so
     * callers must check for null before iterating.
     */
    @Override
    public List<FieldVal> getProductionConfigOverrideVals() {
        if (!productionConfigOverides.isEmpty()) {
            return productionConfigOverides;
        }
        return null;
    }

    @Override
    public boolean VerifyOnlyUsedAreas() {
        return false;
    }

    @Override
    public boolean HasCompetingConfigAreas() {
        return false;
    }

    @Override
    public boolean HasCompetingBootAreas() {
        return false;
    }

    @Override
    public long GetResetBreakpointAddress() {
        return Long.MAX_VALUE;
    }

    @Override
    public ArrayList<Long> GetPreDebugBPs() {
        return null;
    }

    @Override
    public byte[] ConvertWormConfigReads(byte[] Data, int BytesPerAddr) {
        return Data;
    }

    @Override
    public boolean IgnoreBootConfig() {
        return false;
    }

    @Override
    public String GetCustomPgmMemRegion(boolean isRAM) {
        return null; //if not null will apply to pgmMem if false or andDRam if true
    }

    @Override
    public boolean MakeTestMemDCIDIAMem() {
        return false;
    }

    @Override
    public long GetVirtualAddress(RI4DataInterface.RI4MemTypes Type, long Address, VATT vatt) {
        return Address; //adjust physcial address to virtual if necessary
    }

    /**
     * Builds exactly one TransferInfo covering the region's whole Start to End range with its
     * memory type and buffer, and copies regionId across.
     */
    @Override
    public ArrayList<TransferInfo> GetTransferModsForOp(MemRegionAndData MRAD,
                                                        ConfigBitsCheckerInterface CfgChecker) {
        ArrayList<TransferInfo> TIs = new ArrayList<TransferInfo>();
        TransferInfo ti = new TransferInfo(MRAD.range.Start, MRAD.range.End, MRAD.getMemoryTypesType(), MRAD.Buffer);
        ti.regionId = MRAD.regionId;
        // Non-backup ranges leave Mask at whatever the TransferInfo constructor set.
        if (MRAD.range.isBackup) {
            ti.Mask = 0x0004;//bit 2 means it is a backup area
        }
        TIs.add(ti);
        return TIs;
    }

    @Override
    public long GetRevMask() {
        return 0x0;
    }

    @Override
    public boolean canProgramToSinglePartition(long val, long mask, long blankVal) {
        return true;
    }

    @Override
    public boolean riskyToProgramConfigs() {
        return false;
    }

    @Override
    public boolean canReplaceSWBP() {
        return true;
    }

    @Override
    public boolean programCfgsOnlyIfLoaded() {
        return false;
    }

    @Override
    public boolean avoidNonRequiredConfigs() {
        return false;
    }

    @Override
    public boolean RightJustifyDevIdRevision() {
        return false;
    }

    @Override
    public boolean hasInvalidCfgDefaults(boolean hasUserPage, String deviceName) {
        return false;
    }

    @Override
    public boolean bootRegionIsROM() {
        return false;
    }


    @Override
    public boolean doNotProgramConfigInitValues(boolean priorToProgramming) {
        //if priorToProgramming is true, this is asking if the configs init values should ever be programmed
        //if priorToProgramming is false, this should be asked after programming to know if they should be verified
        return false;
    }

    @Override
    public int getConfigBoundary(int configPageSize) {
        return configPageSize;
    }

    /**
     * Helper instances created once per family object and reachable from subclasses.
     */
    protected HelpfulMethods HM = new HelpfulMethods();

    @Override
    public boolean canDoDisjointedConfigs(String deviceName) {
        return false;
    }

    @Override
    public boolean addCfgToErase(String deviceName) {
        return true;
    }

    protected Converters Con = new Converters();

    /**
     * This field is used by subclass to trigger the session
     * ending when the device halts.
     */
    protected boolean endDebugSessionOnHaltValue = false;

    public void setEndDebugSessionOnHaltValue(boolean val) {
        endDebugSessionOnHaltValue = val;
    }


    @Override
    public RI4MemoryWriteInfo getTraceSetupInfo(TraceSetupInfo traceSetupInfo,
                                                boolean stall, boolean enabled,
                                                boolean dataCaptureEnabled) {
        return null;
    }

    /**
     * targetSpeed is not used here; the method only ORs 0x08 into option 1 and keeps its other
     * bits, so calling it twice has the same effect as calling it once.
     */
    @Override
    public void setTargetInstructionSpeed(TraceDescriptor traceDescriptor, int targetSpeed) {
        int option1 = traceDescriptor.getOption(1);
        option1 |= 0x08;
        traceDescriptor.setOption(1, option1);
    }

    /**
     * A separate interface method from SupportsDebugClockSwitching, differing only in the case of
     * its first letter; both return false here.
     */
    @Override
    public boolean supportsDebugClockSwitching() {
        return false;
    }

    @Override
    public void adjustTraceDescriptorData(TraceDescriptor traceDescriptor, boolean dataCaptureEnabled) {
    }

    @Override
    public int getDefaultTargetInstructionSpeed() {
        return 4_000_000;
    }

    @Override
    public boolean runTimeWatchUsesDMA() {
        return false;
    }

    @Override
    public boolean alwaysProgramEntirePgmMemRange(String deviceName, boolean isSlaveCore) {
        return false;
    }

    @Override
    public boolean doNotAdjustDisjointedConfigs(String deviceName) {
        return false;
    }

    @Override
    public boolean safeToCallgetUsedMemoryRangesHonoringPageStartAndEnd(String deviceName) {
        return false;
    }

    /**
     * Overrides the interface default of false with the flag set through
     * setEndDebugSessionOnHaltValue.
     */
    @Override
    public boolean endDebugSessionOnHalt() {
        return endDebugSessionOnHaltValue;
    }

    /**
     * Both override lists start empty; productionConfigOverides is what
     * getProductionConfigOverrideVals returns once it holds entries.
     */
    ArrayList<FieldVal> DebugConfigOverrides = new ArrayList<FieldVal>();
    List<FieldVal> productionConfigOverides = new ArrayList<FieldVal>();
    String programmerType = "";
}

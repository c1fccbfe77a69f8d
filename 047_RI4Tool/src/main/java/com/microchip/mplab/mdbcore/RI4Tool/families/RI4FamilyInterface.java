/*
 * Declares the per-family hooks that RI4 tool code calls to adapt programming, breakpoint, PC,
 * trace and config handling to a device family. Abstract methods must be supplied by each
 * implementation, such as RI4Family. Default methods return their input unchanged, a fixed flag,
 * an empty value or null, so an implementation overrides only those whose behaviour differs. Some
 * hooks work together: IsSoftwareBPInstruction compares a data word, under the mask from
 * GetSoftwareBPInstructionMask, with the opcode from GetSoftwareBPInstruction, and the two
 * byte-order hooks cover program memory sent to and received from the tool.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.crownking.Pair;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is where anything different per product family is implemented
 */
public interface RI4FamilyInterface {
    boolean SendResetVector();

    /**
     * Implementations return the number of bytes the tool must send back for the inclusive range
     * StartAddr to EndAddr; RI4Family returns (EndAddr - StartAddr + 1) * BytesPerAddr.
     */
    long GetNumReadBytes(RI4DataInterface.RI4MemTypes Type, long StartAddr, long EndAddr, int BytesPerAddr);

    boolean FlipNMMREndianForWrites();

    boolean CPIsPermanent(String DeviceName, String RevId);

    boolean DisablePUTB4DbgPgm();

    boolean AllowLVPandBORV(String DeviceName);

    boolean SupportsLowVoltageProgramming(boolean HasPGMPin);

    boolean SupportsDebugClockSwitching();

    MemoryTransfer[] GetSpecialRemaps(String DeviceName, String HeaderName);

    //May throw RIExceptions if swbp is invalid for virtual address
    long GetSoftwareBPInstruction(ITranslator translator, long Address, VATT vatt, SwbpInfo swInfo) throws RIExceptions;

    /**
     * Gives the bit mask applied before a word is compared with the breakpoint opcode; RI4Family
     * returns -1L, which keeps every bit.
     */
    long GetSoftwareBPInstructionMask(ITranslator translator, long Address, int wordLength);

    /**
     * Tells whether dataword, masked by mask, equals swbp; RI4Family implements it as (dataword &
     * mask) == swbp.
     */
    boolean IsSoftwareBPInstruction(long dataword, long mask, long swbp);

    /**
     * RI4Family returns wordLength unchanged.
     */
    int GetSoftwareBPInstructionLength(ITranslator translator, long Address, int wordLength);

    boolean SetPCToStepOverNOOPSWBP(String DeviceName);

    boolean UseTwoInstructionsForSoftwareBreakpoints();

    long GetPCModeMask();

    boolean PCIncrementsB4Instruction();

    RI4DataInterface.RI4MemTypes GetSerialNumMemType();

    // Does the hardware support reading the dirty data from the RAM while running?
    boolean SupportsDebugModeReads();

    void MakeDbgVectorBlank(MemRegionAndData MData, int BlankVal);

    boolean NMMRsAreNamedRegsiter();

    NameRegInfo GetNamedRegisterInfo(long Address);

    String GetPCIsNamedRegister();

    // Used in RI4Tool - adjust start and end address according to program boundary.
    int GetProgramBoundary(String deviceName);

    /**
     * The four word-size and address hooks default to returning their argument, so a family with
     * no adjustment leaves the computed values as they are.
     */
    default long getWordSize(long origWordSize) {
        return origWordSize;
    }

    default long getAddrInc(long origAddrInc) {
        return origAddrInc;
    }

    default long getStartAddr(long origStartAddr) {
        return origStartAddr;
    }

    default long getEndAddr(long origEndAddress) {
        return origEndAddress;
    }

    boolean SupportsSetPC();

    RI4DataInterface.RI4MemTypes[] GetBootFlashStartAndEndTypes();

    /**
     * Returns the byte count to send after any reordering of Buf; an implementation that changes
     * nothing returns NumBytes.
     */
    int AdjPgmMemByteOrderForSend(byte[] Buf, int NumBytes, MemoryTypes.Type Type, int UserIDWordSize);

    /**
     * Returns the given byte array from the burner, endian adjusted
     */
    byte[] AdjPgmMemByteOrderAfterReceive(long StartAddress, byte[] Buf, long NumBytes, MemoryTypes.Type Type, int UserIDWordSize);

    long GetNumBytesForPgmMemReceive(long StartAddr, long EndAddr, int BytesPerAddr);

    boolean CantEraseBelowLVPThresh();

    /**
     * In Some Architectures, the PC is represented with more bits than the architecture actually allows
     */
    long AdjustPCForMode(long PCAddr, ITranslator Translator, VATT vatt);

    int GetPCIncrementForMode(long PCAddr, int AddressIncrement, ITranslator Translator, VATT vatt);

    long GetInstructionMaskForMode(long PCAddr, ITranslator Translator, VATT vatt);

    long GetUserIDMask(int wordSize);

    int GetRowEraseSize();

    int GetRowAddrIncrement();

    String GetInstRangeName();

    boolean CanProgramCfgsOnlyOnce();

    //Order in which things should be programmed
    ArrayList<RI4DataInterface.RI4MemTypes> GetMemoryProgramOrder(ArrayList<MemRegionAndData> MRADs);

    /**
     * Both removal hooks are void, so an implementation must edit the list passed in; this one
     * takes MemRegionAndData entries, the next one MemoryRange entries.
     */
    void RemoveMemTypesForOperation(OperationInfo.Operation Op, ArrayList<MemRegionAndData> MRADs);

    void RemoveMemoryTypesForOperation(OperationInfo.Operation Op, ArrayList<MemoryRange> MRs);

    long GetOpCodeForNOOP(long PCAddr, ITranslator Translator, VATT vatt);

    boolean FileRegsAddrsMustBeVirtual();

    void SetDebugConfigOverrides(Bitfield field, long Address, long Mask, int Flags);

    ArrayList<FieldVal> GetDebugConfigOverrideVals();

    void setProgrammerType(String programmerType);

    /**
     * RI4Family returns null rather than an empty list when there are no overrides, so callers
     * should check for null.
     */
    List<FieldVal> getProductionConfigOverrideVals();

    boolean VerifyOnlyUsedAreas();

    boolean HasCompetingConfigAreas();  //this is for writing to flash config area and another config area at the same time, causes odd results

    boolean HasCompetingBootAreas();//this is for writing to program area and boot area in the same partition at the same time

    long GetResetBreakpointAddress();

    ArrayList<Long> GetPreDebugBPs();

    byte[] ConvertWormConfigReads(byte[] Data, int BytesPerAddr);

    boolean IgnoreBootConfig();

    String GetCustomPgmMemRegion(boolean isRAM); //if not null will apply to pgmMem if false or and DRam if true

    boolean MakeTestMemDCIDIAMem();

    //so things can adjusted when moved to the tool
    long GetVirtualAddress(RI4DataInterface.RI4MemTypes Type, long Address, VATT vatt);

    /**
     * Returns the transfers to perform for one region; RI4Family returns a one-element list, with
     * mask bit 0x0004 set for backup ranges.
     */
    ArrayList<TransferInfo> GetTransferModsForOp(MemRegionAndData MRAD, ConfigBitsCheckerInterface CfgChecker);

    long GetRevMask();

    boolean canProgramToSinglePartition(long val, long mask, long blankVal);

    boolean riskyToProgramConfigs();

    boolean canReplaceSWBP();

    boolean programCfgsOnlyIfLoaded();

    boolean avoidNonRequiredConfigs();

    boolean RightJustifyDevIdRevision();

    boolean hasInvalidCfgDefaults(boolean hasUserPage, String deviceName);

    boolean bootRegionIsROM();

    //if priorToProgramming is true, this is asking if the configs init values should ever be programmed.
    //if priorToProgramming is false, this should be asked after programming to know if they should be verified
    boolean doNotProgramConfigInitValues(boolean priorToProgramming);

    int getConfigBoundary(int configPageSize);

    boolean canDoDisjointedConfigs(String deviceName);

    boolean addCfgToErase(String deviceName);

    /**
     * Defaults to false for every device name.
     */
    default boolean supportsDiscontiguousBootRanges(String deviceName) { return false; }

    /**
     * Both Pair conversions default to returning the same Pair, so start and end addresses pass
     * through unchanged unless a family overrides them.
     */
    default Pair<Long, Long> instToByteAddrIfNeeded(Pair<Long, Long> ranges) {
        return ranges;
    }

    default Pair<Long, Long> byteToInstAddrIfNeeded(Pair<Long, Long> ranges) {
        return ranges;
    }

    default long adjustStartAddr(RI4DataInterface.RI4MemTypes type, long address, boolean isWordAddressed) {
        return address;
    }

    /**
     * Null, not an empty map, is the default result.
     */
    default Map<String, List<String>> getSFRFields() {
        return null;
    }

    /**
     * Defaults to OneToZero for every memory type.
     */
    default HelpfulMethods.PolarityCheck getOTPPolarity(RI4DataInterface.RI4MemTypes memType) {
        return HelpfulMethods.PolarityCheck.OneToZero;
    }

    default boolean doOTPConfigCheck() {
        return true;
    }

    default boolean isExternalMemory(String regionId) { return false; }

    // Should we shut down debugging when halted?
    default boolean endDebugSessionOnHalt() {
        // RI4Family overrides this to return its settable flag.
        return false;
    }

    RI4MemoryWriteInfo getTraceSetupInfo(TraceSetupInfo traceSetupInfo, boolean stall, boolean enabled,
                                          boolean dataCaptureEnabled);

    void setTargetInstructionSpeed(TraceDescriptor traceDescriptor, int targetSpeed);

    boolean supportsDebugClockSwitching();

    void adjustTraceDescriptorData(TraceDescriptor traceDescriptor, boolean dataCaptureEnabled);

    int getDefaultTargetInstructionSpeed();

    /**
     * Null is the default, meaning no adjustment pair.
     */
    default Pair<Integer, Integer> getFBootAdjustments() {
        return null;
    }

    boolean runTimeWatchUsesDMA();

    boolean alwaysProgramEntirePgmMemRange(String deviceName, boolean isSlaveCore);
    boolean doNotAdjustDisjointedConfigs(String deviceName);

    boolean safeToCallgetUsedMemoryRangesHonoringPageStartAndEnd(String deviceName);

    /**
     * Along with doOTPConfigCheck, one of only two default hooks here that return true.
     */
    default boolean removeHWBPsAfterHalt() { return true; }

    /**
     * Returns an empty string for any input, null included, since the array is never read.
     */
    default String formatSerialNumber(byte[] serialNumber) {
        return "";
    }

    default boolean avoidVPPToggle(String communicationInterface) {
        return false;
    }

    default boolean allowEfficiencyImprovements() {
        return false;
    }

    boolean useDebugModeForLiveConnect();

    default boolean allowAdjustPointRemoval(String deviceName, RI4DataInterface.RI4MemTypes xBoot) {
        return false;
    }

    default boolean swbpOpCodeInternallyDerived() {
        return false;
    }

    /**
     * Passes the erase value through unchanged by default.
     */
    default int updateAddessableEraseLatches(int origAddressableErase) {
        return origAddressableErase;
    }

    default boolean ignoreCompilerBreakpoints() {
        return false;
    }

    /**
     * Both boundary hooks return boundary unchanged by default, ignoring the device name and
     * programmer type.
     */
    default int getAdjustedPgmMemBoundary(String deviceName, int boundary, String programmerType) {
        return boundary;
    }

    default int getAdjustedPgmMemEraseBoundary(String deviceName, int boundary, String programmerType) {
        return boundary;
    }

    /**
     * Builds a new empty HashSet on each call, so a caller that adds to the result affects no
     * other caller.
     */
    default Set<String> getMainPartitionConfigRegions() {
        return new HashSet<String>();
    }

    default String getConfigBackupSuffix() {
        return "";
    }

    default boolean defaultConfigsDoNotMatchEraseValue() {
        return false;
    }

    /**
     * As an interface field this is implicitly public, static and final, so every implementation
     * shares the constant 1.
     */
    int UsingJTAGAdapter = 1;
}

package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfoAndName;
import com.microchip.mplab.mdbcore.RealICETool.utils.MaskAndValue;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.util.Collection;
import java.util.Map;
import java.util.ResourceBundle;

public interface RIFamilyBaseInterface {

	/**
	 * Return codes for CheckConfigValues; CFG_OK is 0 and is what the default returns.
	 */
	public static final short CFG_OK = 0;
	public static final short CFG_MUST_CHANGE = 1;
	public static final short CFG_POSSIBLE_CONFLICT = 2; 
	
	/**
	 * Returns the number of bytes to send after any reordering happens in Buf itself; the default
	 * returns NumBytes unchanged.
	 */
	public int AdjPgmMemByteOrderForSend(byte[] Buf, int NumBytes);

	// some families need to change the byte order of program memory data that was read back
	public byte[] AdjPgmMemByteOrderAfterReceive(long StartAddress, byte[] Buf, long NumBytes);

	// some families need to blank out the debug vectors in the buffer
	public void MakeDbgVectorBlank(long StartAddr, long NumBytes, byte[] Buf, int Pattern);

	// special write info for NMMR memory, or null
	public MemoryWriteInfo HasSpecialNMMRWriteInfo();

	// special read info for NMMR memory, or null
	public MemoryWriteInfo HasSpecialNMMRReadInfo();

	// whether NMMR memory is written before running
	public boolean WriteNNMRMemBeforeRun();

	// lets a family supply NMMR data itself; returns true if it did
	public boolean GetSpecialNMMRData(long StartAddress, long NumBytes, byte[] Buf, int Bytes);

	// lets a family store NMMR data itself; returns true if it did
	public boolean SetSpecialNMMRData(long StartAddress, long NumBytes, byte[] Buf, int Bytes);

	// mem type used when reading NMMR memory
	public RIDataInterface.MemTypes GetNMMRReadType();

	// additional NMMR memory to read after a halt, or null
	public MemoryWriteInfo ReadNMMRMemAfterHalt();

	// handle NMMR data that was read
	public void HandleNMMRReadData(long StartAddress, long NumBytes, byte[] Buf);

	// get the additional memory objects for NMMR to write
    public MemoryWriteInfo[] GetNMMRMemObjectWrites(int Bytes);

	// handle special PC values
	public boolean HasSpecialPC(LongVal PC);

	// whether DMA reads are supported
	public boolean SupportsDMAReads();

	// setup the configuration lists for the DDS devices
	public short[] GetCfgDDSBits(Map<Long, Long> BitInfo, long CfgStartAddr, int Increment);

	// adjust the memory size (for endian or byte specific reasons). The default is to just return the value
	public int GetActualMemByteSize(int Type, int OriginalBytes);

	// modify device data as needed
	public RIDevDataBaseInfo GetDDS(RIDevDataBaseInfo Data);

	// by default, add the bit to the current mask
	public boolean ExludeFromCfgMask(Bitfield field);

	// whether the debug register start addresses are normalized
	public boolean NormalizeDebugRegsStartAddr();

	// make adjustments that need to be done before the OP descriptor is sent
	public OpDescriptor AdjustOpDescriptor(OpDescriptor OP);

	// mask off the bit size
	public long MaskOffPgmMemWordBitSize(long Val);

	// software breakpoint instruction is family dependent; by default, return a placeholder value
	public int GetSoftwareBPInstruction(ITranslator translator, long Address, VATT vatt);

	// by default, always return TRUE
	public boolean PCIncrementsB4Instruction();

	// return the number of bytes needed for the receive memory buffer. Default is the address count times the bytes per address
	public long GetNumBytesForPgmMemReceive(long StartAddr, long EndAddr, int BytesPerAddr);

	// whether to set the peripherals to freeze on halt after programming
	public boolean WriteFreezePeripheralsAfterPgm();

	// where does each family set its program boundaries
	public int GetProgramBoundary();

	// check the config values; returns CFG_OK, CFG_MUST_CHANGE or CFG_POSSIBLE_CONFLICT
	public short CheckConfigValues(byte[] Vals, String[] Message, String Device, ResourceBundle bundle);

	// adjust the words to write if you have to
	public void AdjustConfigWrites(byte[] Buf, String DeviceName);

	// by default, run time watch does not use DMA reads
	public boolean RunTimeWatchUsesDMA();

	// do we need to limit the DMA read size
	public int MaxDMAReadSize();

	// whether run-time reads are supported
	public boolean SupportsRunTimeRead();

	// the default is to poll the emulator every 500 msec.
	public long GetRunTimeStatusPollInterval();

	// by default if a memory type is an emulated memory type it is not in File Register space.
	public boolean IsEmulMemInFileRegisterSpace(RIDataInterface.ICDTypes Type);

	// by default, return true
	public boolean SupportsSetPC(FamilyDefinitions.SubFamily SFamily);

	// by default, return NULL as there is not special set pc
	public MemoryWriteInfo HasSpecialSetPC(long PCAddress);

	// by default, don't disable the breakpoint for programming debug memory
	public boolean DisablePUTB4DbgPgm();

	// trace setup info; by default, null
	public MemoryWriteInfo GetTraceSetupInfo(TraceSetupInfo Info, boolean Stall, boolean Enabled, boolean DataCaptureEnabled);

	// adjust the trace descriptor for the target instruction speed
	public void SetTargetInstructionSpeed(TraceDescriptorData TraceDesc, int TargetSpeed);

	// can the target do debug clock switching? The default is NO.
	public boolean SupportsDebugClockSwitching();

	// do anything specific to a family in the trace descriptor; the default is to do nothing.
	public void AdjustTraceDescriptorData(TraceDescriptorData TD, boolean DataCaptureEnabled);

	// by default, return 4MhZ
	public int GetDefaultTargetInstructionSpeed();

	// by default, don't do anything
	public void DelayBetweenPgmAndPostPgm(FamilyDefinitions.SubFamily SFamily);

	// by default, return false;
	public boolean UseTwoInstructionsForSoftwareBreakpoints();

	// whether low voltage programming is supported. The default is FALSE
	public boolean SupportsLowVoltageProgramming(FamilyDefinitions.SubFamily SFamily, String Device, boolean InDebugMode, boolean HasPGMPin);

	// command used for run-time memory writes
	public short GetRunTimeMemWriteCommand();

	// by default, return DMAWrite
	public RIDbgToolManager.CallBackType GetRunTimeWriteCallbackType(boolean WriteResult);

	// by default, allow device to enter LVP mode and burn the BOREN/LVP bits on and control BORV bits
	public boolean AllowLVPandBORV(String DeviceName);

	// whether the device has config areas that compete with other memory areas
	public boolean HasCompetingConfigAreas();

	// whether the device has boot areas that compete with other memory areas
	public boolean HasCompetingBootAreas();

	// by default, return false, indicating not to step the PC past a NOP that replaced a software breakpoint
	public boolean SetPCToStepOverNOOPSWBP(String DeviceName);

	// adjust a one-time DMA read if necessary
	public void AdjustOneTimeDMARead(RIOneTimeDMARead Read);

	// modify the read coming back from the emulator if needed
	public byte[] ProcessOneTimeDMARead(byte[] Buf, RIMessagesInterface Msgs);

	// return a list of special addresses that must be mapped to different addresses for ICE Reads and Writes
	public MemoryTransfer[] GetSpecialRemaps(String DeviceName, String HeaderName);

	// return additional information that may be helpful in figuring out an error
	public Collection<String> GetAdditionalErrorInfo(short Operation, long ErrorCode, RIMessagesInterface Msgs,
			boolean DisplayMessage);

	// return the maximum streaming data size for the tool
    public int GetMaxStreamingDataSize();

	// override the chunk size for chunkification. The default is to return INTEGER.MAXVALUE
    public int GetChunkSizeOverride();

	// override the read chunk size for chunkification. The default is INTEGER.MAXVALUE
    public int GetReadChunkSizeOverride();

	// do we really want to zero out the bulk erase size? Some devices need the value in order to erase properly
    public boolean ZeroOutBulkEraseSize();

	// whether the data may be split into chunks. The default is that you can
    public boolean AllowChunkification();

	// whether code protection is permanent on the device
    public boolean CPIsPermanent(String deviceName, String RevID);

	// the ops code to send calibration memory words; Integer.MAX_VALUE for no override
    public int GetCalMemOpCode();

	// program counter mode mask. By default, return 0
    public long GetPCModeMask();

	// whether to send the reset vector
    public boolean SendResetVector();

	// whether NMMR data is byte swapped for writes
    public boolean FlipNMMREndianForWrites();

	// whether the configs are verified on the PC after programming
    public boolean VerifyCFGsOnPCAfterProgram();

	// adjust the Collection of BitInfoAndName as needed to perform a verify within a device family.
	// the return value, if not null, holds the masks and values to use for the verify
    public Map<Long, MaskAndValue> AdjustCfgFieldForVerify(
			Collection<BitInfoAndName> BIs, boolean ProductionMode,
			boolean UsingJTAGBoard);

	// By default, the value of the field is used
    public BitInfo OverrideCfgFieldValForVerify(long Address, long Mask, String Name);

	// whether the configs are checked before verifying them
    public boolean CheckToVerifyConfigs();

	// NULL means to use the actual boot memory type obtained from the device object
    public RIDataInterface.MemTypes GetLastBootMemoryType();

	// whether the serial number is stored in test memory
    public boolean SerialNumInTestMem();

	// by default, debug mode debugging doesn't use instruction memory
    public boolean DebugModeUsesInsructionRAM();

	// by default, don't assume that any of the families have a MicroMips mode or MIPS16 mode.
    public boolean HasMicroMIPS_MIPS16Code();

	// whether config reads are unpacked
    public boolean UnpackConfigReads(int BytesPerWord);

    /**
     * Whether every debug bit is programmed; the default is true.
     */
    public boolean ProgramAllDebugBits();

    /**
     * Empty string means no instruction range name.
     */
    public String GetInstRangeName();

	// by default, we don't ignore any config bits
    public boolean IgnoreCfgBits(boolean ProductionMode, String Operation);

	// whether part of the boot area may be programmed
    public boolean AllowPartialBootProgram();

	// whether file register addresses must be virtual
    public boolean FileRegsAddrsMustBeVirtual();
	
    /**
     * Default returns false.
     */
    public boolean MakeTestMemDCIDIAMem();

	/**
	 * Default returns 0.
	 */
	public long GetRevMask();
}

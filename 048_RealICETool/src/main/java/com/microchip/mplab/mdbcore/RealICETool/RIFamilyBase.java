package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfoAndName;
import com.microchip.mplab.mdbcore.RealICETool.utils.MaskAndValue;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Default behaviour shared by the families: most hooks here leave data unchanged, return null to
 * mean "no special handling", or return the flag value most families need, so a family class
 * overrides only what differs.
 */
public class RIFamilyBase implements RIFamilyBaseInterface {
	@Override
	public int AdjPgmMemByteOrderForSend(byte[] Buf, int NumBytes) {
		// for most families, don't change the byte order
		return (NumBytes);
	}

	@Override
	public byte[] AdjPgmMemByteOrderAfterReceive(long StartAddress, byte[] Buf, long NumBytes) {
		// for most families, don't change the byte order
		return (Buf);
	}

	@Override
	public void MakeDbgVectorBlank(long StartAddr, long NumBytes, byte[] Buf, int BlankVal) {
		// by default, do nothing
	}

	@Override
	public MemoryWriteInfo HasSpecialNMMRWriteInfo() {
		return null;
	}

	@Override
	public MemoryWriteInfo HasSpecialNMMRReadInfo() {
		return null;
	}

	@Override
	public boolean WriteNNMRMemBeforeRun() { // default is FALSE
		return (false);
	}

	@Override
	public boolean GetSpecialNMMRData(long StartAddress, long NumBytes, byte[] Buf, int Bytes) {
		return (false);
	}

	@Override
	public boolean SetSpecialNMMRData(long StartAddress, long NumBytes, byte[] Buf, int Bytes) {
		return (false);
	}

	@Override
	public RIDataInterface.MemTypes GetNMMRReadType() {
		// by default, return RI_NMMR
		return (RIDataInterface.MemTypes.RI_NMMR);
	}

	@Override
	public MemoryWriteInfo ReadNMMRMemAfterHalt() {
		// by default, don't read it after halt
		return (null);
	}

	@Override
	public void HandleNMMRReadData(long StartAddress, long NumBytes, byte[] Buf) {
		// default is to do nothing
	}

	@Override
	public MemoryWriteInfo[] GetNMMRMemObjectWrites(int ByteSize) { // default is to return one memory object
		// Default is a single NMMR object covering every requested byte at offset 0; families that
		// split NMMR across several memory objects return more entries.
		MemoryWriteInfo[] MWI = new MemoryWriteInfo[1];
		MWI[0] = new MemoryWriteInfo(ByteSize, RIDataInterface.MemTypes.RI_NMMR, 0L);
		return (MWI);
	}

	@Override
	public boolean HasSpecialPC(LongVal PC) {
		return (false);
	}

	@Override
	public boolean SupportsDMAReads() { // default is FALSE
		return (false);
	}

	@Override
	public short[] GetCfgDDSBits(Map<Long, Long> BitInfo, long CfgStartAddr, int Increment) {
		// Slots 0..9 hold one config word each, in address order; the array is always ten long and
		// slots with no matching entry stay 0.
		short[] RetArray = new short[10];

		// store the old information first
		for (Iterator it = BitInfo.entrySet().iterator(); it.hasNext() == true;) {
			Map.Entry pairs = (Map.Entry) it.next();
			int Addr = ((Long) pairs.getKey()).intValue();
			// Converts the address to a word index from the config start, for example 0x300004
			// with start 0x300000 and increment 2 gives index 2. The key is cut to int first, so
			// keys above Integer.MAX_VALUE wrap before the subtraction.
			Addr = (int) ((Addr - CfgStartAddr) / Increment);
			long Val = (Long) pairs.getValue();
			// Addresses below the start or past the tenth word are dropped without error rather
			// than throwing an index exception.
			if (Addr >= 0 && Addr < 10) {
				// Only the low 16 bits of each value are kept.
				RetArray[Addr] = (short) Val;
			}
		}

		return (RetArray);
	}

	@Override
	public int GetActualMemByteSize(int MemType, int OriginalBytes) {
		// by default, just return the value passed in
		return (OriginalBytes);
	}

	@Override
	public RIDevDataBaseInfo GetDDS(RIDevDataBaseInfo Data) {
		return (Data);
	}

	@Override
	public boolean ExludeFromCfgMask(Bitfield field) {
        return (false);
    }

	@Override
	public boolean NormalizeDebugRegsStartAddr() {
		return (true);
	}

	@Override
	public OpDescriptor AdjustOpDescriptor(OpDescriptor OP) {
		// Null here means no adjusted descriptor is supplied, not an empty descriptor, so callers
		// must handle null.
		return (null);
	}

	@Override
	public long MaskOffPgmMemWordBitSize(long Val) {
		// a default, don't change anything
		return (Val);
	}

	@Override
	public int GetSoftwareBPInstruction(ITranslator translator, long Address, VATT vatt) {
		// placeholder value; families with software breakpoints override this
		return (0x12345678);
	}

	@Override
	public boolean PCIncrementsB4Instruction() {
		return (true);
	}

	@Override
	public long GetNumBytesForPgmMemReceive(long StartAddr, long EndAddr, int BytesPerAddr) {
		// Addresses are inclusive at both ends, so 0x100 to 0x1FF with 3 bytes per address gives
		// 256 * 3 = 768 bytes. EndAddr below StartAddr gives zero or a negative count.
		return (EndAddr - StartAddr + 1) * BytesPerAddr;
	}

	@Override
	public boolean WriteFreezePeripheralsAfterPgm() {
		return (true);
	}

	@Override
	public int GetProgramBoundary() {
		return (0);
	}

	@Override
	public short CheckConfigValues(byte[] Vals, String[] Message, String Device, ResourceBundle bundle) {
		return (CFG_OK);
	}

	@Override
	public void AdjustConfigWrites(byte[] Buf, String DeviceName) {
		// default is do nothing
	}

	@Override
	public boolean RunTimeWatchUsesDMA() {
		return (false);
	}

	@Override
	public int MaxDMAReadSize() {
		// A value of 0 here goes together with RunTimeWatchUsesDMA and SupportsDMAReads both being
		// false in this default.
		return (0);
	}

	@Override
	public boolean SupportsRunTimeRead() {
		return false;
	}

	@Override
	public long GetRunTimeStatusPollInterval() {
		// by default, poll every 500 msec.
		return (500);
	}

	@Override
	public boolean IsEmulMemInFileRegisterSpace(RIDataInterface.ICDTypes Type) {
		// by default, are no emulated memories in file register space
		return (false);
	}

	@Override
	public boolean SupportsSetPC(FamilyDefinitions.SubFamily SFamily) { // default is to return true
		return (true);
	}

	@Override
	public MemoryWriteInfo HasSpecialSetPC(long PCAddress) { // default is NULL.
		return (null);
	}

	@Override
	public boolean DisablePUTB4DbgPgm() {
		/*
		 * If you have to disable a breakpoint to program dbg memory, then return TRUE. Set the breakpoint,
		 * program dbg memory, then clear the breakpoint.
		 */
		return (false);
	}

	@Override
	public MemoryWriteInfo GetTraceSetupInfo(TraceSetupInfo Info, boolean Stall, boolean Enabled, boolean DataCaptureEnabled) {
		// by default, there is no trace setup info
		return (null);
	}

	@Override
	public void SetTargetInstructionSpeed(TraceDescriptorData TraceDesc, int TargetSpeed) {
		// default behavior: set bit 0x08 of option 1
		int Option1 = TraceDesc.GetOption(1);
		// Only bit 0x08 is set and the other bits of option 1 are kept; TargetSpeed is ignored by
		// this default.
		Option1 |= 0x08;
		TraceDesc.SetOption(1, Option1);
	}

	@Override
	public boolean SupportsDebugClockSwitching() {
		return (false);
	}

	@Override
	public void AdjustTraceDescriptorData(TraceDescriptorData TD, boolean DataCaptureEnabled) {
		// The default behavior does nothing.
	}

	@Override
	public int GetDefaultTargetInstructionSpeed() {
		// by default, use 4 MHz
		return (4000000);
	}

	@Override
	public void DelayBetweenPgmAndPostPgm(FamilyDefinitions.SubFamily SFamily) {
		// default is no delay
	}

	@Override
	public boolean UseTwoInstructionsForSoftwareBreakpoints() {
		// default behavior is to return false
		return (false);
	}

	/**
	 * Not part of the interface, so it can only be reached through this class type or a subclass
	 * of it.
	 */
	public boolean DecrementLocalPCOnSWBPHalt() {
		return (false);
	}

	@Override
	public boolean SupportsLowVoltageProgramming(FamilyDefinitions.SubFamily SFamily, String Device, boolean InDebugMode, boolean HasPGMPin) {
		// default is FALSE
		return (false);
	}

	@Override
	public short GetRunTimeMemWriteCommand() {
		// Command code sent for run-time writes; it is paired with the DMAWrite callback type
		// returned below.
		return (100);
	}

	@Override
	public RIDbgToolManager.CallBackType GetRunTimeWriteCallbackType(boolean WriteResult) {
		return (RIDbgToolManager.CallBackType.DMAWrite);
	}

	@Override
	public boolean AllowLVPandBORV(String DeviceName) { // default is return true
		return (true);
	}

	@Override
	public boolean HasCompetingConfigAreas() {
		return (false);
	}

	@Override
	public boolean HasCompetingBootAreas() {
		return (false);
	}

	@Override
	public boolean SetPCToStepOverNOOPSWBP(String DeviceName) {
		/*
		 * If the device puts NOOPs in place of instructions that are replaced by a software breakpoint,
		 * override this method to set the PC forward one word. Default is to not increment the PC.
		 */
		return (false);
	}

	@Override
	public void AdjustOneTimeDMARead(RIOneTimeDMARead Read) { // the default is to do nothing
	}

	@Override
	public byte[] ProcessOneTimeDMARead(byte[] Buf, RIMessagesInterface Msgs) {
		return (Buf); // the default doesn't change the data coming from the device
	}

	@Override
	public MemoryTransfer[] GetSpecialRemaps(String DeviceName, String HeaderName) {
		return (null); // the default is to never do any mapping
	}

	@Override
	public Collection<String> GetAdditionalErrorInfo(short Operation, long ErrorCode, RIMessagesInterface Msgs, boolean DisplayMessage) {
		// the default is to not add any extra text
		return (new ArrayList<String>());
	}

    @Override
    public int GetMaxStreamingDataSize() {
        return (512);
    }

    @Override
    public int GetChunkSizeOverride() {
        // Integer.MAX_VALUE means no override, so the tool's normal chunk size is used.
        return (Integer.MAX_VALUE);
    }

    @Override
    public int GetReadChunkSizeOverride() {
        // Same sentinel as the write chunk size: Integer.MAX_VALUE means keep the normal read
        // chunk size.
        return (Integer.MAX_VALUE);
    }

    @Override
    public boolean ZeroOutBulkEraseSize() {
        return (false); // default is false for almost all families
    }

    @Override
    public boolean AllowChunkification() {
        return (true); // default is true for almost all families
    }

    @Override
    public boolean CPIsPermanent(String DeviceName, String RevID) {
        return (false);
    }

    @Override
    public int GetCalMemOpCode() { // return the ops code to send calibration memory words. Return Integer.MAX_VALUE for no override
        return (Integer.MAX_VALUE);
    }

    @Override
    public long GetPCModeMask() {
        return (0);
    }

    @Override
    public boolean SendResetVector() { // by default, don't send the reset vector
        return (false);
    }

    @Override
    public boolean FlipNMMREndianForWrites() {
        return (false);
    }

    @Override
    public boolean VerifyCFGsOnPCAfterProgram() { // by default, don't verify the configs on the PC after programming
        return (false);
    }

    @Override
    public Map<Long, MaskAndValue> AdjustCfgFieldForVerify(Collection<BitInfoAndName> BIs, boolean ProductionMode, boolean UsingJTAGBoard) {
        // The default is to do nothing
        return (null);
    }

    @Override
    public BitInfo OverrideCfgFieldValForVerify(long Address, long Mask, String Name) {
        // the default is no override, the value in the cfg variable itself is used
        return (null);
    }

    @Override
    public boolean CheckToVerifyConfigs() {
        // by default, return false
        return (false);
    }

    @Override
    public RIDataInterface.MemTypes GetLastBootMemoryType() { // NULL means to use the actual boot memory type obtained from the device object
        // Null means no override, not a missing value.
        return (null);
    }

    @Override
    public boolean SerialNumInTestMem() {
        // by default, the serial number is not in test memory
        return (false);
    }

    @Override
    public boolean DebugModeUsesInsructionRAM() {
        // by default, return false
        return (false);
    }

    @Override
    public boolean HasMicroMIPS_MIPS16Code() {
        // by default, return false
        return (false);
    }

    @Override
    public boolean UnpackConfigReads(int BytesPerWord) {
        // by default, return false (don't unpack them)
        return (false);
    }

    @Override
    public boolean ProgramAllDebugBits() {
        // the default is true
        return (true);
    }

    @Override
    public String GetInstRangeName() {
        // by default, there is no instruction range name
        return ("");
    }

    /**
     * This routine checks configuration words to determine whether or not they should be programmed during Erase/Program/Verify.
     *
     * @param ProductionMode --  If true, we are in production mode programming; else debug mode programming.
     * @param Operation ------- One of "Erase"; "Program"; "Verify"
     * @return TRUE if the bits should not be programmed, FALSE otherwise.
     *
     */
    @Override
    public boolean IgnoreCfgBits(boolean ProductionMode, String Operation) {
        // Default is to not ignore any bits
        return (false);
    }

    @Override
    public boolean AllowPartialBootProgram() {
        return (false);
    }

    @Override
    public boolean FileRegsAddrsMustBeVirtual() {
        return (false);
    }

    @Override
	public boolean MakeTestMemDCIDIAMem() {
		return (false);
	}

	@Override
	public long GetRevMask() {
		return (0);
	}

	/**
	 * Ten entries, the same slot count GetCfgDDSBits uses for config words.
	 */
	protected short[] CfgReqBits = new short[10];

	protected Converters convert = new Converters();
}

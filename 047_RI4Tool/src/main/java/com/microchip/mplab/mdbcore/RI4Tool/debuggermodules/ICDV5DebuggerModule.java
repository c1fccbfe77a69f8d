package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.TraceController;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIResourceAssemblerInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Module using a 108-byte emulation region, a read-modify-write of 12 bytes at 0xFD0000, and four
 * FEX registers to force an instruction.
 */
public class ICDV5DebuggerModule extends DebuggerModuleBase {

    /**
     * Hides the base class Data field with the same object; used only for the jump trace check.
     */
    protected RI4DataInterface data;

    public ICDV5DebuggerModule(RI4DataInterface data, Assembly Assembly,
	    MemoryHandler MHandlr) throws RIExceptions {
	super(data, Assembly, MHandlr);

	//register these emulation registers with the data interface so their addresses can be looked up
	data.SetEmulRegsToRetrieve(new ArrayList<String>(Arrays.asList(this.EmulRegNames)));

	// Long.MAX_VALUE means the device data has no address for the register, so a default is used.
	FEXLAddr = data.GetEmulRegAddr("FEXL");
	if (FEXLAddr == Long.MAX_VALUE) {
	    FEXLAddr = 0xf80;
	}
	FEXUAddr = data.GetEmulRegAddr("FEXU");
	if (FEXUAddr == Long.MAX_VALUE) {
	    FEXUAddr = 0xf82;
	}
	FEX2LAddr = data.GetEmulRegAddr("FEX2L");
	if (FEX2LAddr == Long.MAX_VALUE) {
	    FEX2LAddr = 0xf84;
	}
	FEX2UAddr = data.GetEmulRegAddr("FEX2U");
	if (FEX2UAddr == Long.MAX_VALUE) {
	    FEX2UAddr = 0xf86;
	}

	//kept so the jump trace setting can be checked when building the read-modify-write data
	this.data = data;

    }

    @Override
    protected void SetupMemWrites() {
	MemWrites = new RI4MemoryWriteInfo[1];
	MemWrites[0] = new RI4MemoryWriteInfo(108, RI4DataInterface.RI4MemTypes.RI_EMUL,
		Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_EMUL));
    }

    @Override
    public RI4MemoryWriteInfo[] ArrangeDbgData() {
	return MemWrites;
    }

    @Override
    public int GetStopwatchNumBytes() {
	return 4;
    }

    @Override
    public long GetStopwatchValue(byte[] Buf) {
	long Val = 0;
	//the counter is stored as two little-endian 16-bit words, upper word first
	Val = Buf[1] & 0x000000ff;
	Val <<= 8;
	Val |= Buf[0] & 0x000000ff;

	Val <<= 8;
	Val |= Buf[3] & 0x000000ff;
	Val <<= 8;
	Val |= Buf[2] & 0x000000ff;

	//keep only the low 32 bits
	Val &= 0xffffffffL;
	return Val;
    }

    @Override
    public RI4MemoryWriteInfo[] GetReadModifyWriteEmulReads() {
	final RI4MemoryWriteInfo[] MWs = new RI4MemoryWriteInfo[1];
	//we want to read 12 bytes of emulation memory
	MWs[0] = new RI4MemoryWriteInfo(12, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xFD0000);
	return MWs;
    }

    @Override
    public List<RIResourceAssemblerInterface.EmulBufPosAndData> GetReadModifyWriteEmulMods(RI4MemoryWriteInfo[] Writes,
	    RI4MemoryWriteInfo[] Reads) {
	java.util.ArrayList<RIResourceAssemblerInterface.EmulBufPosAndData> EBPDs =
		new java.util.ArrayList<RIResourceAssemblerInterface.EmulBufPosAndData>();

	// Writes and Reads must each hold at least 12 bytes in entry 0, or the copy pads with zeros or
	// the loops throw.
	byte[] WriteBuf = java.util.Arrays.copyOfRange(Writes[0].DataBuf, 0, 12);
	//take the masked bits from the write data and all other bits from the read data
	byte[] ReadBuf = java.util.Arrays.copyOf(Reads[0].DataBuf, Reads[0].DataBuf.length);
	// Bits set here come from the write data; cleared bits keep the value just read.
	byte[] mask = new byte[]{
	    (byte) 0x00, //Bits 0-7
	    (byte) 0x76, //Bits 8-15
	    (byte) 0x70, //Bits 16-23
	    (byte) 0x00, //Bits 24-31
	    (byte) 0x00, //Bits 32-39
	    (byte) 0x00  //Bits 40-47
	};

	//set corresponding mask bit if jump trace enabled
	if (data.getJumpTraceEnabled() == true) {
	    // Replaces rather than ORs, so byte 5 takes only bit 0x04 from the write data.
	    mask[5] = (byte) 0x04;
	}

	int i;
	for (i = 0; i < mask.length; i++) {
	    WriteBuf[i] = (byte) (WriteBuf[i] & mask[i]);
	    ReadBuf[i] = (byte) (ReadBuf[i] & ~mask[i]);
	    // Example for byte 1: write 0xFF, read 0x81 gives (0xFF & 0x76) | (0x81 & 0x89) = 0x76 |
	    // 0x81 = 0xF7.
	    WriteBuf[i] |= ReadBuf[i];
	}

	//now copy over the rest of the bytes that were above the mask array (bytes 6-11)
	for (i = i; i < 12; i++) {
	    WriteBuf[i] = ReadBuf[i];
	}

	final RIResourceAssemblerInterface.EmulationMemoryBufferPosition EMBP =
		new RIResourceAssemblerInterface.EmulationMemoryBufferPosition();
	final RIResourceAssemblerInterface.EmulBufPosAndData EmconData = new RIResourceAssemblerInterface.EmulBufPosAndData();
	EmconData.Data = WriteBuf;
	// The merged 12 bytes go to the start of MemWrites[0].
	EMBP.MWIIndex = 0;
	EMBP.BufferIndex = 0;
	EmconData.EmulBufPos = EMBP;

	EBPDs.add(EmconData);
	return EBPDs;
    }

    @Override
    public boolean ExitingDbgModeExecutesInstructionReg() {
	return true;
    }

    @Override
    public ArrayList<RI4MemoryWriteInfo> GetForceSWBPInstructionWrites(long Instruction, RI4DebugInterface DbgInt)
	    throws RI4ControllerException {
	final ArrayList<RI4MemoryWriteInfo> MWIs = new ArrayList<RI4MemoryWriteInfo>();
	//split up the instruction into bytes
	final byte[] Temp = new byte[2];
	new Converters();
	// Flips the 64-bit instruction's byte order before splitting it, so the least significant
	// bytes go to FEXL.
	final byte[] Buf = convert.LongToBuf(convert.LongFlipEndian(Instruction));
	//split the instruction into four 2-byte pieces, one per FEX register
	MWIs.add(new RI4MemoryWriteInfo(java.util.Arrays.copyOfRange(Buf, 0, 2), RI4DataInterface.RI4MemTypes.RI_FILE, FEXLAddr));
	MWIs.add(new RI4MemoryWriteInfo(java.util.Arrays.copyOfRange(Buf, 2, 4), RI4DataInterface.RI4MemTypes.RI_FILE, FEXUAddr));
	MWIs.add(new RI4MemoryWriteInfo(java.util.Arrays.copyOfRange(Buf, 4, 6), RI4DataInterface.RI4MemTypes.RI_FILE, FEX2LAddr));
	MWIs.add(new RI4MemoryWriteInfo(java.util.Arrays.copyOfRange(Buf, 6, 8), RI4DataInterface.RI4MemTypes.RI_FILE, FEX2UAddr));

	return MWIs;
    }

    @Override
    public int GetStepOverSWBPFlags() {
	return 0x2;
    }

    @Override
    public boolean PCDoesIncrementWhenForcingSWBPs() {
	return true;
    }

    /**
     * Fixed runtime clock rate
     *
     * @return true, the runtime clock rate is fixed
     */
    @Override
    public boolean runtimeClockRateIsFixed() {
	return true;
    }

    /**
     * Passes the jump trace setting on to the trace controller
     *
     * @param enable whether jump trace is enabled
     */
    @Override
    public void setEnableJumpTrace(boolean enable) {

	final ControlPointMediator cpm =
		Asmbly.getLookup().lookup(ControlPointMediator.class);
	// Assumes a ControlPointMediator is in the lookup; only a missing trace controller is
	// tolerated.
	final TraceController traceController = cpm.getTraceController();
	if (traceController != null) {
	    traceController.setEnableJumpTrace(enable);
	}

    }

    protected String[] EmulRegNames = {"FEXL", "FEXU", "FEX2L", "FEX2U"};
    protected long FEXLAddr;
    protected long FEXUAddr;
    protected long FEX2LAddr;
    protected long FEX2UAddr;
}

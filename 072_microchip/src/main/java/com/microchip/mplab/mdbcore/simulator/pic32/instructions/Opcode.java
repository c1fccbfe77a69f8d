/*
 * Base class that drives simulated instructions through a fixed sequence of hooks. Execute calls
 * FetchInit once to decode operands, counts calls until instructionCyclesNeeded is reached, then
 * calls LoadAluOrMDU. Only if that returns true does it call Compute and Write and mark the
 * instruction complete. Subclasses override just the hooks they need, and those that override
 * execute skip this sequence entirely. The class also holds the trace fields that instructions
 * fill with setTraceData, plus bookkeeping values and decode masks.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.InstructionDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public abstract class Opcode extends InstructionDefault
{
	/**
	 * Clears both flags, so the next execute call decodes again through FetchInit and the
	 * instruction is no longer reported complete.
	 */
	public void reset()
	{
		executionCompleted = false; decoded = false;
	};

	public Opcode(SimulatorDataStore.InstDesc i)
	{
		super(i);
	}

	@Override
	public void execute(long opcode)
	{
		// The decoded flag limits FetchInit to one call per run, even when execute is repeated
		// across stalls or multi-cycle waits.
		if (!decoded) {
			FetchInit(opcode);
			decoded = true;
		}

		// Worked example: with instructionCyclesNeeded at 3, the first two calls return here and
		// the third continues; with the default of 1, the first call continues.
		instructionCyclesConsumed++;
		if (instructionCyclesConsumed < instructionCyclesNeeded) {
			return;
		}

		// When this returns false nothing is computed and executionCompleted stays false, so the
		// caller repeats execute on a later cycle. The counter is cleared only once the load
		// succeeds, so after a stall each retry call is allowed straight through.
		if( LoadAluOrMDU() )
		{
			instructionCyclesConsumed = 0;
			// The order is fixed: Compute, then Write, then the completion flag, so Write sees
			// whatever Compute produced.
			Compute();
			Write();
			executionCompleted = true;
		}
	}

	@Override
	public void execute(long opcode, long encodingWord2) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	void SetBaseState(int s) {
		m_State = s;
	}

	int GetState() {
		return m_State;
	}

	void InitState() {
	}

	void IncState() {
		m_State++;
	}

	void SetResult(long r) {
		m_result = r;
	}

	void SetDisassembledStr(String ps) {
		m_disassembledStr = ps;
	}

	void ResetRefCount() {
		m_nRefCount = 0;
	}

	void IncRefCount() {
		m_nRefCount++;
	}

	void ResetBraTaken() {
		m_nBraTaken = 0;
	}

	void IncBraTaken() {
		m_nBraTaken++;
	}

	void SetConditionalBranch(boolean bConditionalBranch) {
		m_bConditionalBranch = bConditionalBranch;
	}

	void SetProcessorPtr(Processor p) {
		m_pProcessor = p;
	}

	Processor pr() {
		return m_pProcessor;
	}

	public void SetInstrPC(long pc) {
		m_InstrPC = pc;
	}

	public long InstrPC() {
		return m_InstrPC;
	}

	protected int Instr32bit() {
		return m_32bitWordSize;
	}

	public void SetValue(long v) {
		m_TransitionValue = v;
	}

	public long GetValue() {
		return m_TransitionValue;
	}

	boolean MDUInstruction() {
		return m_bUsesMDU;
	}

	long GetHexValue() {
		return m_value;
	}

	String GetDisassembledStr() {
		return m_disassembledStr;
	}

	long GetRefCount() {
		return m_nRefCount;
	}

	long GetBraTaken() {
		return m_nBraTaken;
	}

	String AsmName() {
		return m_AsmName;
	}

	boolean IsConditionalBranch() {
		return m_bConditionalBranch;
	}

	/**
	 * The two-argument form sets only the destination pair, while the four-argument form sets the
	 * source and Y-source pairs, so an instruction calls both to record a full trace.
	 */
	protected void setTraceData(long dmDestAddress, long dmDestData)
	{
		this.dmDestAddress = dmDestAddress;
		this.dmDestData = dmDestData;
	}

	public void setTraceData(long dmSrcAddress, long dmSrcData, long dmSrcYAddress, long dmSrcYData)
	{
		this.dmSrcAddress	= dmSrcAddress;
		this.dmSrcData		= dmSrcData;
		this.dmSrcYAddress	= dmSrcYAddress;
		this.dmSrcYData		= dmSrcYData;
	}
	
	private boolean m_bConditionalBranch;
	private long m_value;
	private long m_nRefCount;
	private long m_nBraTaken;
	String m_AsmName;
	String m_formattedname;
	String m_disassembledStr;
	Processor m_pProcessor;
	/**
	 * Holds -1 until SetInstrPC is called.
	 */
	long m_InstrPC = -1;
	int m_32bitWordSize;
	int m_State; // used internally to keep track of state of computation
	long m_TransitionValue;
	long m_result;

	/**
	 * Subclasses raise this to make execute wait that many calls before computing; a value of 1
	 * computes on the first call.
	 */
	protected int instructionCyclesNeeded = 1;
	/**
	 * Counts execute calls since the last successful load; execute clears it to 0 when
	 * LoadAluOrMDU returns true.
	 */
	int instructionCyclesConsumed = 0;

	protected void FetchInit(long ThisOPCode){}
	/**
	 * The only abstract hook: true lets the computation run on this call, while false stalls and
	 * leaves executionCompleted false.
	 */
	protected abstract boolean LoadAluOrMDU();
	protected void Compute(){}
	protected void Write(){};
	void DisAssemble(boolean bSymbolic){}

	void DecodeOC(){}
	void ComputeOC(){}
	void AlignOC(){}
	void WriteOC(){}
	void Null(){}

	protected boolean m_bUsesMDU;

	/**
	 * Sets every trace field to -1, whereas their initializers give 0.
	 */
	public void resetTraceValues() {
		dmSrcAddress    = -1;
		dmSrcData       = -1;
		dmDestAddress   = -1;
		dmDestData      = -1;
		pmAddress		= -1;
		pmData			= -1;
		dmSrcYAddress	= -1;
		dmSrcYData		= -1;
	}

	final long EXTENDED_ISA16_INSTR             = 0xF0000000L;
	/**
	 * 0x1F keeps 5 bits and 0x07 keeps 3 bits; the shift values 0x0B, 0x12 and 0x15 are 11, 18 and
	 * 21.
	 */
	final long REG32_DECODE_Rx                   =0x1FL;
	final long REG32_UPPER2_DECODE_Rx           =0x18L;
	final long REG16_DECODE_Rx                   =0x07L;
	final long CP0_SEL_DECODE                   =0x07L;
	final long REG_DECODE_RD_SHIFT              =0x0BL;
	final long REG3_DECODE_RD_SHIFT             =0x12L;
	final long REG2_DECODE_RD_SHIFT             =0x15L;
	final long REG_DECODE_SIZE_SHIFT            =0x05L;
	final long REG16_DECODE_SIZE_SHIFT          =0x03L;
/* immediate field decoding */
	final long IMMEDIATE16_DECODE               =0xFFFFL;
	/**
	 * 0x07FF keeps 11 bits, 0x00FF keeps 8, 0x001F keeps 5 and 0x000F keeps 4; the _REG_SHIFT
	 * values 0x18, 0x10 and 0x0E are 24, 16 and 14.
	 */
	final long IMMEDIATE11_DECODE               =0x07FFL;
	final long IMMEDIATE8_DECODE                =0x00FFL;
	final long IMMEDIATE5_DECODE                =0x001FL;
	final long IMMEDIATE4_DECODE                =0x000FL;
	final long IMMEDIATE_UPPER5_EXT_DECODE      =0x0000F800L;
	final long IMMEDIATE_UPPER4_EXT_DECODE      =0x00007800L;
	final long IMMEDIATE_MID7_EXT_DECODE        =0x000007F0L;
	final long IMMEDIATE_MID6_EXT_DECODE        =0x000007E0L;
	final long IMMEDIATE_MID4_EXT_DECODE        =0x000000F0L;
	final long IMMEDIATE_LOW5_EXT_DECODE        =0x0000001FL;
	final long IMMEDIATE_LOW4_EXT_DECODE        =0x0000000FL;
	final long IMMEDIATE_LOW3_EXT_DECODE        =0x00000007L;
	final long IMMEDIATE_LOW2_EXT_DECODE        =0x00000003L;
	final long IMMEDIATE24_REG_SHIFT            =0x0000000018L;
	final long IMMEDIATE16_REG_SHIFT            =0x0000000010L;
	final long IMMEDIATE14_REG_SHIFT            =0x000000000EL;
	final long IMMEDIATE8_REG_SHIFT             =0x0000000008L;
	final long IMMEDIATE5_REG_SHIFT             =0x0000000005L;
	final long IMMEDIATE4_REG_SHIFT             =0x0000000004L;
	final long IMMEDIATE_UPPER_EXT_SHIFT        =0x0000000005L;
	final long IMMEDIATE_MID_EXT_SHIFT          =0x0000000010L;
/* Register bitmasks */
	final long REG_SAVE_RESTORE_BITMASK         =0x0080L;
	final long REG_RA_BITMASK                   =0x0040L;
	final long REG_S0_BITMASK                   =0x0020L;
	final long REG_S1_BITMASK                   =0x0010L;
/* COP0 MTC0[2k-1:0] instruction. COP0 CO Version select bit */
	final long COP0_CO_MASK                     =0x0000003FL;
/* COP0 Status Register IE (Interrupt enable) flag shift value */
	final long STATUS_IE_FLAG_SHIFT             =0x00000000L;
/* Shift & Splice, Extract, Insert Instructions */
	final long SHIFT_DECODE_SA_SHIFT            =0x06L;
/* Jump instruction decode mask */
	final long CALL_OFFSET_MASK                 =0x03FFFFFFL;
/* mask of the 256 MB region of the PC */
	final long PC_256MB_REGION_MASK             =0xF0000000L;

	public enum InstructionType {
		mips16or32,
		DSP
	};
	/**
	 * Defaults to mips16or32; the DSP instruction classes set it to DSP in their constructors.
	 */
	InstructionType instType = InstructionType.mips16or32;

	public InstructionType getInstType() {
		return instType;
	}

	/**
	 * Set by execute once Compute and Write have run, or set directly by subclasses that override
	 * execute.
	 */
	protected boolean executionCompleted;
	protected boolean decoded;

	/**
	 * Trace fields start at 0 and are overwritten by setTraceData; resetTraceValues sets them to
	 * -1.
	 */
	public long dmSrcAddress = 0;
	public long dmSrcData = 0;
	public long dmDestAddress = 0;
	public long dmDestData = 0;
	public long pmAddress = 0;
	public long pmData = 0;
	public long dmSrcYAddress = 0;
	public long dmSrcYData = 0;
}

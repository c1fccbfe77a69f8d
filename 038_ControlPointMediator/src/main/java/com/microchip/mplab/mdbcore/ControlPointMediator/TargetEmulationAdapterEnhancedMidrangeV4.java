/*
 * Translates the control points in the data store into the debug registers of an enhanced
 * mid-range target's emulation memory. toTarget runs one read-modify-write pass.
 * initToTargetStores reads the current emulation memory into emulMemBuf and assigns up to MAX_BPS
 * enabled hardware program and data points to slots. resolveBreakTypeOtherCps ORs together the
 * 'other' break and trigger requests, fillEmulMemBuf writes each slot's settings and those flags
 * into the buffer through Field objects, and copyEmulBuffersToMPLABMemory writes the buffer back.
 * Field offsets for the per-breakpoint registers are computed by init through InitFields, so init
 * must run before toTarget.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;

/**
 * Keeps a byte image of the emulation memory window from EMUL_MEM_START (0x0D0C) up to, but not
 * including, 0x0FF0 (0x0D0C + 0x02E4), and maps each hardware register field onto an index in that
 * image.
 */
public class TargetEmulationAdapterEnhancedMidrangeV4 extends TargetEmulationAdapterDefault
{
	protected static final long EMUL_MEM_START = 0x0D0C;
	protected static final int  EMUL_MEM_BUF_SIZE = 0x02E4;
	/**
	 * Sizes emulSlots and every per-breakpoint Field array, and InitFields must fit this many
	 * register groups into ICDBPXCON_OFFSET_INDECIES.
	 */
	protected static final int  MAX_BPS	  = 32;
	
	/**
	 * One block of breakpoint register groups: index is the block's start offset in emulMemBuf and
	 * size is its length in bytes, which InitFields fills in steps of ICDBPXCON_REGS_SIZE.
	 */
	class IndexSize
	{
		public int index;
		public int size;
		
		public IndexSize( int Index, int Size )
		{
			index = Index;
			size = Size;
		}
	}
	
	/**
	 * Fetched again from the data store at the start of each toTarget pass and read by both
	 * initToTargetStores and resolveBreakTypeOtherCps.
	 */
	protected ControlPointStore cpStore;
		
	/**
	 * Field.set edits this image in place, and copyEmulBuffersToMPLABMemory writes it back whole.
	 */
	protected byte[]           emulMemBuf;
	/**
	 * Slot index equals hardware breakpoint number, and the same number is stored on the control
	 * point through setEmulationSlot.
	 */
	protected ControlPoint[]   emulSlots;
	
	//---------------------------------------------------------------------
	// EMULATION MEMORY SPECIFIC CONSTANTS
	//---------------------------------------------------------------------
	protected static final int ICDCC0         = 0x0F95;
	protected static final int ICDCC1         = 0x0F96;
	protected static final int ICDCC2         = 0x0F97;
	protected static final int ICDCC3         = 0x0F98;
	protected static final int ICDCCCON       = 0x0F99;
	protected static final int ICDCCSCON      = 0x0F9A;
	protected static final int ICDCCPCON      = 0x0F9B;
	protected static final int ICDHLTE0       = 0x0FA5;
	protected static final int ICDTRGE0       = 0x0FA6;
	/**
	 * 0x0F0C - EMUL_MEM_START gives 0x200, the buffer offset of the first block in
	 * ICDBPXCON_OFFSET_INDECIES.
	 */
	protected static final int ICDBPXCON_START = 0x0F0C;
	
	/**
	 * Holds 32 ten-byte groups: the 100-byte blocks at 0x200, 0x180 and 0x100 take breakpoints
	 * 0-9, 10-19 and 20-29, and the 20-byte block at 0x080 takes 30 and 31. InitFields throws when
	 * a group would overrun a block, so block sizes must be multiples of ICDBPXCON_REGS_SIZE.
	 */
	protected final IndexSize ICDBPXCON_OFFSET_INDECIES[] = 
	{
		new IndexSize(0x0200, 100),
		new IndexSize(0x0180, 100),
		new IndexSize(0x0100, 100),
		new IndexSize(0x0080,  20 )
	};
	
	/**
	 * These arrays are static, so all instances share them and each init call replaces their
	 * contents. Each Field writes into the emulMemBuf of the instance whose init created it.
	 */
	protected static Field [] BPEN  = new Field[MAX_BPS]; // should be 0-31, breakpoints 0-31
	/**
	 * Two-bit field at bits 5-6 of ICDBPXCON0, so the MSSEL_ values are shifted there:
	 * MSSEL_DATA_WRITE 3 becomes 0x60.
	 */
	protected static Field [] MSSEL1_0 = new Field[MAX_BPS]; // addys and data on bps0-31
	protected static Field [] DCMP  = new Field[MAX_BPS]; // addys and data on bps0-31
	protected static Field [] CAPEN = new Field[MAX_BPS]; // addys and data on bps0-31
	protected static Field [] WATCHEN= new Field[MAX_BPS]; // addys and data on bps0-31
	protected static Field [] BPAREN = new Field[MAX_BPS]; // addys and data on bps0-31
	protected static final long BPEN_ENABLE = 1;
	protected static final long BPEN_DISABLE = 0;
	protected static final long MSSEL_DATA_WRITE = 3;
	protected static final long MSSEL_DATA_READ  = 2;
	protected static final long MSSEL_DATA       = 1;
	protected static final long MSSEL_PGM_MEM    = 0;
	protected static final long DCMP_COMPARE_DATA = 1;
	protected static final long DCMP_DONT_COMPARE = 0;
	protected static final long CAPEN_ENABLED = 1;
	protected static final long CAPEN_DISABLED = 0;
	protected static final long WATCHEN_ENABLED = 1;
	protected static final long WATCHEN_DISABLED = 0;
	protected static final long BPAREN_RANGE = 1;
	protected static final long BPAREN_SINGLE_ADDR = 0;
	
	/**
	 * INTM1_0 and DCTST1_0 are two-bit fields in ICDBPXCON1, at bits 6-7 and 4-5.
	 */
	protected static Field [] INTM1_0    = new Field[MAX_BPS]; // on bps0-31
	protected static Field [] DCTST1_0   = new Field[MAX_BPS]; // addys and data on bps0-31
	protected static Field [] BPHLTEN   = new Field[MAX_BPS]; // on bps0-31
	protected static Field [] BPTRGEN   = new Field[MAX_BPS]; // on bps0-31
	protected static final long INTM_BREAK_ANYWHERE = 3;
	protected static final long INTM_INTERRUPTS_ONLY = 2;
	protected static final long INTM_MAINLINE_ONLY = 1;
	protected static final long DCTST_EQUAL_TO = 0;
	protected static final long DCTST_NOT_EQUAL_TO = 1;
	protected static final long DCTST_LESS_THAN = 2;
	protected static final long DCTST_GREATER_THAN = 3;
	protected static final long BPHLTEN_HALT = 1;
	protected static final long BPHLTEN_NO_HALT = 0;
	protected static final long BPTRGEN_ASSERT_TRIGGER = 1;
	protected static final long BPTRGEN_NO_TRIGGER = 0;
	
	protected static Field [] ICDBPXAL7_0  = new Field[MAX_BPS];
	protected static Field [] ICDBPXAH6_0  = new Field[MAX_BPS];
	/**
	 * Address bits 8-14 go to the high register. For 0x1234 the high register gets 0x12 and the
	 * low one 0x34, and the 0x7F mask drops bit 15 and above.
	 */
	protected static final int ICDBPXAH6_0_SHIFT = 8;
	protected static Field [] ICDBPXD7_0   = new Field[MAX_BPS];
	protected static Field [] ICDBPXDM7_0  = new Field[MAX_BPS];
	protected static Field [] ICDBPXRCNT7_0= new Field[MAX_BPS];

	/**
	 * Byte offsets of each register within one breakpoint's group; InitFields adds them to that
	 * group's base offset.
	 */
	protected static final int ICDBPXCON0 = 0;
	protected static final int ICDBPXCON1 = 1;
	protected static final int ICDBPXAL   = 2;
	protected static final int ICDBPXAH   = 3;
	protected static final int ICDBPXARL  = 4;
	protected static final int ICDBPXARH  = 5;
	protected static final int ICDBPXRCNT = 6;
	protected static final int ICDBPXCCNT = 7;
	protected static final int ICDBPXD    = 8;
	protected static final int ICDBPXDM   = 9;

	/**
	 * Bytes per breakpoint group; InitFields advances by this amount from one breakpoint to the
	 * next.
	 */
	protected static final int ICDBPXCON_REGS_SIZE = 10;
	

	// Offsets are relative to the start of the emulation memory buffer.
	protected Field WDTRHLTE = new Field((int)(ICDHLTE0 - EMUL_MEM_START), 5, 0x0020);	protected Field SLPHLTE  = new Field((int)(ICDHLTE0 - EMUL_MEM_START), 4, 0x0010);
	protected Field STKOUHLTE= new Field((int)(ICDHLTE0 - EMUL_MEM_START), 3, 0x0008);	protected Field WKUPHLTE = new Field((int)(ICDHLTE0 - EMUL_MEM_START), 2, 0x0004);
	protected Field RIHLTE  = new Field((int)(ICDHLTE0 - EMUL_MEM_START), 0, 0x0001);
	protected Field WDTRTRGE= new Field((int)(ICDTRGE0 - EMUL_MEM_START), 5, 0x0020);	protected Field SLPTRGE = new Field((int)(ICDTRGE0 - EMUL_MEM_START), 4, 0x0010);
	protected Field STKOUTRGE=new Field((int)(ICDTRGE0 - EMUL_MEM_START), 3, 0x0008);	protected Field WKUPTRGE= new Field((int)(ICDTRGE0 - EMUL_MEM_START), 2, 0x0004);
	protected Field EXTHTRGE= new Field((int)(ICDTRGE0 - EMUL_MEM_START), 1, 0x0002);	protected Field RITRGE  = new Field((int)(ICDTRGE0 - EMUL_MEM_START), 0, 0x0001);
	protected static final long HLTE_EN = 1;
	protected static final long HLTE_DIS = 0;
	protected static final long TRGE_EN = 1;
	protected static final long TRGE_DIS = 0;

	protected Field ICDCC_0_7_BITS       = new Field((int)(ICDCC0    - EMUL_MEM_START), 0, 0x00FF);
	protected Field ICDCC_8_15_HIGH_BITS = new Field((int)(ICDCC1    - EMUL_MEM_START), 0, 0x00FF);
	protected Field ICDCC_16_23_BITS     = new Field((int)(ICDCC2    - EMUL_MEM_START), 0, 0x00FF);
	protected Field ICDCC_24_31_BITS     = new Field((int)(ICDCC3    - EMUL_MEM_START), 0, 0x00FF);
	protected Field CCRUN                = new Field((int)(ICDCCCON  - EMUL_MEM_START), 7, 0x0080);
	protected Field CCM1_0               = new Field((int)(ICDCCCON  - EMUL_MEM_START), 0, 0x0003);
	/**
	 * CCSSEL and CCPSEL hold a slot number plus one in six bits, so the values 1 to 32 all fit.
	 */
	protected Field CCSSEL5_0            = new Field((int)(ICDCCSCON - EMUL_MEM_START), 0, 0x003F);
	protected Field CCPSEL5_0            = new Field((int)(ICDCCPCON - EMUL_MEM_START), 0, 0x003F);
	protected static final long CCRUN_EN = 1;
	protected static final long CCRUN_DIS = 0;
	
	/**
	 * Breaks with no program location. initToTargetStores clears these and
	 * resolveBreakTypeOtherCps only sets them to true, so each one ends up as the OR over all
	 * enabled OTHER control points.
	 */
	protected boolean breakOnReset;
	protected boolean breakOnSleep;
	protected boolean breakOnStack;
	protected boolean breakOnWakeup;
	protected boolean breakOnWatchdog;
	/**
	 * Trigger-out counterparts of the break flags above, cleared and collected the same way.
	 */
	protected boolean TriggerOnReset;
	protected boolean TriggerOnSleep;
	protected boolean TriggerOnStack;
	protected boolean TriggerOnWakeup;
	protected boolean TriggerOnWatchdog;

	
	//=====================================================================
	//=====================================================================
	// class Field - A 'bitset' that represents a low level HW Field 
	// in the ICD subsystem.
	//=====================================================================
	//=====================================================================
	protected class Field
	{
		/**
		 * Bits this field occupies within its byte, already in position and not shifted by bit.
		 */
		protected long mask;
		protected int  bit;
		/**
		 * Index into emulMemBuf, not an absolute address.
		 */
		protected int  offset;
		
		public Field( int o, int b, long m )
		{
			offset = o;
			bit = b;
			mask = m;
		}
		/**
		 * Clears the field's bits, then ORs in val << bit. val is not masked here, so callers must
		 * pass a value that fits, as fillEmulMemBuf does for addresses and counts. Example: MSSEL
		 * (mask 0x60, bit 5) with value 2 turns byte 0xFF into 0x9F, then 0xDF.
		 */
		public void set(long val)
		{
			// The compound assignment narrows the long result back to a byte.
			emulMemBuf[offset] &= (~mask);
			emulMemBuf[offset] |= ((val << bit));
		}
	}
	
	//=====================================================================
	//=====================================================================
	// Atomic 'From MPLAB' calls
	//=====================================================================
	//=====================================================================
	//=====================================================================
	// Function: init()
	//=====================================================================
	@Override
	public void init( ControlPointMediatorDataStore DS )
	{
		super.init(DS);
		
		// Both buffers are reallocated on every init, so any earlier image and slot assignment is
		// discarded.
		emulSlots = new ControlPoint[MAX_BPS];
		emulMemBuf = new byte[EMUL_MEM_BUF_SIZE];
		
		// Find offsets of the breakpoint fields in the byte array that represents emulation memory.
		//----------------------------------------------------------------------------------------------
		InitFields(BPEN     ,7, 0x0080,                       0, ICDBPXCON_REGS_SIZE, ICDBPXCON_OFFSET_INDECIES);
		// The arguments are bit position, in-place mask and register offset within the group. BPEN
		// through BPAREN share ICDBPXCON0 (offset 0), and INTM1_0 through BPTRGEN share ICDBPXCON1
		// (offset 1).
		InitFields(MSSEL1_0 ,5, 0x0060,                       0, ICDBPXCON_REGS_SIZE, ICDBPXCON_OFFSET_INDECIES);
		InitFields(DCMP     ,4, 0x0010,                       0, ICDBPXCON_REGS_SIZE, ICDBPXCON_OFFSET_INDECIES);
		InitFields(CAPEN    ,3, 0x0008,                       0, ICDBPXCON_REGS_SIZE, ICDBPXCON_OFFSET_INDECIES);
		InitFields(WATCHEN  ,2, 0x0004,                       0, ICDBPXCON_REGS_SIZE, ICDBPXCON_OFFSET_INDECIES);
		InitFields(BPAREN   ,1, 0x0002,                       0, ICDBPXCON_REGS_SIZE, ICDBPXCON_OFFSET_INDECIES);
								  
		InitFields(INTM1_0  ,6, 0x00C0,                       1, ICDBPXCON_REGS_SIZE, ICDBPXCON_OFFSET_INDECIES);
		InitFields(DCTST1_0 ,4, 0x0030,                       1, ICDBPXCON_REGS_SIZE, ICDBPXCON_OFFSET_INDECIES);
		InitFields(BPHLTEN  ,2, 0x0004,                       1, ICDBPXCON_REGS_SIZE, ICDBPXCON_OFFSET_INDECIES);
		InitFields(BPTRGEN  ,1, 0x0002,                       1, ICDBPXCON_REGS_SIZE, ICDBPXCON_OFFSET_INDECIES);
								  
		// Whole-byte registers use bit 0. For breakpoint 11, ICDBPXAL lands at 0x180 + 10 + 2 =
		// 0x18C.
		InitFields(ICDBPXAL7_0  ,0, 0x00FF, ICDBPXAL,          ICDBPXCON_REGS_SIZE, ICDBPXCON_OFFSET_INDECIES);
		InitFields(ICDBPXAH6_0  ,0, 0x007F, ICDBPXAH,          ICDBPXCON_REGS_SIZE, ICDBPXCON_OFFSET_INDECIES);
		InitFields(ICDBPXD7_0   ,0, 0x00FF, ICDBPXD,           ICDBPXCON_REGS_SIZE, ICDBPXCON_OFFSET_INDECIES);
		InitFields(ICDBPXDM7_0  ,0, 0x00FF, ICDBPXDM,          ICDBPXCON_REGS_SIZE, ICDBPXCON_OFFSET_INDECIES);
		InitFields(ICDBPXRCNT7_0,0, 0x00FF, ICDBPXRCNT,        ICDBPXCON_REGS_SIZE, ICDBPXCON_OFFSET_INDECIES);
		
	}
	
	/**
	 * Walks the blocks of IS in order. Each successive field gets the current block's index plus i
	 * plus Offset, and i then advances by NumRegs; when i reaches the block size, the walk moves
	 * to the next block with i reset. With NumRegs 10, field 10 gets 0x180 and field 11 gets
	 * 0x18A. An overrun past a block size throws IllegalArgumentException, and more fields than
	 * the blocks hold indexes past the end of IS.
	 */
	protected void InitFields(Field []Fields, int Bit, long Mask, int Offset, int NumRegs, IndexSize[] IS) throws IllegalArgumentException
	{
		int i=0, BaseIndex=0, loop=0;
		for( loop=0; loop<Fields.length; loop++ )
		{
			Fields[loop] = new Field( 0 , Bit, Mask ); // start with the 'zero' base offset.
			Fields[loop].offset = IS[BaseIndex].index + i + Offset;
			i+=NumRegs;
			if( i>IS[BaseIndex].size )
				throw new IllegalArgumentException();
			else if( i==IS[BaseIndex].size )
			{
				BaseIndex++;
				i=0;
			}
		}
	}
	
	//=====================================================================
	//=====================================================================
	// Housekeeping methods for toTarget()
	//=====================================================================
	//=====================================================================
	protected void initToTargetStores()
	{
		// Resets the per-pass state toTarget depends on: the store reference, the 'other' flags,
		// the slot table and the buffer image.
		cpStore = dataStore.getControlPointStore();

		// These flags must be cleared here because resolveBreakTypeOtherCps can only set them.
		breakOnReset = false;
		breakOnSleep = false;
		breakOnStack = false;
		breakOnWakeup = false;
		breakOnWatchdog = false;
		TriggerOnReset = false;
		TriggerOnSleep = false;
		TriggerOnStack = false;
		TriggerOnWakeup = false;
		TriggerOnWatchdog = false;
		
		// Slots are cleared on every pass, then filled with the enabled hardware program and data
		// control points in store order. Any slot still null when fillEmulMemBuf runs is disabled.
		for ( int c=0; c<emulSlots.length; c++ )
		{
			emulSlots[c] = null;
		}
		int s = 0;
		// At most MAX_BPS points get slots. Qualifying points later in the store get no slot and
		// are not written to hardware.
		for ( int c=0; c<cpStore.getNumberControlPoints() && s<emulSlots.length; c++ )
		{
			ControlPoint cp = cpStore.getControlPoint(c);
			// Only enabled, non-software PROGRAM or DATA points qualify, and the cast that follows
			// requires each of them to be a DefaultControlPoint.
			if ( cp.getEnabled() && !cp.getIsSoftwareBreakpoint() && ( cp.getBreakType() == ControlPoint.BreakType.PROGRAM
					|| cp.getBreakType() == ControlPoint.BreakType.DATA ) )
			{
				((DefaultControlPoint)cp).setEmulationSlot(s);
				emulSlots[s++] = cp;
			}
		}
		// Make initial read of emulation memory.
		//
		{
			// Reading first makes the pass read-modify-write: bits fillEmulMemBuf does not touch,
			// such as an empty slot's address registers, keep their current values.
			Assembly assembly = dataStore.getAssembly();
			MemoryModel memoryModel = (MemoryModel)assembly.getLookup().lookup(EmulationMemory.class);
			Memory emulMem = memoryModel.GetPhysicalMemory();
			
			emulMem.Read(EMUL_MEM_START, EMUL_MEM_BUF_SIZE, emulMemBuf);
		}
	}
	
	/**
	 * Needs initToTargetStores and resolveBreakTypeOtherCps to have run in this pass. Slot c maps
	 * to hardware breakpoint c, so store order decides which register group each point uses.
	 */
	protected void fillEmulMemBuf()
	{
		int c;

		CCRUN.set( CCRUN_DIS ); // initialize to Disabled
		for ( c=0; c<MAX_BPS; c++ )
		{
			ControlPoint cp = emulSlots[c];
			// Empty slots only have their enable bit cleared; their other registers are left as read.
			if (cp != null)
			{
				if (cp.getEnabled())
					BPEN[c].set(BPEN_ENABLE);
				else
					BPEN[c].set(BPEN_DISABLE);
				// A PROGRAM break selects program memory. A DATA break selects read, write or any
				// data access, and every access type other than READ and WRITE falls to
				// MSSEL_DATA.
				if (cp.getBreakType() == ControlPoint.BreakType.PROGRAM)
					MSSEL1_0[c].set(MSSEL_PGM_MEM);
				else if (cp.getBreakType() == ControlPoint.BreakType.DATA)
				{
					if (cp.getAccessType() == ControlPoint.AccessType.READ)
						MSSEL1_0[c].set(MSSEL_DATA_READ);
					else if (cp.getAccessType() == ControlPoint.AccessType.WRITE)
						MSSEL1_0[c].set(MSSEL_DATA_WRITE);
					else
						MSSEL1_0[c].set(MSSEL_DATA);
				}
				// With a data match, the compare value is the low byte of getMatch, with an
				// all-ones mask and an equal-to test. Without one, only DCMP is cleared, and the
				// data, mask and test registers keep their previous contents.
				if (cp.getMatchBP())
				{
					DCMP[c].set(DCMP_COMPARE_DATA);
					ICDBPXD7_0[c].set( cp.getMatch() & ICDBPXD7_0[c].mask );
					ICDBPXDM7_0[c].set( 0xFF ); // no digit masking
					DCTST1_0[c].set(DCTST_EQUAL_TO);
				}
				else
					DCMP[c].set(DCMP_DONT_COMPARE);
				
				if (cp.getDataCapture())
					CAPEN[c].set(CAPEN_ENABLED);
				else
					CAPEN[c].set(CAPEN_DISABLED);
				
				WATCHEN[c].set(WATCHEN_DISABLED); // not used
				
				if (cp.getIsBreakOnRange())
					BPAREN[c].set(BPAREN_RANGE);
				else
					BPAREN[c].set(BPAREN_SINGLE_ADDR);
				
				// DONT_CONSIDER breaks anywhere, INT_ONLY breaks only in interrupts, and any other
				// value breaks in mainline code only.
				if (cp.getInterruptMatch() == ControlPoint.InterruptMatch.DONT_CONSIDER)
					INTM1_0[c].set(INTM_BREAK_ANYWHERE);
				else if (cp.getInterruptMatch() == ControlPoint.InterruptMatch.INT_ONLY)
					INTM1_0[c].set(INTM_INTERRUPTS_ONLY);
				else
					INTM1_0[c].set(INTM_MAINLINE_ONLY);
				if (cp.getHaltOnCondition())
					BPHLTEN[c].set(BPHLTEN_HALT);
				else
					BPHLTEN[c].set(BPHLTEN_NO_HALT);
				if (cp.getTriggerOut())
					BPTRGEN[c].set(BPTRGEN_ASSERT_TRIGGER);
				else
					BPTRGEN[c].set(BPTRGEN_NO_TRIGGER);

				// Example: address 0x0ABC writes 0x0A to the high register and 0xBC to the low
				// one. The pass count keeps its low 8 bits, so 300 is written as 44.
				long breakAddress = cp.getBreakAddress();
				
				ICDBPXAH6_0[c].set( ( breakAddress >> ICDBPXAH6_0_SHIFT ) & ICDBPXAH6_0[c].mask);
				ICDBPXAL7_0[c].set( breakAddress & ICDBPXAL7_0[c].mask);
				ICDBPXRCNT7_0[c].set( cp.getPassCount() & ICDBPXRCNT7_0[c].mask);
				// CCRUN, CCSSEL and CCPSEL are shared by all slots. CCRUN is reset once before
				// the loop, so a later slot with no stopwatch toggle does not turn it off again.
				
				if (cp.getStopwatchToggle() == ControlPoint.Toggle.START)
				{
					CCRUN.set( CCRUN_EN );
					CCSSEL5_0.set( (c+1) & CCSSEL5_0.mask ); // c+1 b/c CCSSEL=0 means disabled
				}
				
				if (cp.getStopwatchToggle() == ControlPoint.Toggle.STOP)
				{
					CCRUN.set( CCRUN_EN );
					CCPSEL5_0.set( (c+1) & CCPSEL5_0.mask ); // c+1 b/c CCPSEL=0 means disabled
				}
			}
			else
				BPEN[c].set(BPEN_DISABLE);
		}
		
		// 'Other Breaks' - breaks that are not associated with a breakpoint location
		//---------------------------------------------------------------------------
		if (breakOnWatchdog)
			WDTRHLTE.set( HLTE_EN );
		else
			WDTRHLTE.set( HLTE_DIS );

		// Each halt-enable bit is written on every pass, so a flag left false clears a bit that
		// was set on the target.
		if (breakOnSleep)
			SLPHLTE.set( HLTE_EN );
		else
			SLPHLTE.set( HLTE_DIS );
	
		if (breakOnStack)
			STKOUHLTE.set( HLTE_EN );
		else
			STKOUHLTE.set( HLTE_DIS );
		
		if (breakOnWakeup)
			WKUPHLTE.set( HLTE_EN );
		else
			WKUPHLTE.set( HLTE_DIS );
		
		
		if (breakOnReset)
			RIHLTE.set( HLTE_EN );
		else
			RIHLTE.set( HLTE_DIS );
		//------------------
		if (TriggerOnWatchdog)
			WDTRTRGE.set( TRGE_EN );
		else
			WDTRTRGE.set( TRGE_DIS );

		// The trigger-enable bits in ICDTRGE0 mirror the halt bits above, one flag per bit, and
		// are likewise written on every pass.
		if (TriggerOnSleep)
			SLPTRGE.set( TRGE_EN );
		else
			SLPTRGE.set( TRGE_DIS );
	
		if (TriggerOnStack)
			STKOUTRGE.set( TRGE_EN );
		else
			STKOUTRGE.set( TRGE_DIS );
		
		if (TriggerOnWakeup)
			WKUPTRGE.set( TRGE_EN );
		else
			WKUPTRGE.set( TRGE_DIS );
		
		
		if (TriggerOnReset)
			RITRGE.set( TRGE_EN );
		else
			RITRGE.set( TRGE_DIS );
	}

	/**
	 * Writes the whole image back to the address range it was read from, including every byte this
	 * pass left unchanged.
	 */
	protected void copyEmulBuffersToMPLABMemory()
	{
		Assembly assembly = dataStore.getAssembly();
		MemoryModel memoryModel = (MemoryModel)assembly.getLookup().lookup(EmulationMemory.class);
		Memory emulMem = memoryModel.GetPhysicalMemory();
		
		emulMem.Write(EMUL_MEM_START, EMUL_MEM_BUF_SIZE, emulMemBuf);
	}
	
	/**
	 * Scans every control point in the store, not just slotted ones, and ORs the break and trigger
	 * requests of enabled OTHER points into the flags. Disabled points and points of other types
	 * contribute nothing.
	 */
	protected void resolveBreakTypeOtherCps()
	{
		int C;
		
		for ( C=0; C<cpStore.getNumberControlPoints(); C++ )
		{
			ControlPoint CP = cpStore.getControlPoint(C);
			if ( CP.getEnabled() )
			{
				if ( CP.getBreakType() == ControlPoint.BreakType.OTHER)
				{
					if ( CP.getBreakOnReset() ) breakOnReset = true;
					if ( CP.getBreakOnSleep() ) breakOnSleep = true;
					if ( CP.getBreakOnStack() ) breakOnStack = true;
					if ( CP.getBreakOnWakeup() ) breakOnWakeup = true;
					if ( CP.getBreakOnWatchdog()) breakOnWatchdog = true;
					
					if ( CP.getTriggerOnWatchdog()) TriggerOnWatchdog = true;
					if ( CP.getTriggerOnWakeup()) TriggerOnWakeup = true;
					if ( CP.getTriggerOnStack()) TriggerOnStack = true;
					if ( CP.getTriggerOnSleep()) TriggerOnSleep = true;
					if ( CP.getTriggerOnReset()) TriggerOnReset = true;
				}
			}
		}
	}

	
	//-----------------------------------------------------------------------------------
	// Function: toTarget()
	// Read a list of control points from the controlPointStore and copy them
	// to the hardware.
	//-----------------------------------------------------------------------------------
	@Override
	public void toTarget() 
	{		
		// The order matters: the store and flags are reset and memory is read first, the flags are
		// collected before fillEmulMemBuf reads them, and the buffer is written only once it is
		// complete.
		initToTargetStores();
		resolveBreakTypeOtherCps();
		fillEmulMemBuf();
		copyEmulBuffersToMPLABMemory();
	}

}

/*
 * Programs one hardware breakpoint and a stack break into five debug registers at 0x0FB5 in
 * emulation memory. toTarget clears its per-call state and reads the register words into
 * emulMemBuf. It then gives the single slot to the first eligible control point, collects
 * break-on-stack requests from enabled OTHER points, resolves the break address, encodes all of
 * this through Field masks, and writes the words back with one change notification. Bits that no
 * step sets keep the value read from memory. init must run first to allocate the buffer.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.util.observers.Subject;

import java.util.logging.Logger;

public class TargetEmulationAdapter18F extends TargetEmulationAdapterDefault {

	protected static final long EMUL_MEM_START = 0x0FB5;					// defines start of debug (emulation) registers
	
	protected static final int EMUL_MEM_BUF_SIZE = 5;	// defines size of debug (emulation) registers buffer

	protected static final int MAX_BPS = 1;			// defines maximum number of breakpoints pics can set at one time
	
	/**
	 * Buffer offsets of the five registers, in address order from EMUL_MEM_START; no step here
	 * edits the SLGBUG word, so it is written back as it was read.
	 */
	protected static final int SLGBUG = 0;
	protected static final int CNTBUG0 = 1;
	protected static final int GLOBUG0 = 2;
	protected static final int BIGBUG0 = 3;
	protected static final int ICKBUG0 = 4;


	protected class Field {
		protected int bit;
		protected int offset;
		protected long mask;

		public Field(int o, int b, long m){
			offset = o;
			bit = b;
			mask = m;
		}

		public void set(long val) {
			emulMemBuf[offset] &= ~mask;
			emulMemBuf[offset] |= val << bit;
		}
	}

	@Override
	public void init(ControlPointMediatorDataStore DS)
	{
		super.init(DS);
		emulMemBuf = new long[EMUL_MEM_BUF_SIZE];
	}

	protected void initToTargetStores()
	{
		cpStore = dataStore.getControlPointStore ();

		// Cleared before each pass so a stack request from an earlier call does not carry over;
		// resolveBreakTypeOtherCps may set it again.
		breakOnStack = false;
		emulSlot = null;
		
		Assembly assembly = dataStore.getAssembly();
		MemoryModel memoryModel = assembly.getLookup().lookup(EmulationMemory.class);
		Memory emulMem = memoryModel.GetPhysicalMemory();
		int addressInc = memoryModel.WordIncrement();
		for( int e=0; e<emulMemBuf.length; e++){
			emulMemBuf[e] = emulMem.ReadWord(EMUL_MEM_START+(long)e*addressInc);
		}
	}

	protected void putControlPointsInEmulSlots()
	{
		// Search for control points that can go in emulation (trace) slots
		for (int c = 0; c < cpStore.getNumberControlPoints(); c++)
		{
			ControlPoint cp = cpStore.getControlPoint(c);
			if (
					cp.getEnabled() && !cp.getIsSoftwareBreakpoint() && cp.getStopwatchToggle() == ControlPoint.Toggle.NEITHER
					&& cp.getBreakType() != ControlPoint.BreakType.OTHER
					)
			{
				emulSlot = cp;
				((DefaultControlPoint)cp).setEmulationSlot(0);
				break;
			}

		}
	}

	protected void resolveLineBreakpoints()
	{
		if (emulSlot != null)
			emulSlot.resolveBreakAddress();
	}

	protected void fillEmulMemBuf()
	{
		// default break address: all ones
		emulMemBuf[BIGBUG0] = 0xFF;
		emulMemBuf[GLOBUG0] = 0xFF;
		// With no slot these ones stay, while PPDAT, DATRW, DCMP and BKC keep the bits read from
		// memory.
		BKA19_16.set(0xF);
		
		// Emulslot available?
		if (emulSlot != null) {
			long breakAddress = emulSlot.getBreakAddress();
			// Program addresses are halved and data addresses moved up one byte, so the same
			// BKA15_8 and BKA19_16 extraction below serves both: program 0x1234 becomes 0x91A, and
			// data 0x0A5 becomes 0xA500.
			if (emulSlot.getBreakType() == ControlPoint.BreakType.PROGRAM) {
				breakAddress = (breakAddress >> 1);
			}
			else {
				breakAddress = (breakAddress << 8);
			}	

			// set PPDAT
			if (emulSlot.getBreakType() == ControlPoint.BreakType.PROGRAM){
				PPDAT.set(PPDAT_PROG_BREAK);
			}
			else {
				PPDAT.set(PPDAT_DATA_BREAK);	
			}


			// set DATRW
			if (emulSlot.getBreakType() == ControlPoint.BreakType.PROGRAM
					|| (emulSlot.getAccessType() == ControlPoint.AccessType.READ)){
				DATRW.set(DATRW_READ);
			}
			else{
				DATRW.set(DATRW_WRITE);
			}

			// set DCMP
			if ( emulSlot.getBreakType()==ControlPoint.BreakType.PROGRAM ) {
				DCMP.set(DCMP_COMPARE_OFF); //program -> no compare
			}
			else {
				// Data compare is on only when the control point asks to match a value.
				DCMP.set(emulSlot.getMatchBP() ? DCMP_COMPARE_ON : DCMP_COMPARE_OFF);
			}
	

			// For program 0x91A this gives BKA19_16 = 0x0 and BKA15_8 = 0x09; for data 0xA500 it
			// gives 0x00 and 0xA5.
			BKA19_16.set(breakAddress >>BKA19_16_SHIFT);
			BKA15_8.set((breakAddress >> BKA15_8_SHIFT) & BKA15_8_MASK);


			// set BK7_0
			if (emulSlot.getBreakType() == ControlPoint.BreakType.PROGRAM){
				BKA7_0.set(breakAddress & BKA7_0_MASK);
			}
			else{
				long match = emulSlot.getMatch();	// hold match for comparisons
				BKA7_0.set(match);
			}

			// set BKC
			long passCount = emulSlot.getPassCount();
			BKC.set(passCount);

		}

		// Written on every pass, with or without a slot, so a withdrawn request turns the bit off.
		if (breakOnStack)
			STKBRK.set(STKBRK_ON);
		else
			STKBRK.set(STKBRK_OFF);

	}


	private void copyEmulBuffersToMPLABMemory(){
		Logger logger = MPLABLogger.mplog;

		Assembly assembly = dataStore.getAssembly();
		MemoryModel memoryModel = assembly.getLookup().lookup(EmulationMemory.class);
		Memory emulMem = memoryModel.GetPhysicalMemory();
		int addressInc = memoryModel.WordIncrement();

		logger.fine( "toTarget results" );
		for( int w=0; w<EMUL_MEM_BUF_SIZE; w++){
			emulMem.WriteWord(EMUL_MEM_START+(long)w*addressInc, emulMemBuf[w]);
			logger.fine( "   "+Long.toHexString(EMUL_MEM_START+(long)w*addressInc)+" = "+Long.toHexString(emulMemBuf[w]));
		}
		Subject.class.cast(emulMem).Notify( new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
	}
	
	protected void resolveBreakTypeOtherCps()
	{
		// Search for enabled "other" control points that request a break on stack
		for (int C = 0; C < cpStore.getNumberControlPoints(); C++)
		{
			ControlPoint CP = cpStore.getControlPoint(C);
			// One enabled OTHER point that asks for a stack break is enough; this loop never
			// clears the flag, so the reset in initToTargetStores must come first.
			if ( CP.getEnabled() && CP.getBreakType() == ControlPoint.BreakType.OTHER)
			{
				if (CP.getBreakOnStack())
					breakOnStack = true;
			}
		}
	}

	@Override
	public void toTarget()
	{
		initToTargetStores();
		putControlPointsInEmulSlots();
		resolveBreakTypeOtherCps();
		resolveLineBreakpoints();
		fillEmulMemBuf();
		copyEmulBuffersToMPLABMemory();
	}

	/**
	 * PPDAT, DATRW, DCMP, STKBRK and the BKA19_16 nibble share the ICKBUG0 word, at bits 7, 6, 5,
	 * 4 and 3..0.
	 */
	protected final Field PPDAT =  new Field(ICKBUG0,7,0x80);
	protected static final long PPDAT_PROG_BREAK = 0;
	protected static final long PPDAT_DATA_BREAK = 1;

	protected final Field DATRW =  new Field(ICKBUG0,6,0x40);
	protected static final long DATRW_READ = 0;
	protected static final long DATRW_WRITE = 1;

	protected final Field DCMP =  new Field(ICKBUG0,5,0x20);
	protected static final long DCMP_COMPARE_OFF = 0;
	protected static final long DCMP_COMPARE_ON = 1;

	protected final Field BKA19_16 =  new Field(ICKBUG0,0,0x0F);
	protected static final int BKA19_16_SHIFT = 16;

	protected final Field STKBRK =  new Field(ICKBUG0,4,0x10);
	protected static final long STKBRK_OFF = 0;
	protected static final long STKBRK_ON = 1;

	protected final Field BKA15_8 =  new Field(BIGBUG0,0,0xFF);
	protected static final int BKA15_8_SHIFT = 8;
	protected static final long BKA15_8_MASK = 0xFF;

	protected final Field BKA7_0 =  new Field(GLOBUG0,0,0xFF);
	protected static final long BKA7_0_MASK = 0xFF;

	protected final Field BKC =  new Field(CNTBUG0,0,0xFF);

	protected boolean breakOnStack;

	protected ControlPointStore cpStore;		// control points of the current session

	protected long[] emulMemBuf;		// image of the debug (emulation) registers

	protected ControlPoint emulSlot;				// control point placed in the single emulation slot

}

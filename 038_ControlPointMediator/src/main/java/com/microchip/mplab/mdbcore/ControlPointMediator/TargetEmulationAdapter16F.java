/*
 * Programs one hardware breakpoint into two debug register words held in emulation memory.
 * toTarget reads the current words into emulMemBuf, gives the single slot to the first eligible
 * control point, resolves that point's break address, and packs the address into the ICKBUG and
 * BIGBUG words through Field masks. It then writes both words back and notifies memory observers.
 * init must run first, because it allocates the buffer and may move the register start address.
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

public class TargetEmulationAdapter16F extends TargetEmulationAdapterDefault {

	/**
	 * A bit field inside one buffer word; as an inner class it edits the owning adapter's
	 * emulMemBuf, so set only works after init has allocated it.
	 */
	protected class Field {
		protected int bit;
		protected int offset;
		protected long mask;

		public Field(int o, int b, long m){
			offset = o;
			bit = b;
			mask = m;
		}

		/**
		 * Clears the masked bits, then ORs in val shifted to bit; val itself is not trimmed here,
		 * so callers mask it to the field width first, as fillEmulMemBuf does.
		 */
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

		long EmulStart = dataStore.getEmulStartAddress();

		// A data store value of Long.MAX_VALUE means no start address was given, which keeps the
		// default 0x18E.
		if (EmulStart != Long.MAX_VALUE)
			EMUL_MEM_START = EmulStart;

	}

	protected void initToTargetStores()
	{
		cpStore = dataStore.getControlPointStore ();

		emulSlot = null;
		
		Assembly assembly = dataStore.getAssembly();
		MemoryModel memoryModel = assembly.getLookup().lookup(EmulationMemory.class);
		Memory emulMem = memoryModel.GetPhysicalMemory();
		int addressInc = memoryModel.WordIncrement();
		// Word e sits at start + e * increment, and the long cast keeps the product from
		// overflowing int; with an increment of 2 the two words come from 0x18E and 0x190.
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
			// Only enabled hardware points with no stopwatch toggle and a break type other than
			// OTHER qualify; the first one by store index wins and the loop stops, since there is
			// one slot.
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
		// Default break address used when no control point occupies the slot
		long breakAddress = 0x1FFF;

		if (emulSlot != null)
			breakAddress = emulSlot.getBreakAddress();

		// For 0x1FFF: (0x1FFF >> 8) & 0x1F = 0x1F goes into ICKBUG and 0x1FFF & 0xFF = 0xFF into
		// BIGBUG; an address of 0x0123 gives 0x01 and 0x23.
		BKA11_8.set( (breakAddress >> BKA11_8_SHIFT) & BKA11_8_MASK );
		BKA7_0.set( breakAddress & BKA7_0_MASK );
	}

	private void copyEmulBuffersToMPLABMemory(){
		Logger logger = MPLABLogger.mplog;

		Assembly assembly = dataStore.getAssembly();
		MemoryModel memoryModel = assembly.getLookup().lookup(EmulationMemory.class);
		Memory emulMem = memoryModel.GetPhysicalMemory();
		int addressInc = memoryModel.WordIncrement();

		logger.fine("toTarget results");
		for( int w=0; w<EMUL_MEM_BUF_SIZE; w++){
			emulMem.WriteWord(EMUL_MEM_START+(long)w*addressInc, emulMemBuf[w]);
			logger.fine( "   "+Long.toHexString(EMUL_MEM_START+(long)w*addressInc)+" = "+Long.toHexString(emulMemBuf[w]));
		}
		// Observers are told once, after both words are written.
		Subject.class.cast(emulMem).Notify( new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
	}

	@Override
	public void toTarget()
	{
		initToTargetStores();
		putControlPointsInEmulSlots();
		resolveLineBreakpoints();
		fillEmulMemBuf();
		copyEmulBuffersToMPLABMemory();
	}

	protected long EMUL_MEM_START = 0x18E;					// defines start of debug (emulation) registers

	protected static final int EMUL_MEM_BUF_SIZE = 2;	// defines size of debug (emulation) registers buffer

	protected static final int MAX_BPS = 1;			// defines maximum number of breakpoints pics can set at one time

	protected static final int ICKBUG = 0;		// buffer offset of the ICKBUG register

	protected static final int BIGBUG = 1;		// buffer offset of the BIGBUG register

	/**
	 * 0xFFFFFFFF is int -1, so >>> 27 gives 0x1F, a five-bit field at bit 0 of ICKBUG; the >>> 24
	 * masks below give 0xFF.
	 */
	protected final Field BKA11_8 = new Field(ICKBUG,0,0xFFFFFFFF>>>27);
	protected static final int BKA11_8_SHIFT = 8;
	protected static final long BKA11_8_MASK = 0xFFFFFFFF>>>27;

	protected final Field BKA7_0 = new Field(BIGBUG,0,0xFFFFFFFF>>>24);
	protected static final long BKA7_0_MASK = 0xFFFFFFFF>>>24;

	protected ControlPointStore cpStore;		// control points of the current session

	protected long[] emulMemBuf;		// image of the debug (emulation) registers

	protected ControlPoint emulSlot;				// control point placed in the single emulation slot

}

/*
 * Writes at most one hardware breakpoint into a block of emulation memory words. toTarget reads
 * the current words into emulMemBuf, picks one qualifying control point and resolves its address.
 * It then rewrites the enable and address bit fields in the buffer, writes every word back and
 * notifies memory observers. init must run first, since it allocates the buffer that Field.set
 * writes into.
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

public class TargetEmulationAdapterEnhancedMidrangeV1 extends TargetEmulationAdapterDefault {
	/**
	 * These values are static, so an assignment in init or in a subclass constructor applies to
	 * every instance of this class and its subclasses.
	 */
	protected static long     EMUL_MEM_START    = 0x0f8c;
	protected static int      EMUL_MEM_BUF_SIZE = 6;
	protected static int      MAX_BPS           = 1;
	
	protected static       int      ICDBKL   = 4;
	protected static       int      ICDBKH   = 5;

	// A bit field inside one word of the emulation memory buffer.
	protected       class Field{
		protected   int bit;
		protected   int offset;
		protected   long mask;
		public Field(int   o,
				     int   b,
				     long  m)
		{
			offset = o;
			bit    = b;
			mask   = m;
		}
		/**
		 * Clears the field's mask bits, then ORs in the value shifted to its bit; the value itself
		 * is not masked, and the callers shown pass 0, 1 or an already masked address part.
		 */
		public void set(long val){
			emulMemBuf[offset] &= ~mask;
			emulMemBuf[offset] |= (val << bit);
		}
	}

 	protected          Field    BKEN     = new Field(ICDBKH, 7, 0x80L);
	protected static final long     BKEN_ENABLE  = 0x1L;
	protected static final long     BKEN_DISABLE = 0x0L;

	/**
	 * The field mask matches BKA14_8_MASK, so all seven address bits are cleared
	 * before the OR.
	 */
	protected          Field    BKA14_8   = new Field(ICDBKH, 0, 0x7FL);
	protected static final int      BKA14_8_SHIFT  = 8;
	protected static final long     BKA14_8_MASK   = 0x7FL;

	protected          Field    BKA7_0    = new Field(ICDBKL, 0, 0xFFL);
	protected static final long     BKA7_0_MASK    = 0xFFL;
	
	protected ControlPointStore cpStore;
	protected long[]            emulMemBuf;
	protected ControlPoint      emulSlot;

	@Override
	public        void init(ControlPointMediatorDataStore DS){
		super.init(DS);
		emulMemBuf   = new long[EMUL_MEM_BUF_SIZE];
		long EmulStart = dataStore.getEmulStartAddress();
		if (EmulStart != Long.MAX_VALUE)
			EMUL_MEM_START = EmulStart;
	}

	/**
	 * Reads the whole block so later field writes change only their own bits and every other bit
	 * keeps its current value. Word e is read at EMUL_MEM_START + e*WordIncrement; with an
	 * increment of 1, word 5 is at 0x0f91.
	 */
	protected void initToTargetStores(){
		cpStore = dataStore.getControlPointStore();
		emulSlot = null;
		Assembly             assembly    = dataStore.getAssembly();
		MemoryModel          memoryModel = (MemoryModel) assembly.getLookup().lookup(EmulationMemory.class);
		Memory               emulMem     = memoryModel.GetPhysicalMemory();
		int                  addressInc  = memoryModel.WordIncrement();
		for (int e = 0; e < emulMemBuf.length; e++){
			emulMemBuf[e] = emulMem.ReadWord(EMUL_MEM_START + (e*addressInc));
		}
	}

	/**
	 * Only the first enabled, non-software, non-stopwatch point whose break type is not OTHER gets
	 * slot 0; the break ends the search, and with no match emulSlot stays null.
	 */
	protected void putControlPointsInEmulSlots(){
		for (int c = 0; c < cpStore.getNumberControlPoints(); c++){
			ControlPoint cp = cpStore.getControlPoint(c);
			if (cp.getEnabled()                                ==  true                        &&
				cp.getIsSoftwareBreakpoint()                   ==  false                       &&
				cp.getStopwatchToggle()                        ==  ControlPoint.Toggle.NEITHER &&
				cp.getBreakType()                              != ControlPoint.BreakType.OTHER    ){
				    emulSlot = cp;
				    ((DefaultControlPoint)cp).setEmulationSlot(0);
				    break;
			}
		}
	}

	protected void resolveLineBreakpoints(){
		if (emulSlot != null)
			emulSlot.resolveBreakAddress();
	}

	/**
	 * With a point, the address is split across two words: 0x1234 puts 0x12 in the high field and
	 * 0x34 in the low field. With none, only the enable bit is cleared and the address bits keep
	 * their read-back values.
	 */
	protected void fillEmulMemBuf(){
		if (emulSlot != null){
			long breakAddress = emulSlot.getBreakAddress();
			BKEN.set(BKEN_ENABLE);
			BKA14_8.set((breakAddress >> BKA14_8_SHIFT) & BKA14_8_MASK);
			BKA7_0.set((breakAddress & BKA7_0_MASK));
		} else {
			BKEN.set(BKEN_DISABLE);
		}
	}

	/**
	 * Writes each buffered word back to the address it was read from, logs it at fine level, then
	 * sends one MEMORY_CHANGED event through the Subject cast.
	 */
	private void copyEmulBuffersToMPLABMemory(){
		Logger               logger      = MPLABLogger.mplog;
		Assembly             assembly    = dataStore.getAssembly();
		MemoryModel          memoryModel = (MemoryModel) assembly.getLookup().lookup(EmulationMemory.class);
		Memory               emulMem     = memoryModel.GetPhysicalMemory();
		int                  addressInc  = memoryModel.WordIncrement();
		logger.fine("toTarget results");
		for (int w = 0; w < EMUL_MEM_BUF_SIZE; w++){
			emulMem.WriteWord(EMUL_MEM_START + (w*addressInc), emulMemBuf[w]);
			logger.fine("   " + Long.toHexString(EMUL_MEM_START + (w*addressInc)) + " = " + Long.toHexString(emulMemBuf[w]));
		}
		((Subject)emulMem).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
	}

	/**
	 * The read must come first so the buffer holds current words, and the address must be resolved
	 * before fillEmulMemBuf reads it.
	 */
	@Override
	public void toTarget(){
		initToTargetStores();
		putControlPointsInEmulSlots();
		resolveLineBreakpoints();
		fillEmulMemBuf();
		copyEmulBuffersToMPLABMemory();
	}
}

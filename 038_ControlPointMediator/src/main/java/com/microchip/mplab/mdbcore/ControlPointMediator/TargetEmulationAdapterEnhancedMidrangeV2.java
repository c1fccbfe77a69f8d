/*
 * Programs up to three hardware breakpoints and the halt-on-event enables into a 31-word block of
 * emulation memory. toTarget reads the block into emulMemBuf and places stopwatch start and stop
 * points in slots 1 and 2, with ordinary breakpoints in the free slots. It then gathers reset,
 * sleep, stack, wakeup and watchdog requests from OTHER-type points, resolves slot addresses and
 * rewrites the per-slot and control bit fields. Only the control and breakpoint words are written
 * back, followed by one change notification. init must run before toTarget because it allocates
 * the slot array and the buffer.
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

public class TargetEmulationAdapterEnhancedMidrangeV2 extends TargetEmulationAdapterDefault {
	protected static final long     EMUL_MEM_START    = 0x0f8c;
	protected static final int      EMUL_MEM_BUF_SIZE = 31;
	protected static final int      MAX_BPS           = 3;

	/**
	 * Word indexes within the block; word i lives at EMUL_MEM_START + i*WordIncrement. Slot n's
	 * five words start at ICDBK0CON + 5*n, so slot 2 begins at word 26.
	 */
	protected static final int      ICDIO                        = 0;
	protected static final int      ICDCON0                      = 1;
	protected static final int      ICDCON1                      = 2;
	protected static final int      ICDCON2                      = 3;
	protected static final int      NOT_USED_0                   = 4;
	protected static final int      ICDSTAT                      = 5;
	protected static final int      NOT_USED_1                   = 6;
	protected static final int      NOT_USED_2                   = 7;
	protected static final int      NOT_USED_3                   = 8;
	protected static final int      NOT_USED_4                   = 9;
	protected static final int      ICDINSTL                     = 10;
	protected static final int      ICDINSTH                     = 11;
	protected static final int      ICDCC0                       = 12;
	protected static final int      ICDCC1                       = 13;
	protected static final int      ICDCC2                       = 14;
	protected static final int      ICDCC3                       = 15;
	protected static final int      ICDBK0CON                    = 16;
	protected static final int      ICDBK0L                      = 17;
	protected static final int      ICDBK0H                      = 18;
	protected static final int      ICDBK0D                      = 19;
	protected static final int      ICDBK0CNT                    = 20;
	protected static final int      ICDBK1CON                    = 21;
	protected static final int      ICDBK1L                      = 22;
	protected static final int      ICDBK1H                      = 23;
	protected static final int      ICDBK1D                      = 24;
	protected static final int      ICDBK1CNT                    = 25;
	protected static final int      ICDBK2CON                    = 26;
	protected static final int      ICDBK2L                      = 27;
	protected static final int      ICDBK2H                      = 28;
	protected static final int      ICDBK2D                      = 29;
	protected static final int      ICDBK2CNT                    = 30;


	/**
	 * Single fields in the control words; they apply to the whole block, not to one slot.
	 */
	protected final Field CCEN                                     = new Field(ICDCON0 ,            1,            0x02L);
	protected static final long  CCEN_ENABLE                       = (1L);
	protected static final long  CCEN_DISABLE                      = (0L);

	protected final Field BPADEN                                   = new Field(ICDCON1,             6,            0x40L);
	protected static final long BPADEN_ENABLE                      = (1L);
	protected static final long BPADEN_DISABLE                     = (0L);

	protected final Field STBL                                     = new Field(ICDCON1,             0,            0x01L);
	protected static final long  STBL_SET                          = (1L);
	
	protected final Field WDTHLTE                                  = new Field(ICDCON2,             5,            0x20L);
	protected static final long WDTHLTE_ENABLE                     = (1L);
	protected static final long WDTHLTE_DISABLE                    = (0L);
	
	protected final Field SLPHLTE                                  = new Field(ICDCON2,             4,            0x10L);
	protected static final long SLPHLTE_ENABLE                     = (1L);
	protected static final long SLPHLTE_DISABLE                    = (0L);
	
	protected final Field STKHLTE                                  = new Field(ICDCON2,             3,            0x08L);
	protected static final long STKHLTE_ENABLE                     = (1L);
	protected static final long STKHLTE_DISABLE                    = (0L);
	
	protected final Field WKUPHLTE                                 = new Field(ICDCON2,             2,            0x04L);
	protected static final long WKUPHLTE_ENABLE                    = (1L);
	protected static final long WKUPHLTE_DISABLE                   = (0L);
	
	protected final Field RIHLTE                                   = new Field(ICDCON2,             0,            0x01L);
	protected static final long RIHLTE_ENABLE                      = (1L);
	protected static final long RIHLTE_DISABLE                     = (0L);

	/**
	 * Each array holds one field per slot, indexed by slot number, so BKEN[2] is bit 7 of word
	 * ICDBK2CON.
	 */
	protected final   Field[] BKEN                                     = { new Field(ICDBK0CON,           7,            0x80L),  new Field(ICDBK1CON,           7,            0x80L),  new Field(ICDBK2CON,           7,            0x80L)};
	protected static final long  BKEN_ENABLE                       = (1L);
	protected static final long  BKEN_DISABLE                      = (0L);

	protected final Field[] PPDAT                                      = { new Field(ICDBK0CON,           6,            0x40L),  new Field(ICDBK1CON,           6,            0x40L),  new Field(ICDBK2CON,           6,            0x40L)};
	protected static final long PPDAT_DATA                         = (1L);
	protected static final long PPDAT_CODE                         = (0L);

	protected final Field[] DATARW                                     = { new Field(ICDBK0CON,           5,            0x20L),  new Field(ICDBK1CON,           5,            0x20L),  new Field(ICDBK2CON,           5,            0x20L)};
	protected static final long DATARW_WRITE                       = (1L);
	protected static final long DATARW_READ                        = (0L);

	protected final Field[] DCMP                                       = { new Field(ICDBK0CON,           4,            0x10L),  new Field(ICDBK1CON,           4,            0x10L),  new Field(ICDBK2CON,           4,            0x10L)};
	protected static final long DCMP_DATA_COMPARE                  = (1L);
	protected static final long DCMP_NO_COMPARE                    = (0L);

	protected final Field[] CAPEN                                      = { new Field(ICDBK0CON,           3,            0x08L),  new Field(ICDBK1CON,           3,            0x08L),  new Field(ICDBK2CON,           3,            0x08L)};
	protected static final long  CAPEN_ENABLE                      = (1L);
	protected static final long  CAPEN_DISABLE                     = (0L);

	protected final Field[] BKHLT                                      = { new Field(ICDBK0CON,           0,            0x01L),  new Field(ICDBK1CON,           0,            0x01L),  new Field(ICDBK2CON,           0,            0x01L)};
	protected static final long  BKHLT_CLEAR   = (0L);

	protected final Field[] BKA7_0                                     = { new Field(ICDBK0L,             0,            0xFFL),  new Field(ICDBK1L,             0,            0xFFL),  new Field(ICDBK2L,             0,            0xFFL)};
	protected static final long  BKA7_0_MASK   = 0xFFL;

	protected final Field[] BKA14_8                                    = { new Field(ICDBK0H,             0,            0x7FL),  new Field(ICDBK1H,             0,            0x7FL),  new Field(ICDBK2H,             0,            0x7FL)};
	protected static final long  BKA14_8_MASK   = 0x7FL;
	protected static final int   BKA14_8_SHIFT = 8;

	protected final Field[] BKD                                        = { new Field(ICDBK0D,             0,            0xFFL),  new Field(ICDBK1D,             0,            0xFFL),  new Field(ICDBK2D,             0,            0xFFL)};
	protected static final long  BKD_MASK   = 0xFFL;

	protected final Field[] BKC                                        = { new Field(ICDBK0CNT,           0,            0xFFL),  new Field(ICDBK1CNT,           0,            0xFFL),  new Field(ICDBK2CNT,           0,            0xFFL)};
	protected static final long  BKC_MASK   = 0xFFL;

	/**
	 * Event halt requests gathered from OTHER-type points; they are reset to false on every
	 * toTarget, so a request holds only while some enabled point still asks for it.
	 */
	protected boolean           breakOnReset;
	protected boolean           breakOnSleep;
	protected boolean           breakOnStack;
	protected boolean           breakOnWakeup;
	protected boolean           breakOnWatchdog;
	protected ControlPointStore cpStore;
	protected long[]            emulMemBuf;
	protected ControlPoint[]    emulSlots;

	// A bit field inside one word of the emulation memory buffer.
	protected       class Field{
		protected   int     bit;
		protected   int     offset;
		protected   long    mask;
		public Field(int   o,
				     int   b,
					 long  m)
		{
			offset = o;
			bit    = b;
			mask   = m;
		}
		/**
		 * Clears the field's mask bits, then ORs in the shifted value without masking it; the
		 * callers in this class pass 0, 1 or a value already masked to 7 or 8 bits.
		 */
		public void set(long val){
			emulMemBuf[offset] &= ~mask;
			emulMemBuf[offset] |= (val << bit);
		}
	}

	@Override
	public     void init(ControlPointMediatorDataStore DS){
		super.init(DS);
		emulSlots    = new ControlPoint[MAX_BPS];
		emulMemBuf   = new long[EMUL_MEM_BUF_SIZE];
	}

	/**
	 * Clears the event flags and all slots, then reads every word of the block so bits not
	 * rewritten below keep their current values.
	 */
	protected void initToTargetStores(){
		cpStore = dataStore.getControlPointStore();
		breakOnReset    = false;
		breakOnSleep    = false;
		breakOnStack    = false;
		breakOnWakeup   = false;
		breakOnWatchdog = false;
		for (int c = 0; c < emulSlots.length; c++){
			emulSlots[c] = null;
		}
		Assembly             assembly    = dataStore.getAssembly();
		MemoryModel          memoryModel = (MemoryModel) assembly.getLookup().lookup(EmulationMemory.class);
		Memory               emulMem     = memoryModel.GetPhysicalMemory();
		int                  addressInc  = memoryModel.WordIncrement();
		for (int e = 0; e < emulMemBuf.length; e++){
			emulMemBuf[e] = emulMem.ReadWord(EMUL_MEM_START + (e*addressInc));
		}
	}

	/**
	 * Stopwatch points are placed first so slots 1 and 2 are reserved for them; with both a start
	 * and a stop point, only slot 0 is left, and a second ordinary breakpoint gets no slot.
	 */
	protected void putControlPointsInEmulSlots(){
		int  emulSlotsUsed = 0;
		for (int c = 0; c < cpStore.getNumberControlPoints(); c++){
			ControlPoint cp = cpStore.getControlPoint(c);
			// A START or STOP point is placed whether or not it is a software breakpoint; a later
			// start or stop point replaces an earlier one in the same slot.
			if (cp.getEnabled() && cp.getStopwatchToggle() == ControlPoint.Toggle.START){
			    emulSlots[1] = cp;
			    ((DefaultControlPoint)cp).setEmulationSlot(1);
			    emulSlotsUsed++;
			}
			if (cp.getEnabled() && cp.getStopwatchToggle() == ControlPoint.Toggle.STOP){
			    emulSlots[2] = cp;
			    ((DefaultControlPoint)cp).setEmulationSlot(2);
			    emulSlotsUsed++;
			}
		}
		// Ordinary breakpoints qualify when enabled, not software, without a stopwatch toggle and
		// not of type OTHER; OTHER points are handled by resolveBreakTypeOtherCps.
		for (int c = 0; c < cpStore.getNumberControlPoints(); c++){
			ControlPoint cp = cpStore.getControlPoint(c);
			if (cp.getEnabled()                                ==  true                        &&
				cp.getIsSoftwareBreakpoint()                   ==  false                       &&
				cp.getStopwatchToggle()                        ==  ControlPoint.Toggle.NEITHER &&
				cp.getBreakType()                              != ControlPoint.BreakType.OTHER    ){
				// Slot 0 is filled first. After it, each point takes the first free slot; points
				// beyond the free slots are left unplaced.
				if (emulSlots[0]  == null){
				    emulSlots[0] = cp;
				    ((DefaultControlPoint)cp).setEmulationSlot(0);
				    emulSlotsUsed++;
				} else {
				    int s = 1;
				    // Scans slots 1 to MAX_BPS-1; s reaching MAX_BPS means no free slot was found.
				    while (s < MAX_BPS && emulSlots[s] != null){
				        s++;
				    }
				    if (s < MAX_BPS){
				        emulSlots[s] = cp;
				        ((DefaultControlPoint)cp).setEmulationSlot(s);
				        emulSlotsUsed++;
				    }
				}
			}
		}
	}

	/**
	 * Only placed points are resolved; this must precede fillEmulMemBuf, which reads
	 * getBreakAddress.
	 */
	protected void resolveLineBreakpoints(){
		for (ControlPoint cp : emulSlots){
			if (cp != null){
				cp.resolveBreakAddress();
			}
		}
	}

	/**
	 * Every slot is visited; an empty slot only has its enable bit cleared, so its other words
	 * keep their read-back values.
	 */
	protected void fillEmulMemBuf(){
		int  NumDCsEnabled = 0;
		for (int c = 0; c < MAX_BPS; c++){
			ControlPoint cp = emulSlots[c];
			if (cp != null){
				// BKEN starts from the halt-on-condition setting but is cleared again below for a
				// data capture point.
				if (cp.getHaltOnCondition() == true){
					BKEN[c].set(BKEN_ENABLE);
				} else {
					BKEN[c].set(BKEN_DISABLE);
				}
				if (cp.getBreakType()       == ControlPoint.BreakType.PROGRAM){
					PPDAT[c].set(PPDAT_CODE);
				} else {
					PPDAT[c].set(PPDAT_DATA);
				}
				// Program breakpoints are marked as reads; a data breakpoint is a read only for
				// access type READ, and any other access type is programmed as a write.
				if (cp.getBreakType()       == ControlPoint.BreakType.PROGRAM ||
					cp.getAccessType()      == ControlPoint.AccessType.READ    ){
					DATARW[c].set(DATARW_READ);
				} else {
					DATARW[c].set(DATARW_WRITE);
				}
				// DCMP is cleared for a data breakpoint without a match.
				if (cp.getBreakType()       == ControlPoint.BreakType.PROGRAM){
					DCMP[c].set(DCMP_NO_COMPARE);
				} else if (cp.getMatchBP()  == true                            ){
					DCMP[c].set(DCMP_DATA_COMPARE);
				} else {
					DCMP[c].set(DCMP_NO_COMPARE);
				}
				if (cp.getDataCapture()     == true                            ){
					NumDCsEnabled++;
					BKEN[c].set(BKEN_DISABLE); // A data capture breakpoint does not halt.
					CAPEN[c].set(CAPEN_ENABLE);
				} else {
					CAPEN[c].set(CAPEN_DISABLE);
				}
				// BPADEN is rewritten on each used slot from the running count, so its final value
				// follows the total; captures in slots 0 and 2 give a count of 2 at slot 2 and
				// enable it.
				if (NumDCsEnabled > 1){
					BPADEN.set(BPADEN_ENABLE);
				} else {
					BPADEN.set(BPADEN_DISABLE);
				}
				BKHLT[c].set(BKHLT_CLEAR);
				// The address is split over two words: 0x1234 puts 0x12 in the high word and 0x34
				// in the low word, and bits above bit 14 are dropped.
				long breakAddress = cp.getBreakAddress();
				BKA14_8[c].set((breakAddress >> BKA14_8_SHIFT) & BKA14_8_MASK);
				BKA7_0[c].set((breakAddress & BKA7_0_MASK));
				// Match value and pass count keep only their low 8 bits; a pass count of 300 is
				// written as 44.
				BKD[c].set((cp.getMatch() & BKD_MASK));
				BKC[c].set((cp.getPassCount() & BKC_MASK));
				// CCEN is only set here, never cleared, so with no stopwatch point in a slot it
				// keeps the value read from memory.
				if (cp.getStopwatchToggle() != ControlPoint.Toggle.NEITHER) {
					CCEN.set(CCEN_ENABLE);
				}
			} else {
				BKEN[c].set(BKEN_DISABLE);
			}
		}
		// Each event enable is written from its flag, so an event that no enabled point requests
		// is turned off.
		if (breakOnWatchdog == true){
			WDTHLTE.set(WDTHLTE_ENABLE);
		} else {
			WDTHLTE.set(WDTHLTE_DISABLE);
		}
		if (breakOnSleep == true){
			SLPHLTE.set(SLPHLTE_ENABLE);
		} else {
			SLPHLTE.set(SLPHLTE_DISABLE);
		}
		if (breakOnStack == true) {
			STKHLTE.set(STKHLTE_ENABLE);
		} else {
			STKHLTE.set(STKHLTE_DISABLE);
		}
		if (breakOnWakeup == true){
			WKUPHLTE.set(WKUPHLTE_ENABLE);
		} else {
			WKUPHLTE.set(WKUPHLTE_DISABLE);
		}
		if (breakOnReset == true){
			RIHLTE.set(RIHLTE_ENABLE);
		} else {
			RIHLTE.set(RIHLTE_DISABLE);
		}
		// STBL is set on every call, whatever the slots hold.
		STBL.set(STBL_SET);
	}

	/**
	 * Writes back only ICDCON0 to ICDCON2 and the breakpoint words; ICDIO, ICDSTAT, the
	 * instruction and ICDCC words are read into the buffer but not written.
	 */
	private void copyEmulBuffersToMPLABMemory(){
		Logger               logger      = MPLABLogger.mplog;
		Assembly             assembly    = dataStore.getAssembly();
		MemoryModel          memoryModel = (MemoryModel) assembly.getLookup().lookup(EmulationMemory.class);
		Memory               emulMem     = memoryModel.GetPhysicalMemory();
		int                  addressInc  = memoryModel.WordIncrement();
		logger.fine("toTarget results");
		// First, write the control registers.
		{
		emulMem.WriteWord(EMUL_MEM_START + (ICDCON0*addressInc), emulMemBuf[ICDCON0]);
		emulMem.WriteWord(EMUL_MEM_START + (ICDCON1*addressInc), emulMemBuf[ICDCON1]);
		emulMem.WriteWord(EMUL_MEM_START + (ICDCON2*addressInc), emulMemBuf[ICDCON2]);
		logger.fine("   " + Long.toHexString(EMUL_MEM_START + (ICDCON0*addressInc)) + " = " + Long.toHexString(emulMemBuf[ICDCON0]));
		}
		// Then write the breakpoint registers.
		for (int w = ICDBK0CON; w < EMUL_MEM_BUF_SIZE; w++){
			// w runs from 16 to 30, covering all five words of each of the three slots.
			emulMem.WriteWord(EMUL_MEM_START + (w*addressInc), emulMemBuf[w]);
			logger.fine("   " + Long.toHexString(EMUL_MEM_START + (w*addressInc)) + " = " + Long.toHexString(emulMemBuf[w]));
		}
		((Subject)emulMem).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
	}

	/**
	 * ORs together the event requests of all enabled OTHER-type points; it must run after
	 * initToTargetStores, which resets the flags, and before fillEmulMemBuf, which writes them.
	 */
	protected void resolveBreakTypeOtherCps(){
		for (int C = 0; C < cpStore.getNumberControlPoints(); C++){
			ControlPoint CP = cpStore.getControlPoint(C);
			if (CP.getEnabled()                                ==  true                        &&
				CP.getBreakType()                              == ControlPoint.BreakType.OTHER    ){
				if (CP.getBreakOnReset() == true){
					breakOnReset = true;
				}
				if (CP.getBreakOnSleep() == true){
					breakOnSleep = true;
				}
				if (CP.getBreakOnStack() == true){
					breakOnStack = true;
				}
				if (CP.getBreakOnWakeup() == true){
					breakOnWakeup = true;
				}
				if (CP.getBreakOnWatchdog() == true){
					breakOnWatchdog = true;
				}
			}
		}
	}

	@Override
	public void toTarget(){
		// Order matters: read the block first, place points before resolving them, resolve before
		// filling the buffer, and write back last.
		initToTargetStores();
		putControlPointsInEmulSlots();
		resolveBreakTypeOtherCps();
		resolveLineBreakpoints();
		fillEmulMemBuf();
		copyEmulBuffersToMPLABMemory();
	}
}

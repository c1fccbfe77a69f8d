/*
 * Places the enabled control points from cpStore into six hardware breakpoint slots and encodes
 * them as bit fields of a 40-entry emulation memory buffer. The constructor fixes where each
 * register sits in that buffer and which bits every Field covers, and it widens several inherited
 * per-slot arrays to six entries. fillEmulMemBuf reads emulSlots and emulSlotsUsed as
 * putControlPointsInEmulSlots leaves them, so placement has to happen first. fillEmulMemBuf then
 * walks the used slots, calling determineBEM for each one's break mode, and writes the global
 * break options last.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.AccessType;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.BreakType;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.DMABP;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.DataBus;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.DataWidth;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.PanelSelect;
import java.util.Arrays;

public class TargetEmulationAdapterICDV6 extends TargetEmulationAdapterICDV5 {
	// =========================================================================
	// Fields / Constants
	// =========================================================================

	// buffer index
	protected static int OFFSET_BKCTRL_F;
	/**
	 * These three offsets are static, so each constructor call rewrites them for every instance;
	 * the values are fixed, so repeated construction stores the same numbers.
	 */
	protected static int OFFSET_BKDAT_F;
	protected static int OFFSET_BRKSTAT;

	// bit fields
	protected Field[] PSEL;

	// =========================================================================
	// Constructors
	// =========================================================================

	public TargetEmulationAdapterICDV6() {
		// init buffer indexes
		OFFSET_BKOR = 2;
		// Each slot A to F takes five consecutive entries (BKCTRL, BKCCR, BKDAT, BKAH, BKAL), so
		// slot A spans 4 to 8 and slot F spans 29 to 33; the highest index, 39, is one below
		// EMUL_MEM_BUF_SIZE of 40.
		OFFSET_BKAND = 3;
		OFFSET_BKCTRL_A = 4;
		OFFSET_BKCCR_A = 5;
		OFFSET_BKDAT_A = 6;
		OFFSET_BKAH_A = 7;
		OFFSET_BKAL_A = 8;
		OFFSET_BKCTRL_B = 9;
		OFFSET_BKCCR_B = 10;
		OFFSET_BKDAT_B = 11;
		OFFSET_BKAH_B = 12;
		OFFSET_BKAL_B = 13;
		OFFSET_BKCTRL_C = 14;
		OFFSET_BKCCR_C = 15;
		OFFSET_BKDAT_C = 16;
		OFFSET_BKAH_C = 17;
		OFFSET_BKAL_C = 18;
		OFFSET_BKCTRL_D = 19;
		OFFSET_BKCCR_D = 20;
		OFFSET_BKDAT_D = 21;
		OFFSET_BKAH_D = 22;
		OFFSET_BKAL_D = 23;
		OFFSET_BKCTRL_E = 24;
		OFFSET_BKCCR_E = 25;
		OFFSET_BKDAT_E = 26;
		OFFSET_BKAH_E = 27;
		OFFSET_BKAL_E = 28;
		OFFSET_BKCTRL_F = 29;
		OFFSET_BKCCR_F = 30;
		OFFSET_BKDAT_F = 31;
		OFFSET_BKAH_F = 32;
		OFFSET_BKAL_F = 33;
		OFFSET_STPWH = 34;
		OFFSET_STPWL = 35;
		OFFSET_EMCON = 36;
		OFFSET_EMCON2 = 37;
		OFFSET_STBL = 38;
		OFFSET_BRKSTAT = 39;

		// bit fields
		BEM_C[0] = new Field(OFFSET_BKCTRL_A, 0, 31);
		// Each slot's BKCTRL entry holds the break mode in bits 0 to 4 (mask 31), PSEL in bits 10
		// and 11, PCNT_C in bits 12 and 13, BCOND_C in bit 14 and, for slot A only, ECOND_A in bit
		// 15.
		BEM_C[1] = new Field(OFFSET_BKCTRL_B, 0, 31);
		BEM_C[2] = new Field(OFFSET_BKCTRL_C, 0, 31);
		BEM_C[3] = new Field(OFFSET_BKCTRL_D, 0, 31);
		BEM_C[4] = new Field(OFFSET_BKCTRL_E, 0, 31);
		BEM_C[5] = new Field(OFFSET_BKCTRL_F, 0, 31);

		// Slot c owns bit c of both BKOR and BKAND, with shift c and mask 1 << c; for example,
		// slot 3 gets shift 3 and mask 8.
		BKOR_C[0] = new Field(OFFSET_BKOR, 0, 1);
		BKOR_C[1] = new Field(OFFSET_BKOR, 1, 2);
		BKOR_C[2] = new Field(OFFSET_BKOR, 2, 4);
		BKOR_C[3] = new Field(OFFSET_BKOR, 3, 8);
		BKOR_C[4] = new Field(OFFSET_BKOR, 4, 16);
		// Slot F uses bit 5 of BKOR and BKAND, which is why its shift is 5 and its mask is 32.
		BKOR_C[5] = new Field(OFFSET_BKOR, 5, 32);

		BKAND_C[0] = new Field(OFFSET_BKAND, 0, 1);
		BKAND_C[1] = new Field(OFFSET_BKAND, 1, 2);
		BKAND_C[2] = new Field(OFFSET_BKAND, 2, 4);
		BKAND_C[3] = new Field(OFFSET_BKAND, 3, 8);
		BKAND_C[4] = new Field(OFFSET_BKAND, 4, 16);
		BKAND_C[5] = new Field(OFFSET_BKAND, 5, 32);

		WDT_BE = new Field(OFFSET_EMCON, 12, 4096);
		SLPEN = new Field(OFFSET_EMCON, 10, 1024);
		CKSWEN = new Field(OFFSET_EMCON, 9, 512);
		SWFREN = new Field(OFFSET_EMCON2, 7, 128);
		SWTEN = new Field(OFFSET_EMCON2, 6, 64);

		// The global flags sit in bits 14 and 15, above the per-slot bits 0 to 5, so they share
		// the BKOR and BKAND entries without overlap.
		BKOR_X = new Field(OFFSET_BKOR, 15, 32768);
		BKOR_N = new Field(OFFSET_BKOR, 14, 16384);
		BKAND_X = new Field(OFFSET_BKAND, 15, 32768);

		ECOND_A = new Field(OFFSET_BKCTRL_A, 15, 32768);

		// Arrays.copyOf grows the inherited array to six entries, padding with null, so index 5
		// exists before it is assigned; all six entries are then replaced.
		BCOND_C = Arrays.copyOf(BCOND_C, 6);
		BCOND_C[0] = new Field(OFFSET_BKCTRL_A, 14, 16384);
		BCOND_C[1] = new Field(OFFSET_BKCTRL_B, 14, 16384);
		BCOND_C[2] = new Field(OFFSET_BKCTRL_C, 14, 16384);
		BCOND_C[3] = new Field(OFFSET_BKCTRL_D, 14, 16384);
		BCOND_C[4] = new Field(OFFSET_BKCTRL_E, 14, 16384);
		BCOND_C[5] = new Field(OFFSET_BKCTRL_F, 14, 16384);

		PCNT_C = Arrays.copyOf(PCNT_C, 6);
		// Mask 12288 covers bits 12 and 13, so the field holds 0 to 3: fillEmulMemBuf writes 2 for
		// a delay count, 1 for a pass count, 0 for neither and 3 for an unused slot.
		PCNT_C[0] = new Field(OFFSET_BKCTRL_A, 12, 12288);
		PCNT_C[1] = new Field(OFFSET_BKCTRL_B, 12, 12288);
		PCNT_C[2] = new Field(OFFSET_BKCTRL_C, 12, 12288);
		PCNT_C[3] = new Field(OFFSET_BKCTRL_D, 12, 12288);
		PCNT_C[4] = new Field(OFFSET_BKCTRL_E, 12, 12288);
		PCNT_C[5] = new Field(OFFSET_BKCTRL_F, 12, 12288);

		CAPEN = Arrays.copyOf(CAPEN, 6);
		CAPEN[0] = new Field(OFFSET_BKCCR_A, 15, 32768);
		CAPEN[1] = new Field(OFFSET_BKCCR_B, 15, 32768);
		CAPEN[2] = new Field(OFFSET_BKCCR_C, 15, 32768);
		CAPEN[3] = new Field(OFFSET_BKCCR_D, 15, 32768);
		CAPEN[4] = new Field(OFFSET_BKCCR_E, 15, 32768);
		CAPEN[5] = new Field(OFFSET_BKCCR_F, 15, 32768);

		BKC = Arrays.copyOf(BKC, 6);
		// BKC takes the low 12 bits of the BKCCR entry (mask 4095), so counts up to 4095 fit;
		// CAPEN shares the same entry at bit 15.
		BKC[0] = new Field(OFFSET_BKCCR_A, 0, 4095);
		BKC[1] = new Field(OFFSET_BKCCR_B, 0, 4095);
		BKC[2] = new Field(OFFSET_BKCCR_C, 0, 4095);
		BKC[3] = new Field(OFFSET_BKCCR_D, 0, 4095);
		BKC[4] = new Field(OFFSET_BKCCR_E, 0, 4095);
		BKC[5] = new Field(OFFSET_BKCCR_F, 0, 4095);

		BKDV = Arrays.copyOf(BKDV, 6);
		BKDV[0] = new Field(OFFSET_BKDAT_A, 0, 65535);
		BKDV[1] = new Field(OFFSET_BKDAT_B, 0, 65535);
		BKDV[2] = new Field(OFFSET_BKDAT_C, 0, 65535);
		BKDV[3] = new Field(OFFSET_BKDAT_D, 0, 65535);
		BKDV[4] = new Field(OFFSET_BKDAT_E, 0, 65535);
		BKDV[5] = new Field(OFFSET_BKDAT_F, 0, 65535);

		BKA_23_16[0] = new Field(OFFSET_BKAH_A, 0, 255);
		BKA_23_16[1] = new Field(OFFSET_BKAH_B, 0, 255);
		BKA_23_16[2] = new Field(OFFSET_BKAH_C, 0, 255);
		BKA_23_16[3] = new Field(OFFSET_BKAH_D, 0, 255);
		BKA_23_16[4] = new Field(OFFSET_BKAH_E, 0, 255);
		BKA_23_16[5] = new Field(OFFSET_BKAH_F, 0, 255);

		BKA_15_0[0] = new Field(OFFSET_BKAL_A, 0, 65535);
		BKA_15_0[1] = new Field(OFFSET_BKAL_B, 0, 65535);
		BKA_15_0[2] = new Field(OFFSET_BKAL_C, 0, 65535);
		BKA_15_0[3] = new Field(OFFSET_BKAL_D, 0, 65535);
		BKA_15_0[4] = new Field(OFFSET_BKAL_E, 0, 65535);
		BKA_15_0[5] = new Field(OFFSET_BKAL_F, 0, 65535);

		EMUL_MEM_BUF_SIZE = 40; // size of buffer
		MAX_BPS = 6; // max total breakpoints

		// set the BPEM settings
		BEM_PROGRAM_ADDRESS = 12;
		BEM_TABLE_WRITE = 14;
		BEM_TABLE_READ = 13;

		// bit fields
		PSEL = new Field[6];
		// Mask 3072 covers bits 10 and 11 of BKCTRL; fillEmulMemBuf stores 1 or 2 here for panel
		// ONE or TWO, and 0 otherwise.
		PSEL[0] = new Field(OFFSET_BKCTRL_A, 10, 3072);
		PSEL[1] = new Field(OFFSET_BKCTRL_B, 10, 3072);
		PSEL[2] = new Field(OFFSET_BKCTRL_C, 10, 3072);
		PSEL[3] = new Field(OFFSET_BKCTRL_D, 10, 3072);
		PSEL[4] = new Field(OFFSET_BKCTRL_E, 10, 3072);
		PSEL[5] = new Field(OFFSET_BKCTRL_F, 10, 3072);

	}

	// =========================================================================
	// Control Points to Emulation Memory Operations
	// =========================================================================

	@Override
	protected long determineBEM(ControlPoint cp) {
		// Table read and write breakpoints take precedence over the data cases; any other point
		// starts at the program address mode 12 and keeps it unless a data case below matches.
		long BEM = BEM_PROGRAM_ADDRESS; // default
		if (cp.getTblXXBP() == ControlPoint.TBLXXBP.WT) {
			BEM = BEM_TABLE_WRITE;

		} else if (cp.getTblXXBP() == ControlPoint.TBLXXBP.RD) {
			BEM = BEM_TABLE_READ;

		} else if (cp.getBreakType() == ControlPoint.BreakType.DATA) {
			ControlPoint.DataBus bus = cp.getDataBus();
			ControlPoint.AccessType type = cp.getAccessType();
			ControlPoint.DataWidth width = cp.getDataWidth();
			ControlPoint.DMABP dmabp = cp.getDMABP();
			boolean isMatch = cp.getMatchBP();

			// The cases are tried in order and the first match wins. A matching breakpoint on X
			// bus byte writes with no DMA gives 9, while a non-matching X bus word read gives 0.
			// Non-matching DMA cases ignore width, and no DMA case checks the bus.
			if (isMatch && dmabp == DMABP.NEITHER && bus == DataBus.X && width == DataWidth.BYTE && type == AccessType.WRITE) {
				BEM = 9;
			} else if (isMatch && dmabp == DMABP.NEITHER && bus == DataBus.X && width == DataWidth.BYTE && type == AccessType.READ) {
				BEM = 8;
			} else if (isMatch && dmabp == DMABP.NEITHER && bus == DataBus.Y && width == DataWidth.WORD && type == AccessType.READ) {
				BEM = 6;
			} else if (isMatch && dmabp == DMABP.NEITHER && bus == DataBus.X && width == DataWidth.WORD && type == AccessType.WRITE) {
				BEM = 5;
			} else if (isMatch && dmabp == DMABP.NEITHER && bus == DataBus.X && width == DataWidth.WORD && type == AccessType.READ) {
				BEM = 4;
			} else if (!isMatch && dmabp == DMABP.NEITHER && bus == DataBus.Y && width == DataWidth.WORD && type == AccessType.READ) {
				BEM = 2;
			} else if (!isMatch && dmabp == DMABP.NEITHER && bus == DataBus.X && width == DataWidth.WORD && type == AccessType.WRITE) {
				BEM = 1;
			} else if (!isMatch && dmabp == DMABP.NEITHER && bus == DataBus.X && width == DataWidth.WORD && type == AccessType.READ) {
				BEM = 0;
			} else if (!isMatch && dmabp == DMABP.PERIPHERAL && type == AccessType.READ) {
				BEM = 16;
			} else if (!isMatch && dmabp == DMABP.PERIPHERAL && type == AccessType.WRITE) {
				BEM = 17;
			} else if (!isMatch && dmabp == DMABP.BUFFER && type == AccessType.READ) {
				BEM = 18;
			} else if (!isMatch && dmabp == DMABP.BUFFER && type == AccessType.WRITE) {
				BEM = 19;
			} else if (isMatch && dmabp == DMABP.PERIPHERAL && width == DataWidth.WORD && type == AccessType.READ) {
				BEM = 20;
			} else if (isMatch && dmabp == DMABP.PERIPHERAL && width == DataWidth.WORD && type == AccessType.WRITE) {
				BEM = 21;
			} else if (isMatch && dmabp == DMABP.BUFFER && width == DataWidth.WORD && type == AccessType.READ) {
				BEM = 22;
			} else if (isMatch && dmabp == DMABP.BUFFER && width == DataWidth.WORD && type == AccessType.WRITE) {
				BEM = 23;
			} else if (isMatch && dmabp == DMABP.PERIPHERAL && width == DataWidth.BYTE && type == AccessType.READ) {
				BEM = 24;
			} else if (isMatch && dmabp == DMABP.PERIPHERAL && width == DataWidth.BYTE && type == AccessType.WRITE) {
				BEM = 25;
			} else if (isMatch && dmabp == DMABP.BUFFER && width == DataWidth.BYTE && type == AccessType.READ) {
				BEM = 26;
			} else if (isMatch && dmabp == DMABP.BUFFER && width == DataWidth.BYTE && type == AccessType.WRITE) {
				BEM = 27;
			}
		}
		// A data breakpoint that fits no case, such as a non-matching Y bus byte read, falls
		// through with the default 12.
		return BEM;
	}

	/**
	 * Fills emulSlots in three passes: stopwatch points first, then sequence members, then
	 * stand-alone points. Each placement records its slot index on the control point and
	 * increments emulSlotsUsed, which later placements use as the next free index.
	 */
	@Override
	protected void putControlPointsInEmulSlots() {
		// prioritize stopwatch control points
		for (int c = 0; c < cpStore.getNumberControlPoints(); c++) {
			ControlPoint cp = cpStore.getControlPoint(c);
			// ResolveRuntimeBP runs on every stored control point, enabled or not, before any
			// filtering.
			ResolveRuntimeBP(cp);
			if (cp.getEnabled() && cp.getBreakType() != BreakType.OTHER) {// no trigger and trace settings
				if (cp.getStopwatchToggle() == ControlPoint.Toggle.START) {
					emulSlots[1] = cp; // start stopwatch
					((DefaultControlPoint) cp).setEmulationSlot(1);
					// Stopwatch start and stop points take fixed slots 1 and 0, and counting them
					// here makes the later passes append after them.
					emulSlotsUsed++;
				}
				if (cp.getStopwatchToggle() == ControlPoint.Toggle.STOP) {
					emulSlots[0] = cp; // stop stopwatch
					((DefaultControlPoint) cp).setEmulationSlot(0);
					emulSlotsUsed++;
				}
			}
		}
		// insert all other control points in sequence
		for (int s = 0; s < maxSeqs; s++) {
			// Looping over sequence s, then position p, puts each sequence's members in
			// consecutive slots in position order; fillEmulMemBuf relies on this adjacency when it
			// chains slots through BCOND_C.
			for (int p = 0; p < maxCPsInSeq; p++) {
				for (int c = 0; c < cpStore.getNumberControlPoints(); c++) {
					ControlPoint cp = cpStore.getControlPoint(c);
					if (cp.getEnabled() && (cp.getBreakType() != BreakType.OTHER)) {
						if (cp.getInSequence() == s) {
							if (cp.getSequencePosition() == p) {
								emulSlots[emulSlotsUsed] = cp; // insert in sequence
								((DefaultControlPoint) cp).setEmulationSlot(emulSlotsUsed);
								emulSlotsUsed++;
							}
						}
					}
				}
			}
		}
		// anything that hasn't yet been inserted in emulation slots goes to any available slot
		for (int c = 0; c < cpStore.getNumberControlPoints(); c++) {
			ControlPoint cp = cpStore.getControlPoint(c);
			if (cp.getEnabled() && (cp.getBreakType() != BreakType.OTHER)) { // is no trigger and trace
				// Software breakpoints are excluded only in this pass; the sequence pass above
				// does not check for them.
				if (!cp.getIsSoftwareBreakpoint()) { // do not count software breakpoints here
					// An in-sequence value of Integer.MAX_VALUE marks a point that belongs to no
					// sequence.
					if (cp.getInSequence() == Integer.MAX_VALUE) { // outside of any sequence
						if (cp.getStopwatchToggle() == ControlPoint.Toggle.NEITHER) {
							emulSlots[emulSlotsUsed] = cp; // just drop in some spare slot, stopwatch is already done
							((DefaultControlPoint) cp).setEmulationSlot(emulSlotsUsed);
							emulSlotsUsed++;
						}
					}
				}
			}
		}
	}

	/**
	 * Writes every used slot's fields from its control point, gives the remaining slots up to
	 * MAX_BPS default values, and then sets the stopwatch, clock switch, sleep and watchdog
	 * controls.
	 */
	@Override
	protected void fillEmulMemBuf() {
		BKOR_X.set(0);
		BKOR_N.set(0);
		for (int c = 0; c < emulSlotsUsed; c++) {
			ControlPoint cp = emulSlots[c];
			if (inAnd(cp)) {
				// One ANDed slot is enough to set BKOR_N, so the scan stops at the first one.
				BKOR_N.set(1);
				break;
			}
		}
		ECOND_A.set(0);
		for (int c = 0; c < emulSlotsUsed; c++) {
			ControlPoint cp = emulSlots[c];
			// A slot sets its OR break bit when it halts on its own condition outside any AND
			// group or sequence, or when it opens a sequence; later members of a sequence leave it
			// clear.
			if ((cp.getHaltOnCondition() && !inAnd(cp) && !inSequence(cp)) || firstInSequence(cp)) {
				BKOR_C[c].set(1);
			} else {
				BKOR_C[c].set(0);
			}
			if (inAnd(cp)) {
				BKAND_C[c].set(1);
			} else {
				BKAND_C[c].set(0);
			}
			// BCOND_C links slot c to slot c+1 when both belong to the same sequence. The last
			// used slot never links, which keeps c+1 among the filled slots. For example, a
			// three-point sequence in slots 2 to 4 sets BCOND_C for slots 2 and 3 only.
			if (inSequence(cp) && (c != emulSlotsUsed - 1)) {
				if (emulSlots[c + 1].getInSequence() == cp.getInSequence()) {
					BCOND_C[c].set(1);
				} else {
					BCOND_C[c].set(0);
				}
			} else {
				BCOND_C[c].set(0);
			}
			if (cp.getDelayCount() > 0 && cp.getDelayCount() != Integer.MAX_VALUE) {
				PCNT_C[c].set(2);
			} else if (cp.getPassCount() > 0) {
				PCNT_C[c].set(1);
			} else {
				PCNT_C[c].set(0);
			}
			if(cp.getPanelSelect() == PanelSelect.ONE) {
				PSEL[c].set(1);
			}
			else if(cp.getPanelSelect() == PanelSelect.TWO) {
				PSEL[c].set(2);
			}
			else {
				PSEL[c].set(0);
			}
			long BEM = determineBEM(cp);
			// All five bits of the mode go into BEM_C, so DMA modes 16 to 27 keep field values
			// distinct from the data modes 0 to 11.
			BEM_C[c].set(BEM);
			// A capturing slot clears the OR bit set above, so it no longer feeds the OR break,
			// and it turns on BPADEN and STBL, which this method never turns off.
			if (cp.getDataCapture()) {
				CAPEN[c].set(1);
				BKOR_C[c].set(0);
				BPADEN.set(1);
				STBL.set(1);
			} else {
				CAPEN[c].set(0);
			}
			int passCount = cp.getPassCount();
			int delayCount = cp.getDelayCount();
			// Integer.MAX_VALUE and 0 both mean no count here; delay count wins over pass count,
			// as in PCNT_C, and when neither applies BKC keeps whatever it already held.
			if ((delayCount != Integer.MAX_VALUE) && (delayCount != 0)) {
				// With delay 5 and pass 3, BKC gets 5; with delay 0 and pass 3, it gets 3.
				BKC[c].set(delayCount);
			} else if ((passCount != Integer.MAX_VALUE) && (passCount != 0)) {
				BKC[c].set(passCount);
			}
			if (cp.getMatchBP()) {
				BKDV[c].set(cp.getMatch());
			} else {
				BKDV[c].set(0);
			}
			// The 24-bit address is split across two entries; for example, 0x012345 stores 0x01 in
			// BKA_23_16 and 0x2345 in BKA_15_0.
			BKA_23_16[c].set(cp.getBreakAddress() >> 16);
			BKA_15_0[c].set(cp.getBreakAddress() & 0xFFFF);
		}

		// SWFREN is always left at 0 here; SWTEN becomes 1 when stopwatch slot 0 or slot 1 holds a
		// point whose toggle is not NEITHER.
		SWTEN.set(0);
		SWFREN.set(0);
		if ((emulSlots[0] != null) && (emulSlots[0].getStopwatchToggle() != ControlPoint.Toggle.NEITHER)) {
			SWTEN.set(1);
		}
		if ((emulSlots[1] != null) && (emulSlots[1].getStopwatchToggle() != ControlPoint.Toggle.NEITHER)) {
			SWTEN.set(1);
		}

		// write default values to the rest
		for (int c = emulSlotsUsed; c < MAX_BPS; c++) {
			// Unused slots get break mode 15, which determineBEM never returns, and PCNT 3; with
			// four slots used, slots 4 and 5 receive these values.
			BEM_C[c].set(15);
			PCNT_C[c].set(3);
		}

		if (breakOnClockswitch) {
			CKSWEN.set(0); // 0 sets the break on clock switch
		} else {
			CKSWEN.set(1); // 1 disables the break on clock switch
		}

		if (breakOnSleep) {
			SLPEN.set(0); // 0 sets the break on sleep
		} else {
			SLPEN.set(1); // 1 disables the break on sleep
		}

		if (breakOnWatchdog) {
			WDT_BE.set(1); // 1 enables break on watchdog time out
		} else {
			WDT_BE.set(0); // 0 disables break on watchdog time out
		}
	}

}

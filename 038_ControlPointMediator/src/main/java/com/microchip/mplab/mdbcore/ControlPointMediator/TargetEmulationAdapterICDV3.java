/*
 * Translates the control points held in the mediator's data store into bit fields of a block of
 * emulation registers, writes that block to the assembly's emulation memory, and adds Y-bus checks
 * to the inherited validators. toTarget runs the work in a fixed order. It reloads the current
 * register words into emulMemBuf and places enabled control points into numbered hardware slots:
 * stopwatch points first, then sequences in position order, then the rest. It then gathers the
 * sleep, clock-switch and watchdog flags, resolves break addresses, edits emulMemBuf through Field
 * objects, and finally writes every word back and notifies listeners. The Field objects,
 * emulSlots, emulSlotsUsed and the three break flags are the state these steps share.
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

/**
 * Field objects are built by instance initializers, which Java runs in textual order, so the
 * OFFSET_* values declared above the Field arrays are already set when each Field captures its
 * offset; moving a Field declaration above the offset it uses would make it capture 0.
 */
public class TargetEmulationAdapterICDV3 extends TargetEmulationAdapterDefault {

    /**
     * Must run before toTarget or any Field.set. It sizes emulSlots from the
     * instruction-breakpoint limit and allocates emulMemBuf, which every Field writes into and
     * which is null until here. The limits read here bound the loops in
     * putControlPointsInEmulSlots.
     */
    @Override
    public void init(ControlPointMediatorDataStore DS) {
        super.init(DS);
        maxCPsInSeq = dataStore.getMaxBPsInSequence();
        maxBPs = dataStore.getMaxInstructionBPs();
        maxSeqs = dataStore.getMaxSequences();
        emulSlots = new ControlPoint[maxBPs];
        emulMemBuf = new long[EMUL_MEM_BUF_SIZE];
    }

    /**
     * Checks whether controlPoint may join sequence inSequence, judged against every point already
     * in controlPointStore, and returns the first failing rule or NO_FAIL. A null store yields
     * NO_SANDBOX, and inSequence equal to Integer.MAX_VALUE means being in no sequence, so it
     * passes without further checks.
     */
    @Override
    public ControlPointMediatorException.FailType validateInSequence(ControlPoint controlPoint, int inSequence, ControlPointStore controlPointStore) {
        ControlPointMediatorException.FailType retVal = ControlPointMediatorException.FailType.NO_FAIL;
        if (controlPointStore == null) {
            retVal = ControlPointMediatorException.FailType.NO_SANDBOX;
        } else {
            if (inSequence != Integer.MAX_VALUE) {
                int cpsInSeq = 0;
                int highestSeqInUse = -1;
                int numCPs = controlPointStore.getNumberControlPoints();
                // Counts the points already in any sequence and tracks the highest sequence id; an
                // empty store leaves highestSeqInUse at -1.
                for (int c = 0; c < numCPs; c++) {
                    int inSeq = controlPointStore.getControlPoint(c).getInSequence();
                    if (inSeq != Integer.MAX_VALUE) {
                        cpsInSeq++;
                        highestSeqInUse = Math.max(highestSeqInUse, inSeq);
                    }
                }
                if (controlPoint.getInAnd() != Integer.MAX_VALUE) { // cannot put a CP into a sequence and an AND
                    retVal = ControlPointMediatorException.FailType.CP_IN_AND_AND_SEQ;
                } else if (cpsInSeq >= dataStore.getMaxBPsInSequence()) {
                    retVal = ControlPointMediatorException.FailType.SEQUENCE_FULL;
                } else if ((inSequence > (highestSeqInUse + 1)) || (inSequence >= dataStore.getMaxSequences())) {
                    retVal = ControlPointMediatorException.FailType.INVALID_SEQUENCE_ID;
                }
            }
        }
        return retVal;
    }

    /**
     * Names one bit field inside a word of emulMemBuf: the word index, the position of its lowest
     * bit and the mask covering its bits. Being an inner class, it writes to whatever array
     * emulMemBuf holds at call time.
     */
    protected class Field {
        protected int bit;
        protected int offset;
        protected long mask;

        public Field(int o, int b, long m) {
            offset = o;
            bit = b;
            mask = m;
        }

        /**
         * A read-modify-write of one word that leaves bits outside the mask untouched. val is
         * shifted but not masked, so it must fit the field's width. Example: BKOR_C[0] is offset
         * 2, bit 8, mask 0x0100; set(1) clears bit 8 of word 2 and then ORs in 0x0100.
         */
        public void set(long val) {
            emulMemBuf[offset] &= ~mask; // first clear the bits in the mask area
            emulMemBuf[offset] |= (val << bit); // then set them with the shifted value
        }
    }

    /**
     * Resets the per-call state before putControlPointsInEmulSlots and resolveBreakTypeOtherCps
     * refill it. It must run first in toTarget because those two only set slots and flags and
     * never clear them.
     */
    protected void initToTargetStores() {
        cpStore = dataStore.getControlPointStore();
        emulSlotsUsed = 0;
        breakOnClockswitch = false;
        breakOnSleep = false;
        breakOnWatchdog = false;
        for (int c = 0; c < emulSlots.length; c++) {
            emulSlots[c] = null;
        }
        // load the current emulation register contents
        Assembly assembly = dataStore.getAssembly();
        MemoryModel memoryModel = (MemoryModel) assembly.getLookup().lookup(EmulationMemory.class);
        Memory emulMem = memoryModel.GetPhysicalMemory();
        int addressInc = memoryModel.WordIncrement();
        // Loading the current words means that bits no Field covers, and fields not written on
        // this pass, keep their values when copyEmulBuffersToMPLABMemory writes the whole block
        // back. Word e is read from EMUL_MEM_START + e * WordIncrement.
        for (int e = 0; e < emulMemBuf.length; e++) {
            emulMemBuf[e] = emulMem.ReadWord(EMUL_MEM_START + (e * addressInc));
        }
    }

    protected boolean inAnd(ControlPoint cp) {
        return cp.getInAnd() != Integer.MAX_VALUE;
    }

    protected boolean inSequence(ControlPoint cp) {
        return cp.getInSequence() != Integer.MAX_VALUE;
    }

    /**
     * True only for the point at position 0 of a sequence; fillEmulMemBuf lets it halt on its own
     * and chains the rest of the sequence behind it.
     */
    protected boolean firstInSequence(ControlPoint cp) {
        return (cp.getInSequence() != Integer.MAX_VALUE) && (cp.getSequencePosition() == 0);
    }

    /**
     * Must run before fillEmulMemBuf, which reads getBreakAddress for every filled slot.
     */
    protected void resolveLineBreakpoints() {
        // any line number (or function) break must get resolved to actual addresses
        for (ControlPoint cp : emulSlots) {
            if (cp != null) {
                cp.resolveBreakAddress();
            }
        }
    }

    /**
     * Edits emulMemBuf field by field from emulSlots, emulSlotsUsed and the three break flags, so
     * it must follow slot assignment, flag gathering and address resolution. Slots from
     * emulSlotsUsed up to MAX_BPS are disabled near the end.
     */
    protected void fillEmulMemBuf() {
            // first turn off the BKOR_X and BKOR_N bits
            BKOR_X.set(BKOR_X_OFF);
            BKOR_N.set(BKOR_N_OFF);
            // turn BKOR_N on if any CP is in an AND
            for (int c = 0; c < emulSlotsUsed; c++) {
                ControlPoint cp = emulSlots[c];
                if (cp != null && inAnd(cp)) {
                    // BKOR_N is a single bit shared by all slots, so one point in an AND is enough
                    // and the loop stops there.
                    BKOR_N.set(BKOR_N_ON);
                    break;
                }
            }
            // ECOND_A is only turned off here; no path in this method turns it on.
            ECOND_A.set(ECOND_A_OFF);
            // fill out the per-slot bits one control point at a time
            for (int c = 0; c < emulSlotsUsed; c++) {
                ControlPoint cp = emulSlots[c];
                if (cp == null) { // slot 0 stays empty when only a stopwatch start is set
                    // A null slot is disabled rather than skipped, so values loaded from emulation
                    // memory do not leave it armed.
                    BEM_C[c].set(BEM_DISABLE);
                    PCNT_C[c].set(PCNT_C_DISABLED);
                    continue;
                }
                // halts if halt is set and it is neither in an AND nor in a sequence,
                // or if it is the first CP in a sequence
                if ((cp.getHaltOnCondition() && !inAnd(cp) && !inSequence(cp)) ||
                        firstInSequence(cp)) {
                    // Points in an AND, and points after position 0 in a sequence, get BKOR_C off;
                    // they act only through the AND or through BCOND chaining.
                    BKOR_C[c].set(BKOR_C_ON);
                } else {
                    BKOR_C[c].set(BKOR_C_OFF);
                }
                if (inAnd(cp)) {
                    BKAND_C[c].set(BKAND_C_ON);
                } else {
                    BKAND_C[c].set(BKAND_C_OFF);
                }
                // chain to the next slot if it is in the same sequence
                if (inSequence(cp) && c != (emulSlotsUsed - 1) &&
                        emulSlots[c + 1].getInSequence() == cp.getInSequence()) {
                    // Relies on putControlPointsInEmulSlots placing each sequence's points in
                    // adjacent slots in position order. Slot c chains into slot c+1 only when both
                    // share a sequence id, and the last used slot never chains.
                    BCOND_C[c].set(BCOND_C_ON);
                } else {
                    BCOND_C[c].set(BCOND_C_OFF);
                }
                // select delay, pass or immediate counting
                if (cp.getDelayCount() > 0 && cp.getDelayCount() != Integer.MAX_VALUE) {
                    // Delay wins over pass. Delay 5 with pass 3 gives DELAY_COUNTED, delay 0 or
                    // MAX_VALUE with pass 3 gives PASS_COUNTED, and both 0 give IMMEDIATE.
                    PCNT_C[c].set(PCNT_C_DELAY_COUNTED);
                } else if (cp.getPassCount() > 0) {
                    PCNT_C[c].set(PCNT_C_PASS_COUNTED);
                } else {
                    PCNT_C[c].set(PCNT_C_IMMEDIATE);
                }
                // Modes above 15 do not fit the four-bit BEM_C field. For mode 27 (binary 11011),
                // BEM_C gets 0xB and BEM_HI, written below, gets 1; mode 12 gives 0xC and 0.
                long BEM = determineBEM(cp);
                // the low four bits go in BEM_C, the next bit goes in BEM_HI
                BEM_C[c].set(BEM & MASK_BEM_LOW);
                if (cp.getDataCapture()) {
                    CAPEN[c].set(CAPEN_ON);
                    // Runs after the BKOR_C decision above and overrides it, so a capturing point
                    // does not halt even when it is first in a sequence.
                    BKOR_C[c].set(BKOR_C_OFF); // data capture does not halt
                    // BPADEN must be set in STBL
                    BPADEN.set(BPADEN_ON);
                    // BPADEN and STBL sit at different bits of the same STBL word, so these two
                    // writes do not disturb each other.
                    STBL.set(0x1);
                } else {
                    CAPEN[c].set(CAPEN_OFF);
                }
                // the low bits of BKC hold the pass or delay count
                int passCount = cp.getPassCount();
                int delayCount = cp.getDelayCount();
                if ((delayCount != Integer.MAX_VALUE) && (delayCount != 0)) {
                    // BKC is 12 bits wide (mask 0x0FFF), so a count above 4095 does not fit. Both
                    // Integer.MAX_VALUE and 0 mean no count; the delay count wins, as in PCNT_C.
                    BKC[c].set(delayCount);
                } else if ((passCount != Integer.MAX_VALUE) && (passCount != 0)) {
                    // Reached only when the delay count is absent; when neither count is set, BKC
                    // keeps the value loaded from emulation memory.
                    BKC[c].set(passCount);
                }
                // if matched BP, the match value goes in BKDV
                if (cp.getMatchBP()) {
                    // BKDV and BKPA_HI occupy the same BKCDR word, so a slot holds either a match
                    // value or the upper address byte. Example: address 0x012345 with no match
                    // writes 0x01 into BKPA_HI and 0x2345 into BKPA.
                    BKDV[c].set(cp.getMatch());
                } else {
                    // otherwise the address bits above 16 go in BKPA_HI
                    BKPA_HI[c].set(cp.getBreakAddress() >> 16);
                }
                // low 16 bits of address always go in BKPA
                BKPA[c].set(cp.getBreakAddress() & 0xFFFFL);
                // the bits of BEM above the low four go in BEM_HI
                BEM_HI[c].set(BEM >> 4);
            }

            // SWTEN is cleared first and turned back on only if slot 0 or 1 holds a point whose
            // stopwatch toggle is not NEITHER.
            SWTEN.set(0);
            SWFREN.set(0); // free-running stopwatch stays off
            // stopwatch CPs are placed in slots 0 and 1
            if (emulSlots[0] != null) {
                if (emulSlots[0].getStopwatchToggle() != ControlPoint.Toggle.NEITHER) {
                    SWTEN.set(1);
                }
            }
            if (emulSlots[1] != null) {
                if (emulSlots[1].getStopwatchToggle() != ControlPoint.Toggle.NEITHER) {
                    SWTEN.set(1);
                }
            }

        // disable the unused slots
        for (int c = emulSlotsUsed; c < MAX_BPS; c++) {
            // These slots are disabled explicitly because emulMemBuf starts from the words read
            // back from emulation memory, where a slot used on an earlier pass may still be
            // enabled. BEM 15 and PCNT 3 both mean disabled.
            BEM_C[c].set(BEM_DISABLE);
            PCNT_C[c].set(PCNT_C_DISABLED);
        }

        if (breakOnClockswitch) {
            // CKSWEN and SLPEN have the opposite polarity to WDT_BE: writing 0 enables the break
            // and 1 disables it, as the *_BREAK_ON and *_BREAK_OFF constants define.
            CKSWEN.set(CKSWEN_BREAK_ON);
        } else {
            CKSWEN.set(CKSWEN_BREAK_OFF);
        }
        if (breakOnSleep) {
            SLPEN.set(SLPEN_BREAK_ON);
        } else {
            SLPEN.set(SLPEN_BREAK_OFF);
        }

        // WDT_EN stays on; WDT_BE selects whether the watchdog breaks
        WDT_EN.set(WDT_EN_ON);
        // WDT_EN is written 1 on every pass; only WDT_BE follows the watchdog flag.
        if (breakOnWatchdog) {
            WDT_BE.set(WDT_BE_BREAK_ON);
        } else {
            WDT_BE.set(WDT_BE_BREAK_OFF);
        }
    }

    /**
     * Chooses the break enable mode written into BEM_C and BEM_HI. Table read or write is tested
     * before the break type, so it wins over a data break. For data breaks, the first matching
     * combination of match flag, DMA kind, bus, width and access type decides. Any combination not
     * listed keeps BEM_PROGRAM_ADDRESS (12). Example: an X-bus word read with no match and no DMA
     * gives 0.
     */
    protected long determineBEM(ControlPoint cp) {
        long BEM = BEM_PROGRAM_ADDRESS; // break on PC
        if (cp.getTblXXBP() == ControlPoint.TBLXXBP.WT) {
            BEM = BEM_TABLE_WRITE;
        } else if (cp.getTblXXBP() == ControlPoint.TBLXXBP.RD) {
            BEM = BEM_TABLE_READ;
        } else if (cp.getBreakType() == ControlPoint.BreakType.DATA) {
            // data breaks: pick the mode from bus, access type, width, DMA and match
            ControlPoint.DataBus bus = cp.getDataBus();
            ControlPoint.AccessType type = cp.getAccessType();
            ControlPoint.DataWidth width = cp.getDataWidth();
            ControlPoint.DMABP dmabp = cp.getDMABP();
            boolean isMatch = cp.getMatchBP();
            if (isMatch && (dmabp == ControlPoint.DMABP.NEITHER) && (bus == ControlPoint.DataBus.X) && (width == ControlPoint.DataWidth.BYTE) && (type == ControlPoint.AccessType.WRITE)) {
                BEM = BEM_X_BUS_SPECIFIC_BYTE_WRITE;
            } else if (isMatch && (dmabp == ControlPoint.DMABP.NEITHER) && (bus == ControlPoint.DataBus.X) && (width == ControlPoint.DataWidth.BYTE) && (type == ControlPoint.AccessType.READ)) {
                BEM = BEM_X_BUS_SPECIFIC_BYTE_READ;
            } else if (isMatch && (dmabp == ControlPoint.DMABP.NEITHER) && (bus == ControlPoint.DataBus.Y) && (width == ControlPoint.DataWidth.WORD) && (type == ControlPoint.AccessType.READ)) {
                BEM = BEM_Y_BUS_SPECIFIC_WORD_READ;
            } else if (isMatch && (dmabp == ControlPoint.DMABP.NEITHER) && (bus == ControlPoint.DataBus.X) && (width == ControlPoint.DataWidth.WORD) && (type == ControlPoint.AccessType.WRITE)) {
                BEM = BEM_X_BUS_SPECIFIC_WORD_WRITE;
            } else if (isMatch && (dmabp == ControlPoint.DMABP.NEITHER) && (bus == ControlPoint.DataBus.X) && (width == ControlPoint.DataWidth.WORD) && (type == ControlPoint.AccessType.READ)) {
                BEM = BEM_X_BUS_SPECIFIC_WORD_READ;
            } else if (!isMatch && (dmabp == ControlPoint.DMABP.NEITHER) && (bus == ControlPoint.DataBus.Y) && (width == ControlPoint.DataWidth.WORD) && (type == ControlPoint.AccessType.READ)) {
                BEM = BEM_Y_BUS_DATA_READ;
            } else if (!isMatch && (dmabp == ControlPoint.DMABP.NEITHER) && (bus == ControlPoint.DataBus.X) && (width == ControlPoint.DataWidth.WORD) && (type == ControlPoint.AccessType.WRITE)) {
                BEM = BEM_X_BUS_DATA_WRITE;
            } else if (!isMatch && (dmabp == ControlPoint.DMABP.NEITHER) && (bus == ControlPoint.DataBus.X) && (width == ControlPoint.DataWidth.WORD) && (type == ControlPoint.AccessType.READ)) {
                BEM = BEM_X_BUS_DATA_READ;
            } else if (!isMatch && (dmabp == ControlPoint.DMABP.PERIPHERAL) && (type == ControlPoint.AccessType.READ)) {
                BEM = BEM_DMA_PERIPH_DATA_READ;
            } else if (!isMatch && (dmabp == ControlPoint.DMABP.PERIPHERAL) && (type == ControlPoint.AccessType.WRITE)) {
                BEM = BEM_DMA_PERIPH_DATA_WRITE;
            } else if (!isMatch && (dmabp == ControlPoint.DMABP.BUFFER) && (type == ControlPoint.AccessType.READ)) {
                BEM = BEM_DMA_BUFFER_DATA_READ;
            } else if (!isMatch && (dmabp == ControlPoint.DMABP.BUFFER) && (type == ControlPoint.AccessType.WRITE)) {
                BEM = BEM_DMA_BUFFER_DATA_WRITE;
            } else if (isMatch && (dmabp == ControlPoint.DMABP.PERIPHERAL) && (width == ControlPoint.DataWidth.WORD) && (type == ControlPoint.AccessType.READ)) {
                BEM = BEM_DMA_PERIPH_SPECIFIC_DATA_READ;
            } else if (isMatch && (dmabp == ControlPoint.DMABP.PERIPHERAL) && (width == ControlPoint.DataWidth.WORD) && (type == ControlPoint.AccessType.WRITE)) {
                BEM = BEM_DMA_PERIPH_SPECIFIC_DATA_WRITE;
            } else if (isMatch && (dmabp == ControlPoint.DMABP.BUFFER) && (width == ControlPoint.DataWidth.WORD) && (type == ControlPoint.AccessType.READ)) {
                BEM = BEM_DMA_BUFFER_SPECIFIC_DATA_READ;
            } else if (isMatch && (dmabp == ControlPoint.DMABP.BUFFER) && (width == ControlPoint.DataWidth.WORD) && (type == ControlPoint.AccessType.WRITE)) {
                BEM = BEM_DMA_BUFFER_SPECIFIC_DATA_WRITE;
            } else if (isMatch && (dmabp == ControlPoint.DMABP.PERIPHERAL) && (width == ControlPoint.DataWidth.BYTE) && (type == ControlPoint.AccessType.WRITE)) {
                BEM = BEM_DMA_PERIPH_SPECIFIC_DATA_BYTE_WRITE;
            } else if (isMatch && (dmabp == ControlPoint.DMABP.BUFFER) && (width == ControlPoint.DataWidth.BYTE) && (type == ControlPoint.AccessType.READ)) {
                BEM = BEM_DMA_BUFFER_SPECIFIC_DATA_BYTE_READ;
            } else if (isMatch && (dmabp == ControlPoint.DMABP.BUFFER) && (width == ControlPoint.DataWidth.BYTE) && (type == ControlPoint.AccessType.WRITE)) {
                BEM = BEM_DMA_BUFFER_SPECIFIC_DATA_BYTE_WRITE;
            }
        }
        return BEM;
    }

    // stopwatch stop and start CPs go in slots 0 and 1, then the CPs in sequence order,
    // then the remaining hardware CPs

    protected void putControlPointsInEmulSlots() {
        // First pass: an enabled point that is not of type OTHER goes to slot 1 if its stopwatch
        // toggle is START and to slot 0 if it is STOP. emulSlotsUsed becomes at least 2 or 1, so a
        // lone START leaves slot 0 null, which fillEmulMemBuf handles. Later passes append after
        // these slots.
        for (int c = 0; c < cpStore.getNumberControlPoints(); c++) {
            ControlPoint cp = cpStore.getControlPoint(c);
            if (!cp.getEnabled() || cp.getBreakType() == ControlPoint.BreakType.OTHER) {
            } else { // stopwatch CPs go in slots 0 and 1
                if (cp.getStopwatchToggle() == ControlPoint.Toggle.START) {
                    emulSlots[1] = cp;
                    ((DefaultControlPoint) cp).setEmulationSlot(1);
                    emulSlotsUsed = Math.max(emulSlotsUsed, 2);
                }
                if (cp.getStopwatchToggle() == ControlPoint.Toggle.STOP) {
                    emulSlots[0] = cp;
                    ((DefaultControlPoint) cp).setEmulationSlot(0);
                    emulSlotsUsed = Math.max(emulSlotsUsed, 1);
                }
            }
        }
        // Second pass: for each sequence id below maxSeqs and each position below maxCPsInSeq, it
        // scans the whole store for the matching point. Each sequence therefore lands in adjacent
        // slots in position order, as BCOND chaining requires. The cost is maxSeqs * maxCPsInSeq *
        // store size checks.
        for (int s = 0; s < maxSeqs; s++) { // go through the sequences
            for (int p = 0; p < maxCPsInSeq; p++) { // fill out the sequence in position order
                for (int c = 0; c < cpStore.getNumberControlPoints(); c++) {
                    ControlPoint cp = cpStore.getControlPoint(c);
                    if (cp.getEnabled() && cp.getBreakType() != ControlPoint.BreakType.OTHER && cp.getInSequence() == s && cp.getSequencePosition() == p) {
                        // Writing past emulSlots.length (maxBPs) would throw
                        // ArrayIndexOutOfBoundsException. The cast requires each store entry to be
                        // a DefaultControlPoint, which records its slot number on itself.
                        emulSlots[emulSlotsUsed] = cp;
                        ((DefaultControlPoint) cp).setEmulationSlot(emulSlotsUsed);
                        emulSlotsUsed++;
                    }
                }
            }
        }
        // then the enabled hardware CPs that are neither in a sequence nor stopwatch CPs
        for (int c = 0; c < cpStore.getNumberControlPoints(); c++) {
            ControlPoint cp = cpStore.getControlPoint(c);
            // Third pass: the remaining enabled hardware points take the next slots in store
            // order. Software breakpoints, sequenced points and stopwatch points are excluded
            // here.
            if (cp.getEnabled() && (cp.getBreakType() != ControlPoint.BreakType.OTHER && !cp.getIsSoftwareBreakpoint() && cp.getInSequence() == Integer.MAX_VALUE && (cp.getStopwatchToggle() == ControlPoint.Toggle.NEITHER))) {
                emulSlots[emulSlotsUsed] = cp;
                ((DefaultControlPoint) cp).setEmulationSlot(emulSlotsUsed);
                emulSlotsUsed++;
            }
        }
    }

    /**
     * Writes all EMUL_MEM_BUF_SIZE words to the addresses they were read from in
     * initToTargetStores and logs each address and value in hex at FINE level. It then sends the
     * physical memory's observers one MEMORY_CHANGED event; the cast requires that memory to
     * implement Subject.
     */
    private void copyEmulBuffersToMPLABMemory() {
        Logger logger = MPLABLogger.mplog;
        Assembly assembly = dataStore.getAssembly();
        MemoryModel memoryModel = (MemoryModel) assembly.getLookup().lookup(EmulationMemory.class);
        Memory emulMem = memoryModel.GetPhysicalMemory();
        int addressInc = memoryModel.WordIncrement();
        // write the buffer to emulation memory
        logger.fine("toTarget results");
        for (int w = 0; w < EMUL_MEM_BUF_SIZE; w++) {
            emulMem.WriteWord(EMUL_MEM_START + (w * addressInc), emulMemBuf[w]);
            logger.fine("   " + Long.toHexString(EMUL_MEM_START + (w * addressInc)) + " = " + Long.toHexString(emulMemBuf[w]));
        }
        // tell MPLAB memory-changed
        ((Subject) emulMem).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
    }

    /**
     * ORs the sleep, clock-switch and watchdog requests of every enabled OTHER-type point into the
     * three flags. Flags only go from false to true here, so initToTargetStores must reset them
     * first. OTHER-type points take no slot.
     */
    protected void resolveBreakTypeOtherCps() {
        for (int C = 0; C < cpStore.getNumberControlPoints(); C++) {
            ControlPoint CP = cpStore.getControlPoint(C);
            if (CP.getEnabled() && CP.getBreakType() == ControlPoint.BreakType.OTHER) {
                if (CP.getBreakOnClockswitch()) {
                    breakOnClockswitch = true;
                }
                if (CP.getBreakOnSleep()) {
                    breakOnSleep = true;
                }
                if (CP.getBreakOnWatchdog()) {
                    breakOnWatchdog = true;
                }
            }
        }
    }

    /**
     * The order matters. The reset must precede slot assignment and flag gathering, addresses must
     * be resolved before fillEmulMemBuf reads them, and the copy comes last so it writes the
     * finished buffer.
     */
    @Override
    public void toTarget() {
        initToTargetStores();

        putControlPointsInEmulSlots();  // assign CPs to emulation slots
        resolveBreakTypeOtherCps();     // break on sleep, clock switch, watchdog
        resolveLineBreakpoints();       // resolve line breakpoints to addresses
        fillEmulMemBuf();               // set up the register bits in emulMemBuf
        copyEmulBuffersToMPLABMemory();  // pass the results on to emulation memory
    }

    /**
     * Adds Y-bus rules once the inherited check passes. On a device whose parameter is exactly
     * "noybus" the Y bus is rejected; otherwise Y-bus writes and Y-bus byte match breaks are
     * rejected. The other three validators below test the same rules from the side of the property
     * being changed, combining its new value with the point's current settings.
     */
    @Override
    public ControlPointMediatorException.FailType validateDataBus(ControlPoint controlPoint, ControlPoint.DataBus dataBus, ControlPointStore cpStore) {
        ControlPointMediatorException.FailType retVal = super.validateDataBus(controlPoint, dataBus, cpStore);
        if (retVal == ControlPointMediatorException.FailType.NO_FAIL) { // on to family-specific
            if ((dataBus == ControlPoint.DataBus.Y)) {
                if (dataStore.getDeviceParam().contentEquals("noybus")) {
                    retVal = ControlPointMediatorException.FailType.NO_Y_BUS;
                } else if (controlPoint.getAccessType() == ControlPoint.AccessType.WRITE) {
                    retVal = ControlPointMediatorException.FailType.WRITE_ACCESS_NOT_ALLOWED_ON_Y_BUS;
                } else if ((controlPoint.getDataWidth() == ControlPoint.DataWidth.BYTE) && controlPoint.getMatchBP()) {
                    retVal = ControlPointMediatorException.FailType.Y_BUS_SPECIFIC_BYTE_READ_NOT_SUPPORTED;
                }
            }
        }
        return retVal;
    }

    /**
     * Rejects a write on a point already on the Y bus, mirroring the write rule in
     * validateDataBus.
     */
    @Override
    public ControlPointMediatorException.FailType validateAccessType(ControlPoint controlPoint, ControlPoint.AccessType accessType, ControlPointStore cpStore) {
        ControlPointMediatorException.FailType retVal = super.validateAccessType(controlPoint, accessType, cpStore);
        if (retVal == ControlPointMediatorException.FailType.NO_FAIL) { // on to family-specific
            if ((accessType == ControlPoint.AccessType.WRITE) && (controlPoint.getDataBus() == ControlPoint.DataBus.Y)) {
                retVal = ControlPointMediatorException.FailType.WRITE_ACCESS_NOT_ALLOWED_ON_Y_BUS;
            }
        }
        return retVal;
    }

    /**
     * Rejects byte width for a Y-bus read point that matches a value, the same combination that
     * validateDataBus and validateMatchBP reject.
     */
    @Override
    public ControlPointMediatorException.FailType validateDataWidth(ControlPoint controlPoint, ControlPoint.DataWidth dataWidth, ControlPointStore cpStore) {
        ControlPointMediatorException.FailType retVal = super.validateDataWidth(controlPoint, dataWidth, cpStore);
        if (retVal == ControlPointMediatorException.FailType.NO_FAIL) { // on to family-specific
            if ((dataWidth == ControlPoint.DataWidth.BYTE) && controlPoint.getDataBus() == ControlPoint.DataBus.Y &&
                    controlPoint.getAccessType() == ControlPoint.AccessType.READ &&
                    controlPoint.getMatchBP()) {
                retVal = ControlPointMediatorException.FailType.Y_BUS_SPECIFIC_BYTE_READ_NOT_SUPPORTED;
            }
        }
        return retVal;
    }

    /**
     * Rejects turning on value matching for a Y-bus byte read point; turning it off does not fail
     * here.
     */
    @Override
    public ControlPointMediatorException.FailType validateMatchBP(ControlPoint controlPoint, boolean matchBP, ControlPointStore cpStore) {
        ControlPointMediatorException.FailType retVal = super.validateMatchBP(controlPoint, matchBP, cpStore);
        if (retVal == ControlPointMediatorException.FailType.NO_FAIL) { // on to family-specific
            if ((matchBP) && (controlPoint.getDataBus() == ControlPoint.DataBus.Y) &&
                    (controlPoint.getAccessType() == ControlPoint.AccessType.READ) &&
                    (controlPoint.getDataWidth() == ControlPoint.DataWidth.BYTE)) {
                retVal = ControlPointMediatorException.FailType.Y_BUS_SPECIFIC_BYTE_READ_NOT_SUPPORTED;
            }
        }
        return retVal;

    }

    /**
     * Address of word 0 of the emulation register block; word e lives at EMUL_MEM_START + e *
     * WordIncrement of the emulation memory model.
     */
    protected long EMUL_MEM_START = 0xFD0000;
    /**
     * Covers OFFSET_RESERVED00 through OFFSET_RESERVED34, indices 0 to 30.
     */
    protected int EMUL_MEM_BUF_SIZE = 31;
    /**
     * Number of hardware slots that the Field arrays describe; each per-slot array below has six
     * entries indexed by slot number.
     */
    protected int MAX_BPS = 6;

    // word offsets into the emulation register buffer
    protected int OFFSET_RESERVED00 = (0);
    protected int OFFSET_RESERVED02 = (1);
    /**
     * BKCTRL holds the per-slot OR and AND bits for all six slots. BKABCTRL, BKCDCTRL and BKEFCTRL
     * each hold the condition, count mode and BEM fields of two slots (A/B, C/D, E/F).
     */
    protected int OFFSET_BKCTRL = (2);
    protected int OFFSET_BKABCTRL = (3);
    protected int OFFSET_BKCDCTRL = (4);
    protected int OFFSET_BKEFCTRL = (5);
    /**
     * Each slot A to F then has three words: BKCCR (capture enable and count), BKCDR (match value
     * or upper address byte) and BKDA (low address bits). Slots A to F map to indices 0 to 5.
     */
    protected int OFFSET_BKCCR_A = (6);
    protected int OFFSET_BKCDR_A = (7);
    protected int OFFSET_BKDA_A = (8);
    protected int OFFSET_BKCCR_B = (9);
    protected int OFFSET_BKCDR_B = (10);
    protected int OFFSET_BKDA_B = (11);
    protected int OFFSET_BKCCR_C = (12);
    protected int OFFSET_BKCDR_C = (13);
    protected int OFFSET_BKDA_C = (14);
    protected int OFFSET_BKCCR_D = (15);
    protected int OFFSET_BKCDR_D = (16);
    protected int OFFSET_BKDA_D = (17);
    protected int OFFSET_BKCCR_E = (18);
    protected int OFFSET_BKCDR_E = (19);
    protected int OFFSET_BKDA_E = (20);
    protected int OFFSET_BKCCR_F = (21);
    protected int OFFSET_BKCDR_F = (22);
    protected int OFFSET_BKDA_F = (23);
    protected int OFFSET_STPWH = (24);
    protected int OFFSET_STPWL = (25);
    protected int OFFSET_EMCON = (26);
    protected int OFFSET_EMCON2 = (27);
    protected int OFFSET_STBL = (28);
    protected int OFFSET_DMABM = (29);
    protected int OFFSET_RESERVED34 = (30);

    // bit fields: register offset, bit position, mask

    protected Field BKOR_X = new Field(OFFSET_BKCTRL, 15, 0x8000);
    protected Field BKOR_N = new Field(OFFSET_BKCTRL, 14, 0x4000);
    /**
     * BKOR_C[i] is bit 8+i of BKCTRL, and BKAND_C[i] below is bit i.
     */
    protected Field[] BKOR_C = {
            new Field(OFFSET_BKCTRL, 8, 0x0100),
            new Field(OFFSET_BKCTRL, 9, 0x0200),
            new Field(OFFSET_BKCTRL, 10, 0x0400),
            new Field(OFFSET_BKCTRL, 11, 0x0800),
            new Field(OFFSET_BKCTRL, 12, 0x1000),
            new Field(OFFSET_BKCTRL, 13, 0x2000)
    };
    protected Field BKAND_X = new Field(OFFSET_BKCTRL, 7, 0x0080);
    protected Field[] BKAND_C = {
            new Field(OFFSET_BKCTRL, 0, 0x0001),
            new Field(OFFSET_BKCTRL, 1, 0x0002),
            new Field(OFFSET_BKCTRL, 2, 0x0004),
            new Field(OFFSET_BKCTRL, 3, 0x0008),
            new Field(OFFSET_BKCTRL, 4, 0x0010),
            new Field(OFFSET_BKCTRL, 5, 0x0020)
    };

    protected Field ECOND_A = new Field(OFFSET_BKABCTRL, 15, 0x8000);
    /**
     * Within each two-slot control word, the even slot uses the high byte and the odd slot the low
     * byte. Slot 2 has BCOND at bit 14, PCNT at bits 12-13 and BEM at bits 8-11 of BKCDCTRL, while
     * slot 3 uses bits 6, 4-5 and 0-3.
     */
    protected Field[] BCOND_C = {
            new Field(OFFSET_BKABCTRL, 14, 0x4000),
            new Field(OFFSET_BKABCTRL, 6, 0x0040),
            new Field(OFFSET_BKCDCTRL, 14, 0x4000),
            new Field(OFFSET_BKCDCTRL, 6, 0x0040),
            new Field(OFFSET_BKEFCTRL, 14, 0x4000),
            new Field(OFFSET_BKEFCTRL, 6, 0x0040)
    };
    protected Field[] PCNT_C = {
            new Field(OFFSET_BKABCTRL, 12, 0x3000),
            new Field(OFFSET_BKABCTRL, 4, 0x0030),
            new Field(OFFSET_BKCDCTRL, 12, 0x3000),
            new Field(OFFSET_BKCDCTRL, 4, 0x0030),
            new Field(OFFSET_BKEFCTRL, 12, 0x3000),
            new Field(OFFSET_BKEFCTRL, 4, 0x0030)
    };
    // low four BEM bits for each slot
    protected Field[] BEM_C = {
            new Field(OFFSET_BKABCTRL, 8, 0x0F00),
            new Field(OFFSET_BKABCTRL, 0, 0x000F),
            new Field(OFFSET_BKCDCTRL, 8, 0x0F00),
            new Field(OFFSET_BKCDCTRL, 0, 0x000F),
            new Field(OFFSET_BKEFCTRL, 8, 0x0F00),
            new Field(OFFSET_BKEFCTRL, 0, 0x000F)
    };

    /**
     * CAPEN (bit 15) and BKC (bits 0-11) share each slot's BKCCR word.
     */
    protected Field[] CAPEN = {
            new Field(OFFSET_BKCCR_A, 15, 0x8000),
            new Field(OFFSET_BKCCR_B, 15, 0x8000),
            new Field(OFFSET_BKCCR_C, 15, 0x8000),
            new Field(OFFSET_BKCCR_D, 15, 0x8000),
            new Field(OFFSET_BKCCR_E, 15, 0x8000),
            new Field(OFFSET_BKCCR_F, 15, 0x8000)
    };
    // pass or delay count for each slot
    protected Field[] BKC = {
            new Field(OFFSET_BKCCR_A, 0, 0x0FFF),
            new Field(OFFSET_BKCCR_B, 0, 0x0FFF),
            new Field(OFFSET_BKCCR_C, 0, 0x0FFF),
            new Field(OFFSET_BKCCR_D, 0, 0x0FFF),
            new Field(OFFSET_BKCCR_E, 0, 0x0FFF),
            new Field(OFFSET_BKCCR_F, 0, 0x0FFF)
    };

    protected Field[] BKDV = {
            new Field(OFFSET_BKCDR_A, 0, 0xFFFF),
            new Field(OFFSET_BKCDR_B, 0, 0xFFFF),
            new Field(OFFSET_BKCDR_C, 0, 0xFFFF),
            new Field(OFFSET_BKCDR_D, 0, 0xFFFF),
            new Field(OFFSET_BKCDR_E, 0, 0xFFFF),
            new Field(OFFSET_BKCDR_F, 0, 0xFFFF)
    };
    // address bits 16 thru 23
    protected Field[] BKPA_HI = {
            new Field(OFFSET_BKCDR_A, 0, 0xFF),
            new Field(OFFSET_BKCDR_B, 0, 0xFF),
            new Field(OFFSET_BKCDR_C, 0, 0xFF),
            new Field(OFFSET_BKCDR_D, 0, 0xFF),
            new Field(OFFSET_BKCDR_E, 0, 0xFF),
            new Field(OFFSET_BKCDR_F, 0, 0xFF)
    };

    /**
     * BKPA and BKDA describe the same low 16 bits of each BKDA word.
     */
    protected Field[] BKPA = {
            new Field(OFFSET_BKDA_A, 0, 0xFFFF),
            new Field(OFFSET_BKDA_B, 0, 0xFFFF),
            new Field(OFFSET_BKDA_C, 0, 0xFFFF),
            new Field(OFFSET_BKDA_D, 0, 0xFFFF),
            new Field(OFFSET_BKDA_E, 0, 0xFFFF),
            new Field(OFFSET_BKDA_F, 0, 0xFFFF)
    };
    protected Field[] BKDA = {
            new Field(OFFSET_BKDA_A, 0, 0xFFFF),
            new Field(OFFSET_BKDA_B, 0, 0xFFFF),
            new Field(OFFSET_BKDA_C, 0, 0xFFFF),
            new Field(OFFSET_BKDA_D, 0, 0xFFFF),
            new Field(OFFSET_BKDA_E, 0, 0xFFFF),
            new Field(OFFSET_BKDA_F, 0, 0xFFFF)
    };
    // the BEM bit above the low four, one per slot
    protected Field[] BEM_HI = {
            new Field(OFFSET_DMABM, 0 , 0x0001),
            new Field(OFFSET_DMABM, 1 , 0x0002),
            new Field(OFFSET_DMABM, 2 , 0x0004),
            new Field(OFFSET_DMABM, 3 , 0x0008),
            new Field(OFFSET_DMABM, 4 , 0x0010),
            new Field(OFFSET_DMABM, 5 , 0x0020)
    };
    /**
     * EMCON holds the watchdog, sleep and clock-switch controls and EMCON2 the stopwatch enables.
     * The STBL word holds BPADEN at bit 8 and an eight-bit STBL value in its low byte.
     */
    protected Field WDT_BE = new Field(OFFSET_EMCON, 12 , 0x1000);
    protected Field SLPEN = new Field (OFFSET_EMCON, 10 , 0x0400);
    protected Field CKSWEN = new Field(OFFSET_EMCON, 9 , 0x0200);
    protected Field WDT_EN = new Field(OFFSET_EMCON, 13 , 0x2000);
    protected Field SWFREN = new Field(OFFSET_EMCON2, 7 , 0x0080);
    protected Field SWTEN = new Field(OFFSET_EMCON2, 6 , 0x0040);
    protected Field BPADEN = new Field(OFFSET_STBL, 8 , 0x0100);
    protected Field STBL = new Field(OFFSET_STBL, 0 , 0x00FF);


    // values for the fields declared above
    protected final long BKAND_C_OFF = 0;
    protected final long BKAND_C_ON = 1;
    protected final long BKAND_X_OFF = 0;
    protected final long BKAND_X_ON = 1;
    protected final long BKOR_C_OFF = 0;
    protected final long BKOR_C_ON = 1;
    protected final long BKOR_N_OFF = 0;
    protected final long BKOR_N_ON = 1;
    protected final long BKOR_X_OFF = 0;
    protected final long BKOR_X_ON = 1;
    protected final long ECOND_A_OFF = 0;
    protected final long ECOND_A_ON = 1;
    protected final long BCOND_C_OFF = 0;
    protected final long BCOND_C_ON = 1;

    /**
     * Two-bit PCNT_C codes; 3 marks a slot not in use.
     */
    protected final long PCNT_C_DISABLED = 3;
    protected final long PCNT_C_DELAY_COUNTED = 2;
    protected final long PCNT_C_PASS_COUNTED = 1;
    protected final long PCNT_C_IMMEDIATE = 0;

    // break enable modes
    protected final long BEM_DMA_BUFFER_SPECIFIC_DATA_BYTE_WRITE = 27;
    /**
     * Modes 16 and above need the fifth bit stored through BEM_HI; modes 0 to 15 leave it 0.
     */
    protected final long BEM_DMA_BUFFER_SPECIFIC_DATA_BYTE_READ = 26;
    protected final long BEM_DMA_PERIPH_SPECIFIC_DATA_BYTE_WRITE = 25;
    protected final long BEM_DMA_BUFFER_SPECIFIC_DATA_WRITE = 23;
    protected final long BEM_DMA_BUFFER_SPECIFIC_DATA_READ = 22;
    protected final long BEM_DMA_PERIPH_SPECIFIC_DATA_WRITE = 21;
    protected final long BEM_DMA_PERIPH_SPECIFIC_DATA_READ = 20;
    protected final long BEM_DMA_BUFFER_DATA_WRITE = 19;
    protected final long BEM_DMA_BUFFER_DATA_READ = 18;
    protected final long BEM_DMA_PERIPH_DATA_WRITE = 17;
    protected final long BEM_DMA_PERIPH_DATA_READ = 16;

    protected final long BEM_DISABLE = 15; // slot not used
    protected long BEM_PROGRAM_ADDRESS = 12; // break on PC

    protected long BEM_TABLE_WRITE = 14;
    protected long BEM_TABLE_READ = 13;

    protected final long BEM_X_BUS_SPECIFIC_BYTE_WRITE = 9;
    protected final long BEM_X_BUS_SPECIFIC_BYTE_READ = 8;
    protected final long BEM_Y_BUS_SPECIFIC_WORD_READ = 6;
    protected final long BEM_X_BUS_SPECIFIC_WORD_WRITE = 5;
    protected final long BEM_X_BUS_SPECIFIC_WORD_READ = 4;
    protected final long BEM_Y_BUS_DATA_READ = 2; 
    protected final long BEM_X_BUS_DATA_WRITE = 1;
    protected final long BEM_X_BUS_DATA_READ = 0;
    /**
     * Keeps the four bits that fit BEM_C.
     */
    protected final long MASK_BEM_LOW = 0x0F;

    protected final long CAPEN_OFF = 0;
    protected final long CAPEN_ON = 1;
    protected final int SHIFT_BKPA_HI = 16;
    protected final long MASK_BKPA_LO = 0xFFFFL;
    protected final int SHIFT_BEM_HI = 4;
    protected final long WDT_BE_BREAK_OFF = 0;
    protected final long WDT_BE_BREAK_ON = 1;
    /**
     * Inverted polarity: for SLPEN and CKSWEN the break is on when the field is 0.
     */
    protected final long SLPEN_BREAK_ON  = 0;
    protected final long SLPEN_BREAK_OFF = 1;
    protected final long CKSWEN_BREAK_ON = 0;
    protected final long CKSWEN_BREAK_OFF = 1;
    protected final long WDT_EN_ON = 1;
    protected final long SWTEN_OFF = 0;
    protected final long SWTEN_ON = 1;
    protected final long SWFREN_OFF = 0;
    protected final long SWFREN_ON = 1;
    protected final long BPADEN_OFF = 0;
    protected final long BPADEN_ON = 1;
    
    // class fields
    protected boolean breakOnClockswitch;
    /**
     * The three break flags are reset by initToTargetStores, set by resolveBreakTypeOtherCps and
     * read by fillEmulMemBuf.
     */
    protected boolean breakOnSleep;
    protected boolean breakOnWatchdog;

    /**
     * Store taken from the data store at the start of each toTarget and read by the slot and flag
     * passes.
     */
    protected ControlPointStore cpStore;
    // copy of the emulation registers, one word per entry
    protected long[] emulMemBuf;

    // control points assigned to the hardware breakpoint slots
    protected ControlPoint[] emulSlots;
    /**
     * Count of slots filled by putControlPointsInEmulSlots, including a null slot 0 left when only
     * a stopwatch START exists; fillEmulMemBuf treats every slot below it as used.
     */
    protected int emulSlotsUsed;
    /**
     * maxBPs, maxCPsInSeq and maxSeqs are copied from the data store in init.
     */
    protected int maxBPs;
    protected int maxCPsInSeq;
    protected int maxSeqs;
}

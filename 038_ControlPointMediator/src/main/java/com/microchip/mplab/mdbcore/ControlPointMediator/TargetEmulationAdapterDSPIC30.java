/*
 * Builds the contents of a block of twenty emulation registers from the control points held in the
 * data store, and validates the Y-bus, sequence and match settings that this register layout can
 * hold. toTarget runs a fixed pipeline: it loads the current register words into emulMemBuf, gives
 * each qualifying control point a slot (sequenced ones first, in sequence and position order),
 * gathers the sleep, clock-switch and watchdog break flags, resolves break addresses, packs every
 * slot into bit fields, and writes the words back. The Field objects share the one emulMemBuf
 * array, so every packing step edits that same shadow copy. The validate overrides run the base
 * check first and add rules only when it passes.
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
 * Register bits that no Field covers keep the value read from emulation memory, because each
 * toTarget pass starts from a fresh read and changes only the masked bits.
 */
public class TargetEmulationAdapterDSPIC30 extends TargetEmulationAdapterDefault {


    /**
     * One bit field inside a single emulMemBuf word, given by the word index, the shift of its
     * lowest bit and the mask of all its bits in place.
     */
    protected class Field {
        protected int bit;
        protected int offset;
        protected long mask;

        public Field(int offset, int bit, long mask) {
            this.offset = offset;
            this.bit = bit;
            this.mask = mask;
        }


        /**
         * Read-modify-write on one word: the masked bits are cleared and val shifted by bit is
         * ORed in; val is not trimmed, so callers must pass a value that fits the field's width.
         */
        public void set(long val) {

            // Clearing first matters; without it, a field that held 1 and is set to 0 would keep
            // its old bit.
            emulMemBuf[offset] = emulMemBuf[offset] & ~mask;

            // For example, a 2-bit field at bit 12 with mask 0x3000 set to 2 ORs in 0x2000.
            emulMemBuf[offset] = emulMemBuf[offset] | (val << bit);

        }
    }


    /**
     * Reads the data store's limits after super.init, which these reads rely on to supply
     * dataStore, and sizes the slot table to the maximum instruction breakpoint count.
     */
    @Override
    public void init(final ControlPointMediatorDataStore DS) {
        super.init(DS);

        maxCPsInSeq = dataStore.getMaxBPsInSequence();
        maxBPs = dataStore.getMaxInstructionBPs();
        maxSeqs = dataStore.getMaxSequences();

        emulSlots = new ControlPoint[maxBPs];
        emulMemBuf = new long[EMUL_MEM_BUF_SIZE];
    }


    /**
     * Checks whether controlPoint may join sequence inSequence, where Integer.MAX_VALUE means "no
     * sequence" and is always accepted. Checks run in order and the first failure wins: a missing
     * store, membership in an AND group, a full sequence count, then an out-of-range id. Sequence
     * ids must grow without gaps: with sequences 0 and 1 in use, the highest id is 1, so 2 is
     * accepted (if below the maximum) and 3 is rejected; with none in use, only 0 is accepted.
     */
    @Override
    public ControlPointMediatorException.FailType validateInSequence(final ControlPoint controlPoint, final int inSequence,
                                                                     final ControlPointStore controlPointStore) {

        ControlPointMediatorException.FailType retVal = ControlPointMediatorException.FailType.NO_FAIL;

        if (controlPointStore == null) {
            retVal = ControlPointMediatorException.FailType.NO_SANDBOX;
        } else if (inSequence != Integer.MAX_VALUE) {
            // Starting at -1 makes highestSeqInUse + 1 equal 0 when no control point is sequenced
            // yet.
            int cpsInSeq = 0;
            int highestSeqInUse = -1;

            int numCPs = controlPointStore.getNumberControlPoints();
            // Counts every sequenced control point in the store, across all sequences, against the
            // one per-sequence limit.
            for (int c = 0; c < numCPs; c++) {
                int inSeq = controlPointStore.getControlPoint(c).getInSequence();

                if (inSeq != Integer.MAX_VALUE) {
                    cpsInSeq++;
                    highestSeqInUse = Math.max(highestSeqInUse, inSeq);
                }
            }

            if (controlPoint.getInAnd() != Integer.MAX_VALUE)
                retVal = ControlPointMediatorException.FailType.CP_IN_AND_AND_SEQ;
            else if (cpsInSeq >= dataStore.getMaxBPsInSequence())
                retVal = ControlPointMediatorException.FailType.SEQUENCE_FULL;
            else if (inSequence > (highestSeqInUse + 1) ||
                    inSequence >= (dataStore.getMaxSequences()))
                retVal = ControlPointMediatorException.FailType.INVALID_SEQUENCE_ID;
        }

        return retVal;
    }


    /**
     * ORs the three break-on flags over every enabled control point of type OTHER; one such point
     * asking for a break is enough. initToTargetStores resets the flags, so it must run first.
     */
    protected void resolveBreakTypeOtherCps() {
        for (int C = 0; C < cpStore.getNumberControlPoints(); C++) {
            final ControlPoint CP = cpStore.getControlPoint(C);

            if (CP.getEnabled() && CP.getBreakType() == ControlPoint.BreakType.OTHER) {
                if (CP.getBreakOnClockswitch())
                    breakOnClockswitch = true;
                if (CP.getBreakOnSleep())
                    breakOnSleep = true;
                if (CP.getBreakOnWatchdog())
                    breakOnWatchdog = true;
            }
        }
    }


    /**
     * Resets the per-pass state and reloads the emulation register words from memory so later
     * Field writes only change their own bits. It runs first in toTarget, since every later step
     * reads cpStore and the emptied slot table.
     */
    protected void initToTargetStores() {
        cpStore = dataStore.getControlPointStore();
        emulSlotsUsed = 0;
        breakOnClockswitch = false;
        breakOnSleep = false;
        breakOnWatchdog = false;

        // Clears stale entries left by the previous pass; only indices below emulSlotsUsed are
        // read afterward.
        for (int c = 0; c < emulSlots.length; c++)
            emulSlots[c] = null;

        final Assembly assembly = dataStore.getAssembly();

        final MemoryModel memoryModel = (MemoryModel)assembly.getLookup().lookup(EmulationMemory.class);

        final Memory emulMem = memoryModel.GetPhysicalMemory();

        final int addressInc = memoryModel.WordIncrement();


        // Word e is read at EMUL_MEM_START plus e times the word increment; with an increment of
        // 2, word 3 comes from 0xFD0006. copyEmulBuffersToMPLABMemory writes back to the same
        // addresses.
        for (int e = 0; e < emulMemBuf.length; e++) {
            emulMemBuf[e] = emulMem.ReadWord(EMUL_MEM_START + e * addressInc);
        }
    }


    /**
     * Integer.MAX_VALUE is the marker for "not in an AND group".
     */
    protected boolean inAnd(final ControlPoint cp) {
        return cp.getInAnd() != Integer.MAX_VALUE;
    }


    protected boolean inSequence(final ControlPoint cp) {
        return cp.getInSequence() != Integer.MAX_VALUE;
    }


    /**
     * True only for position 0 of a sequence, the member that fillEmulMemBuf lets arm its chain.
     */
    protected boolean firstInSequence(final ControlPoint cp) {
        return cp.getInSequence() != Integer.MAX_VALUE && cp.getSequencePosition() == 0;
    }

    /**
     * Must run after slots are filled and before fillEmulMemBuf, which reads getBreakAddress for
     * each slot.
     */
    protected void resolveLineBreakpoints() {
        for (int e = 0; e < emulSlotsUsed; e++)
            emulSlots[e].resolveBreakAddress();
    }


    /**
     * Gives slot numbers in two passes and records each number on the control point with
     * setEmulationSlot.
     */
    protected void putControlPointsInEmulSlots() {
        // Walking sequence id, then position, then the store puts members of one sequence in
        // neighbouring slots in chain order, which the XCOND check in fillEmulMemBuf depends on;
        // for example sequence 0 positions 0 and 1 take slots 0 and 1, then sequence 1 position 0
        // takes slot 2.
        for (int s = 0; s < maxSeqs; s++) {
            for (int p = 0; p < maxCPsInSeq; p++) {
                for (int c = 0; c < cpStore.getNumberControlPoints(); c++) {
                    final ControlPoint cp = cpStore.getControlPoint(c);

                    if (cp.getEnabled() && cp.getBreakType() != ControlPoint.BreakType.OTHER &&
                            cp.getInSequence() == s && cp.getSequencePosition() == p) {
                        emulSlots[emulSlotsUsed] = cp;
                        ((DefaultControlPoint)cp).setEmulationSlot(emulSlotsUsed);
                        emulSlotsUsed++;
                    }
                }
            }
        }

        // Second pass appends enabled, non-sequenced, non-OTHER points that are not software
        // breakpoints, after all sequenced ones.
        for (int c = 0; c < cpStore.getNumberControlPoints(); c++) {
            final ControlPoint cp = cpStore.getControlPoint(c);

            if (cp.getEnabled() && !cp.getIsSoftwareBreakpoint() &&
                    cp.getBreakType() != ControlPoint.BreakType.OTHER &&
                    cp.getInSequence() == Integer.MAX_VALUE) {
                emulSlots[emulSlotsUsed] = cp;
                ((DefaultControlPoint)cp).setEmulationSlot(emulSlotsUsed);
                emulSlotsUsed++;
            }
        }

    }


    /**
     * Packs the global control bits, each used slot's settings and the EMCON break enables into
     * emulMemBuf; slot c maps to register set A, B, C or D by index.
     */
    protected void fillEmulMemBuf() {
        MEMMAP.set(0);


        // BKOR_N is turned on only when at least one used slot belongs to an AND group.
        BKOR_X.set(BKOR_OFF);
        BKOR_N.set(BKOR_OFF);
        for (int c = 0; c < emulSlotsUsed; c++) {
            if (inAnd(emulSlots[c])) {
                BKOR_N.set(BKOR_ON);
                break;
            }
        }


        // BKOR_OFF is 0, so these single bits are cleared.
        BKAND_X.set(BKOR_OFF);

        ECOND_A.set(BKOR_OFF);

        for (int c = 0; c < emulSlotsUsed; c++) {
            ControlPoint cp = emulSlots[c];

            // Only standalone points and the head of a sequence may trigger alone; later sequence
            // members and AND members have their OR bit cleared.
            if ((!inAnd(cp) && !inSequence(cp)) || firstInSequence(cp))
                BKOR_ABCD[c].set(BKOR_ON);
            else
                BKOR_ABCD[c].set(BKOR_OFF);

            BKAND_ABCD[c].set(inAnd(cp) ? 1 : 0);

            // Chains slot c to slot c + 1 when both share a sequence id; with slots 0 and 1 in
            // sequence 0 and slot 2 in sequence 1, XCOND is set for slot 0 and cleared for slot 1.
            // The last used slot never chains, which also keeps c + 1 inside the used range.
            if (inSequence(cp) && c != (emulSlotsUsed - 1) &&
                    emulSlots[c + 1].getInSequence() == cp.getInSequence())
                XCOND_X[c].set(XCOND_X_ON);
            else
                XCOND_X[c].set(XCOND_X_OFF);

            // A delay count takes priority over a pass count; Integer.MAX_VALUE marks an unset
            // delay.
            if (cp.getDelayCount() > 0 && cp.getDelayCount() != Integer.MAX_VALUE)
                PCNT_X[c].set(PCNT_DELAY_COUNTED);
            else if (cp.getPassCount() > 0)
                PCNT_X[c].set(PCNT_PASS_COUNTED);
            else
                PCNT_X[c].set(PCNT_IMMEDIATE);

            BEM_X[c].set(determineBEM(cp));


            // The counter holds the count minus one, so a pass count of 3 loads 2; the 12-bit
            // field holds 0 to 0xFFF. Zero or Integer.MAX_VALUE loads 0.
            int passCount = cp.getPassCount();
            int delayCount = cp.getDelayCount();
            if (delayCount != Integer.MAX_VALUE && delayCount != 0)
                BKC[c].set(delayCount - 1);
            else if (passCount != Integer.MAX_VALUE && passCount != 0)
                BKC[c].set(passCount - 1);
            else
                BKC[c].set(0);


            // BKDV and BKPA_HI lie in the same BKCDR word, so a match breakpoint puts its data
            // value there instead of the high address bits.
            if (cp.getMatchBP())
                BKDV[c].set(cp.getMatch());
            else
                BKPA_HI[c].set(cp.getBreakAddress() >> 16);

            // For break address 0x012345, BKPA_HI gets 0x01 (when not matching) and BKDA gets
            // 0x2345.
            BKDA[c].set(cp.getBreakAddress() & 0xFFFF);
        }

        // unused slots are cleared and disabled
        for (int c = emulSlotsUsed; c < MAX_BPS; c++) {
            BKOR_ABCD[c].set(BKOR_OFF);
            BKAND_ABCD[c].set(0);
            XCOND_X[c].set(XCOND_X_OFF);
            PCNT_X[c].set(PCNT_DISABLED);
            BEM_X[c].set(BEM_DISABLE);
            BKC[c].set(0);
            BKDV[c].set(0);
            BKPA_HI[c].set(0);
            BKDA[c].set(0);
        }

        // Polarity differs by bit: breaking on clock switch or sleep writes 0, breaking on
        // watchdog writes 1.
        CKSWEN.set(breakOnClockswitch ? CKSW_BREAK : CKSW_SWITCH);
        SLPEN.set(breakOnSleep ? SLP_BREAK : SLP_SLEEP);
        WDT_BE.set(breakOnWatchdog ? WDT_BREAK : WDT_RESET);

    }


    /**
     * Chooses the 4-bit break mode: table write, then table read, take priority over break type; a
     * DATA point picks a bus-specific or plain data mode from match, bus, width and access. Any
     * other case, including data combinations not listed, keeps the program-address mode.
     */
    protected long determineBEM(final ControlPoint cp) {
        long BEM = BEM_PROGRAM_ADDRESS;

        if (cp.getTblXXBP() == ControlPoint.TBLXXBP.WT)
            BEM = BEM_TABLE_WRITE;
        else if (cp.getTblXXBP() == ControlPoint.TBLXXBP.RD)
            BEM = BEM_TABLE_READ;
        else if (cp.getBreakType() == ControlPoint.BreakType.DATA) {
            final ControlPoint.DataBus bus = cp.getDataBus();
            final ControlPoint.AccessType type = cp.getAccessType();
            final ControlPoint.DataWidth width = cp.getDataWidth();
            final boolean isMatch = cp.getMatchBP();


            // Y-bus writes and Y-bus specific byte reads have no case here; the validate overrides
            // below reject them before they reach this table.
            if (isMatch && bus == ControlPoint.DataBus.X && width == ControlPoint.DataWidth.BYTE && type == ControlPoint.AccessType.WRITE)
                BEM = BEM_X_BUS_SPECIFIC_BYTE_WRITE;

            else if (isMatch && bus == ControlPoint.DataBus.X && width == ControlPoint.DataWidth.BYTE && type == ControlPoint.AccessType.READ)
                BEM = BEM_X_BUS_SPECIFIC_BYTE_READ;


            else if (isMatch && bus == ControlPoint.DataBus.Y && width == ControlPoint.DataWidth.WORD && type == ControlPoint.AccessType.READ)
                BEM = BEM_Y_BUS_SPECIFIC_WORD_READ;


            else if (isMatch && bus == ControlPoint.DataBus.X && width == ControlPoint.DataWidth.WORD && type == ControlPoint.AccessType.WRITE)
                BEM = BEM_X_BUS_SPECIFIC_WORD_WRITE;
            else if (isMatch && bus == ControlPoint.DataBus.X && width == ControlPoint.DataWidth.WORD && type == ControlPoint.AccessType.READ)
                BEM = BEM_X_BUS_SPECIFIC_WORD_READ;


            else if (!isMatch && bus == ControlPoint.DataBus.Y && width == ControlPoint.DataWidth.WORD && type == ControlPoint.AccessType.READ)
                BEM = BEM_Y_BUS_DATA_READ;


            else if (!isMatch && bus == ControlPoint.DataBus.X && width == ControlPoint.DataWidth.WORD && type == ControlPoint.AccessType.WRITE)
                BEM = BEM_X_BUS_DATA_WRITE;
            else if (!isMatch && bus == ControlPoint.DataBus.X && width == ControlPoint.DataWidth.WORD && type == ControlPoint.AccessType.READ)
                BEM = BEM_X_BUS_DATA_READ;
        }
        return BEM;
    }


    /**
     * Writes all twenty shadow words back to emulation memory at the addresses they were read
     * from, logs each address and value in hex at fine level, then sends one MEMORY_CHANGED event
     * to observers of that memory.
     */
    private void copyEmulBuffersToMPLABMemory() {
        final Logger logger = MPLABLogger.mplog;

        Assembly assembly = dataStore.getAssembly();

        // access memory model
        final MemoryModel memoryModel = (MemoryModel)assembly.getLookup().lookup(EmulationMemory.class);

        // get MPLAB memory service
        final Memory emulMem = memoryModel.GetPhysicalMemory();

        // getting the address increment
        final int addressInc = memoryModel.WordIncrement();

        logger.fine("toTarget results");
        for (int w = 0; w < EMUL_MEM_BUF_SIZE; w++) {
            emulMem.WriteWord(EMUL_MEM_START + (w * addressInc), emulMemBuf[w]);
            logger.fine("   " + Long.toHexString((EMUL_MEM_START + (w * addressInc))) + " = " + Long.toHexString(emulMemBuf[w]));
        }

        // Notify observers that the emulation memory has changed
        ((Subject)emulMem).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
    }


    /**
     * The order is required: slots must exist before OTHER flags, addresses and packing use them,
     * and packing must finish before write-back.
     */
    @Override
    public void toTarget() {
        initToTargetStores();
        putControlPointsInEmulSlots();
        resolveBreakTypeOtherCps();
        resolveLineBreakpoints();
        fillEmulMemBuf();
        copyEmulBuffersToMPLABMemory();
    }


    /**
     * After the base check passes, the Y bus refuses write access and specific (match) byte reads.
     */
    @Override
    public ControlPointMediatorException.FailType validateDataBus(final ControlPoint controlPoint, final ControlPoint.DataBus dataBus,
                                                                  final ControlPointStore cpStore) {

        ControlPointMediatorException.FailType retVal = super.validateDataBus(controlPoint, dataBus, cpStore);

        if (retVal == ControlPointMediatorException.FailType.NO_FAIL && dataBus == ControlPoint.DataBus.Y) {
            if (controlPoint.getAccessType() == ControlPoint.AccessType.WRITE)
                retVal = ControlPointMediatorException.FailType.WRITE_ACCESS_NOT_ALLOWED_ON_Y_BUS;
            else if ((controlPoint.getDataWidth() == ControlPoint.DataWidth.BYTE) && controlPoint.getMatchBP())
                retVal = ControlPointMediatorException.FailType.Y_BUS_SPECIFIC_BYTE_READ_NOT_SUPPORTED;
        }

        return retVal;
    }

    /**
     * Mirrors the Y-bus write rule from the access-type side so the combination is refused
     * whichever attribute is set last.
     */
    @Override
    public ControlPointMediatorException.FailType validateAccessType(final ControlPoint controlPoint, final ControlPoint.AccessType accessType,
                                                                     final ControlPointStore cpStore) {

        ControlPointMediatorException.FailType retVal = super.validateAccessType(controlPoint, accessType, cpStore);

        if (retVal == ControlPointMediatorException.FailType.NO_FAIL) {
            if (accessType == ControlPoint.AccessType.WRITE && controlPoint.getDataBus() == ControlPoint.DataBus.Y)
                retVal = ControlPointMediatorException.FailType.WRITE_ACCESS_NOT_ALLOWED_ON_Y_BUS;
        }
        return retVal;
    }


    /**
     * Mirrors the Y-bus specific byte read rule from the data-width side.
     */
    @Override
    public ControlPointMediatorException.FailType validateDataWidth(final ControlPoint controlPoint, final ControlPoint.DataWidth dataWidth,
                                                                    final ControlPointStore cpStore) {

        ControlPointMediatorException.FailType retVal = super.validateDataWidth(controlPoint, dataWidth, cpStore);
        if (retVal == ControlPointMediatorException.FailType.NO_FAIL)
            if ((dataWidth == ControlPoint.DataWidth.BYTE) && (controlPoint.getDataBus() == ControlPoint.DataBus.Y) &&
                    (controlPoint.getAccessType() == ControlPoint.AccessType.READ) && controlPoint.getMatchBP())
                retVal = ControlPointMediatorException.FailType.Y_BUS_SPECIFIC_BYTE_READ_NOT_SUPPORTED;

        return retVal;
    }

    /**
     * Mirrors the same Y-bus specific byte read rule from the match side; all three checks reject
     * the same combination of width, bus, access and match.
     */
    @Override
    public ControlPointMediatorException.FailType validateMatchBP(final ControlPoint controlPoint, final boolean matchBP,
                                                                  final ControlPointStore cpStore) {

        ControlPointMediatorException.FailType retVal = super.validateMatchBP(controlPoint, matchBP, cpStore);

        if (retVal == ControlPointMediatorException.FailType.NO_FAIL)
            if (matchBP && (controlPoint.getDataBus() == ControlPoint.DataBus.Y) &&
                    (controlPoint.getAccessType() == ControlPoint.AccessType.READ) &&
                    (controlPoint.getDataWidth() == ControlPoint.DataWidth.BYTE))
                retVal = ControlPointMediatorException.FailType.Y_BUS_SPECIFIC_BYTE_READ_NOT_SUPPORTED;

        return retVal;
    }

    protected final long EMUL_MEM_START = 0xFD0000; // start address of the emulation registers
    /**
     * Number of register words mirrored in emulMemBuf; offsets below run from 0 to 19.
     */
    protected final int EMUL_MEM_BUF_SIZE = 20;
    /**
     * Count of hardware register sets A to D; the per-slot Field arrays all have this many entries
     * and the unused-slot loop clears up to it.
     */
    protected final int MAX_BPS = 4;


    /**
     * Word indices into emulMemBuf, in register order from EMUL_MEM_START.
     */
    protected final int OFFSET_MEMMAP = 0;
    protected final int OFFSET_RESERVED1 = 1;
    protected final int OFFSET_BKCTRL = 2;
    protected final int OFFSET_BKABCTRL = 3;
    protected final int OFFSET_BKCDCTRL = 4;
    protected final int OFFSET_BKCCR_A = 5;
    protected final int OFFSET_BKCDR_A = 6;
    protected final int OFFSET_BKDA_A = 7;
    protected final int OFFSET_BKCCR_B = 8;
    protected final int OFFSET_BKCDR_B = 9;
    protected final int OFFSET_BKDA_B = 10;
    protected final int OFFSET_BKCCR_C = 11;
    protected final int OFFSET_BKCDR_C = 12;
    protected final int OFFSET_BKDA_C = 13;
    protected final int OFFSET_BKCCR_D = 14;
    protected final int OFFSET_BKCDR_D = 15;
    protected final int OFFSET_BKDA_D = 16;
    protected final int OFFSET_RESERVED2 = 17;
    protected final int OFFSET_RESERVED3 = 18;
    protected final int OFFSET_EMCON = 19;

    /**
     * Per-slot word lookups: slots A and B share one control word, C and D the other.
     */
    protected final int[] OFFSET_BKXXCTRL = {OFFSET_BKABCTRL, OFFSET_BKABCTRL, OFFSET_BKCDCTRL, OFFSET_BKCDCTRL};
    protected final int[] OFFSET_BKCCR_X = {OFFSET_BKCCR_A, OFFSET_BKCCR_B, OFFSET_BKCCR_C, OFFSET_BKCCR_D};
    protected final int[] OFFSET_BKCDR_X = {OFFSET_BKCDR_A, OFFSET_BKCDR_B, OFFSET_BKCDR_C, OFFSET_BKCDR_D};
    protected final int[] OFFSET_BKDA_X = {OFFSET_BKDA_A, OFFSET_BKDA_B, OFFSET_BKDA_C, OFFSET_BKDA_D};

    /**
     * MEMMAP covers the low 16 bits of word 0 and is always written as 0.
     */
    protected final Field MEMMAP = new Field(OFFSET_MEMMAP, 0, 0x0000FFFF);
    protected final Field BKOR_X = new Field(OFFSET_BKCTRL, 15, 0x00008000);
    protected final Field BKOR_N = new Field(OFFSET_BKCTRL, 14, 0x00004000);
    /**
     * Per-slot OR enable bits, slot A at bit 11 down to slot D at bit 8.
     */
    protected final Field[] BKOR_ABCD = {new Field(OFFSET_BKCTRL, 11, 0x00000800),
                                         new Field(OFFSET_BKCTRL, 10, 0x00000400),
                                         new Field(OFFSET_BKCTRL, 9,  0x00000200),
                                         new Field(OFFSET_BKCTRL, 8,  0x00000100)};

    protected final Field BKAND_X = new Field(OFFSET_BKCTRL, 7, 0x00000080);
    /**
     * Per-slot AND membership bits, slot A at bit 3 down to slot D at bit 0.
     */
    protected final Field[] BKAND_ABCD = {new Field(OFFSET_BKCTRL, 3, 0x00000008),
                                          new Field(OFFSET_BKCTRL, 2, 0x00000004),
                                          new Field(OFFSET_BKCTRL, 1, 0x00000002),
                                          new Field(OFFSET_BKCTRL, 0, 0x00000001)};

    protected final Field ECOND_A = new Field(OFFSET_BKABCTRL, 15, 0x00008000);
    /**
     * Sequence-chain bits: the first slot of each pair sits at bit 14 of its control word, the
     * second at bit 6.
     */
    protected final Field[] XCOND_X = {new Field(OFFSET_BKABCTRL, 14, 0x00004000),
                                       new Field(OFFSET_BKABCTRL, 6,  0x00000040),
                                       new Field(OFFSET_BKCDCTRL, 14, 0x00004000),
                                       new Field(OFFSET_BKCDCTRL, 6,  0x00000040)};

    /**
     * 2-bit count mode per slot, upper or lower byte of the pair's control word.
     */
    protected final Field[] PCNT_X = {new Field(OFFSET_BKABCTRL, 12, 0x00003000),
                                      new Field(OFFSET_BKABCTRL, 4,  0x00000030),
                                      new Field(OFFSET_BKCDCTRL, 12, 0x00003000),
                                      new Field(OFFSET_BKCDCTRL, 4,  0x00000030)};

    /**
     * 4-bit break mode per slot, taking the upper or lower nibble pair of the control word.
     */
    protected final Field[] BEM_X = {new Field(OFFSET_BKABCTRL, 8, 0x00000F00),
                                     new Field(OFFSET_BKABCTRL, 0, 0x0000000F),
                                     new Field(OFFSET_BKCDCTRL, 8, 0x00000F00),
                                     new Field(OFFSET_BKCDCTRL, 0, 0x0000000F)};

    /**
     * 12-bit count registers, one word per slot.
     */
    protected final Field[] BKC = {new Field(OFFSET_BKCCR_A, 0, 0x00000FFF),
                                   new Field(OFFSET_BKCCR_B, 0, 0x00000FFF),
                                   new Field(OFFSET_BKCCR_C, 0, 0x00000FFF),
                                   new Field(OFFSET_BKCCR_D, 0, 0x00000FFF)};

    /**
     * BKDV spans the full 16-bit BKCDR word while BKPA_HI spans its low 8 bits, so the two
     * overlap.
     */
    protected final Field[] BKDV = {new Field(OFFSET_BKCDR_A, 0, 0x0000FFFF),
                                    new Field(OFFSET_BKCDR_B, 0, 0x0000FFFF),
                                    new Field(OFFSET_BKCDR_C, 0, 0x0000FFFF),
                                    new Field(OFFSET_BKCDR_D, 0, 0x0000FFFF)};

    protected final Field[] BKPA_HI = {new Field(OFFSET_BKCDR_A, 0, 0x000000FF),
                                       new Field(OFFSET_BKCDR_B, 0, 0x000000FF),
                                       new Field(OFFSET_BKCDR_C, 0, 0x000000FF),
                                       new Field(OFFSET_BKCDR_D, 0, 0x000000FF)};

    protected final Field[] BKPA = {new Field(OFFSET_BKDA_A, 0, 0x0000FFFF),
                                    new Field(OFFSET_BKDA_B, 0, 0x0000FFFF),
                                    new Field(OFFSET_BKDA_C, 0, 0x0000FFFF),
                                    new Field(OFFSET_BKDA_D, 0, 0x0000FFFF)};

    /**
     * Low 16 bits of the break address, one word per slot.
     */
    protected final Field[] BKDA = {new Field(OFFSET_BKDA_A, 0, 0x0000FFFF),
                                    new Field(OFFSET_BKDA_B, 0, 0x0000FFFF),
                                    new Field(OFFSET_BKDA_C, 0, 0x0000FFFF),
                                    new Field(OFFSET_BKDA_D, 0, 0x0000FFFF)};

    /**
     * Break-enable bits in the EMCON word.
     */
    protected final Field WDT_BE = new Field(OFFSET_EMCON, 12, 0x00001000);
    protected final Field SLPEN = new Field(OFFSET_EMCON, 10, 0x00000400);
    protected final Field CKSWEN = new Field(OFFSET_EMCON, 9, 0x00000200);


    protected final long BKOR_OFF = 0x00;
    protected final long BKOR_ON = 0x01;
    protected final long XCOND_X_OFF = 0x00;
    protected final long XCOND_X_ON = 0x01;

    /**
     * Count modes for PCNT_X; 3 marks a slot as unused.
     */
    protected final long PCNT_DISABLED = 0x03;
    protected final long PCNT_DELAY_COUNTED = 0x02;
    protected final long PCNT_PASS_COUNTED = 0x01;
    protected final long PCNT_IMMEDIATE = 0x00;


    /**
     * Break modes for BEM_X; 0x0F is written for unused slots.
     */
    protected final long BEM_DISABLE = 0x0F;
    protected final long BEM_TABLE_WRITE = 0x0E;
    protected final long BEM_TABLE_READ = 0x0D;
    protected final long BEM_PROGRAM_ADDRESS = 0x0C;
    protected final long BEM_X_BUS_SPECIFIC_BYTE_WRITE = 0x09;
    protected final long BEM_X_BUS_SPECIFIC_BYTE_READ = 0x08;
    protected final long BEM_Y_BUS_SPECIFIC_WORD_READ = 0x06;
    protected final long BEM_X_BUS_SPECIFIC_WORD_WRITE = 0x05;
    protected final long BEM_X_BUS_SPECIFIC_WORD_READ = 0x04;
    protected final long BEM_Y_BUS_DATA_READ = 0x02;
    protected final long BEM_X_BUS_DATA_WRITE = 0x01;
    protected final long BEM_X_BUS_DATA_READ = 0x00;

    /**
     * Watchdog uses 1 to break, while sleep and clock switch below use 0 to break.
     */
    protected final long WDT_BREAK = 0x01;
    protected final long WDT_RESET = 0x00;

    protected final long SLP_SLEEP = 0x01;
    protected final long SLP_BREAK = 0x00;

    protected final long CKSW_SWITCH = 0x01;
    protected final long CKSW_BREAK = 0x00;

    /**
     * Set by resolveBreakTypeOtherCps and read only in fillEmulMemBuf; reset at the start of each
     * toTarget pass.
     */
    private boolean breakOnClockswitch;
    private boolean breakOnSleep;
    private boolean breakOnWatchdog;
    /**
     * Refreshed from the data store on each toTarget pass.
     */
    private ControlPointStore cpStore;

    /**
     * Shadow copy of the register words, shared by every Field instance and written back as a
     * whole.
     */
    private long[] emulMemBuf;

    /**
     * Slot index to control point; entries at or beyond emulSlotsUsed are null after
     * initToTargetStores.
     */
    private ControlPoint[] emulSlots;
    /**
     * Number of filled slots, also the next free slot index during putControlPointsInEmulSlots.
     */
    private int emulSlotsUsed;
    private int maxCPsInSeq;
    private int maxSeqs;
    /**
     * Length of emulSlots as set in init.
     */
    int maxBPs;
}

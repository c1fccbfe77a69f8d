/*
 * Maps the enabled hardware control points onto a fixed set of PIC32 instruction and data
 * breakpoint slots, builds the register words for each slot, and writes them into the emulation
 * and peripheral memory models. toTarget drives the work in a fixed order: it clears the per-call
 * buffers, resolves break addresses, and places stopwatch, AND, sequence and plain breakpoints
 * into emulSlots in that order. It then encodes the slots into instBPMem, dataBPMem and
 * cbtControlMem and copies them out. The placement passes share emulSlots, primedBy and
 * isPrimingBP, and each later pass works around the slots earlier passes already claimed. init
 * must run before toTarget because it sizes every array from the data store's limits.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.util.observers.Subject;

import java.util.logging.Logger;

/**
 * emulSlots holds the instruction slots at indices 0 to NUM_IBPS - 1, split into two equal
 * sections of NUM_IBPS_PER_SEC, followed by NUM_DBPS data slots; the sequence and AND passes treat
 * data slot DATA_BPS_OFFSET + n as section n's single data slot.
 */
public class TargetEmulationAdapterPIC32 extends TargetEmulationAdapterDefault {

    /**
     * Nominal number of instruction breakpoints
     */
    private int NUM_IBPS = Integer.MAX_VALUE;
    /**
     * Number of instruction breakpoints per section of instruction breakpoints
     */
    private int NUM_IBPS_PER_SEC = Integer.MAX_VALUE;
    /**
     * Data breakpoint count, replaced in init from the data store; like the other limits, it holds
     * Integer.MAX_VALUE until then.
     */
    private int NUM_DBPS = Integer.MAX_VALUE;
    private int NUM_DBPS_PER_SEC = Integer.MAX_VALUE;

    /**
     * Total number of breakpoints
     */
    private int NUM_BPS = Integer.MAX_VALUE;
    /**
     * Nominal number of sequence sets
     */
    private int MAX_SEQUENCES = Integer.MAX_VALUE;
    /**
     * Number of break events used by a sequence
     */
    private int MAX_BPS_IN_SEQ = Integer.MAX_VALUE;
    /**
     * Number of break events used in an AND
     */
    private int MAX_ANDS = Integer.MAX_VALUE;

    /**
     * Value that indicates that the data break point is the priming break point
     */
    private int PRIMED_BY_THE_DATA_BP = Integer.MAX_VALUE;
    /**
     * Offset that the data break points are contained at on the emulSlots array
     */
    private int DATA_BPS_OFFSET = Integer.MAX_VALUE;
    /**
     * NUM_INST_EMUL_REGS_PER_BP = 6, NUM_DATA_EMUL_REGS_PER_BP = 7
     */
    private final int SECTIONS = 2, NUM_INST_EMUL_REGS_PER_BP = 6, NUM_DATA_EMUL_REGS_PER_BP = 7;

    //These are the offsets of where specific register values can be found in the instBPMem array
    private final int IBP_OFFSET_IBA = 0;
    private final int IBP_OFFSET_IBM = 1;
    private final int IBP_OFFSET_IBASID = 2;
    private final int IBP_OFFSET_IBC = 3;
    private final int IBP_OFFSET_IBCC = 4;
    private final int IBP_OFFSET_IBPC = 5;

    //These are the offsets of where specific register values can be found in the dataBPMem array
    private final int DBP_OFFSET_DBA = 0;
    private final int DBP_OFFSET_DBM = 1;
    private final int DBP_OFFSET_DBASID = 2;
    private final int DBP_OFFSET_DBC = 3;
    private final int DBP_OFFSET_DBV = 4;
    private final int DBP_OFFSET_DBCC = 5;
    private final int DBP_OFFSET_DBPC = 6;

    //IBP_IBC constants
    private final long IBP_IBC_TE_ON = 0x00000004;
    /**
     * Each _OFF constant is an AND mask that clears one bit, and each _ON constant is an OR mask
     * that sets it; for example IBP_IBC_TE_OFF clears bit 2, the bit that IBP_IBC_TE_ON sets.
     */
    private final long IBP_IBC_TE_OFF = 0xFFFFFFFBL;
    private final long IBP_IBC_BE_ON = 0x00000001;
    private final long IBP_IBC_BE_OFF = 0xFFFFFFFEL;
    //IBP_IBCC constants
    private final long IBP_IBCC_CBE_ON = 0x00000200;
    private final long IBP_IBCC_Q_OFF = 0xFFFFFFFEL;

    //DBP_DBC constants
    private final long DBP_DBC_BAI_ALL_BYTES_ON = 0xFFFC3FFFL;
    /**
     * BLM is the four-bit field at bits 4 to 7; fillEmulMemoryBuffers either clears it with the
     * _ON mask or sets it with the _OFF value, depending on getMatchBP.
     */
    private final long DBP_DBC_BLM_ALL_BYTES_OFF = 0x000000F0;
    private final long DBP_DBC_BLM_ALL_BYTES_ON = 0xFFFFFF0FL;
    private final long DBP_DBC_TE_TRIGGER_OFF = 0xFFFFFFFBL;
    private final long DBP_DBC_IVM_OFF = 0xFFFFFFFDL;
    private final long DBP_DBC_BE_ON = 0x00000001;
    private final long DBP_DBC_BE_OFF = 0xFFFFFFFEL;
    /**
     * Access type is the two-bit field at bits 12 and 13: EITHER leaves both clear, NEITHER sets
     * both, READ sets bit 13 and WRITE sets bit 12. These values are ORed in, so they depend on
     * the DBC word having been zeroed first.
     */
    private final long DBP_DBC_NOXB_EITHER = 0x00000000;
    private final long DBP_DBC_NOXB_NEITHER = 0x00003000;
    private final long DBP_DBC_NOXB_READ = 0x00002000;
    private final long DBP_DBC_NOXB_WRITE = 0x00001000;
    //DBP_DBCC constants
    private final long DBP_DBCC_TUP_ON = 0x00008000;//if a tuple is coming, this bit is a 1
    private final long DBP_DBCC_CBE_ON = 0x00000200;
    //CBT_STMODE constants
    private final long CBT_STMODE_CP_CONTROLLED = 0x00000080;

    /**
     * The register block for data breakpoint n starts at DBP_BASE + n * DBP_OFFSET and holds
     * DBP_NUM_WORDS words spaced DBP_ADDR_INC bytes apart, in DBP_OFFSET_* order; for example, DBV
     * of data breakpoint 1 is at 0xFF302100 + 0x100 + 4 * 8 = 0xFF302220.
     */
    private final long DBP_BASE = 0xFF302100L;
    private final long DBP_OFFSET = 0x100;
    private final long DBP_NUM_WORDS = 7;
    private final long DBP_ADDR_INC = 8;

    /**
     * Instruction breakpoint blocks follow the same pattern with six words each, so IBC of
     * instruction breakpoint 2 is at 0xFF301100 + 0x200 + 3 * 8 = 0xFF301318.
     */
    private final long IBP_BASE = 0xFF301100L;
    private final long IBP_OFFSET = 0x100;
    private final long IBP_NUM_WORDS = 6;
    private final long IBP_ADDR_INC = 8;

    /**
     * A single word, written from cbtControlMem after all the breakpoint blocks.
     */
    private final long CBT_ADDRESS = 0xFF308000L;

    /**
     * fillEmulMemoryBuffers checks only slot STOPWATCH_START_OFFSET when it decides whether to set
     * CBT_STMODE_CP_CONTROLLED.
     */
    private static final int STOPWATCH_START_OFFSET = 1;
    private static final int STOPWATCH_STOP_OFFSET = 4;

    /**
     * Priming-condition bits ORed into a sequence member's IBCC or DBCC word, looked up as
     * PR_CND_TABLE[slot][primedBy[slot]], so both indices are emulSlots indices and only slots 0
     * to 7 are covered. Nonzero entries pair rows 0 to 2 with columns 0 to 2 and 6, rows 3 to 5
     * with columns 3 to 5 and 7, row 6 with 0 to 2, and row 7 with 3 to 5. A row's own column is
     * always zero.
     */
    private final long[][] PR_CND_TABLE = {
        //0                     1                       2                       3                   4                       5                       6                       7
        {0x00000000, 0x00000800, 0x00000C00, 0x00000000, 0x00000000, 0x00000000, 0x00000400, 0x00000000}, //BP 0
        {0x00000800, 0x00000000, 0x00000C00, 0x00000000, 0x00000000, 0x00000000, 0x00000400, 0x00000000}, //BP 1
        {0x00000800, 0x00000C00, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000400, 0x00000000}, //BP 2

        {0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000800, 0x00000C00, 0x00000000, 0x00000400}, //BP 3
        {0x00000000, 0x00000000, 0x00000000, 0x00000800, 0x00000000, 0x00000C00, 0x00000000, 0x00000400}, //BP 4
        {0x00000000, 0x00000000, 0x00000000, 0x00000800, 0x00000C00, 0x00000000, 0x00000000, 0x00000400}, //BP 5

        {0x00000400, 0x00000800, 0x00000C00, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000}, //BP 6
        {0x00000000, 0x00000000, 0x00000000, 0x00000400, 0x00000800, 0x00000C00, 0x00000000, 0x00000000}  //BP 7
    };

    /**
     * Fetched from the data store at the start of each toTarget, together with numBPs, so every
     * pass in one call sees the same store and count.
     */
    protected ControlPointStore cpStore;

    /**
     * List of ControlPoints currently being emulated; each element is zero-indexed, and corresponds to one of the
     * breakpoint slots
     */
    protected ControlPoint[] emulSlots;

    /**
     * The total number of breakpoints the user has set on the target
     */
    protected int numBPs;

    /**
     * Indicates whether the corresponding index is the priming breakpoint
     */
    protected boolean[] isPrimingBP;
    /**
     * Indicates what index this corresponding index is primed by
     */
    protected int[] primedBy;

    /**
     * Buffer that represents the memory contents for all the instruction breakpoint special function registers
     */
    protected long[][] instBPMem;
    /**
     * Buffer that represents the memory contents for all the data breakpoint special function registers
     */
    protected long[][] dataBPMem;
    /**
     * Buffer that represents the memory contents for the Complex Break Trigger Control special function register
     */
    protected long cbtControlMem;

    protected VATT Vatt;
    /**
     * Each flag is reset to false at the start of toTarget, set by resolveBreakTypeOtherCps from
     * the enabled OTHER control points, and written to ICDCON by WritePerihperalMemory.
     */
    protected boolean breakOnClockswitch;
    protected boolean breakOnSleep;
    protected boolean breakOnWatchdog;

    /**
     * ICDCON sits at ICDREG_BASE_ADDR + ICDCON_OFFSET, 0x1F880000 + 0x130 = 0x1F880130, in
     * peripheral memory rather than emulation memory.
     */
    public static final long ICDREG_BASE_ADDR = 0x1F880000L;
    protected int ICDCON_OFFSET = 0x130;

    /**
     * Validation check for a given break address.
     */
    @Override
    public ControlPointMediatorException.FailType validateBreakAddress(ControlPoint cp, long breakAddress, ControlPointStore cpStore) {
        // Read only on the default-location path, where one of the two branches below always sets
        // it.
        int addressInc = 0;
        ControlPoint.BreakType breakType = cp.getBreakType();
        // Only a failed alignment check leaves this as INVALID_ADDRESS; every other path
        // overwrites it with NO_FAIL.
        ControlPointMediatorException.FailType retVal = ControlPointMediatorException.FailType.INVALID_ADDRESS;

        // Data and instruction break points are checked for being on
        // even boundaries, other cp types don't really need a breakAddress
        if (breakType == ControlPoint.BreakType.OTHER) {
            retVal = ControlPointMediatorException.FailType.NO_FAIL;
        } else if (cp.getFileName().equalsIgnoreCase(dataStore.getDefaultFileName())
                && cp.getFileLine() == dataStore.getDefaultFileLine()
                && cp.getSymbolName().equalsIgnoreCase(dataStore.getDefaultSymbolName())) {
            // This this is the default file, line, and symbol then the breakAddress
            // should be on an even, boundry of the addressInc for the bp type
            if (cp.getBreakType() == ControlPoint.BreakType.PROGRAM) {
                addressInc = 2;
            } else {
                addressInc = dataStore.getDataAddressInc();
            }

            // For example, a program break at 0x9D000101 gives 0x9D000101 % 2 = 1 and stays
            // INVALID_ADDRESS, while 0x9D000100 gives 0 and passes.
            if (breakAddress % addressInc == 0) {
                retVal = ControlPointMediatorException.FailType.NO_FAIL;
            }
        } else {
            // Control points whose file, line or symbol differs from the defaults skip the
            // alignment check.
            retVal = ControlPointMediatorException.FailType.NO_FAIL;
        }

        return retVal;
    }

    /*****************************************TO TARGET*******************************************/

    /**
     * Retrieves constants from the ControlPointMediatorDataStore and initializes relevant variables.
     */
    @Override
    public void init(ControlPointMediatorDataStore store) {
        super.init(store);

        NUM_IBPS = dataStore.getMaxInstructionBPs();
        // Integer division splits the instruction slots into two equal sections, so an odd count
        // such as 7 gives 3 per section and leaves slot 6 outside both section ranges, although
        // nextAvailInstEmulSlot can still use it.
        NUM_IBPS_PER_SEC = NUM_IBPS / 2;
        NUM_DBPS = dataStore.getMaxDataBPs();
        NUM_DBPS_PER_SEC = NUM_DBPS / 2;
        NUM_BPS = (NUM_IBPS + NUM_DBPS);
        MAX_SEQUENCES = dataStore.getMaxSequences();
        MAX_BPS_IN_SEQ = dataStore.getMaxBPsInSequence();
        MAX_ANDS = dataStore.getMaxAnds();
        PRIMED_BY_THE_DATA_BP = NUM_IBPS_PER_SEC;
        // Data slots start right after the instruction slots, so with 6 instruction and 2 data
        // breakpoints the data slots are emulSlots[6] and emulSlots[7].
        DATA_BPS_OFFSET = NUM_IBPS;

        // These arrays are allocated here; each toTarget call clears them in initToTargetStores
        // rather than reallocating them.
        emulSlots = new ControlPoint[NUM_BPS];

        isPrimingBP = new boolean[(NUM_IBPS + NUM_DBPS)];
        primedBy = new int[(NUM_IBPS + NUM_DBPS)];

        instBPMem = new long[NUM_IBPS][NUM_INST_EMUL_REGS_PER_BP];
        dataBPMem = new long[NUM_DBPS][NUM_DATA_EMUL_REGS_PER_BP];

        Vatt = store.getAssembly().getLookup().lookup(VATT.class);
    }

    /**
     * Counts the empty instruction slots in section n; with 3 per section, section 1 covers slots
     * 3 to 5.
     */
    private int numInstBPsLeftInSec(int n) {
        int retVal = 0;
        int startIndex = n * NUM_IBPS_PER_SEC;
        int endIndex = startIndex + NUM_IBPS_PER_SEC;

        for (int i = startIndex; i < endIndex; i++) {
            if (emulSlots[i] == null) {
                retVal++;
            }
        }
        return retVal;
    }

    /**
     * Each section has one data slot, DATA_BPS_OFFSET + n, so the result is 1 or 0.
     */
    private int numDataBPsLeftInSec(int n) {
        int retVal = 0;
        if (emulSlots[DATA_BPS_OFFSET + n] == null) {
            retVal = 1;
        }
        return retVal;
    }

    /**
     * Returns the first empty slot from 'from' to the end of section sec, or the section's end
     * index (sec + 1) * NUM_IBPS_PER_SEC if none is empty. With 3 per section, sec 1 and from 3
     * give 3 if slot 3 is empty; if slot 3 is taken and slot 4 holds the stopwatch stop, the
     * result is 5.
     */
    private int nextFreeInstSlotInSec(int sec, int from) {
        int slot = from;
        while (slot < ((sec + 1) * NUM_IBPS_PER_SEC) && emulSlots[slot] != null) {
            slot++;
        }
        return slot;
    }

    /**
     * Returns the lowest empty index starting from 0 and ignores section boundaries, so plain
     * program breakpoints fill whatever gaps the fixed-slot passes left.
     */
    protected int nextAvailInstEmulSlot() {
        int retVal = 0;
        while (emulSlots[retVal] != null) {
            retVal++;
        }
        return retVal;
    }

    /**
     * Same scan, but it starts at the first data slot.
     */
    protected int nextAvailDataEmulSlot() {
        int retVal = DATA_BPS_OFFSET;
        while (emulSlots[retVal] != null) {
            retVal++;
        }
        return retVal;
    }

    private void insertStopwatchCPsIntoEmulationSlots() {
        // If more than one enabled START or STOP exists, the last one scanned holds the slot in
        // emulSlots, while the earlier one keeps the slot number it was given.
        for (int i = 0; i < numBPs; i++) {
            ControlPoint cp = cpStore.getControlPoint(i);

            if (cp.getEnabled() && cp.getStopwatchToggle() == ControlPoint.Toggle.START) {
                // Stopwatch start and stop use fixed slots 1 and 4, one in each instruction
                // section. They are placed first so that the later passes see those slots as
                // taken. Disabled control points are skipped.
                emulSlots[STOPWATCH_START_OFFSET] = cp;
                ((DefaultControlPoint) cp).setEmulationSlot(STOPWATCH_START_OFFSET);
            } else if (cp.getEnabled() && cp.getStopwatchToggle() == ControlPoint.Toggle.STOP) {
                emulSlots[STOPWATCH_STOP_OFFSET] = cp;
                ((DefaultControlPoint) cp).setEmulationSlot(STOPWATCH_STOP_OFFSET);
            }
        }
    }

    /**
     * AND members are placed by AND index: a program member of AND n takes the first instruction
     * slot of section n, and a data member takes data slot n. With 3 per section, AND 1 uses slot
     * 3 and DATA_BPS_OFFSET + 1.
     */
    private void insertTupleCPsIntoEmulationSlots() {
        int inAnd = 0;

        for (int i = 0; i < numBPs; i++) {
            ControlPoint cp = cpStore.getControlPoint(i);
            // Integer.MAX_VALUE marks a control point that is in no AND.
            inAnd = cp.getInAnd();

            // This will handle Ands that use instruction and data breakpoints
            if (cp.getEnabled() && (inAnd != Integer.MAX_VALUE)) {
                // Any other break type matches no case here and gets no slot from this pass.
                switch (cp.getBreakType()) {
                    case PROGRAM:
                        emulSlots[NUM_IBPS_PER_SEC * inAnd] = cp;
                        ((DefaultControlPoint) cp).setEmulationSlot(NUM_IBPS_PER_SEC * inAnd);
                        break;
                    case DATA:
                        emulSlots[DATA_BPS_OFFSET + inAnd] = cp;
                        ((DefaultControlPoint) cp).setEmulationSlot(DATA_BPS_OFFSET + inAnd);
                        break;
                }
            }
        }
    }

    /**
     * Runs once per possible sequence index and collects that sequence's enabled members by
     * sequence position, so thisSequence[0] is the first member.
     */
    private void insertSequenceCPsIntoEmulationSlots() {
        for (int seq = 0; seq < MAX_SEQUENCES; seq++) {
            int numBPsInThisSeq = 0;
            boolean thisSeqHasDataBP = false;
            ControlPoint[] thisSequence = new ControlPoint[MAX_BPS_IN_SEQ];

            for (int i = 0; i < numBPs; i++) {
                ControlPoint cp = cpStore.getControlPoint(i);
                int inSeq = cp.getInSequence();
                int seqPos = cp.getSequencePosition();
                if (cp.getEnabled() && (inSeq == seq)) {
                    thisSequence[seqPos] = cp;
                    numBPsInThisSeq++;
                    if ((cp.getBreakType()) == ControlPoint.BreakType.DATA) {
                        thisSeqHasDataBP = true;
                    }
                }
            }

            if (numBPsInThisSeq > 0) {
                // Setup BPs that have one section more than the other
                int secToUse = Integer.MAX_VALUE;
                // The section with fewer free instruction slots is tried first, and a tie picks
                // section 0. Example: section 0 has 1 free and section 1 has 3, so a two-member
                // program-only sequence fails in section 0 (2 > 1) and goes to section 1.
                int smallestSec = 0;
                if (numInstBPsLeftInSec(0) > numInstBPsLeftInSec(1)) {
                    smallestSec = 1;
                }
                int biggestSec = 1 - smallestSec;

                // A sequence holding a data member asks for numBPsInThisSeq - 1 instruction slots
                // plus the section's one data slot.
                if (thisSeqHasDataBP) {
                    if ((numBPsInThisSeq - 1) <= numInstBPsLeftInSec(smallestSec) && numDataBPsLeftInSec(smallestSec) > 0) {
                        secToUse = smallestSec;
                    } else if ((numBPsInThisSeq - 1) <= numInstBPsLeftInSec(biggestSec) && numDataBPsLeftInSec(biggestSec) > 0) {
                        secToUse = biggestSec;
                    }
                } else {
                    if (numBPsInThisSeq <= numInstBPsLeftInSec(smallestSec)) {
                        secToUse = smallestSec;
                    } else if (numBPsInThisSeq <= numInstBPsLeftInSec(biggestSec)) {
                        secToUse = biggestSec;
                    }
                }

                // Still Integer.MAX_VALUE means neither section had room; the exception stops
                // toTarget before any buffer is copied, so no register is written in this call.
                if (secToUse == Integer.MAX_VALUE) {
                    throw new ControlPointMediatorException(ControlPointMediatorException.FailType.UNABLE_TO_FIT_SEQUENCE);
                }

                // Time to put sequence into emulation slots
                for (int i = 0; i < numBPsInThisSeq; i++) {
                    // Free instruction slots in a section are taken lowest index first, so the
                    // next member goes to the first free slot of the section, skipping any slot
                    // already held by a stopwatch or AND member.
                    int curInstBP = nextFreeInstSlotInSec(secToUse, secToUse * NUM_IBPS_PER_SEC);
                    int curDataBP = 0;
                    ControlPoint cp = thisSequence[i];

                    // A data member takes its section's data slot and no instruction slot, so
                    // curInstBP is the slot the next member will take.
                    if ((cp.getBreakType()) == ControlPoint.BreakType.DATA) {
                        emulSlots[DATA_BPS_OFFSET + secToUse] = cp;
                        ((DefaultControlPoint) cp).setEmulationSlot(DATA_BPS_OFFSET + secToUse);
                        if (i < (numBPsInThisSeq - 1)) {
                            // primedBy of a slot records the slot of the next sequence member, and
                            // that next slot is flagged in isPrimingBP; the last member sets
                            // neither.
                            primedBy[DATA_BPS_OFFSET + secToUse] = curInstBP;
                            isPrimingBP[curInstBP] = true;
                        }
                    } else {
                        emulSlots[curInstBP] = cp;
                        ((DefaultControlPoint) cp).setEmulationSlot(curInstBP);
                        if (i < (numBPsInThisSeq - 1)) {
                            // Example with 3 per section in section 1 and slot 4 held by the
                            // stopwatch stop: member 0 goes to slot 3, and if member 1 is a
                            // program breakpoint, primedBy[3] = 5 and isPrimingBP[5] is set.
                            // Member 1 then lands in slot 5 on the next iteration.
                            switch (thisSequence[i + 1].getBreakType()) {
                                case PROGRAM:
                                    primedBy[curInstBP] = nextFreeInstSlotInSec(secToUse, curInstBP + 1);
                                    isPrimingBP[primedBy[curInstBP]] = true;
                                    break;
                                case DATA:
                                    primedBy[curInstBP] = DATA_BPS_OFFSET + secToUse;
                                    isPrimingBP[DATA_BPS_OFFSET + secToUse] = true;
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives each remaining enabled hardware control point not claimed by the stopwatch, AND or
     * sequence passes the lowest free slot of its kind; software breakpoints get no slot.
     */
    protected void insertRemainingCPsIntoEmulationSlots() {
        for (int i = 0; i < numBPs; i++) {
            ControlPoint cp = cpStore.getControlPoint(i);
            if (cp.getEnabled() && !cp.getIsSoftwareBreakpoint()) {
                if ((cp.getInAnd() == Integer.MAX_VALUE)
                        && (cp.getInSequence() == Integer.MAX_VALUE)
                        && (cp.getStopwatchToggle() == ControlPoint.Toggle.NEITHER)) {
                    int es;
                    switch (cp.getBreakType()) {
                        case PROGRAM:
                            es = nextAvailInstEmulSlot();
                            emulSlots[es] = cp;
                            ((DefaultControlPoint) cp).setEmulationSlot(es);
                            break;
                        case DATA:
                            es = nextAvailDataEmulSlot();
                            emulSlots[es] = cp;
                            ((DefaultControlPoint) cp).setEmulationSlot(es);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Every update is |= or &= on words zeroed by initToTargetStores, so the bits set are exactly
     * those chosen for this call.
     */
    private void fillEmulMemoryBuffers() {
        int slot;

        for (slot = 0; slot < NUM_IBPS; slot++) {
            if (emulSlots[slot] != null) {
                ControlPoint cp = emulSlots[slot];
                instBPMem[slot][IBP_OFFSET_IBA] = cp.getBreakAddress();
                instBPMem[slot][IBP_OFFSET_IBM] = cp.getAddressMask();
                instBPMem[slot][IBP_OFFSET_IBM] |= IBP_IBC_BE_ON;
                instBPMem[slot][IBP_OFFSET_IBASID] = 0x00000000;
                instBPMem[slot][IBP_OFFSET_IBC] &= IBP_IBC_TE_OFF;
                // Break enable is set only for a halting control point that is not flagged in
                // isPrimingBP and is not in an AND; AND members always have it cleared here.
                if (cp.getHaltOnCondition()
                        && !isPrimingBP[slot]
                        && cp.getInAnd() == Integer.MAX_VALUE) {
                    instBPMem[slot][IBP_OFFSET_IBC] |= IBP_IBC_BE_ON;
                } else {
                    instBPMem[slot][IBP_OFFSET_IBC] &= IBP_IBC_BE_OFF;
                }

                // The stopwatch, AND and sequence branches are exclusive and tested in that order,
                // so a stopwatch control point that is also in a sequence gets no priming bits.
                if (cp.getStopwatchToggle() != ControlPoint.Toggle.NEITHER) {
                    instBPMem[slot][IBP_OFFSET_IBCC] |= IBP_IBCC_CBE_ON;
                    instBPMem[slot][IBP_OFFSET_IBCC] &= IBP_IBCC_Q_OFF;

                    // stopwatch CPs are implicitly switched to be TAP trigger outs
                    instBPMem[slot][IBP_OFFSET_IBC] |= IBP_IBC_TE_ON;
                } else if (cp.getInAnd() != Integer.MAX_VALUE) {
                    instBPMem[slot][IBP_OFFSET_IBCC] |= IBP_IBCC_CBE_ON;
                    instBPMem[slot][IBP_OFFSET_IBCC] &= IBP_IBCC_Q_OFF;
                } else if (cp.getInSequence() != Integer.MAX_VALUE) {
                    // Integer.MAX_VALUE in primedBy marks a slot with no next member, and this
                    // test keeps the table from being indexed with it.
                    if (primedBy[slot] != Integer.MAX_VALUE) {
                        instBPMem[slot][IBP_OFFSET_IBCC] |= PR_CND_TABLE[slot][primedBy[slot]];
                    }
                    if (isPrimingBP[slot]) {
                        instBPMem[slot][IBP_OFFSET_IBCC] |= IBP_IBCC_CBE_ON;
                    }
                }
                // Only the low 8 bits of the pass count are kept; for example, 300 & 255 = 44.
                instBPMem[slot][IBP_OFFSET_IBPC] |= (cp.getPassCount() & 255);
            }
        }

        for (slot = DATA_BPS_OFFSET; slot < (DATA_BPS_OFFSET + NUM_DBPS); slot++) {
            if (emulSlots[slot] != null) {
                // dbc is the row in dataBPMem, 0 for the first data slot.
                int dbc = slot - DATA_BPS_OFFSET;
                ControlPoint cp = emulSlots[slot];
                //-add the address of the breakpoint to the BPs address register (this address must be aligned w/ the size mask)
                dataBPMem[dbc][DBP_OFFSET_DBA] = cp.getBreakAddress();
                //-add the address mask to the mask register
                dataBPMem[dbc][DBP_OFFSET_DBM] = cp.getAddressMask();
                dataBPMem[dbc][DBP_OFFSET_DBASID] = 0;
                // Clears bits 14 to 17, then bit 2 and bit 1, before the match and access bits are
                // applied.
                dataBPMem[dbc][DBP_OFFSET_DBC] &= DBP_DBC_BAI_ALL_BYTES_ON;
                dataBPMem[dbc][DBP_OFFSET_DBC] &= DBP_DBC_TE_TRIGGER_OFF;
                dataBPMem[dbc][DBP_OFFSET_DBC] &= DBP_DBC_IVM_OFF;

                if (cp.getMatchBP()) {
                    // If the data check is true, then we need to require a value match
                    dataBPMem[dbc][DBP_OFFSET_DBC] &= DBP_DBC_BLM_ALL_BYTES_ON;
                } else {
                    // If the data check is false, then we should NOT require a value match
                    dataBPMem[dbc][DBP_OFFSET_DBC] |= DBP_DBC_BLM_ALL_BYTES_OFF;
                }

                switch (cp.getAccessType()) {
                    case EITHER:
                        dataBPMem[dbc][DBP_OFFSET_DBC] |= DBP_DBC_NOXB_EITHER;
                        break;
                    case NEITHER:
                        dataBPMem[dbc][DBP_OFFSET_DBC] |= DBP_DBC_NOXB_NEITHER;
                        break;
                    case READ:
                        dataBPMem[dbc][DBP_OFFSET_DBC] |= DBP_DBC_NOXB_READ;
                        break;
                    case WRITE:
                        dataBPMem[dbc][DBP_OFFSET_DBC] |= DBP_DBC_NOXB_WRITE;
                        break;
                }

                // Unlike the instruction path, this test does not check AND membership; only the
                // halt setting and the priming flag decide break enable.
                if (cp.getHaltOnCondition() && !isPrimingBP[slot]) {
                    dataBPMem[dbc][DBP_OFFSET_DBC] |= DBP_DBC_BE_ON;//enable this CB
                } else {
                    dataBPMem[dbc][DBP_OFFSET_DBC] &= DBP_DBC_BE_OFF;
                }

                // The match value is ORed into DBV whole, with no masking.
                dataBPMem[dbc][DBP_OFFSET_DBV] |= (cp.getMatch());

                // An AND member sets bit 15 in DBCC; AND membership is checked before sequence
                // membership.
                if (cp.getInAnd() != Integer.MAX_VALUE) {
                    dataBPMem[dbc][DBP_OFFSET_DBCC] |= DBP_DBCC_TUP_ON;
                } else if (cp.getInSequence() != Integer.MAX_VALUE) {
                    if (primedBy[slot] != Integer.MAX_VALUE) {
                        // PR_CND_TABLE[DATA_BPS_OFFSET + dbc] is the same row as
                        // PR_CND_TABLE[slot].
                        dataBPMem[dbc][DBP_OFFSET_DBCC] |= PR_CND_TABLE[DATA_BPS_OFFSET + dbc][primedBy[slot]];
                    }
                    if (isPrimingBP[slot]) {
                        dataBPMem[dbc][DBP_OFFSET_DBCC] |= DBP_DBCC_CBE_ON;
                    }
                }

                dataBPMem[dbc][DBP_OFFSET_DBPC] |= (cp.getPassCount() & 255);
            }
        }

        // Only the start slot decides stopwatch mode: the bit is set when slot
        // STOPWATCH_START_OFFSET holds a control point with any stopwatch toggle, whether or not a
        // stop point exists.
        if ((emulSlots[STOPWATCH_START_OFFSET] != null)
                && emulSlots[STOPWATCH_START_OFFSET].getStopwatchToggle() != ControlPoint.Toggle.NEITHER) {
            cbtControlMem |= CBT_STMODE_CP_CONTROLLED;
        } else {
            cbtControlMem &= ~CBT_STMODE_CP_CONTROLLED;
        }
    }

    /**
     * Writes every instruction and data block, including the blocks for empty slots, so registers
     * left from an earlier call are overwritten with the zeros set by initToTargetStores.
     */
    private void copyEmulBuffersToMPLABMemory() {
        Logger logger = MPLABLogger.mplog;
        Assembly assembly = dataStore.getAssembly();
        MemoryModel memoryModel = (MemoryModel) assembly.getLookup().lookup(EmulationMemory.class);
        Memory emulMem = memoryModel.GetPhysicalMemory();
        int bp, word;

        logger.fine("toTarget results");
        for (bp = 0; bp < NUM_IBPS; bp++) {
            long addrBase = IBP_BASE + (bp * IBP_OFFSET);
            for (word = 0; word < IBP_NUM_WORDS; word++) {
                emulMem.WriteWord(addrBase + (word * IBP_ADDR_INC), instBPMem[bp][word]);

                logger.fine("   " + Long.toHexString(addrBase + (word * IBP_ADDR_INC)) + " = " + Long.toHexString(instBPMem[bp][word]));
            }
        }

        for (bp = 0; bp < NUM_DBPS; bp++) {
            long addrBase = DBP_BASE + (bp * DBP_OFFSET);
            for (word = 0; word < DBP_NUM_WORDS; word++) {
                emulMem.WriteWord(addrBase + (word * DBP_ADDR_INC), dataBPMem[bp][word]);

                logger.fine("   " + Long.toHexString(addrBase + (word * DBP_ADDR_INC)) + " = " + Long.toHexString(dataBPMem[bp][word]));
            }
        }

        // The control word is written last, and a single MEMORY_CHANGED event follows all the
        // writes rather than one event per word.
        emulMem.WriteWord(CBT_ADDRESS, cbtControlMem);

        logger.fine("   " + Long.toHexString(CBT_ADDRESS) + " = " + Long.toHexString(cbtControlMem));
        ((Subject) emulMem).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
    }

    /**
     * Runs before slot placement so that fillEmulMemoryBuffers reads addresses resolved in this
     * call; it resolves every control point, enabled or not.
     */
    private void resolveLineBreakpoints() {
        for (int i = 0; i < numBPs; i++) {
            ControlPoint cp = cpStore.getControlPoint(i);
            cp.resolveBreakAddress();
        }
    }

    /**
     * Only ever sets flags to true, and initToTargetStores clears them, so one enabled OTHER
     * control point that asks for a break is enough to turn it on.
     */
    protected void resolveBreakTypeOtherCps() {

        // resolve all the other cps
        for (int i = 0; i < cpStore.getNumberControlPoints(); i++) {
            ControlPoint cp = cpStore.getControlPoint(i);
            if (cp.getEnabled() && (cp.getBreakType() == ControlPoint.BreakType.OTHER)) {
                if (cp.getBreakOnClockswitch()) {
                    breakOnClockswitch = true;
                }
                if (cp.getBreakOnSleep()) {
                    breakOnSleep = true;
                }
                if (cp.getBreakOnWatchdog()) {
                    breakOnWatchdog = true;
                }
            }
        }
    }

    /**
     * Resets all per-call state so nothing from a previous toTarget carries over; the literal
     * 00000000 is an octal zero.
     */
    private void initToTargetStores() {
        breakOnClockswitch = false;
        breakOnSleep = false;
        breakOnWatchdog = false;

        for (int i = 0; i < primedBy.length; i++) {
            primedBy[i] = Integer.MAX_VALUE;
        }

        for (int i = 0; i < isPrimingBP.length; i++) {
            isPrimingBP[i] = false;
        }

        for (int i = 0; i < emulSlots.length; i++) {
            emulSlots[i] = null;
        }

        for (int i = 0; i < NUM_IBPS; i++) {
            for (int j = 0; j < NUM_INST_EMUL_REGS_PER_BP; j++) {
                instBPMem[i][j] = 00000000;
            }
        }

        for (int i = 0; i < NUM_DBPS; i++) {
            for (int j = 0; j < NUM_DATA_EMUL_REGS_PER_BP; j++) {
                dataBPMem[i][j] = 00000000;
            }
        }

        cbtControlMem = 00000000;

        cpStore = dataStore.getControlPointStore();
        numBPs = cpStore.getNumberControlPoints();
    }

    /**
     * A read-modify-write of ICDCON: bits 0, 1 and 3 are recomputed, and every other bit is
     * written back as it was read.
     */
    protected void WritePerihperalMemory() {
        Assembly assembly = dataStore.getAssembly();
        MemoryModel memoryModel = (MemoryModel) assembly.getLookup().lookup(PeripheralMemory.class);
        Memory peripheralMem = memoryModel.GetPhysicalMemory();

        long addr = ICDREG_BASE_ADDR + ICDCON_OFFSET;

        // Read
        long icdconVal = peripheralMem.ReadWord(addr);

        // Set the values accordingly
        if (breakOnClockswitch) {
            icdconVal |= 0x00000001;
        } else {
            icdconVal &= ~0x00000001;
        }
        // Sleep is inverted: bit 1 is set when breakOnSleep is false and cleared when it is true.
        if (!breakOnSleep) {
            icdconVal |= 0x00000002;
        } else {
            icdconVal &= ~0x00000002;
        }
        if (breakOnWatchdog) {
            icdconVal |= 0x00000008;
        } else {
            icdconVal &= ~0x00000008;
        }

        // Write
        peripheralMem.WriteWord(addr, icdconVal);
        ((Subject) peripheralMem).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
    }

    /**
     * Order matters: the fixed-slot passes (stopwatch, AND) run before sequences, which count what
     * is left in each section, and plain breakpoints go last into any remaining slot. OTHER
     * control points are resolved after placement and only affect ICDCON.
     */
    @Override
    public void toTarget() {
        initToTargetStores();
        resolveLineBreakpoints();

        insertStopwatchCPsIntoEmulationSlots();
        insertTupleCPsIntoEmulationSlots();
        insertSequenceCPsIntoEmulationSlots();
        insertRemainingCPsIntoEmulationSlots();

        resolveBreakTypeOtherCps();

        fillEmulMemoryBuffers();

        copyEmulBuffersToMPLABMemory();

        WritePerihperalMemory();
    }
}

/*
 * Adapts the ICD V3 emulation adapter to a 35-word emulation memory layout and encodes the control
 * points in the breakpoint slots into that memory's fields. The constructor points the inherited
 * Field objects at new word offsets, with some new bit positions. fillEmulMemBuf then reads
 * emulSlots and the breakOn flags and sets per-slot OR, AND, sequence, count, event-mode, capture
 * and address fields, plus stopwatch and global break enables. The constructor has to run first,
 * because every set call lands at the offset it assigned.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

public class TargetEmulationAdapterICDV4 extends TargetEmulationAdapterICDV3 {

    /**
     * Create adapter for ICD V4 emulation memory
     */
    public TargetEmulationAdapterICDV4() {
        // Groups B to E are spaced four words apart (B at 10–12, C at 14–16), leaving 13, 17, 21
        // and 25 for the BKDAH words declared below; group A offsets and OFFSET_BKCTRL keep their
        // inherited values.
        OFFSET_BKCCR_B = 10;
        OFFSET_BKCDR_B = 11;
        OFFSET_BKDA_B = 12;
        OFFSET_BKCCR_C = 14;
        OFFSET_BKCDR_C = 15;
        OFFSET_BKDA_C = 16;
        OFFSET_BKCCR_D = 18;
        OFFSET_BKCDR_D = 19;
        OFFSET_BKDA_D = 20;
        OFFSET_BKCCR_E = 22;
        OFFSET_BKCDR_E = 23;
        OFFSET_BKDA_E = 24;
        OFFSET_STPWH = 30;
        OFFSET_STPWL = 31;
        OFFSET_EMCON = 32;
        OFFSET_EMCON2 = 33;
        OFFSET_STBL = 34;
        // 35 words cover offsets 0 through 34, the last being OFFSET_STBL.
        EMUL_MEM_BUF_SIZE = 35;
        // These fields differ from ICD V3
        BKOR_X = new Field(OFFSET_BKCTRL, 15, 0x8000L);
        BKOR_N = new Field(OFFSET_BKCTRL, 14, 0x4000L);
        for (Field F : BKOR_C) F.offset = OFFSET_BKCTRL;
        BKAND_X = new Field(OFFSET_BKCTRL, 7, 0x00000080L);
        for (Field F : BKAND_C) F.offset = OFFSET_BKCTRL;
        // Array index 0 to 4 maps to groups A to E, so each of these arrays needs at least five
        // entries.
        CAPEN[0].offset = OFFSET_BKCCR_A;
        CAPEN[1].offset = OFFSET_BKCCR_B;
        CAPEN[2].offset = OFFSET_BKCCR_C;
        CAPEN[3].offset = OFFSET_BKCCR_D;
        CAPEN[4].offset = OFFSET_BKCCR_E;
        BKC[0].offset = OFFSET_BKCCR_A;
        BKC[1].offset = OFFSET_BKCCR_B;
        BKC[2].offset = OFFSET_BKCCR_C;
        BKC[3].offset = OFFSET_BKCCR_D;
        BKC[4].offset = OFFSET_BKCCR_E;
        BKDV[0].offset = OFFSET_BKCDR_A;
        BKDV[1].offset = OFFSET_BKCDR_B;
        BKDV[2].offset = OFFSET_BKCDR_C;
        BKDV[3].offset = OFFSET_BKCDR_D;
        BKDV[4].offset = OFFSET_BKCDR_E;
        BKPA_HI[0].offset = OFFSET_BKCDR_A;
        BKPA_HI[1].offset = OFFSET_BKCDR_B;
        BKPA_HI[2].offset = OFFSET_BKCDR_C;
        BKPA_HI[3].offset = OFFSET_BKCDR_D;
        BKPA_HI[4].offset = OFFSET_BKCDR_E;
        BKPA[0].offset = OFFSET_BKDA_A;
        BKPA[1].offset = OFFSET_BKDA_B;
        BKPA[2].offset = OFFSET_BKDA_C;
        BKPA[3].offset = OFFSET_BKDA_D;
        BKPA[4].offset = OFFSET_BKDA_E;
        BKDA[0].offset = OFFSET_BKDA_A;
        BKDA[1].offset = OFFSET_BKDA_B;
        BKDA[2].offset = OFFSET_BKDA_C;
        BKDA[3].offset = OFFSET_BKDA_D;
        BKDA[4].offset = OFFSET_BKDA_E;

        // The emulation-control fields move to the EMCON, EMCON2 and STBL words, with the bit and
        // mask given in each constructor.
        WDT_BE = new Field(OFFSET_EMCON, 12, 0x1000L);
        SLPEN = new Field(OFFSET_EMCON, 10, 0x00000400L);
        CKSWEN = new Field(OFFSET_EMCON, 9, 0x00000200L);
        SWFREN = new Field(OFFSET_EMCON2, 7, 0x00000080L);
        SWTEN = new Field(OFFSET_EMCON2, 6, 0x00000040L);
        BPADEN = new Field(OFFSET_STBL, 8, 0x00000100L);
        STBL = new Field(OFFSET_STBL, 0, 0x000000FFL);

    }

    /**
     * Read current values from control point, stuff into emulation memory
     */
    @Override
    protected void fillEmulMemBuf() {
        // BKOR_N becomes 1 as soon as any used slot is in an AND group; one match settles it, so
        // the loop stops there.
        BKOR_X.set(0);
        BKOR_N.set(0);
        ControlPoint cp;
        for (int c = 0; c < emulSlotsUsed; c++) {
            cp = emulSlots[c];
            if (cp != null && inAnd(cp) != false) {
                BKOR_N.set(1);
                break;
            }
        }
        ECOND_A.set(0);
        for (int c = 0; c < emulSlotsUsed; c++) {
            cp = emulSlots[c];
            if (cp == null) { // slot 0 stays empty when only a stopwatch start is set
                BEM_C[c].set(15);
                PCNT_C[c].set(3);
                continue;
            }
            // A slot feeds the OR break when it halts by itself (not in an AND group or sequence)
            // or when it starts a sequence.
            if ((cp.getHaltOnCondition() && !inAnd(cp) && !inSequence(cp)) || firstInSequence(cp)) {
                BKOR_C[c].set(1);
            } else {
                BKOR_C[c].set(0);
            }

            if (inAnd(cp) != false) {
                BKAND_C[c].set(1);
            } else {
                BKAND_C[c].set(0);
            }

            // If in-sequence but not the last used slot, set base condition if next slot has same inSequence
            // Otherwise clear base condition
            if (inSequence(cp) && c != emulSlotsUsed - 1 && (emulSlots[c + 1].getInSequence() == cp.getInSequence())) {
                BCOND_C[c].set(1);
            } else {
                BCOND_C[c].set(0);
            }

            // A delay count (2) wins over a pass count (1); a delay of Integer.MAX_VALUE counts as
            // no delay.
            if (cp.getDelayCount() > 0 && cp.getDelayCount() != Integer.MAX_VALUE) {
                PCNT_C[c].set(2);
            } else if (cp.getPassCount() > 0) {
                PCNT_C[c].set(1);
            } else {
                PCNT_C[c].set(0);
            }

            // Only the low four bits of the event mode are stored.
            long BEM = determineBEM(cp);
            BEM_C[c].set(BEM & 0xF);
            if (cp.getDataCapture()) {
                CAPEN[c].set(1);
                // Data capture overrides the OR bit set above, so this must follow that
                // assignment.
                BKOR_C[c].set(0);
                BPADEN.set(1);
                STBL.set(1);
            } else {
                CAPEN[c].set(0);
            }

            int passCount = cp.getPassCount();
            int delayCount = cp.getDelayCount();
            // A value of 0 or Integer.MAX_VALUE means the count is absent; with neither count
            // present, BKC is left as it was.
            if (delayCount == Integer.MAX_VALUE || delayCount == 0) {
                if (passCount == Integer.MAX_VALUE || passCount == 0) {
                    // no counts
                } else {
                    BKC[c].set(passCount);
                }
            } else {
                BKC[c].set(delayCount);
            }

            // The match value and the high address bits share the BKCDR word, so only one of them
            // is written.
            if (cp.getMatchBP()) {
                BKDV[c].set(cp.getMatch());
            } else {
                long highBP = (cp.getBreakAddress() >> 16);
                BKPA_HI[c].set(highBP);
            }

            // For an address of 0x123456, BKPA gets 0x3456 and BKDAH gets 0x12.
            long BKPAL = cp.getBreakAddress() & 0xFFFF;
            BKPA[c].set(BKPAL);
            long BKPAH = cp.getBreakAddress() & MASK_BKPA_HI;
            BKDAH[c].set(BKPAH >> 16);
        }

        SWTEN.set(0);
        SWFREN.set(0);
        // Only slots 0 and 1 can enable the stopwatch, so emulSlots must hold at least two
        // entries; SWFREN is always left at 0 here.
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
        for (int c = emulSlotsUsed; c < MAX_BPS; c++) { // rest of slots unused
            BEM_C[c].set(15);
            PCNT_C[c].set(3);
        }

        // CKSWEN and SLPEN are active low, so 0 enables the break, while WDT_BE is active high.
        if (breakOnClockswitch) {
            CKSWEN.set(0); // active low
        } else {
            CKSWEN.set(1);
        }
        if (breakOnSleep) {
            SLPEN.set(0);
        } else {
            SLPEN.set(1); // active low
        }
        if (breakOnWatchdog) {
            WDT_BE.set(1);
        } else {
            WDT_BE.set(0);
        }
    }
    protected static int OFFSET_BKDAH_A = 9;
    protected static int OFFSET_BKDAH_B = 13;
    protected static int OFFSET_BKDAH_C = 17;
    protected static int OFFSET_BKDAH_D = 21;
    protected static int OFFSET_BKDAH_E = 25;
    /**
     * Each BKDAH Field starts at bit 0 with a 16-bit mask, but fillEmulMemBuf only writes the 8
     * bits that MASK_BKPA_HI keeps.
     */
    protected final Field[] BKDAH = {
        new Field(OFFSET_BKDAH_A, 0x00000000, 0xFFFF),
        new Field(OFFSET_BKDAH_B, 0x00000000, 0xFFFF),
        new Field(OFFSET_BKDAH_C, 0x00000000, 0xFFFF),
        new Field(OFFSET_BKDAH_D, 0x00000000, 0xFFFF),
        new Field(OFFSET_BKDAH_E, 0x00000000, 0xFFFF)
    };
    /**
     * Keeps bits 16 to 23 of the break address.
     */
    protected long MASK_BKPA_HI = 0x00FF0000;
}

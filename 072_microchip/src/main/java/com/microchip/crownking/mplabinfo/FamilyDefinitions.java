/*
 * Classifies devices into families and subfamilies by bit masks in a long: each Family owns a
 * range of bits, each SubFamily owns a single bit, and a subfamily belongs to a family when their
 * masks overlap. Family answers which subfamilies it contains through that overlap test. It
 * answers its word width and instruction features through fixed case lists. SubFamily finds its
 * parent family once, in its constructor, by scanning the Family constants in declaration order.
 * Both enums read the private mask constants of the outer class while their constants are being
 * built.
 */
package com.microchip.crownking.mplabinfo;

import java.util.ArrayList;
import java.util.List;

public class FamilyDefinitions {

    /**
     * toString gives each family a display label; UNKNOWN keeps the default enum name.
     */
    public enum Family {
        Baseline(FAM_MASK_FOR_BASELINE) {
            @Override
            public String toString() { return "Baseline 8-bit MCUs (PIC10/12/16)"; }
        },
        Midrange(FAM_MASK_FOR_MIDRANGE) {
            @Override
            public String toString() { return "Mid-Range 8-bit MCUs (PIC12/16/MCP)"; }
        },
        PIC18(FAM_MASK_FOR_PIC18) {
            @Override
            public String toString() { return "Advanced 8-bit MCUs (PIC18)"; }
        },
        PIC24(FAM_MASK_FOR_PIC24) {
            @Override
            public String toString() { return "16-bit MCUs (PIC24)"; }
        },
        DSPIC30(FAM_MASK_FOR_DSPIC30) {
            @Override
            public String toString() { return "16-bit DSCs (dsPIC30)"; }
        },
        DSPIC33(FAM_MASK_FOR_DSPIC33) {
            @Override
            public String toString() { return "16-bit DSCs (dsPIC33)"; }
        },
        DSPIC33A(FAM_MASK_FOR_DSPIC33A) {
            @Override
            public String toString() { return "32-bit DSCs (dsPIC33A)"; }
        },
        PIC32(FAM_MASK_FOR_PIC32) {
            @Override
            public String toString() { return "32-bit MCUs (PIC32)"; }
        },
        ARM32BIT(FAM_MASK_FOR_ARM32BIT) {
            @Override
            public String toString() { return "32-bit ARM MCUs and MPUs"; }
        },
        HCS(FAM_MASK_FOR_HCS) {
            @Override
            public String toString() { return "KeeLoq (HCS)"; }
        },
        SEE(FAM_MASK_FOR_SEE) {
            @Override
            public String toString() { return "Serial EEPROMs"; }
        },
        SST(FAM_MASK_FOR_SST) {
            @Override
            public String toString() { return "Silicon Storage Technology"; }
        },
        AVR(FAM_MASK_FOR_AVR) {
            @Override
            public String toString() { return "8-bit AVR MCUs"; }
        },
        UNKNOWN(FAM_MASK_FOR_UNKNOWN);
        private long mask;
        private Family(long val) { this.mask = val; }
        public long getMask() {
            return this.mask;
        }
        /**
         * Any shared bit counts. For example, PIC18 (0x000ff000) with PIC18K (0x00008000) gives
         * 0x00008000, so true; PIC18 with Midrange (0x10) gives 0, so false.
         */
        public boolean hasSubFamily(SubFamily sub) {
            return (sub.getMask() & this.mask) != 0L;
        }
        /**
         * Walks every SubFamily in declaration order and keeps those whose mask overlaps this one,
         * so the list follows the SubFamily declarations; PIC18 yields PIC18, PIC18EGG, PIC18J and
         * PIC18K.
         */
        public List<SubFamily> getSubFamilies() {
            List<SubFamily> res = new ArrayList<>();
            for (SubFamily sub: SubFamily.values ()) {
                if ((sub.getMask() & this.mask) != 0L) {
                    res.add(sub);
                }
            }
            return res;
        }
        /**
         * The listed cases set res and fall through to the empty default, so only those constants
         * return true and every other family returns false; the other width and feature checks use
         * the same pattern.
         */
        public boolean is8Bit() {
            boolean res = false;
            switch(this) {
                case PIC18:
                case Baseline:
                case Midrange:
                    res = true;
                default:
            }
            return res;
        }
        public boolean is16Bit() {
            boolean res = false;
            switch(this) {
                case PIC24:
                case DSPIC30:
                case DSPIC33:
                    res = true;
                default:
            }
            return res;
        }
        public boolean hasDSPicInstructions() {
            boolean res = false;
            switch(this) {
                case DSPIC30:
                case DSPIC33:
                    res = true;
                default:
            }
            return res;
        }
        /**
         * Only PIC32 reaches the case that sets true.
         */
        public boolean is32Bit() {
            boolean res = false;
            switch(this) {
                case PIC32:
                    res = true;
                default:
            }
            return res;
        }
    }
    /**
     * Each subfamily mask is one bit lying inside the bit range of some family mask, which is what
     * lets getFamily and Family.getSubFamilies agree with each other.
     */
    public enum SubFamily {
        Baseline(SUBFAM_MASK_FOR_BASELINE),
        BaselineEnh(SUBFAM_MASK_FOR_BASELINE_ENH),
        Midrange(SUBFAM_MASK_FOR_MIDRANGE),
        MidrangeEnh(SUBFAM_MASK_FOR_MIDRANGE_ENH),
        PIC18(SUBFAM_MASK_FOR_PIC18),
        PIC18EGG(SUBFAM_MASK_FOR_PIC18_EGG),
        PIC18J(SUBFAM_MASK_FOR_PIC18J),
        PIC18K(SUBFAM_MASK_FOR_PIC18K),
        PIC24H(SUBFAM_MASK_FOR_PIC24H),
        PIC24F(SUBFAM_MASK_FOR_PIC24F),
        PIC24F_EDS(SUBFAM_MASK_FOR_PIC24F_EDS),
        PIC24EP(SUBFAM_MASK_FOR_PIC24EP),
        DSPIC30(SUBFAM_MASK_FOR_DSPIC30),
        DSPIC30SMPS(SUBFAM_MASK_FOR_DSPIC30_SMPS),
        DSPIC33(SUBFAM_MASK_FOR_DSPIC33),
        DSPIC33LIGHT(SUBFAM_MASK_FOR_DSPIC33_LIGHT),
        DSPIC33A(SUBFAM_MASK_FOR_DSPIC33A),
        PIC32A(SUBFAM_MASK_FOR_PIC32A),
        PIC32(SUBFAM_MASK_FOR_PIC32),
        PIC32MZ(SUBFAM_MASK_FOR_PIC32MZ),
        MEC(SUBFAM_MASK_FOR_MEC),
        PIC32MM(SUBFAM_MASK_FOR_PIC32MM),
        PIC32WK(SUBFAM_MASK_FOR_PIC32WK),
        HCS(SUBFAM_MASK_FOR_HCS),
        SEE(SUBFAM_MASK_FOR_SEE),
        SST(SUBFAM_MASK_FOR_SST),
        UNKNOWN(SUBFAM_MASK_FOR_UNKNOWN);
        private long mask;
        private Family fam;
        /**
         * Picks the first Family in declaration order whose mask overlaps val and stops there, so
         * when two families share a bit the earlier one wins; if none overlaps, fam stays null.
         * Example: MidrangeEnh (0x20) misses Baseline (0x0f) and matches Midrange (0xff0).
         */
        private SubFamily(long val) {
            this.mask = val;
            for (Family f: Family.values()) {
                if ((f.getMask() & val) != 0L) {
                    this.fam = f;
                    break;
                }
            }
        }
        public long getMask() {
            return this.mask;
        }
        public Family getFamily() {
            return fam;
        }
        /**
         * Same fall-through pattern as the Family checks: only PIC18EGG, PIC18J and PIC18K return
         * true, and plain PIC18 returns false.
         */
        public boolean hasPIC18ExtendedInstructionSet() {
            boolean res = false;
            switch(this) {
                case PIC18EGG:
                case PIC18J:
                case PIC18K:
                    res = true;
                default:
            }
            return res;
        }
    }
    /**
     * These are compile-time constants, so the nested enums can use them in their constructors
     * even though they are declared after the enums. Family masks are contiguous bit ranges; for
     * example, 0x00000ff0 covers bits 4 to 11.
     */
    private static final long FAM_MASK_FOR_BASELINE        = 0x0000000f;
    private static final long FAM_MASK_FOR_MIDRANGE        = 0x00000ff0;
    private static final long FAM_MASK_FOR_PIC18           = 0x000ff000;
    private static final long FAM_MASK_FOR_PIC24           = 0x0ff00000L;
    /**
     * The L suffix matters here: without it, 0xf0000000 is a negative int that widens to
     * 0xfffffffff0000000 and would overlap every higher family mask.
     */
    private static final long FAM_MASK_FOR_DSPIC30         = 0xf0000000L;
    private static final long FAM_MASK_FOR_DSPIC33         = 0xff00000000L;
    private static final long FAM_MASK_FOR_PIC32           = 0xff0000000000L;
    private static final long FAM_MASK_FOR_HCS             = 0x3000000000000L;
    private static final long FAM_MASK_FOR_SEE             = 0x4000000000000L;
    private static final long FAM_MASK_FOR_SST             = 0x4000000000000L;
    private static final long FAM_MASK_FOR_DSPIC33A        = 0xf0000000000000L;
    private static final long FAM_MASK_FOR_ARM32BIT        = 0xf00000000000000L;
    private static final long FAM_MASK_FOR_AVR             = 0x1000000000000000L;
    /**
     * Bit 62 is shared only with SubFamily UNKNOWN; no other family or subfamily mask touches it.
     */
    private static final long FAM_MASK_FOR_UNKNOWN         = 0x4000000000000000L;
    /**
     * Each subfamily mask sets one bit inside a family range; for example, PIC18 0x1000 and
     * PIC18EGG 0x2000 both fall inside 0x000ff000.
     */
    private static final long SUBFAM_MASK_FOR_BASELINE     = 0x00000001L;
    private static final long SUBFAM_MASK_FOR_BASELINE_ENH = 0x00000002L;
    private static final long SUBFAM_MASK_FOR_MIDRANGE     = 0x00000010L;
    private static final long SUBFAM_MASK_FOR_MIDRANGE_ENH = 0x00000020L;
    private static final long SUBFAM_MASK_FOR_PIC18        = 0x00001000L;
    private static final long SUBFAM_MASK_FOR_PIC18_EGG    = 0x00002000L;
    private static final long SUBFAM_MASK_FOR_PIC18J       = 0x00004000L;
    private static final long SUBFAM_MASK_FOR_PIC18K       = 0x00008000L;
    private static final long SUBFAM_MASK_FOR_PIC24H       = 0x00100000L;
    private static final long SUBFAM_MASK_FOR_PIC24F       = 0x00200000L;
    private static final long SUBFAM_MASK_FOR_PIC24F_EDS   = 0x00400000L;
    private static final long SUBFAM_MASK_FOR_PIC24EP      = 0x00800000L;
    private static final long SUBFAM_MASK_FOR_DSPIC30      = 0x10000000L;
    private static final long SUBFAM_MASK_FOR_DSPIC30_SMPS = 0x20000000L;
    private static final long SUBFAM_MASK_FOR_DSPIC33      = 0x100000000L;
    private static final long SUBFAM_MASK_FOR_DSPIC33_LIGHT= 0x200000000L;
    private static final long SUBFAM_MASK_FOR_PIC32        = 0x000010000000000L;
    private static final long SUBFAM_MASK_FOR_PIC32MZ      = 0x000020000000000L;
    private static final long SUBFAM_MASK_FOR_MEC          = 0x000040000000000L;
    private static final long SUBFAM_MASK_FOR_PIC32MM      = 0x000080000000000L;
    private static final long SUBFAM_MASK_FOR_PIC32WK      = 0x000100000000000L;
    private static final long SUBFAM_MASK_FOR_DSPIC33A     = 0x010000000000000L;
    private static final long SUBFAM_MASK_FOR_PIC32A       = 0x020000000000000L;
    private static final long SUBFAM_MASK_FOR_HCS          = 0x001000000000000L;
    private static final long SUBFAM_MASK_FOR_SEE          = 0x004000000000000L;
    private static final long SUBFAM_MASK_FOR_SST          = 0x004000000000000L;
    private static final long SUBFAM_MASK_FOR_UNKNOWN      = 0x4000000000000000L;


    public static String[] listOfSMPSParts =
    {
    "DSPIC30f1010",
    "DSPIC30f2020",
    "DSPIC30f2020PS",
    "DSPIC30f2021",
    "DSPIC30f2022",
    "DSPIC30f2023",
    };
}

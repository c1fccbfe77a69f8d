/*
 * Converts raw pointer values read from a debug target into target addresses and memory spaces,
 * using the pointer address class that the ELF info attaches to a pointer's parent symbol. A class
 * ID is a 64-bit long: the top bits hold the architecture family and subfamily, and the low byte
 * holds the class number. The public entry points reduce an ID to its family-plus-class form
 * through ePointerAddressClasses.get, then dispatch to one private calc_ helper or memory-type
 * helper per class. Some classes also need a base offset from the ELF info or an extra register
 * value supplied by the caller. The helpers share no state; every method is static and works only
 * on its arguments.
 */
package com.microchip.mplab.mdbcore.common.debug;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ELFPointerClassInfo;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;

import java.util.HashMap;

public class PointerAddressClassSupport {

    /**
     * Bit layout for class IDs: the top byte gives the base family (8-, 16- or 32-bit), the bits
     * selected by e_archSubFamMask narrow it to a subfamily, and e_archClassMask selects the class
     * number in the low byte. The three mask entries are also listed here, so they are added to
     * the lookup map like the other entries.
     */
    public enum ePointerClassArchitectureFlags {
        e_arch8bit          ( 0x1000000000000000L ),
        e_arch8bitPIC12     ( 0x1000100000000000L ),
        e_arch8bitPIC12E    ( 0x1000200000000000L ),
        e_arch8bitPIC12IE   ( 0x1000400000000000L ),
        e_arch8bitPIC14     ( 0x1000800000000000L ),
        e_arch8bitPIC14E    ( 0x1001100000000000L ),
        e_arch16bit         ( 0x2000000000000000L ),
        e_arch16bit_EP      ( 0x2000100000000000L ),
        e_arch32bit         ( 0x4000000000000000L ),
        e_archUnknown       ( 0x8000000000000000L ),
        e_archClassMask     ( 0x00000000000000FFL ),
        e_archBaseMask      ( 0xFF000000000000FFL ),
        e_archSubFamMask    ( 0xFFFFF00000000000L );

        private long value;

        ePointerClassArchitectureFlags (long val) {
                value = val;
        }

        private static final HashMap<Long, ePointerClassArchitectureFlags> hashmap = new HashMap<Long, ePointerClassArchitectureFlags>();
        static {
                for (ePointerClassArchitectureFlags elem : values()) {
                        hashmap.put(elem.value, elem);
                }
        }

        /**
         * Looks up an exact flag value, so a combined class ID such as e_arch8bit | 0x1E is not
         * found and yields e_archUnknown.
         */
        public static ePointerClassArchitectureFlags get(long arch) {
            ePointerClassArchitectureFlags temp = hashmap.get(arch);
            if (temp == null) {
                    temp = e_archUnknown;
            }
            return  temp;
        }

        public long value() {
            return value;
        }
    };

    /**
     * Family bits OR'ed with a class number to build each ePointerAddressClasses ID below.
     */
    static final long archFlag8bit 		= ePointerClassArchitectureFlags.e_arch8bit.value();
    static final long archFlag16bit 	= ePointerClassArchitectureFlags.e_arch16bit.value();


    /**
     * Each ID is a family flag OR'ed with a class number in the low byte. The 8-bit and 16-bit
     * groups reuse low-byte numbers, so the family bits are needed to tell them apart, and
     * e_pUNKNOWN carries no family bits at all.
     */
    public enum ePointerAddressClasses {
            // 8-bit architecture classes
            e_pVOID1        ( archFlag8bit | 0x1 ),
            e_pVOID2        ( archFlag8bit | 0x2 ),
            e_pVOID3        ( archFlag8bit | 0x3 ),
            e_pBANKA0       ( archFlag8bit | 0x4 ),
            e_pBANKA2       ( archFlag8bit | 0x5 ),
            e_pBANKA4       ( archFlag8bit | 0x6 ),
            e_pBANKA6       ( archFlag8bit | 0x7 ),
            e_pBANKA8       ( archFlag8bit | 0x8 ),
            e_pBANKA10      ( archFlag8bit | 0x9 ),
            e_pBANKA12      ( archFlag8bit | 0xA ),
            e_pBANKA14      ( archFlag8bit | 0xB ),
            e_pBANKA16      ( archFlag8bit | 0xC ),
            e_pBANKA18      ( archFlag8bit | 0xD ),
            e_pBANKA20      ( archFlag8bit | 0xE ),
            e_pBANKA22      ( archFlag8bit | 0xF ),
            e_pBANKA24      ( archFlag8bit | 0x10),
            e_pBANKA26      ( archFlag8bit | 0x11),
            e_pBANKA28      ( archFlag8bit | 0x12),
            e_pBANKA30      ( archFlag8bit | 0x13),
            e_pBANKB0       ( archFlag8bit | 0x14),
            e_pBANKB8       ( archFlag8bit | 0x15),
            e_pBANKB16      ( archFlag8bit | 0x16),
            e_pBANKB24      ( archFlag8bit | 0x17),
            e_pCODE1b       ( archFlag8bit | 0x18),
            e_pCODE2b       ( archFlag8bit | 0x19),
            e_pMIXED2c      ( archFlag8bit | 0x1A),
            e_pFUNC1        ( archFlag8bit | 0x1B),
            e_pEEPROM       ( archFlag8bit | 0x1C),
            e_pACCESS       ( archFlag8bit | 0x1D),
            e_pBANK0        ( archFlag8bit | 0x1E),
            e_pCODE1a       ( archFlag8bit | 0x1F),
            e_pCODE2a       ( archFlag8bit | 0x20),
            e_pCODE3        ( archFlag8bit | 0x21),
            e_pMIXED2a      ( archFlag8bit | 0x22),
            e_pMIXED2b      ( archFlag8bit | 0x23),
            e_pMIXED3       ( archFlag8bit | 0x24),
            e_pFUNC2        ( archFlag8bit | 0x25),
            e_pFUNC3        ( archFlag8bit | 0x26),
            e_pBANKN        ( archFlag8bit | 0x27),

            // 16-bit architecture classes
            e_pPSV          ( archFlag16bit | 0x1 ),
            e_pPROG         ( archFlag16bit | 0x2 ),
            e_pPMP          ( archFlag16bit | 0x3 ),
            e_pEXTERNAL     ( archFlag16bit | 0x4 ),
            e_pEDS          ( archFlag16bit | 0x5 ),
            e_pPACK_UPPER_BYTE    ( archFlag16bit | 0x6 ),

            // unknown
            e_pUNKNOWN      ( 0xFF );


        private long value;

        ePointerAddressClasses (long val) {
                value = val;
        }

        private static final HashMap<Long, ePointerAddressClasses> hashmap = new HashMap<Long, ePointerAddressClasses>();
        static {
                for (ePointerAddressClasses elem : values()) {
                        hashmap.put(elem.value, elem);
                }
        }

        /**
         * Strips the subfamily bits before the lookup, so every subfamily maps to its base-family
         * class. For example, 0x1000800000000021 & 0xFF000000000000FF gives 0x1000000000000021,
         * which is e_pCODE3. Any ID with no matching entry, including 0, gives e_pUNKNOWN.
         */
        public static ePointerAddressClasses get(long classID) {
            long t = classID & ePointerClassArchitectureFlags.e_archBaseMask.value();
            ePointerAddressClasses temp = hashmap.get(classID & ePointerClassArchitectureFlags.e_archBaseMask.value());
            if (temp == null) {
                    temp = e_pUNKNOWN;
            }
            return  temp;
        }

        public long value() {
            return value;
        }
    };

    /**
     * Compiler symbol names tied to pointer classes; eDefault's empty string stands for "no
     * symbol".
     */
    public enum eCompilerSymbols {
        e_fpbase            ( "fpbase" ),
        e__smallconst       ( "__smallconst" ),
        e__mediumconst      ( "__mediumconst" ),
        e__accesstop        ( "__accesstop" ),
        e__ramtop           ( "__ramtop" ),
        e__stringtab        ( "__stringtab" ),
        e__stringbase       ( "__stringbase" ),
        e___latbis          ( "___latbits" ),
        e___extmem_base     ( "___extmem_base" ),
        eDefault            ( "" );

        private String value;

        eCompilerSymbols (String val) {
                value = val;
        }

        private static final HashMap<String, eCompilerSymbols> hashmap = new HashMap<String, eCompilerSymbols>();
        static {
                for (eCompilerSymbols elem : values()) {
                        hashmap.put(elem.value, elem);
                }
        }
        /**
         * An unrecognised name falls back to eDefault, the same result as asking for the empty
         * string.
         */
        public static eCompilerSymbols get(String val) {
            eCompilerSymbols temp = hashmap.get(val);
            if (temp == null) {
                    temp = eDefault;
            }
            return  temp;
        }

        public String value() {
            return value;
        }
    };


    /**
     * These four compare the whole ID, so an ID carrying extra subfamily bits does not match even
     * if get() would map it to the same class.
     */
    public static boolean isPSVPointerClass (long pointerClassID) { return (pointerClassID == ePointerAddressClasses.e_pPSV.value()); }
    public static boolean isEDSPointerClass (long pointerClassID) { return (pointerClassID == ePointerAddressClasses.e_pEDS.value()); }
    public static boolean isPMPPointerClass (long pointerClassID) { return (pointerClassID == ePointerAddressClasses.e_pPMP.value()); }
    public static boolean isPROGPointerClass (long pointerClassID) { return (pointerClassID == ePointerAddressClasses.e_pPROG.value()); }

    /**
     * True only for an 8-bit ID with no subfamily bits set. For example, 0x1000000000000018 masks
     * to 0x1000000000000000 and matches, while 0x1000800000000018 masks to 0x1000800000000000 and
     * does not.
     */
    public static boolean isPIC18 (long pointerClassID) { return ((pointerClassID & ePointerClassArchitectureFlags.e_archSubFamMask.value()) == ePointerClassArchitectureFlags.e_arch8bit.value()); }
    /**
     * The subfamily tests below require every bit of the family flag to be present in the ID;
     * other bits are ignored.
     */
    public static boolean isPIC14E (long pointerClassID) { return ((pointerClassID & ePointerClassArchitectureFlags.e_arch8bitPIC14E.value()) == ePointerClassArchitectureFlags.e_arch8bitPIC14E.value()); } // PIC14E family
    public static boolean isPIC14 (long pointerClassID) { return ((pointerClassID & ePointerClassArchitectureFlags.e_arch8bitPIC14.value()) == ePointerClassArchitectureFlags.e_arch8bitPIC14.value()); } // PIC14 family
    public static boolean isPIC12 (long pointerClassID) { return ((pointerClassID & ePointerClassArchitectureFlags.e_arch8bitPIC12.value()) == ePointerClassArchitectureFlags.e_arch8bitPIC12.value()); } // PIC12 family
    public static boolean isPIC12E (long pointerClassID) { return ((pointerClassID & ePointerClassArchitectureFlags.e_arch8bitPIC12E.value()) == ePointerClassArchitectureFlags.e_arch8bitPIC12E.value()); } // PIC12E family
    public static boolean isPIC12IE (long pointerClassID) { return ((pointerClassID & ePointerClassArchitectureFlags.e_arch8bitPIC12IE.value()) == ePointerClassArchitectureFlags.e_arch8bitPIC12IE.value()); } // PIC12IE family

    /**
     * Chooses the largest constant-data offset by subfamily. PIC14E is tested first because its
     * flag contains the PIC12 bit, so a PIC14E ID would also pass isPIC12 and get the 9-bit size
     * if the order were swapped.
     */
    private static long getProgramConstDataSize(long pointerClassID) {
        if (isPIC14E(pointerClassID)) {
            return 0x7fff; // 15-bit size
        }
        if (isPIC14(pointerClassID)) {
            return 0x7ff; // 11-bit size
        }
        if (isPIC12(pointerClassID) || isPIC12E(pointerClassID) || isPIC12IE(pointerClassID)) {
            return 0x1ff; // 9-bit size
        }

        return 0xffff; // 16-bit size
    }

    /**
     * Names the compiler symbol tied to a pointer class, or returns the empty string when the
     * class has none. The switch uses the masked class, but the PIC14E test sees the full ID, so
     * subfamily bits decide between "__stringbase" and the empty string for the CODE1b, CODE2b and
     * MIXED2c classes.
     */
    public static String getCompilerMemOffsetSymbols(long pointerClass) {
        switch (ePointerAddressClasses.get(pointerClass)) {
            case e_pCODE1a:
                return eCompilerSymbols.e__smallconst.value();
            case e_pCODE2a:
                return eCompilerSymbols.e__mediumconst.value();
            case e_pACCESS:
                return eCompilerSymbols.e__accesstop.value();
            case e_pCODE1b:
            case e_pCODE2b:
            case e_pMIXED2c:
                return (isPIC14E(pointerClass) ? eCompilerSymbols.eDefault.value() : eCompilerSymbols.e__stringbase.value());
            case e_pMIXED2a:
            case e_pMIXED2b:
                return eCompilerSymbols.e__ramtop.value();
            case e_pFUNC1:
                return eCompilerSymbols.e_fpbase.value();
            case e_pCODE3:
                return eCompilerSymbols.e___extmem_base.value();

            default:
                return eCompilerSymbols.eDefault.value();
        }
    }

    /**
     * Shifts a pointer into its bank from the class number's distance to the first class of the
     * group. For BANKA, each step adds 2 << 7: e_pBANKA6 has low byte 0x7, so the offset is (7 -
     * 4) * 2 = 6 and the result is parent + 0x300. For BANKB, each step adds 8 << 5: e_pBANKB8
     * (0x15) gives (0x15 - 0x14) * 8 = 8, so 0x20 becomes 0x120.
     */
    private static long calc_pBANKXn_TargetAddress(long pointerClass, long parentPtrValue) {
        long retval;

        long bankBase, pBankn, offset;
        switch (ePointerAddressClasses.get(pointerClass)) {
            case e_pBANKA0:
            case e_pBANKA2:
            case e_pBANKA4:
            case e_pBANKA6:
            case e_pBANKA8:
            case e_pBANKA10:
            case e_pBANKA12:
            case e_pBANKA14:
            case e_pBANKA16:
            case e_pBANKA18:
            case e_pBANKA20:
            case e_pBANKA22:
            case e_pBANKA24:
            case e_pBANKA26:
            case e_pBANKA28:
            case e_pBANKA30:
                bankBase = (ePointerAddressClasses.e_pBANKA0.value() & 0x000000FF);
                // The low byte of the incoming ID equals the matched case's number, because get()
                // keeps the low byte when it masks.
                pBankn = (pointerClass & ePointerClassArchitectureFlags.e_archClassMask.value());
                offset = (pBankn - bankBase)*2;
                retval = parentPtrValue + (offset << 7);
                break;
            case e_pBANKB0:
            case e_pBANKB8:
            case e_pBANKB16:
            case e_pBANKB24:
                bankBase = (ePointerAddressClasses.e_pBANKB0.value() & 0x000000FF);
                pBankn = (pointerClass & ePointerClassArchitectureFlags.e_archClassMask.value());
                offset = (pBankn - bankBase)*8;
                retval = parentPtrValue + (offset << 5);
                break;
            default:
                retval = parentPtrValue;
        }
        return retval;
    }

    /**
     * Plain addition: the pointer is an offset from the supplied base.
     */
    private static long calc_pCODEXa_TargetAddress(long targetBaseOffset, long parentPtrValue) {
        return targetBaseOffset + parentPtrValue;
    }

    /**
     * Returns PIC18 pointers unchanged. For other subfamilies, values at or above 0x8000 lose that
     * bias and are kept to 32 bits, so 0x8123 becomes 0x123.
     */
    private static long calc_pCODE2b_TargetAddress(long pointerClass, ISymbol.eSymbolMemory parentMemory, long targetBaseOffset, long parentPtrValue) {
        getTargetMemoryType(pointerClass, parentMemory, parentPtrValue);
        if (isPIC18(pointerClass)) {
            return parentPtrValue;
        }
        if (parentPtrValue >= 0x8000) {
            return (((parentPtrValue - 0x8000) & 0x00000000ffffffffL));
        }
        return parentPtrValue;
    }

    /**
     * Values from 0x200000 up are file-register pointers and are rebased to zero, so 0x200050
     * becomes 0x50. Program-memory values pass through unchanged.
     */
    private static long calc_pMIXED3_TargetAddress(long pointerClass, ISymbol.eSymbolMemory parentMemory, long parentPtrValue) {
        ISymbol.eSymbolMemory mem = getTargetMemoryType(pointerClass, parentMemory, parentPtrValue);
        if (mem == ISymbol.eSymbolMemory.PROGRAM) {
            return parentPtrValue;
        }
        if (mem == ISymbol.eSymbolMemory.FILE_REGISTER) {
            return (((parentPtrValue - 0x200000) & 0x00000000ffffffffL));
        }
        return parentPtrValue;
    }

    /**
     * Program-memory values (0x8000 and up) are rebased onto the base offset. For example, with
     * base 0x1000, 0x8010 becomes 0x1010. Data-memory values pass through unchanged.
     */
    private static long calc_pMIXED2c_TargetAddress(long pointerClass, ISymbol.eSymbolMemory parentMemory, long targetBaseOffset, long parentPtrValue) {
        ISymbol.eSymbolMemory mem = getTargetMemoryType(pointerClass, parentMemory, parentPtrValue);
        if (mem == ISymbol.eSymbolMemory.PROGRAM) {
            return (((parentPtrValue + targetBaseOffset - 0x8000) & 0x00000000ffffffffL));
        }
        if (mem == ISymbol.eSymbolMemory.FILE_REGISTER) {
            return parentPtrValue;
        }
        return parentPtrValue;
    }

    /**
     * The memory space comes from comparing the pointer with the base offset, not from fixed
     * thresholds. A negative upper table pointer value is treated as 0, so it only ever adds a
     * non-negative amount.
     */
    private static long calc_pMIXED2x_TargetAddress(long pointerClass, ISymbol.eSymbolMemory parentMemory, long TBLPTRU_value, long targetBaseOffset, long parentPtrValue) {
        ISymbol.eSymbolMemory mem = getOffsetBasedTargetMemoryType(pointerClass, parentMemory, targetBaseOffset, parentPtrValue);
        if (TBLPTRU_value < 0) {
            TBLPTRU_value = 0;
        }

        switch (ePointerAddressClasses.get(pointerClass)) {
            case e_pMIXED2b:
                // program addresses get the upper table pointer byte added
                if (mem == ISymbol.eSymbolMemory.PROGRAM) {
                    // For example, TBLPTRU 1 and pointer 0x0500 give 0x10500.
                    return (        (parentPtrValue + (TBLPTRU_value << 16)) & 0x00000000ffffffffL);
                } else {
                    return parentPtrValue;
                }

            // e_pMIXED2a shares the default path and leaves the pointer as it is.
            case e_pMIXED2a:

            default:
                return parentPtrValue;
        }
    }

    /**
     * The bound comes in through targetBaseOffset, which the dispatcher passes unchanged for
     * e_pACCESS.
     */
    private static long calc_pACCESS_TargetAddress(long targetBaseOffset, long parentPtrValue) {
        // Values at or above the access bound are moved into bank 15 SFR space, for
        // example 0x80 with bound 0x60 becomes 0xF80 and 0x5F stays 0x5F.
        if (  parentPtrValue  >= targetBaseOffset ) {
            return parentPtrValue + 0x0f00;
        } else if (  parentPtrValue  < targetBaseOffset ) {
            return parentPtrValue;
        }
        return parentPtrValue;
    }

    /**
     * Reads only the first pointer class and its base offset from the parent's ELF info. With no
     * parent, the pointer is returned as it is. With no ELF info, the class stays 0, which maps to
     * e_pUNKNOWN and also returns the pointer unchanged.
     */
    public static long calcPointerAddressClassTargetAddress(ISymbol pointerParent, long RequiredRegister_value, long parentPtrValue){
        long pointerClass = 0, targetBaseOffset = 0;
        if (pointerParent != null) {
            ELFPointerClassInfo epci = pointerParent.getELFPointerClassInfo();
            if (epci != null) {
                pointerClass = epci.getFirstPointerClass();
                targetBaseOffset = epci.getFirstPointerClassBaseOffset();
            }
            ISymbol.eSymbolMemory parentMemory = pointerParent.Memory();
            return calcPointerAddressClassTargetAddress(pointerClass, RequiredRegister_value, targetBaseOffset, parentMemory, parentPtrValue);
        }
        return parentPtrValue;
    }

    /**
     * Central dispatch from class to address rule. RequiredRegister_value is used only by the
     * MIXED2a/2b classes (as the upper table pointer byte) and by PSV/PROG (as the page). The
     * classes listed together below return the raw pointer value.
     */
    public static long calcPointerAddressClassTargetAddress(long pointerClass, long RequiredRegister_value, long targetBaseOffset, ISymbol.eSymbolMemory parentMemory, long parentPtrValue) {
        switch (ePointerAddressClasses.get(pointerClass)) {
            case e_pCODE1a:
                // The int literal 0xFFFFFF00 widens to a long with all upper bits set, so only the
                // low byte of the base is cleared: base 0x1234 becomes 0x1200.
                return (calc_pCODEXa_TargetAddress((targetBaseOffset & 0xFFFFFF00), parentPtrValue));
            case e_pCODE2a:
                // Clears the low 16 bits of the base in the same way: base 0x12345 becomes
                // 0x10000.
                return (calc_pCODEXa_TargetAddress((targetBaseOffset & 0xFFFF0000), parentPtrValue));
            case e_pACCESS:
                return calc_pACCESS_TargetAddress(targetBaseOffset, parentPtrValue);
            case e_pCODE1b:
                return calc_pCODEXa_TargetAddress(targetBaseOffset, parentPtrValue);
            case e_pCODE2b:
                return calc_pCODE2b_TargetAddress(pointerClass, parentMemory, targetBaseOffset, parentPtrValue);
            case e_pMIXED2c:
                return calc_pMIXED2c_TargetAddress(pointerClass, parentMemory, targetBaseOffset, parentPtrValue);
            case e_pMIXED2a:
            case e_pMIXED2b:
                return calc_pMIXED2x_TargetAddress(pointerClass, parentMemory, RequiredRegister_value, targetBaseOffset, parentPtrValue);


            case e_pFUNC1:
            case e_pCODE3:
            case e_pVOID1:
            case e_pVOID2:
            case e_pVOID3:
            case e_pBANKN:
            case e_pFUNC2:
            case e_pFUNC3:
            case e_pBANK0:
            case e_pEEPROM:
                return parentPtrValue;

            case e_pBANKA0:
            case e_pBANKA2:
            case e_pBANKA4:
            case e_pBANKA6:
            case e_pBANKA8:
            case e_pBANKA10:
            case e_pBANKA12:
            case e_pBANKA14:
            case e_pBANKA16:
            case e_pBANKA18:
            case e_pBANKA20:
            case e_pBANKA22:
            case e_pBANKA24:
            case e_pBANKA26:
            case e_pBANKA28:
            case e_pBANKA30:
            case e_pBANKB0:
            case e_pBANKB8:
            case e_pBANKB16:
            case e_pBANKB24:
                return (calc_pBANKXn_TargetAddress(pointerClass, parentPtrValue));

            case e_pMIXED3:
                return calc_pMIXED3_TargetAddress(pointerClass, parentMemory, parentPtrValue);
            case e_pPROG:
            case e_pPSV: {
                // The page register supplies the bits above bit 15, and the sum is kept to 23
                // bits. For example, register 2 and pointer 0x8100 give 0x100 + 0x10000 = 0x10100.
                // Values below 0x8000 are left as they are.
                if (parentPtrValue >= 0x8000) { //is pointer in a psv range?
                    parentPtrValue = (parentPtrValue & 0x7FFF) + (((RequiredRegister_value << 15) & 0x007fFFFF));
                }
                return parentPtrValue;
            }

            case e_pEDS:
                // Remaps only when bit 15 is set and the page (bits 16 and up) is at least 0x200.
                // The page is moved down one bit and kept to 23 bits: 0x02018010 gives 0x10 +
                // (0x201 << 15 & 0x7FFFFF) = 0x8010.
                if ((parentPtrValue & 0x8000) != 0) {
                    if ((parentPtrValue >> 16) >= 0x200) {
                        return (parentPtrValue & 0x7fff) + ((((parentPtrValue >> 16) << 15) & 0x007fFFFF));
                    }
                }
                return parentPtrValue;
            case e_pPACK_UPPER_BYTE: {
                try {
                    // Integer division rounds down, so 7 becomes (7 / 3) * 2 = 4.
                    return (parentPtrValue/3) * 2 ;
                } catch(NumberFormatException ex){
                    return parentPtrValue;
                }
            }


            default:
                return parentPtrValue;
        }
    }

    /**
     * Uses the same first-class ELF data as the address calculation, so the memory space and the
     * address agree for a given pointer. With no parent, the result is FILE_REGISTER.
     */
    public static ISymbol.eSymbolMemory getTargetMemoryType(ISymbol pointerParent, long parentPtrValue) {
        long pointerClass = 0, targetBaseOffset = 0;

        if (pointerParent != null) {
            ELFPointerClassInfo epci = pointerParent.getELFPointerClassInfo();
            if (epci != null) {
                pointerClass = epci.getFirstPointerClass();
                targetBaseOffset = epci.getFirstPointerClassBaseOffset();
            }
            ISymbol.eSymbolMemory memory = pointerParent.Memory();
            switch (ePointerAddressClasses.get(pointerClass)) {
                case e_pMIXED2a:
                case e_pMIXED2b:
                    return getOffsetBasedTargetMemoryType(pointerClass, memory, targetBaseOffset, parentPtrValue);

                default:
                    return getTargetMemoryType(pointerClass, memory, parentPtrValue);
            }
        }
        return ISymbol.eSymbolMemory.FILE_REGISTER;
    }

    /**
     * Same rule as the overload above, but the caller supplies the class and base offset instead
     * of having them read from the ELF info.
     */
    public static ISymbol.eSymbolMemory getTargetMemoryType(ISymbol pointerParent, long pointerClass, long targetBaseOffset, long parentPtrValue) {
        if (pointerParent != null) {
            ISymbol.eSymbolMemory memory = pointerParent.Memory();
            switch (ePointerAddressClasses.get(pointerClass)) {
                case e_pMIXED2a:
                case e_pMIXED2b:
                    return getOffsetBasedTargetMemoryType(pointerClass, memory, targetBaseOffset, parentPtrValue);

                default:
                    return getTargetMemoryType(pointerClass, memory, parentPtrValue);
            }
        }
        return ISymbol.eSymbolMemory.FILE_REGISTER;
    }

    /**
     * For any other class, the parent's own memory is used, and UNKNOWN becomes FILE_REGISTER.
     */
    private static ISymbol.eSymbolMemory getOffsetBasedTargetMemoryType(long pointerClass, ISymbol.eSymbolMemory parentMem, long targetBaseOffset, long parentPtrValue) {
        switch (ePointerAddressClasses.get(pointerClass)) {
            case e_pMIXED2a:
            case e_pMIXED2b:
                // values below the base offset address data memory, the rest program memory
                if (parentPtrValue <= (targetBaseOffset - 1)) {
                    return ISymbol.eSymbolMemory.FILE_REGISTER;
                } else {
                    return ISymbol.eSymbolMemory.PROGRAM;
                }

            default:
                if (parentMem != ISymbol.eSymbolMemory.UNKNOWN) {
                    return parentMem;
                } else {
                    return ISymbol.eSymbolMemory.FILE_REGISTER;
                }
        }
    }
    /**
     * Fixed memory space for each class, with thresholds for the MIXED and EDS classes. These
     * thresholds match the ones the calc_ helpers use when they rebase a value.
     */
    private static ISymbol.eSymbolMemory getTargetMemoryType(long pointerClass, ISymbol.eSymbolMemory parentMem, long parentPtrValue) {

        switch (ePointerAddressClasses.get(pointerClass)) {
            case e_pCODE1a:
            case e_pCODE2a:
            case e_pCODE1b:
            case e_pCODE2b:
            case e_pFUNC1:
            case e_pCODE3:
            case e_pFUNC2:
            case e_pFUNC3:
                return ISymbol.eSymbolMemory.PROGRAM;

            case e_pACCESS:
            case e_pBANKA0:
            case e_pBANKA2:
            case e_pBANKA4:
            case e_pBANKA6:
            case e_pBANKA8:
            case e_pBANKA10:
            case e_pBANKA12:
            case e_pBANKA14:
            case e_pBANKA16:
            case e_pBANKA18:
            case e_pBANKA20:
            case e_pBANKA22:
            case e_pBANKA24:
            case e_pBANKA26:
            case e_pBANKA28:
            case e_pBANKA30:
            case e_pBANKB0:
            case e_pBANKB8:
            case e_pBANKB16:
            case e_pBANKB24:
                return ISymbol.eSymbolMemory.FILE_REGISTER;

            case e_pMIXED2c:
                return ( parentPtrValue >= 0x8000) ? ISymbol.eSymbolMemory.PROGRAM : ISymbol.eSymbolMemory.FILE_REGISTER;
            case e_pMIXED3:
                return ( parentPtrValue >= 0x200000) ? ISymbol.eSymbolMemory.FILE_REGISTER : ISymbol.eSymbolMemory.PROGRAM;

            case e_pEEPROM:
                return ISymbol.eSymbolMemory.EEPROM;

            case e_pPROG:
            case e_pPSV:
                return ISymbol.eSymbolMemory.PROGRAM;
            case e_pEDS:
                // The EDS test mirrors the address rule: program memory only when bit 15 of the
                // low 16 bits is set and the page is at least 0x200.
                if ((parentPtrValue & 0xffff) < 0x8000) {
                    return ISymbol.eSymbolMemory.FILE_REGISTER;
                }
                if ((parentPtrValue >> 16) < 0x200) {
                    return ISymbol.eSymbolMemory.FILE_REGISTER;
                }
                return ISymbol.eSymbolMemory.PROGRAM;
            case e_pPACK_UPPER_BYTE:
                return ISymbol.eSymbolMemory.PROGRAM;
            case e_pPMP:
                return ISymbol.eSymbolMemory.FILE_REGISTER;
            case e_pEXTERNAL:
                return ISymbol.eSymbolMemory.FILE_REGISTER;

            // Classes not listed, including e_pUNKNOWN, inherit the parent's memory, and UNKNOWN
            // falls back to FILE_REGISTER.
            default:
                if (parentMem != ISymbol.eSymbolMemory.UNKNOWN) {
                    return parentMem;
                } else {
                    return ISymbol.eSymbolMemory.FILE_REGISTER;
                }
        }

    }

}

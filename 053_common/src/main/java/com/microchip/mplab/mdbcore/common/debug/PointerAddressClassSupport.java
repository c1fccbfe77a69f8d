package com.microchip.mplab.mdbcore.common.debug;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ELFPointerClassInfo;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.eSymbolMemory;

import java.util.HashMap;

/**
 *Class PointerAddressClassSupport
 * Contains static decode information to support the pointer addressing classes for both *.COD and *.ELF formats
 * Not all tools will use these methods.  Only workhorse tools, C18, C30, and HI-TECH18, are supported.
 *
 */
public class PointerAddressClassSupport {

    /**
     * ePointerClassArchitectureFlags
     * attempting to encode the architecture type and common elements here.
     */
    public static enum  ePointerClassArchitectureFlags{
            // architecture
        e_arch8bit              (0x1000000000000000L),
        e_arch8bitPIC12         (0x1000100000000000L),
        e_arch8bitPIC12E        (0x1000200000000000L),
        e_arch8bitPIC12IE       (0x1000400000000000L),
        e_arch8bitPIC14         (0x1000800000000000L),
        e_arch8bitPIC14E        (0x1001100000000000L),
        e_arch8bitPIC18         (0x1001200000000000L),
        /**
         * The value is chosen inside the sub-family field, so AVR classes differ from 8-bit PIC
         * classes with the same low byte.
         */
        e_arch8bitAVR           (0x1008000000000000L), // assigned unique values to make distinct from P.I.C.
        
        e_arch16bit             (0x2000000000000000L),
        e_arch16bit_EP          (0x2000100000000000L),
        e_arch32bit             (0x4000000000000000L),
        e_archUnknown           (0x8000000000000000L),

            // bit masks
        e_archClassMask         (0xFFL),
        /**
         * Keeps the top architecture byte and the low class byte while dropping the sub-family
         * field. This is how PIC sub-family ids are reduced to the generic 8-bit class entries.
         */
        e_archBaseMask          (0xFF000000000000FFL),
        /**
         * Covers the top 20 bits: the architecture byte plus the sub-family digits used by the PIC
         * and AVR flags.
         */
        e_archSubFamMask        (0xFFFFF00000000000L);


        //the mapping info
        private static final HashMap<Long, ePointerClassArchitectureFlags> hashmap =
                new HashMap<Long, ePointerClassArchitectureFlags>();
        public static ePointerClassArchitectureFlags get(long arch) {
            ePointerClassArchitectureFlags temp = hashmap.get(arch);
            if (temp == null) {
                // Any value not listed, including combined flag values, resolves to e_archUnknown
                // rather than null.
                return e_archUnknown;
            } else {
                return temp;
            }
        }
        static {
            // Runs after all constants are built. Values must stay unique, because a duplicate
            // value would overwrite the earlier constant in the map. The mask constants are in the
            // map too, so their values look up to themselves.
            for (ePointerClassArchitectureFlags elem : ePointerClassArchitectureFlags.values()) {
                hashmap.put(elem.value, elem);
            }
        }

        private long value;
        ePointerClassArchitectureFlags(long x) {
            value = x;
        }
        public long value() {
            return value;
        }

    }// end enum ePointerClassArchitectureFlags

    //these are for 'mask' usage in the annonymous bit routines
    static final long archFlag8bit =  ePointerClassArchitectureFlags.e_arch8bit.value();
    static final long archFlag16bit = ePointerClassArchitectureFlags.e_arch16bit.value();
    static final long archFlag8BitAVR = ePointerClassArchitectureFlags.e_arch8bitAVR.value();

    /**
     * Compiler pointer addressing classes
     */
    public static enum  ePointerAddressClasses{

        /// 8bit AVR Pointer Classes Pointer Classes
        e_pAVR_Flash                (archFlag8BitAVR | 0x01),  /* for use with lpm and words with high bit of higher byte off*/
        e_pAVR_Flash1               (archFlag8BitAVR | 0x02),
        e_pAVR_Flash2               (archFlag8BitAVR | 0x03),
        e_pAVR_Flash3               (archFlag8BitAVR | 0x04),
        e_pAVR_Flash4               (archFlag8BitAVR | 0x05),
        e_pAVR_Flash5               (archFlag8BitAVR | 0x06),
        e_pAVR_memex                (archFlag8BitAVR | 0x07),  /* for a larger SRAM - usually CPUs with more than 64k SRAM*/

        //8 Bit Pointer Classes
        e_pVOID1                (archFlag8bit | 0x01),
        e_pVOID2                (archFlag8bit | 0x02),
        e_pVOID3                (archFlag8bit | 0x03),
        e_pBANKA0               (archFlag8bit | 0x04),
        e_pBANKA2               (archFlag8bit | 0x05),
        e_pBANKA4               (archFlag8bit | 0x06),
        e_pBANKA6               (archFlag8bit | 0x07),
        e_pBANKA8               (archFlag8bit | 0x08),
        e_pBANKA10              (archFlag8bit | 0x09),
        e_pBANKA12              (archFlag8bit | 0x0A),
        e_pBANKA14              (archFlag8bit | 0x0B),
        e_pBANKA16              (archFlag8bit | 0x0C),
        e_pBANKA18              (archFlag8bit | 0x0D),
        e_pBANKA20              (archFlag8bit | 0x0E),
        e_pBANKA22              (archFlag8bit | 0x0F),
        e_pBANKA24              (archFlag8bit | 0x10),
        e_pBANKA26              (archFlag8bit | 0x11),
        e_pBANKA28              (archFlag8bit | 0x12),
        e_pBANKA30              (archFlag8bit | 0x13),
        /**
         * The A banks from 32 upward continue at 0x28 rather than after 0x13, because 0x14..0x27
         * are already taken. calc_pBank_X_Bank relies on this 0x14 gap.
         */
        e_pBANKA32              (archFlag8bit | 0x28),
        e_pBANKA34              (archFlag8bit | 0x29),
        e_pBANKA36              (archFlag8bit | 0x2A),
        e_pBANKA38              (archFlag8bit | 0x2B),
        e_pBANKA40              (archFlag8bit | 0x2C),
        e_pBANKA42              (archFlag8bit | 0x2D),
        e_pBANKA44              (archFlag8bit | 0x2E),
        e_pBANKA46              (archFlag8bit | 0x2F),
        e_pBANKA48              (archFlag8bit | 0x30),
        e_pBANKA50              (archFlag8bit | 0x31),
        e_pBANKA52              (archFlag8bit | 0x32),
        e_pBANKA54              (archFlag8bit | 0x33),
        e_pBANKA56              (archFlag8bit | 0x34),
        e_pBANKA58              (archFlag8bit | 0x35),
        e_pBANKA60              (archFlag8bit | 0x36),
        e_pBANKA62              (archFlag8bit | 0x37),
        /**
         * The B banks must remain contiguous from 0x14 to 0x17, because the bank number is derived
         * from the distance to e_pBANKB0.
         */
        e_pBANKB0               (archFlag8bit | 0x14),
        e_pBANKB8               (archFlag8bit | 0x15),
        e_pBANKB16              (archFlag8bit | 0x16),
        e_pBANKB24              (archFlag8bit | 0x17),
        e_pCODE1b               (archFlag8bit | 0x18),  /* used in 16-bit core devices this is same as psv */
                                    // on 18cxx this is 0-0xffff
                                    // on enhanced 14bit this is 0-0x7FFF
        e_pCODE2b               (archFlag8bit | 0x19),
                                    // on 18cxx this is same as e_CODE1b
                                    // on enhanced 14bit this is the low word
        e_pMIXED2c              (archFlag8bit | 0x1A),
                                    // on 18cxx this is same as e_RAM ***
                                    // on enhanced 14bit
                                    //      .low word psv high bit set this is lits when compressed
                                    //      .high word is __psvtrap when compressed
        e_pFUNC1                (archFlag8bit | 0x1B),
                                    // on enhanced 14bit this is a near func only
        e_pEEPROM               (archFlag8bit | 0x1C),
        e_pACCESS               (archFlag8bit | 0x1D),     /* mapped into RAM */
        e_pBANK0                (archFlag8bit | 0x1E),      //     used only in PIC18

        e_pCODE1a               (archFlag8bit | 0x1F),
                                    // on 18cxx only
        e_pCODE2a               (archFlag8bit | 0x20),
                                    // on 18cxx only
        e_pCODE3                (archFlag8bit | 0x21),
                                    // not used in 18cxx or enhanced 14bit
        e_pMIXED2a              (archFlag8bit | 0x22),
                                    // on 18cxx this is same as e_RAM
                                    // on enhanced 14bit 0-7FF is RAM but beyond this is lits
        e_pMIXED2b              (archFlag8bit | 0x23), // _PSVPTR in c30, cross ref with RAM, min_addr, if address < min_addr then ram else rom
                                    // on 18cxx this is 0-0xffff
        e_pMIXED3               (archFlag8bit | 0x24),
                                    // on 18cxx has ram addresses below and prog adddresses above
                                    // on enhanced 14bit this is from 0-1FFFFF PROG, then 200000-3FFFFF RAM
        e_pFUNC2                (archFlag8bit | 0x25),
        e_pFUNC3                (archFlag8bit | 0x26),
        e_pBANKN                (archFlag8bit | 0x27),
        e_pMIXED3a              (archFlag8bit | 0x38),
                                    // on 18cxx and 12/16 Ext.PIC21xx has ram addresses below and prog adddresses above.
                                    // on enhanced 14bit this is from 0-1FFFFF PROG, then 800000-9FFFFF EEPROM which is really 000000-3FFFFF RAM in this core.
                                    // set check for if >  0x7FFFFF then RAM

        //16Bit Pointer Classes
        e_pPSV                          (archFlag16bit | 0x01),
                                                /* used what it looks like 16-bit dsPIC parts only */
        e_pPROG                         (archFlag16bit | 0x02),
        e_pPMP                          (archFlag16bit | 0x03),
                                                /* dsPIC & PIC24 parts with extended addressing */
        e_pEXTERNAL                     (archFlag16bit | 0x04),
                                                /* 22B non PSV memory like/raw data - rarely used now is 24b */
        e_pEDS                          (archFlag16bit | 0x05),
        e_pPACK_UPPER_BYTE              (archFlag16bit | 0x06),

        //unknown
        e_pUNKNOWN  ( ePointerClassArchitectureFlags.e_archClassMask.value());

        //the mapping info
        private static final HashMap<Long, ePointerAddressClasses> hashmap =
                new HashMap<Long, ePointerAddressClasses>();
        /**
         * PIC class ids may carry a sub-family field (e.g. PIC18) on top of the plain 8-bit flag.
         * The map holds only the plain 8-bit values, so the sub-family bits are masked away before
         * the lookup. AVR and 16-bit ids keep those bits, because the AVR flag itself lives in the
         * sub-family field.
         */
        public static ePointerAddressClasses get(long classID) {
            long mask;
            // The PIC test must run on the unmasked id; once the sub-family bits are gone, a PIC18
            // id could not be told apart from a plain 8-bit one.
            if(isPIC(classID)){
                mask = ePointerClassArchitectureFlags.e_archBaseMask.value();
            }else{
                mask = ePointerClassArchitectureFlags.e_archBaseMask.value()|
                        ePointerClassArchitectureFlags.e_archSubFamMask.value();
            }
            // Any id not found after masking, including 0 and ids with stray bits outside the base
            // and sub-family fields, resolves to e_pUNKNOWN instead of null.
            ePointerAddressClasses temp = hashmap.get(classID & mask);
            if (temp == null) {
                return e_pUNKNOWN;
            } else {
                return temp;
            }
        }
        static {
            // Class ids must remain unique, because a duplicate would replace the earlier constant
            // in the lookup map.
            for (ePointerAddressClasses elem : ePointerAddressClasses.values()) {
                hashmap.put(elem.value, elem);
            }
        }

        private long value;
        ePointerAddressClasses(long x) {
            value = x;
        }
        public long value() {
            return value;
        }
    }// end enum ePointerAddressClasses


    /**
     * Compiler Symbols used to calulate lookups in code or data memory target map
     */
    public static enum  eCompilerSymbols{

        e_fpbase            ( "fpbase"),
        e__smallconst       ( "__smallconst"),
        e__mediumconst      ( "__mediumconst"),
        e__accesstop        ("__accesstop"),
        e__ramtop           ("__ramtop"),
        e__stringtab        ("__stringtab"),
        e__stringbase       ("__stringbase"),
        e___latbis          ("___latbits"),
        e___extmem_base     ("___extmem_base"),
        /**
         * The empty name doubles as the "no symbol" result. get() also returns it for any
         * unrecognised name.
         */
        eDefault            (""); //null string

        //the mapping info
        private static final HashMap<String, eCompilerSymbols> hashmap =
                new HashMap<String, eCompilerSymbols>();
        /**
         * An unknown name gives eDefault, never null. A null key finds nothing in the map and also
         * gives eDefault.
         */
        public static eCompilerSymbols get(String val) {
            eCompilerSymbols temp = hashmap.get(val);
            if (temp == null) {
                return eDefault;
            } else {
                return temp;
            }
        }
        static {
            for (eCompilerSymbols elem : eCompilerSymbols.values()) {
                hashmap.put(elem.value, elem);
            }
        }

        private String value;
        eCompilerSymbols(String x) {
            value = x;
        }
        public String value() {
            return value;
        }
    }//end enum eCompilerSymbols

    public static boolean isPSVPointerClass(long pointerClassID) {
        return (pointerClassID == ePointerAddressClasses.e_pPSV.value());
    }

    public static boolean isEDSPointerClass(long pointerClassID) {
        return (pointerClassID == ePointerAddressClasses.e_pEDS.value());
    }

    public static boolean isPMPPointerClass(long pointerClassID) {
        return (pointerClassID == ePointerAddressClasses.e_pPMP.value());
    }

    public static boolean isPROGPointerClass(long pointerClassID) {
        return (pointerClassID == ePointerAddressClasses.e_pPROG.value());
    }

    public static boolean ispBankAxOrBxPointerClass(long pointerClass) {
        // The lookup strips PIC sub-family bits first, so a banked id of any PIC core is
        // recognised.
        ePointerAddressClasses pntrClass = ePointerAddressClasses.get(pointerClass);
        switch (pntrClass) {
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
            case e_pBANKA32:
            case e_pBANKA34:
            case e_pBANKA36:
            case e_pBANKA38:
            case e_pBANKA40:
            case e_pBANKA42:
            case e_pBANKA44:
            case e_pBANKA46:
            case e_pBANKA48:
            case e_pBANKA50:
            case e_pBANKA52:
            case e_pBANKA54:
            case e_pBANKA56:
            case e_pBANKA58:
            case e_pBANKA60:
            case e_pBANKA62:
            case e_pBANKB0:
            case e_pBANKB8:
            case e_pBANKB16:
            case e_pBANKB24:
                return true;
            default:
                return false;   
        }
    }


    public static boolean isAVR( long pointerClassID){
        // The AVR flag shares the top bit with the plain 8-bit flag and differs only inside the
        // sub-family field, so the full field must match.
        return ((pointerClassID & ePointerClassArchitectureFlags.e_archSubFamMask.value()) ==
                ePointerClassArchitectureFlags.e_arch8bitAVR.value());
    }

    public static boolean isPIC( long pointerClassID){

        // == binds tighter than |, so this is the plain 8-bit equality test ORed with each PIC
        // sub-family test. It is true for a plain 8-bit id or any listed PIC sub-family, and false
        // for AVR.
        return ((pointerClassID  & ePointerClassArchitectureFlags.e_archSubFamMask.value)==
            ePointerClassArchitectureFlags.e_arch8bit.value |
            PointerAddressClassSupport.isPIC18(pointerClassID) |
            PointerAddressClassSupport.isPIC14E(pointerClassID)|
            PointerAddressClassSupport.isPIC14(pointerClassID)|
            PointerAddressClassSupport.isPIC12(pointerClassID)|
            PointerAddressClassSupport.isPIC12E(pointerClassID)|
            PointerAddressClassSupport.isPIC12IE(pointerClassID));
    }

    /**
     * Like the other sub-family tests below, this compares the whole 20-bit sub-family field. An
     * id carrying extra bits there matches none of them.
     */
    public static boolean isPIC18( long pointerClassID){
        return( (pointerClassID & ePointerClassArchitectureFlags.e_archSubFamMask.value()) ==
                    ePointerClassArchitectureFlags.e_arch8bitPIC18.value());
    }

    public static boolean isPIC14E( long pointerClassID){
        return( (pointerClassID & ePointerClassArchitectureFlags.e_archSubFamMask.value()) ==
                    ePointerClassArchitectureFlags.e_arch8bitPIC14E.value());
    }

    public static boolean isPIC14( long pointerClassID){
        return( (pointerClassID & ePointerClassArchitectureFlags.e_archSubFamMask.value()) ==
                    ePointerClassArchitectureFlags.e_arch8bitPIC14.value());
    }

    public static boolean isPIC12( long pointerClassID){
        return( (pointerClassID & ePointerClassArchitectureFlags.e_archSubFamMask.value()) ==
                    ePointerClassArchitectureFlags.e_arch8bitPIC12.value());
    }

    public static boolean isPIC12E( long pointerClassID){
        return( (pointerClassID & ePointerClassArchitectureFlags.e_archSubFamMask.value()) ==
                    ePointerClassArchitectureFlags.e_arch8bitPIC12E.value());

    }
    public static boolean isPIC12IE( long pointerClassID){
        return( (pointerClassID & ePointerClassArchitectureFlags.e_archSubFamMask.value()) ==
                    ePointerClassArchitectureFlags.e_arch8bitPIC12IE.value());
    }

    private static long getProgramConstDataSize(long pointerClassID){
        if(isPIC14E(pointerClassID)){
            return 0x7FFF; // 64K/2 -1 = 0x7FFF
        }else if(isPIC14(pointerClassID)){
            return 0x07FF; // 4K/2 - 1 = 0x7FF
        }else if(isPIC12( pointerClassID)|| isPIC12E( pointerClassID)|| isPIC12IE( pointerClassID)){
            return 0x01FF; // 1K/2 - 1 = 0x1FF
        }// else isPIC18( pointerClassID) or other cores
        return 0xFFFF;

    }

    



    /**
     * Used to map from compiler used memory offsets within the complete address space.
     * If only return compiler symbol here, the specific implementation needs to currently resolve the actual value of the symbol
     * for now return null or empty string from any package private references until needed
     */
    public static String getCompilerMemOffsetSymbols(long pointerClass){

        // Classes without an offset symbol, and PIC14E for pCODE2b/pMIXED2c, yield the empty
        // eDefault string, never null. Callers must resolve the returned symbol name to its value
        // themselves.
        String symbol = null;
        ePointerAddressClasses pClass = ePointerAddressClasses.get(pointerClass);
        switch (pClass) {
            case e_pCODE1a:  // on 18cxx only
                symbol = eCompilerSymbols.e__smallconst.value();
                break;
            case e_pCODE2a:  // on 18cxx only
                symbol = eCompilerSymbols.e__mediumconst.value();
                break;
            case e_pACCESS:      //offset to __ACCESSTOP 
                symbol = eCompilerSymbols.e__accesstop.value();
                break; 
            case e_pCODE1b: // 14E uses __stringtab, all others __stringbase
                // On enhanced 14-bit, pCODE1b uses __stringtab. Every other core uses
                // __stringbase. This test needs the raw id with sub-family bits, not the looked-up
                // constant.
                symbol = (!isPIC14E(pointerClass))?
                    eCompilerSymbols.e__stringbase.value():eCompilerSymbols.e__stringtab.value();
                break;
            case e_pCODE2b:
            case e_pMIXED2c:  // 14E has no offset symbol, all others __stringbase
                symbol = (!isPIC14E(pointerClass))?
                    eCompilerSymbols.e__stringbase.value():eCompilerSymbols.eDefault.value();
                break; 
            case e_pMIXED2a:
            case e_pMIXED2b:
                symbol = eCompilerSymbols.e__ramtop.value();
                break;
            case e_pFUNC1:  // .near func is at offset ff0000 regardless of cpu
                symbol = eCompilerSymbols.e_fpbase.value();
                break;
            case e_pCODE3:
                symbol = eCompilerSymbols.e___extmem_base.value();
                break;
            default: // null string
                symbol = eCompilerSymbols.eDefault.value();
                break;
        }// end switch
        return symbol;
    }// end getCompilerMemOffsetSymbols(...)

  /**
     * calc_pBANKAxOrBx_TargetAddress
     * DO NOT call this with any pointer class other than e_pBANKAX or e_pBankBx.
     * determines the pointer target address when a pointer class of the form e_pBANKAX or e_pBANKBX
     * is provided
     * @param pointerClass
     * @param parentPtrValue
     * @return  parentPtrValue w/ bank adjust
     */
    public static long calc_pBANKAxOrBx_TargetAddress(long pointerClass, long parentPtrValue) {
        long  address = parentPtrValue;
        
        // Any non-banked class falls through and returns parentPtrValue unchanged.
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
            case e_pBANKA32:
            case e_pBANKA34:
            case e_pBANKA36:
            case e_pBANKA38:
            case e_pBANKA40:
            case e_pBANKA42:
            case e_pBANKA44:
            case e_pBANKA46:
            case e_pBANKA48:
            case e_pBANKA50:
            case e_pBANKA52:
            case e_pBANKA54:
            case e_pBANKA56:
            case e_pBANKA58:
            case e_pBANKA60:
            case e_pBANKA62:
                {
                    long bank = calc_pBank_X_Bank(pointerClass);
                    // Each A bank step adds 128 bytes. For example, e_pBANKA34 with parent value
                    // 0x10 gives 0x10 + 34*128 = 0x1110.
                    address = parentPtrValue + (bank << 7); // instead of *128
                }
                break;
            case e_pBANKB0:
            case e_pBANKB8:
            case e_pBANKB16:
            case e_pBANKB24:
                {
                    long bank = calc_pBank_X_Bank(pointerClass);
                    // Each B bank step adds 32 bytes. For example, e_pBANKB16 with parent value
                    // 0x10 gives 0x10 + 16*32 = 0x210.
                    address = parentPtrValue + (bank << 5); // instead of *32
                }   
                break;
            default:
                //not pBANKAX or pBANKBx - error
                break;
        }

        return address;
    }// end calc_pBANKAxOrBx_TargetAddress



    /**
     * Converts a banked class id to its bank number. A banks step by 2 and B banks by 8. Examples:
     * e_pBANKA30 gives (0x13-0x04)*2 = 30, e_pBANKA34 gives (0x29-0x18)*2 = 34, and e_pBANKB16
     * gives (0x16-0x14)*8 = 16. The caller must pass only e_pBANKAx or e_pBANKBx ids. Other ids
     * between 0x18 and 0x27 also fall inside the numeric A range and would give a meaningless
     * bank.
     */
    protected static long  calc_pBank_X_Bank(long pointerClass){
        long bankBase = 0;
        long bankn = 0;
        long bankOffsetFactor = 0;

        // The B range (low bytes 0x14..0x17) is checked first because it lies numerically inside
        // the A range (0x04..0x37). Checking the A range first would treat every B bank as an A
        // bank.
        if ((ePointerAddressClasses.get(pointerClass).value() >= ePointerAddressClasses.e_pBANKB0.value()) &&
            (ePointerAddressClasses.get(pointerClass).value() <= ePointerAddressClasses.e_pBANKB24.value())) {

            bankBase = ePointerAddressClasses.e_pBANKB0.value() & ePointerClassArchitectureFlags.e_archClassMask.value();

            // Taken from the raw id rather than the looked-up constant. Only the low class byte is
            // used, so any sub-family bits in the id have no effect here.
            bankn = pointerClass & ePointerClassArchitectureFlags.e_archClassMask.value();

            bankOffsetFactor = 8;

        } else if ((ePointerAddressClasses.get(pointerClass).value() >= ePointerAddressClasses.e_pBANKA0.value()) &&
            (ePointerAddressClasses.get(pointerClass).value() <= ePointerAddressClasses.e_pBANKA62.value())) {

                // banks A32..A62 use class ids starting at 0x28, 0x14 above the lower A banks
                bankBase = (ePointerAddressClasses.get(pointerClass).value() <= ePointerAddressClasses.e_pBANKA30.value())?
                  (ePointerAddressClasses.e_pBANKA0.value() & ePointerClassArchitectureFlags.e_archClassMask.value()):
                  ((ePointerAddressClasses.e_pBANKA0.value() & ePointerClassArchitectureFlags.e_archClassMask.value()) + 0x14);

                bankn = pointerClass & ePointerClassArchitectureFlags.e_archClassMask.value();

                bankOffsetFactor = 2;
        } else {
            //* not pBANKAX or pBANKBx - should never reach here
            assert false;
        }

        // Ids that match neither range leave all factors at 0, so the result is 0 when assertions
        // are disabled.
        return ((bankn - bankBase) * bankOffsetFactor);

    }// end calc_pBank_X_Bank(...)


    /*  pCODE1a, pCODE2a, pCODE1b *
     */
    private static long  calc_pCODEXa_TargetAddress(long targetBaseOffset , long parentPtrValue){
        return targetBaseOffset + parentPtrValue;
    }



    /**
     pCODE2b    On PIC18 the pointer value is the target address.
                On enhanced 14bit the value is a PSV style address offset by 0x8000.
                On other cores the base offset is added as well.
     */
    private static long  calc_pCODE2b_TargetAddress(long pointerClass, eSymbolMemory parentMemory,long targetBaseOffset ,
                                                    long parentPtrValue){
        // determine final symbol memory base
        getTargetMemoryType(pointerClass, parentMemory, parentPtrValue);
        long targetAddress;

        // On PIC18 the raw value is already the target address.
        if (PointerAddressClassSupport.isPIC18(pointerClass) ) {
            targetAddress = parentPtrValue;
        } else {
            /////////////other processsor cores
            if (isPIC14E(pointerClass)){
                //this function pointer is really PSV
                targetAddress = (parentPtrValue- 0x8000)& 0xFFFFFFFFL; // so we're using a psv mask
            }else{
                // On other non-PIC18 cores, the base offset is added before removing 0x8000. For
                // example, base 0x100 with value 0x8010 gives 0x110.
                targetAddress = (parentPtrValue+ targetBaseOffset- 0x8000)& 0xFFFFFFFFL;
            }
        }
        return targetAddress;
    }// end calc_pCODE2b_TargetAddress


    /**
     *  This may point to a code or constant in program memory.
     *  This also may point to data in RAM.
     *  RAM addresses are at or above 0x200000 and are moved down by that amount.
     */
    private static long  calc_pMIXED3_TargetAddress(long pointerClass, eSymbolMemory parentMemory ,
                                                    long parentPtrValue){
        // Values from 0x200000 up are RAM and are moved down by that amount. For example, 0x200005
        // gives 0x0005. Values below it are program addresses and are returned unchanged.
        long ramBank = 0x200000;
        eSymbolMemory mem = getTargetMemoryType(pointerClass, parentMemory, parentPtrValue);   
        if (mem == eSymbolMemory.PROGRAM) {
            return parentPtrValue; // nothing required
        } else if (mem ==  eSymbolMemory.FILE_REGISTER) {
            // it's ram, in case of Hitech, bit 7 in segment and value is 16 bit is already stripped off
            // if the symbol memory is ramm then we expect it to have been brought into range by compressor.
            return (parentPtrValue- ramBank)& 0xFFFFFFFFL;  // mask normally *required* in case of Hitech
        }
        return parentPtrValue;
    }// end calc_pMIXED3_TargetAddress(...)

    private static long  calc_pMIXED3a_TargetAddress(long pointerClass, eSymbolMemory parentMemory,long parentPtrValue){
        // The same scheme as pMIXED3, but the RAM start is 0x800000. For example, 0x800010 gives
        // 0x0010.
        long ramBank = 0x800000;
        eSymbolMemory mem = getTargetMemoryType(pointerClass, parentMemory, parentPtrValue);
        if (mem == eSymbolMemory.PROGRAM) {
            return parentPtrValue; // nothing required
        } else if (mem == eSymbolMemory.FILE_REGISTER) {
            // it's ram, in case of Hitech, bit 7 in segment and value is 16 bit is already stripped off
            // if the symbol memory is ramm then we expect it to have been brought into range by compressor.
            return (parentPtrValue- ramBank)& 0xFFFFFFFFL;  // mask normally *required* in case of Hitech
        }
        return parentPtrValue;
    }// end calc_pMIXED3a_TargetAddress(...)

    /**
     * There are two cases: (see branching below)
     *
     * a) program memory address: base offset added, 0x8000 removed
     * b) RAM address: used as is
     *
     *
     */
    private static long  calc_pMIXED2c_TargetAddress(long pointerClass, eSymbolMemory parentMemory,
        long targetBaseOffset, long parentPtrValue) {
        long targetAddress = parentPtrValue;

        // If the memory type is neither PROGRAM nor FILE_REGISTER, targetAddress stays at
        // parentPtrValue.
        eSymbolMemory mem = getTargetMemoryType(pointerClass, parentMemory, parentPtrValue);
        if (mem == eSymbolMemory.PROGRAM) {
            //non compressed pointer hack
            targetAddress = (parentPtrValue + targetBaseOffset - 0x8000) & 0xFFFFFFFFL;
        } else if (mem == eSymbolMemory.FILE_REGISTER) {
            //compressed pointer hack
            targetAddress = parentPtrValue;
        }
        return targetAddress;
    }// end calc_pMIXED2c_TargetAddress

    /**
     * for ptr classes: e_pMIXED2a or e_pMIXED2b
     *
     * for XC8:
     *      parentPtrValue < targetBaseOffset => RAM address, used as is
     *      parentPtrValue >= targetBaseOffset => program address, TBLPTRU added as the upper byte (e_pMIXED2b only)
     * @param pointerClass
     * @param parentMemory
     * @param TBLPTRU_value
     * @param targetBaseOffset
     * @param parentPtrValue byte address of parent symbol - pointer
     * @return
     */
    private static long calc_pMIXED2x_TargetAddress(long pointerClass, eSymbolMemory parentMemory, long TBLPTRU_value,
        long targetBaseOffset, long parentPtrValue) {
        long targetAddress;

        // RAM versus program memory is decided by comparing against targetBaseOffset, not by the
        // parent symbol's memory.
        eSymbolMemory mem = getOffsetBasedTargetMemoryType(pointerClass, parentMemory, targetBaseOffset, parentPtrValue);

        // for XC8
        if (TBLPTRU_value < 0) {
            TBLPTRU_value = 0;
        }

        switch (ePointerAddressClasses.get(pointerClass)) {
            case e_pMIXED2b:
                if (mem == eSymbolMemory.PROGRAM) {
                    // no compression
                    targetAddress = (parentPtrValue + (TBLPTRU_value << 16)) & 0xFFFFFFFFL;
                } else {
                    // compressed
                    targetAddress = parentPtrValue;
                }
                break;
            case e_pMIXED2a:   
            default:
                targetAddress = parentPtrValue; // no modifications required
                break;
        }
        return targetAddress;

    }// end calc_pMIXED2x_TargetAddress(...)


    /**
     * pACCESS: values at or above the access top are moved up by 0xF00,
     * values below it are used as is.
     * @param targetBaseOffset
     * @param parentPtrValue
     * @return
     */
    private static long calc_pACCESS_TargetAddress(long targetBaseOffset, long parentPtrValue) {
        long targetAddress;
        long accessTop = targetBaseOffset;
        // The boundary is accessTop itself, so accessTop-1 is used as is. For example, with
        // accessTop 0x60, 0x60 gives 0xF60 and 0x5F stays 0x5F.
        if (parentPtrValue >= accessTop) {
            targetAddress = (parentPtrValue + 0xF00);  // Assumes tblptrh = 0x0f
        } else if (parentPtrValue < accessTop) { /*no need for the mask here since the address is unique*/
            targetAddress = parentPtrValue;
        } else {
            targetAddress = parentPtrValue;
        }
        return targetAddress;
    }

    /**
     * In the case of ELF, get memory offset translation data from the parent.
     * @param pointerParent
     * @param RequiredRegister_value
     * @param parentPtrValue
     * @return
     */
    public static long calcPointerAddressClassTargetAddress(ISymbol pointerParent, long RequiredRegister_value, long parentPtrValue) {
        // Delegates to the id-based overload with the class and base offset taken from the
        // parent's first ELF pointer class entry.
        long targetAddress;

        // A null parent gives the raw pointer value. A parent without ELF pointer info uses class
        // 0, which resolves to e_pUNKNOWN and also gives the raw value.
        if (pointerParent != null) {
            ELFPointerClassInfo epci = pointerParent.getELFPointerClassInfo();

            //get pointer class
            long pointerClass =0;
            long targetBaseOffset =0;
            if (epci != null) {
                pointerClass = epci.getFirstPointerClass();
                targetBaseOffset = epci.getFirstPointerClassBaseOffset();
            }

            //get pointer memory type
            eSymbolMemory parentMemory = pointerParent.Memory();
            targetAddress = calcPointerAddressClassTargetAddress(pointerClass, RequiredRegister_value, targetBaseOffset, parentMemory, parentPtrValue);

        } else {
            targetAddress = parentPtrValue;
        }
        return targetAddress;
    }// calcPointerAddressClassTargetAddress(ISymbol pointerParent,long RequiredRegister_value, long parentPtrValue)

    /**
     * This is used primarily by COFF files
     * @param pointerClass
     * @param RequiredRegister_value
     * @param targetBaseOffset
     * @param parentMemory
     * @param parentPtrValue
     * @return targetAddress of the parent pointer
     */
    public static long calcPointerAddressClassTargetAddress(long pointerClass, long RequiredRegister_value,
        long targetBaseOffset, eSymbolMemory parentMemory, long parentPtrValue) {
        long targetAddress = parentPtrValue;

        // The switch works on the masked constant, but the helpers still receive the raw id.
        // Sub-family tests inside them depend on that raw id.
        switch (ePointerAddressClasses.get(pointerClass)) {
            case e_pFUNC1:
            case e_pCODE3:
                targetAddress = parentPtrValue; // no calculation required
                break;
            case e_pCODE1a:
                // The literal is an int that sign-extends to a long, so only the low 8 bits of the
                // base are cleared. For example, base 0x1234 with pointer 0x34 gives 0x1200 + 0x34
                // = 0x1234.
                targetAddress = calc_pCODEXa_TargetAddress(targetBaseOffset & 0xFFFFFF00, parentPtrValue);
                break;
            case e_pCODE2a:
                // This literal also sign-extends, so only the low 16 bits of the base are cleared.
                // For example, base 0x12345 with pointer 0x2345 gives 0x10000 + 0x2345 = 0x12345.
                targetAddress = calc_pCODEXa_TargetAddress(targetBaseOffset & 0xFFFF0000, parentPtrValue);
                break;
            case e_pCODE1b:
                targetAddress = calc_pCODEXa_TargetAddress(targetBaseOffset, parentPtrValue);
                break;
            // pointerClass is passed through whole because the helper tests the PIC18 and PIC14E
            // sub-family bits, which the lookup above masks away.
            case e_pCODE2b: targetAddress = calc_pCODE2b_TargetAddress(pointerClass, parentMemory, targetBaseOffset, parentPtrValue);
                break;
            case e_pACCESS:
                targetAddress = calc_pACCESS_TargetAddress(targetBaseOffset, parentPtrValue);
                break;
            case e_pMIXED2c:
                targetAddress = calc_pMIXED2c_TargetAddress(pointerClass, parentMemory, targetBaseOffset, parentPtrValue);
                break;
            case e_pMIXED2a:
            case e_pMIXED2b:
                targetAddress = calc_pMIXED2x_TargetAddress(pointerClass, parentMemory, RequiredRegister_value, targetBaseOffset, parentPtrValue);
                break;
            case e_pPMP: break;
            case e_pEXTERNAL: break;
            case e_pEDS:
                // [31:16] either EDS or cleared
                // [15] should be set
                // [14:0] 15b addr
                // if [31:16] >= 0x200 then the page is combined with [14:0] into a program address
                // else the low word is used
                if((parentPtrValue &0x8000) == 0){
                    targetAddress = parentPtrValue;
                }else{
                    // A page of 0x200 or more selects program memory: the page is placed above the
                    // 15-bit offset and the result is trimmed to 23 bits. Example: 0x02018010 has
                    // page 0x201, and 0x201<<15 = 0x1008000, masked to 0x008000; adding 0x0010
                    // gives 0x8010.
                    if((parentPtrValue >> 16) >= 0x200){
                        targetAddress = (parentPtrValue & 0x7FFF) + (((parentPtrValue >> 16) << 15) & 0x7FFFFF);
                    }else{
                        // A lower page keeps only the 16-bit data-space address, bit 15 included.
                        // For example, 0x01008010 gives 0x8010.
                        targetAddress = parentPtrValue & 0xFFFF;
                    }   
                    
                }
                break;
            case e_pPROG:
            case e_pPSV:
                targetAddress = parentPtrValue;
                // Values below 0x8000 are used as is. From 0x8000 up, the low 15 bits become the
                // offset within a 32K window, and RequiredRegister_value selects the window.
                // Example: pointer 0x8100 with register 3 gives 0x0100 | 0x18000 = 0x18100. The
                // result never exceeds 23 bits.
                if (parentPtrValue >= 0x8000) {
                    targetAddress = targetAddress & 0x00007fff;
                    targetAddress |= ((RequiredRegister_value << 15) & 0x007FFFFF);
                }
                break;
            case e_pPACK_UPPER_BYTE:
                try {
                    // Integer division truncates, so three packed bytes map to two address units.
                    // For example, 9 gives 6, and 10 and 11 also give 6.
                    targetAddress = parentPtrValue / 3 * 2;
                } catch (NumberFormatException ex) {
                    targetAddress = parentPtrValue;
                }
                break;

            case e_pVOID1:
            case e_pVOID2:
            case e_pVOID3:
            case e_pBANK0:
            case e_pEEPROM:
                targetAddress = parentPtrValue;
                break;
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
            case e_pBANKA32:
            case e_pBANKA34:
            case e_pBANKA36:
            case e_pBANKA38:
            case e_pBANKA40:
            case e_pBANKA42:
            case e_pBANKA44:
            case e_pBANKA46:
            case e_pBANKA48:
            case e_pBANKA50:
            case e_pBANKA52:
            case e_pBANKA54:
            case e_pBANKA56:
            case e_pBANKA58:
            case e_pBANKA60:
            case e_pBANKA62:
            case e_pBANKB0:
            case e_pBANKB8:
            case e_pBANKB16:
            case e_pBANKB24:
                targetAddress = calc_pBANKAxOrBx_TargetAddress(pointerClass, parentPtrValue);
                break;
            case e_pBANKN:
                targetAddress = parentPtrValue;   // no calculation required
                break;
            case e_pFUNC2:
                targetAddress = parentPtrValue;   // function pointer address does not require calculation
                break;
            case e_pFUNC3:
                targetAddress = parentPtrValue;   // function pointer address does not require calculation
                break;
            case e_pMIXED3:
                targetAddress = calc_pMIXED3_TargetAddress(pointerClass,parentMemory,parentPtrValue);
                break;
            case  e_pMIXED3a:
                targetAddress = calc_pMIXED3a_TargetAddress(pointerClass,parentMemory,parentPtrValue);
                break;
            case e_pAVR_Flash:
            case e_pAVR_Flash1:
            case e_pAVR_Flash2 :
            case e_pAVR_Flash3:
            case e_pAVR_Flash4:
            case e_pAVR_Flash5: // for use with lpm, byte address to word address
                // lpm-style pointers hold byte addresses, and this converts them to word
                // addresses. For example, 0x0200 gives 0x0100.
                targetAddress = parentPtrValue >> 1;
                break;
            case e_pAVR_memex: // for a larger SRAM - usually CPUs with more than 64k SRAM
                // With bit 23 set, the value is a data address and only its low 16 bits are kept.
                // Otherwise it is treated like a flash pointer and halved. For example, 0x800123
                // gives 0x0123, and 0x000246 gives 0x0123.
                targetAddress = ((parentPtrValue & 0x800000)== 0x800000)?
                    parentPtrValue & 0xffff:parentPtrValue >>1 ;
                break;
            // Unknown or unhandled classes leave the value unchanged. This includes id 0, which
            // results when no ELF pointer class info exists.
            case e_pUNKNOWN:
            default:  //errors
                targetAddress = parentPtrValue;   // no calculation required
                break;
        }
        return targetAddress;

    }// calcPointerAddressClassTargetAddress(long pointerClass, long RequiredRegister_value,...)


    /**
     * for ELF determine final memory space based on pointerClass.
     * Currently, we ignore the register value required for the memory calculation - this may be needed for future pointerclass support.
     * @param pointerParent
     * @param parentPtrValue - the RAW value form the pointer parent
     * @return
     */
    public static eSymbolMemory getTargetMemoryType(ISymbol pointerParent, long parentPtrValue) {
        // Overload used with ELF parents. The class and base offset come from the parent's first
        // pointer class entry, and both are 0 when that info is absent.
        long pointerClass =0;
        long targetBaseOffset = 0;

        if (pointerParent != null) {
            ELFPointerClassInfo epci = pointerParent.getELFPointerClassInfo();
            if (epci != null) {
                pointerClass = epci.getFirstPointerClass();
                targetBaseOffset = epci.getFirstPointerClassBaseOffset();
            }
        }
        return getTargetMemoryType(pointerParent, pointerClass, targetBaseOffset, parentPtrValue);
    }//getTargetMemoryType(ISymbol pointerParent, long parentPtrValue)


    /**
     * for COFF determine final memory space based on baseOffset and parentPtrValue
     * @param pointerParent
     * @param pointerClass
     * @param targetBaseOffset
     * @param parentPtrValue
     * @return
     */
    public static eSymbolMemory getTargetMemoryType(ISymbol pointerParent, long pointerClass, long targetBaseOffset, long parentPtrValue) {
        eSymbolMemory mem;
        if (pointerParent != null) {
            eSymbolMemory memory = pointerParent.Memory();
            switch (ePointerAddressClasses.get(pointerClass)) {
                case e_pMIXED2a:
                case e_pMIXED2b:
                    mem = getOffsetBasedTargetMemoryType(pointerClass, memory, targetBaseOffset, parentPtrValue);
                    break;
                case e_pAVR_Flash:
                case e_pAVR_Flash1:
                case e_pAVR_Flash2 :
                case e_pAVR_Flash3:
                case e_pAVR_Flash4:
                case e_pAVR_Flash5:
                    mem = eSymbolMemory.PROGRAM;
                    break;
                case e_pAVR_memex:
                    // With bit 23 set, a memex pointer targets data memory, so the parent's own
                    // memory type is kept. Without bit 23 the target is flash.
                    mem = ((parentPtrValue & 0x800000) == 0x800000)?
                        memory:eSymbolMemory.PROGRAM;
                    break;
                default:
                    mem = getTargetMemoryType(pointerClass, memory, parentPtrValue);
                    break;
            }// end switch
        } else {// if (pointerParent != null)
            // A null parent is always treated as data memory.
            mem = eSymbolMemory.FILE_REGISTER;
        }
        return mem;
    }// end getTargetMemoryType


 
    private static eSymbolMemory getOffsetBasedTargetMemoryType(long pointerClass, eSymbolMemory parentMem, long targetBaseOffset, long parentPtrValue) {
        
        switch (ePointerAddressClasses.get(pointerClass)) {
            case e_pMIXED2a:
            case e_pMIXED2b:
                // below the base offset is RAM, from the base offset on it is program memory
                return (parentPtrValue <= (targetBaseOffset - 1)) ? eSymbolMemory.FILE_REGISTER : eSymbolMemory.PROGRAM;
                

            default: // default is just return the base memory type
            // UNKNOWN parent memory is reported as FILE_REGISTER, so callers never receive UNKNOWN
            // from this method.
            if (parentMem != eSymbolMemory.UNKNOWN) {
                    return parentMem;
                } else {
                    return eSymbolMemory.FILE_REGISTER;
                }
            
        }
    }

    /**
     * Determines the memory type a pointer of the given class points into.
     * @param pointerClass
     * @param parentMem
     * @param parentPtrValue
     * @return eSymbolMemory
     */
    private static eSymbolMemory getTargetMemoryType(long pointerClass, eSymbolMemory parentMem,  long parentPtrValue) {

        // Classifies the target by class alone, or by fixed address boundaries for the mixed and
        // EDS classes. parentMem is consulted only for classes not listed here.
        ePointerAddressClasses pntrClass = ePointerAddressClasses.get(pointerClass);
        switch (pntrClass) {
            // the RAM types    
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
            case e_pBANKA32:
            case e_pBANKA34:
            case e_pBANKA36:
            case e_pBANKA38:
            case e_pBANKA40:
            case e_pBANKA42:
            case e_pBANKA44:
            case e_pBANKA46:
            case e_pBANKA48:
            case e_pBANKA50:
            case e_pBANKA52:
            case e_pBANKA54:
            case e_pBANKA56:
            case e_pBANKA58:
            case e_pBANKA60:
            case e_pBANKA62:
            case e_pBANKB0:
            case e_pBANKB8:
            case e_pBANKB16:
            case e_pBANKB24:
            case e_pACCESS:
                return eSymbolMemory.FILE_REGISTER;

            // the PROGRAM types    
            case e_pCODE1a:
                // on 18cxx only
                return  eSymbolMemory.PROGRAM;
            case e_pCODE2a:
                                      // on 18cxx only
            case e_pCODE1b:
            case e_pCODE2b:
                                          // on 18cxx this is same as e_CODE1b
            case e_pFUNC1:
                                                // .near func is at offset ff0000 regardless of cpu
            case e_pCODE3:
                                                // not used in 18cxx or enhanced 14bit
            case e_pFUNC2:
            case e_pFUNC3:  
                return eSymbolMemory.PROGRAM;
            case e_pMIXED2c: // from 0x8000 on program memory, below RAM
                 // Matches the branch in calc_pMIXED2c_TargetAddress: 0x8000 and up is program
                 // memory, below that is RAM.
                 return (parentPtrValue >= 0x8000)?
                     eSymbolMemory.PROGRAM:eSymbolMemory.FILE_REGISTER;
            case e_pMIXED3: 
                            // on 18cxx has ram addresses below and prog adddresses above
                 return (parentPtrValue >= 0x200000)?
                     eSymbolMemory.FILE_REGISTER:eSymbolMemory.PROGRAM;
            case e_pMIXED3a: // RAM from 0x800000 on, program memory below
                // This boundary must stay equal to the ramBank used in
                // calc_pMIXED3a_TargetAddress.
                return (parentPtrValue >= 0x800000)?
                     eSymbolMemory.FILE_REGISTER:eSymbolMemory.PROGRAM;
            case e_pEEPROM:
                    return eSymbolMemory.EEPROM;
            case e_pPSV:
            case e_pPROG: // the pointer must be in PROGRAM memory semantics.
                return eSymbolMemory.PROGRAM;

            // the 24bit paged following types
            case e_pEDS:
                // Matches the e_pEDS branch of the address calculation. A low word below 0x8000,
                // or a page below 0x200, means data memory; only a page of 0x200 or more means
                // program memory.
                return (((parentPtrValue & 0xFFFF) < 0x8000) )?  eSymbolMemory.FILE_REGISTER : // DS pointer
                    ((parentPtrValue >> 16) < 0x0200)? eSymbolMemory.FILE_REGISTER : eSymbolMemory.PROGRAM; // EDS pointer
            case e_pPMP:
                return eSymbolMemory.FILE_REGISTER;
            case e_pEXTERNAL:
                return eSymbolMemory.FILE_REGISTER; // non-PSV data memory
            case e_pPACK_UPPER_BYTE:
                return eSymbolMemory.PROGRAM;
            // UNKNOWN parent memory is reported as FILE_REGISTER, so this method never returns
            // UNKNOWN.
            default: // fall back to the parent memory type
                if (parentMem != eSymbolMemory.UNKNOWN) {
                    return parentMem;
                } else {
                    return eSymbolMemory.FILE_REGISTER;
                }
        }
    }// getTargetMemoryType






}

/*
 * Maps DWARF source language codes to constants through a static HashMap built when the enum class
 * loads.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts;

import java.util.HashMap;

/**
 * DWARF source languages (DWARF 5, 7.12, plus vendor codes in the user range).
 */
public enum LANG {
    DW_LANG_C89(0x1),
    DW_LANG_C(0x2),
    DW_LANG_Ada83(0x3),
    DW_LANG_C_plus_plus(0x4),
    DW_LANG_Cobol74(0x5),
    DW_LANG_Cobol85(0x6),
    DW_LANG_Fortran77(0x7),
    DW_LANG_Fortran90(0x8),
    DW_LANG_Pascal83(0x9),
    DW_LANG_Modula2(0xa),
    DW_LANG_Java(0xb),
    DW_LANG_C99(0xc),
    DW_LANG_Ada95(0xd),
    DW_LANG_Fortran95(0xe),
    DW_LANG_PLI(0xf),
    DW_LANG_ObjC(0x10),
    DW_LANG_ObjC_plus_plus(0x11),
    DW_LANG_UPC(0x12),
    DW_LANG_D(0x13),
    DW_LANG_Python(0x14),
    DW_LANG_C_plus_plus_03(0x19),
    DW_LANG_C_plus_plus_11(0x1a),
    DW_LANG_C11(0x1d),
    DW_LANG_C_plus_plus_14(0x21),
    /**
     * Codes from 0x8000 up lie in the user-defined range above the standard language codes.
     */
    DW_LANG_Mips_Assembler(0x8001),
    DW_LANG_User_XCxx_ASM(0x8e57);

    private final int value;
    private static final HashMap<Integer, LANG> map = new HashMap<>();

    static {
        for (LANG e : values()) {
            map.putIfAbsent(e.value, e);
        }
    }

    LANG(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The constant for a code, or null when the code is unknown. */
    public static LANG get(int value) {
        // There is no fallback constant, so any undeclared code, such as 0x15 or 0x8e56, returns
        // null, and callers must check for it.
        return map.get(value);
    }
}

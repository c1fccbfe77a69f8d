/*
 * Maps DWARF base type encoding codes to constants and back, through a lookup table built once
 * when the enum class loads.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts;

import java.util.HashMap;

/**
 * DWARF base type encodings (DWARF 5, 7.8). DW_ATE_unknown is 0, which no encoding uses.
 */
public enum ATE {
    DW_ATE_unknown(0x0),
    DW_ATE_address(0x1),
    DW_ATE_boolean(0x2),
    DW_ATE_complex_float(0x3),
    DW_ATE_float(0x4),
    DW_ATE_signed(0x5),
    DW_ATE_signed_char(0x6),
    DW_ATE_unsigned(0x7),
    DW_ATE_unsigned_char(0x8),
    DW_ATE_imaginary_float(0x9),
    DW_ATE_packed_decimal(0xa),
    DW_ATE_numeric_string(0xb),
    DW_ATE_edited(0xc),
    DW_ATE_signed_fixed(0xd),
    DW_ATE_unsigned_fixed(0xe),
    DW_ATE_decimal_float(0xf),
    DW_ATE_UTF(0x10);

    private final int value;
    private static final HashMap<Integer, ATE> map = new HashMap<>();

    static {
        for (ATE e : values()) {
            // putIfAbsent keeps the first constant declared for a code; every code here is
            // distinct, so each one is stored.
            map.putIfAbsent(e.value, e);
        }
    }

    ATE(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The constant for a code; unknown codes give DW_ATE_unknown. */
    public static ATE get(int value) {
        // Codes not in the table, such as 0x11 or any negative value, fall back to DW_ATE_unknown,
        // so callers never get null.
        ATE e = map.get(value);
        return (e != null) ? e : DW_ATE_unknown;
    }
}

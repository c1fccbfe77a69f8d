package com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts;

import java.util.HashMap;

/**
 * DWARF inline codes (DWARF 5, 7.12).
 */
public enum INL {
    DW_INL_not_inlined(0x0),
    DW_INL_inlined(0x1),
    DW_INL_declared_not_inlined(0x2),
    DW_INL_declared_inlined(0x3);

    private final int value;
    private static final HashMap<Integer, INL> map = new HashMap<>();

    static {
        for (INL e : values()) {
            map.putIfAbsent(e.value, e);
        }
    }

    INL(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The constant for a code, or null when the code is unknown. */
    public static INL get(int value) {
        // Any code other than 0 to 3 gives null, unlike FORM and TAG, so callers must check.
        return map.get(value);
    }
}

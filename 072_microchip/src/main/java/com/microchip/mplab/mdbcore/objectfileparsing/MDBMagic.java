package com.microchip.mplab.mdbcore.objectfileparsing;

import java.util.HashMap;

/**
 * The kinds of program and debug files the readers know. ELF kinds carry their e_machine number;
 * COFF kinds carry the COFF file header magic; the other formats carry numbers of this reader's
 * own, above the 16-bit range, so that no two kinds share a value.
 */
public enum MDBMagic {
    /**
     * Every value is a key in the lookup map and must be unique; a duplicate would make get()
     * return whichever constant was put last.
     */
    Unitialized(-1),
    Elf_Unknown(0),
    EM_MIPS(8),
    EM_ARM(40),
    EM_AVR8(83),
    EM_DSPIC30F(118),
    EM_MCHP_PIC(204),
    EM_AVR32(0x18ad),
    /** 32-bit dsPIC images; a number of this reader's own, set in place of the file's machine. */
    EM_DSPIC33A(0x10033),
    Coff(0x014c),
    Coff18(0x1234),
    Coff18_2(0x1240),
    Coff30(0x1236),
    Hex(0x20001),
    SRecord(0x20002),
    Svf(0x20003),
    Bin(0x20004),
    UBROF8(0x20005),
    Nordic(0x20006),
    Nordic_v2(0x20007);

    private final int value;
    private static final HashMap<Integer, MDBMagic> map = new HashMap<>();

    static {
        // Runs after all constants are built, so values() is complete here.
        for (MDBMagic m : values()) {
            map.put(m.value, m);
        }
    }

    MDBMagic(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * The kind for an ELF e_machine number (or any other value above); unknown numbers give
     * Elf_Unknown.
     */
    public static MDBMagic get(int value) {
        // Never returns null. Unitialized (-1) is in the map, so get(-1) returns it.
        MDBMagic m = map.get(value);
        return (m == null) ? Elf_Unknown : m;
    }

    public static boolean is16bitDSPIC(int machine) {
        return machine == EM_DSPIC30F.value;
    }

    /** Machines with 32-bit addresses and registers. */
    public static boolean is32bitArch(int machine) {
        // EM_DSPIC33A counts as 32-bit but is not in the shared-address-space list below.
        return machine == EM_MIPS.value || machine == EM_ARM.value || machine == EM_AVR32.value
                || machine == EM_DSPIC33A.value;
    }

    /** 32-bit machines whose code and data share one address space. */
    public static boolean is32bitVonNeumannArch(int machine) {
        return machine == EM_MIPS.value || machine == EM_ARM.value || machine == EM_AVR32.value;
    }
}

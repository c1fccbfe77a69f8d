package com.microchip.mplab.mdbcore.objectfileparsing;

/**
 * The ELF OSABI byte (e_ident[7]) of 8-bit PIC images, naming the core family. The numbers sit in
 * the architecture-specific OSABI range (64 and up).
 */
public enum MicrochipPicOSABI {
    EI_OSABI_NONE(0),
    EI_OSABI_PIC12(64),
    EI_OSABI_PIC12E(65),
    EI_OSABI_PIC12IE(66),
    EI_OSABI_PIC14(67),
    EI_OSABI_PIC14E(68),
    EI_OSABI_PIC14EX(69),
    EI_OSABI_PIC18(70),
    EI_OSABI_PIC18X(71),
    EI_OSABI_PIC18XV(72);

    private final int value;

    MicrochipPicOSABI(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The family for an OSABI byte; unknown bytes give EI_OSABI_NONE. */
    public static MicrochipPicOSABI get(int value) {
        // Never returns null. An unknown byte and 0 both give EI_OSABI_NONE; getOSABIValue() in
        // MDBFileMagic keeps the raw byte.
        for (MicrochipPicOSABI o : values()) {
            if (o.value == value) {
                return o;
            }
        }
        return EI_OSABI_NONE;
    }
}

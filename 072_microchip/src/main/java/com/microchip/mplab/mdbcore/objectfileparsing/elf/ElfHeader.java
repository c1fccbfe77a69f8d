package com.microchip.mplab.mdbcore.objectfileparsing.elf;

/**
 * The ELF file header (ELF specification, "ELF Header"), for 32-bit and 64-bit files.
 */
public class ElfHeader {

    public static final int ELFCLASS32 = 1;
    public static final int ELFCLASS64 = 2;
    public static final int ELFDATA2LSB = 1;
    public static final int ELFDATA2MSB = 2;

    /**
     * EI_NIDENT identification bytes, always 16.
     */
    public byte[] e_ident = new byte[16];
    /** EI_CLASS: ELFCLASS32 or ELFCLASS64. */
    public int elfClass;
    /** EI_DATA: ELFDATA2LSB or ELFDATA2MSB. */
    public int elfData;
    /** EI_OSABI. */
    public int osAbi;
    public int e_type;
    public int e_machine;
    public long e_version;
    public long e_entry;
    public long e_phoff;
    public long e_shoff;
    public int e_flags;
    public int e_ehsize;
    public int e_phentsize;
    public int e_phnum;
    public int e_shentsize;
    public int e_shnum;
    public int e_shstrndx;

    public boolean is32Bit() {
        // Anything other than ELFCLASS64, including an invalid class, is treated as 32-bit.
        return elfClass != ELFCLASS64;
    }

    /** The size the header has in a file of this class. */
    public int getHeaderSize() {
        // 52 bytes for ELFCLASS32 and 64 for ELFCLASS64, the 16 identification bytes included.
        return is32Bit() ? 52 : 64;
    }

    void copyTo(ElfHeader h) {
        // Cloned, so changing the copy's identification bytes leaves this header untouched.
        h.e_ident = e_ident.clone();
        h.elfClass = elfClass;
        h.elfData = elfData;
        h.osAbi = osAbi;
        h.e_type = e_type;
        h.e_machine = e_machine;
        h.e_version = e_version;
        h.e_entry = e_entry;
        h.e_phoff = e_phoff;
        h.e_shoff = e_shoff;
        h.e_flags = e_flags;
        h.e_ehsize = e_ehsize;
        h.e_phentsize = e_phentsize;
        h.e_phnum = e_phnum;
        h.e_shentsize = e_shentsize;
        h.e_shnum = e_shnum;
        h.e_shstrndx = e_shstrndx;
    }

    /** Copies every field of this header into h. */
    public void copyInto(ElfHeader h) {
        copyTo(h);
    }
}

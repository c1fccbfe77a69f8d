package com.microchip.mplab.mdbcore.objectfileparsing.elf;

import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection;

/**
 * One ELF section header, with its name resolved from the section header string table.
 */
public class ElfSectionHeader {

    /**
     * Null until the reader resolves it from the section header string table; it stays null when
     * the file has no usable one.
     */
    public String name;
    public int sh_name;
    public long sh_type;
    public long sh_flags;
    public long sh_addr;
    public long sh_offset;
    public long sh_size;
    public int sh_link;
    public int sh_info;
    public long sh_addralign;
    public long sh_entsize;

    /** Size of one section header entry for an ELF class (ElfHeader.ELFCLASS32 or 64). */
    public static int getSectionHeaderSize(int elfClass) {
        // Any class other than ELFCLASS64 gets the 32-bit entry size.
        return (elfClass == ElfHeader.ELFCLASS64) ? 64 : 40;
    }

    public String getSectionName() {
        return name;
    }

    /** A real section: not the null entry at index 0. */
    public boolean isValidSection() {
        return sh_type != ElfSection.eSectionTypes.SHT_NULL.value();
    }

    /** Allocated and executable. */
    public boolean isExecutableSection() {
        long mask = ElfSection.eSectionFlags.SHF_ALLOC.value() | ElfSection.eSectionFlags.SHF_EXECINSTR.value();
        // Both flags must be set; an allocated data section or an unallocated code section gives
        // false.
        return (sh_flags & mask) == mask;
    }

    /** AVR fuse and lock bytes are kept in sections named .fuse and .lock. */
    public boolean isAVRFusesOrLocks() {
        return name != null && (name.equals(".fuse") || name.equals(".lock"));
    }

    /** AVR read-only sections placed in program memory: .fuse, .lock, .signature, .rodata. */
    public boolean isAVRROData() {
        // startsWith also matches sections such as ".rodata.str1.1".
        return name != null && (isAVRFusesOrLocks() || name.equals(".signature") || name.startsWith(".rodata"));
    }

    @Override
    public String toString() {
        return String.format("%s type=0x%X flags=0x%X addr=0x%X off=0x%X size=0x%X", name, sh_type, sh_flags, sh_addr, sh_offset, sh_size);
    }
}

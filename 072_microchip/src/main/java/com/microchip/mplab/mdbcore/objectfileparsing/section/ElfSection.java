package com.microchip.mplab.mdbcore.objectfileparsing.section;

import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSectionHeader;

/**
 * An ELF section: its header and its index in the section header table.
 */
public class ElfSection {

    /**
     * Section flags. WRITE, ALLOC and EXECINSTR are the standard ones; the others are the
     * toolchains' own bits in the OS and processor specific ranges.
     */
    public enum eSectionFlags {
        SHF_WRITE(0x1L),
        SHF_ALLOC(0x2L),
        SHF_EXECINSTR(0x4L),
        /**
         * The standard flags are bits 0 to 2. The rest sit in the OS-specific mask 0x0ff00000 and
         * the processor-specific mask 0xf0000000, so their meaning depends on the toolchain and
         * machine.
         */
        SHF_EEDATA(0x00100000L),
        /**
         * One bit with two meanings: RAM function on MIPS and X memory on dsPIC. The
         * eSectionFlagSpecific checks tell them apart by machine.
         */
        SHF_XMEM_OR_RAMFUNC(0x00200000L),
        SHF_NOLOAD_LEGACY(0x00400000L),
        SHF_NOLOAD_XC32_LEGACY(0x00800000L),
        SHF_PSV_OR_PROCESSOR_SPECIFIC(0x10000000L);

        private final long value;

        eSectionFlags(long value) {
            this.value = value;
        }

        public long value() {
            return value;
        }
    }

    /** Section types. */
    public enum eSectionTypes {
        SHT_NULL(0),
        SHT_PROGBITS(1),
        SHT_SYMTAB(2),
        SHT_STRTAB(3),
        SHT_RELA(4),
        SHT_HASH(5),
        SHT_DYNAMIC(6),
        SHT_NOTE(7),
        SHT_NOBITS(8),
        SHT_REL(9),
        /**
         * Types from 0x70000000 are in the ELF processor-specific range, and those from 0x80000000
         * are in the user range.
         */
        SHT_ARM_EXIDX(0x70000001L),
        SHT_UCODE(0x80000001L),
        SHT_CCINFO_HDR(0x80000002L),
        SHT_CCINFO(0x80000003L);

        private final long value;

        eSectionTypes(long value) {
            this.value = value;
        }

        public long value() {
            return value;
        }

        /**
         * Only PROGBITS counts, so NOBITS sections such as .bss give false.
         */
        public static boolean isProgramBits(long type) {
            return type == SHT_PROGBITS.value;
        }
    }

    /** Reserved section header indexes. */
    public enum eSectionSpecialIdx {
        SHN_UNDEF(0),
        /**
         * SHN_LORESERVE and SHN_LOPROC share 0xff00. Indexes from there up are not real section
         * header indexes, so they must not be used to look up a section.
         */
        SHN_LORESERVE(0xff00),
        SHN_LOPROC(0xff00),
        SHN_ABS(0xfff1),
        SHN_COMMON(0xfff2);

        private final int value;

        eSectionSpecialIdx(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * Attribute bits a linker writes into the value of an "__ext_attr_<section>" symbol.
     */
    public enum eExtendedAttrSectionFlags {
        EXT_SEC_ATTR_PACKED_FLASH(0x1L),
        EXT_SEC_ATTR_EDS(0x2L);

        private final long value;

        eExtendedAttrSectionFlags(long value) {
            this.value = value;
        }

        public long value() {
            return value;
        }
    }

    /**
     * Machine specific meanings of section flags.
     */
    public static final class eSectionFlagSpecific {

        private eSectionFlagSpecific() {
        }

        /** Constant data kept in program memory (16-bit dsPIC PSV sections). */
        public static boolean isProgramConstData(long flags, long type, int machine) {
            // All three must hold. The same flag bit on other machines means something else, and
            // non-PROGBITS sections never count.
            return (machine == MDBMagic.EM_DSPIC30F.value() || machine == MDBMagic.EM_DSPIC33A.value())
                    && (flags & eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value()) != 0
                    && type == eSectionTypes.SHT_PROGBITS.value();
        }

        /** EEPROM data: the EEDATA flag, or an AVR .eeprom section. */
        public static boolean isEEPROMData(ElfSectionHeader hdr, int machine) {
            // The EEDATA bit counts on any machine. The name check is a prefix match on AVR only,
            // and a null name gives false.
            if ((hdr.sh_flags & eSectionFlags.SHF_EEDATA.value()) != 0) {
                return true;
            }
            return machine == MDBMagic.EM_AVR8.value() && hdr.name != null && hdr.name.startsWith(".eeprom");
        }

        /** MIPS functions that run from RAM. */
        public static boolean isMIPSRamFunc(long flags, int machine) {
            // The same bit is X memory on dsPIC (isDSPICXmem), so the machine check must stay.
            return machine == MDBMagic.EM_MIPS.value() && (flags & eSectionFlags.SHF_XMEM_OR_RAMFUNC.value()) != 0;
        }

        /** dsPIC X data memory sections. */
        public static boolean isDSPICXmem(long flags, int machine) {
            return (machine == MDBMagic.EM_DSPIC30F.value() || machine == MDBMagic.EM_DSPIC33A.value())
                    && (flags & eSectionFlags.SHF_XMEM_OR_RAMFUNC.value()) != 0;
        }
    }

    private final ElfSectionHeader header;
    private final int sectionIdx;

    /**
     * sectionIdx is the section's index in the section header table.
     */
    public ElfSection(ElfSectionHeader header, int sectionIdx) {
        this.header = header;
        this.sectionIdx = sectionIdx;
    }

    public ElfSectionHeader getHeader() {
        return header;
    }

    public int getSectionIdx() {
        return sectionIdx;
    }
}

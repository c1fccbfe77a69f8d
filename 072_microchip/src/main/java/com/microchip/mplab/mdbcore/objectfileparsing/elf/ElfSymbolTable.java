package com.microchip.mplab.mdbcore.objectfileparsing.elf;

/**
 * One entry of an ELF symbol table (.symtab).
 */
public class ElfSymbolTable {

    /** Symbol types (low four bits of st_info). */
    public enum eSymType {
        STT_NOTYPE(0), STT_OBJECT(1), STT_FUNC(2), STT_SECTION(3), STT_FILE(4), STT_COMMON(5), STT_TLS(6);

        private final int value;

        eSymType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /** Symbol bindings (high four bits of st_info). */
    public enum eSymBinding {
        STB_LOCAL(0), STB_GLOBAL(1), STB_WEAK(2);

        private final int value;

        eSymBinding(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public int st_name;
    public long st_value;
    /**
     * Held as an int; the reader keeps only the low 32 bits of a 64-bit st_size.
     */
    public int st_size;
    public int st_info;
    public byte st_other;
    public int st_shndx;

    /**
     * The binding is bits 4 to 7 of st_info, e.g. 0x12 gives 1 (STB_GLOBAL).
     */
    public static int ELF32_ST_BIND(int info) {
        return (info >> 4) & 0xF;
    }

    /**
     * The type is bits 0 to 3 of st_info, e.g. 0x12 gives 2 (STT_FUNC).
     */
    public static int ELF32_ST_TYPE(int info) {
        return info & 0xF;
    }
}

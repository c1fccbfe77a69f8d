/*
 * Holds the fields of one ELF program header as the object file reader decodes them, with enums
 * for segment types and permission flags. The static helpers test a raw flags or type value
 * against these codes by bit mask or equality, so a caller checks a stored field without
 * converting it to an enum first.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.elf;

/**
 * One ELF program header (segment).
 */
public class ProgramHeader {

    /** Segment permission flags. */
    public enum eProgHdrFlags {
        PF_NONE(0),
        PF_X(1),
        PF_W(2),
        PF_R(4);

        public final long value;

        eProgHdrFlags(long value) {
            this.value = value;
        }

        public long value() {
            return value;
        }

        public static boolean hasExecutableFlag(long flags) {
            return (flags & PF_X.value) != 0;
        }

        public static boolean hasWritableFlag(long flags) {
            return (flags & PF_W.value) != 0;
        }

        public static boolean hasReadableFlag(long flags) {
            return (flags & PF_R.value) != 0;
        }

        /** Loadable code or data: readable, or executable. */
        public static boolean isLoadableCode(int flags) {
            // Either the R bit or the X bit is enough. Flags 4 (R only), 1 (X only) or 5 give
            // true, while 2 (W only) or 0 give false.
            return (flags & (PF_R.value | PF_X.value)) != 0;
        }
    }

    /** Segment types. */
    public enum eProgramHdrTypes {
        PT_NULL(0),
        PT_LOAD(1),
        PT_DYNAMIC(2),
        PT_INTERP(3),
        PT_NOTE(4),
        PT_SHLIB(5),
        PT_PHDR(6),
        PT_TLS(7);

        public final long value;

        eProgramHdrTypes(long value) {
            this.value = value;
        }

        public long value() {
            return value;
        }

        /**
         * Only PT_LOAD matches by exact equality. PT_NULL and every other type give false.
         */
        public static boolean isLoadType(long type) {
            return type == PT_LOAD.value;
        }
    }

    public long p_type;
    public long p_offset;
    public long p_vaddr;
    public long p_paddr;
    public long p_filesz;
    public long p_memsz;
    public long p_flags;
    public long p_align;
}

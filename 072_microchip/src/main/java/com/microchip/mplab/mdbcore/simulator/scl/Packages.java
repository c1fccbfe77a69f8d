package com.microchip.mplab.mdbcore.simulator.scl;

import java.io.Reader;
import java.io.StringReader;

/**
 * SCL text of the predefined packages that every script can use. SCLDefault parses them on each
 * reset, after the universal types and before the built-in subprograms, SFRs and pins are entered,
 * so the type names below are the ones those steps and the interpreter look up.
 */
public class Packages {

    /**
     * The literals of file_open_kind, in the order the standard package declares them; the
     * interpreter receives a literal as its position.
     */
    public enum FileOpenKind {
        /**
         * The constant order must match the literal order of file_open_kind in PACKAGE_STANDARD,
         * because convert maps by position.
         */
        READ_MODE,
        WRITE_MODE,
        APPEND_MODE;

        /**
         * @param ordinal position of the literal in file_open_kind
         * @return the matching kind, READ_MODE when the position is out of range
         */
        public static FileOpenKind convert(int ordinal) {
            // Any position outside 0..2, such as -1 or 3, falls back to READ_MODE rather than
            // failing.
            FileOpenKind[] kinds = values();
            if (ordinal >= 0 && ordinal < kinds.length) {
                return kinds[ordinal];
            }
            return READ_MODE;
        }
    }

    /**
     * The literals of file_open_status, in the order the standard package declares them; the
     * interpreter stores a status as its ordinal.
     */
    public enum FileOpenStatus {
        /**
         * The constant order must match file_open_status in PACKAGE_STANDARD, since a status is
         * stored as its ordinal.
         */
        OPEN_OK,
        STATUS_ERROR,
        NAME_ERROR,
        MODE_ERROR
    }

    /**
     * Time is counted in picoseconds (the base unit), which is what the time-to-cycle conversion
     * expects; cycles are counted in instruction cycles (ic); voltages in microvolts, the unit a pin's
     * analog value is set from. The HIGH bound of time is the "wait forever" timeout.
     */
    private static final String PACKAGE_STANDARD =
        "package standard is\n" +
        "    type boolean is (false, true);\n" +
        "    type bit is ('0', '1');\n" +
        "    type character is range 0 to 255;\n" +
        "    type integer is range -2147483648 to 2147483647;\n" +
        "    type byte is range 0 to 255;\n" +
        "    type paddress is range 0 to 4294967295;\n" +
        "    type severity_level is (note, warning, error, failure);\n" +
        "    type time is range 0 to 9223372036854775807\n" +
        "        units\n" +
        "            ps;\n" +
        "            ns = 1000 ps;\n" +
        "            us = 1000 ns;\n" +
        "            ms = 1000 us;\n" +
        "            sec = 1000 ms;\n" +
        "            min = 60 sec;\n" +
        "            hr = 60 min;\n" +
        "        end units;\n" +
        "    type cycle is range 0 to 9223372036854775807\n" +
        "        units\n" +
        "            ic;\n" +
        "            cyc = 1 ic;\n" +
        "        end units;\n" +
        "    type voltage is range 0 to 9223372036854775807\n" +
        "        units\n" +
        "            uv;\n" +
        "            mv = 1000 uv;\n" +
        "            v = 1000 mv;\n" +
        "        end units;\n" +
        "    type string is array (integer range <>) of character;\n" +
        "    type vector_file_mode is (binary_mode, hex_mode, formatted_mode, dec_mode);\n" +
        "    type file_open_kind is (read_mode, write_mode, append_mode);\n" +
        "    type file_open_status is (open_ok, status_error, name_error, mode_error);\n" +
        "end package standard;\n";

    /**
     * "string" is declared in package standard, so this text parses only after that package has
     * been entered.
     */
    private static final String PACKAGE_TEXTIO =
        "package textio is\n" +
        "    type line is access string;\n" +
        "    type text is file of string;\n" +
        "end package textio;\n";

    /**
     * Only static text; no instances.
     */
    private Packages() {
    }

    /**
     * @return a reader over the text of package "standard"
     */
    public static Reader getPackageStandard() {
        // Each call returns a new reader, so every parse starts at the first character.
        return new StringReader(PACKAGE_STANDARD);
    }

    /**
     * @return a reader over the text of package "textio"
     */
    public static Reader getPackageTextIO() {
        return new StringReader(PACKAGE_TEXTIO);
    }
}

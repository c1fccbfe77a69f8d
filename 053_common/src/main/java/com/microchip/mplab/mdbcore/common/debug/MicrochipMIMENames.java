package com.microchip.mplab.mdbcore.common.debug;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Contains names of Microchip text MIME types.
 */
public class MicrochipMIMENames {

    /** Pic basic MIME name */
    public static final String PICBASIC_MIME_TYPE = "text/x-picbasic";
    /** Swordfish basic MIME name */
    public static final String SWORDFISH_BASIC_MIME_TYPE = "text/x-swordfishbasic";
    /**
     * MIME type used for assembler include files.
     */
    public static final String MCHP_ASSEMBLER_INCLUDE_MIME_TYPE = "text/x-asminc";
    /**
     * MIME type used for Disassembly view.
     */
    public static final String MCHP_DISASSEMBLY_MIME_TYPE = "text/x-disassembly";
    /** Set of text MIME types that are supported */
    public final static Set<String> MCHP_TEXT_MIME_TYPES = new HashSet<String>(
            Arrays.asList(
                    PICBASIC_MIME_TYPE,
                    SWORDFISH_BASIC_MIME_TYPE,
                    MCHP_ASSEMBLER_INCLUDE_MIME_TYPE,
                    MCHP_DISASSEMBLY_MIME_TYPE
                    )
            );
    /**
     * Set of file extensions that identify files with MIME type used for
     * assembler include files.
     */
    public static final HashSet<String> MCHP_ASSEMBLER_INCLUDE_MIME_EXTENSIONS =
            new HashSet<String>(Arrays.asList(
                    "inc", "INC"));

    /**
     * Set of file extensions that identify files with MIME type used for
     * disassembly view.
     */
    public static final HashSet<String> MCHP_DISASSEMBLY_MIME_EXTENSIONS =
            new HashSet<String>(Arrays.asList(
                    "dis", "DIS"));

    /**
     * True only for the four MIME types in MCHP_TEXT_MIME_TYPES; despite the name, a file
     * extension such as "inc" returns false.
     */
    public static boolean isValidMicrochipMimeExtension(String mime) {
        // Null and empty input return false here, whereas a null passed to getMimeFileExtensions
        // throws.
        if (mime == null || mime.length() == 0) {
            return false;
        }
        return MCHP_TEXT_MIME_TYPES.contains(mime);
    }

    public static boolean isPicBasic(String mime) {
        if (mime == null || mime.length() == 0) {
            return false;
        } else {
            return mime.equals(PICBASIC_MIME_TYPE);
        }
    }

    public static boolean isSwordfishBasic(String mime) {
        if (mime == null || mime.length() == 0) {
            return false;
        } else {
            return mime.equals(SWORDFISH_BASIC_MIME_TYPE);
        }
    }

    public static boolean isMCHPAssemblyInc(String mime) {
        if (mime == null || mime.length() == 0) {
            return false;
        } else {
            return mime.equals(MCHP_ASSEMBLER_INCLUDE_MIME_TYPE);
        }
    }

    public static boolean isMCHPDisAssemblyInc(String mime) {
        if (mime == null || mime.length() == 0) {
            return false;
        } else {
            return mime.equals(MCHP_DISASSEMBLY_MIME_TYPE);
        }
    }

    /**
     * Returns the file extensions for the given MIME type, or null if the
     * type has no known extensions.
     */
    public static Set<String> getMimeFileExtensions(String mime) {
        // The argument must be non-null: compareTo on a null mime throws NullPointerException
        // before any check.
        if (mime.compareTo(MCHP_ASSEMBLER_INCLUDE_MIME_TYPE) == 0) {
            // The returned set is the shared public field, so adding to it changes the extensions
            // seen by every caller.
            return MCHP_ASSEMBLER_INCLUDE_MIME_EXTENSIONS;
        }
        // Only the include and disassembly types have extension sets; the two basic types fall
        // through to null.
        if (mime.compareTo(MCHP_DISASSEMBLY_MIME_TYPE) == 0) {
            return MCHP_DISASSEMBLY_MIME_EXTENSIONS;
        }
        return null;
    }
}

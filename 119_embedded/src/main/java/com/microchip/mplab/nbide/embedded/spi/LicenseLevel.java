package com.microchip.mplab.nbide.embedded.spi;

/**
 * Licence levels of a compiler, ordered by code (a higher code allows more), each with the text
 * that names it in licence strings and in the compiler's operation-mode option.
 */
public enum LicenseLevel {
    FREE(0, "free"),
    STD(1, "std"),
    PRO(2, "pro");

    /**
     * A higher code allows more, so compare levels by code.
     */
    public final int code;
    public final String emission;

    LicenseLevel(int code, String emission) {
        this.code = code;
        this.emission = emission;
    }

    /** The level a text names ("free", "std", "pro", any case); null for any other text. */
    public static LicenseLevel fromString(String str) {
        for (LicenseLevel l : values()) {
            // Trimmed and case-ignored: " PRO " gives PRO; null, or any other text, gives null.
            if (str != null && l.emission.equalsIgnoreCase(str.trim())) {
                return l;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints the licence-string text, so "" + PRO gives "pro", not "PRO".
        return emission;
    }
}

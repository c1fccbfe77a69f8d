package com.microchip.mplab.mdbcore.RI4Tool.opt;

/**
 * Turns the "programoptions.pgmspeed" setting into the controller's speed level (ToolInfo speed
 * level: 0 low, 1 normal, 2 high). The setting is either a level name ("Min", "Med", "Max") or,
 * from the PTG image creator, a programming clock frequency such as "3.00 MHz"; the normal speed
 * is 3 MHz, slower frequencies select the low level and faster ones the high level.
 */
public class ProgramSpeedSelections {

    public static final int LOW = 0;
    public static final int NORMAL = 1;
    public static final int HIGH = 2;

    /** Programming clock of the normal speed level, in Hz */
    public static final double NORMAL_SPEED_HZ = 3.0e6;

    private ProgramSpeedSelections() {
    }

    public static int decipherProgramSpeedSetting(String setting) {
        // A missing setting selects normal speed.
        if (setting == null) {
            return NORMAL;
        }
        // Names are matched ignoring case and surrounding spaces. "Low", "Normal" and "High" are
        // accepted as well as "Min", "Med" and "Max".
        String s = setting.trim();
        if (s.equalsIgnoreCase("Min") || s.equalsIgnoreCase("Low")) {
            return LOW;
        }
        if (s.equalsIgnoreCase("Med") || s.equalsIgnoreCase("Normal")) {
            return NORMAL;
        }
        if (s.equalsIgnoreCase("Max") || s.equalsIgnoreCase("High")) {
            return HIGH;
        }
        // Anything that is not a level name is read as a frequency. Unreadable text, zero or a
        // negative value selects normal speed.
        double hz = frequencyOf(s);
        if (hz <= 0) {
            return NORMAL;
        }
        // The comparison is exact: "3.00 MHz" is normal, "2.99 MHz" low and "3.01 MHz" high.
        if (hz < NORMAL_SPEED_HZ) {
            return LOW;
        }
        if (hz > NORMAL_SPEED_HZ) {
            return HIGH;
        }
        return NORMAL;
    }

    /**
     * "3.00 MHz" gives 3.0e6, "500 kHz" 5.0e5, a bare number is in Hz; anything else gives -1.
     */
    static double frequencyOf(String s) {
        // Spaces are dropped and case is ignored, so "3MHz", "3 mhz" and "3.0 MHz" read alike.
        // "mhz" and "khz" are tested before "hz" because both also end in "hz".
        String lower = s.toLowerCase().replace(" ", "");
        double scale = 1;
        if (lower.endsWith("mhz")) {
            scale = 1e6;
            lower = lower.substring(0, lower.length() - 3);
        } else if (lower.endsWith("khz")) {
            scale = 1e3;
            lower = lower.substring(0, lower.length() - 3);
        } else if (lower.endsWith("hz")) {
            lower = lower.substring(0, lower.length() - 2);
        }
        try {
            return Double.parseDouble(lower) * scale;
        } catch (NumberFormatException ex) {
            // A unit with no number, such as "MHz", lands here and gives -1.
            return -1;
        }
    }
}

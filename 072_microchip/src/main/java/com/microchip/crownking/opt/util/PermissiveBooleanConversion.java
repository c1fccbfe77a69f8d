package com.microchip.crownking.opt.util;

/**
 * Reads a boolean from the many spellings people write: true/false, yes/no, on/off, 1/0, t/f, y/n,
 * enable(d)/disable(d), in any case and with surrounding blanks.
 */
public class PermissiveBooleanConversion
    {
    /**
     * Returns null when the text is null or no recognized spelling.
     */
    public static Boolean str2bool(String s)
        {
        if (s == null)
            return null;
        // So " Yes " and "ON" match the lowercase cases below.
        String t = s.trim().toLowerCase();
        switch (t)
            {
            case "true": case "t": case "yes": case "y": case "on": case "1":
            case "enable": case "enabled":
                return Boolean.TRUE;
            case "false": case "f": case "no": case "n": case "off": case "0":
            case "disable": case "disabled":
                return Boolean.FALSE;
            // Empty or blank text also ends here, giving null.
            default:
                return null;
            }
        }

    /**
     * As str2bool(s), with otherwise given for unrecognized or null text.
     */
    public static boolean str2bool(String s, boolean otherwise)
        {
        Boolean b = str2bool(s);
        // Unboxing is reached only with a non-null result.
        return b == null ? otherwise : b.booleanValue();
        }
    }

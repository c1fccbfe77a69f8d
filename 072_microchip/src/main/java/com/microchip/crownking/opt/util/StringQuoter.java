package com.microchip.crownking.opt.util;

/**
 * Quotes a command-line value that would otherwise split into several tokens.
 */
public class StringQuoter
    {
    /**
     * Wraps the value in double quotes when it holds white space or is empty; a value already
     * wrapped in double quotes is returned unchanged, so quoting twice quotes once.
     */
    public static String quote(String value)
        {
        if (value == null)
            return null;
        // At least two characters, so a lone '"' is not taken as wrapped.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
            return value;
        // An empty value is quoted so it still stands as an argument.
        boolean needsQuotes = value.isEmpty();
        for (int n = 0; n < value.length() && !needsQuotes; n++)
            {
            if (Character.isWhitespace(value.charAt(n)))
                needsQuotes = true;
            }
        if (!needsQuotes)
            return value;
        // Inner quotes get a backslash, e.g. a "b" c becomes "a \"b\" c".
        return "\"" + value.replace("\"", "\\\"") + "\"";
        }
    }

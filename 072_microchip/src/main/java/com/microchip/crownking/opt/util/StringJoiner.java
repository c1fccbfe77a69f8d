package com.microchip.crownking.opt.util;

import java.util.Collection;

/**
 * Joins strings with a separator, as option emissions and stored list values are written.
 */
public class StringJoiner
    {
    /**
     * Joins the strings in order with the separator between them; an empty collection gives "".
     */
    public static String join(Collection<String> strings, String separator)
        {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String s : strings)
            {
            // The separator goes before every entry but the first: "a", "b" with ", " give "a, b".
            if (!first)
                sb.append(separator);
            sb.append(s);
            first = false;
            }
        return sb.toString();
        }

    /**
     * As join(strings, separator), but when isPath is set each entry is quoted if it needs it, and
     * slash-normalized by the given policy, the way a single path option emits its value.
     */
    public static String join(Collection<String> strings, String separator, boolean isPath, String slashNormalizationPolicy)
        {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String s : strings)
            {
            if (!first)
                sb.append(separator);
            if (isPath)
                {
                // An entry with blanks such as "my dir/a.c" is wrapped in quotes before its
                // slashes are rewritten.
                String value = StringQuoter.quote(s);
                if (slashNormalizationPolicy != null && !slashNormalizationPolicy.equals("none"))
                    value = SlashNormalizer.normalize(value, slashNormalizationPolicy);
                // quote leaves an already wrapped value unchanged, so an entry is never wrapped
                // twice.
                sb.append(StringQuoter.quote(value));
                }
            else
                sb.append(s);
            first = false;
            }
        return sb.toString();
        }
    }

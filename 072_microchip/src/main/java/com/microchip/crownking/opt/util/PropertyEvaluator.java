package com.microchip.crownking.opt.util;

import java.util.Properties;

/**
 * Expands property variables written ${name} in grammar text. A variable whose property is not
 * set expands to the empty string; text without variables comes back unchanged.
 */
public class PropertyEvaluator
    {
    public static String evaluate(String text, Properties props)
        {
        if (text == null || props == null || text.indexOf("${") < 0)
            return text;
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (pos < text.length())
            {
            int start = text.indexOf("${", pos);
            if (start < 0)
                break;
            // Variables don't nest: the first '}' ends the name, so "${a${b}}" looks up "a${b" and
            // keeps the last "}".
            int end = text.indexOf('}', start + 2);
            // An unclosed variable is kept as plain text.
            if (end < 0)
                break;
            sb.append(text, pos, start);
            // Trimmed, so "${ a }" reads property "a".
            String name = text.substring(start + 2, end).trim();
            String value = props.getProperty(name);
            if (value != null)
                sb.append(value);
            pos = end + 1;
            }
        // After a break this copies the rest, an unclosed "${" included, as it is.
        sb.append(text.substring(pos));
        return sb.toString();
        }
    }

package com.microchip.crownking;

/**
 * Text filling for help output.
 */
public class Paragraph {

    /**
     * Breaks text into lines of at most width columns (a longer word stands alone), each line
     * indented by indent spaces and ended by a newline. Null or blank text gives "".
     */
    public static String breakAndFillText(String text, int width, int indent) {
        if (text == null || text.trim().isEmpty())
            return "";
        String margin = " ".repeat(indent);
        StringBuilder sb = new StringBuilder();
        StringBuilder line = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            // Width includes the indent. For example, width 10, indent 2, "aa bb cc dd" gives "
            // aa bb cc\n  dd\n": adding dd would need 2+8+1+2=13 columns.
            if (line.length() > 0 && indent + line.length() + 1 + word.length() > width) {
                sb.append(margin).append(line).append('\n');
                line.setLength(0);
            }
            if (line.length() > 0)
                line.append(' ');
            line.append(word);
        }
        sb.append(margin).append(line).append('\n');
        return sb.toString();
    }
}

/*
 * Builds HTML labels whose text is shown in a status color and followed by a bold status name, and
 * can strip that wrapping again. colorize takes the hex code from the Color constant and the label
 * from its switch. removeColor depends on the exact shape that colorize produces.
 */
package com.microchip.mplab.nbide.embedded.ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringColorizer {

    /**
     * pre, the hex code and mid together form the opening body tag with its text color, and post
     * closes both tags.
     */
    static final String pre = "<HTML><BODY TEXT=\"#";
    static final String mid = "\">";
    static final String post = "</BODY></HTML>";

    /**
     * Several constants share one hex code, e.g. every RED and ALPHA constant uses FF3300, so only
     * the label from colorize tells them apart. In the two-part labels the first part names the
     * debugger status and the second the programmer status.
     */
    public enum Color {
        NONE("000000"),
        RED("FF3300"),
        REDNOTHING("FF3300"),
        NOTHINGRED("FF3300"),
        REDYELLOW("FF3300"),
        REDGREEN("FF3300"),
        REDALPHA("FF3300"),
        REDRED("FF3300"),
        YELLOW("FFCC66"),
        YELLOWNOTHING("FFCC66"),
        NOTHINGYELLOW("FFCC66"),
        YELLOWGREEN("FFCC66"),
        YELLOWRED("FFCC66"),
        YELLOWALPHA("FFCC66"),
        YELLOWYELLOW("FFCC66"),
        GREEN("00CC00"),
        GREENNOTHING("00CC00"),
        NOTHINGGREEN("00CC00"),
        GREENYELLOW("00CC00"),
        GREENRED("00CC00"),
        GREENALPHA("00CC00"),
        GREENGREEN("00CC00"),
        ALPHA("FF3300"),
        ALPHANOTHING("FF3300"),
        NOTHINGALPHA("FF3300"),
        ALPHARED("FF3300"),
        ALPHAYELLOW("FF3300"),
        ALPHAGREEN("FF3300"),
        ALPHAALPHA("FF3300"),
        GREY("BBBBBB");
        private String code;
        /**
         * @param code Hex color values e.g. "FFFFFF"
         */
        Color(String code) {
            this.code = code;
        }

        public String getValue() {
            return code;
        }
    }

    public static String colorize(String original, Color color) {
        String colorName = "";
        switch (color) {
            case ALPHA:
                colorName = "ALPHA";
                break;
            case ALPHAALPHA:
                colorName = "Debugger - ALPHA, Programmer - ALPHA";
                break;
            case ALPHAGREEN:
                colorName = "Debugger - ALPHA, Programmer - PRODUCTION";
                break;
            case ALPHARED:
                colorName = "Debugger - ALPHA, Programmer - NOT SUPPORTED";
                break;
            case ALPHAYELLOW:
                colorName = "Debugger - ALPHA, Programmer - BETA";
                break;
            case RED:
                colorName = "NOT SUPPORTED";
                break;
            case REDALPHA:
                colorName = "Debugger - NOT SUPPORTED, Programmer - ALPHA";
                break;
            case REDGREEN:
                colorName = "Debugger - NOT SUPPORTED, Programmer - PRODUCTION";
                break;
            case REDRED:
                colorName = "Debugger - NOT SUPPORTED, Programmer - NOT SUPPORTED";
                break;
            case REDYELLOW:
                colorName = "Debugger - NOT SUPPORTED, Programmer - BETA";
                break;
            case YELLOW:
                colorName = "BETA";
                break;
            case YELLOWALPHA:
                colorName = "Debugger - BETA, Programmer - ALPHA";
                break;
            case YELLOWGREEN:
                colorName = "Debugger - BETA, Programmer - PRODUCTION";
                break;
            case YELLOWRED:
                colorName = "Debugger - BETA, Programmer - NOT SUPPORTED";
                break;
            case YELLOWYELLOW:
                colorName = "Debugger - BETA, Programmer - BETA";
                break;
            case GREEN:
                colorName = "PRODUCTION";
                break;
            case GREENALPHA:
                colorName = "Debugger - PRODUCTION, Programmer - ALPHA";
                break;
            case GREENGREEN:
                colorName = "Debugger - PRODUCTION, Programmer - PRODUCTION";
                break;
            case GREENRED:
                colorName = "Debugger - PRODUCTION, Programmer - NOT SUPPORTED";
                break;
            case GREENYELLOW:
                colorName = "Debugger - PRODUCTION, Programmer - BETA";
                break;
            case GREY:
                colorName = "Third party support";
                break;
            // NONE and every constant containing NOTHING end up here, so their output ends in an
            // empty "<b> ()</b>".
            default:
                break;
        }
        // Example: ("PIC", GREEN) gives "<HTML><BODY TEXT=\"#00CC00\">PIC<b>
        // (PRODUCTION)</b></BODY></HTML>".
        return new StringBuilder().append(pre).append(color.getValue()).append(mid).append(original).append("<b> (").append(colorName).append(")</b>").append(post).toString();
    }
  

    public static String removeColor(String original) {
        String res = original;
        // The hex class also admits a comma. The input must sit on one line, because "." does not
        // cross line breaks. Group 1 starts at the ">" left after the closing quote and runs up to
        // "</BODY".
        String regExp = "^.*\"#[a-f,A-F,0-9]{6,6}\"(.*</BODY)(.*$)";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(original);
        boolean found = m.find();
        // groupCount is always 2 for this pattern, so only found decides; input that does not
        // match is returned unchanged.
        if(found && m.groupCount()>1) {
            String s = m.group(1);
            // Drops the leading ">" and the six characters of "</BODY". Example: the colorize
            // output for ("PIC", GREEN) gives group 1 ">PIC<b> (PRODUCTION)</b></BODY" and a
            // result of "PIC<b> (PRODUCTION)</b>", so the bold label is kept.
            res = s.substring(1, s.length() - 1 - "<BODY".length());
        }
        return res;
    }
}

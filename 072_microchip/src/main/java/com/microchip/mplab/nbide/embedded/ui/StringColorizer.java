/*
 * Wraps text in a minimal HTML body, taking the text color and a bold trailing status label from a
 * Color value, and can strip that wrapping off again. colorize and removeColor are paired, because
 * removeColor's pattern depends on the exact shape that pre, mid and post give the string.
 */
package com.microchip.mplab.nbide.embedded.ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringColorizer {

    /**
     * Each constant holds a six-digit hex code placed after '#' in the TEXT attribute. Constants
     * that share a first word share a code, and the ALPHA group reuses RED's code, so only the
     * label added by colorize tells them apart.
     */
    public enum Color {
        NONE("000000"), RED("FF3300"), REDYELLOW("FF3300"), REDGREEN("FF3300") , REDALPHA("FF3300")  , REDRED("FF3300"), 
        YELLOW("FFCC66") , YELLOWGREEN("FFCC66") , YELLOWRED("FFCC66"), YELLOWALPHA("FFCC66"), YELLOWYELLOW("FFCC66"),
        GREEN("00CC00"), GREENYELLOW("00CC00"), GREENRED("00CC00") , GREENALPHA("00CC00"), GREENGREEN("00CC00") ,
        ALPHA("FF3300"), ALPHARED("FF3300"), ALPHAYELLOW("FF3300"), ALPHAGREEN("FF3300"), ALPHAALPHA("FF3300");
        private String code;

        Color(String c) {
            code = c;
        }

        public String getValue() {
            return code;
        }
    }
    static final String pre = "<HTML><BODY TEXT=\"#";
    static final String mid = "\">";
    static final String post = "</BODY></HTML>";

    /**
     * Example: colorize("PIC", GREEN) yields <HTML><BODY TEXT="#00CC00">PIC<b>
     * (PRODUCTION)</b></BODY></HTML>.
     */
    public static String colorize(String original, Color color) {
        String colorName;
        switch (color) {
            case RED: colorName = "NOT SUPPORTED"; break; 
                case REDRED: colorName = "Debugger - NOT SUPPORTED, Programmer - NOT SUPPORTED"; break;
                case REDALPHA: colorName = "Debugger - NOT SUPPORTED, Programmer - ALPHA"; break;
                case REDYELLOW: colorName = "Debugger - NOT SUPPORTED, Programmer - BETA"; break;
                case REDGREEN: colorName = "Debugger - NOT SUPPORTED, Programmer - PRODUCTION"; break;
            case ALPHA: colorName = "ALPHA"; break;
                case ALPHARED: colorName = "Debugger - ALPHA, Programmer - NOT SUPPORTED"; break;
                case ALPHAALPHA: colorName = "Debugger - ALPHA, Programmer - ALPHA"; break;
                case ALPHAYELLOW: colorName = "Debugger - ALPHA, Programmer - BETA"; break;
                case ALPHAGREEN: colorName = "Debugger - ALPHA, Programmer - PRODUCTION"; break;
            case YELLOW: colorName = "BETA"; break;
                case YELLOWGREEN: colorName = "Debugger - BETA, Programmer - PRODUCTION"; break;
                case YELLOWRED: colorName = "Debugger - BETA, Programmer - NOT SUPPORTED"; break;
                case YELLOWALPHA: colorName = "Debugger - BETA, Programmer - ALPHA"; break;
                case YELLOWYELLOW: colorName = "Debugger - BETA, Programmer - BETA"; break;
            case GREEN: colorName = "PRODUCTION"; break;
                case GREENALPHA: colorName = "Debugger - PRODUCTION, Programmer - ALPHA"; break;
                case GREENYELLOW: colorName = "Debugger - PRODUCTION, Programmer - BETA"; break;
                case GREENRED: colorName = "Debugger - PRODUCTION, Programmer - NOT SUPPORTED"; break;
                case GREENGREEN: colorName = "Debugger - PRODUCTION, Programmer - PRODUCTION"; break;
            // NONE has no case of its own and lands here, so its output carries an empty label,
            // "<b> ()</b>".
            default: colorName = ""; break;
        }

        String res = pre + color.getValue() + mid + original +
                "<b> (" + colorName + ")</b>" + 
                post;
        return res;
    }

    /**
     * Text with no '#' followed by six hex digits and a quote before </BODY comes back unchanged.
     * Tracing the GREEN example, group 1 is ">PIC<b> (PRODUCTION)</b></BODY" and trimming gives
     * "PIC<b> (PRODUCTION)</b>", so the bold status label stays in the result.
     */
    public static String removeColor(String original) {
        String res = original;

        String regExp =  "^.*\"#[a-f,A-F,0-9]{6,6}\"(.*</BODY)(.*$)";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(original);
        boolean found = m.find();
        if (found && m.groupCount() > 1) {
            String s = m.group(1);
            // drop the leading '>' and the trailing "</BODY"
            res = s.substring(1, s.length() - 1 - "<BODY".length() );
        }

        return res;
    }
}

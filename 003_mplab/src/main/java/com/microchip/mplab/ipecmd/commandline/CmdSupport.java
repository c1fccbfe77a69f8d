/*
 * Returns the substring from start to end, or to the string's end when end is -1; empty input
 * gives null.
 */
package com.microchip.mplab.ipecmd.commandline;

public class CmdSupport {
    public static String getCharercterSeq(String input_str, int start, int end){
        String seq = null;
        if(input_str.length()>0){
            if(end == -1)
                seq = input_str.substring(start);
            else
                seq = input_str.substring(start, end);
        }
        return seq;
    }
}

/*
 * Converts integer text between decimal and "0x"-prefixed hex: "255" becomes "0xff" and "0xff"
 * becomes "255", while a bare "0x" maps to zero.
 */
package com.microchip.mplab.modules.mcc.common.utils;

public class Utils {

    public static String getHexString(String s){
        String finalString = s;
        if(!s.contains("0x")){
            finalString = "0x" + Integer.toString(Integer.parseInt(s), 16);
        }
        if(s.equalsIgnoreCase("0x")){
            finalString = "0x0";
        }
        return finalString;
    }

    public static String getDecimalString(String s){
        String finalString = s;
        // Text containing "0x" has its first two characters dropped before hex parsing.
        if(s.contains("0x")){
            if(s.equalsIgnoreCase("0x")){
                finalString = "0";
            }
            else{
                finalString = Integer.toString(Integer.parseInt(s.substring(2), 16));
            }
        }
        return finalString;
    }
}

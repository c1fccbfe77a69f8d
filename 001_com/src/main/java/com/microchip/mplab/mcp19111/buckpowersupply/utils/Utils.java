/*
 * Stateless static helpers for the GUI code: setting bits, rounding for display, building path and
 * resource strings, mapping a response byte to and from a combo-box index, and scaling by the
 * signed 5-bit exponent in a vout mode value.
 */
package com.microchip.mplab.mcp19111.buckpowersupply.utils;

import java.text.DecimalFormat;

import javax.swing.JComboBox;

public class Utils {
    
    public static int setOrDelBit(int val, int mask, boolean set){
        if(set){
            return val |= mask ;
        }
        return val &= (~mask);
    }
    
    public static String floatToStr(float value){
        // Rounds to two decimals before formatting: 3.14159 becomes 3.14, and the ##.## pattern
        // drops trailing zeros, so 2.50 prints as 2.5.
        value = Math.round(value*100)/100f ;
        return new DecimalFormat("##.##").format(value);
    }
    
    public static String fixPath(String path){
        return path.replaceAll("/", "\\\\");
    }
    
    public static String getResourcesPath(Object obj){
        String str = obj.getClass().getPackage().getName() ;
         str = str.replaceAll("\\.", "/") ;
         // Package com.x.y becomes /com/x/y/, an absolute path of the form Class.getResource
         // expects.
         return "/" + str + "/";
    }
    
     public static Boolean isWindows()
    {
        String OS = System.getProperty("os.name") ;
        return OS.startsWith("Windows") ;
    }
    
    public static String isNotWindowsPath(String path)
    {
        return path.replaceAll("\\\\", "/") ;
    }
    
    public static int cplAtTwo(int value){
        // ~value + 1 is -value in two's complement, and the return negates it again, so the result
        // equals the input: -2048 gives -2048.
        value = ~value ;
        value += 1 ;
        return -value ;
    }
    
    public static int getCBRespMode(int selectedIndex){
        int ret = 0 ;
        // Index 1 gives 0x78, 2 gives 0x58, 3 gives 0xB8, 4 gives 0x98 and 5 gives 0xC0; index 0
        // and any other index give 0.
        if (selectedIndex == 0) {
            ret |= Const.RESP_TRY_NEVER;
        } else if (selectedIndex == 1) {
            ret |= Const.RESP_TRY_INFINIT | Const.RESP_RESTART;
        } else if (selectedIndex == 2) {
            ret |= Const.RESP_TRY_4_TIMES | Const.RESP_RESTART;
        } else if (selectedIndex == 3) {
            ret |= Const.RESP_TRY_INFINIT | Const.RESP_RESTART_DELAY;
        } else if (selectedIndex == 4) {
            ret |= Const.RESP_TRY_4_TIMES | Const.RESP_RESTART_DELAY;
        } else if (selectedIndex == 5) {
            ret |= Const.RESP_RESTART_NEVER;
        }
        return ret;
    }
    
    public static float encodeForVoutModeExp(int voutMode, float input){
        // Bit 4 is the exponent sign: OR-ing in the upper bits sign-extends the value, so 0x1C
        // becomes -4 and 3.3 encodes to 52.8.
        if((voutMode & 0x10) == 0x10){
            voutMode |= 0xffffffe0; 
            return input / (float) Math.pow(2.0, voutMode);
        }else{
            voutMode &= 0x1f;
            return input / (float) Math.pow(2.0, voutMode);
        }        
    }
    
    public static float decodeForVoutModeExp(int voutMode, float input){
        if((voutMode & 0x10) == 0x10){
            voutMode |= 0xffffffe0; 
            return (float) Math.pow(2.0, voutMode) * input;
        }else{
            voutMode &= 0x1f;
            return  (float) Math.pow(2.0, voutMode) * input;
        }         
    }

    public static int setCBRespMode(int respVal) {
        int ret = 0;
        // Decodes only the restart and try fields and ignores the delay bits, so 0x78 and 0x7B
        // both give index 1.
        if ((respVal & Const.RESP_RESTART_MASK) == Const.RESP_TRY_NEVER) {
            ret = 0;
        } else if ((respVal & Const.RESP_RESTART_MASK) == Const.RESP_RESTART_NEVER) {
            ret = 5;
        } else if ((respVal & Const.RESP_RESTART) == Const.RESP_RESTART) {
            if ((respVal & Const.RESP_TRY_MASK) == Const.RESP_TRY_INFINIT) {
                ret = 1;
            } else {
                ret = 2;
            }
        } else if ((respVal & Const.RESP_RESTART_MASK) == Const.RESP_RESTART_DELAY) {
            if ((respVal & Const.RESP_TRY_MASK) == Const.RESP_TRY_INFINIT) {
                ret = 3;
            } else {
                ret = 4;
            }
        }

        return ret;
    }
    
     public static int cbFindByValue(JComboBox cb, float floatValue) {
        float tmp = 0;
        // Returns the first item that is not below floatValue, e.g. items 1.0, 2.5, 5.0 with value
        // 3 give index 2; no match, or an empty box, gives 0.
        for (int i = 0; i < cb.getItemCount(); i++) {
            tmp = Float.parseFloat(cb.getItemAt(i).toString());
            if (tmp >= floatValue) {
                return i;
            }
        }
        return 0; 
    }
    
}

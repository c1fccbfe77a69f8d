/*
 * Static helpers for splitting integers into bytes and words, turning zero-terminated byte data
 * into strings, and adjusting drive-letter paths on Linux and Mac.
 */
package com.microchip.mplab.mdbcore.program.utils;

import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;

import java.util.ArrayList;
import java.util.ListIterator;

import org.openide.util.Utilities;

public class ConvUtils extends FormatUtils {

    public static final byte HIBYTE(int w) {
        // Bits 8 to 15: 0x1234 gives 0x12; LOBYTE keeps bits 0 to 7, giving 0x34.
        return (byte) (((w) >> 8) & 0xFF); 
    }

    public static final byte LOBYTE(int w) {            
        return (byte) (w);
    }
    
    public static final int HIWORD(int n) {
        // Upper 16 bits without sign: 0x12345678 gives 0x1234, and LOWORD gives 0x5678.
        return (n >> 16) & 0xFFFF;
    }
    
    public static final int LOWORD(int n) {
        return (n & 0xFFFF);
    }

    public static final long MulDiv(int nNumber, int nNumerator, int nDenominator) throws ArithmeticException {
        return nNumber * nNumerator / nDenominator;
    }

    public static String zbytesToString(final byte[] b, int srcidx) {
        int len = 0;
        // A negative start fails the assertion when assertions are on and otherwise returns an
        // empty string.
        if (srcidx < 0){
            assert(false);
            return new String("");
        }
        // Counts bytes up to the first zero or the array end; each byte becomes one char.
        for (int i=srcidx; i < b.length; i++, len++) {
            if (b[i] == 0)
                break;
        }
        char[] c = new char[len];
        for (int i=srcidx,j=0; i < (srcidx + len); i++,j++) {
            c[j] = (char)b[i];
        }
        return new String(c);
    }
    
    public static String zbytesToString(final ArrayList<Byte> blst, int srcidx) {
        if (srcidx < 0){
            assert(false);
            return new String("");
        }
        StringBuilder sb = new StringBuilder();
        ListIterator<Byte> it = blst.listIterator(srcidx);
        Byte b = 0;
        // Stops at the first zero byte or the list end; an empty tail gives an empty string.
        while((it != null) && it.hasNext() && (b = it.next()) != 0) {
            sb.append((char)b.byteValue());
        }
        return sb.toString();
    }
    


    public static byte[] WordToBytes(long word, int wsize) {
        byte[] a = new byte[wsize];
        int shift = 8 * (wsize - 1);
        // Fills from the last index down, so the low byte lands at index 0: word 0x1234 with wsize
        // 2 gives {0x34, 0x12}.
        while (wsize-- > 0) {
            a[wsize] = (byte) (word >> shift);
            shift -= 8;
        }
        return a;
    }
    
    public static String adjustFilePathForOSCompatibility(String file){
        
        // Only on Linux or Mac, and only when the first colon sits at index 1, are two characters
        // cut: "C:\a" becomes "\a".
        if(((Utilities.getOperatingSystem() != Utilities.OS_LINUX) && (Utilities.getOperatingSystem() != Utilities.OS_MAC ))|| 
                (file == null) || (!file.contains(":")) || (file.indexOf(":")!=1)) {
        
            return file;
        }else{
                 // Trim absolute windows path from \d:\xxxxxx to /xxxxxx
                 return file.substring(2);
             }
    }

}

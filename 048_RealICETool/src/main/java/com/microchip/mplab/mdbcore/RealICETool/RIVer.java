/*
 * Stores a four-byte tool version (algorithm type, then major, minor and revision) that can be
 * parsed from text, packed to and from bytes, compared and printed.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

import java.util.zip.DataFormatException;

/**
 * Version record: algorithm type, major, minor and revision bytes.
 */
public class RIVer extends RIByteDataClass implements MemberByteData, ObjectContents{

    public byte AlgType;
    public byte Major;
    public byte Minor;
    public byte Rev;
    
    public RIVer(){
    }

    // constructor for parsing string
    public RIVer(String Version) throws DataFormatException {
        // Accepts fixed-width text: decimal like "01.02.03" or hex like "0x01.0x02.0x03", with any
        // one character between fields. Any parse failure, short string or null input is rethrown
        // as DataFormatException. Values above 127 wrap when cast, so "0xFF" stores -1.
        try {
           String Maj, Min, rev;
           int Radix = 10;
           if (Version.startsWith("0x")) {
              Radix = 16;
              Maj = Version.substring(2, 4);
              Min = Version.substring(7, 9);
              rev = Version.substring(12, 14);
           } else {
              Maj = Version.substring(0, 2);
              Min = Version.substring(3, 5);
              rev = Version.substring(6, 8);
           }
           // The text carries no algorithm type, so it is set to zero.
           AlgType = 0;
           Major = (byte)Integer.parseInt(Maj, Radix);
           Minor = (byte)Integer.parseInt(Min, Radix);
           Rev = (byte)Integer.parseInt(rev, Radix);
        } catch (Exception Ex) {
              throw new DataFormatException();
        }
    }

    public RIVer(byte Type, byte Maj, byte Min, byte Rev){
       AlgType = Type;
       Major = Maj;
       Minor = Min;
       this.Rev = Rev;
    }

    @Override
    public byte[] GetMemberByteData() {
        int Index = 0;
        // This byte order (type, major, minor, revision) must match the order SetMemberByteData
        // reads.
        byte[] Buf = new byte[ByteSize()];
        Buf[Index++] = AlgType;
        Buf[Index++] = Major;
        Buf[Index++] = Minor;
        Buf[Index] = Rev;
        return Buf;
    }

    /**
     * Reads only the first four bytes; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public void SetMemberByteData(byte[] Data) {
        int Index = 0;
        AlgType = Data[Index++];
        Major = Data[Index++];
        Minor = Data[Index++];
        Rev = Data[Index++];
    }

    public int ByteSize() {
        return 4;
    }

// returns true if the object has a major, minor or revision number greater (newer) than the compared-to object.
    public boolean IsNewer(RIVer Version) {
       // Packs each version as major, minor and revision into one 24-bit number, with bytes taken
       // as unsigned. So 1.2.3 becomes 0x010203 and 0x80 outranks 0x7F; AlgType plays no part.
       boolean RetVal = false;
       int Greater = Major & 0xFF;
       Greater = (Greater << 8) + (Minor & 0xFF);
       Greater = (Greater << 8) + (Rev & 0xFF);
       int Lesser = Version.Major & 0xFF;
       Lesser = (Lesser << 8) + (Version.Minor & 0xFF);
       Lesser = (Lesser << 8) + (Version.Rev & 0xFF);
       if (Greater > Lesser) {
          RetVal = true;
       }
       return RetVal;
    }

// returns true if the object has same alg no, major, minor and revision number as the compared-to object.
    public boolean IsEqual(RIVer Version) {
       boolean RetVal = false;
       // Unlike IsNewer and IsEmpty, equality also requires the same AlgType.
       if (AlgType == Version.AlgType) {
          if (Major == Version.Major) {
             if (Minor == Version.Minor) {
                if (Rev == Version.Rev) {
                   RetVal = true;
                }
             }
          }
       }
       return RetVal;
    }

   public boolean IsEmpty() {
      // AlgType is ignored, so a record with only a type set still counts as empty.
      if (Major == 0) {
         if (Minor == 0) {
            if (Rev == 0) {
               return true;
            }
         }
      }
      return false;
   }

    @Override
    public String toString() {
       // Fields are printed in hex, so a version parsed from decimal "10.00.00" prints as
       // 0a.00.00. Formatter prints a negative byte as its unsigned value, for example ff.
       return String.format("%02x.%02x.%02x", Major, Minor, Rev);
    }

    @Override
    public String GetContentsString() {
        String ContentStr = "";
        ContentStr += "AlgType = " + String.format("0x%02x", AlgType) + ",";
        ContentStr += " Major = " + String.format("0x%02x", Major) + ",";
        ContentStr += " Minor = " + String.format("0x%02x", Minor) + ",";
        ContentStr += " Rev = " + String.format("0x%02x", Rev);
        return ContentStr;
    }

}

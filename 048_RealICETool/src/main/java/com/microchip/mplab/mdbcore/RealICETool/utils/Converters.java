package com.microchip.mplab.mdbcore.RealICETool.utils;

import java.util.Arrays;
import java.util.Scanner;

public class Converters {
    // Convert hexadecimal string into a byte array of hexadecimal bytes
    public byte[] GetHexByteArray(String AsciiString) {      
        int StringLen = AsciiString.length();
        int OutByteCount = 0;                           // Number of bytes in the output
        Scanner StrScan = new Scanner(AsciiString);
        byte[] OutBytes = null;                         // Byte array, save for now
        // Each output byte uses two input characters, so StringLen * 2 always has more room than
        // needed.
        byte[] TempBytes = new byte[(StringLen * 2)];   // Temporary byte array, needed since we don't know the output size until we're done scanning
                
        while (StrScan.hasNext()) {
           String NextString = StrScan.next();          // Get next string
           for (int i = 0; i < NextString.length(); i += 2) {
              // Every whitespace-separated token must have an even length; an odd one makes
              // substring throw StringIndexOutOfBoundsException, and a non-hex pair makes parseInt
              // throw NumberFormatException.
              String SubString = NextString.substring(i, i+2);
              // parseInt yields 0-255 and the cast wraps values above 127, so "FF" becomes
              // (byte)-1.
              TempBytes[OutByteCount] = (byte)Integer.parseInt(SubString, 16);
              OutByteCount++; 
           }
        }
        // If we converted any characters, copy TempBytes (Limited to OutByteCount) to an output byte array
        if (OutByteCount > 0) {
            OutBytes = Arrays.copyOf(TempBytes, OutByteCount);
        }      
        // Returns null, not an empty array, when the input is empty or only whitespace.
        return OutBytes;
    }
    
   // Perform required byte flip operations for big-endian (network) byte order
   public short ShortFlipEndian(short Num)
   {
      // The mask drops the sign bits that >> copies in, so 0x8001 becomes 0x0180 rather than a
      // negative value.
      short RetVal = (short) ((Num >> 8) & (short)0xFF);
      RetVal = (short)(RetVal | ((Num << 8) & (short)0xFF00));
      return RetVal;      
   }
   
   // Convert a short to a byte array; assumes big endian (output byte order is MSB then LSB)
   public byte[] ShortToBuf(short Num)
   {
      byte [] Buf = new byte[2];      
      Buf[0] = (byte)((Num >> 8) & (short)0x00FF);
      Buf[1] = (byte)(Num & (short)0x00FF);
   
      return Buf;      
   }
   
   // Convert a byte array to a short; assumes array is in big endian order (MSB then LSB)
   public short BufToShort(byte [] Buf)
   {
     short Num = Buf[0];
     Num = (short)((Num << 8) & (short)0xFF00);
     // The mask stops a negative Buf[1] from sign-extending over the high byte, so {0x12, 0x80}
     // gives 0x1280.
     Num = (short)(Num | (Buf[1] & 0xFF));
     return Num;
   }
   
   // Perform required conversion to network (big-endian) byte ordering
   public int IntFlipEndian(int Num)
   {
      // Despite the names, LowByte holds the upper 16 bits and HiByte the lower 16. The overall
      // result reverses all four bytes, so 0x11223344 becomes 0x44332211.
      short LowByte = (short)(Num >> 16);
      short HiByte = (short)Num;
    
      LowByte = ShortFlipEndian(LowByte);
      HiByte = ShortFlipEndian(HiByte);
   
      // Reverse high and low words
      int RetVal = (int)HiByte;
      RetVal = (RetVal << 16);
      // The mask keeps a negative LowByte from sign-extending over the upper half.
      RetVal = RetVal | ((int)LowByte & 0xFFFF);
      return RetVal;      
   }
   
   public byte[] IntToBuf(int Num)
   {
      byte [] Buf = new byte [4];
      
      Buf[0] = (byte)((Num >> 24) & 0x000000FF);
      Buf[1] = (byte)((Num >> 16) & 0x000000FF);
      Buf[2] = (byte)((Num >> 8) & 0x000000FF);
      Buf[3] = (byte)(Num & 0x000000FF);
   
      return Buf;
   }
   
   public int BufToInt(byte [] Buf)
   {
      // Buf must hold at least 4 bytes, or an ArrayIndexOutOfBoundsException is thrown.
      int Num = Buf[0];
      Num = ((Num << 24) & 0xFF000000);
      Num = Num | ((Buf[1] << 16) & 0x00FF0000);
      Num = Num | ((Buf[2] << 8) & 0x0000FF00);
      Num = Num | (Buf[3] & 0x000000FF);
      return Num;
   }
   
   // Perform required byte flip operations for big-endian (network) byte order
   public long LongFlipEndian(long Num)
   {
      // As in IntFlipEndian, the names are swapped, and the whole effect reverses all eight bytes.
      int LowByte = (int)(Num >> 32);
      int HiByte = (int)Num;
    
      LowByte = IntFlipEndian(LowByte);
      HiByte = IntFlipEndian(HiByte);
   
      // Reverse high and low words
      long RetVal = (long)HiByte;
      RetVal = (RetVal << 32);
      RetVal = RetVal | (((long)LowByte) & 0x00000000FFFFFFFFL);
      return RetVal;      
   }
   
   public long BufTolong(byte [] Buf)
   {
     // Buf must hold at least 8 bytes, or an ArrayIndexOutOfBoundsException is thrown.
     long Num = Buf[0];
     Num = ((Num << 56) & 0xFF00000000000000L);
     Num = Num | (((long)Buf[1] << 48) & 0x00FF000000000000L);
     Num = Num | (((long)Buf[2] << 40) & 0x0000FF0000000000L);
     Num = Num | (((long)Buf[3] << 32) & 0x000000FF00000000L);
     Num = Num | (((long)Buf[4] << 24) & 0x00000000FF000000L);
     Num = Num | (((long)Buf[5] << 16) & 0x0000000000FF0000L);
     Num = Num | (((long)Buf[6] << 8) & 0x000000000000FF00L);
     Num = Num | (((long)Buf[7]) & 0x00000000000000FFL);
     return Num;
   }
   
   public byte [] LongToBuf(long Num)
   {
      byte [] Buf = new byte [8];
      
      Buf[0] = (byte)((Num >> 56) & (long)0x00000000000000FF);
      Buf[1] = (byte)((Num >> 48) & (long)0x00000000000000FF);
      Buf[2] = (byte)((Num >> 40) & (long)0x00000000000000FF);
      Buf[3] = (byte)((Num >> 32) & (long)0x00000000000000FF);
      Buf[4] = (byte)((Num >> 24) & (long)0x00000000000000FF);
      Buf[5] = (byte)((Num >> 16) & (long)0x00000000000000FF);
      Buf[6] = (byte)((Num >> 8) & (long)0x00000000000000FF);
      Buf[7] = (byte)(Num & (long)0x00000000000000FF);
      return Buf;
   }
   
   // Flip the endian order of a byte buffer where BytesPerWord is the word size (2 or 4 bytes)
   public void ByteBufferFlipEndian(byte []Buf, int BytesPerWord)
   {
      byte Temp;
      byte Temp2;
      // Number of bytes covered by whole words
      int Count = (Buf.length / BytesPerWord) * BytesPerWord;
    
      // Trailing bytes beyond the last whole word stay unchanged, so a 7-byte buffer with 4-byte
      // words flips only the first 4 bytes. A BytesPerWord of 0 throws ArithmeticException.
      for (int i = 0; i < Count; i += BytesPerWord)
      {
        Temp = Buf[i];
        Buf[i] = Buf[i + 1];
        Buf[i + 1] = Temp;
      
        // For 4-byte words the two swaps together reverse the word, so ABCD becomes DCBA. Any size
        // other than 4 only swaps the first two bytes of each word.
        if (BytesPerWord == 4)
        {
        // If it's an int, also swap the bytes of the second half
          Temp = Buf[i + 2];
          Buf[i + 2] = Buf[i + 3];
          Buf[i + 3] = Temp;
        
        // Swap the two halves
          Temp = Buf[i];
          Temp2 = Buf[i + 1];
          Buf[i] = Buf[i + 2];
          Buf[i + 1] = Buf[i + 3];
          Buf[i + 2] = Temp;
          Buf[i + 3] = Temp2;        
        }
      }
   }
    
}

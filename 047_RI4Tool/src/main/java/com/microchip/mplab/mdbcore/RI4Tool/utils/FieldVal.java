/*
 * Holds a value with its mask and address, plus a name that stays empty unless the four-argument
 * constructor sets it.
 */
package com.microchip.mplab.mdbcore.RI4Tool.utils;

public class FieldVal {
   public long value;
   public long mask;
   public long address;
   public FieldVal() {
   }
   public FieldVal(long Val, long Mask, long Addr) {
      value=Val;
      mask=Mask;
      address=Addr;
   }

   public FieldVal(long Val, long Mask, long Addr, String FieldName) {
      value=Val;
      mask=Mask;
      address=Addr;
      Name = FieldName;
   }

   public String Name = "";
}

/*
 * Holds one programming-verify mismatch record as separate bytes: an address, the expected (good)
 * and read-back (bad) data, and a two-byte voltage. SetMemberByteData or SetMemberByteDataForPic32
 * unpacks a received byte array into the fields. The first uses three bytes per value and the
 * second uses four. The string getters then render the fields as fixed-width, space-padded
 * lowercase hex text, and only the Pic32 variants include the UpperMSB byte. GetMemberByteData
 * packs the fields back into a ByteSize() buffer in a different byte order from the one the
 * setters read.
 */
package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.open.util.binaryconversion.MemberByteData;
import com.microchip.mplab.mdbcore.PM3.utils.PM3ByteDataClass;

public class PM3ErrorData extends PM3ByteDataClass implements MemberByteData
   {
   //lower address is the lower source address (Word address)
   //GoodData is the send buffer data. (it was a Good address location)
   //Received Data is the device data (it was a Bad address location)
   public byte AddressLow;
   public byte AddressHigh;
   public byte AddressUpper;
   /**
    * Only SetMemberByteDataForPic32 fills the UpperMSB bytes and only the Pic32 getters read them;
    * on the three-byte path they keep whatever they held before, which is zero on a new object.
    */
   public byte AddressUpperMSB;

   public byte GoodDataLow;
   public byte GoodDataHigh;
   public byte GoodDataUpper;
   public byte GoodDataUpperMSB;

   public byte BadDataLow;
   public byte BadDataHigh;
   public byte BadDataUpper;
   public byte BadDataUpperMSB;

   /**
    * Voltage is a 16-bit count split over two bytes; GetVoltages joins them and divides by 8.
    */
   public byte VoltageLow;
   public byte VoltageHigh;

  public byte[] GetMemberByteData()
   {
     int Index = 0;
     // The buffer is 16 bytes but only the first 11 are written: low byte first within each value,
     // and voltage low before high; the remaining bytes stay zero.
     byte[] Buf = new byte[ByteSize()];
     Buf[Index++] = AddressLow;
     Buf[Index++] = AddressHigh;
     Buf[Index++] = AddressUpper;


     Buf[Index++] = GoodDataLow;
     Buf[Index++] = GoodDataHigh;
     Buf[Index++] = GoodDataUpper;

     Buf[Index++] = BadDataLow;
     Buf[Index++] = BadDataHigh;
     Buf[Index++] = BadDataUpper;

     Buf[Index++] = VoltageLow;
     Buf[Index  ] = VoltageHigh;
     return Buf;
   }

  /**
   * Builds six hex digits, most significant nibble first, from AddressUpper, AddressHigh and
   * AddressLow. Each nibble is shifted then masked with 0xf so the sign extension of a negative
   * byte drops out: byte 0xA5 widens to 0xFFFFFFA5, >>4 gives 0xFFFFFFFA, &0xf gives 0xa. Leading
   * zeros are kept, so byte 0x05 gives "05".
   */
  public String GetAddress() {
    int Address = (AddressUpper );
    Address >>= 4;
    Address &= 0xf;  //keep the upper nibble
    String str = Integer.toHexString(Address );

    Address = (AddressUpper );
    Address &= 0xf;  //keep the lower nibble
    str = str + Integer.toHexString(Address );

    Address = (AddressHigh  );
    Address >>= 4;
    Address &= 0xf;  //keep the upper nibble
    str = str + Integer.toHexString(Address);

    Address = (AddressHigh );
    Address &= 0xf;  //keep the lower nibble
    str = str + Integer.toHexString(Address );

    Address = (AddressLow  );
    Address >>= 4;
    Address &= 0xf;  //keep the upper nibble
    str = str + Integer.toHexString(Address );

    Address = (AddressLow );
    Address &= 0xf;  //keep the lower nibble
    str = str + Integer.toHexString(Address );

    // Pads the six digits with four spaces to a 10-character column.
    for (int i = str.length(); i < 10; i++)
      {
      str = str + " ";
      }
     return str;
  }

  /**
   * Uses the same nibble scheme as GetAddress over GoodDataUpper, GoodDataHigh and GoodDataLow.
   */
  public String GetGoodData(){
    int data = GoodDataUpper;
    data >>= 4;
    data &= 0xf;  //keep the upper nibble
    String str = Integer.toHexString(data);

    data = GoodDataUpper;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = GoodDataHigh;
    data >>= 4;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = GoodDataHigh;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = GoodDataLow;
    data >>= 4;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = GoodDataLow;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    // Six digits plus three spaces give a 9-character column.
    for (int i = str.length(); i < 9; i++)
      {
      str = str + " ";
      }

    return str;
  }

  public String GetBadData() {
    int data = BadDataUpper;
    data >>= 4;
    data &= 0xf;  //keep the upper nibble
    String str = Integer.toHexString(data);

    data = BadDataUpper;
    data &= 0xf;
    str = str + Integer.toHexString( data );

    data = BadDataHigh;
    data >>= 4;
    data &= 0xf;
    str = str + Integer.toHexString(data );

    data = BadDataHigh;
    data &= 0xf;
    str = str + Integer.toHexString(data );

    data = BadDataLow;
    data >>= 4;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = BadDataLow;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    // Six digits plus eight spaces give a 14-character column.
    for (int i = str.length(); i < 14; i++)
      {
      str = str + " ";
      }

    return str;
  }

  /**
   * Same scheme as GetAddress, but starting from AddressUpperMSB, so it yields eight hex digits.
   */
  public String GetAddressPic32() {
    int Address = (AddressUpperMSB);
    Address >>= 4;
    Address &= 0xf;  //keep the upper nibble
    String str = Integer.toHexString(Address);

    Address = (AddressUpperMSB);
    Address &= 0xf;  //keep the lower nibble
    str = str + Integer.toHexString(Address);

    Address = (AddressUpper);
    Address >>= 4;
    Address &= 0xf;  //keep the upper nibble
    str = str + Integer.toHexString(Address);

    Address = (AddressUpper);
    Address &= 0xf;  //keep the lower nibble
    str = str + Integer.toHexString(Address);

    Address = (AddressHigh);
    Address >>= 4;
    Address &= 0xf;  //keep the upper nibble
    str = str + Integer.toHexString(Address);

    Address = (AddressHigh);
    Address &= 0xf;  //keep the lower nibble
    str = str + Integer.toHexString(Address);

    Address = (AddressLow);
    Address >>= 4;
    Address &= 0xf;  //keep the upper nibble
    str = str + Integer.toHexString(Address);

    Address = (AddressLow);
    Address &= 0xf;  //keep the lower nibble
    str = str + Integer.toHexString(Address);

    // Eight digits plus two spaces give the same 10-character column as GetAddress.
    for (int i = str.length(); i < 10; i++)
    {
      str = str + " ";
    }   
    return str;
  }

  public String GetGoodDataPic32(){
    int data = GoodDataUpperMSB;
    data >>= 4;
    data &= 0xf;  //keep the upper nibble
    String str = Integer.toHexString(data);

    data = GoodDataUpperMSB;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = GoodDataUpper;
    data >>= 4;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = GoodDataUpper;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = GoodDataHigh;
    data >>= 4;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = GoodDataHigh;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = GoodDataLow;
    data >>= 4;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = GoodDataLow;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    // Eight digits plus one space fill the 9-character column.
    for (int i = str.length(); i < 9; i++)
    {
      str = str + " ";
    }

    return str;
  }

  public String GetBadDataPic32(){
    int data = BadDataUpperMSB;
    data >>= 4;
    data &= 0xf;  //keep the upper nibble
    String str = Integer.toHexString(data);

    data = BadDataUpperMSB;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = BadDataUpper;
    data >>= 4;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = BadDataUpper;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = BadDataHigh;
    data >>= 4;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = BadDataHigh;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = BadDataLow;
    data >>= 4;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    data = BadDataLow;
    data &= 0xf;
    str = str + Integer.toHexString(data);

    // Eight digits plus six spaces fill the 14-character column.
    for (int i = str.length(); i < 14; i++)
    {
      str = str + " ";
    }

    return str;
  }

  /**
   * Both bytes are masked with 0xff so a negative byte counts as 0..255. For example, VoltageHigh
   * 0x01 and VoltageLow 0x28 give 0x128 = 296, and 296 / 8.0 = 37.0, returned as "37.0".
   */
  public String GetVoltages(){
    int Volt = VoltageHigh;
    Volt &= 0xff;
    Volt <<= 8;
    Volt += VoltageLow & 0xff;
    float Voltage = (float)((Volt)/8.0);

    return Float.toString( Voltage);
  }

  /**
   * Reads 11 bytes most significant first: address, good data, bad data, then voltage high before
   * low. A shorter Data throws ArrayIndexOutOfBoundsException, extra bytes are ignored, and the
   * UpperMSB fields are left untouched.
   */
  public void SetMemberByteData(byte[] Data)
  {
  int Index = 0;

    AddressUpper = Data[ Index++]; 
    AddressHigh = Data[ Index++]; 
    AddressLow = Data[ Index++];


    GoodDataUpper = Data[ Index++];
    GoodDataHigh = Data[ Index++];
    GoodDataLow = Data[ Index++];
       
    BadDataUpper = Data[ Index++];
    BadDataHigh = Data[ Index++];
    BadDataLow = Data[ Index++];
    VoltageHigh = Data[ Index++];
    VoltageLow = Data[ Index++];

  }

  /**
   * Reads 14 bytes. Address and good data take four bytes each, most significant first. Bad data
   * has its Upper byte at offset 8 ahead of UpperMSB at offset 9. Voltage high and low come last.
   * A shorter Data throws ArrayIndexOutOfBoundsException.
   */
  public void SetMemberByteDataForPic32(byte[] Data)
   {
     int Index = 0;
     //NOTE: This assumes the ordering is as follows for 32-bit PIC
     AddressUpperMSB = Data[Index++];
     AddressUpper = Data[Index++];
     AddressHigh = Data[Index++];
     AddressLow = Data[Index++];

     GoodDataUpperMSB = Data[Index++];
     GoodDataUpper = Data[Index++];
     GoodDataHigh = Data[Index++];
     GoodDataLow = Data[Index++];

     BadDataUpper = Data[Index++];
     BadDataUpperMSB = Data[Index++];
     BadDataHigh = Data[Index++];
     BadDataLow = Data[Index++];

     VoltageHigh = Data[Index++];
     VoltageLow = Data[Index++];
   }

  /**
   * Sizes the GetMemberByteData buffer; 16 is more than the 11 bytes that method writes and the 14
   * bytes the Pic32 setter reads.
   */
  public int ByteSize()
  {return 16;}

}

/*
 * Decodes a binary failure record into an operation code, a regions word, seven memory-area blocks
 * and a trailing special-cases value, and exposes them through getters and a text dump. Each area
 * block is an inner MemFail that holds an address, an expected value and a received value.
 * SetMemberByteData gives each block its own 12-byte slice of the record, in a fixed order. Until
 * SetMemberByteData runs with a long enough buffer, every getter returns the zero set by the
 * constructors.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

/** This class holds the data associated with a failed Program, Verify or
 * Read operation.
 *
 ****************************************************************************/
public class OpFailure extends RIByteDataClass implements MemberByteData,
ObjectContents {
  
  protected short Operation;
  protected short Regions;
  /**
   * Each area block is created up front, so ByteSize and SetMemberByteData can call into it before
   * any data has arrived.
   */
  protected MemFail ProgramMemory = new MemFail();
  protected MemFail DataEEMemory = new MemFail();
  protected MemFail IdMemory = new MemFail();
  protected MemFail CfgMemory = new MemFail();
  protected MemFail TestMemory = new MemFail();
  protected MemFail OscCalMemory = new MemFail();
  protected MemFail BtCfgMemory = new MemFail();
  int SpecialCases;

  
  public OpFailure() {
    SpecialCases = 0;
    Operation = Regions = 0;
  }


  @Override
  public byte[] GetMemberByteData() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void SetMemberByteData(byte[] Data) {
    int Index = 0;
    // One scratch buffer is reused for all seven slices and is sized from ProgramMemory alone;
    // this works because every MemFail reports the same 12-byte size.
    byte[] Temp = new byte[ProgramMemory.ByteSize()];
    
    // ByteSize gives 7 * 12 + 8 = 92, so a buffer of 91 bytes or fewer is ignored and every field
    // keeps its previous value.
    if (Data.length >= ByteSize()) {
      Operation = ExtractShortFromBuffer(Data, Index, true);
      Index += 2;
      Regions = ExtractShortFromBuffer(Data, Index, true);
      Index += 2;
      // The seven blocks are copied from offsets 4, 16, 28, 40, 52, 64 and 76, which leaves Index
      // at 88 when the special-cases value is read.
      System.arraycopy(Data, Index, Temp, 0, ProgramMemory.ByteSize());
      ProgramMemory.SetMemberByteData(Temp);
      Index += ProgramMemory.ByteSize();
      System.arraycopy(Data, Index, Temp, 0, DataEEMemory.ByteSize());
      DataEEMemory.SetMemberByteData(Temp);
      Index += DataEEMemory.ByteSize();
      System.arraycopy(Data, Index, Temp, 0, IdMemory.ByteSize());
      IdMemory.SetMemberByteData(Temp);
      Index += IdMemory.ByteSize();
      System.arraycopy(Data, Index, Temp, 0, CfgMemory.ByteSize());
      CfgMemory.SetMemberByteData(Temp);
      Index += CfgMemory.ByteSize();
      System.arraycopy(Data, Index, Temp, 0, TestMemory.ByteSize());
      TestMemory.SetMemberByteData(Temp);
      Index += TestMemory.ByteSize();
      System.arraycopy(Data, Index, Temp, 0, OscCalMemory.ByteSize());
      OscCalMemory.SetMemberByteData(Temp);
      Index += OscCalMemory.ByteSize();
      System.arraycopy(Data, Index, Temp, 0, BtCfgMemory.ByteSize());
      BtCfgMemory.SetMemberByteData(Temp);
      Index += BtCfgMemory.ByteSize();
      // Read as a 16-bit value and widened into the int field.
      SpecialCases = ExtractShortFromBuffer(Data, Index, true);
    }
  }

  @Override
  public String GetContentsString() {
    String ContentStr = "";

    // Operation and Regions share the first line as four hex digits each, and each memory area
    // then gets its own line from MemFail.GetContentsString.
    ContentStr += "Operation = " + String.format("0x%04x",Operation) + ", ";
    ContentStr += "Regions = " + String.format("0x%04x",Regions) + "\n";
    ContentStr += "ProgramMemory = " + ProgramMemory.GetContentsString() + "\n";
    ContentStr += "DataEEMemory = " + DataEEMemory.GetContentsString() + "\n";
    ContentStr += "IdMemory = " + IdMemory.GetContentsString() + "\n";
    ContentStr += "CfgMemory = " + CfgMemory.GetContentsString() + "\n";
    ContentStr += "TestMemory = " + TestMemory.GetContentsString() + "\n";
    ContentStr += "OscCalMemory = " + OscCalMemory.GetContentsString() + "\n";
    ContentStr += "BtCfgMemory = " + BtCfgMemory.GetContentsString() + "\n";
    ContentStr += "SpecialCases = " + String.format("0x%04x",SpecialCases) + ", ";

    return ContentStr;
  }
  
  public int ByteSize() {
    // Scales with the MemFail size, so the length check in SetMemberByteData follows any change to
    // that size; with 12-byte blocks the total is 92.
    return 7 * ProgramMemory.ByteSize() + 8;
  }

  public short GetOperation() {
    return Operation;
  }

  public short GetRegions() {
    return Regions;
  }

  public int GetPgmMemAddr() {
    return ProgramMemory.Address;
  }

  public int GetPgmMemExpected() {
    return ProgramMemory.Expected;
  }

  public int GetPgmMemReceived() {
    return ProgramMemory.Received;
  }

  public int GetEEMemAddr() {
    return DataEEMemory.Address;
  }

  public int GetEEMemExpected() {
    return DataEEMemory.Expected;
  }

  public int GetEEMemReceived() {
    return DataEEMemory.Received;
  }

  public int GetIdMemAddr() {
    return IdMemory.Address;
  }

  public int GetIdMemExpected() {
    return IdMemory.Expected;
  }

  public int GetIdMemReceived() {
    return IdMemory.Received;
  }

  public int GetCfgMemAddr() {
    return CfgMemory.Address;
  }

  public int GetCfgMemExpected() {
    return CfgMemory.Expected;
  }

  public int GetCfgMemReceived() {
    return CfgMemory.Received;
  }

  public int GetTestMemAddr() {
    return TestMemory.Address;
  }

  public int GetTestMemExpected() {
    return TestMemory.Expected;
  }

  public int GetTestMemReceived() {
    return TestMemory.Received;
  }

  public int GetOscMemAddr() {
    return OscCalMemory.Address;
  }

  public int GetOscMemExpected() {
    return OscCalMemory.Expected;
  }

  public int GetOscMemReceived() {
    return OscCalMemory.Received;
  }

  public int GetBtCfgMemAddr() {
    return BtCfgMemory.Address;
  }

  public int GetBtCfgMemExpected() {
    return BtCfgMemory.Expected;
  }

  public int GetBtCfgMemReceived() {
    return BtCfgMemory.Received;
  }

  public int GetSpecialCases() {
    return SpecialCases;
  }

  /**
   * Holds one area's failing address, the value that was expected there and the value that came
   * back, each as a 32-bit int.
   */
  class MemFail extends RIByteDataClass implements MemberByteData, ObjectContents {
    int Address, Expected, Received;

    public MemFail() {
      Address = Expected = Received = 0;
    }


    @Override
    public byte[] GetMemberByteData() {
      throw new UnsupportedOperationException("Not supported yet.");
    }

    public void SetMemberByteData(byte[] Data) {
      int Index = 0;

      // Needs at least 12 bytes and reads the three ints at offsets 0, 4 and 8; a shorter slice
      // leaves all three values unchanged.
      if (Data.length >= ByteSize()) {
        Address = ExtractIntFromBuffer(Data, Index, true);
        Index += 4;
        Expected = ExtractIntFromBuffer(Data, Index, true);
        Index += 4;
        Received = ExtractIntFromBuffer(Data, Index, true);
        Index += 4;
      }
    }

    @Override
    public String GetContentsString() {
      String ContentStr = "";

      // Each value is printed as eight hex digits, so an address of 0x1234 prints as 0x00001234.
      ContentStr += "Address = " + String.format("0x%08x",Address) + ", ";
      ContentStr += "Expected = " + String.format("0x%08x",Expected) + ", ";
      ContentStr += "Received = " + String.format("0x%08x",Received) + ", ";

      return ContentStr;
    }
    
    public int ByteSize() {
      return 12;
    }
  }
  
}

/*
 * Holds power-monitor settings as seven 32-bit ints and converts them to and from a 28-byte buffer
 * in one fixed field order, with getters, setters and a hex text dump. The sampling method is
 * stored as 0, 1 or 2 and is handed out as the PMonSampling enum.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

/** Describes the power monitor settings 
 *
 ****************************************************************************/
public class PMonDescriptor extends RIByteDataClass implements MemberByteData, ObjectContents {

  /**
   * The enum's order is not what gets stored; the explicit switches in SetSampleMethod and
   * GetSampleMethod map each constant to its code.
   */
  public static enum PMonSampling {PowerDataOnly, PowerAndPC, PCInterspersed};

  int SampleMethod;
  int SampleRate;
  int Voltage;
  int PowerParams;
  int PowerBreakValue;
  int Options2;
  int Options3;

  /**
   * Each flag is a distinct single bit, so flags combine by OR; for example, POWER_BRK_ENABLE |
   * POWER_FILTER_ON is 0x14.
   */
  public final static int POWERMON_POWER = 0x0001;
  public final static int POWER_RST_TIMESTAMP = 0x0002;
  public final static int POWER_BRK_ENABLE = 0x0004;
  public final static int POWER_PROCESSOR_ONLY = 0x0008;
  public final static int POWER_FILTER_ON = 0x0010;
  public final static int POWER_CLR_BUFFER = 0x0020;

  @Override
  public byte[] GetMemberByteData() {
    byte[] Buf;
    int Index = 0;

    // Fields are written in the same order SetMemberByteData reads them. AddToByteBuf returns the
    // next free index, so each call continues where the previous one ended.
    Buf = new byte[ByteSize()];

    Index = AddToByteBuf(Buf, SampleMethod, Index);
    Index = AddToByteBuf(Buf, SampleRate, Index);
    Index = AddToByteBuf(Buf, Voltage, Index);
    Index = AddToByteBuf(Buf, PowerParams, Index);
    Index = AddToByteBuf(Buf, PowerBreakValue, Index);
    Index = AddToByteBuf(Buf, Options2, Index);
    Index = AddToByteBuf(Buf, Options3, Index);

    return Buf;
  }

  public void SetMemberByteData(byte[] Data) {

    // No length check comes before these reads, so callers must pass at least 28 bytes; the fields
    // sit at offsets 0, 4, 8, 12, 16, 20 and 24.
    int Index = 0;

      SampleMethod = ExtractIntFromBuffer(Data, Index, true);
      Index += 4;
      SampleRate = ExtractIntFromBuffer(Data, Index, true);
      Index += 4;
      Voltage = ExtractIntFromBuffer(Data, Index, true);
      Index += 4;
      PowerParams = ExtractIntFromBuffer(Data, Index, true);
      Index += 4;
      PowerBreakValue = ExtractIntFromBuffer(Data, Index, true);
      Index += 4;
      Options2 = ExtractIntFromBuffer(Data, Index, true);
      Index += 4;
      Options3 = ExtractIntFromBuffer(Data, Index, true);

  }

  @Override
  public String GetContentsString() {
    String ContentStr = "";

    ContentStr += "SampleMethod = " + String.format("0x%08x", SampleMethod) + ", ";

    ContentStr += "SampleRate = " + String.format("0x%08x", SampleRate) + ", ";
    ContentStr += "Voltage = " + String.format("0x%08x", Voltage) + ", ";
    ContentStr += "PowerParams = " + String.format("0x%08x", PowerParams) + ", ";
    ContentStr += "PowerBreakValue = " + String.format("0x%08x", PowerBreakValue) + ", ";
    ContentStr += "Options2 = " + String.format("0x%08x", Options2) + ", ";
    ContentStr += "Options3 = " + String.format("0x%08x", Options3);


    return ContentStr;
  }

  public int ByteSize() {
    // Seven int fields of four bytes each, matching the buffer built by GetMemberByteData.
    return 7 * 4;
  }

  public void SetSampleMethod(PMonSampling Method) {
    switch (Method) {
      // The default label shares the PowerDataOnly branch, so any constant not listed stores 0.
      default:
      case PowerDataOnly:
        SampleMethod = 0;
        break;
      case PowerAndPC:
        SampleMethod = 1;
        break;
      case PCInterspersed:
        SampleMethod = 2;
        break;
    }
  }

  public PMonSampling GetSampleMethod() {
    PMonSampling PSample;

    switch (SampleMethod) {
      // Any stored value other than 1 or 2, such as 7 decoded from a buffer, maps back to
      // PowerDataOnly, so this getter always returns one of the three enum values.
      default:
      case 0:
        PSample = PMonSampling.PowerDataOnly;
        break;
      case 1:
        PSample = PMonSampling.PowerAndPC;
        break;
      case 2:
        PSample = PMonSampling.PCInterspersed;
        break;
    }

    return PSample;
  }

  public void SetSampleRate(int Rate) {
    SampleRate = Rate;
  }

  public int GetSampleRate() {
    return SampleRate;
  }

  public void SetVoltage(int voltage) {
    Voltage = voltage;
  }

  public int GetVoltage() {
    return Voltage;
  }

  public void SetPowerBreakValue(int Options) {
    PowerBreakValue = Options;
  }

  public int GetPowerBreakValue() {
    return PowerBreakValue;
  }

  public void SetOptions2(int Options) {
    Options2 = Options;
  }

  public int GetOptions2() {
    return Options2;
  }

  public void SetOptions3(int Options) {
    Options3 = Options;
  }

  public int GetOptions3() {
    return Options3;
  }

  public void SetPowerParams(int Params) {
    PowerParams = Params;
  }

  public int GetPowerParams() {
    return PowerParams;
  }

}

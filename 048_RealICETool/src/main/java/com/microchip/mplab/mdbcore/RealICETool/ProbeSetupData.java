/*
 * Holds eight probe pin settings, each made of four shorts (polarity, type and two data words),
 * and converts them to and from a 64-byte buffer. The outer class serializes by handing each pin
 * to AddToByteBuf and parses by copying each 8-byte slice into a pin. The inner ProbePin is a
 * non-static class, so it uses the enclosing instance's inherited buffer helpers. The constants
 * give named values for the Type and Polarity fields.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

public class ProbeSetupData extends RIByteDataClass implements MemberByteData, ObjectContents
{
    /**
     * Filled by the constructor, so no entry is null afterwards; pin numbers run from 0 to 7.
     */
    private ProbePin[] ProbePins = new ProbePin[8];

    public static final short prbHALT_IN = 2;
    public static final short prbRESET_IN = 1;
    /**
     * Output type codes have the top bit set, so the cast to short makes them negative.
     */
    public static final short prbONRUN_OUT = (short)0x8002;
    public static final short prbONHALT_OUT = (short)0x8001;

    public static final short polRISINGEDGE = 1;
    public static final short polFALLINGEDGE  = 0;

    public ProbeSetupData()
    {
        for(int i = 0; i < 8; i++)
            ProbePins[i] = new ProbePin();
    }

    public void Clear()
    {
        // Zeros every field in place and keeps the same ProbePin objects.
        for(ProbePin Pin : ProbePins)
        {
            Pin.Data1 = 0;
            Pin.Data2 = 0;
            Pin.Polarity = 0;
            Pin.Type = 0;
        }
    }

    class ProbePin implements MemberByteData, ObjectContents
    {
        short Polarity;
        short Type;
        short Data1;
        short Data2;

        public int ByteSize()
        {
            // Four shorts of 2 bytes each.
            return 8;
        }

        @Override
        public byte[] GetMemberByteData()
        {
            int Index = 0;
            byte[] Buf = new byte[ByteSize()];
            Index = AddToByteBuf(Buf, Polarity, Index);
            Index = AddToByteBuf(Buf, Type, Index);
            Index = AddToByteBuf(Buf, Data1, Index);
            Index = AddToByteBuf(Buf, Data2, Index);
            return Buf;
        }

        public void SetMemberByteData(byte[] Data)
        {
            int Index = 0;
            Polarity = ExtractShortFromBuffer(Data, Index, true);
            Index += 2;
            Type = ExtractShortFromBuffer(Data, Index, true);
            Index += 2;
            Data1 = ExtractShortFromBuffer(Data, Index, true);
            Index += 2;
            Data2 = ExtractShortFromBuffer(Data, Index, true);
        }

        @Override
        public String GetContentsString()
        {
            String ContentStr = "";
            ContentStr += "Polarity = " + String.format("0x%04x", Polarity) + ",";
            ContentStr += " Type = " + String.format("0x%04x", Type) + ",";
            ContentStr += " Data1 = " + String.format("0x%04x", Data1) + ",";
            ContentStr += " Data2 = " + String.format("0x%04x", Data2);
            return ContentStr;
        }
    }

    public void SetProbePinPolarity(int PinNum, short Val) {
        // Like every pin accessor, a PinNum outside 0 to 7 throws ArrayIndexOutOfBoundsException.
        ProbePins[PinNum].Polarity = Val;
    }

    public void SetProbePinType(int PinNum, short Val) {
        ProbePins[PinNum].Type = Val;
    }

    public void SetProbePinData1(int PinNum, short Val) {
        ProbePins[PinNum].Data1 = Val;
    }

    public void SetProbePinData2(int PinNum, short Val) {
        ProbePins[PinNum].Data2 = Val;
    }

    public short GetProbePinPolarity(int PinNum) {
        return ProbePins[PinNum].Polarity;
    }

    public short GetProbePinType(int PinNum) {
        return ProbePins[PinNum].Type;
    }

    public short GetProbePinData1(int PinNum) {
        return ProbePins[PinNum].Data1;
    }

    public short GetProbePinData2(int PinNum) {
        return ProbePins[PinNum].Data2;
    }

    public int ByteSize() {
        // 8 pins × 8 bytes = 64.
        return 8 * (ProbePins[0].ByteSize());
    }

    @Override
    public byte[] GetMemberByteData()
    {
        int Index = 0;
        byte[] Buf = new byte[ByteSize()];

        for(int i = 0; i < 8; i++)
            Index = AddToByteBuf(Buf, ProbePins[i], Index);

        return Buf;
    }

    public void SetMemberByteData(byte[] Data)
    {
        int Index = 0;
        // One scratch buffer is reused for every pin. This works because each pin has the same
        // size and parses the buffer before the next copy overwrites it.
        byte[] Buf = new byte[ProbePins[0].ByteSize()];

        for(ProbePin PP : ProbePins) {
            System.arraycopy(Data, Index, Buf, 0, PP.ByteSize());
            PP.SetMemberByteData(Buf);
            Index += PP.ByteSize();
        }
    }

    @Override
    public String GetContentsString() {
        String ContentStr = "";

        // The bound is the pin byte size, 8, which equals the number of pins, so each pin gets one
        // line.
        for(int i = 0; i < ProbePins[0].ByteSize(); i++)
            ContentStr += String.format("ProbePin%d = ", i) + ProbePins[i].GetContentsString() + "\n";

        return ContentStr;
    }

}

/*
 * Holds settings for eight probe pins, each with polarity, type and two data shorts, and
 * serializes them as eight 8-byte records in pin order, 64 bytes in all. The constructor fills
 * every slot, so the pin accessors and ByteSize can dereference any index from 0 to 7 without null
 * checks. The output type constants have bit 15 set and need a cast to fit in a short.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.MemberByteData;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;

public class ProbeSetupData extends RIByteDataClass implements MemberByteData
{
    private ProbePin[] ProbePins = new ProbePin[8];

    public static final short prbHALT_IN = 0x0002;
    public static final short prbRESET_IN = 0x0001;
    public static final short prbONRUN_OUT = (short) 0x8002;
    public static final short prbONHALT_OUT = (short) 0x8001;

    public static final short polRISINGEDGE = 0x0001;
    public static final short polFALLINGEDGE = 0x0000;

    public ProbeSetupData()
    {
        // Every slot must be filled here, because ByteSize reads ProbePins[0] and each accessor
        // dereferences its slot directly.
        for (int i = 0; i < 8; i++)
        {
            ProbePins[i] = new ProbePin();
        }
    }

    /**
     * Clear zeroes the fields of the existing pin objects rather than replacing them.
     */
    public void Clear()
    {
        for(ProbeSetupData.ProbePin Pin:ProbePins)
        {
            Pin.Data1 = 0;
            Pin.Data2 = 0;
            Pin.Polarity = 0;
            Pin.Type = 0;
        }

    }

    @Override
    public void SetMemberByteData(byte[] Data)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * ProbePin is an inner, non-static class, so its AddToByteBuf calls resolve to the enclosing
     * ProbeSetupData's inherited method, and each pin needs an enclosing instance.
     */
    class ProbePin implements MemberByteData
    {
        short Polarity;
        short Type;
        short Data1;
        short Data2;

        @Override
        public int ByteSize()
        {
            // Four short fields at two bytes each make 8 bytes for each pin.
            return 4 * 2;
        }

        @Override
        public byte[] GetMemberByteData()
        {
            int Index = 0;
            byte[] Buf = new byte[this.ByteSize()];

            Index = AddToByteBuf(Buf, Polarity, Index);
            Index = AddToByteBuf(Buf, Type, Index);
            Index = AddToByteBuf(Buf, Data1, Index);
            Index = AddToByteBuf(Buf, Data2, Index);
            return(Buf);
        }

        @Override
        public void SetMemberByteData(byte[] Data)
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
    
    /**
     * PinNum must be in the range 0 to 7, otherwise the array access throws
     * ArrayIndexOutOfBoundsException; values are stored without any check.
     */
    public void SetProbePinPolarity(int PinNum, short Val)
    {
        ProbePins[PinNum].Polarity = Val;
    }

    public void SetProbePinType(int PinNum, short Val)
    {
        ProbePins[PinNum].Type = Val;
    }

    public void SetProbePinData1(int PinNum, short Val)
    {
        ProbePins[PinNum].Data1 = Val;
    }

    public void SetProbePinData2(int PinNum, short Val)
    {
        ProbePins[PinNum].Data2 = Val;
    }

    public short GetProbePinPolarity(int PinNum)
    {
        return(ProbePins[PinNum].Polarity);
    }

    public short GetProbePinType(int PinNum)
    {
        return(ProbePins[PinNum].Type);
    }

    public short GetProbePinData1(int PinNum)
    {
        return(ProbePins[PinNum].Data1);
    }

    public short GetProbePinData2(int PinNum)
    {
        return(ProbePins[PinNum].Data2);
    }

    @Override
    public int ByteSize()
    {
        // Eight pins of 8 bytes each give 64.
        return 8 * ProbePins[0].ByteSize();
    }

    @Override
    public byte[] GetMemberByteData()
    {
        int Index = 0;
        byte[] Buf = new byte[ByteSize()];

        for (int i = 0; i < 8; i++)
        {
            // Each pin is appended in index order, so pin 0 fills the first 8 bytes and pin 7 the
            // last 8.
            Index = AddToByteBuf(Buf, ProbePins[i], Index);
        }

        return (Buf);
    }
}

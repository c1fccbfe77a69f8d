/*
 * Holds power-monitor settings as seven int fields and flattens them, in declaration order, into a
 * 28-byte buffer through GetMemberByteData. The sample method is kept as a raw int code, and
 * SetSampleMethod and GetSampleMethod convert between that code and the PMonSampling enum. The
 * POWER bit constants are single-bit masks that can be ORed into one int value.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.MemberByteData;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;

public class PMonDescriptor extends RIByteDataClass implements MemberByteData
{
    /**
     * The order of the AddToByteBuf calls in GetMemberByteData, not this declaration order, fixes
     * the byte layout, so adding a field also means adding a call there and raising the count in
     * ByteSize.
     */
    int SampleMethod;
    int SampleRate;
    int Voltage;
    int PowerParams;
    int PowerBreakValue;
    int Options2;
    int Options3;

    /**
     * Each mask is a distinct bit from 0x0001 to 0x0010, so for example POWERMON_POWER |
     * POWER_FILTER_ON gives 0x0011 and both can be tested separately.
     */
    public static final int POWERMON_POWER = 0x0001;
    public static final int POWER_RST_TIMESTAMP = 0x0002;
    public static final int POWER_BRK_ENABLE = 0x0004;
    public static final int POWER_PROCESSOR_ONLY = 0x0008;
    public static final int POWER_FILTER_ON = 0x0010;

    public enum PMonSampling
    {
        PowerDataOnly,
        PowerAndPC,
        PCInterspersed;
    }

    
    @Override
    public byte[] GetMemberByteData()
    {
        // AddToByteBuf returns the index just past what it wrote, so Index is threaded from call
        // to call to place each field after the previous one.
        int Index = 0;
        byte[] Buf = new byte[ByteSize()];

        Index = AddToByteBuf(Buf, SampleMethod, Index);
        Index = AddToByteBuf(Buf, SampleRate, Index);
        Index = AddToByteBuf(Buf, Voltage, Index);
        Index = AddToByteBuf(Buf, PowerParams, Index);
        Index = AddToByteBuf(Buf, PowerBreakValue, Index);
        Index = AddToByteBuf(Buf, Options2, Index);
        // The last call's returned index is not needed, so it is dropped.
        AddToByteBuf(Buf, Options3, Index);


        return Buf;
    }

    @Override
    public void SetMemberByteData(byte[] Data)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int ByteSize()
    {
        // Four bytes for each of the seven int fields gives 28, which must stay in step with the
        // number of fields written in GetMemberByteData.
        return 4 * 7;
    }

    public void SetSampleMethod(PMonSampling Method)
    {
        // The codes are set explicitly rather than taken from the enum ordinal; a null Method
        // makes the switch throw NullPointerException.
        switch(Method)
        {
            case PowerDataOnly:
                SampleMethod = 0;
                break;
            case PowerAndPC:
                SampleMethod = 1;
                break;
            case PCInterspersed:
                SampleMethod = 2;
                break;
            default:
                SampleMethod = 0;
                break;
        }
    }

    public PMonSampling GetSampleMethod()
    {
        PMonSampling PSample;
        switch(SampleMethod)
        {
            case 0:
                PSample = PMonSampling.PowerDataOnly;
                break;
            case 1:
                PSample = PMonSampling.PowerAndPC;
                break;
            case 2:
                PSample = PMonSampling.PCInterspersed;
                break;
            // Any stored code other than 0, 1 or 2 (for example 5 or -1) reads back as
            // PowerDataOnly, because the setters store raw values without checking them.
            default:
                PSample = PMonSampling.PowerDataOnly;
                break;
        }

        return(PSample);
    }

    public void SetSampleRate(int Rate)
    {
        SampleRate = Rate;
    }

    public int GetSampleRate()
    {
        return(SampleRate);
    }

    public void SetVoltage(int voltage)
    {
        Voltage = voltage;
    }

    public int GetVoltage()
    {
        return(Voltage);
    }

    public void SetPowerBreakValue(int Options)
    {
        PowerBreakValue = Options;
    }

    public int GetPowerBreakValue()
    {
        return(PowerBreakValue);
    }

    public void SetOptions2(int Options)
    {
        Options2 = Options;
    }

    public int GetOptions2()
    {
        return(Options2);
    }

    public void SetOptions3(int Options)
    {
        Options3 = Options;
    }

    public int GetOptions3()
    {
        return(Options3);
    }

    public void SetPowerParams(int Params)
    {
        PowerParams = Params;
    }

    public int GetPowerParams()
    {
        return(PowerParams);
    }
}

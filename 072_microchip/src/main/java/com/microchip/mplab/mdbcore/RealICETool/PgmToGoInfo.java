/*
 * Describes a programmer-to-go image: a validity flag, a version, a 26-character name stored as
 * shorts, an algorithm number, option flags, a checksum, an emulator power setup and an operation
 * descriptor. GetMemberByteData writes these in field order into a buffer sized by ByteSize.
 * SetMemberByteData walks the same layout as far as EmulatorPower, and hands each nested object a
 * copied slice of its own ByteSize. ByteSize and both serializers have to agree on field order and
 * widths, or every later field lands at the wrong offset.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RealICETool.utils.MemberByteData;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;

import java.util.Arrays;

public class PgmToGoInfo extends RIByteDataClass implements MemberByteData {

    @Override
    public byte[] GetMemberByteData()
    {
        int  Index = 0;
        byte[] Buf = new byte[this.ByteSize()];

        Index = AddToByteBuf(Buf, Valid, Index);

        Index = AddToByteBuf(Buf, Version, Index);

        // All 26 name entries are written, including trailing zeros, so the name always takes the
        // same number of bytes whatever its length.
        for (short I:ImageName){
            Index = AddToByteBuf(Buf, I, Index);
        }
       
        Index = AddToByteBuf(Buf, RequiredAlgNum, Index);
        Index = AddToByteBuf(Buf, OptionsFlags, Index);
        Index = AddToByteBuf(Buf, MPLABChecksum, Index);
        Index = AddToByteBuf(Buf, EmulatorPower, Index);
        Index = AddToByteBuf(Buf, Op, Index);
        return(Buf);
    }

    @Override
    public void SetMemberByteData(byte[] Data)
    {
        int Index = 0;

        // Index is advanced by hand, 2 after each short and 4 after each int, so these steps must
        // match the widths the writer uses.
        Valid = ExtractShortFromBuffer(Data, Index, true);
        Index += 2;

        // The nested object's own ByteSize sets how many bytes go into its slice; arraycopy throws
        // IndexOutOfBoundsException if Data is too short.
        int Size = Version.ByteSize();
        byte[] Buf = new byte[Size];
        System.arraycopy(Data, Index, Buf, 0, Size);
        Version.SetMemberByteData(Buf);

        Index += Size;

        // The count of 26 must match the length of the ImageName array.
        for(int i = 0; i < 26; i++){
            ImageName[i] = ExtractShortFromBuffer(Data, Index, true);
            Index += 2;
        }

        RequiredAlgNum = ExtractShortFromBuffer(Data, Index, true);
        Index += 2;
        OptionsFlags = ExtractIntFromBuffer(Data, Index, true);
        Index += 4;

        MPLABChecksum = ExtractIntFromBuffer(Data, Index, true);
        Index += 4;

        Size = EmulatorPower.ByteSize();
        Buf = new byte[Size];

        System.arraycopy(Data, Index, Buf, 0, Size);
        EmulatorPower.SetMemberByteData(Buf);
        Index += Size;
    }

    @Override
    public int ByteSize()
    {
        // The 64 flat bytes are 2 for Valid, 52 for the 26 name shorts, 2 for RequiredAlgNum, 4
        // for OptionsFlags and 4 for MPLABChecksum; the nested objects add their own sizes.
        int TotalSize = 32 * 2;
        TotalSize += Version.ByteSize();
        TotalSize += EmulatorPower.ByteSize();
        TotalSize += Op.ByteSize();

        return(TotalSize);
    }

    protected short  Valid = 0;
    /**
     * This instance is kept for the object's lifetime, because SetVersion copies fields into it
     * instead of replacing the reference.
     */
    protected RIVer Version = new RIVer((byte)0,(byte)0,(byte)0,(byte)0);

    protected short[] ImageName = new short[26];

    protected short  RequiredAlgNum = 0;

    protected int OptionsFlags = 0;
    protected int MPLABChecksum = 0;

    EmulatorPowerSetup EmulatorPower = new EmulatorPowerSetup();

    OpDescriptor Op = new OpDescriptor();

    

    public short GetValid()
    {
        return(Valid);
    }

    public void SetImageName(String ImageName)
    {
       // A null name, or one longer than 26 characters, throws inside the try; both are caught and
       // logged, and for a long name the first 26 characters stay stored.
       try
       {
           char[] Image = ImageName.toCharArray();
           for(int i = 0; i < Image.length; i++)
           {
               this.ImageName[i] = (short)Image[i];
           }
       }
       catch(Exception Ex)
       {
           MPLABLogger.mplog.finer("Exception: POTG Image name is null");
       }

    }

    public String GetImageName()
    {
        char[] Temp = new char[this.ImageName.length];

        int i;
        // The loop stops at the first zero entry and copyOfRange leaves that zero out; for
        // example, entries 'A', 'B', 0 give i = 2 and the string "AB", and with no zero all 26
        // characters are returned.
        for(i = 0; i < ImageName.length; i++)
        {
            Temp[i] = (char)ImageName[i];
            if(ImageName[i] == 0)
                break;
        }

        char[] Image = Arrays.copyOfRange(Temp, 0, i);

        return(new String(Image));
    }

    public void SetValid(short Val)
    {
        Valid = Val;
    }

    public void SetVersion(RIVer Ver)
    {
        Version.AlgType = Ver.AlgType;
        Version.Major = Ver.Major;
        Version.Minor = Ver.Minor;
        Version.Rev = Ver.Rev;
    }

    public void SetAlgNum(byte Alg)
    {
        // Casting the byte to a short sign-extends it, so a byte of -1 is stored as 0xFFFF.
        RequiredAlgNum = (short)Alg;
    }

    public void SetOpDescriptor(OpDescriptor OD)
    {
        // The caller's object is stored by reference, so later changes to it show up in the
        // serialized bytes.
        Op = OD;
    }

    public EmulatorPowerSetup GetEmulatorPowerSetup()
    {
        return(EmulatorPower);
    }
}

/*
 * Serializes and parses one fixed-layout record: a validity short, a version block, a 26-entry
 * image name of shorts, an algorithm number, option flags, a checksum, an emulator power setup and
 * an operation descriptor. GetMemberByteData appends the fields through the inherited AddToByteBuf
 * helpers. SetMemberByteData reads them back at the same offsets and in the same order, so the two
 * methods and ByteSize must change together. Nested blocks parse themselves from a copied slice of
 * the input. GetContentsString renders the same fields as text for display.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

import java.util.Arrays;

public class PgmToGoInfo extends RIByteDataClass implements MemberByteData, ObjectContents {
    /**
     * Op is built only here, from the given version, and ByteSize depends on it. The Version field
     * is separate and starts as all zeros until SetVersion or SetMemberByteData fills it.
     */
    public PgmToGoInfo(RIVer Ver) {
        Op = new OpDescriptor(Ver);
    }

    @Override
    public byte[] GetMemberByteData() {
        int Index = 0;
        byte[] Buf = new byte[ByteSize()];

        Index = AddToByteBuf(Buf, Valid, Index);
        Index = AddToByteBuf(Buf, Version, Index);

        // All 26 entries are written, including trailing zeros, so the name always takes 52 bytes.
        for(short s : ImageName)
            Index = AddToByteBuf(Buf, s, Index);

        Index = AddToByteBuf(Buf, RequiredAlgNum, Index);
        Index = AddToByteBuf(Buf, OptionsFlags, Index);
        Index = AddToByteBuf(Buf, MPLABChecksum, Index);
        Index = AddToByteBuf(Buf, EmulatorPower, Index);
        Index = AddToByteBuf(Buf, Op, Index);
        return Buf;
    }

    public void SetMemberByteData(byte[] Data) {
        int Index = 0;
        Valid = ExtractShortFromBuffer(Data, Index, true);
        Index += 2;

        // Each nested block gets its own zero-based buffer copied from Data at the current offset,
        // because its SetMemberByteData reads from offset 0.
        int Size = Version.ByteSize();
        byte[] Buf = new byte[Size];
        System.arraycopy(Data, Index, Buf, 0, Size);
        Version.SetMemberByteData(Buf);
        Index += Size;

        // Data must hold at least ByteSize() bytes, otherwise one of the array copies throws.
        for(int i = 0; i < 26; i++) {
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

        // Op is the last block, so the offset is not advanced after it.
        Size = Op.ByteSize();
        Buf = new byte[Size];
        System.arraycopy(Data, Index, Buf, 0, Size);
        Op.SetMemberByteData(Buf);
    }

    @Override
    public String GetContentsString()
    {
        String ContentStr = "";
        String Temp = "";

        ContentStr += "Valid = " + String.format("0x%04x", Valid) + "\n";
        ContentStr += "Version = " + Version.GetContentsString() + "\n";

        for(int i = 0; i < 26; i++) {
            // Prints every entry as hex, including the zero padding after the name.
            Temp += String.format("0x%04x", ImageName[i]) + " ";
        }

        ContentStr += "ImageName (in raw bytes) = " + Temp + "\n";

        Temp = "";

        for(int i = 0; i < 26; i++) {
            // Unlike GetImageName, this casts all 26 entries to characters and does not stop at
            // the first zero.
            Temp += String.format("%s", (char)ImageName[i]);
        }

        ContentStr += "ImageName (in ASCII) = " + Temp + "\n";
        ContentStr += "RequiredAlgNum = " + String.format("0x%04x", RequiredAlgNum) + "\n";
        ContentStr += "OptionsFlags = " + String.format("0x%08x", OptionsFlags) + "\n";
        ContentStr += "MPLABChecksum = " + String.format("0x%08x", MPLABChecksum) + "\n";
        ContentStr += "EmulatorPower = " + EmulatorPower.GetContentsString() + "\n";
        ContentStr += "Op = " + Op.GetContentsString() + "\n";

        return ContentStr;
    }

    public int ByteSize() {
        // 64 covers the fixed fields: Valid 2 + ImageName 26*2=52 + RequiredAlgNum 2 +
        // OptionsFlags 4 + MPLABChecksum 4.
        return 64 + Version.ByteSize() + EmulatorPower.ByteSize() + Op.ByteSize();
    }

    public short GetValid() {
        return Valid;
    }

    /**
     * Stores one character per short and overwrites only the first length entries; later entries
     * keep their old values. A null string, or a name longer than 26 characters, throws inside the
     * try block and is only logged. With a long name, the first 26 characters are already stored
     * when it throws.
     */
    public void SetImageName(String ImageName) {
        try {
            char[] Image = ImageName.toCharArray();

            for (int i = 0; i < Image.length; i++) {
                this.ImageName[i] = (short) Image[i];
            }
        }
        catch(Exception Ex)
        {
            MPLABLogger.mplog.finer("Exception: POTG Image name is null");
        }
    }

    public String GetImageName() {
        // Returns the characters up to, but not including, the first zero entry. For example,
        // {'A','B',0,...} stops with i=2 and gives "AB". With no zero entry, i ends at 26 and all
        // entries are used.
        char[] Temp = new char[ImageName.length];

        int i = 0;

        for(i = 0; i < ImageName.length; i++) {
            Temp[i] = (char)ImageName[i];

            if(ImageName[i] == 0) {
                break;
            }
        }

        char[] Image = Arrays.copyOfRange(Temp, 0, i);

        return new String(Image);
    }

    public void SetValid(short Val) {
        Valid = Val;
    }

    public void SetVersion(RIVer Ver) {
        // Copies the four fields into the existing Version object, so later changes to Ver do not
        // affect this record.
        Version.AlgType = Ver.AlgType;
        Version.Major = Ver.Major;
        Version.Minor = Ver.Minor;
        Version.Rev = Ver.Rev;
    }

    public void SetAlgNum(byte Alg) {
        // The byte is sign-extended into the short; for example, (byte)0x80 becomes 0xff80.
        RequiredAlgNum = Alg;
    }

    public void SetOpDescriptor(OpDescriptor OD) {
        // Replacing Op can change ByteSize and therefore the serialized length.
        Op = OD;
    }

    public EmulatorPowerSetup GetEmulatorPowerSetup() {
        return EmulatorPower;
    }

    // Members
    protected short Valid = 0;
    protected RIVer Version = new RIVer((byte)0, (byte)0, (byte)0, (byte)0);
    protected short[] ImageName = new short[26];
    protected short RequiredAlgNum = 0;
    protected int OptionsFlags = 0;
    protected int MPLABChecksum = 0;
    EmulatorPowerSetup EmulatorPower = new EmulatorPowerSetup();
    OpDescriptor Op;
}

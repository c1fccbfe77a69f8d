/*
 * Holds the RealICE system version record and converts it to and from bytes. The fields are laid
 * out in this order: RS, AP and FPGA versions, a 2-byte hardware version, the daughter board
 * version and the Jam version. GetMemberByteData writes them in that order and SetMemberByteData
 * reads them back in the same order, so the two must change together.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

/**
 * The SysVersion class is a wrapper class that contains specific RealICE version
 * information. It references the RS, AP, FPGA, hardware, Daughter Board and Jam
 * version numbers.
 */
public class SysVersion extends RIByteDataClass implements MemberByteData, ObjectContents
{
    /* (non-Javadoc)
     * @see com.microchip.mplab.open.util.binaryconversion.MemberByteData#GetMemberByteData()
     */
    @Override
    public byte[] GetMemberByteData()
    {
        int Index = 0;
        byte[] Buf = new byte[ByteSize()];

       // AddToByteBuf returns the index just past the bytes it wrote, so each call continues where
       // the previous one ended.
       Index = AddToByteBuf(Buf, RSVer, Index);
       Index = AddToByteBuf(Buf, APVer, Index);
       Index = AddToByteBuf(Buf, FPGAVer, Index);

       // Hardware version is 2 bytes
       Index = AddToByteBuf(Buf, HWVer, Index);

       Index = AddToByteBuf(Buf, DaughterVer, Index);

      Index = AddToByteBuf(Buf, JamVer, Index);

      return Buf;
    }

    public void SetMemberByteData(byte[] Data)
    {
        int Index = 0;
        // One 4-byte scratch buffer is reused for every field, so each field's ByteSize must be at
        // most 4 or arraycopy throws; Data must be at least ByteSize() bytes long.
        byte[] Buf = new byte[4];

        System.arraycopy(Data, Index, Buf, 0, RSVer.ByteSize());
        RSVer.SetMemberByteData(Buf);
        Index += RSVer.ByteSize();

        System.arraycopy(Data, Index, Buf, 0, APVer.ByteSize());
        APVer.SetMemberByteData(Buf);
        Index += APVer.ByteSize();

        System.arraycopy(Data, Index, Buf, 0, FPGAVer.ByteSize());
        FPGAVer.SetMemberByteData(Buf);
        Index += FPGAVer.ByteSize();

        // The hardware version is read straight from Data as a short rather than through Buf, so
        // Index is moved past its 2 bytes by hand.
        HWVer = ExtractShortFromBuffer(Data, Index, true);
        Index += 2;
        
        System.arraycopy(Data, Index, Buf, 0, DaughterVer.ByteSize());
        DaughterVer.SetMemberByteData(Buf);
        Index += DaughterVer.ByteSize();

        System.arraycopy(Data, Index, Buf, 0, JamVer.ByteSize());
        JamVer.SetMemberByteData(Buf);
    }
    
    public int ByteSize()
    {
        // RSVer's size is counted four times, once each for RS, AP, FPGA and Jam, so those four
        // RIVer fields must stay the same size.
        int Size = RSVer.ByteSize() * 4;
        Size += 2;                          /* sizeof(HWVer) */
        Size += DaughterVer.ByteSize();     /* sizeof(DaughterVer) */
        return Size;
    }
    public RIVer GetRSVersion() { return RSVer; }
    public RIVer GetAPVersion() { return APVer; }
    public RIVer GetFPGAVersion() { return FPGAVer; }
    public short GetHWVersion() { return HWVer; }
    public RIDghtr GetDaughterVersion() { return DaughterVer; }
    public RIVer GetJamVersion() { return JamVer; }
    
    /**
     * The ID number assigned to the PowerMonitor DaughterBoard.
     */
    public static final int PowerMonDaughterBoardId = 5;
    /**
     * The ID number assigned to the JTAG DaughterBoard.
     */
    public static final int JTAGDaughterBoardId = 4;
    /**
     * These fields must stay declared above RawData, because its initializer calls ByteSize(),
     * which would meet null fields if they were not yet created.
     */
    protected RIVer RSVer = new RIVer();
    protected RIVer APVer =new RIVer();
    protected RIVer FPGAVer = new RIVer();
    protected short HWVer;
    protected RIDghtr DaughterVer = new RIDghtr();
    public RIVer JamVer = new RIVer();

    /** @see ObjectContents */
    public byte[] RawData = new byte[ByteSize()];

    /**
     * A formatted string listing each version field.
     * @return the version fields, one per line
     */
    @Override
    public String GetContentsString()
    {
        String ContentStr = "";
        
        ContentStr += "RSVer = " + RSVer.GetContentsString() + "\n";
        ContentStr += "APVer = " + APVer.GetContentsString() + "\n";
        ContentStr += "FPGAVer = " + FPGAVer.GetContentsString() + "\n";
        // Prints the short as four hex digits; a negative value appears in its unsigned 16-bit
        // form, so -1 gives 0xffff.
        ContentStr += "HWVer = " + String.format("0x%04x", HWVer) + "\n";
        ContentStr += "DaughterVer = " + DaughterVer.GetContentsString() + "\n";
        ContentStr += "JamVer = " + JamVer.GetContentsString() + "\n";

        return ContentStr;
    }
    
}

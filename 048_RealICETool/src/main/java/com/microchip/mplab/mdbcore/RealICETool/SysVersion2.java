package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

/**
 * The SysVersion2 class is a wrapper class that contains specific RealICE
 * information. Data collected here is to be used with the Power monitor daughter
 * board. This class is similar to the {@link SysVersion} class except there is only
 * one utilized field here <code>PowerMonVer</code>.
 *
 * @see SysVersion
 * @see SysVersionsOneAndTwo
 */
public class SysVersion2  extends RIByteDataClass implements MemberByteData, ObjectContents
{
    /**
     * The size in bytes of the four version fields.
     *
     * @return the byte size
     */
    public int ByteSize()
    {
        // Counts four RIVer fields of equal size: PowerMonVer and the three reserved fields.
        return PowerMonVer.ByteSize() * 4;
    }
    /**
     * Fills the version fields from the raw data.
     * @param Data
     */
    public void SetMemberByteData(byte[] Data)
    {
        int Index = 0;
        // Scratch buffer reused for each field, so each RIVer must be 4 bytes or fewer.
        byte[] Buf = new byte[4];

        // Data must hold at least ByteSize() bytes or arraycopy throws. The layout is PowerMonVer
        // followed by Reserved1 to Reserved3.
        System.arraycopy(Data, Index, Buf, 0, PowerMonVer.ByteSize());
        PowerMonVer.SetMemberByteData(Buf);
        Index += PowerMonVer.ByteSize();

        System.arraycopy(Data, Index, Buf, 0, Reserved1.ByteSize());
        Reserved1.SetMemberByteData(Buf);
        Index += Reserved1.ByteSize();
        
        System.arraycopy(Data, Index, Buf, 0, Reserved2.ByteSize());
        Reserved2.SetMemberByteData(Buf);
        Index += Reserved2.ByteSize();
        
        System.arraycopy(Data, Index, Buf, 0, Reserved3.ByteSize());
        Reserved3.SetMemberByteData(Buf);
        Index += Reserved3.ByteSize();
    }
    /**
     * @see MemberByteData#GetMemberByteData()
     * @see MemberByteData
     * @return always null
     */
    @Override
    public byte[] GetMemberByteData() {
        return null;
    }
    /**
     * The major/minor/dot version of the Power Monitor Firmware.
     * @return
     */
    public RIVer GetPowerMonVersion() {     return PowerMonVer;  }
    /**
     * A formatted string listing each version field.
     * @return the version fields, one per line
     */
    @Override
    public String GetContentsString()
    {
        String ContentStr = "";
        ContentStr += "PowerMonVer = " + PowerMonVer.GetContentsString() + "\n";
        ContentStr += "Reserved1 = " + Reserved1.GetContentsString() + "\n";
        ContentStr += "Reserved2 = " + Reserved2.GetContentsString() + "\n";
        ContentStr += "Reserved3 = " + Reserved3.GetContentsString() + "\n";
        return ContentStr;
    }
    protected RIVer PowerMonVer = new RIVer();
    protected RIVer Reserved1 = new RIVer();
    protected RIVer Reserved2 = new RIVer();
    protected RIVer Reserved3 = new RIVer();
    /**
     * Depends on PowerMonVer already being initialised, which holds because it is declared earlier
     * in the class.
     */
    public byte[] RawData = new byte[ByteSize()];
}

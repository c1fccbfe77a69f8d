package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

/**
 * The SysVoltages class is a wrapper class that contains voltage information
 * from the RealICE
 */
public class SysVoltages extends RIByteDataClass implements MemberByteData, ObjectContents
{
    /*
     * (non-Javadoc)
     *
     * @see
     * com.microchip.mplab.open.util.binaryconversion.MemberByteData#GetMemberByteData
     * ()
     */
    @Override
    public byte[] GetMemberByteData()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /*
     * Reads the three voltages from the raw data.
     */
    public void SetMemberByteData(byte[] Data)
    {
        int Index = 0;

        // Layout is VPP, then VDD, then VDDTarget, each 2 bytes, for 6 bytes in total; Data must
        // hold at least 6 bytes.
        VPP = ExtractShortFromBuffer(Data, Index, true);
        Index += 2;

        VDD = ExtractShortFromBuffer(Data, Index, true);
        Index += 2;

        VDDTarget = ExtractShortFromBuffer(Data, Index, true);
    }

    
    @Override
    public String GetContentsString()
    {
        String ContentStr = "";
        // Values are printed as raw hex words, with no conversion to volts.
        ContentStr += "Vpp = " + String.format("0x%04x", VPP) + ",";
        ContentStr += " VDD = " + String.format("0x%04x", VDD) + ",";
        ContentStr += " VDDTarget = " + String.format("0x%04x", VDDTarget);
        return ContentStr;
    }
    /**
     * The size in bytes of the voltage data.
     * @return 
     */
    public int ByteSize()
    {
        // Must stay in step with the three shorts read in SetMemberByteData.
        return 6;
    } // Returns 6 bytes (Three shorts)
    public short GetVPP() { return VPP; }
    public short GetVDD() { return VDD; }
    public short GetVDDTarget() { return VDDTarget; }
    protected short VPP;
    protected short VDD;
    protected short VDDTarget;
}

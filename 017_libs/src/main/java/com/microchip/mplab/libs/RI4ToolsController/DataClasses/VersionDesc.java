/*
 * Holds a three-part firmware version, tests whether another version is newer or equal, and prints
 * it as hex fields.
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

/**
 * Basic firmware version representation
 */
public class VersionDesc {
    public VersionDesc(byte Maj, byte Min, byte Rev)
    {
        // Masking turns signed bytes into 0–255, so (byte)0x80 becomes 128, not -128.
        this(Maj&0xFF, Min&0xFF, Rev&0xFF);
    }
    protected VersionDesc(int Maj, int Min, int Rev)
	{
        major = Maj;
        minor = Min;
        revision = Rev;
	}
    public VersionDesc Clone()
    {
        return new VersionDesc(major, minor, revision);
    }
    public String toString()
    {
        String str;
        try {
            // Each field prints as two hex digits, so 1, 10, 255 prints as 01.0a.ff.
            str = String.format("%02x.%02x.%02x",major,minor,revision);
        }
        catch (Exception Ex)
        {
            str = "";
        }
        return str;
    }
    public boolean IsNewer(VersionDesc Ver)
    {
        if(Ver == null) return false;
        boolean retVal = false;
        int VerMaj=Ver.major&0xFF;
        int VerMin=Ver.minor&0xFF;
        int VerRev=Ver.revision&0xFF;
        int Maj=major&0xFF;
        int Min=minor&0xFF;
        int Rev=revision&0xFF;
        // True only if the argument is strictly newer, compared by major, then minor, then
        // revision. For example, this 1.2.3 against 1.3.0 gives true, and equal versions give
        // false.
        if (VerMaj>Maj)
            retVal = true;
        else if (VerMaj==Maj)
            if (VerMin>Min)
                retVal = true;
            else if (VerMin==Min) if (VerRev>Rev) retVal = true;
        return retVal;
    }
    public boolean isEqual(VersionDesc ver) {

        boolean retVal = false;
        int myMaj=ver.major&0xFF;
        int myMin=ver.minor&0xFF;
        int myRev=ver.revision&0xFF;
        int Maj=major&0xFF;
        int Min=minor&0xFF;
        int Rev=revision&0xFF;
        // Compares only the low eight bits of each field.
        if ((myMaj==Maj)&&(myMin==Min)&&(myRev==Rev))
            retVal = true;

        return retVal;

    }

    public int major = 0;
    public int minor = 0;
    public int revision = 0;
}

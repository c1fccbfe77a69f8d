/*
 * Fills a memory-device descriptor from an xPIC device description and packs it into bytes after
 * the base DDS fields. FillFromPIC reads the protocol, array size, page size, speed codes,
 * organisation flag and 5 V flag into the fields. GetMemberByteData only packs whatever those
 * fields already hold, so FillFromPIC must run first.
 */
package com.microchip.mplab.mdbcore.skde.other;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Programming;
import com.microchip.mplab.crownkingx.xPIC;

import org.w3c.dom.Node;

public class MemDDS extends DDS {

    byte Protocol;
    short ArraySize;
    short PageSize;
    short LSpeed, MSpeed, HSpeed;
    byte MicroOrg;
    byte Enable5V;

    @Override
    public void FillFromPIC(xPIC pic) {
        super.FillFromPIC(pic);
        Programming programming = pic.getProgramming();
        String protocol = programming.get("protocol");

        // The protocol name is matched ignoring case: I2C gives 1, SPI 2, Microwire 3, UNIO 4. Any
        // other name leaves 0, which the assert below stops only when assertions are enabled.
        Protocol = 0;
        if (protocol.equalsIgnoreCase("I2C")) {
            Protocol = 1;
        }
        else if (protocol.equalsIgnoreCase("SPI")) {
            Protocol = 2;
        }
        else if (protocol.equalsIgnoreCase("Microwire")) {
            Protocol = 3;
        }
        else if (protocol.equalsIgnoreCase("UNIO")) {
            Protocol = 4;
        }

        assert (Protocol != 0);

        Pair<Long,Long> eeRange = pic.getEEDataRange();
        // The width of the EE data range in bytes is times 8 and divided by 1024, giving kilobits,
        // and integer division truncates. For example, a range from 0 to 2048 gives 2048 * 8 /
        // 1024 = 16.
        long memSize = eeRange.second - eeRange.first;
        memSize *= 8;
        memSize /= 1024;
        ArraySize = (short) memSize;
        
        String pageSizeString = pic.getProgramming().get("pagesize");
        pageSizeString = pageSizeString.trim();
        assert ( pageSizeString.startsWith("0x") );
        // The text after "0x" is parsed as hex, so "0x40" gives 64. Short.valueOf throws
        // NumberFormatException for text that isn't hex or for values above 0x7FFF.
        PageSize = (short)Short.valueOf(pageSizeString.substring(2), 16).intValue();
        
        Node speedRangeNode = pic.getProgramming().first("SpeedRanges");
        // A device with no SpeedRanges node gets all three speed codes as 0.
        if ( speedRangeNode == null ) {
            LSpeed = 0;
            MSpeed = 0;
            HSpeed = 0;
        }
        else {
            String lowSpeedString = pic.getProgramming().get(speedRangeNode, "lowvoltagespeed");
            LSpeed = encodeProgSpeed(lowSpeedString);
            String mediumSpeedString = pic.getProgramming().get(speedRangeNode, "mediumvoltagespeed");
            MSpeed = encodeProgSpeed(mediumSpeedString);
            String highSpeedString = pic.getProgramming().get(speedRangeNode, "highvoltagespeed");
            HSpeed = encodeProgSpeed(highSpeedString);        
        }

        String microOrgString = pic.getProgramming().get("maskalgo");
        assert ( microOrgString.startsWith("0x") );
        short w_MOrg = (short)Short.valueOf(microOrgString.substring(2), 16).intValue();
        // MicroOrg is 1 only when maskalgo parses to 8 or 24.
        if ( (w_MOrg == 8) || (w_MOrg == 24) ) 
            MicroOrg = 1;
        else 
            MicroOrg = 0;
        
        float nominalVolt = pic.getPower().getVddDefaultVoltage();
        // Enable5V is set only for exactly 3.0 or 5.0. Any other voltage leaves its earlier value,
        // which is 0 on a fresh object.
        if (nominalVolt == 3.0) Enable5V = 0;
        else if (nominalVolt == 5.0) Enable5V = 1;
    }

    /**
     * Maps a speed string to a code from 1 to 3. Null or an unlisted string gives 0, and since all
     * the listed strings differ, at most one branch matches.
     */
    private short encodeProgSpeed(String s) {
        short res=0;

        if (s == null)
        {
            return 0;
        }
        if ((s.equals("10-80kHz")) || (s.equals("100kHz")) || (s.equals("Fosc/4"))) {
            res = 1;
        }
        if ((s.equals("10-100kHz")) || (s.equals("400kHz")) || (s.equals("Fosc/16"))) {
            res = 2;
        }
        if ((s.equals("1MHz")) || (s.equals("Fosc/64"))) {
            res = 3;
        }
        
        return res;
    }

    @Override
    public byte[] GetMemberByteData() {

        int originalSize = super.ByteSize();
        // The 13 extra bytes are one byte each for Protocol, MicroOrg and Enable5V plus ten for
        // the five short fields.
        int memSize = originalSize + 13;
	byte[] data = new byte[memSize];
        System.arraycopy(super.GetMemberByteData(), 0, data, 0, originalSize);

        data[originalSize] = Protocol; originalSize++;
        // AddToByteBuf returns the next free index, so each call chains on from the last.
        int Index = AddToByteBuf(data, ArraySize, originalSize);
        Index = AddToByteBuf(data, PageSize, Index);
        Index = AddToByteBuf(data, LSpeed, Index);
        Index = AddToByteBuf(data, MSpeed, Index);
        Index = AddToByteBuf(data, HSpeed, Index);
        data[Index++] = MicroOrg;
        data[Index++] = Enable5V;

        return data;
    }
}

/*
 * Midrange overrides of the family hooks. Program words are masked to 14 bits, and one config
 * combination raises a warning. Program and config bytes are pair-swapped for sending, EE data is
 * widened to one byte per 16-bit slot on send and narrowed on receive, and config data comes back
 * unchanged.
 */
package com.microchip.mplab.mdbcore.PM3;

import java.util.ResourceBundle;

/**
 * Base class for the behaviours of operations on PIC12F and PIC16F devices.
 */
public class Midrange_Family extends PM3FamilyBase
{

    @Override
    public long MaskOffPgmMemWordBitSize(long Val)
    {
         // Keeps the low 14 bits, e.g. 0xFFFF becomes 0x3FFF.
         Val&=0x3FFF;
         return Val;
    }

    @Override
	public short CheckConfigValues(byte[] Vals, String[] Message, String Device, ResourceBundle bundle)
    {
        short RetVal=0;
    //Check for internal RC OSC set without MCLR internally pulled high

        if(Device.contains("PIC12F") || Device.equals("PIC16F630")
             ||Device.equals("PIC16F636") || Device.equals("PIC16F639")
            || Device.equals("PIC16F676"))
        {
            
            // Low three bits of the first config byte equal to 4 or 5, with bit 0x20 clear, give 2
            // and the warning text in Message[0]. For example 0x04 warns and 0x24 does not; any
            // other case returns 0 and leaves Message alone.
            if(((Vals[0] & 0x7) == 0x4) || ((Vals[0] & 0x7) == 0x5))
            {
                if((Vals[0] & 0x20) == 0)
                {
                    RetVal = 2;
                    Message[0] = bundle.getString("INTERNAL_MCLR_OSC_WARNING");
                }
            }

        }
        return RetVal;
    }

    @Override
    public int AdjPgmMemByteOrderForSend(byte[] Buf,int NumBytes)
    {
        byte[] NewBuf = new byte[NumBytes];
        System.arraycopy(Buf, 0, NewBuf, 0, NumBytes);
        for(int i=0;i<NumBytes;i+=2)
        {
            Buf[i] = NewBuf[i+1];
            Buf[i+1]=NewBuf[i];
        }
        return NumBytes;
    }

    @Override
    public int AdjEEMemByteOrderForSend(byte[] Buf,int NumBytes)
    {
        int j=0;
        byte[] NewBuf = new byte[NumBytes];
        System.arraycopy(Buf, 0, NewBuf, 0, NumBytes);
        // Spreads the first NumBytes/2 data bytes into pairs with a zero first: A,B,?,? becomes
        // 0,A,0,B. The count returned is unchanged.
        for(int i=0;i<NumBytes/2;i++)
        {
            Buf[j] = 0;
            Buf[j+1]=NewBuf[i];
            j+=2;
        }
        return NumBytes;
    }


@Override
    public byte[] AdjEEMemByteOrderAfterReceive(long StartAddress,byte[] Buf,int NumBytes)
    {
        int j=0;
        // Compacts the even-index bytes to the front in place: a,b,c,d becomes a,c,c,d. Only the
        // first half is meaningful, and the tail keeps stale bytes.
        for(int i=0;i<NumBytes;i+=2)
        {
            Buf[j] = Buf[i];
            j++;
        }

        return Buf;
    }


    @Override
    public int AdjCfgMemByteOrderForSend(byte[] Buf,int NumBytes)
    {
        byte[] NewBuf = new byte[NumBytes];
        System.arraycopy(Buf, 0, NewBuf, 0, NumBytes);
        for(int i=0;i<NumBytes;i+=2)
        {
            Buf[i] = NewBuf[i+1];
            Buf[i+1]=NewBuf[i];
        }
        return NumBytes;
    }
    
    @Override
    public byte[] AdjCFGMemByteOrderAfterReceive(long StartAddress, byte[] Buf, int NumBytes)
    {
        return Buf;
    }
}

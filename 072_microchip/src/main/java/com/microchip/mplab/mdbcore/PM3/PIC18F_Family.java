/*
 * PIC18F overrides. GetCfgDDSBits packs a map of config addresses to byte values into ten 16-bit
 * words. Program and config buffers are pair-swapped for sending, and EE data is widened on send
 * and narrowed on receive as in Midrange_Family.
 */
package com.microchip.mplab.mdbcore.PM3;

import java.util.Iterator;
import java.util.Map;

public class PIC18F_Family extends PM3FamilyBase
{

    @Override
    public short[] GetCfgDDSBits(Map<Long, Long> BitInfo, long CfgStartAddr, int Increment)
    {
        // Ten words hold 20 config bytes, two per word.
        short[] RetArray = new short[10];

        Iterator it;
        it = BitInfo.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry pairs = (Map.Entry) it.next();

            // The key is cut to int before CfgStartAddr is subtracted.
            int Addr = ((Long) pairs.getKey()).intValue();//address
            Addr = (int)((Addr - CfgStartAddr) / Increment);// if Increment is 2, then divide addr by 2
            long Val = ((Long) pairs.getValue()).longValue();
            // only the first 20 config bytes are packed into the result
            if(Addr >= 0 && Addr < 20)
            {
              // Even offsets set the low byte, and odd offsets OR into the high byte. Example:
              // with start 0x300000 and Increment 1, entry 0x300003 mapped to 0x1F gives offset 3,
              // so 0x1F00 is ORed into RetArray[1].
              if(Addr % 2 == 0)
                RetArray[Addr/2] = (short)Val;
              else
                RetArray[Addr/2] |= (short)(Val << 8);
            }
        }
        return RetArray;
    }

    @Override
    public int AdjCfgMemByteOrderForSend(byte[] Buf, int NumBytes)
    {
        byte[] NewBuf = new byte[NumBytes];
        System.arraycopy(Buf, 0, NewBuf, 0, NumBytes);
        // Swaps each byte pair in place; NumBytes is expected to be even.
        for(int i=0; i<NumBytes; i+=2)
        {
            Buf[i] = NewBuf[i+1];
            Buf[i+1]=NewBuf[i];
        }
        return NumBytes;
    }

     @Override
    public int AdjPgmMemByteOrderForSend(byte[] Buf, int NumBytes)
    {
        byte[] NewBuf = new byte[NumBytes];
        System.arraycopy(Buf, 0, NewBuf, 0, NumBytes);
        for(int i=0; i<NumBytes; i+=2)
        {
            Buf[i] = NewBuf[i+1];
            Buf[i+1]=NewBuf[i];
        }
        return NumBytes;
    }

    @Override
    public int AdjEEMemByteOrderForSend(byte[] Buf, int NumBytes)
    {
        int j=0;
        byte[] NewBuf = new byte[NumBytes];
        System.arraycopy(Buf, 0, NewBuf, 0, NumBytes);
        // Spreads data into pairs with a zero first: A,B,?,? becomes 0,A,0,B.
        for(int i=0; i<NumBytes/2; i++)
        {
            Buf[j] = 0;
            Buf[j+1]=NewBuf[i];
            j+=2;
        }
        return NumBytes;
    }

    @Override
    public byte[] AdjEEMemByteOrderAfterReceive(long StartAddress, byte[] Buf, int NumBytes)
    {
        int j=0;
        // Moves the even-index bytes to the front; afterwards only the first half of Buf is
        // meaningful.
        for(int i=0;i<NumBytes;i+=2)
        {
            Buf[j] = Buf[i];
            j++;
        }
        return Buf;
    }
}

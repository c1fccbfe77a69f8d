/*
 * Baseline-family behaviour built on Midrange_Family. For six named PIC10F/PIC12F devices,
 * AdjustConfigWrites rewrites the two-byte config word in Buf in place. The program and config
 * send methods swap each byte pair, and everything else is inherited.
 */
package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.mdbcore.RealICETool.utils.Converters;

public class Baseline_Family extends Midrange_Family
{
    @Override
	public void AdjustConfigWrites(byte[] Buf, String DeviceName)
    {
        short CfgVal=0;
        short NewVal=0;
        Converters Con = new Converters();

        // Any other device name leaves Buf untouched, and names must match exactly, case included.
        if (DeviceName.equals("PIC10F200") || DeviceName.equals("PIC10F202")||DeviceName.equals("PIC10F204")||DeviceName.equals("PIC10F206")||DeviceName.equals("PIC12F508")||DeviceName.equals("PIC12F509"))
        {

            //shift the config word up one bit and re-encode its two low bits
            //into the low three bits before writing it back byte-swapped

            CfgVal= Con.ShortFlipEndian(Con.BufToShort(Buf));

            NewVal=CfgVal;
            // NewVal starts as CfgVal, so this leaves NewVal equal to CfgVal & 0x3, the old two
            // low bits.
            NewVal=NewVal &=CfgVal&0x0003 ;
            CfgVal=(short)(CfgVal<<1);
            // After the shift the low three bits are cleared, so NewVal alone decides them.
            CfgVal=(short)(CfgVal & 0xFFF8);

            // PIC10F names always get 4 in the low bits. On PIC12F508/509 old low bits 2 and 3
            // become 4 and 6, shifted like the rest, while 0 and 1 stay as they were; e.g. low
            // bits 3 end as 0b110.
            if(!DeviceName.equals("PIC12F508")&&!DeviceName.equals("PIC12F509"))
                NewVal=4;
            else if(NewVal==2)
                NewVal=4;
            else if(NewVal==3)
                NewVal = 6;

            CfgVal= (short)(CfgVal | NewVal);

            byte[] Temp = Con.ShortToBuf(CfgVal);
            // Temp's two bytes are stored in reverse order.
            Buf[0] = Temp[1];
            Buf[1] = Temp[0];
        }
    }


    @Override
    public int AdjCfgMemByteOrderForSend(byte[] Buf,int NumBytes)
    {
        byte[] NewBuf = new byte[NumBytes];
        System.arraycopy(Buf, 0, NewBuf, 0, NumBytes);
        // Swaps each byte pair in place, reading from the copy; NumBytes is expected to be even.
        for(int i=0;i<NumBytes;i+=2)
        {
            Buf[i] = NewBuf[i+1];
            Buf[i+1]=NewBuf[i];
        }
        return NumBytes;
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



}

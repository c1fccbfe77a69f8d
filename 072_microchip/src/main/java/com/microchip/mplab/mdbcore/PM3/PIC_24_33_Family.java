package com.microchip.mplab.mdbcore.PM3;

public class PIC_24_33_Family extends PM3FamilyBase
{

/**
 * Adjusts the program data sent to the PM3
 * @param NumBytes - number of bytes in the original data buffer that are part of the program data.
 * @return - new number of bytes in the data buffer. Indicates to the caller of this function how many bytes in the Buf variable remain.
 */
 @Override
    public int AdjPgmMemByteOrderForSend(byte[]Buf, int NumBytes)
    {
        int i=0;
        int BufIndex=0;
        // The extra 8 bytes let the last group read index i+6 without running past the end when
        // NumBytes is not a multiple of 8.
        byte[] NewBuf = new byte[NumBytes+8]; //make the array 8 bytes larger than original data
        System.arraycopy(Buf, 0, NewBuf, 0, NumBytes);

        try{
        // Each 8-byte pair of 24-bit words (4 bytes each, top byte unused) is packed into 6 bytes,
        // so 16 bytes in become 12 out.
        for(i=0;i<NumBytes;i+=8)
        {
           NewBuf[i+3] = NewBuf[i+6];// pack the upper byte of the second word into the first word's unused byte
           System.arraycopy(NewBuf, i, Buf, BufIndex, 6);
           BufIndex+=6;
        }

        // This swap covers NumBytes, not BufIndex, so it also reaches bytes past the packed data.
        for(i=0;i<NumBytes;i+=2)
        {
            byte Temp=Buf[i];
            Buf[i] = Buf[i + 1];
            Buf[i + 1] = Temp;

        }
        }

        catch(Exception Ex)
        {
            int jeff = i;
        }
        // Returns the packed length, three quarters of a multiple-of-8 input.
        return BufIndex;
    }

    @Override
    public int AdjCfgMemByteOrderForSend(byte[] Buf,int NumBytes)
    {
        int BufIndex=0;
        
        byte[] NewBuf = new byte[NumBytes];
        System.arraycopy(Buf, 0, NewBuf, 0, NumBytes);
        for(int i=0; i<NumBytes; i+=2)
        {
            Buf[i] = NewBuf[i+1];
            Buf[i+1] = NewBuf[i];
        }
        // Returns 0, not the byte count.
        return BufIndex;

    }

    @Override
    public int AdjUserIDByteOrderForSend(byte[] Buf, int NumBytes)
    {
        int i=0;
        int BufIndex=0;
        byte[] NewBuf = new byte[NumBytes+8]; //make the array 8 bytes larger than original data
        System.arraycopy(Buf, 0, NewBuf, 0, NumBytes);

        try{
        for(i=0;i<NumBytes;i+=8)
        {
           NewBuf[i+3] = NewBuf[i+6];// pack the upper byte of the second word into the first word's unused byte
           System.arraycopy(NewBuf, i, Buf, BufIndex, 6);
           BufIndex+=6;
        }

        for(i=0;i<NumBytes;i+=2)
        {
            byte Temp=Buf[i];
            Buf[i] = Buf[i + 1];
            Buf[i + 1] = Temp;

        }
        }

        catch(Exception Ex)
        {
            int jeff = i;
        }
        return BufIndex;
    }

    @Override
    public byte[] AdjUserIDByteOrderAfterReceive(long StartAddress, byte[] Buf, int NumBytes)
    {
        // Reverses the 6-to-8 packing: each 6-byte group turns back into two 4-byte words, moving
        // byte 3 out to byte 6 and zeroing the unused top bytes.
        byte[] NewBuf = new byte[((NumBytes + 1) * 4)/ 3];
        byte[]RetBuf=null;
        int Index = 0;

        for(int i=0;i<NumBytes;i+=6)
        {
         byte Temp = Buf[i+3];
         Buf[i+3] = 0;
         System.arraycopy(Buf, i, NewBuf, i+Index, 6);
         NewBuf[i+6+Index] = Temp; //put in unimplemented byte from PM3
         NewBuf[i+7+Index] = 0;
         Index += 2;
        }

        // Output grows by 2 bytes per 6-byte group, e.g. 12 bytes received give 16.
        RetBuf = new byte [NumBytes+Index];
        System.arraycopy(NewBuf, 0, RetBuf, 0, RetBuf.length);

        return RetBuf;

}

@Override
    public byte[] AdjPgmMemByteOrderAfterReceive(long StartAddress, byte[] Buf, long NumBytes)
    {
        byte[] NewBuf = new byte[((int)NumBytes + 1) * 4 / 3];
        byte[]RetBuf=null;
        int Index = 0;

        for(int i=0; i<NumBytes; i+=6)
        {
             byte Temp = Buf[i+3];
             Buf[i+3] = 0;
             System.arraycopy(Buf, i, NewBuf, i+Index, 6);
             NewBuf[i+6+Index] = Temp; //put in unimplemented byte from PM3
             NewBuf[i+7+Index] = 0;
             Index += 2;
        }

        RetBuf = new byte [(int)NumBytes+Index];
        System.arraycopy(NewBuf, 0, RetBuf, 0, RetBuf.length);
        return RetBuf;
    }

    @Override
    public long GetNumBytesForPgmMemReceive(long StartAddr, long EndAddr, int BytesPerAddr)
    {
        long NumBytes = super.GetNumBytesForPgmMemReceive(StartAddr, EndAddr, BytesPerAddr);
        // Asks for three quarters of the plain byte count because the device sends packed 6-byte
        // groups in place of 8 bytes; 16 becomes 12.
        NumBytes = (NumBytes * 3) / 4;
        return NumBytes;
    }

    @Override
    public long GetNumBytesForUserIDReceive(long StartAddr, long EndAddr, int BytesPerAddr)
    {
        long NumBytes = super.GetNumBytesForUserIDReceive(StartAddr, EndAddr, BytesPerAddr);
        NumBytes = (NumBytes * 3) / 4;
        return NumBytes;
    }

    @Override
    public int AdjEEMemByteOrderForSend(byte[] Buf, int NumBytes)
    {
        int i = 0;
        for(i=0;i<NumBytes;i+=2)
        {
            byte Temp=Buf[i];
            Buf[i] = Buf[i + 1];
            Buf[i + 1] = Temp;
        }
        return NumBytes;
    }
    
    @Override
    public long GetNumBytesForPgmMemReceiveRange(long StartAddr, long EndAddr, int BytesPerAddr)
    {
        // Returns the plain, unpacked count, unlike GetNumBytesForPgmMemReceive.
        long NumBytes = super.GetNumBytesForPgmMemReceive(StartAddr, EndAddr, BytesPerAddr);
       
        return NumBytes;
    }

}

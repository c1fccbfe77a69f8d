/*
 * Converts program and configuration memory buffers between the byte layout used here and the
 * layout sent to or received from the device. Sending packs each 8-byte program group down to 6
 * bytes and swaps byte pairs. Receiving expands each 6-byte group back to 8, and
 * GetNumBytesForPgmMemReceive shrinks the expected receive count to match.
 */
package com.microchip.mplab.mdbcore.PM3;

public class PIC_24_33_Family extends PM3FamilyBase
{
    
    // This method adjusts the bytes in Buf to be in the order needed to be sent.
    @Override
    public int AdjPgmMemByteOrderForSend(byte[] Buf, int NumBytes) 
    {
	int i = 0;
	int BufIndex = 0;  
	byte[] NewBuf = new byte[NumBytes + 8];
        
	System.arraycopy(Buf, 0, NewBuf, 0, NumBytes);
        
	try
	{
	    for(i = 0; i < NumBytes; i += 8)
	    {
		// Byte 6 overwrites byte 3, so each group keeps bytes 0,1,2,6,4,5; for NumBytes 16 the
		// packed result is 12 bytes.
		NewBuf[i + 3] = NewBuf[i + 6];
		System.arraycopy(NewBuf, i, Buf, BufIndex, 6);
		BufIndex += 6;
	    }
    
	    for(i = 0; i < NumBytes; i +=2)
	    {
		byte Temp = Buf[i];
		Buf[i] = Buf[i + 1];
		Buf[i + 1] = Temp;
	    }
	}
	catch(Exception Ex)
	{
	    int jeff = i;
	}
	return(BufIndex);
    }

    @Override
    public int AdjCfgMemByteOrderForSend(byte[] Buf, int NumBytes) 
    {
	int BufIndex = 0;
	byte[] NewBuf = new byte[NumBytes];
        
	System.arraycopy(Buf, 0, NewBuf, 0, NumBytes);
        
	for(int i = 0; i < NumBytes; i += 2)
	{
	    Buf[i] = NewBuf[i + 1];
	    Buf[i + 1] = NewBuf[i];
	}
	return(BufIndex);
    }
    
    // realign data after receive
     @Override
    public byte[] AdjPgmMemByteOrderAfterReceive(long StartAddress, byte[] Buf, long NumBytes)
    {
	byte[] NewBuf = new byte[((int)NumBytes + 1) * 4 / 3];
        byte tmp;
        byte[] RetBuf = null;
	
	int Index = 0;

	// Each 6 input bytes become 8: byte 3 moves to offset 6 and zeros fill offsets 3 and 7, so 12
	// input bytes give 16.
	for(int i = 0; i < NumBytes; i += 6)
	{
	    tmp = Buf[i + 3];
	    Buf[i + 3] = 0;
	    System.arraycopy(Buf, i, NewBuf, i + Index, 6);
	    NewBuf[i + 6 + Index] = tmp;
	    NewBuf[i + 7 + Index] = 0;
	    Index+=2;
	}

	RetBuf = new byte[(int)NumBytes + Index];
	
        System.arraycopy(NewBuf, 0, RetBuf, 0, RetBuf.length);
	
	return(RetBuf);  
    }
    
    @Override
    public long GetNumBytesForPgmMemReceive(long StartAddr, long EndAddr, int BytesPerAddr)
    {
	long NumBytes = super.GetNumBytesForPgmMemReceive(StartAddr, EndAddr, BytesPerAddr);
	// Only three of every four bytes are received
	NumBytes = NumBytes * 3 / 4;
	return(NumBytes);
    }
}

/*
 * Supplies fixed software breakpoint values and converts program memory between the host's 8-byte
 * groups and the 6-byte groups that are sent and received. The conversion applies to Pgm, UserOTP,
 * Test and 4-byte UserID memory, and to UDID memory on send only. GetNumBytesForPgmMemReceive
 * requests three quarters of the base byte count, which matches the 6-of-8 packing that
 * AdjPgmMemByteOrderAfterReceive expands back. It also halves config reads, formats five 24-bit
 * serial values, checks single-partition programming and doubles erase latch counts.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.nio.ByteBuffer;

public class RI4PIC24_33_Family extends RI4Family
{

    public RI4PIC24_33_Family() throws RIExceptions {
    }

    @Override
    public long GetSoftwareBPInstruction(ITranslator translator, long Address, VATT vatt, SwbpInfo swInfo) throws RIExceptions
    {
        return 0x00da4000;
    }
    @Override
    public int GetSoftwareBPInstructionLength(ITranslator translator, long Address, int wordLen)
    {
        return 4;
    }
    @Override
    public long GetSoftwareBPInstructionMask(ITranslator translator, long Address, int wordLen)
    {
        // Together with the 4-byte length, this mask keeps only the low 24 bits of the breakpoint
        // word.
        return 0xffffff;
    }
    
    public boolean SupportsDebugModeReads()
    {
        return true;
    }

    
    public int AdjPgmMemByteOrderForSend(byte[] Buf, int NumBytes, MemoryTypes.Type memType, int UserIDWordSize)
    {
        if (   memType.equals(MemoryTypes.Type.Pgm) ||
               memType.equals(MemoryTypes.Type.UserOTP) ||
               (memType.equals(MemoryTypes.Type.UserID) && UserIDWordSize == 4) ||
               memType.equals(MemoryTypes.Type.Test) ||
               memType.equals(MemoryTypes.Type.UDID)
            )
        {   // Pack every 8 bytes down to 6, moving byte 6 into byte 3.

            // NewBuf is a padded copy, so reads come from the copy while Buf is rewritten from the
            // front. The 8 spare bytes let reads at i+6 past a partial last group stay in bounds.
            byte[] NewBuf = new byte[NumBytes+8];
            System.arraycopy(Buf, 0, NewBuf, 0, NumBytes);
            int test = 0;
            int BufIndex = 0;
            int i = 0;
            try {
            for (i = 0; i < NumBytes; i += 8)
                {
                    if (i == 0xab8)
                    {
                        test++;
                    }
                    // For one group b0..b7 the bytes written are b0 b1 b2 b6 b4 b5, so b3 and b7
                    // are dropped. For example, 16 input bytes give a returned length of 12.
                    NewBuf[i + 3] = NewBuf[i + 6];
                    // Clamping to the space left in Buf keeps the copy within the caller's array;
                    // the returned BufIndex is the packed length.
                    int CopyLen = Math.min(6, Buf.length - BufIndex);
                    System.arraycopy(NewBuf, i, Buf, BufIndex, CopyLen);
                    BufIndex += CopyLen;

                }
            }
            catch (Exception Ex)
            {
                int failedAt = i;
            }
            return BufIndex;
        }
        else
            return super.AdjPgmMemByteOrderForSend(Buf, NumBytes, memType, UserIDWordSize);

    }
    
    public byte[] AdjPgmMemByteOrderAfterReceive(long StartAddress, byte[] Buf, long NumBytes, MemoryTypes.Type memType, int UserIDWordSize)
    {
        if(    memType.equals(MemoryTypes.Type.Pgm) ||
               memType.equals(MemoryTypes.Type.UserOTP) ||
               (memType.equals(MemoryTypes.Type.UserID) && UserIDWordSize == 4) ||
               memType.equals(MemoryTypes.Type.Test)
            )
        {
            // Expand every 6 bytes to 8, moving byte 3 into byte 6.
            byte[] NewBuf = new byte[((int)NumBytes+1)*4/3];

            byte Temp;
            byte[] RetBuf = null;
            int Index = 0;
            for(int i = 0; i < NumBytes; i+=6)
            {
                Temp = Buf[i+3];
                // This zeroes byte 3 of the caller's Buf as well. Each group a0..a5 becomes a0 a1
                // a2 0 a4 a5 a3 0.
                Buf[i+3] = 0;
                System.arraycopy(Buf, i, NewBuf, i+Index, 6);
                NewBuf[6+i+Index] = Temp;
                NewBuf[7+i+Index] = 0;
                Index += 2;
            }

            // Index grows by 2 per 6-byte group, so 12 bytes come back as 16, trimming the scratch
            // buffer's spare tail.
            RetBuf = new byte[((int)NumBytes+(Index))];
            System.arraycopy(NewBuf, 0, RetBuf, 0, RetBuf.length);
            return RetBuf;
        }
        else
            return super.AdjPgmMemByteOrderAfterReceive(StartAddress, Buf, NumBytes, memType, UserIDWordSize);
    }

    
    
    public long GetNumBytesForPgmMemReceive(long StartAddr, long EndAddr, int BytesPerAddr)
    {
        long NumBytes = super.GetNumBytesForPgmMemReceive(StartAddr, EndAddr, BytesPerAddr);
        // Integer division floors: a base of 16 gives 12, and a base of 10 gives 7.
        NumBytes = (3*NumBytes)/4;
        return NumBytes;
    }

    public int GetProgramBoundary(String deviceName)
    {
        return 0;
    }

    public int GetRowAddrIncrement()
    {
        return 2;
    }

    public byte[] ConvertWormConfigReads(byte[] Data, int BytesPerAddr)
    {
        byte[] NewData;
        if (BytesPerAddr == 1)
        {
           
            NewData = new byte[Data.length/2];
            // With one byte per address, the first two of every four bytes are kept, so [a b c d e
            // f g h] becomes [a b e f]; any other width is returned as a plain copy.
            for(int i = 0; i < Data.length; i+=4)
            {
                int Offset = i/2;
                NewData[Offset] = Data[i];
                NewData[Offset + 1] = Data[i+1];
            }
        }
        else
        {
            NewData = new byte[Data.length];
            System.arraycopy(Data, 0, NewData, 0, Data.length);
        }
        return NewData;
    }

    @Override
    public boolean canProgramToSinglePartition(long val, long mask, long blankVal) 
    {
        boolean retVal = true;
        // Casting to int drops the upper 32 bits of both masked values. Example: val 0xFFFF, mask
        // 0xFF, blank 0xFF are equal after masking, so the method answers false.
        int pgmVal = (int)(val & mask);
        int blank = (int)(blankVal & mask);
        if(pgmVal == blank)
        {
            retVal = false;
        }
        return retVal;
    }
    
    @Override
    public int getDefaultTargetInstructionSpeed()
    {
        return 40000000;
    }
    
    @Override
    public boolean alwaysProgramEntirePgmMemRange(String deviceName, boolean isSlaveCore)
    {
        boolean retVal = false;
        // Slave cores of dsPIC33 devices always get their whole program memory range programmed
        if(deviceName.startsWith("dsPIC33") && isSlaveCore)
        {
            retVal = true;
        }
        return retVal;
    }
    
    @Override
    public RI4DataInterface.RI4MemTypes GetSerialNumMemType()
    {
        return RI4DataInterface.RI4MemTypes.RI_SERIAL_NUM;
    }
    
    public String formatSerialNumber(byte[] data)
    {
        String retStr = "";
        // Each value is placed big-endian after a zero byte, so getInt yields a 24-bit number;
        // data must hold at least 15 bytes. Example: data[0..2] = 0x11, 0x22, 0x33 gives "UDID1 =
        // 332211". Groups 2 and 4 take their bytes in a different order (3,5,4 and 9,11,10) from
        // the others.
        ByteBuffer myBuff = ByteBuffer.allocate(4);
        myBuff.put((byte)0);
        myBuff.put(data[2]);
        myBuff.put(data[1]);
        myBuff.put(data[0]);
        myBuff.rewind();
        retStr+=String.format("UDID1 = %06x\n", myBuff.getInt());
        myBuff.rewind();
        myBuff.put((byte)0);
        myBuff.put(data[3]);
        myBuff.put(data[5]);
        myBuff.put(data[4]);
        myBuff.rewind();
        retStr+=String.format("UDID2 = %06x\n", myBuff.getInt());
        myBuff.rewind();
        myBuff.put((byte)0);
        myBuff.put(data[8]);
        myBuff.put(data[7]);
        myBuff.put(data[6]);
        myBuff.rewind();
        retStr+=String.format("UDID3 = %06x\n", myBuff.getInt());
        myBuff.rewind();
        myBuff.put((byte)0);
        myBuff.put(data[9]);
        myBuff.put(data[11]);
        myBuff.put(data[10]);
        myBuff.rewind();
        retStr+=String.format("UDID4 = %06x\n", myBuff.getInt());
        myBuff.rewind();
        myBuff.put((byte)0);
        myBuff.put(data[14]);
        myBuff.put(data[13]);
        myBuff.put(data[12]);
        myBuff.rewind();
        // Unlike the earlier lines, this one ends without a newline, so the text carries no
        // trailing line break.
        retStr+=String.format("UDID5 = %06x", myBuff.getInt());
        
        return retStr;
    }
    
    @Override
    public int updateAddessableEraseLatches(int original)
    {
        // Example: 4 latches become 8.
        return original*2;
    }

}

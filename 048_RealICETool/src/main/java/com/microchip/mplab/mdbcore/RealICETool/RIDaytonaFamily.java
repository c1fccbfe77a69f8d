/*
 * Adapts the generic family base to one device family by keeping a local image of the NMMR
 * register block and answering register, PC and halt-time requests from that image. The
 * constructor loads the image from a fixed byte table. HasSpecialNMMRWriteInfo and
 * GetNMMRMemObjectWrites turn the image into write requests, while ReadNMMRMemAfterHalt asks for
 * the block back and HandleNMMRReadData replaces the image with what was read.
 * Get/SetSpecialNMMRData swap byte order on each word as they move data between caller buffers and
 * the image. Most other methods return fixed family settings such as DMA limits, the breakpoint
 * instruction, the config bit layout and the trace setup word.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.Converters;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RIDaytonaFamily extends RIFamilyBase
{
    /**
     * Shared register image that the read, write, PC and halt methods below all use and change.
     */
    protected RIDaytonaNMMRs    NMMRS = new RIDaytonaNMMRs(true);

    public RIDaytonaFamily()
    {
        // Field initializers run before the constructor body, so TestMemberDataBuf is already
        // filled here even though it is declared further down.
        NMMRS.SetMemberByteData(TestMemberDataBuf);
    }

    /**
     * Overwrites the two words at 0x1fc00480 and 0x1fc00484 only when the buffer covers both. For
     * example, StartAddr 0x1fc00000 with NumBytes 0x1000 writes at Buf offsets 0x480 and 0x484,
     * and a range that ends before 0x1fc00488 is left untouched.
     */
    public void MakeDbgVectorBlank(long StartAddr, long NumBytes, byte[] Buf, int BlankVal)
    {
        long    EndAddr = StartAddr + NumBytes;
        Converters  Con = new Converters();
        //  Blank the two words at the debug vector
        int BlankValue  = BlankVal;

        // The blank value is byte-swapped before it is split into bytes, so it lands in the buffer
        // in the opposite byte order.
        BlankValue = Con.IntFlipEndian(BlankValue);

        final byte[]   Temp = Con.IntToBuf(BlankValue);

        if ((StartAddr <= (0x1fc00480))&& (EndAddr >= (0x1fc00488)))
        {
            int Index = (int)(0x1fc00480 - StartAddr);
            System.arraycopy(Temp, 0, Buf, Index, 4);
            Index += 4;
            System.arraycopy(Temp, 0, Buf, Index, 4);
        }
    }

    public boolean WriteNNMRMemBeforeRun()
    {
        return true;
    }

    public MemoryWriteInfo HasSpecialNMMRWriteInfo()
    {
        MemoryWriteInfo MemWI = new MemoryWriteInfo(NMMRS.ByteSize(), RIDataInterface.MemTypes.RI_NMMR, 0L);
        MemWI.DataBuf = NMMRS.GetMemberByteData();
        return MemWI;
    }

    public MemoryWriteInfo HasSpecialNMMRReadInfo()
    {
        return new MemoryWriteInfo(NMMRS.ByteSize(), RIDataInterface.MemTypes.RI_NMMR, 0L);
    }

    /**
     * Walks the range in steps of Bytes and copies the byte-swapped register value for each
     * address into Buf at the same offset. Addresses with no register in the image leave their
     * bytes in Buf unchanged.
     */
    public boolean GetSpecialNMMRData(long StartAddress, long NumBytes, byte[] Buf, int Bytes)
    {
        byte[]      TempBuf = new byte[10];
        Converters  Con = new Converters();

        IntVal  Val = null;

        //  This will then make the NMMR look like one long register
        int BPW = Bytes;
        for (int i = 0; i < NumBytes; i += BPW)
        {
            if ((Val = NMMRS.GetValueAtAddr((int)(StartAddress + i)))!= null)
            {
                // Set the data into the buffer
                TempBuf = Con.IntToBuf(Con.IntFlipEndian(Val.Value));
                System.arraycopy(TempBuf, 0, Buf, i, BPW);
            }
        }
        return true;        //   always return true.
    }

    /**
     * Mirror of GetSpecialNMMRData: it takes Bytes bytes at each step, reverses their order and
     * stores them in the image. Buf must hold every full step up to NumBytes.
     */
    public boolean SetSpecialNMMRData(long StartAddress, long NumBytes, byte[] Buf, int Bytes)
    {
        boolean RetVal = true;
        byte[]      TempBuf = new byte[Bytes];
        Converters  Con = new Converters();

        //  This will then make the NMMR look like one long register
        for (int i = 0; i < NumBytes; i += Bytes)
        {
            System.arraycopy(Buf, i, TempBuf, 0, Bytes);
            NMMRS.SetValueAtAddr((int)(StartAddress + i), Con.IntFlipEndian(Con.BufToInt(TempBuf)));
        }
        return RetVal;
    }

    /**
     * Asks for the whole block starting at address 0, and HandleNMMRReadData then takes the
     * returned bytes as the new image.
     */
    public MemoryWriteInfo ReadNMMRMemAfterHalt()
    {
        return new MemoryWriteInfo(NMMRS.ByteSize(), RIDataInterface.MemTypes.RI_NMMR, 0L);
    }

    public void HandleNMMRReadData(long StartAddress, long NumBytes, byte[] Buf)
    {
        NMMRS.SetMemberByteData(Buf);
    }

    /**
     * Builds one write request per map entry. The array is sized by GetMapSize, which is assumed
     * to match the number of entries in the set.
     */
    public MemoryWriteInfo[] GetNMMRMemObjectWrites(int ByteSize)
    {
        Converters  Con = new Converters();

        Set s = NMMRS.GetMapSet();
        Iterator itr = s.iterator();

        int i = 0;
        MemoryWriteInfo[] MWI = new MemoryWriteInfo[NMMRS.GetMapSize()];
        //  create a memory write info object each time a new item is found in the hash table
        while(itr.hasNext())
        {
            MWI[i] = new MemoryWriteInfo();

            Map.Entry Me = (Map.Entry)itr.next();

            int Addr = (Integer)Me.getKey();
            // The mask keeps the address as an unsigned 32-bit value, so a key of -1 becomes
            // 0xFFFFFFFF rather than a negative long.
            MWI[i].StartAddress = (long)Addr & 0xFFFFFFFFL;
            IntVal Value = (IntVal)Me.getValue();

            MWI[i].DataBuf = Con.IntToBuf(Value.GetValue());
            MWI[i++].Type = RIDataInterface.MemTypes.RI_NMMR;
        }
        return MWI;
    }

    public boolean HasSpecialPC(LongVal PC)
    {
        boolean RetVal = true;
        // The mask widens DEPC without sign extension, so a register value with the top bit set
        // still gives a positive PC.
        PC.SetValue((long)NMMRS.getDEPC() & 0xffffffffL);
        return RetVal;
    }

    public boolean SupportsDMAReads()
    {
        return true;
    }

    /**
     * Each key minus CfgStartAddr is a byte offset, and each 32-bit value is split into two
     * shorts. For example, an offset of 4 with value 0x12345678 puts 0x5678 at index 2 and 0x1234
     * at index 3.
     */
    public short[] GetCfgDDSBits(Map<Long, Long> BitInfo, long CfgStartAddr, int Increment)
    {
        short[]     RetArray = new short[10];
        Iterator it = BitInfo.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry   pairs = (Map.Entry)it.next();
            int                 Addr = ((Long)pairs.getKey()).intValue();
            Addr = (int)((long)Addr - CfgStartAddr);
            long SetVal = (Long)pairs.getValue();
            if (((Addr / 2) >= 0) && ((Addr / 2) < 10))
            {
                RetArray[Addr / 2] = (short)SetVal;
                RetArray[Addr / 2 + 1] = (short)(SetVal >> 16);
            }
        }
        return RetArray;
    }

    public RIDevDataBaseInfo GetDDS(RIDevDataBaseInfo Data)
    {
        return new PIC32MX360F512LDDSData(Data);
    }

    public boolean NormalizeDebugRegsStartAddr()
    {
        return false;
    }

    public int GetSoftwareBPInstruction()
    {
        return (0x7000003f);
    }

    public boolean PCIncrementsB4Instruction()
    {
        return false;
    }

    public boolean WriteFreezePeripheralsAfterPgm()
    {
        return false;
    }

    public int GetProgramBoundary()
    {
        return  512; // 0x200
    }

    public boolean RunTimeWatchUsesDMA()
    {
        return true;
    }

    public int MaxDMAReadSize()
    {
        return 60;      // 0x3c
    }

    public long GetRunTimeStatusPollInterval()
    {
        return 250L;
    }

    public MemoryWriteInfo GetTraceSetupInfo(TraceSetupInfo Info)
    {
        int TraceSettings = 0;
        Converters Con = new Converters();

        TraceSettings = 0xb;
        TraceSettings = Con.IntFlipEndian(TraceSettings);
        byte[] Buf = Con.IntToBuf(TraceSettings);
        // The constant 0xb is byte-swapped and sent as a single word to the fixed emulator address
        // given here.
        return new MemoryWriteInfo(Buf, RIDataInterface.MemTypes.RI_EMUL, -13615168L);
    }

    public void AdjustTraceDescriptorData(TraceDescriptorData TD)
    {
        // Only descriptors of type 0x05 keep their enabled state, and every other type is
        // disabled.
        if (TD.GetType() != 0x05)
            TD.SetEnabled((short)0x00);
      }

    public boolean IsEmulMemInFileRegisterSpace(RIDataInterface.ICDTypes Type)
    {
        return true;
    }

    public MemoryWriteInfo HasSpecialSetPC(long PCAddress)
    {
        // DEPC is updated in the image first, so the full-block write request that follows carries
        // the new PC together with all other registers.
        NMMRS.setDEPC((int)PCAddress);
        return HasSpecialNMMRWriteInfo();
    }

    //  test
    private byte[]    TestMemberDataBuf = { 0,0,0,0,-1,-1,-65,-1,0,0,0,0,0,0,-120,-65,0,0,0,0,0,0,0,-96,0,0,0,0,10,0,0,0,
                                32,-128,17,64,85,102,-103,-86,1,0,0,0,2,0,0,0,1,0,0,0,0,0,2,-1,0,0,0,0,0,0,1,0,6,0,0,
                                0,56,0,0,0,100,-64,72,-87,51,80,68,96,1,0,0,0,-7,68,98,-92,38,56,77,-63,50,-124,-108,
                                22,0,0,32,-1,2,0,1,0,0,0,-64,-97,-20,0,0,-96,-16,127,0,-96,56,0,0,-96,96,0,0,-96,-92,
                                33,-64,-65,1,0,0,0,1,0,0,0,0,0,0,0,-49,114,-8,44,0,0,0,0,-1,-1,-1,-1,6,0,80,0,0,0,0,
                                0,0,0,0,4,0,0,0,0,40,0,80,16,0,0,-64,-65,101,-121,1,0,0,0,0,-128,-126,5,33,-92,6,0,0,
                                -128,0,0,0,-128,96,1,0,0,32,-128,17,64,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
                                0,0,4,0,-64,-65,8,37,-64,-65,-20,0,0,-96,0,0,0,0 };
}

/*
 * Builds the memory writes for the breakpoint slots, a control register, the ICDCON peripheral
 * register and four further emulation registers, and repacks the slot data into shorter buffers.
 * SetupMemWrites must run first, since it sets MemWrites and the slot counts that ArrangeDbgData
 * and getControlpointThatCausedHalt rely on. A halt is traced by reading two 4-byte emulation
 * words, turning the set bit into a slot number and looking that slot up in the control point
 * store. Stopwatch values are returned as unsigned 32-bit counts.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.Collection;

public class PIC32MXDebuggerModule extends DebuggerModuleBase {

    
    public PIC32MXDebuggerModule(RI4DataInterface data, Assembly assembly, MemoryHandler MHandlr)throws RIExceptions{
        super(data, assembly, MHandlr);
    }    


    @Override
    protected void SetupMemWrites () 
    {
        // A maximum of zero is replaced by 6 program and 2 data slots.
        int numpgmbps = CPM.getEmulationCapabilities().getMaxInstructionBPs();
        if (numpgmbps != 0)
            NumPgmBPs = numpgmbps;
        else
            NumPgmBPs = 6;
        
        int numdatabps = CPM.getEmulationCapabilities().getMaxDataBPs();
        if (numdatabps != 0)
             NumDataBPs = numdatabps;
        else
            NumDataBPs = 2;

        // The code treats Long.MAX_VALUE as no address. Otherwise bits 29 to 31 are cleared, so
        // 0xA0001000 would become 0x00001000.
        ICDCON_ADDR = Data.GetRegisterAddr("_ICDCON");
        if (ICDCON_ADDR != Long.MAX_VALUE)
            ICDCON_ADDR &= ~0xE0000000L;

        // Six fixed writes follow the slots (control, ICDCON and four emulation registers), so the
        // default counts give 6 + 2 + 6 = 14 entries.
        MemWrites = new RI4MemoryWriteInfo[NumPgmBPs + NumDataBPs + 6];
        
        int i;
        // Program slot i is 48 bytes at 4281340160 + 256*i, and data slot x is 56 bytes at
        // 4281344256 + 256*x, stored right after the program slots.
        for (i = 0; i < NumPgmBPs; i++)
            MemWrites[i] = new RI4MemoryWriteInfo(48, RI4DataInterface.RI4MemTypes.RI_EMUL, 4281340160L + 256 * i);

        for (int x = 0; x < NumDataBPs; x++)
            MemWrites[i++] = new RI4MemoryWriteInfo(56, RI4DataInterface.RI4MemTypes.RI_EMUL, 4281344256L + 256 * x);

        // control emul reg writes
        MemWrites[i++] = new RI4MemoryWriteInfo(4, RI4DataInterface.RI4MemTypes.RI_EMUL, 4281370888L);

        // ICDCON peripheral register write

        if (ICDCON_ADDR != Long.MAX_VALUE)
            MemWrites[i++] = new RI4MemoryWriteInfo(4, RI4DataInterface.RI4MemTypes.RI_PERIPH, ICDCON_ADDR);
        else
            MemWrites[i++] = new RI4MemoryWriteInfo(4, RI4DataInterface.RI4MemTypes.RI_PERIPH, CPCONBase + ICDCON_OFFSET);


        // further emulation register writes
        MemWrites[i++] = new RI4MemoryWriteInfo(4, RI4DataInterface.RI4MemTypes.RI_EMUL, 4281339904L);

        // This address and the one written just before it are the two words
        // getControlpointThatCausedHalt reads to find the halting slot.
        MemWrites[i++] = new RI4MemoryWriteInfo(4, RI4DataInterface.RI4MemTypes.RI_EMUL, 4281344000L);

        MemWrites[i++] = new RI4MemoryWriteInfo(4, RI4DataInterface.RI4MemTypes.RI_EMUL, 4281352144L);

        // i is not advanced here because this write fills the last element.
        MemWrites[i] = new RI4MemoryWriteInfo(4, RI4DataInterface.RI4MemTypes.RI_EMUL, 4281352152L);
    }
    
    @Override
    public RI4MemoryWriteInfo[] ArrangeDbgData ()
    {
        int Index = 0;
        int i = 0;
        RI4MemoryWriteInfo[] NewMWI = new RI4MemoryWriteInfo[MemWrites.length];
        
        int  NumWrites = 0;
        // The loop covers the slots plus the control and ICDCON entries; the last four entries are
        // cloned unchanged after it.
        for (NumWrites = 0; NumWrites < NumPgmBPs + NumDataBPs + 2; NumWrites++)
        {
          //memwrite for Freeze
            if ( MemWrites[NumWrites].Type == RI4DataInterface.RI4MemTypes.RI_PIC32_FREEZE_EMU)
            {
                // A freeze entry becomes 12 bytes: its start address and EVENT_BPS_MASK, each
                // byte-reversed, followed by the first four data bytes.
                byte[] NewBuf = new byte[12];
                int Addr = (int) MemWrites[NumWrites].StartAddress;   // for clarity
                int Mask = EVENT_BPS_MASK;
                System.arraycopy (convert.IntToBuf (convert.IntFlipEndian (Addr)), 0, NewBuf, 0, 4);
                System.arraycopy (convert.IntToBuf (convert.IntFlipEndian (Mask)), 0, NewBuf, 4, 4);
                System.arraycopy (MemWrites[NumWrites].DataBuf, 0, NewBuf, 8, 4);
                NewMWI [NumWrites] = MemWrites[NumWrites].DeepClone ();
                NewMWI [NumWrites].DataBuf = NewBuf;
            }
            
            else
            {
                // Byte 3 gets its top bit only when already nonzero. The change is made in
                // MemWrites itself, so it stays across calls and lands in the kept first word.
                if (MemWrites[NumWrites].DataBuf[3] !=0)
                {
                    MemWrites[NumWrites].DataBuf[3] |= (1<<7);
                }
                byte[] NewBuf;
                if (NumWrites < NumPgmBPs)
                    NewBuf = new byte[24];
                else
                    NewBuf = new byte[28];
          
            // keep every other 32-bit word of the register data
            Index = 0;
            // A 48-byte program block keeps words 0, 2, 4, 6, 8 and 10, filling 24 bytes; a
            // 56-byte data block keeps words 0 to 12 in steps of 2, filling 28 bytes.
            for (i = 0; i < MemWrites[NumWrites].DataBuf.length / 4; i++)
            {
                if (i % 2 == 0)
                {
                    System.arraycopy (MemWrites[NumWrites].DataBuf, (i * 4), NewBuf, Index, 4);
                    Index += 4;
                }
            }
            NewMWI [NumWrites] = MemWrites[NumWrites].DeepClone ();
            NewMWI [NumWrites].DataBuf = NewBuf;
          }
        }
                i--;
                
               // remaining writes are copied unchanged
                NewMWI [NumWrites] = MemWrites[NumWrites++].DeepClone ();
                // Java evaluates the left index before the right-hand NumWrites++, so each of
                // these lines copies entry n to slot n and then advances. The last line does not
                // increment because it fills the final slot.
                NewMWI [NumWrites] = MemWrites[NumWrites++].DeepClone ();
                NewMWI [NumWrites] = MemWrites[NumWrites++].DeepClone ();
                NewMWI [NumWrites] = MemWrites[NumWrites].DeepClone(); 

                return NewMWI;
    }
    @Override
    public int GetStopwatchNumBytes () 
    {
        return 4;
    }
    @Override
    public boolean IsEmulMemInFileRegisterSpace () {return true;}

    @Override
    public long GetStopwatchValue(byte[] buf) {
        // BufToInt reads the four bytes and IntFlipEndian reverses their order; the mask gives the
        // unsigned value of a negative int, so -1 becomes 4294967295.
        long Val = convert.IntFlipEndian (convert.BufToInt (buf));
        Val &= 0xFFFFFFFFL;
        return Val;
    }

    @Override
    public ControlPoint getControlpointThatCausedHalt (long pcAddress, RI4DebugInterface provider) 
    {
        ControlPoint cp = null;
                
        try
        {
            byte[] buf1 = new byte[4];
            byte[] buf2 = new byte[4];
            
            // Four bytes are read from each address with an inclusive end address; only byte 0 of
            // each is examined below.
            provider.DebugReadTargetMemory(MemoryTypes.Type.Emulation, 4281339904L, 4281339907L, buf1);
            provider.DebugReadTargetMemory(MemoryTypes.Type.Emulation, 4281344000L, 4281344003L, buf2);
            
			// find the breakpoint that was hit
			int BPNum = Integer.MAX_VALUE;
			
            CustomCPQuery cpQuery = new CustomCPQuery();
			
			// The lowest set bit of buf1[0] selects program slot 0 to 7, so 0x06 gives slot 1.
			if ((buf1[0] & 1) == 1)
			{
				BPNum = 0;
			}
			else if ((buf1[0] & 2) == 2)
			{
				BPNum = 1;
			}
			else if ((buf1[0] & 4) == 4)
			{
				BPNum = 2;
			}
			else if ((buf1[0] & 8) == 8)
			{
				BPNum = 3;
			}
			else if ((buf1[0] & 0x10) == 16)
			{
				BPNum = 4;
			}
			else if ((buf1[0] & 0x20) == 32)
			{
				BPNum = 5;
			}
			else if ((buf1[0] & 0x40) == 64)
			{
				BPNum = 6;
			}
			else if ( (buf1[0] & 0x80) == 128 )
			{
				BPNum = 7;
			}
			
			// A set bit in the low four bits of buf2[0] overrides any program slot and is offset
			// past the program slots: with 6 program slots, 0x04 gives 6 + 2 = 8.
			if ((buf2[0] & 1) == 1)
			{
				BPNum = NumPgmBPs+0 ;
			}
			else if ((buf2[0] & 2) == 2)
			{
				BPNum = NumPgmBPs+1 ;
			}
			else if ((buf2[0] & 4) == 4)
			{
				BPNum = NumPgmBPs+2 ;
			}
			else if ((buf2[0] & 8) == 8)
			{
				BPNum = NumPgmBPs+3 ;
			}
			
			if (BPNum != Integer.MAX_VALUE) // Not sstep and not other sources (eg. trigger, watchdog, etc)
			{
                // find the breakpoint
				cpQuery.SlotNumber = BPNum;
				// The store is queried by emulation slot number; a null or empty result gives
				// null, otherwise the first match is returned.
				cpQuery.Type = QueryFilterType.EmulSlot;
                Collection<ControlPoint> CPs = CPM.getControlPointStore().query (cpQuery);
                if (CPs == null || CPs.size () <= 0)
								cp = null;
				else
								cp = CPs.iterator().next();
							 
			}
        }
        catch (Exception ex)
        {
			// Any failure in the reads or the query ends in a null result rather than a thrown
			// exception.
			cp = null;
        }
		return cp;
	}
    @Override
    public boolean runtimeClockRateIsFixed() {
        return true;
    }        

    /**
     * Added to CPCONBase when no ICDCON address is found, giving 0x1F880000 + 0x130 = 0x1F880130.
     */
    protected int ICDCON_OFFSET = 0x130;    // actual offset from peripheral base address
    protected long ICDCON_ADDR = Long.MAX_VALUE;

	/**
	 * Set in SetupMemWrites; later methods use it to tell program-slot entries from data-slot
	 * entries and to offset data slot numbers.
	 */
	protected int NumPgmBPs;
	protected int NumDataBPs;
	
	protected static final long CPCONBase = 0x1F880000L;
    protected static final int EVENT_BPS_MASK = 11;
    
}

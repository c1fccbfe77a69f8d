/*
 * Lays out emulation-memory writes for the program and data breakpoint slots plus one control
 * register, then repacks them into shorter buffers. SetupMemWrites must run first, because
 * ArrangeDbgData walks MemWrites using the NumPgmBPs and NumDataBPs counts it sets. Unlike the
 * parent, it writes no ICDCON or trailing emulation registers, so the repacking loop covers every
 * entry.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

public class PIC32MECDebuggerModule extends PIC32MXDebuggerModule
{
    
    public PIC32MECDebuggerModule(RI4DataInterface data, Assembly assembly, MemoryHandler MHandlr)throws RIExceptions{
        super(data, assembly, MHandlr);
    }    

    @Override
    protected void SetupMemWrites () 
    {

        // A reported maximum of zero falls back to 6 program and 2 data slots.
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

        // There is one entry per slot plus the control write; with the defaults that is 6 + 2 + 1
        // = 9.
        MemWrites = new RI4MemoryWriteInfo[NumPgmBPs + NumDataBPs + 1];

        
        int i;
        // Program slots are 256 bytes apart, so slot 2 starts at 4281340160 + 512 = 4281340672.
        // Data slots follow in the array, with i still counting on.
        for (i = 0; i < NumPgmBPs; i++)
            MemWrites[i] = new RI4MemoryWriteInfo(48, RI4DataInterface.RI4MemTypes.RI_EMUL, 4281340160L + 256 * i);

        for (int x = 0; x < NumDataBPs; x++)
            MemWrites[i++] = new RI4MemoryWriteInfo(56, RI4DataInterface.RI4MemTypes.RI_EMUL, 4281344256L + 256 * x);

        MemWrites[i++] = new RI4MemoryWriteInfo(4, RI4DataInterface.RI4MemTypes.RI_EMUL, 4281370888L);
    }
    
    @Override
    public RI4MemoryWriteInfo[] ArrangeDbgData ()
    {
        int Index = 0;
        int i = 0;
        RI4MemoryWriteInfo[] NewMWI = new RI4MemoryWriteInfo[MemWrites.length];
        
        for (int  NumWrites = 0; NumWrites < NumPgmBPs + NumDataBPs + 1; NumWrites++)
        {
          //memwrite for Freeze
            if ( MemWrites[NumWrites].Type == RI4DataInterface.RI4MemTypes.RI_PIC32_FREEZE_EMU)
            {
                // A freeze entry becomes 12 bytes: its start address and the 0x0B mask, each
                // byte-reversed, followed by the first four data bytes.
                byte[] NewBuf = new byte[12];
                int Addr = (int) MemWrites[NumWrites].StartAddress;   // for clarity
                int Mask = 0x0B;
                System.arraycopy (convert.IntToBuf (convert.IntFlipEndian (Addr)), 0, NewBuf, 0, 4);
                System.arraycopy (convert.IntToBuf (convert.IntFlipEndian (Mask)), 0, NewBuf, 4, 4);
                System.arraycopy (MemWrites[NumWrites].DataBuf, 0, NewBuf, 8, 4);
                NewMWI [NumWrites] = MemWrites[NumWrites].DeepClone ();
                NewMWI [NumWrites].DataBuf = NewBuf;
            }
            
            else
            {
                // Byte 3 gets its top bit only when it is already nonzero, and the change is made
                // in the stored buffer before copying.
                if (MemWrites[NumWrites].DataBuf[3] !=0)
                {
                    MemWrites[NumWrites].DataBuf[3] |= (1<<7);
                }
                byte[] NewBuf;
                if (NumWrites < NumPgmBPs)
                    NewBuf = new byte[24];
                else
                    NewBuf = new byte[28];
          
            // keep every other 32-bit word of the breakpoint registers
            Index = 0;
            // A 48-byte program block has 12 words, and keeping words 0, 2, ..., 10 yields 24
            // bytes; a 56-byte data block keeps 7 of its 14 words, yielding 28 bytes.
            for (i = 0; i < MemWrites[NumWrites].DataBuf.length / 4; i++)
            {
                if (i % 2 == 0)
                {
                    System.arraycopy (MemWrites[NumWrites].DataBuf, (i * 4), NewBuf, Index, 4);
                    Index += 4;
                }
            }
            // The clone's DataBuf is replaced by the repacked buffer, so the returned entry
            // carries the shorter data.
            NewMWI [NumWrites] = MemWrites[NumWrites].DeepClone ();
            NewMWI [NumWrites].DataBuf = NewBuf;
          }
        }
                i--;

                return NewMWI;
    }
    
}

/*
 * Lays out the parent's breakpoint-slot writes but drops its last two emulation register writes,
 * leaving the slots, the control write, ICDCON and two emulation registers. ArrangeDbgData repacks
 * the slot entries and the control write and clones the other three unchanged, so it depends on
 * the counts and order set here.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

public class PIC32UPBIDebuggerModule extends PIC32MXDebuggerModule
 {
    
    public PIC32UPBIDebuggerModule(RI4DataInterface data, Assembly assembly, MemoryHandler MHandlr)throws RIExceptions{
        super(data, assembly, MHandlr);
    }    


    @Override
    protected void SetupMemWrites () 
    {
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

        // Long.MAX_VALUE is treated as no address and falls back to CPCONBase plus ICDCON_OFFSET
        // below; otherwise bits 29 to 31 are cleared.
        ICDCON_ADDR = Data.GetRegisterAddr("_ICDCON");
        if (ICDCON_ADDR != Long.MAX_VALUE)
            ICDCON_ADDR &= ~0xE0000000L;

        // Four fixed writes follow the slots, so the default 6 and 2 slots give 12 entries.
        MemWrites = new RI4MemoryWriteInfo[NumPgmBPs + NumDataBPs + 4];
        
        int i;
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

        MemWrites[i] = new RI4MemoryWriteInfo(4, RI4DataInterface.RI4MemTypes.RI_EMUL, 4281344000L);
    }

    @Override
    public RI4MemoryWriteInfo[] ArrangeDbgData()
 {
        int Index = 0;
        int i = 0;
        RI4MemoryWriteInfo[] NewMWI = new RI4MemoryWriteInfo[MemWrites.length];

        int NumWrites;
        // Unlike the parent, only the slots and the control write are repacked here, and freeze
        // entries get no special handling.
        for (NumWrites = 0; NumWrites < NumPgmBPs + NumDataBPs + 1; NumWrites++) {
            if (MemWrites[NumWrites].DataBuf[3] !=0)
            {
                MemWrites[NumWrites].DataBuf[3] |= (1<<7);
            }

            byte[] NewBuf;
            if (NumWrites < NumPgmBPs) {
                NewBuf = new byte[24];
            } else {
                NewBuf = new byte[28];
            }

            // keep every other 32-bit word of the register data
            Index = 0;
            // Even-numbered words are kept, so the 12 words of a program block give 24 bytes and
            // the 14 words of a data block give 28.
            for (i = 0; i < MemWrites[NumWrites].DataBuf.length / 4; i++)
            {
                if (i % 2 == 0)
                {
                    System.arraycopy (MemWrites[NumWrites].DataBuf, (i * 4), NewBuf, Index, 4);
                    Index += 4;
                }
            }
            NewMWI[NumWrites] = MemWrites[NumWrites].DeepClone();
            NewMWI[NumWrites].DataBuf = NewBuf;
        }

        i--;
        // ICDCON
        NewMWI[NumWrites] = MemWrites[NumWrites++].DeepClone();
        // remaining emulation registers
        NewMWI[NumWrites] = MemWrites[NumWrites++].DeepClone();
        // Each NumWrites++ runs after the left index is taken, so entry n goes to slot n; the
        // three clones fill indexes NumPgmBPs+NumDataBPs+1 to +3, the last of which is the array's
        // final slot.
        NewMWI[NumWrites] = MemWrites[NumWrites++].DeepClone();

        return NewMWI;
    }

}

/*
 * Sets up the emulation writes that carry data and program breakpoint settings, and supplies
 * read-modify-write patches for two control registers. The base constructor calls SetupMemWrites,
 * which fixes the order of the entries and stores TotalDataBPs. GetReadModifyWriteEmulMods relies
 * on that same order to find the entries it patches. The caller first reads the two registers
 * listed by GetReadModifyWriteEmulReads, then passes those reads back in to get the byte patches
 * for the write list.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIResourceAssemblerInterface.EmulBufPosAndData;
import com.microchip.mplab.mdbcore.RealICETool.RIResourceAssemblerInterface.EmulationMemoryBufferPosition;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface.RI4MemTypes.RI_EMUL;

public class ArmV7DebuggerModule extends DebuggerModuleBase {

    public ArmV7DebuggerModule(RI4DataInterface Data, Assembly assembly, MemoryHandler MHandlr) throws RIExceptions{
        super(Data, assembly, MHandlr);
    }

    @Override
    protected void SetupMemWrites(){
        
        int NumBPs = Data.GetNumHWBreakpoints();
        TotalDataBPs = Data.GetNumDataBreakpoints();
        // There are two entries when no data breakpoints exist. Otherwise the list holds DEMCR,
        // DWT_CTRL, one entry per data breakpoint, then the two FP entries, so 2 data breakpoints
        // give 6 entries.
        int NumWrites = 2;
        if(TotalDataBPs > 0){
            NumWrites = 4 + TotalDataBPs;
        }
        // Four bytes per hardware breakpoint comparator, so 6 breakpoints need 24 bytes starting
        // at 0xE0002008.
        int PgmBPBufSize = NumBPs*4;
        long Addr;
        MemWrites = new RI4MemoryWriteInfo[NumWrites];
        int i = 0;
        if(TotalDataBPs > 0){
            //DEMCR
            MemWrites[i++] = new RI4MemoryWriteInfo(4, RI_EMUL, 0xE000EDFCL);
            //DWT_CTRL
            MemWrites[i++] = new RI4MemoryWriteInfo(4, RI_EMUL, 0xE0001000L);

            //Add in each watchpoint register writes, starting at DWT_COMP0
            int Offset = 0;
            // i starts at 2, so this loop runs once per data breakpoint. Each pass adds a 12-byte
            // write on a 16-byte stride: 0xE0001020, then 0xE0001030, and so on.
            while( i <= TotalDataBPs+1){
                Addr = 0xE0001020L+Offset;
                MemWrites[i] = new RI4MemoryWriteInfo(12, RI_EMUL, Addr);
                Offset+=16;
                i++;
            }
        }
        //FP_CTRL, then the FP_COMPn registers
        MemWrites[i++] = new RI4MemoryWriteInfo(convert.IntToBuf(convert.IntFlipEndian(3)), RI_EMUL, 0xE0002000L);
        MemWrites[i++] = new RI4MemoryWriteInfo(PgmBPBufSize, RI_EMUL, 0xE0002008L);
    }

    @Override
    public RI4MemoryWriteInfo[] GetReadModifyWriteEmulReads(){
        // Order matters, because GetReadModifyWriteEmulMods takes FP_CTRL from index 0 and DEMCR
        // from index 1.
        RI4MemoryWriteInfo[] MWs= new RI4MemoryWriteInfo[2];
        MWs[0] = new RI4MemoryWriteInfo(4, RI_EMUL, 0xE0002000L);
        MWs[1] = new RI4MemoryWriteInfo(4, RI_EMUL, 0xE000EDFCL);
        return MWs;
    }

    @Override
    public List<EmulBufPosAndData> GetReadModifyWriteEmulMods(RI4MemoryWriteInfo[] Writes, RI4MemoryWriteInfo[] Reads){
        int FPCTRLIndex = 0;
        if(TotalDataBPs > 0){
            // Matches the layout built by SetupMemWrites: 3 data breakpoints put FP_CTRL at index
            // 5, and with none it sits at index 0.
            FPCTRLIndex = 2+TotalDataBPs;
        }
        ArrayList<EmulBufPosAndData> EBPDs = new ArrayList<>();
        EmulationMemoryBufferPosition FPCTRL_EMBP = new EmulationMemoryBufferPosition();

        EmulBufPosAndData FPCTRL_Data = new EmulBufPosAndData();
        FPCTRL_Data.Data = Arrays.copyOf(Reads[0].DataBuf,4);
        // Keeps the FP_CTRL value read back and sets its two lowest bits; the copy leaves Reads
        // unchanged. The result patches that entry from byte 0.
        FPCTRL_Data.Data[0] = (byte)(FPCTRL_Data.Data[0] | 3);
        FPCTRL_EMBP.MWIIndex = FPCTRLIndex;
        FPCTRL_EMBP.BufferIndex = 0;
        FPCTRL_Data.EmulBufPos = FPCTRL_EMBP;
        EBPDs.add(FPCTRL_Data);

        EmulationMemoryBufferPosition DEMCR_MON = new EmulationMemoryBufferPosition();
        DEMCR_MON.BufferIndex = 2;
        // DEMCR is entry 0 only when data breakpoints exist; with none, entry 0 is FP_CTRL, so
        // this byte is only added when data breakpoints exist.
        DEMCR_MON.MWIIndex = 0;

        EmulBufPosAndData DEMCR_Data = new EmulBufPosAndData();
        DEMCR_Data.Data = new byte[1];
        DEMCR_Data.EmulBufPos = DEMCR_MON;
        System.arraycopy(Reads[1].DataBuf, 2, DEMCR_Data.Data, 0, 1);
        if(TotalDataBPs > 0){
            EBPDs.add(DEMCR_Data);
        }
        return EBPDs;
    }
    
    @Override
    public boolean MustManuallyDisableHardwareBPs(){
        return true;
    }

}

/*
 * Describes the emulation-memory layout for this debug executive and merges the control word
 * before it is downloaded. Every region sits at a fixed offset from the emulation base address
 * captured in the constructor: a 4-byte control word at +16, 52 bytes of breakpoint data at +36
 * (up to +87), and 140 bytes of data-view data at +108 (up to +247). For a read-modify-write,
 * GetReadModifyWriteEmulReads names the 4 target bytes to read. GetReadModifyWriteEmulMods then
 * combines those bytes with the debugger's own copy and places the result at the start of the
 * control write.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIResourceAssemblerInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class icd_33a_upb_v1DebuggerModule extends DebuggerModuleBase
{
    long emulBaseAddr;
    public icd_33a_upb_v1DebuggerModule(RI4DataInterface data, Assembly assembly, MemoryHandler MHandlr) throws RIExceptions
    {
        super(data, assembly, MHandlr);
        emulBaseAddr = Data.GetMemDataStartAddr( RI4DataInterface.RI4MemTypes.RI_EMUL );
        // Called only after emulBaseAddr is assigned, because every write address is computed from
        // it; swapping the two lines would place these writes relative to 0.
        SetupMemWrites();
    }
    @Override
    public RI4MemoryWriteInfo[] GetReadModifyWriteEmulReads()
    {
        // return data for area prior to downloading new ICDCON value
        RI4MemoryWriteInfo[] MWs = new RI4MemoryWriteInfo[1];
        // Same 4 bytes at +16 as MemWrites[0], so the data read back lines up with the control
        // write.
        MWs[0] = new RI4MemoryWriteInfo(4, RI4DataInterface.RI4MemTypes.RI_EMUL, emulBaseAddr + 16L);
        return MWs;
    }
    @Override
    public int GetStopwatchNumBytes()
    {
        return 4;
    }
    @Override
    public long GetStopwatchValue( byte[] Buf )
    {
        // Assembles Buf[0..3] as a little-endian unsigned value, so Buf needs at least
        // GetStopwatchNumBytes() bytes. For example, bytes 10 00 00 80 give 0x80000010.
        long retVal = Buf[ 3 ] & 0xFF;
        retVal = (retVal << 8) + (Buf[ 2 ] & 0xFF);
        retVal = (retVal << 8) + (Buf[ 1 ] & 0xFF);
        retVal = (retVal << 8) + (Buf[ 0 ] & 0xFF);
        return retVal;
    }
    @Override
    public List<RIResourceAssemblerInterface.EmulBufPosAndData> GetReadModifyWriteEmulMods(RI4MemoryWriteInfo[] Writes, RI4MemoryWriteInfo[] Reads)
    {
        ArrayList<RIResourceAssemblerInterface.EmulBufPosAndData> EBPDs = new ArrayList<>();
        try {
            // bits of ICDCON taken from MPLAB's copy; all other bits keep the target's value
            long icdconMask = 0x6C03;
            RIResourceAssemblerInterface.EmulationMemoryBufferPosition icdconEMBP = new RIResourceAssemblerInterface.EmulationMemoryBufferPosition();
            RIResourceAssemblerInterface.EmulBufPosAndData icdconData = new RIResourceAssemblerInterface.EmulBufPosAndData();
            icdconData.Data = Arrays.copyOf(Reads[0].DataBuf, 4);
            int mplabICDCON = (int)MemHandler.ReadWord(RI4DataInterface.RI4MemTypes.RI_EMUL, emulBaseAddr + 16L);
            mplabICDCON &= icdconMask;
            int targetICDCON = convert.BufToInt(icdconData.Data);
            // The target bytes are flipped before masking and flipped back afterwards, so the mask
            // applies to the word value rather than to the raw byte order.
            targetICDCON = convert.IntFlipEndian(targetICDCON);
            // The merge is (target & ~mask) | (debugger & mask). For example, a target word of
            // 0xFFFF and a debugger word of 0 give 0x93FC.
            targetICDCON &= ~icdconMask;
            targetICDCON |= mplabICDCON;
            icdconData.Data = convert.IntToBuf(convert.IntFlipEndian(targetICDCON));
            // Position 0/0 is the first byte of MemWrites[0], the control write.
            icdconEMBP.MWIIndex = 0;
            icdconEMBP.BufferIndex = 0;
            icdconData.EmulBufPos = icdconEMBP;
            EBPDs.add(icdconData);
        } catch(Exception ex) {
            // Any failure, including a null or empty Reads array, yields null rather than an empty
            // list.
            EBPDs = null;
        }
        return EBPDs;
    }
    @Override
    protected void SetupMemWrites()
    {
        MemWrites = new RI4MemoryWriteInfo[ 3 ];
        // control
        MemWrites[ 0 ] = new RI4MemoryWriteInfo(4,
                                                RI4DataInterface.RI4MemTypes.RI_EMUL,
                                                emulBaseAddr + 16L);

        // breakpoints
        MemWrites[ 1 ] = new RI4MemoryWriteInfo(52,
                                                RI4DataInterface.RI4MemTypes.RI_EMUL,
                                                emulBaseAddr + 36L);

        // data viewing and modification
        MemWrites[ 2 ] = new RI4MemoryWriteInfo( 140,
                                                 RI4DataInterface.RI4MemTypes.RI_EMUL,
                                                 emulBaseAddr + 108L);
    }
    @Override
    public boolean ExitingDbgModeExecutesInstructionReg()
    {
        return true;
    }
    @Override
    public boolean DEHandlesSWBPReprogram()
    {
        return true;
    }

}

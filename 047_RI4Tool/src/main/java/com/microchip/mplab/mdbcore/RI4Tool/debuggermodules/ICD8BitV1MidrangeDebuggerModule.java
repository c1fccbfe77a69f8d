/*
 * Debugger module that reads one emulation block starting at 0xF8C, moved up by 0x1000 when the
 * emulation data space starts above 0x1000. It also fills three inherited register addresses with
 * locations inside that block.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import static com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface.RI4MemTypes.RI_EMUL;

public class ICD8BitV1MidrangeDebuggerModule extends ICD8bitEnMidCommon {

    public ICD8BitV1MidrangeDebuggerModule(RI4DataInterface Data, Assembly assembly, MemoryHandler MHandlr) throws RIExceptions{
        super(Data, assembly, MHandlr);
        // Offset is worked out again here because SetupMemWrites runs inside super(), before this
        // class's Offset = 0 initializer runs and resets it.
        if(Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_EMUL) > 0x1000L){
            Offset = 0x1000;
        }
        // Only addresses still holding Long.MAX_VALUE get these defaults.
        if(ICDCON0Addr == Long.MAX_VALUE){
            ICDCON0Addr = 0xF8D+Offset;
        }
        if(ICDINSTLAddr == Long.MAX_VALUE){
            ICDINSTLAddr = 0xF96+Offset;
        }
        if(ICDINSTHAddr == Long.MAX_VALUE){
            ICDINSTHAddr = 0xF97+Offset;
        }
    }

    @Override
    protected void SetupMemWrites(){
        MemWrites = new RI4MemoryWriteInfo[1];
        // The block is 12 bytes plus 6 per hardware breakpoint, so 4 breakpoints read 36 bytes
        // from 0xF8C, or from 0x1F8C with the offset.
        int NumRegs = (Data.GetNumHWBreakpoints())*6;
        if(Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_EMUL) > 0x1000L){
            Offset = 0x1000;
        }
        MemWrites[0] = new RI4MemoryWriteInfo(12+NumRegs, RI_EMUL, (0xF8C+Offset));
    }

 @Override
    public boolean ExitingDbgModeExecutesInstructionReg(){
        return false;
    }

    @Override
    public boolean DecrementLocalPCOnSWBPHalt(){
        return true;
    }

    @Override
    public BitInfo HasHaltInstFlag(){
        return new BitInfo(0xF91+Offset, 0x80, 0x80);
    }

    int Offset = 0;
}

/*
 * Debugger module whose only debug-info entry is a 2-byte emulation read at the start of the
 * device's emulation data space.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import static com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface.RI4MemTypes.RI_EMUL;

public class ICD16FDebuggerModule extends DebuggerModuleBase {

    public ICD16FDebuggerModule(RI4DataInterface Data, Assembly assembly, MemoryHandler MHandlr) throws RIExceptions{
        super(Data, assembly, MHandlr);
    }

    @Override
    protected void SetupMemWrites(){
        MemWrites = new RI4MemoryWriteInfo[1];
        // The address comes from Data rather than a constant, and GetDebugInfoData refills this
        // buffer on each poll.
        MemWrites[0] = new RI4MemoryWriteInfo(2, RI_EMUL, Data.GetMemDataStartAddr(RI_EMUL));
    }

    
}

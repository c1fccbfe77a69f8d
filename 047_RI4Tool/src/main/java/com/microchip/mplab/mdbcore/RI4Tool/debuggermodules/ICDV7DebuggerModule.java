/*
 * Keeps the parent's debugger behaviour but switches off the read-modify-write step for emulation
 * memory: both hooks return null, so no reads are requested and no modifications are produced.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIResourceAssemblerInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.List;

public class ICDV7DebuggerModule extends ICDV5DebuggerModule {
    public ICDV7DebuggerModule(RI4DataInterface data, Assembly assembly, MemoryHandler MHandlr) throws RIExceptions {
        super(data, assembly, MHandlr);
    }

    @Override
    public RI4MemoryWriteInfo[] GetReadModifyWriteEmulReads() {
        // no reads supported
        return null;
    }

    @Override
    public List<RIResourceAssemblerInterface.EmulBufPosAndData> GetReadModifyWriteEmulMods(RI4MemoryWriteInfo[] Writes, RI4MemoryWriteInfo[] Reads) {
        // Writes and Reads are ignored; this null pairs with the null read list above.
        return null;
    }
}

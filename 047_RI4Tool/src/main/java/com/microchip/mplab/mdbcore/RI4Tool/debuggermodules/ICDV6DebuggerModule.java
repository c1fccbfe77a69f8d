/*
 * Sets up one 80-byte emulation-memory write at the emulation data start address. When debug data
 * is arranged, it ORs enable bits into bytes 72 to 74 of that same buffer and returns it.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

public class ICDV6DebuggerModule extends ICDV4DebuggerModule {
    public ICDV6DebuggerModule(RI4DataInterface data, Assembly assembly, MemoryHandler MHandlr) throws RIExceptions {
        super(data, assembly, MHandlr);
    }

    @Override
    protected void SetupMemWrites() {
        MemWrites = new RI4MemoryWriteInfo[1];

        MemWrites[0] = new RI4MemoryWriteInfo(80, RI4DataInterface.RI4MemTypes.RI_EMUL, Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_EMUL));
    }

    @Override
    public RI4MemoryWriteInfo[] ArrangeDbgData() {
        // set the enable bits in the control bytes of the combined buffer
        int MasterEnable = (1 << 2);
        // The bits are ORed into the stored buffer in place and the same array is returned, so
        // calls after the first leave these bytes unchanged.
        MemWrites[0].DataBuf[72] |= MasterEnable;

        MemWrites[0].DataBuf[72 + 1] |= (1 << 5);

        MemWrites[0].DataBuf[72 + 2] |= (1 << 1);

        return MemWrites;
    }
}

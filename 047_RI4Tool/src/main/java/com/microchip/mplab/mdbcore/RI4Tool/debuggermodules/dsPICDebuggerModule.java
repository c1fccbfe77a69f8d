/*
 * Builds the debugger's memory writes for this target: SetupMemWrites creates one emulation-memory
 * write buffer, and ArrangeDbgData sets one flag bit in that buffer before returning the array.
 * ArrangeDbgData therefore relies on MemWrites[0] already existing.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

public class dsPICDebuggerModule extends DebuggerModuleBase
{
    public dsPICDebuggerModule(RI4DataInterface data, Assembly assembly, MemoryHandler MHandlr) throws RIExceptions
    {
        super(data, assembly, MHandlr);
    }
    @Override
    protected void SetupMemWrites()
    {
        // a single 40 byte write at the start of emulation memory
        MemWrites = new RI4MemoryWriteInfo[ 1 ];
        MemWrites[ 0 ] = new RI4MemoryWriteInfo( 40,
                                                 RI4DataInterface.RI4MemTypes.RI_EMUL,
                                                 Data.GetMemDataStartAddr( RI4DataInterface.RI4MemTypes.RI_EMUL ) );
    }
    @Override
    public RI4MemoryWriteInfo[] ArrangeDbgData()
    {
        // set bit 2 of byte 38 in the emulation write buffer
        MemWrites[ 0 ].DataBuf[38] |= 0x4;
        return MemWrites;
    }
}

/*
 * Debugger module whose only difference from DebuggerModuleBase is one emulation-memory block. The
 * block is 13 bytes long, starts at 0xfad and ends at 0xfb9. All other behaviour is inherited
 * unchanged.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

public class ICDV1DebuggerModule extends DebuggerModuleBase {

    public ICDV1DebuggerModule(RI4DataInterface data, Assembly Assembly,
	    MemoryHandler MHandlr) throws RIExceptions {
	super(data, Assembly, MHandlr);
    }

    @Override
    protected void SetupMemWrites() {
	MemWrites = new RI4MemoryWriteInfo[1];
	MemWrites[0] = new RI4MemoryWriteInfo(13, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xfad);
    }

}

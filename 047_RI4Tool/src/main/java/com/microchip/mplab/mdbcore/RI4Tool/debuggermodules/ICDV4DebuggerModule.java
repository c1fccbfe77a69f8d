/*
 * Extends ICDV3DebuggerModule and keeps its stopwatch decoding. The single emulation block grows
 * from 60 to 70 bytes at the device's emulation start address. ArrangeDbgData sets the same three
 * control bits, moved from offsets 52-54 to 64-66.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

public class ICDV4DebuggerModule extends ICDV3DebuggerModule {

    public ICDV4DebuggerModule(RI4DataInterface data, Assembly Assembly,
	    MemoryHandler MHandlr) throws RIExceptions {
	super(data, Assembly, MHandlr);

    }

    @Override
    protected void SetupMemWrites() {
	MemWrites = new RI4MemoryWriteInfo[1];
	MemWrites[0] = new RI4MemoryWriteInfo(70, RI4DataInterface.RI4MemTypes.RI_EMUL,
		Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_EMUL));
    }

    /**
     * Replaces rather than calls the parent version, whose offsets 52-54 would hit other bytes in
     * the longer block. Changes MemWrites[0] in place, so SetupMemWrites must run first and the
     * buffer needs at least 67 bytes.
     */
    @Override
    public RI4MemoryWriteInfo[] ArrangeDbgData() {
	//set capture on trigger bit, enable trigger bit, ICDURST
	MemWrites[0].DataBuf[64] |= 0x04;   //set capture on trigger bit
	// OR-ing only turns bits on, so other bits already in these bytes are kept.
	MemWrites[0].DataBuf[65] |= 0x20;   //enable trigger bit
	MemWrites[0].DataBuf[66] |= 0x02;   //ICDURST

	return MemWrites;
    }
}

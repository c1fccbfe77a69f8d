package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

public class ICDV3DebuggerModule extends DebuggerModuleBase {

    public ICDV3DebuggerModule(RI4DataInterface data, Assembly Assembly,
	    MemoryHandler MHandlr) throws RIExceptions {
	super(data, Assembly, MHandlr);

    }

    @Override
    protected void SetupMemWrites() {
	MemWrites = new RI4MemoryWriteInfo[1];
	// Sixty bytes from the emulation memory start; ArrangeDbgData indexes bytes 52 to 54 of this
	// buffer.
	MemWrites[0] = new RI4MemoryWriteInfo(60, RI4DataInterface.RI4MemTypes.RI_EMUL,
		Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_EMUL));
    }

    /**
     * Sets bits in the buffer in place, so repeated calls leave them set; expects SetupMemWrites
     * to have run.
     */
    @Override
    public RI4MemoryWriteInfo[] ArrangeDbgData() {
	//set capture on trigger bit, enable trigger bit, ICDURST
	MemWrites[0].DataBuf[52] |= 0x04;   //set capture on trigger bit
	MemWrites[0].DataBuf[53] |= 0x20;   //enable trigger bit
	MemWrites[0].DataBuf[54] |= 0x02;   //ICDURST
	return MemWrites;
    }

    @Override
    public int GetStopwatchNumBytes() {
	return 4;
    }

    @Override
    public long GetStopwatchValue(byte[] Buf) {
	long Val = 0;
	//the counter is stored as two little-endian 16-bit words, upper word first
	Val = Buf[1] & 0x000000ff;
	Val <<= 8;
	Val |= Buf[0] & 0x000000ff;

	Val <<= 8;
	Val |= Buf[3] & 0x000000ff;
	Val <<= 8;
	Val |= Buf[2] & 0x000000ff;

	//keep only the low 32 bits
	Val &= 0xffffffffL;
	return Val;
    }

}

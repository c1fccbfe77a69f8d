/*
 * Debugger module for one device family that only fixes the emulation-memory layout and how the
 * stopwatch count is decoded. SetupMemWrites fills the inherited MemWrites array with four blocks.
 * The three blocks at 0x175, 0x176 and 0x17A together cover 0x175 through 0x17B without gaps.
 * GetStopwatchValue turns a 4-byte buffer into the count.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

public class ICDMidrange727DebuggerModule extends DebuggerModuleBase {

    public ICDMidrange727DebuggerModule(RI4DataInterface data, Assembly Assembly,
	    MemoryHandler MHandlr) throws RIExceptions {
	super(data, Assembly, MHandlr);
    }

    @Override
    protected void SetupMemWrites() {
	MemWrites = new RI4MemoryWriteInfo[4];

	MemWrites[0] = new RI4MemoryWriteInfo(12, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xf4);
	MemWrites[1] = new RI4MemoryWriteInfo(1, RI4DataInterface.RI4MemTypes.RI_EMUL, 0x175);
	MemWrites[2] = new RI4MemoryWriteInfo(2, RI4DataInterface.RI4MemTypes.RI_EMUL, 0x17A);
	MemWrites[3] = new RI4MemoryWriteInfo(4, RI4DataInterface.RI4MemTypes.RI_EMUL, 0x176);

    }

    @Override
    public int GetStopwatchNumBytes() {
	return 4;
    }

    @Override
    public long GetStopwatchValue(byte[] Buf) {
	long Val = 0;
	// Buf must hold at least 4 bytes; Buf[0] lands in the low byte, so {0x01,0x02,0x03,0x04} gives
	// 0x04030201 here.
	for (int i = 0; i < 4; i++) {
	    long Temp = (Buf[i] & 0xff);
	    Val = Val | (Temp << (i * 8));
	}
	// The flipped int can be negative, so masking with 0xffffffffL after widening stops sign
	// extension and keeps the count in 0 to 2^32-1.
	Val = 0xffffffffL & convert.IntFlipEndian((int) Val);
	return Val;
    }

}

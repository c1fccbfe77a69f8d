/*
 * Debugger module whose emulation block layout depends on how many hardware breakpoints the device
 * reports. Its stopwatch count is read as a plain little-endian 32-bit value. Emulation memory is
 * reported as lying in file register space.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

public class ICDV2DebuggerModule extends DebuggerModuleBase {

    public ICDV2DebuggerModule(RI4DataInterface data, Assembly Assembly,
	    MemoryHandler MHandlr) throws RIExceptions {
	super(data, Assembly, MHandlr);
    }

    @Override
    protected void SetupMemWrites() {
	MemWrites = new RI4MemoryWriteInfo[3];
	// Only a count of 3 or fewer (19 bytes) or exactly 5 (27 bytes) assigns entry 0; the two
	// lengths differ by 8 bytes.
	if (Data.GetNumHWBreakpoints() <= 3) {
	    MemWrites[0] = new RI4MemoryWriteInfo(19, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xfa7);
	} else if (Data.GetNumHWBreakpoints() == 5) {
	    MemWrites[0] = new RI4MemoryWriteInfo(27, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xfa7);
	}
	// Entry 1 is the single byte just below entry 0. Entry 2 reads the first 4 bytes of that same
	// region again.
	MemWrites[1] = new RI4MemoryWriteInfo(1, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xfa6);
	MemWrites[2] = new RI4MemoryWriteInfo(4, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xfa7);
    }

    @Override
    public int GetStopwatchNumBytes() {
	return 4;
    }

    @Override
    public boolean IsEmulMemInFileRegisterSpace() {
	return true;
    }

    @Override
    public long GetStopwatchValue(byte[] Buf) {
	long Val = 0;
	for (int i = 0; i < 4; i++) {
	    long Temp = Buf[i] & 0xff;
	    // Shifting by i<<3 equals i*8, so {0x10,0,0,0} yields 16; unlike the sibling modules there
	    // is no byte flip.
	    Val = Val | (Temp << (i << 3));
	}
	return Val;
    }

}

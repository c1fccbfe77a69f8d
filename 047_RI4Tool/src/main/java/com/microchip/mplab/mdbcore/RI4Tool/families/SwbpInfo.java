/*
 * Bundles the memory reader and writable control point GetSoftwareBPInstruction uses; a null cp
 * skips recording breakpoint data.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;

public class SwbpInfo {
    public final MemoryReader mReader;
    public final WritableControlPoint cp;

    public SwbpInfo(MemoryReader memReader, WritableControlPoint wcp) {
        this.mReader = memReader;
        this.cp = wcp;
    }
}

/*
 * An Exec built from a byte buffer, a start address and a memory type, adding nothing.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;

public class DebugExec extends Exec {
    public DebugExec(byte[] buf, long dtartAddress, MemoryTypes.Type type) {
        super(buf, dtartAddress, type);

    }
}

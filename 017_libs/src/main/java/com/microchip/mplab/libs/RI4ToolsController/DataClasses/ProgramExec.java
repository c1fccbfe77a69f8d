/*
 * Subclass of Exec that passes a byte buffer, start address and memory type straight to the Exec
 * constructor and adds no behavior of its own.
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Exec;
import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;

public class ProgramExec extends Exec
{
    private ByteDataClass helper = new ByteDataClass();

    public ProgramExec(byte[] buf, long dtartAddress, MemoryTypes.Type type)
    {
        super(buf, dtartAddress, type);
    }
}

/*
 * Debugger module with one 4-byte emulation entry at a fixed address, which reports that emulation
 * memory lies in file-register space.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import static com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface.RI4MemTypes.RI_EMUL;

public class ICD18FDebuggerModule extends DebuggerModuleBase {

    public ICD18FDebuggerModule(RI4DataInterface Data, Assembly assembly, MemoryHandler MHandlr) throws RIExceptions{
        super(Data, assembly, MHandlr);
    }

    @Override
    protected void SetupMemWrites(){
        MemWrites = new RI4MemoryWriteInfo[1];
        // The address is fixed, not taken from the device's emulation start, so this entry always
        // covers 0xFB6 to 0xFB9.
        MemWrites[0] = new RI4MemoryWriteInfo(4, RI_EMUL, 0x00000FB6);
    }


    /**
     * Returning true makes reads of this block follow the file-register sync path.
     */
    @Override
    public boolean IsEmulMemInFileRegisterSpace(){
        return true;
    }
}

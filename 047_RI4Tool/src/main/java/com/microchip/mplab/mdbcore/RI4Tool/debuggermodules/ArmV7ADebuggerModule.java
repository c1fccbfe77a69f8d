/*
 * Debugger module that keeps all of the base module's behaviour except the answer to whether
 * breakpoints are set natively.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

public class ArmV7ADebuggerModule extends DebuggerModuleBase {

    public ArmV7ADebuggerModule(RI4DataInterface Data, Assembly assembly, MemoryHandler MHandlr) throws RIExceptions{
        super(Data, assembly, MHandlr);
    }

    /**
     * Overrides the base version, which returns the constructor flag, so this module always
     * answers true.
     */
    @Override
    public boolean bpsSetNatively(){
        return true;
    }

}

/*
 * Debugger subclass that only constructs; every operation it overrides throws
 * UnsupportedOperationException, so memory, register, version, freeze and reset calls fail at once
 * instead of reaching the controller's scripts.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes.Type;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.Collection;

public class DebuggerFlashless extends Debugger{


    /**
     * The controller is handed straight to Debugger, with no further setup.
     */
    public DebuggerFlashless(MainController controller) {
        super(controller);
    }

    /**
     * Any override here throws UnsupportedOperationException, not RI4ControllerException, so
     * callers that catch only the latter let it propagate.
     */
    @Override
    public int getVersion() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean readMem(Type type, long start, byte[] buf) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean writeMem(Type type, long start, byte[] buf) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setFreezeInfo(Collection<BitSetInfo> freezeInfo) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean readNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean writeNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");    }

    @Override
    public void reset() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");    }
    
    
}

/*
 * Supplies a debugger for targets that have no specific implementation. It passes the controller
 * to the Debugger base, then overrides memory access, named-register access, halt, reset,
 * debug-mode entry, freeze setup and the version query so that each one throws
 * UnsupportedOperationException. That exception is unchecked, so callers that catch only
 * RI4ControllerException do not intercept it. Any inherited method not overridden here keeps the
 * base behaviour.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.Collection;

public class DebuggerGeneric extends Debugger {

    public DebuggerGeneric(MainController controller) {
        super(controller);
    }

    /**
     * A caller that reaches debug-mode entry through this class gets UnsupportedOperationException
     * at once, before any script runs or any target state changes.
     */
    @Override
    public void enterDebugMode() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isTargetInDebugMode() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The read buffer is never filled, because the method throws before using it, so no boolean
     * result is ever returned.
     */
    @Override
    public boolean readMem(MemoryTypes.Type type, long start, byte[] readBuffer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    @Override
    public boolean writeMem(MemoryTypes.Type type, long start, byte[] buffer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public boolean halt() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setFreezeInfo(Collection<BitSetInfo> periphlist) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public boolean readNamedRegister(String Name, byte[] Buf) throws RI4ControllerException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    } 
    
    @Override
    public boolean writeNamedRegister(String Name, byte[] Buf) throws RI4ControllerException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    } 

    @Override
    public void reset() throws RI4ControllerException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }    

    @Override
    public int getVersion() throws RI4ControllerException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }     
}

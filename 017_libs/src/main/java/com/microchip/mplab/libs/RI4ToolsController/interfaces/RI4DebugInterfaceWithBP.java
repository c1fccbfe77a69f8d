/*
 * Extends the debug contract with numbered hardware breakpoints, either execution or data access
 * (read, write or access). A single entry point dispatches on the breakpoint type. A default for
 * leaving debugWIRE throws unless the tool overrides it.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;

public interface RI4DebugInterfaceWithBP extends RI4DebugInterface {
    public static enum HardwareBreakpointType { NONE,READ,WRITE,ACCESS,EXECUTE };
    default public void setHardwareBreakpoint(HardwareBreakpointType type, byte number, int address) throws RI4ControllerException {
        // EXECUTE goes to the address-only overload; every other type, including NONE and null,
        // goes to the data-breakpoint method. Calling equals on the constant keeps a null type
        // from throwing.
        if(HardwareBreakpointType.EXECUTE.equals(type))
            setHardwareBreakpoint(number, address);
        else
            setHardwareDataBreakpoint(type, number, address);
    };
    public void setHardwareBreakpoint(byte number, int address) throws RI4ControllerException;
    /**
     * The default ignores the request, so data breakpoints silently have no effect on tools that
     * do not override it.
     */
    default void setHardwareDataBreakpoint(HardwareBreakpointType type, byte number, int address) throws RI4ControllerException {};
    public void clearHardwareBreakpoint(byte number) throws RI4ControllerException;
    /**
     * Leaves debugWIRE for ISP; only tools that speak debugWIRE implement it.
     */
    default void switchDebugWireOff() throws RI4ControllerException {
        throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, "switchDebugWireOff");
    }
}

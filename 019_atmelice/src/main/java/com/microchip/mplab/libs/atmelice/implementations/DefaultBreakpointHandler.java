/*
 * Sets and clears hardware breakpoints through the AVR8 generic protocol, turning each RI4
 * breakpoint type into a type byte and a mode byte. EXECUTE becomes type 1 with mode 3. ACCESS,
 * READ and WRITE share type 2 and differ only by mode: 2, 0 and 1. Any other type fails with a
 * FatalError that names it.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocol;
import com.microchip.mplab.libs.atmelice.interfaces.HardwareBreakpointHandler;

public class DefaultBreakpointHandler implements HardwareBreakpointHandler {
    private final Mk3Avr8GenericProtocol avr8generic;
    
    DefaultBreakpointHandler(Mk3Avr8GenericProtocol avr8generic) {
        this.avr8generic = avr8generic;
    }

    @Override
    public void set(RI4DebugInterfaceWithBP.HardwareBreakpointType type, byte number, int address) throws RI4ControllerException {
        // The protocol takes type, number, address and then mode. For example, a WRITE breakpoint
        // at 0x200 sends type 2 and mode 1.
        avr8generic.hardwareBreakpointSet(getBrakpointType(type), number, address, getBreakpointMode(type));
    }

    @Override
    public void clear(byte number) throws RI4ControllerException {
        // Clearing needs only the number that was given when the breakpoint was set.
        avr8generic.hardwareBreakpointClear(number);
    }

    private byte getBreakpointMode(RI4DebugInterfaceWithBP.HardwareBreakpointType type) throws RI4ControllerException {
        switch (type) {
            case ACCESS:
                return 2;
            case EXECUTE:
                return 3;
            case READ:
                return 0;
            case WRITE:
                return 1;
            default:
                throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                        Bundle.UnknownBreakType(type.toString()));
        }
    }

    private byte getBrakpointType(RI4DebugInterfaceWithBP.HardwareBreakpointType type) throws RI4ControllerException {
        switch (type) {
            case ACCESS:
            case READ:
            case WRITE:
                return 2;
            case EXECUTE:
                return 1;
            default:
                throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                        Bundle.UnknownBreakType(type.toString()));
        }
    }
    
}

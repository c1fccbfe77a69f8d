package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;

/**
 * This is the most minimal interface required for tools that shall be managed by this native plugin.
 */
public interface ControllerFacade extends LogQueueInterface, RI4ConnectInterface
{
    /**
     * Lets the connecting code pass the port name and speed on before communication starts.
     */
    void SetCommunicationInterface(String interfaceName, long interfaceSpeed) throws RI4ControllerException;
}

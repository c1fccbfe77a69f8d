/*
 * Gives the RI4 connection flow of ConnectionHandler an ICD 4 firmware update handler. The
 * constructor passes the tool's data, connect interface and communication interface to the base
 * unchanged, and the overridden factory is the only behaviour added.
 */
package com.microchip.mplab.mdbcore.ICD4Tool;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.RI4Tool.ConnectionHandler;
import com.microchip.mplab.mdbcore.RI4Tool.FirmwareUpdateHandlerInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DbgToolComInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

/**
 * Connection handler of the ICD 4 generation: the RI4 connection flow with the ICD 4 firmware
 * update handler.
 */
public class ICD4ConnectionHandler extends ConnectionHandler {

    public ICD4ConnectionHandler(RI4DataInterface RData, RI4ConnectInterface CI, RI4DbgToolComInterface Com) throws RIExceptions {
        super(RData, CI, Com);
    }

    @Override
    protected FirmwareUpdateHandlerInterface CreateFirmwareUpdateHandler() {
        // Each call builds a new handler from the inherited Data and ConnectInt fields.
        return new ICD4FirmwareUpdateHandler(Data, ConnectInt);
    }
}

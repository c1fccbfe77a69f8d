/*
 * Keeps ICD4ConnectionHandler's behaviour and changes only which firmware update handler it
 * creates.
 */
package com.microchip.mplab.mdbcore.snap.operationhandlers;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.ICD4Tool.ICD4ConnectionHandler;
import com.microchip.mplab.mdbcore.RI4Tool.FirmwareUpdateHandlerInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DbgToolComInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.snap.PKBasicFirmwareUpdateHandler;

public class PKBasicConnectionHandler extends ICD4ConnectionHandler {

    public PKBasicConnectionHandler(RI4DataInterface RData, RI4ConnectInterface CI, RI4DbgToolComInterface Com) throws RIExceptions {
        super(RData, CI, Com);
    }

    @Override
    public FirmwareUpdateHandlerInterface CreateFirmwareUpdateHandler() {
        // Each call returns a new PKBasicFirmwareUpdateHandler built from the inherited data and
        // connect-interface fields, so calls never share a handler instance.
        return new PKBasicFirmwareUpdateHandler(Data, ConnectInt);

    }

}

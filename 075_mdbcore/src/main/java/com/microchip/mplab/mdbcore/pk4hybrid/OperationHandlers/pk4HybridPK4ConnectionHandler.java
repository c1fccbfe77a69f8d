package com.microchip.mplab.mdbcore.pk4hybrid.OperationHandlers;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.RI4Tool.ConnectionHandler;
import com.microchip.mplab.mdbcore.RI4Tool.FirmwareUpdateHandlerInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DbgToolComInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4hybridFirmwareUpdateHandler;

/**
 * Connection handler of a hybrid tool in PK4 mode: the RI4 connection flow with the firmware
 * update handler the tool base made for its mode.
 */
public class pk4HybridPK4ConnectionHandler extends ConnectionHandler {

    /**
     * Set once by the constructor. CreateFirmwareUpdateHandler returns it as is, and it is null if
     * null was passed.
     */
    protected pk4hybridFirmwareUpdateHandler FirmwareUpdateHandler;

    public pk4HybridPK4ConnectionHandler(RI4DataInterface RData, RI4ConnectInterface CI, RI4DbgToolComInterface Com, pk4hybridFirmwareUpdateHandler fuh) throws RIExceptions {
        super(RData, CI, Com);
        FirmwareUpdateHandler = fuh;
    }

    @Override
    protected FirmwareUpdateHandlerInterface CreateFirmwareUpdateHandler() {
        // Returns the handler given to the constructor rather than creating one, so repeated calls
        // yield the same object.
        return FirmwareUpdateHandler;
    }
}

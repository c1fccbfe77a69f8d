/*
 * Connection handler for the Snap2 in PK4 mode. It adds nothing to pk4HybridPK4ConnectionHandler,
 * so the RI4 connection flow gets exactly the firmware update handler passed to the constructor.
 */
package com.microchip.mplab.mdbcore.snap2.operationhandlers;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DbgToolComInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.pk4hybrid.OperationHandlers.pk4HybridPK4ConnectionHandler;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4hybridFirmwareUpdateHandler;

/**
 * Connection handler of the Snap2 in PK4 mode: the hybrid PK4 connection flow.
 */
public class Snap2PK4ConnectionHandler extends pk4HybridPK4ConnectionHandler {

    /**
     * fuh must already be built, because the parent stores it and returns it from
     * CreateFirmwareUpdateHandler.
     */
    public Snap2PK4ConnectionHandler(RI4DataInterface RData, RI4ConnectInterface CI, RI4DbgToolComInterface Com, pk4hybridFirmwareUpdateHandler fuh) throws RIExceptions {
        super(RData, CI, Com, fuh);
    }
}

/*
 * Snap connection handler for AIce mode that turns off two parent steps: target power validation
 * and voltage reporting.
 */
package com.microchip.mplab.mdbcore.snap.operationhandlers;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DbgToolComInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.pk4hybrid.OperationHandlers.pk4HybridAIceConnectionHandler;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4hybridFirmwareUpdateHandler;

import java.util.Collection;
import java.util.Collections;

public class SnapPK4HybridAIceConnectionHandler extends pk4HybridAIceConnectionHandler {

    public SnapPK4HybridAIceConnectionHandler(RI4DataInterface Data, RI4ConnectInterface CI, RI4DbgToolComInterface Com, pk4hybridFirmwareUpdateHandler FirmwareUpdateHandler) throws RIExceptions {
        super(Data, CI, Com, FirmwareUpdateHandler);
    }

    /**
     * Because this override is empty, the step never inspects target power and never throws
     * RI4ControllerException.
     */
    @Override
    protected void validateTargetPower() throws RI4ControllerException {
        // don't do any target power check here.
    }

    /**
     * Collections.emptyList is immutable, so a caller that tries to add status entries to the
     * result gets UnsupportedOperationException.
     */
    @Override
    protected Collection<Debugger.ProjectStatusInfo> getVoltages(){
        // return no voltages as this tools does not have a voltage measurement system.
        return Collections.emptyList();
        
    }
    
}

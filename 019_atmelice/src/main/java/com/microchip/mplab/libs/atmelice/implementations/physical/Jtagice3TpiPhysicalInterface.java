/*
 * Represents TPI as an interface whose activate and deactivate send no commands. Both only log,
 * and activate always reports no device ID.
 */
package com.microchip.mplab.libs.atmelice.implementations.physical;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Protocol;
import com.microchip.mplab.logger.MPLABLogger;

import java.util.Optional;
import java.util.logging.Level;

public class Jtagice3TpiPhysicalInterface extends Mk3PhysicalInterface {

    /**
     * Uses the base constructor that takes no device context, so no context is updated here.
     */
    public Jtagice3TpiPhysicalInterface(Mk3Protocol avr8protocol) {
        super(avr8protocol);
    }

    @Override
    public Optional<Long> activate(SessionMode mode) throws RI4ControllerException {
        MPLABLogger.mplog.log(Level.FINE, "Jtagice3TpiPhysicelInterface: activate");
        return Optional.empty();
    }

    @Override
    public void deactivate() throws RI4ControllerException {
        MPLABLogger.mplog.log(Level.FINE, "Jtagice3TpiPhysicelInterface: deactivate");
    }

}

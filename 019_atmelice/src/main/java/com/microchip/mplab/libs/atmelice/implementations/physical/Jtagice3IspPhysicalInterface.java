/*
 * Prepares an ISP session by setting three interface parameters and then passing the clock to the
 * ISP protocol's baud setting. No physical activation is sent, so activate always returns no ID,
 * and deactivate only logs.
 */
package com.microchip.mplab.libs.atmelice.implementations.physical;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.atmelice.implementations.protocol.IspProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Protocol;
import com.microchip.mplab.logger.MPLABLogger;

import java.util.Optional;
import java.util.logging.Level;

public class Jtagice3IspPhysicalInterface extends Mk3PhysicalInterface {

    /**
     * Held as the general Mk3Protocol type, since only set calls are made through it.
     */
    private final Mk3Protocol avr8protocol;
    private final short clockInkHz;
    private final IspProtocol ispProtocol;

    public Jtagice3IspPhysicalInterface(Mk3Avr8GenericProtocol avr8protocol, IspProtocol ispProtocol, short clockInkHz) {
        super(avr8protocol);
        this.avr8protocol = avr8protocol;
        this.ispProtocol = ispProtocol;
        this.clockInkHz = clockInkHz;
    }

    @Override
    public Optional<Long> activate(SessionMode sessionMode) throws RI4ControllerException {
        MPLABLogger.mplog.log(Level.FINE, "Jtagice3IspPhysicelInterface: activate");
        // configure variant, function and physical interface
        avr8protocol.set((byte) 0, (byte) 0, (byte) 0x01);
        avr8protocol.set((byte) 0, (byte) 1, 0x01);
        avr8protocol.set((byte) 1, (byte) 0, (byte) 0x01);
        // The clock goes through the ISP protocol's baud command rather than an AVR8 parameter,
        // and is applied after the interface parameters.
        ispProtocol.setBaud(clockInkHz);
        return Optional.empty();

    }

    @Override
    public void deactivate() throws RI4ControllerException {
        MPLABLogger.mplog.log(Level.FINE, "Jtagice3IspPhysicelInterface: deactivate");
    }

}

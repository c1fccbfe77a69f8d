package com.microchip.mplab.libs.atmelice.implementations.physical;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.atmelice.device.DeviceContext;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocol;

import java.util.Optional;

/**
 * Activates a PDI session by setting variant, function, clock and interface, refreshing the device
 * context and activating the physical layer. A system property can request an external reset, and
 * the reply is decoded by the base class.
 */
public class Jtagice3PdiPhysicalInterface extends Mk3PhysicalInterface {

    private final short pdiClockInKHz;
    private final Mk3Avr8GenericProtocol avr8protocol;

    public Jtagice3PdiPhysicalInterface(Mk3Avr8GenericProtocol avr8protocol,
            DeviceContext context, short clock) {
        super(avr8protocol, context);
        this.avr8protocol = avr8protocol;
        this.pdiClockInKHz = clock;
    }

    @Override
    public Optional<Long> activate(SessionMode sessionMode) throws RI4ControllerException {
        // configure variant, function, clock and physical interface
        avr8protocol.set((byte) 0, (byte) 0, (byte) 3);
        avr8protocol.set((byte) 0, (byte) 1, resolveFunction(sessionMode));
        // The clock in kHz uses the same parameter 49 as ICSP.
        avr8protocol.set((byte) 1, (byte) 49, pdiClockInKHz);
        avr8protocol.set((byte) 1, (byte) 0, (byte) 6);
        updateDeviceContext();
        Mk3Avr8GenericProtocol.Reset reset = Mk3Avr8GenericProtocol.Reset.NO;
        // External reset is used only when this system property is "true".
        if (Boolean.getBoolean("avr.interfaces.use.external.reset")) {
            reset = Mk3Avr8GenericProtocol.Reset.EXTERNAL;
        }
        byte[] data = avr8protocol.activatePhysical(reset);
        return decodeSignature(data);
    }

    @Override
    public void deactivate() throws RI4ControllerException {
        avr8protocol.deactivatePhysical();
    }
}

/*
 * Activates an ICSP session by setting the interface parameters, including the clock in kHz,
 * refreshing the device context and activating the physical layer with no reset. An empty reply
 * gives no device ID, and a four-byte reply is read as a big-endian ID.
 */
package com.microchip.mplab.libs.atmelice.implementations.physical;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.device.DeviceContext;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocol;
import com.microchip.mplab.logger.MPLABLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;
import java.util.logging.Level;

public class Jtagice3IcspPhysicalInterface extends Mk3PhysicalInterface {

    /**
     * Sent as parameter 49 in context 1 on every activation.
     */
    private final short icspClockInKHz;
    private final Mk3Avr8GenericProtocol avr8protocol;

    public Jtagice3IcspPhysicalInterface(Mk3Avr8GenericProtocol avr8protocol,
            DeviceContext context, short clock) {
        super(avr8protocol, context);
        this.avr8protocol = avr8protocol;
        this.icspClockInKHz = clock;
    }

    @Override
    public Optional<Long> activate(SessionMode sessionMode) throws RI4ControllerException {
        // configure variant, function, clock and physical interface
        avr8protocol.set((byte) 0, (byte) 0, (byte) 6);
        // The function byte comes from the base class and depends on the session mode.
        avr8protocol.set((byte) 0, (byte) 1, resolveFunction(sessionMode));
        avr8protocol.set((byte) 1, (byte) 49, icspClockInKHz);
        avr8protocol.set((byte) 1, (byte) 0, (byte) 0xB);
        updateDeviceContext();
        // Always Reset.NO; unlike the PDI and debugWIRE interfaces, this one does not read the
        // external-reset property.
        byte[] data = avr8protocol.activatePhysical(Mk3Avr8GenericProtocol.Reset.NO);
        switch (data.length) {
            case 0:
                return Optional.empty();
            case 4:
                MPLABLogger.mplog.log(Level.FINE, String.format("ICSP activate: Received reply %c%c%c%c",
                        (char) data[0], (char) data[1], (char) data[2], (char) data[3]));
                // Big-endian, unlike debugWIRE: bytes 01 02 03 04 give 0x01020304.
                long signature = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN).getInt(0);
                return Optional.of(signature);
            // Any length other than 0 or 4 is treated as fatal.
            default:
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, String.format("Activate failed, no idea what went wrong (%d)", data.length));
        }
    }

    @Override
    public void deactivate() throws RI4ControllerException {
        avr8protocol.deactivatePhysical();
    }
}

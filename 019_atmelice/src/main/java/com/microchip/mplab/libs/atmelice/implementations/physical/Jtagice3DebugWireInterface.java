/*
 * Brings a debugWIRE session up and down through the AVR8 generic protocol. activate sets the
 * interface parameters, timers and device context and enables hardware breakpoints when an OCD
 * revision is known. It then activates the physical layer and turns a four-byte reply into an
 * optional device ID. The active flag records a successful activation, so deactivate only sends
 * the physical deactivate after one. Hardware breakpoints are switched off on every deactivate
 * regardless of that flag.
 */
package com.microchip.mplab.libs.atmelice.implementations.physical;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.device.DeviceContext;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3ProtocolException;
import com.microchip.mplab.logger.MPLABLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;
import java.util.logging.Level;

import org.openide.util.Exceptions;

public class Jtagice3DebugWireInterface extends Mk3PhysicalInterface {

    private final Mk3Avr8GenericProtocol avr8protocol;
    /**
     * Set only after activateDebugWire returns without throwing.
     */
    private boolean active = false;


    public Jtagice3DebugWireInterface(Mk3Avr8GenericProtocol avr8protocol,
            DeviceContext context) {
        super(avr8protocol, context, Mk3PhysicalInterface.Timers.UNSET);
        this.avr8protocol = avr8protocol;
    }

    public Jtagice3DebugWireInterface(Mk3Avr8GenericProtocol avr8protocol,
            DeviceContext context, Timers timers) {
        super(avr8protocol, context, timers);
        this.avr8protocol = avr8protocol;
    }

    @Override
    public Optional<Long> activate(SessionMode mode)
            throws Mk3ProtocolException, RI4ControllerException {
        // Exit is logged in the finally block, so it appears even when activation throws.
        MPLABLogger.mplog.entering(getClass().getName(), "activate", new Object[]{mode});
        try {
            Optional<Long> id = activateDebugWire();

            active = true;
            return id;
        } finally {
            MPLABLogger.mplog.exiting(getClass().getName(), "activate");
        }
    }

    @Override
    public void deactivate() throws RI4ControllerException {
        MPLABLogger.mplog.log(Level.FINE, "Deactivating debugWire");
        Optional<Integer> ocdRevision = getContext().getOcdRevision();
        // Breakpoints are disabled before the physical layer is deactivated, and this runs even if
        // the interface was never activated.
        ocdRevision.ifPresent(ocd -> this.setHardwareBreakpoint(ocd, false));
        if (active) {
            avr8protocol.deactivatePhysical();
            active = false;
        }
    }

    private Optional<Long> activateDebugWire() throws Mk3ProtocolException,
            RI4ControllerException {
        MPLABLogger.mplog.log(Level.FINE, "Activating debugWire");

        // configure variant, function and physical interface
        avr8protocol.set((byte) 0, (byte) 0, (byte) 1);
        avr8protocol.set((byte) 0, (byte) 1, (byte) 2);
        avr8protocol.set((byte) 1, (byte) 0, (byte) 5);
        updateTimers();
        updateDeviceContext();
        // The OCD revision is read only after updateDeviceContext has run.
        Optional<Integer> ocdRevision = getContext().getOcdRevision();
        ocdRevision.ifPresent(ocd -> this.setHardwareBreakpoint(ocd, true));
        Mk3Avr8GenericProtocol.Reset reset = Mk3Avr8GenericProtocol.Reset.NO;
        // Boolean.getBoolean is true only when this system property exists and equals "true",
        // ignoring case; otherwise no reset is requested.
        if (Boolean.getBoolean("avr.interfaces.use.external.reset")) {
            reset = Mk3Avr8GenericProtocol.Reset.EXTERNAL;
        }
        byte[] data = avr8protocol.activatePhysical(reset);
        // The reply length picks the outcome: 0 bytes gives no ID, 4 bytes gives an ID, and any
        // other length is a fatal error.
        switch (data.length) {
            case 0:
                MPLABLogger.mplog.log(Level.FINE, "debugWire activated: no data received in reply");
                return Optional.empty();
            case 4:
                MPLABLogger.mplog.log(Level.FINE, String.format("debugWire activated: Received reply %#02X%02X%02X%02X", data[0], data[1], data[2], data[3]));
                // Little-endian: reply bytes 01 02 03 04 give 0x04030201. getInt is signed, so a
                // top byte of 0x80 or above yields a negative long.
                long signature = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
                return Optional.of(signature);
            default:
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, String.format("Activate failed, no idea what went wrong (%d)", data.length));
        }
    }

    /**
     * Only revisions above 1 are changed; revision 1 sends nothing. A protocol failure is printed
     * rather than rethrown, so activate and deactivate carry on.
     */
    void setHardwareBreakpoint(int ocdRevision, boolean enable) {
        byte DEBUGWIRE_HARDWARE_BREAKPOINTS = (byte) 0x16;
        if (ocdRevision > 1) {
            try {
                avr8protocol.set((byte) 2, DEBUGWIRE_HARDWARE_BREAKPOINTS, enable);
            } catch (RI4ControllerException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
}

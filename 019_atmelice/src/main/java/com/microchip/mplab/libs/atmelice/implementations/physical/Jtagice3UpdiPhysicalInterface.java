/*
 * Drives activation of a target's UPDI physical interface through the generic AVR8 protocol
 * object. activate writes the clock, session, function, interface and device-context settings with
 * set calls, arms an activation option, calls activatePhysical and turns the raw reply into an
 * optional 32-bit signature. The activation chosen at construction stays fixed, while
 * nextActivation holds the value to send on the next activate call; for USER_POWER_TOGGLE it
 * alternates between that option and NONE. Two private switches map the enums to tool byte values,
 * and deactivate just forwards to the protocol.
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

public class Jtagice3UpdiPhysicalInterface extends Mk3PhysicalInterface {
    /**
     * Fixed at construction; activate only compares it with USER_POWER_TOGGLE to decide whether
     * nextActivation alternates.
     */
    private Activation activation;
    /**
     * Pending option for the next activate call; it starts equal to activation.
     */
    private Activation nextActivation;
    private final Mode mode;
    private short clockInKHz;
    private final Mk3Avr8GenericProtocol avr8protocol;

    public enum Activation {
        NONE, SIMPLE_PULSE, AUTO_POWER_TOGGLE, USER_POWER_TOGGLE, RESET_TOGGLE
    }

    public enum Mode {
        ONE_WIRE, TWO_WIRE, THREE_WIRE
    }

    public Jtagice3UpdiPhysicalInterface(Mk3Avr8GenericProtocol avr8protocol, DeviceContext context, short clock) {
        this(avr8protocol, context, clock, Activation.NONE, Mode.ONE_WIRE);
    }

    public Jtagice3UpdiPhysicalInterface(Mk3Avr8GenericProtocol avr8protocol, DeviceContext context, short clock, Activation activation) {
        this(avr8protocol, context, clock, activation, Mode.ONE_WIRE);
    }

    /**
     * This is the only constructor that takes a Mode; the public ones always pass ONE_WIRE.
     */
    protected Jtagice3UpdiPhysicalInterface(Mk3Avr8GenericProtocol avr8protocol, DeviceContext context, short clock, Activation activation, Mode mode) {
        super(avr8protocol, context);
        this.avr8protocol = avr8protocol;
        this.activation = activation;
        this.nextActivation = activation;
        this.mode = mode;
        this.clockInKHz = clock;
    }

    @Override
    public Optional<Long> activate(SessionMode sessionMode) throws RI4ControllerException {
        // configure clock, session and physical interface before activating
        avr8protocol.set((byte) 1, (byte) 49, clockInKHz);
        // Each set call here takes two leading selector bytes and a value; the session value is
        // written before the function and interface bytes.
        avr8protocol.set((byte) 0, (byte) 0, (byte) 0x05);
        avr8protocol.set((byte) 0, (byte) 1, resolveFunction(sessionMode));
        avr8protocol.set((byte) 1, (byte) 0, modeToPhysicalInterface(mode));
        // Needs a device context: without one, the base getContext throws IllegalStateException
        // and the activation setting below is never written.
        updateDeviceContext();
        // Sends the pending option before the toggle below updates it, so with USER_POWER_TOGGLE
        // successive calls send 3, 0, 3, 0 and so on.
        avr8protocol.set((byte) 3, (byte) 6, resolveActivation(nextActivation));

        Mk3Avr8GenericProtocol.Reset reset = Mk3Avr8GenericProtocol.Reset.NO;
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // otherwise no reset is requested.
        if (Boolean.getBoolean("avr.interfaces.use.external.reset")) {
            reset = Mk3Avr8GenericProtocol.Reset.EXTERNAL;
        }

        if(activation == Activation.USER_POWER_TOGGLE) {
            // Equal means this call just sent the toggle, so the next call sends NONE; otherwise
            // the next call sends the toggle again.
            if(activation == nextActivation) {
                nextActivation = Activation.NONE;
            } else {
                nextActivation = activation;
            }
        }

        byte[] data = avr8protocol.activatePhysical(reset);
        // Written back to 0 whatever the reply is, so the tool is not left holding the value sent
        // above.
        avr8protocol.set((byte) 3, (byte) 6, resolveActivation(Activation.NONE));
        switch (data.length) {
            case 0:
                return Optional.empty();
            case 4:
                // Logs each of the four reply bytes as a character.
                MPLABLogger.mplog.log(Level.FINE, String.format("UPDI activate: Received reply %c%c%c%c", (char) data[0], (char) data[1], (char) data[2], (char) data[3]));
                // getInt reads the bytes as a signed big-endian int before widening:
                // {0x01,0x02,0x03,0x04} gives 16909060, and a first byte of 0x80 or more gives a
                // negative long.
                Long signature = (long) ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN).getInt();
                return Optional.of(signature);
            default:
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, String.format("Activate failed, no idea what went wrong (%d)", data.length));
        }
    }

    @Override
    public void deactivate() throws RI4ControllerException {
        avr8protocol.deactivatePhysical();
    }

    private static byte modeToPhysicalInterface(Mode mode) {
        switch (mode) {
            case TWO_WIRE:
                return 9;
            case THREE_WIRE:
                return 10;
            default: // falls through
            case ONE_WIRE:
                return 8;
        }
    }

    /**
     * NONE and the fallback both map to 0, the value written after every activation.
     */
    private byte resolveActivation(Activation activation) {
        switch (activation) {
                case SIMPLE_PULSE:
                    return 1;
                case AUTO_POWER_TOGGLE:
                    return 2;
                case USER_POWER_TOGGLE:
                    return 3;
                case RESET_TOGGLE:
                    return 4;
                default: /* falls through */
                case NONE:
                    return 0;
        }
    }
}

/*
 * Configures and activates a JTAG session. The clock is set for the variant and session mode, then
 * the daisy-chain layout, then the variant, function and interface, and then timers and device
 * context. After that the physical layer is activated with a reset chosen by a system property,
 * and the base class decodes the reply. Convenience constructors default the timers to UNSET and
 * the daisy chain to EMPTY.
 */
package com.microchip.mplab.libs.atmelice.implementations.physical;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.atmelice.device.DeviceContext;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocol;

import java.util.Optional;

public class Jtagice3JtagPhysicalInterface extends Mk3PhysicalInterface {

    private final short clock;
    private final Mk3Avr8GenericProtocol avr8protocol;
    private final DaisyChain daisyChain;

    /**
     * Four counts sent as one four-byte parameter, in field order; EMPTY sends all zeros.
     */
    public static class DaisyChain {

        final byte devicesBefore;
        final byte devicesAfter;
        final byte instructionBitsBefore;
        final byte instructionBitsAfter;

        public DaisyChain(byte devicesBefore, byte devicesAfter, byte instructionBitsBefore, byte instructionBitsAfter) {
            this.devicesBefore = devicesBefore;
            this.devicesAfter = devicesAfter;
            this.instructionBitsBefore = instructionBitsBefore;
            this.instructionBitsAfter = instructionBitsAfter;
        }

        public static final DaisyChain EMPTY = new DaisyChain((byte) 0, (byte) 0, (byte) 0, (byte) 0);
    }

    public Jtagice3JtagPhysicalInterface(Mk3Avr8GenericProtocol avr8protocol, DeviceContext context,
            short clock) {
        this(avr8protocol, context, clock, Timers.UNSET, DaisyChain.EMPTY);
    }

    public Jtagice3JtagPhysicalInterface(Mk3Avr8GenericProtocol avr8protocol, DeviceContext context,
            short clock, DaisyChain daisyChain) {
        this(avr8protocol, context, clock, Timers.UNSET, daisyChain);
    }

    public Jtagice3JtagPhysicalInterface(Mk3Avr8GenericProtocol avr8protocol, DeviceContext context,
            short clock, Timers timers) {
        this(avr8protocol, context, clock, timers, DaisyChain.EMPTY);
    }

    public Jtagice3JtagPhysicalInterface(Mk3Avr8GenericProtocol avr8protocol, DeviceContext context,
            short clock, Timers timers, DaisyChain daisyChain) {
        super(avr8protocol, context, timers);
        this.avr8protocol = avr8protocol;
        this.clock = clock;
        this.daisyChain = daisyChain;
    }

    @Override
    public Optional<Long> activate(SessionMode mode) throws RI4ControllerException {
        // The clock is set for the requested mode, so variant 2 uses parameter 32 when programming
        // and parameter 33 otherwise.
        updateClockSettings(mode);
        updateJtagDaisyChainSettings();
        // configure variant, function and physical interface
        avr8protocol.set((byte) 0, (byte) 0, resolveVariant());
        avr8protocol.set((byte) 0, (byte) 1, resolveFunction(mode));
        avr8protocol.set((byte) 1, (byte) 0, (byte) 0x04);
        updateTimers();
        updateDeviceContext();
        Mk3Avr8GenericProtocol.Reset reset = Mk3Avr8GenericProtocol.Reset.EXTERNAL;
        // Starts from EXTERNAL but drops to NO unless the system property is "true", which gives
        // the same result as the other interfaces.
        if (!Boolean.getBoolean("avr.interfaces.use.external.reset")) {
            reset = Mk3Avr8GenericProtocol.Reset.NO;
        }
        byte[] data = avr8protocol.activatePhysical(reset);
        return decodeSignature(data);
    }

    @Override
    public void deactivate() throws RI4ControllerException {
        avr8protocol.deactivatePhysical();
    }

    private void updateClockSettings(SessionMode mode) throws RI4ControllerException {
        // The clock is sent low byte first: 1000 (0x03E8) becomes {0xE8, 0x03}.
        byte[] data = new byte[]{(byte) (clock & 0xFF), (byte) (clock >>> 0x08)};
        byte variant = resolveVariant();
        // Only variants 2 and 3 are supported; others throw before any parameter has been sent,
        // because this is activate's first step.
        switch (variant) {
            case 2:
                avr8protocol.set((byte) 1,
                        (mode == SessionMode.PROGRAMMING) ?
                                (byte) 32 :
                                (byte) 33, data);
                break;
            case 3:
                avr8protocol.set((byte) 1, (byte) 48, data);
                break;
            default:
                throw new IllegalArgumentException(Bundle.CanNotSetJTAGInterfaceClockForVariant(variant));
        }
    }

    private void updateJtagDaisyChainSettings() throws RI4ControllerException {
        byte[] data = new byte[]{
            daisyChain.devicesBefore,
            daisyChain.devicesAfter,
            daisyChain.instructionBitsBefore,
            daisyChain.instructionBitsAfter
        };
        avr8protocol.set((byte) 1, (byte) 1, data);
    }
}

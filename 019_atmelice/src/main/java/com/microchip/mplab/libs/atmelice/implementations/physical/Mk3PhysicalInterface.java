/*
 * Base class holding what each Mk3 physical interface needs: a protocol to write settings through,
 * an optional device context and a timer setting. Subclasses implement activate and deactivate.
 * They use the protected helpers to map the session mode to a function byte, derive a variant byte
 * from the context's debug interface type, and push the context's configuration bytes. For two
 * variants the helpers also push the timer state. decodeSignature turns a 0- or 4-byte activation
 * reply into an optional value.
 */
package com.microchip.mplab.libs.atmelice.implementations.physical;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.device.DeviceContext;
import com.microchip.mplab.libs.atmelice.device.atdf.ProgDbgInterfaceType;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Protocol;
import com.microchip.mplab.logger.MPLABLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumSet;
import java.util.Optional;
import java.util.logging.Level;

/**
 * Concrete implementation __MUST__ implement/override 'activate()' method!
 */
public abstract class Mk3PhysicalInterface {
    private final Mk3Protocol mk3protocol;
    /**
     * Empty when the constructor got null; getContext then throws unless a subclass overrides it.
     */
    private final Optional<DeviceContext> context;
    /**
     * UNSET makes updateTimers send nothing, whatever the variant.
     */
    private final Timers timers;

    public enum Timers {
        UNSET, RUN, STOP
    }

    public enum SessionMode {
        PROGRAMMING, DEBUGGING
    }

    public Mk3PhysicalInterface(Mk3Protocol mk3protocol, DeviceContext context) {
        this(mk3protocol, context, Timers.UNSET);
    }

    public Mk3PhysicalInterface(Mk3Protocol mk3protocol, DeviceContext context, Timers timers) {
        this.mk3protocol = mk3protocol;
        this.context = Optional.ofNullable(context);
        this.timers = timers;
    }

    // in case getContext() is overridden
    public Mk3PhysicalInterface(Mk3Protocol mk3Protocol) {
        // Passes a null context, so a subclass using this constructor must override getContext
        // before any helper that reads the context is called.
        this(mk3Protocol, null);
    }

    public abstract Optional<Long> activate(SessionMode sessionMode) throws RI4ControllerException;

    public abstract void deactivate() throws RI4ControllerException;

    /**
     * PROGRAMMING maps to 1 and DEBUGGING to 2; both constants are covered, so the exception
     * branch is not reached for a non-null mode.
     */
    protected byte resolveFunction(SessionMode mode) {
        switch (mode) {
            case PROGRAMMING:
                return 1;
            case DEBUGGING:
                return 2;
            default:
                throw new IllegalArgumentException(Bundle.InvalidModeForFunction(mode.toString()));
        }
    }

    protected byte resolveVariant() {
        ProgDbgInterfaceType debugInterface = getContext().getDebugInterface();
        // -1 signals an unknown variant, both here and for types the switch does not list.
        if(debugInterface == null) { // no debug interface known
            return -1;
        }

        // variant ids sent to the tool
        switch (debugInterface.getType()) {
            case MEGAJTAG:
                return 2;
            case DW:
                return 1;
            case XMEGAJTAG: // falls through
            case PDI:
                return 3;
            case UPDI:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * Sends the context's raw configuration bytes unchanged as the value of set with selectors 2
     * and 0.
     */
    protected void updateDeviceContext() throws RI4ControllerException {
        byte[] configuration = getContext().getDeviceContext();
        mk3protocol.set((byte) 2, (byte) 0, configuration);
    }

    protected void updateTimers() throws RI4ControllerException {
        if (canRunTimers()) {
            // Only RUN and STOP are sent, as the boolean true for RUN and false for STOP.
            if (EnumSet.of(Timers.RUN, Timers.STOP).contains(timers)) {
                mk3protocol.set((byte) 3, (byte) 0, Timers.RUN == timers);
            }
        }
    }

    /**
     * True only for the MEGAJTAG (2) and DW (1) variants; resolveVariant is evaluated again for
     * the second comparison.
     */
    private boolean canRunTimers() {
        return resolveVariant() == 2 || resolveVariant() == 1;
    }

    /**
     * Subclasses could override this method, thus do not require a device context being given.
     */
    protected DeviceContext getContext() {
        return context.orElseThrow(() -> new IllegalStateException(Bundle.NoDeviceContextSet()));
    }

    /**
     * Same length rules as the UPDI subclass's own decoding: 0 bytes gives empty, 4 bytes a signed
     * big-endian value, and any other length throws FatalError.
     */
    protected Optional<Long> decodeSignature(byte[] data) throws RI4ControllerException {
        switch (data.length) {
            case 0:
                return Optional.empty();
            case 4:
                MPLABLogger.mplog.log(Level.FINE, String.format("Activated: Received reply %#02X%02X%02X%02X", data[0], data[1], data[2], data[3]));
                // Absolute getInt(0) reads from index 0 regardless of buffer position; a first
                // byte of 0x80 or more yields a negative long.
                long signature = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN).getInt(0);
                return Optional.of(signature);
            default:
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, String.format("Activate failed, no idea what went wrong (%d)", data.length));
        }
    }
}

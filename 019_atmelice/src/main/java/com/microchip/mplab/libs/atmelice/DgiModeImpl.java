package com.microchip.mplab.libs.atmelice;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3EdbgProtocol;
import com.microchip.mplab.libs.atmelice.implementations.transport.Mk3Transport;
import com.microchip.mplab.libs.atmelice.interfaces.AIceNativeComInterface;
import com.microchip.mplab.libs.atmelice.interfaces.DgiMode;

import java.util.Arrays;
import java.util.Optional;

/**
 * Controls the EDBG DGI mode.
 *
 */
public class DgiModeImpl implements DgiMode {

    /**
     * handle for handling the data transfer
     */
    private final Mk3Transport transport;
    
    /**
     * The Atmel Ice native controller
     */
    protected AtmelIceNativeController controller;

    /**
     * Handler for accessing the device as an EDBG
     */
    private Optional<Mk3EdbgProtocol> edbg = Optional.empty();

    /**
     * Constructs device context for dgi mode access.
     *
     * @param com physical communication interface
     */
    private DgiModeImpl(AIceNativeComInterface com) {
        // Each DgiModeImpl owns its own controller and transport over the given interface.
        controller = new AtmelIceNativeController();
        transport = controller.createTransport(com);
    }

    /**
     * Factory method for creating a DgiMode
     *
     * @param com physical communication interface as basis for DgiMode
     * @return handle for controlling dgi mode
     */
    public static DgiMode create(AIceNativeComInterface com) {
        // The constructor is private, so instances only come from this factory.
        return new DgiModeImpl(com);
    }

    /**
     * Access edbg. The handlers are discovered on first use.
     *
     * @return handler for the control mechanism
     */
    private Mk3EdbgProtocol edbg() throws RI4ControllerException {
        // Handlers are discovered lazily and only once, since a found EDBG is kept in the
        // Optional.
        if (!edbg.isPresent()) {
            controller.discoverMk3Handlers(transport);
            // If discovery yields no EDBG, the field stays empty and the next call retries
            // discovery.
            edbg = Optional.ofNullable(controller.getEdbg());
        }
        // No EDBG handler means the tool cannot do DGI mode, which is reported as a fatal error.
        return edbg.orElseThrow(() -> new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.NotAnEDBG()));
    }

    /**
     * Sets the mode {@code mode}.
     *
     * @param mode mode to be set by the function call
     * @param persisting PERSISTING - Mode setting will persist after power cycle BufferedOnly - Mode setting will be cleared on power cycle
     * @throws RI4ControllerException e.g. timeout, communication problems
     *
     */
    @Override
    public void set(Mode mode, Persisting persisting) throws RI4ControllerException {
        if (Persisting.PERSISTING.equals(persisting)) {
            // Context 0x20 with parameter 0x11 holds the persisting copy of the mode; 0x10 holds
            // the buffered copy.
            edbg().set((byte) 0x20, (byte) 0x11, mode.mode());
        }
        else {
            edbg().set((byte) 0x20, (byte) 0x10, mode.mode());
        }
    }

    /**
     * return the first mode matching the criteria
     *
     * @param persisting PERSISTING - Mode setting will persist after power cycle BufferedOnly - Mode setting will be cleared on power cycle
     * @return the matching mode, empty if none matches
     * @throws RI4ControllerException e.g. timeout, communication problems
     */
    @Override
    public Optional<Mode> get(Persisting persisting) throws RI4ControllerException {
        byte mode = modeField(persisting);
        // An unknown raw byte gives an empty result rather than an exception.
        return Arrays.stream(Mode.values()).filter(m -> m.mode() == mode).findAny();
    }

    /**
     * Get the raw field that contains the mode
     *
     * @param persisting PERSISTING - Mode setting will persist after power cycle BufferedOnly - Mode setting will be cleared on power cycle
     *
     * @return raw mode field
     */
    private byte modeField(Persisting persisting) throws RI4ControllerException {
        if (Persisting.PERSISTING.equals(persisting)) {
            // Reads one byte from the same context and parameter pair that set() writes.
            return edbg().get((byte) 0x20, (byte) 0x11, (byte) 1)[0];
        }
        else {
            return edbg().get((byte) 0x20, (byte) 0x10, (byte) 1)[0];
        }
    }
}

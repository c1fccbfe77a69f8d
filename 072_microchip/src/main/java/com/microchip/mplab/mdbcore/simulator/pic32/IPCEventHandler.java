package com.microchip.mplab.mdbcore.simulator.pic32;

/**
 * Rebuilds interrupt dispatch when an interrupt-priority SFR changes, since the priority order
 * comes from the IPC fields: the same as for an interrupt-enable SFR.
 */
public class IPCEventHandler extends IECEventHandler {
    /**
     * All behaviour comes from IECEventHandler; this type only gives the IPC registers their own
     * handler type.
     */
    public IPCEventHandler(PIC32Processor processor) {
        super(processor);
    }
}

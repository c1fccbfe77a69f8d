package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.SFR;

/**
 * Rebuilds interrupt dispatch when an interrupt-priority SFR changes, since the priority order
 * comes from the IPC fields.
 */
public class IPCEventHandler implements SFR.SFRObserver {
    PIC32Processor processor;
    InterruptController interruptController;
    public IPCEventHandler(PIC32Processor processor) {
        this.processor = processor;
        interruptController = processor.getInterruptController();
    }
@Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
        if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
            if (source == SFR.SFRObserver.SFREventSource.INTERNAL) {
                interruptController.rebuildIRQDispatchArray();
                interruptController.pollIRQs();
            }
        }
    }
}

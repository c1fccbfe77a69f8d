package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.SFR;

/**
 * Polls the interrupt requests again when an interrupt-flag SFR changes, so that a flag set or
 * cleared raises or drops the pending interrupt.
 */
public class IFSEventHandler implements SFR.SFRObserver {
    PIC32Processor processor;
    InterruptController interruptController;
    public IFSEventHandler(PIC32Processor processor) {
        this.processor = processor;
        // The controller is fetched once here, so the processor must already hold it when this
        // handler is built.
        interruptController = processor.getInterruptController();
    }
@Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
        // Only value changes trigger a new poll; other events leave the pending state as it was.
        if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
            interruptController.pollIRQs();
        }
    }
}

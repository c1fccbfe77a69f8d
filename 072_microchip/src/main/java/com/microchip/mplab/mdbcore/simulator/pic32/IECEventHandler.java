/*
 * Reacts to changes in an observed SFR by refreshing the processor's interrupt controller: it
 * rebuilds the IRQ dispatch array, then polls IRQs.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class IECEventHandler implements SFR.SFRObserver {
    PIC32Processor processor;
    InterruptController interruptController;
    public IECEventHandler(PIC32Processor processor) {
        this.processor = processor;
        // The controller is fetched once, so this handler keeps using the controller present at
        // construction.
        interruptController = processor.getInterruptController();
    }
@Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
        if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
            // Only changes from an internal source trigger the refresh; any other event or source
            // is ignored.
            if (source == SFR.SFRObserver.SFREventSource.INTERNAL) {
                interruptController.rebuildIRQDispatchArray();
                interruptController.pollIRQs();
            }
        }
    }
}

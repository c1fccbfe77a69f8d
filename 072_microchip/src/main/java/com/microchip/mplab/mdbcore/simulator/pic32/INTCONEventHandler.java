package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.SFR;

/**
 * Follows changes of INTCON: the proximity timer priority (TPC) decides whether the interrupt
 * proximity timer runs, and the vector mode is read again at the next poll.
 */
public class INTCONEventHandler implements SFR.SFRObserver {
    PIC32Processor processor;
    InterruptController interruptController;
    public INTCONEventHandler(PIC32Processor processor) {
        this.processor = processor;
        interruptController = processor.getInterruptController();
    }
@Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
        if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
            // Only changes from an INTERNAL source are handled; changes from any other source
            // leave dispatch as it was.
            if (source == SFR.SFRObserver.SFREventSource.INTERNAL) {
                // The rebuild and the timer update come before the poll, so the poll runs against
                // the new INTCON settings.
                interruptController.rebuildIRQDispatchArray();
                interruptController.updateTemporalTimerExecution();
                interruptController.pollIRQs();
            }
        }
    }
}

/*
 * Forwards memory notifications to the table model it was built with. Update drops everything
 * while the shared ignore flag is set, then handles only MemoryEvent objects and skips refresh
 * requests. Events carrying addresses pass one start address and size to the model's out-of-sync
 * or changed handler. Events without addresses become either an out-of-sync call with zero range
 * or a model-changed call.
 */
package com.microchip.mplab.nbide.displays.memory;

import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.util.observers.Observer;

import java.util.Iterator;

public class MemoryObserver implements Observer {
    
    TModelBase m_model;
    public MemoryObserver(TModelBase model){
        m_model = model;
    }
    
    //Static variable to allow top level control
    static boolean m_bIgnoreMemoryEvents = false;
    /**
     * The flag is static, so setting it silences every MemoryObserver at once, not just one model.
     */
    public static boolean setIgnoreMemoryEvents(boolean bIgnoreMemoryEvents) {
        m_bIgnoreMemoryEvents = bIgnoreMemoryEvents;
        return true;
    }

    @Override
    public void Update(Object what) {
        //If we have the suppress event flag set, return here
        if (m_bIgnoreMemoryEvents) return;
        
        //Check the instance of Object here
        if (what  instanceof MemoryEvent) {
            //Reconstitute the event and process
            MemoryEvent e = (MemoryEvent) what;
            MemoryEvent.EVENTS evt = e.EventType();
            // Refresh requests never reach the model from here.
            if (evt != MemoryEvent.EVENTS.REFRESH_REQUESTED) {
                if (e.HasAddresses()) {
                    Iterator<MemoryRange> i = e.AffectedAddresses().iterator();
                    // Only the first affected range is read; any further ranges in the event are
                    // not forwarded.
                    MemoryRange m = i.next();
                    long startAddress = m.Address();
                    long size =         m.Size();
                    if (evt == MemoryEvent.EVENTS.OUT_OF_SYNCH) {
                        m_model.updateFromObserverMemoryOutOfSync(startAddress, size);
                    } else if (evt == MemoryEvent.EVENTS.MEMORY_CHANGED) {
                        m_model.updateFromObserverMemoryChanged(startAddress, size);
                    }
                } else {
                    if (evt == MemoryEvent.EVENTS.OUT_OF_SYNCH) {
                        // With no range given, the model receives start and size of zero.
                        m_model.updateFromObserverMemoryOutOfSync(0 , 0);
                    } else if (evt == MemoryEvent.EVENTS.MODEL_CHANGED){
                        m_model.updateFromObserverMemoryModelChanged(evt);
                    }
                }
            }
        }
    }
    
}

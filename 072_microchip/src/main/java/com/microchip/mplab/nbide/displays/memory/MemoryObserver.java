/*
 * Forwards memory events to a table model. Refresh requests are dropped, while out-of-sync and
 * memory-changed events pass on the start and size of their first affected range. Out-of-sync
 * events without addresses are passed on as 0, 0. One static switch mutes every observer at once.
 */
package com.microchip.mplab.nbide.displays.memory;

import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.util.observers.Observer;

import java.util.Iterator;

/*
 * Listens to memory events and updates the table model accordingly.
 */
public class MemoryObserver implements Observer
{
    TModelBase m_model;

    public MemoryObserver( TModelBase model ) {
        m_model = model;
    }

    /**
     * Static, so it is shared by all MemoryObserver instances rather than set per model.
     */
    static boolean  m_bIgnoreMemoryEvents = false;

    public static boolean setIgnoreMemoryEvents( boolean bIgnoreMemoryEvents ) {
        m_bIgnoreMemoryEvents = bIgnoreMemoryEvents;
        return true;
    }

    @Override
    public void Update( Object what )
    {
        if( m_bIgnoreMemoryEvents ) {
                return;
        }
	
        if( what instanceof MemoryEvent ) {
            MemoryEvent e = (MemoryEvent)what;

            MemoryEvent.EVENTS evt = e.EventType();

            if(evt == MemoryEvent.EVENTS.REFRESH_REQUESTED)
                ;  // "do nothing"
            else {
                if( e.HasAddresses() )
                {
                    // Any further ranges in the event are never read.
                    Iterator<MemoryRange> i = e.AffectedAddresses().iterator(); // only the first range is used
                    MemoryRange m = i.next();
                    long startAddress = m.Address();
                    long size = m.Size();
                    if( evt == MemoryEvent.EVENTS.OUT_OF_SYNCH)
                        m_model.updateFromObserverMemoryOutOfSync(startAddress, size);
                    else if (evt == MemoryEvent.EVENTS.MEMORY_CHANGED)
                        m_model.updateFromObserverMemoryChanged(startAddress, size);
                }
                else {
                    // A memory-changed event without addresses is dropped.
                    if( evt == MemoryEvent.EVENTS.OUT_OF_SYNCH)
                        m_model.updateFromObserverMemoryOutOfSync(0, 0);
                }
            }
        }
    }
}

/*
 * Listens for memory events. For any event other than REFRESH_REQUESTED that carries addresses, it
 * reads the start address and size of the first affected range. Objects that are not MemoryEvents
 * are ignored.
 */
package com.microchip.mplab.nbide.projectenv.memory;

import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.nbide.projectenv.ProjectEnvironmentView;
import com.microchip.mplab.util.observers.Observer;

import java.util.Iterator;

public class ObserverMemory implements Observer
{
    ProjectEnvironmentView m_View;

    public ObserverMemory(ProjectEnvironmentView view)
    {
        m_View = view;
    }

    @Override
    public void Update(Object what)
    {
        if (what instanceof MemoryEvent)
        {
            MemoryEvent memoryEvent = (MemoryEvent) what;
            MemoryEvent.EVENTS evt = memoryEvent.EventType();
            // Stays 0 unless an affected range is read, in which case it holds that range's size.
            long value = 0;

            // HasAddresses is tested before the iterator is taken, so next() is only called for
            // events that report addresses.
            if (evt != MemoryEvent.EVENTS.REFRESH_REQUESTED && memoryEvent.HasAddresses())
            {
                // Only the first affected range is read
                Iterator<MemoryRange> iterator = memoryEvent.AffectedAddresses().iterator();
                MemoryRange range = iterator.next();
                long address = range.Address();
                value = range.Size();

                if (evt == MemoryEvent.EVENTS.OUT_OF_SYNCH
                        || evt == MemoryEvent.EVENTS.MEMORY_CHANGED)
                {
                }
            }
        }
    }

}

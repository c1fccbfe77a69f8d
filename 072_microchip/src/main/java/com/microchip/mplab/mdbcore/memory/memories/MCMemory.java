/*
 * Base for memory objects that supply a virtual view, a physical view and their component
 * memories; the unemulated views default to the plain ones. Observers pairs an observer with an
 * optional range filter and defines the equality that the views' observer lists use to reject
 * duplicate attachments and to find entries to detach.
 */
package com.microchip.mplab.mdbcore.memory.memories;

import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.util.observers.Observer;

import java.util.Collection;

public abstract class MCMemory
{
    abstract void Destroy();
    abstract Collection<ComponentMemory> GetComponentMemories();
    abstract VirtualMemory GetVirtualMemory();
    abstract PhysicalMemory GetPhysicalMemory();

    /**
     * Views that bypass emulation; memories without an emulated overlay return their plain views.
     */
    VirtualMemory GetUnemulatedVirtualMemory() { return GetVirtualMemory(); }
    PhysicalMemory GetUnemulatedPhysicalMemory() { return GetPhysicalMemory(); }

    protected class Observers
    {
        Observer obj;
        /**
         * A null filter means the observer receives every affected range.
         */
        Collection<MemoryRange> mrs;
        Observers(Observer o, Collection<MemoryRange> r)
        {
            this.obj=o; this.mrs=r;
        }
        /**
         * Two entries are equal when they refer to the very same observer and either the same
         * filter object or filters holding the same ranges in any order; a null filter matches
         * only another null filter.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }

            if (obj == null || obj.getClass() != this.getClass()) {
                return false;
            }
            final Observers o = (Observers)obj;
            if(o.obj==this.obj)
            {
                if(o.mrs==this.mrs)
                    return true;
                if(o.mrs==null || this.mrs==null)
                    return false;
                if(o.mrs.containsAll(this.mrs) && this.mrs.containsAll(o.mrs))
                    return true;
            }
            return false;
        }
        @Override
        public int hashCode() {
            // Mixes the observer's and the filter collection's hash codes, using 0 for a null
            // value.
            int hash = 5;
            hash = 89 * hash + (this.obj != null ? this.obj.hashCode() : 0);
            hash = 89 * hash + (this.mrs != null ? this.mrs.hashCode() : 0);
            return hash;
        }
    }
}

/*
 * Describes one memory notification. The event kind is fixed at construction; the originator, the
 * affected address ranges and the memory model are optional and stay null when the chosen
 * constructor does not take them. Each same-named method pair sets the value when given an
 * argument and returns it when called without one, so these three values can be filled in after
 * construction.
 */
package com.microchip.mplab.mdbcore.memory;

import java.util.Collection;

public class MemoryEvent {

    public MemoryEvent(EVENTS type) {
        this.type = type;
    }

    public MemoryEvent(EVENTS type, Object originator) {
        this.type = type;
        this.originator = originator;
    }

    public MemoryEvent(EVENTS type, Collection<MemoryRange> addresses) {
        this.type = type;
        this.addresses = addresses;
    }

    public MemoryEvent(EVENTS type, Object originator, Collection<MemoryRange> addresses) {
        this.type = type;
        this.originator = originator;
        this.addresses = addresses;
    }

    public MemoryEvent(EVENTS type, Object originator, Collection<MemoryRange> addresses, MemoryModel memory) {
        this.memory = memory;
        this.type = type;
        this.originator = originator;
        this.addresses = addresses;
    }

    public EVENTS EventType() {
        return type;
    }

    public void Memory(MemoryModel memory) {
        this.memory = memory;
    }

    public MemoryModel Memory() {
        return memory;
    }

    public void Originator(Object originator) {
        this.originator = originator;
    }

    public Object Originator() {
        return originator;
    }

    public void Addresses(Collection<MemoryRange> addresses) {
        this.addresses = addresses;
    }

    public boolean HasAddresses() {
        // Gives false for both a null and an empty collection, while AffectedAddresses returns the
        // stored value as is, which may be null.
        return addresses != null && addresses.isEmpty() == false;
    }

    public Collection<MemoryRange> AffectedAddresses() {
        return addresses;
    }

    public enum EVENTS {

        MEMORY_CHANGED, REFRESH_REQUESTED, OUT_OF_SYNCH,
        /** The model's memory object was replaced (new ranges or partition mode); views must be fetched again. */
        MODEL_CHANGED,
        /** The model's contents were cleared before a load. */
        CLEARED,
        /** Program data was loaded into the model. */
        LOADED
    }

    /**
     * Set only by a constructor; there is no setter for it.
     */
    private EVENTS type;

    private Collection<MemoryRange> addresses = null;

    private MemoryModel memory = null;

    private Object originator = null;
}

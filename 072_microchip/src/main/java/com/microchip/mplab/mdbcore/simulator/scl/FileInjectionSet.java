package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.Collection;
import java.util.Set;

/**
 * Lookup of file injections keyed by target address, holding at most one injection per address.
 */
public interface FileInjectionSet {
    /**
     * Returns the FileInjection instance associated with specified address.
     *
     * @param address The address to get the FileInjection instance for
     * @return The FileInjection found or null if none is associated with the address
     *
     */
    FileInjection get(Long address);
    /**
     * Returns the FileInjection instance associated with specified address and trigger mode.
     *
     * @param address The address to get the FileInjection instance for
     * @param triggerMode The trigger mode the FileInjection must use
     * @return The FileInjection found or null if none matches
     *
     */
    FileInjection get(Long address, FileInjection.TriggerMode triggerMode);
    /**
     * Returns true if the address is associated with a FileInjection instance.
     *
     * @param address The address to test
     * @return True if a FileInjection is found, false otherwise
     *
     */
    boolean containsKey(Long address);
    /**
     * Return collection of all the FileInjection values in the object.
     *
     * @return Collection of all the objects in the object.
     */
    public Collection<FileInjection> values();
    /**
     * Return all the keys for this collection
     *
     * @return Set of longs that are all the addresses that have a FileInjection
     *           associated with them
     */
    public Set<Long> keySet();

    /**
     * Addresses registered here force any injection at them into peripheral trigger mode.
     */
    public void addPeripheralOnlySFR(long address);
    public void removePeripheralOnlySFR(long address);
}

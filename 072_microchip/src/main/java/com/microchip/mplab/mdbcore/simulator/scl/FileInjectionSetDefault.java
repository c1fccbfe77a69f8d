/*
 * Keeps FileInjection objects in a hash map keyed by address, plus a set of addresses marked
 * peripheral-only. put forces PERIPHERAL trigger mode on an injection whose address is in that
 * set, and addPeripheralOnlySFR also switches an injection already stored there, so marking works
 * in either order. A later put at the same address replaces the earlier injection.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FileInjectionSetDefault implements FileInjectionSet {
    Map<Long, FileInjection> map = new HashMap<Long, FileInjection>();
    Set<Long> periphOnlies = new HashSet<Long>();


    /**
     * Empties only the injection map; the peripheral-only addresses stay marked.
     */
    public void init() {
        map.clear();
    }

    public void put(FileInjection fileInjection) {
        if (fileInjection != null) {
            if (periphOnlies.contains(fileInjection.getAddress())) {
                fileInjection.setTriggerMode(FileInjection.TriggerMode.PERIPHERAL);
            }
            map.put(fileInjection.getAddress(), fileInjection);
        }
    }

    public FileInjection get(Long address) {
        return map.get(address);
    }

    /**
     * Returns null when no injection is stored at the address or when the stored one uses a
     * different trigger mode.
     */
    public FileInjection get(Long address, FileInjection.TriggerMode triggerMode) {
        FileInjection retVal = get(address);
        if (retVal == null) {
            retVal = null;
        } else if (retVal.getTriggerMode() != triggerMode) {
            retVal = null;
        }
        return retVal;
    }


    public boolean containsKey(Long address) {
        return map.containsKey(address);
    }

    public Collection<FileInjection> values() {
        return map.values();
    }

    public FileInjection remove(Long address) {
        return map.remove(address);
    }

    public void remove(FileInjection fileInjection) {
        if (fileInjection != null) {
            map.remove(fileInjection.getAddress());
        }
    }

    public Set<Long> keySet() {
        return map.keySet();
    }

    public void addPeripheralOnlySFR(long address) {
        if (!periphOnlies.contains(address)) {
            periphOnlies.add(address);

            if (map.containsKey(address)) {
                map.get(address).setTriggerMode(FileInjection.TriggerMode.PERIPHERAL);
            }
        }
    }

    /**
     * Unmarking an address leaves the trigger mode of an already stored injection unchanged.
     */
    public void removePeripheralOnlySFR(long address) {
        if (periphOnlies.contains(address)) {
            periphOnlies.remove(address);
        }
    }
}

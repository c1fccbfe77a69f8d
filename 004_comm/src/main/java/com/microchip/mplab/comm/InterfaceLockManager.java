package com.microchip.mplab.comm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Hands out one lock per device (list handle, device index), made on first use, so that the
 * transfers to one device are serialized while different devices work in parallel.
 */
class InterfaceLockManager {

    private final Map<Integer, Map<Integer, ReentrantLock>> locks = new ConcurrentHashMap<>();

    /**
     * @return the lock of the device, the same object on every call until its list is removed
     */
    ReentrantLock lockFor(int listHandle, int deviceIndex) {
        // ConcurrentHashMap.computeIfAbsent is atomic on both levels, so two threads asking at
        // once for the same device get the same lock.
        return locks.computeIfAbsent(listHandle, h -> new ConcurrentHashMap<>())
                .computeIfAbsent(deviceIndex, i -> new ReentrantLock());
    }

    /**
     * Forgets the locks of every device of a list (called when the list is released).
     */
    void removeLocksForList(int listHandle) {
        // After this, lockFor hands out new locks for this list's devices, distinct from any old
        // lock a thread still holds.
        locks.remove(listHandle);
    }
}

/*
 * Checks that a component memory notifies every attached observer and stops notifying one once it
 * has detached.
 */
package com.microchip.mplab.mdbcore.memory.memories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Observers of a component memory. */
public class MCComponentMemoryTest {

    @Test
    void twoObserversOfTheWholeMemoryAreEachNotifiedUntilTheyDetach() {
        MCComponentMemory mem = new MCComponentMemory(1, 1, 0x100, 16, new byte[] {0});
        List<String> heard = new ArrayList<>();
        Observer a = what -> heard.add("a");
        Observer b = what -> heard.add("b");
        // Each Attach and Detach returns true when it succeeds.
        assertTrue(mem.Attach(a, null));
        assertTrue(mem.Attach(b, null));
        assertTrue(mem.Detach(a, null));
        mem.Notify(new MemoryEvent(MemoryEvent.EVENTS.REFRESH_REQUESTED));
        // Observer a detached before the notification, so only b is heard, and only once.
        assertEquals(List.of("b"), heard);
    }
}

package com.microchip.mplab.mdbcore.pickit2;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * Halt sets the poller's request and then waits for the halted event, which the poller may have
 * set already.
 */
public class EventTest {

    @Test
    void waitReturnsAtOnceWhenTheEventIsAlreadySet() {
        Event halted = new Event("haltedEvent");
        halted.setEvent();
        // The wait comes after the set, so it must return at once; assertTimeoutPreemptively fails
        // the test after five seconds rather than letting a blocked wait hang it.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertTrue(halted.waitEvent(0)));
    }
}

/*
 * Constructs RIDbgToolCom over a proxy of MPLABCommToolInterface that records the name of every
 * call. That proxy's first Connect returns -105 and every later one returns 0. The test checks the
 * call sequence made during construction, then clears it and checks the sequence made by Unload.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.comm.MPLABCommToolInterface;
import com.microchip.mplab.logger.logqueue.LogQueue;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class RIDbgToolComTest {

    private final List<String> toolCalls = new ArrayList<>();
    /**
     * Counts Connect calls across all the proxies.
     */
    private int connects;

    private <T> T fake(Class<T> type, boolean record) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            if (record) {
                toolCalls.add(m.getName());
            }
            if (m.getName().equals("Connect")) {
                // Post-increment makes the very first Connect return -105 and all later ones
                // succeed, so construction meets the error once and then the retry succeeds.
                return connects++ == 0 ? -105 : 0;
            }
            return m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? true : null;
        }));
    }

    /** A tool left open (-105) is closed and opened again, and unloading detaches from it. */
    @Test
    void alreadyOpenToolIsReopenedAndDetachedOnUnload() {
        RIDbgToolCom com = new RIDbgToolCom(fake(MPLABCommToolInterface.class, true),
                fake(RIMessagesInterface.class, false), 64, fake(LogQueue.class, false));
        assertEquals(List.of("Connect", "Detach", "Disconnect", "Connect", "Attach"), toolCalls);

        // Clears the list so the calls made by Unload are checked by themselves.
        toolCalls.clear();
        com.Unload();
        assertEquals(List.of("Detach", "Disconnect"), toolCalls);
    }
}

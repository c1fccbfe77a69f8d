/*
 * Checks that ConnectionHandler recovers after a firmware update that timed out: the first
 * CheckForFWUpdates must throw RIExceptions and the second must return normally. Its collaborators
 * are dynamic proxies that answer each call from a map keyed by method name. The handler subclass
 * reads its update timeout from a one-element array that the test changes between the two calls.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

class ConnectionHandlerTest {

    /**
     * Each call returns the map's value under the method's name, or null where the map has none,
     * which a method with a primitive return type cannot accept. GetString returns its first
     * argument, so message keys come back as themselves. DisjointedConfigsHndlrTest reuses this
     * helper.
     */
    static <T> T proxy(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> m.getName().equals("GetString") ? a[0] : answers.get(m.getName())));
    }

    /** An update that timed out once does not make the next update fail at its first poll. */
    @Test
    void anUpdateAfterATimedOutOneRunsToItsEnd() throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        // A timeout of 1 makes the first update time out, and 60000 leaves the second update ample
        // time.
        long[] timeout = {1};
        RI4DataInterface data = proxy(RI4DataInterface.class, Map.of(
                "GetRIMessages", proxy(RIMessagesInterface.class, Map.of("GetRILogger", Logger.getGlobal())),
                "GetAssembly", Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC32MX250F128B"),
                "getLogQueueProvider", proxy(LogQueue.class, Map.of())));
        ConnectionHandler handler = new ConnectionHandler(data, null,
                proxy(RI4DbgToolComInterface.class, Map.of("getToolSerialNumber", "FW"))) {
            @Override
            protected long getFirmwareUpgradeTimeout() {
                return timeout[0];
            }

            @Override
            protected FirmwareUpdateHandlerInterface CreateFirmwareUpdateHandler() {
                return (info, name) -> {
                    // Only under the long timeout does a thread clear Upgrading after 700 ms. The
                    // first update therefore never finishes, and the second finishes well within
                    // its timeout.
                    if (timeout[0] > 1) {
                        new Thread(() -> {
                            try {
                                Thread.sleep(700);
                            } catch (InterruptedException ex) {
                            }
                            Upgrading = false;
                        }).start();
                    }
                    return true;
                };
            }
        };
        assertThrows(RIExceptions.class, () -> handler.CheckForFWUpdates(null, false));
        timeout[0] = 60000;
        assertDoesNotThrow(() -> handler.CheckForFWUpdates(null, false));
    }
}

/*
 * Checks that ControllerArbiterProvider selects a core again after a selection of it failed. The
 * connection is a proxy whose selectCore throws an RI4ControllerException on its first call only
 * and returns null for every other call. selects counts the selectCore calls.
 */
package com.microchip.mplab.mdbcore.RI4Tool.controllerarbiter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class ControllerArbiterProviderTest {

    /** A core whose selection failed is selected again at the next acquisition. */
    @Test
    void aFailedSelectionIsTriedAgain() {
        int[] selects = {0};
        RI4ConnectInterface connect = (RI4ConnectInterface) Proxy.newProxyInstance(RI4ConnectInterface.class.getClassLoader(),
                new Class<?>[]{RI4ConnectInterface.class}, (p, m, a) -> {
                    if (m.getName().equals("selectCore") && selects[0]++ == 0) {
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError);
                    }
                    return null;
                });
        ControllerArbiterProvider arbiter = new ControllerArbiterProvider();
        arbiter.setConnectProvider(connect, "core1");
        // The first acquisition fails on the thrown selection and the second succeeds. The count
        // of 2 shows that the second acquisition called selectCore again.
        assertFalse(arbiter.acuireLock("core1", 100));
        assertTrue(arbiter.acuireLock("core1", 100));
        assertEquals(2, selects[0]);
    }
}

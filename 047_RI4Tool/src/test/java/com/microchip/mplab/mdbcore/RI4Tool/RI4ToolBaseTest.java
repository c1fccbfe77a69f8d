package com.microchip.mplab.mdbcore.RI4Tool;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * An operation the tool refuses to begin (here: no connection while another operation holds the
 * tool busy) reports failure and leaves the busy flag of the running operation alone.
 */
class RI4ToolBaseTest {

    @Test
    void aRefusedOperationFailsAndKeepsTheToolBusy() throws Exception {
        // Starts true, as if another operation already held the tool busy before the refused
        // calls.
        boolean[] busy = {true};
        RI4ToolBase tool = new RI4ToolBase();
        // The proxy stores SetToolBusy's argument and answers IsToolBusy from it; every other call
        // returns null.
        tool.Data = (RI4DataInterface) Proxy.newProxyInstance(RI4DataInterface.class.getClassLoader(),
                new Class<?>[]{RI4DataInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("SetToolBusy")) {
                        busy[0] = (Boolean) args[0];
                    }
                    return method.getName().equals("IsToolBusy") ? busy[0] : null;
                });
        assertFalse(tool.VerifyTarget());
        assertFalse(tool.EraseTarget());
        assertFalse(tool.BlankCheckTarget());
        assertFalse(tool.ReadTarget());
        // Still true: none of the four refused calls cleared the running operation's flag.
        assertTrue(busy[0]);
    }
}

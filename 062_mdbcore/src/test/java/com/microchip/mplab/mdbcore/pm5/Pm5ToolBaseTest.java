package com.microchip.mplab.mdbcore.pm5;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.pa.PaToolBase;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * An operation the PM5 or PA tool refuses to begin (no connection while another operation holds
 * the tool busy) reports failure and leaves the busy flag of the running operation alone.
 */
class Pm5ToolBaseTest {

    /**
     * Shared by both tools' fakes: starts true, as if another operation held the tool, and every
     * SetToolBusy call overwrites it.
     */
    private final boolean[] busy = {true};

    private RI4DataInterface data() {
        return (RI4DataInterface) Proxy.newProxyInstance(RI4DataInterface.class.getClassLoader(),
                new Class<?>[]{RI4DataInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("SetToolBusy")) {
                        busy[0] = (Boolean) args[0];
                    }
                    return method.getName().equals("IsToolBusy") ? busy[0] : null;
                });
    }

    @Test
    void aRefusedOperationFailsAndKeepsTheToolBusy() throws Exception {
        // The anonymous subclass's initializer sets Data before any operation is called.
        Pm5ToolBase pm5 = new Pm5ToolBase() {{ Data = data(); }};
        assertFalse(pm5.VerifyTarget());
        assertFalse(pm5.EraseTarget());
        assertFalse(pm5.BlankCheckTarget());
        assertFalse(pm5.ReadTarget());
        PaToolBase pa = new PaToolBase() {{ Data = data(); }};
        assertFalse(pa.BlankCheckTarget());
        // Still true after all five refused calls on both tools.
        assertTrue(busy[0]);
    }
}

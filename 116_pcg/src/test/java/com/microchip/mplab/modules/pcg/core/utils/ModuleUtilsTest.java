/*
 * Checks that ModuleUtils.reorderModules puts each module after the modules it uses, across a
 * chain c uses a, a uses b, an unrelated module d and a separate pair v uses n.
 */
package com.microchip.mplab.modules.pcg.core.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.modules.pcg.core.Module;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ModuleUtilsTest {

    @Test
    void everyModuleIsReloadedAfterTheModulesItUses() {
        Module c = new Module(null), a = new Module(null), b = new Module(null);
        Module d = new Module(null), v = new Module(null), n = new Module(null);
        c.getUsedModules().add(a);
        a.getUsedModules().add(b);
        v.getUsedModules().add(n);
        // The input lists users before the modules they use, so returning it unchanged would fail
        // both assertions.
        List<Module> order = ModuleUtils.reorderModules(Arrays.asList(c, a, b, d, v, n));
        // The order is passed as the failure message, so a failing run shows the list it got.
        assertTrue(order.indexOf(b) < order.indexOf(a) && order.indexOf(a) < order.indexOf(c), order.toString());
        assertTrue(order.indexOf(n) < order.indexOf(v), order.toString());
    }
}

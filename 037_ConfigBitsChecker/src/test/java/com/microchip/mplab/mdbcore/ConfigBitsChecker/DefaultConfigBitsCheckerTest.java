/*
 * Checks that CheckField on field 100 returns true when the configuration word reads 0 and the
 * check list holds two entries with value 1. The checker's data, memory and value map fields are
 * set directly before the call.
 */
package com.microchip.mplab.mdbcore.ConfigBitsChecker;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.memory.PhysicalMemory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * CheckField on a one-byte configuration word at 0 that reads 0x00, with the WDT field (100)
 * described by two checks that look for the value 1 in bits 0 and 1.
 */
public class DefaultConfigBitsCheckerTest {

    @Test
    void fieldWithNoMatchingCheckIsClear() throws Exception {
        DefaultConfigBitsChecker checker = new DefaultConfigBitsChecker();
        checker.CfgCheckData = new Data(null, null) {
            @Override
            protected void Init() {
            }

            @Override
            public int GetWordSize() {
                return 1;
            }

            @Override
            public ArrayList<ConfigCheck> GetConfigChecks(long flags) {
                // A fresh mutable ArrayList is built on every call, so whatever CheckField does to
                // the returned list does not carry over to a later call.
                return new ArrayList<>(List.of(new ConfigCheck(0, 1, 1, ""), new ConfigCheck(0, 2, 1, "")));
            }
        };
        // Every method of the memory proxy that returns long answers 0L, and all other methods
        // answer null.
        checker.CfgMem = (PhysicalMemory) Proxy.newProxyInstance(PhysicalMemory.class.getClassLoader(),
                new Class<?>[] {PhysicalMemory.class}, (p, m, a) -> m.getReturnType() == long.class ? (Object) 0L : null);
        checker.ConfigVals = new HashMap<>();
        checker.ConfigVals.put(0L, 0L);
        assertTrue(checker.CheckField(100, false));
    }
}

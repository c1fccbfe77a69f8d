package com.microchip.mplab.mdbcore.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

/**
 * The assemblies of one device share its description; their simulators, created at once from
 * several threads (the host's project, debugger and views do so), all come up.
 */
public class SimulatorsAtOnceTest {

    @Test
    void simulatorsOfOneDeviceCreatedAtOnceAllComeUp() throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
        AtomicInteger failed = new AtomicInteger();
        // each round reads a new copy of the description: the last assembly's Destroy released it
        for (int round = 0; round < 5; round++) {
            List<Assembly> assemblies = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                assemblies.add(factory.Create("PIC18F4520"));
            }
            // The barrier releases all four threads together, so their Simulator lookups on
            // assemblies of one device overlap; that overlap is the case under test.
            CyclicBarrier start = new CyclicBarrier(assemblies.size());
            List<Thread> threads = new ArrayList<>();
            for (Assembly assembly : assemblies) {
                threads.add(new Thread(() -> {
                    try {
                        start.await();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    // A null lookup counts as a simulator that did not come up. The count is
                    // checked once, after all five rounds.
                    if (assembly.getLookup().lookup(Simulator.class) == null) {
                        failed.incrementAndGet();
                    }
                }));
            }
            threads.forEach(Thread::start);
            for (Thread thread : threads) {
                // All threads are joined before Destroy, so no lookup still runs on an assembly
                // being destroyed.
                thread.join();
            }
            assemblies.forEach(factory::Destroy);
        }
        assertEquals(0, failed.get());
    }
}

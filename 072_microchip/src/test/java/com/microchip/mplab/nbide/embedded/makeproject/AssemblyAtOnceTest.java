package com.microchip.mplab.nbide.embedded.makeproject;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.microchip.mplab.debugger.mdb.TestProject;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A project just opened is asked for its assembly from two threads at once (at start the status
 * toolbar's observer and the debug actions): both get the one assembly, so the toolbar watches the
 * debugger a debug session then runs (with two made, it showed "PC: 0x0" at every halt).
 */
class AssemblyAtOnceTest {

    @Test
    void twoCallersAtOnceGetTheSameAssembly(@TempDir File dir) throws Exception {
        // The packs folder resolves against the working directory, so the test has to run from the
        // module folder.
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        AssemblyProvider assemblies = TestProject.open(dir, "prog.elf").getLookup().lookup(AssemblyProvider.class);
        // Two threads let both getAssembly calls overlap, which is the case where two assemblies
        // could be made.
        ExecutorService two = Executors.newFixedThreadPool(2);
        Future<Assembly> first = two.submit(() -> assemblies.getAssembly());
        Future<Assembly> second = two.submit(() -> assemblies.getAssembly());
        // assertSame checks identity: two equal but separate assemblies would still fail it.
        assertSame(first.get(), second.get());
        two.shutdown();
    }
}

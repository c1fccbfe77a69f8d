package com.microchip.mplab.debugger.mdb;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Session;
import org.netbeans.spi.project.ActionProvider;
import org.openide.modules.ModuleInfo;
import org.openide.util.Lookup;

/**
 * Debug Project of a second project while the first one's session runs: the session started is
 * the current one, which the debug actions and views act on.
 */
class TwoSessionsTest {

    @Test
    void theSessionStartedBesideAnotherIsTheCurrentOne(@TempDir File a, @TempDir File b) throws Exception {
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        // the module system starts first, as in the host (see MdbSessionTest)
        Lookup.getDefault().lookup(ModuleInfo.class);
        // Only the first project is opened; the second is just loaded, since a test's JVM opens
        // one project.
        MakeProject first = TestProject.open(a, "prog.elf");
        MdbDebugger firstDebugger = debug(first, a);
        MdbDebugger second = debug(TestProject.load(b, "prog.elf"), b);
        // The current debugger must be the one just started, not the first, though both sessions
        // run.
        assertSame(second, MdbDebugger.getMdbDebugger());
        // Debug Project of the first project restarts its session, which is then the current one
        first.getLookup().lookup(ActionProvider.class).invokeAction(ActionProvider.COMMAND_DEBUG, Lookup.EMPTY);
        // Awaited rather than asserted, because the restarted session comes up asynchronously.
        TestProject.waitFor(() -> MdbDebugger.getMdbDebugger() == firstDebugger);

        // Kills every session, the restarted one included.
        for (Session session : DebuggerManager.getDebuggerManager().getSessions()) {
            session.kill();
        }
        TestProject.waitFor(() -> DebuggerManager.getDebuggerManager().getSessions().length == 0);
    }

    private static MdbDebugger debug(MakeProject project, File dir) throws Exception {
        // The image the configuration names is copied only now, after TestProject wrote that
        // configuration.
        Files.copy(TwoSessionsTest.class.getResourceAsStream("prog.elf"), dir.toPath().resolve("prog.elf"));
        // The new session is expected at index n, after the n sessions already present.
        int n = DebuggerManager.getDebuggerManager().getSessions().length;
        project.getLookup().lookup(ActionProvider.class).invokeAction(ActionProvider.COMMAND_DEBUG, Lookup.EMPTY);
        TestProject.waitFor(() -> DebuggerManager.getDebuggerManager().getSessions().length == n + 1
                && DebuggerManager.getDebuggerManager().getSessions()[n].getCurrentEngine() != null);
        MdbDebugger debugger = DebuggerManager.getDebuggerManager().getSessions()[n].getCurrentEngine().lookupFirst(null, MdbDebugger.class);
        // No breakpoint is set, so the session is awaited as RUNNING, not STOPPED.
        TestProject.waitFor(() -> debugger.getState() == MCDebugger.State.RUNNING);
        return debugger;
    }
}

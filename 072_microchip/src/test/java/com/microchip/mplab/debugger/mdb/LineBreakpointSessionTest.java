package com.microchip.mplab.debugger.mdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.debugger.mdb.breakpoints.LineBreakpoint;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Session;
import org.netbeans.spi.project.ActionProvider;
import org.openide.filesystems.FileUtil;
import org.openide.modules.ModuleInfo;
import org.openide.util.Lookup;

/**
 * A line breakpoint set on a source line of the open project (as the editor's Toggle Line
 * Breakpoint sets one) stops the project's debug session on the simulator at that line.
 */
class LineBreakpointSessionTest {

    @Test
    void aLineBreakpointStopsTheSessionAtItsLine() throws Exception {
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        // the module system starts first, as in the host (see MdbSessionTest)
        Lookup.getDefault().lookup(ModuleInfo.class);
        // the test project with its pic16 configuration made one of a prebuilt image of main.c, in
        // the folder the image was compiled in (its source lines name /tmp/mdb-prog/main.c)
        File dir = new File("/tmp/mdb-prog");
        // Leftovers from an earlier run are deleted deepest first, so each folder is empty when
        // its turn comes.
        if (dir.isDirectory()) {
            try (Stream<Path> files = Files.walk(dir.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(dir.toPath());
        Files.copy(getClass().getResourceAsStream("main.c"), dir.toPath().resolve("main.c"));
        Files.copy(getClass().getResourceAsStream("prog.elf"), dir.toPath().resolve("prog.elf"));
        MakeProject project = TestProject.open(dir, "prog.elf");

        // main.c line 12 (tick();)
        String url = FileUtil.toFileObject(new File(dir, "main.c")).toURL().toString();
        LineBreakpoint breakpoint = LineBreakpoint.create(url, 12);
        DebuggerManager.getDebuggerManager().addBreakpoint(breakpoint);
        project.getLookup().lookup(ActionProvider.class).invokeAction(ActionProvider.COMMAND_DEBUG, Lookup.EMPTY);

        // A session exists before its engine does, so the wait checks both before the debugger is
        // looked up.
        TestProject.waitFor(() -> DebuggerManager.getDebuggerManager().getSessions().length == 1
                && DebuggerManager.getDebuggerManager().getSessions()[0].getCurrentEngine() != null);
        Session session = DebuggerManager.getDebuggerManager().getSessions()[0];
        MdbDebugger debugger = session.getCurrentEngine().lookupFirst(null, MdbDebugger.class);
        TestProject.waitFor(() -> debugger.getState() == MCDebugger.State.STOPPED && debugger.getCurrentCallStackFrame() != null);
        assertEquals(12, debugger.getCurrentCallStackFrame().getLineNumber());
        assertEquals(2, debugger.getCurrentPC());

        // Killed and awaited before the breakpoint is removed, so no session or breakpoint
        // outlives the test.
        session.kill();
        TestProject.waitFor(() -> DebuggerManager.getDebuggerManager().getSessions().length == 0);
        DebuggerManager.getDebuggerManager().removeBreakpoint(breakpoint);
    }
}

package com.microchip.mplab.debugger.mdb.breakpoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.debugger.mdb.TestProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Session;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.project.ActionProvider;
import org.openide.util.Lookup;

/**
 * New Breakpoint > Data with only a symbol name given: OK takes the symbol's address from the
 * loaded image, and the project's debug session on the simulator halts where the program accesses
 * the variable.
 */
class DataBreakpointPanelTest {

    @Test
    void aDataBreakpointGivenBySymbolNameHaltsAtTheVariable(@TempDir File dir) throws Exception {
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        // the test project with its pic16 configuration made one of a prebuilt image of main.c
        Files.copy(MdbDebugger.class.getResourceAsStream("main.c"), dir.toPath().resolve("main.c"));
        Files.copy(MdbDebugger.class.getResourceAsStream("prog.elf"), dir.toPath().resolve("prog.elf"));
        MakeProject project = TestProject.open(dir, "prog.elf");
        // Made the main project before the panel is created, since the panel is given no project
        // of its own.
        OpenProjects.getDefault().setMainProject(project);
        // the image loaded into the project's device, as a Build loads it: its symbols are known
        Loader loader = project.getLookup().lookup(AssemblyProvider.class).getAssembly().getLookup().lookup(Loader.class);
        // Load returns 0 on success. Without a loaded image, the symbol would have no address for
        // OK to take.
        assertEquals(0, loader.Load(new ArrayList<>(List.of(new File(dir, "prog.elf").getPath())), null, true, null));

        // the symbol typed, no address, OK
        assertTrue(DataBreakpointPanel.createDataBreakpointPanel("count", false).ok());
        // The panel's OK adds the breakpoint to the manager, so it is taken from there.
        DataBreakpoint bp = (DataBreakpoint) Arrays.stream(DebuggerManager.getDebuggerManager().getBreakpoints())
                .filter(b -> b instanceof DataBreakpoint).findFirst().orElseThrow();
        assertEquals("count", bp.getSymbol());
        // The address is kept as a decimal string: 0x20 is 32.
        assertEquals("32", bp.getAddress());            // count is at 0x20

        // the session on the simulator halts where tick() accesses count
        project.getLookup().lookup(ActionProvider.class).invokeAction(ActionProvider.COMMAND_DEBUG, Lookup.EMPTY);
        TestProject.waitFor(() -> DebuggerManager.getDebuggerManager().getSessions().length == 1
                && DebuggerManager.getDebuggerManager().getSessions()[0].getCurrentEngine() != null);
        Session session = DebuggerManager.getDebuggerManager().getSessions()[0];
        MdbDebugger debugger = session.getCurrentEngine().lookupFirst(null, MdbDebugger.class);
        // the halted frame is built after the state change
        TestProject.waitFor(() -> debugger.getState() == MCDebugger.State.STOPPED && debugger.getCurrentCallStackFrame() != null);
        assertEquals("tick", debugger.getCurrentCallStackFrame().getFunctionName());

        // The manager is global to the JVM, so the breakpoint is removed before the session ends.
        DebuggerManager.getDebuggerManager().removeBreakpoint(bp);
        session.kill();
        TestProject.waitFor(() -> DebuggerManager.getDebuggerManager().getSessions().length == 0);
    }
}

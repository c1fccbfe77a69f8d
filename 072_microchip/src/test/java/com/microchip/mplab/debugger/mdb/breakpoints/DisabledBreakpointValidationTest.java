/*
 * Loads prog.elf into the project's device so that the data breakpoint panel can resolve the
 * symbol count, then disables that breakpoint and adds two event breakpoints with no control point
 * yet. Enabling each event breakpoint must give it control point info for this project. A debug
 * session is then started, halted and continued, and each state is waited on, so validation runs
 * both at session start and at the Continue. The data breakpoint must come out still disabled, and
 * all breakpoints are removed afterwards because they live in the global debugger manager.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.TestProject;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.loader.Loader;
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
 * A data breakpoint on count, disabled (as the Breakpoints view's check box disables it), beside
 * the sleep and watchdog event breakpoints as New Breakpoint > Event makes them (no control point
 * yet): the event breakpoints get their control points, the breakpoints are validated as the
 * project's debug session starts and at a Continue, and the session runs.
 */
class DisabledBreakpointValidationTest {

    @Test
    void aDisabledDataBreakpointAndNewEventBreakpointsAreValidated(@TempDir File dir) throws Exception {
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        Files.copy(MdbDebugger.class.getResourceAsStream("main.c"), dir.toPath().resolve("main.c"));
        Files.copy(MdbDebugger.class.getResourceAsStream("prog.elf"), dir.toPath().resolve("prog.elf"));
        MakeProject project = TestProject.open(dir, "prog.elf");
        OpenProjects.getDefault().setMainProject(project);
        Loader loader = project.getLookup().lookup(AssemblyProvider.class).getAssembly().getLookup().lookup(Loader.class);
        // Load returns 0 on success; its path list is passed as a mutable ArrayList.
        assertEquals(0, loader.Load(new ArrayList<>(List.of(new File(dir, "prog.elf").getPath())), null, true, null));
        // The project directory path is the key under which each breakpoint keeps its control
        // point info for this project.
        String projID = project.getProjectDirectory().getPath();
        DebuggerManager dm = DebuggerManager.getDebuggerManager();

        assertTrue(DataBreakpointPanel.createDataBreakpointPanel("count", false).ok());
        DataBreakpoint data = (DataBreakpoint) Arrays.stream(dm.getBreakpoints())
                .filter(b -> b instanceof DataBreakpoint).findFirst().orElseThrow();
        // Disabled after the panel created it, so validation has to cope with a disabled
        // breakpoint that already has an address.
        data.disable();
        EventBreakpoint[] events = {new EventSleepBreakpoint(), new EventWatchdogBreakpoint()};
        for (EventBreakpoint event : events) {
            // Null info stands for a breakpoint that has no control point yet, as New Breakpoint >
            // Event leaves it.
            event.setProjectControlUUIDInfo(projID, null);
            dm.addBreakpoint(event);
            event.enable();
            // Enabling is what must give the breakpoint its control point info.
            assertNotNull(event.getProjectControlUUIDInfo(projID));
        }

        project.getLookup().lookup(ActionProvider.class).invokeAction(ActionProvider.COMMAND_DEBUG, Lookup.EMPTY);
        TestProject.waitFor(() -> dm.getSessions().length == 1 && dm.getSessions()[0].getCurrentEngine() != null);
        Session session = dm.getSessions()[0];
        MdbDebugger debugger = session.getCurrentEngine().lookupFirst(null, MdbDebugger.class);
        // Waiting for RUNNING rather than STOPPED: no enabled breakpoint here is expected to halt
        // the session.
        TestProject.waitFor(() -> debugger.getState() == MCDebugger.State.RUNNING);
        debugger.halt();
        TestProject.waitFor(() -> debugger.getState() == MCDebugger.State.STOPPED);
        // The Continue triggers a second validation, this time on a halted session.
        debugger.cont();
        TestProject.waitFor(() -> debugger.getState() == MCDebugger.State.RUNNING);
        // Neither validation may have turned the disabled data breakpoint back on.
        assertFalse(data.isEnabled());

        // The session ends first; the breakpoints are then removed so that later tests in this JVM
        // do not see them.
        session.kill();
        TestProject.waitFor(() -> dm.getSessions().length == 0);
        dm.removeBreakpoint(data);
        for (EventBreakpoint event : events) {
            dm.removeBreakpoint(event);
        }
    }
}

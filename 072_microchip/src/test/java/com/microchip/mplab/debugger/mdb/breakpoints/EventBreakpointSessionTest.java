package com.microchip.mplab.debugger.mdb.breakpoints;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.TestProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Session;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.project.ActionProvider;
import org.openide.util.Lookup;

/**
 * A sleep event breakpoint made in the IDE (as New Breakpoint > Event's OK makes it: the project
 * named, no control point yet) gets its control point, and the project's debug session on the
 * simulator halts at the SLEEP instruction.
 */
class EventBreakpointSessionTest {

    @Test
    void aSleepEventBreakpointHaltsTheSession(@TempDir File dir) throws Exception {
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        // the test project's pic16 configuration with a prebuilt image: movlw 5; sleep; goto 2
        Files.writeString(dir.toPath().resolve("sleep.hex"), ":0600000005306300022838\n:00000001FF\n");
        MakeProject project = TestProject.open(dir, "sleep.hex");
        OpenProjects.getDefault().setMainProject(project);

        EventSleepBreakpoint bp = new EventSleepBreakpoint();
        // The project is named, with null info, as the event dialog's OK leaves it.
        bp.setProjectControlUUIDInfo(project.getProjectDirectory().getPath(), null);
        DebuggerManager.getDebuggerManager().addBreakpoint(bp);
        // Enabling after adding gives the breakpoint its control point.
        bp.enable();

        project.getLookup().lookup(ActionProvider.class).invokeAction(ActionProvider.COMMAND_DEBUG, Lookup.EMPTY);
        TestProject.waitFor(() -> DebuggerManager.getDebuggerManager().getSessions().length == 1
                && DebuggerManager.getDebuggerManager().getSessions()[0].getCurrentEngine() != null);
        Session session = DebuggerManager.getDebuggerManager().getSessions()[0];
        MdbDebugger debugger = session.getCurrentEngine().lookupFirst(null, MdbDebugger.class);
        // The PC must also be past 0, so a halt counts only once the program has run.
        TestProject.waitFor(() -> debugger.getState() == MCDebugger.State.STOPPED && debugger.getCurrentPC() > 0);
        // The SLEEP is at address 1, so the halt may show it or the next address, 2.
        assertTrue(debugger.getCurrentPC() <= 2, "PC " + debugger.getCurrentPC());

        // The manager is global, so the breakpoint is removed before the session ends.
        DebuggerManager.getDebuggerManager().removeBreakpoint(bp);
        session.kill();
        TestProject.waitFor(() -> DebuggerManager.getDebuggerManager().getSessions().length == 0);
    }
}

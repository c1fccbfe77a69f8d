package com.microchip.mplab.debugger.mdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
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
 * Step Out in main, the outermost frame, has nowhere to return to: the debugger refuses it with
 * its message and the session stays halted where it was, and steps on from there.
 */
class StepOutSessionTest {

    @Test
    void aRefusedStepOutKeepsTheSessionHalted(@TempDir File dir) throws Exception {
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        // the module system starts first, as in the host (see MdbSessionTest)
        Lookup.getDefault().lookup(ModuleInfo.class);
        Files.copy(getClass().getResourceAsStream("main.c"), dir.toPath().resolve("main.c"));
        Files.copy(getClass().getResourceAsStream("prog.elf"), dir.toPath().resolve("prog.elf"));
        // Writes the same prebuilt-image configuration that MdbSessionTest writes inline, and
        // opens the project.
        MakeProject project = TestProject.open(dir, "prog.elf");
        // a break at address 2, main.c line 12 (tick();), in main
        ControlPointMediator cpm = project.getLookup().lookup(AssemblyProvider.class).getAssembly().getLookup().lookup(ControlPointMediator.class);
        WritableControlPointStore store = cpm.getWritableControlPointStore();
        WritableControlPoint cp = store.getNewControlPoint();
        cp.setBreakType(ControlPoint.BreakType.PROGRAM);
        cp.setBreakAddress(2L);
        cp.setEnabled(true);
        // The same break at address 2, committed before Debug so the session halts in main.
        cpm.commitAndReleaseWritableControlPointStore(store);

        project.getLookup().lookup(ActionProvider.class).invokeAction(ActionProvider.COMMAND_DEBUG, Lookup.EMPTY);
        DebuggerManager dm = DebuggerManager.getDebuggerManager();
        TestProject.waitFor(() -> dm.getSessions().length == 1 && dm.getSessions()[0].getCurrentEngine() != null);
        Session session = dm.getSessions()[0];
        MdbDebugger debugger = session.getCurrentEngine().lookupFirst(null, MdbDebugger.class);
        // The frame is awaited too, because it is built after the state change.
        TestProject.waitFor(() -> debugger.getState() == MCDebugger.State.STOPPED && debugger.getCurrentCallStackFrame() != null);
        assertEquals(2, debugger.getCurrentPC());

        // State and PC are checked at once, with no wait. The refusal must have left both as they
        // were by the time stepOut returns.
        debugger.stepOut();
        assertEquals(MCDebugger.State.STOPPED, debugger.getState());
        assertEquals(2, debugger.getCurrentPC());
        // the session goes on: a step over the call stops at the next line (asked again while the
        // engine still reads the target, see MdbSessionTest)
        TestProject.waitFor(() -> {
            if (debugger.getCurrentPC() == 2) {
                debugger.stepOver();
            }
            // The step counts only once the session is STOPPED again at PC 3.
            return debugger.getCurrentPC() == 3 && debugger.getState() == MCDebugger.State.STOPPED;
        });
        // The refused Step Out ended no session.
        assertEquals(1, dm.getSessions().length);

        session.kill();
        TestProject.waitFor(() -> dm.getSessions().length == 0);
    }
}

/*
 * Gives the models tests a debugger halted at a chosen program address. debugTo copies prog.elf
 * into a temporary folder, opens it as a project, sets an enabled program breakpoint at that
 * address, starts a debug session and polls until the session stops there. end kills every session
 * and waits until none remain. Tests call debugTo first and end last, because the wait in debugTo
 * expects exactly one session and would keep polling if an earlier one were still open.
 */
package com.microchip.mplab.debugger.mdb.models;

import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.TestProject;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;

import java.io.File;
import java.nio.file.Files;

import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Session;
import org.netbeans.spi.project.ActionProvider;
import org.openide.modules.ModuleInfo;
import org.openide.util.Lookup;

/**
 * The debug session of the test project on prog.elf (see MdbSessionTest), halted at a program
 * breakpoint; one a test class (its JVM opens one project).
 */
final class HaltedSession {

    private HaltedSession() {
    }

    /**
     * The address is used both as the breakpoint's address and as the PC that the final wait
     * expects, so a halt anywhere else keeps that wait polling.
     */
    static MdbDebugger debugTo(File dir, long address) throws Exception {
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        // the module system starts first, as in the host (see MdbSessionTest)
        Lookup.getDefault().lookup(ModuleInfo.class);
        Files.copy(HaltedSession.class.getResourceAsStream("/com/microchip/mplab/debugger/mdb/prog.elf"), dir.toPath().resolve("prog.elf"));
        MakeProject project = TestProject.open(dir, "prog.elf");
        // The breakpoint goes through the ControlPointMediator of the project's assembly: a new
        // control point is filled in on the writable store and takes effect only when the store is
        // committed and released.
        ControlPointMediator cpm = project.getLookup().lookup(AssemblyProvider.class).getAssembly()
                .getLookup().lookup(ControlPointMediator.class);
        WritableControlPointStore store = cpm.getWritableControlPointStore();
        WritableControlPoint cp = store.getNewControlPoint();
        cp.setBreakType(ControlPoint.BreakType.PROGRAM);
        cp.setBreakAddress(address);
        cp.setEnabled(true);
        cpm.commitAndReleaseWritableControlPointStore(store);
        project.getLookup().lookup(ActionProvider.class).invokeAction(ActionProvider.COMMAND_DEBUG, Lookup.EMPTY);
        // The wait requires exactly one session with an engine, so the engine lookup below does
        // not index an empty session array.
        TestProject.waitFor(() -> DebuggerManager.getDebuggerManager().getSessions().length == 1
                && DebuggerManager.getDebuggerManager().getSessions()[0].getCurrentEngine() != null);
        MdbDebugger debugger = DebuggerManager.getDebuggerManager().getSessions()[0].getCurrentEngine().lookupFirst(null, MdbDebugger.class);
        TestProject.waitFor(() -> debugger.getState() == MCDebugger.State.STOPPED && debugger.getCurrentPC() == address
                && debugger.getCurrentCallStackFrame() != null);
        return debugger;
    }

    static void end() throws InterruptedException {
        for (Session session : DebuggerManager.getDebuggerManager().getSessions()) {
            session.kill();
        }
        TestProject.waitFor(() -> DebuggerManager.getDebuggerManager().getSessions().length == 0);
    }
}

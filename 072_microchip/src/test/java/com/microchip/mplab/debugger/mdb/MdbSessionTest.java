package com.microchip.mplab.debugger.mdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProjectFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Session;
import org.netbeans.spi.project.ActionProvider;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileUtil;
import org.openide.modules.ModuleInfo;
import org.openide.util.Lookup;

/**
 * A debug session on the simulator, started by the project's Debug action (its image loaded into
 * the project's device, then the debug action handed to the debugger's handler): it runs to a
 * breakpoint, shows its source line and function, steps over a call to the next line, shows the
 * variable the call changed, and ends.
 */
class MdbSessionTest {

    @Test
    void aSessionOnTheSimulatorBreaksStepsShowsAVariableAndEnds(@TempDir File dir) throws Exception {
        // Set before the project loads, so device support is looked up in the packs folder under
        // the working directory.
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        // The module system starts first, as in the host. Started by the first lookup of modules,
        // it came up at varying points, often on the event thread inside startDebugging, and the
        // lookups changing under the new session now and then lost the engine's start (state NONE).
        Lookup.getDefault().lookup(ModuleInfo.class);
        // The test project's folder is two levels above its configurations.xml
        // (folder/nbproject/configurations.xml), and util.c sits in that folder.
        Path prj = new File(getClass().getResource("/com/microchip/makegenerator/prj/nbproject/configurations.xml").toURI()).toPath().getParent().getParent();
        Files.createDirectories(dir.toPath().resolve("nbproject"));
        Files.copy(prj.resolve("util.c"), dir.toPath().resolve("util.c"));
        // the test project with its pic16 configuration made one of a prebuilt image: the debug
        // image of main.c (prog.s tells how it was made)
        Files.writeString(dir.toPath().resolve("nbproject/configurations.xml"), Files.readString(prj.resolve("nbproject/configurations.xml"))
                .replace("<conf name=\"pic16\" type=\"2\">", "<conf name=\"pic16\" type=\"4\">")
                .replace("<targetDevice>PIC16F877A</targetDevice>", "<targetDevice>PIC16F877A</targetDevice><prebuiltImage>prog.elf</prebuiltImage>"));
        // main.c goes beside the image. prog.elf is the file the configuration written above names
        // as the prebuilt image.
        Files.copy(getClass().getResourceAsStream("main.c"), dir.toPath().resolve("main.c"));
        Files.copy(getClass().getResourceAsStream("prog.elf"), dir.toPath().resolve("prog.elf"));
        // The state callbacks are left empty because the test never saves or deletes the project.
        MakeProject project = (MakeProject) new MakeProjectFactory().loadProject(FileUtil.toFileObject(dir), new ProjectState() {
            @Override
            public void markModified() {
            }

            @Override
            public void notifyDeleted() {
            }
        });
        // a break at address 2, main.c line 12 (tick();), set in the device's control point
        // mediator as the breakpoint persistence manager sets one
        Assembly assembly = project.getLookup().lookup(AssemblyProvider.class).getAssembly();
        ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
        WritableControlPointStore store = cpm.getWritableControlPointStore();
        WritableControlPoint cp = store.getNewControlPoint();
        cp.setBreakType(ControlPoint.BreakType.PROGRAM);
        cp.setBreakAddress(2L);
        cp.setEnabled(true);
        // The break is committed before the Debug action, so the session that starts runs to it.
        cpm.commitAndReleaseWritableControlPointStore(store);

        project.getLookup().lookup(ActionProvider.class).invokeAction(ActionProvider.COMMAND_DEBUG, Lookup.EMPTY);

        // The session and its engine appear only after invokeAction returns. Waiting for both
        // keeps getSessions()[0] and getCurrentEngine() from being read while still empty or null.
        waitFor(() -> DebuggerManager.getDebuggerManager().getSessions().length == 1
                && DebuggerManager.getDebuggerManager().getSessions()[0].getCurrentEngine() != null);
        Session session = DebuggerManager.getDebuggerManager().getSessions()[0];
        MdbDebugger debugger = session.getCurrentEngine().lookupFirst(null, MdbDebugger.class);
        // the frame is built by the engine's own listener of the state change, after it
        waitFor(() -> debugger.getState() == MCDebugger.State.STOPPED && debugger.getCurrentCallStackFrame() != null,
                () -> "state " + debugger.getState());
        assertEquals(2, debugger.getCurrentPC());
        assertEquals(12, debugger.getCurrentCallStackFrame().getLineNumber());
        assertEquals("main", debugger.getCurrentCallStackFrame().getFunctionName());

        // stepping over the call runs tick() (count 5 -> 6) and stops at the next line
        // (a step asked for while the engine still reads the target after the halt is not taken:
        // MCDebugger.StepOver acts from READY only; it is asked again, as a user would click again)
        waitFor(() -> {
            // A step is asked only while the PC is still 2. It is repeated until taken, and never
            // sent again once the PC has moved.
            if (debugger.getCurrentPC() == 2) {
                debugger.stepOver();
            }
            // PC 3 alone is not enough, because the frame is built after the state change; its
            // line is checked too.
            return debugger.getCurrentPC() == 3 && debugger.getCurrentCallStackFrame() != null
                    && debugger.getCurrentCallStackFrame().getLineNumber() == 11;
        }, () -> "pc " + debugger.getCurrentPC() + ", line " + (debugger.getCurrentCallStackFrame() == null
                ? null : debugger.getCurrentCallStackFrame().getLineNumber()));
        assertEquals(11, debugger.getCurrentCallStackFrame().getLineNumber());
        // After the step, count reads 6 (5 before tick() ran), shown as a two-digit hex string.
        assertEquals("0x06", debugger.getSymbolValue(debugger.evaluateSymbolInfo("count", false)));

        // The session leaves the manager asynchronously, so its removal is awaited before EXITED
        // is checked.
        session.kill();
        waitFor(() -> DebuggerManager.getDebuggerManager().getSessions().length == 0);
        assertEquals(MCDebugger.State.EXITED, debugger.getState());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, () -> null);
    }

    /**
     * Polls up to 300 times with 100 ms between, about 30 s in all. The condition is checked once
     * more after the loop, and the message is built only for a failure.
     */
    private static void waitFor(BooleanSupplier condition, Supplier<String> message) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), message);
    }
}

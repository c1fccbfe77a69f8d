package com.microchip.mplab.debugger.mdb.breakpoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProjectFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Session;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.project.ActionProvider;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileUtil;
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
        Path prj = new File(getClass().getResource("/com/microchip/makegenerator/prj/nbproject/configurations.xml").toURI()).toPath().getParent().getParent();
        Files.createDirectories(dir.toPath().resolve("nbproject"));
        Files.copy(prj.resolve("util.c"), dir.toPath().resolve("util.c"));
        Files.writeString(dir.toPath().resolve("nbproject/configurations.xml"), Files.readString(prj.resolve("nbproject/configurations.xml"))
                .replace("<conf name=\"pic16\" type=\"2\">", "<conf name=\"pic16\" type=\"4\">")
                .replace("<targetDevice>PIC16F877A</targetDevice>", "<targetDevice>PIC16F877A</targetDevice><prebuiltImage>prog.elf</prebuiltImage>"));
        Files.copy(MdbDebugger.class.getResourceAsStream("main.c"), dir.toPath().resolve("main.c"));
        Files.copy(MdbDebugger.class.getResourceAsStream("prog.elf"), dir.toPath().resolve("prog.elf"));
        MakeProject project = (MakeProject) new MakeProjectFactory().loadProject(FileUtil.toFileObject(dir), new ProjectState() {
            @Override
            public void markModified() {
            }

            @Override
            public void notifyDeleted() {
            }
        });
        OpenProjects.getDefault().open(new Project[]{project}, false);
        OpenProjects.getDefault().setMainProject(project);
        // the image loaded into the project's device, as a Build loads it: its symbols are known
        Loader loader = project.getLookup().lookup(AssemblyProvider.class).getAssembly().getLookup().lookup(Loader.class);
        assertEquals(0, loader.Load(new ArrayList<>(List.of(new File(dir, "prog.elf").getPath())), null, true, null));

        // the symbol typed, no address, OK
        assertTrue(DataBreakpointPanel.createDataBreakpointPanel("count", false).ok());
        DataBreakpoint bp = (DataBreakpoint) Arrays.stream(DebuggerManager.getDebuggerManager().getBreakpoints())
                .filter(b -> b instanceof DataBreakpoint).findFirst().orElseThrow();
        assertEquals("count", bp.getSymbol());
        assertEquals("32", bp.getAddress());            // count is at 0x20

        // the session on the simulator halts where tick() accesses count
        project.getLookup().lookup(ActionProvider.class).invokeAction(ActionProvider.COMMAND_DEBUG, Lookup.EMPTY);
        waitFor(() -> DebuggerManager.getDebuggerManager().getSessions().length == 1
                && DebuggerManager.getDebuggerManager().getSessions()[0].getCurrentEngine() != null);
        Session session = DebuggerManager.getDebuggerManager().getSessions()[0];
        MdbDebugger debugger = session.getCurrentEngine().lookupFirst(null, MdbDebugger.class);
        // the halted frame is built after the state change
        waitFor(() -> debugger.getState() == MCDebugger.State.STOPPED && debugger.getCurrentCallStackFrame() != null);
        assertEquals("tick", debugger.getCurrentCallStackFrame().getFunctionName());

        DebuggerManager.getDebuggerManager().removeBreakpoint(bp);
        session.kill();
        waitFor(() -> DebuggerManager.getDebuggerManager().getSessions().length == 0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}

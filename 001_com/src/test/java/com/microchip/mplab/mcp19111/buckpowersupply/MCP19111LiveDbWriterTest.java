package com.microchip.mplab.mcp19111.buckpowersupply;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.TestProject;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.IntUnaryOperator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Session;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.project.ActionProvider;
import org.openide.filesystems.FileUtil;
import org.openide.modules.ModuleInfo;
import org.openide.util.Lookup;

/**
 * The window's live write during a debug session of the MCP19111 project (its firmware image
 * fw.cof, made from fw.asm) on the simulator: the settings are written into the paused part's
 * registers and the firmware's set point variable, and it runs on with them.
 */
class MCP19111LiveDbWriterTest {

    @Test
    void settingsReachTheRunningTargetsRegisters(@TempDir File dir) throws Exception {
        // The packs folder is set before any module or project lookup, so the device packs are
        // found under the working directory.
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        Lookup.getDefault().lookup(ModuleInfo.class);
        Path from = new File(getClass().getResource("MCP19111/fw.asm").toURI()).toPath().getParent();
        Path prj = dir.toPath().resolve("MCP19111");
        // Files.walk lists a directory before its contents, so each directory is copied (created
        // empty) before the files that go into it.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, prj.resolve(from.relativize(p).toString()));
            }
        }
        Project project = ProjectManager.getDefault().findProject(FileUtil.toFileObject(prj.toFile()));
        OpenProjects.getDefault().open(new Project[]{project}, false);
        OpenProjects.getDefault().setMainProject(project);
        MCP19111View view = new MCP19111View();
        DebugEventHandler events = DebugEventHandler.getEventHandler();
        // Starts the debug session the same way the IDE's Debug action does.
        project.getLookup().lookup(ActionProvider.class).invokeAction(ActionProvider.COMMAND_DEBUG, Lookup.EMPTY);
        // RUN means the firmware has been loaded and started.
        TestProject.waitFor(() -> events.m_toolEventState == ToolEvent.EVENTS.RUN);
        // Takes the first session, which assumes the debug action started the only one.
        Session session = DebuggerManager.getDebuggerManager().getSessions()[0];
        MdbDebugger debugger = session.getCurrentEngine().lookupFirst(null, MdbDebugger.class);
        // the write is made on the paused part once the firmware has set PR2 up (its first five
        // instructions, which a loaded machine takes a while to reach)
        Thread.sleep(1000);
        // Registers can only be written while the part is halted.
        debugger.halt();
        TestProject.waitFor(() -> events.m_toolEventState == ToolEvent.EVENTS.HALT);

        MCP19111 part = new MCP19111();
        part.set(MCP19111.OVCCON, 0x2A);
        part.set(MCP19111.PR2, 0x07);
        // The write goes to the halted part; PR2 and OVCCON are the only settings changed from the
        // part's defaults.
        view.m_dBWriter.startWriteSFRs(part);
        // the writer stops listening when the part runs on after the write
        TestProject.waitFor(() -> !Arrays.asList(events.pcs.getPropertyChangeListeners()).contains(view.m_dBWriter));
        Thread.sleep(1000); // the firmware's loop copies the set point into OVCCON

        debugger.halt();
        TestProject.waitFor(() -> events.m_toolEventState == ToolEvent.EVENTS.HALT);
        // The simulator's file registers as the IDE caches them.
        VirtualMemory fileRegisters = ((MemoryModel) events.mplabLookup(FileRegisters.class)).GetVirtualMemory();
        // Refreshed after the halt, so the reads below see the target's current values and not the
        // cache.
        fileRegisters.RefreshFromTarget(0, MCP19111.FILE_REG_MEMORY_SIZE);
        byte[] value = new byte[1];
        // -1 marks a failed read. value[0] is a signed byte, so only expected values below 0x80
        // compare correctly, as they do here.
        IntUnaryOperator read = address -> fileRegisters.Read(address, 1, value) == 1 ? value[0] : -1;
        assertEquals(0x2A, read.applyAsInt(0x70));      // m_OVCCON_target
        assertEquals(0x2A, read.applyAsInt(0x19));      // OVCCON, copied by the firmware's loop
        assertEquals(0x07, read.applyAsInt(0x11));      // PR2, written over the firmware's 0x13

        // The session is killed and waited for, so no session is left behind for a later test.
        session.kill();
        TestProject.waitFor(() -> DebuggerManager.getDebuggerManager().getSessions().length == 0);
    }
}

/*
 * Drives the command-line debugger API directly, with no project: it finds the tool whose metadata
 * is named Simulator, connects to it as a debugger and programs a small hex image. The control
 * point mediator's emulation capabilities are then checked, since the event breakpoint dialog
 * enables its check boxes from them. A new control point of type OTHER must refuse the clock
 * switch event at once, with the fail type and the bundle message keyed by that type's name, yet
 * still accept the sleep event. After the store is committed the target runs and is polled until
 * it halts at or before address 2.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorException;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The event breakpoints on the simulated PIC16F877A, as the event breakpoint dialog's control
 * point reaches the debug tool: the simulator offers the sleep event and halts at a SLEEP
 * instruction; it lacks the clock switch event, which the mediator refuses with its message.
 */
public class EventBreakpointSimulatorTest {

    @Test
    void sleepEventHaltsAndClockSwitchIsRefused(@TempDir File dir) throws Exception {
        // A relative packs folder, resolved against the JVM's working directory.
        System.setProperty("packslib.packsfolder", "packs");
        File hex = new File(dir, "sleep.hex");
        // movlw 5; sleep; goto 2
        Files.writeString(hex.toPath(), ":0600000005306300022838\n:00000001FF\n");
        CmdDebugger dbg = new CmdDebugger("PIC16F877A", null);
        PlatformToolMeta sim = null;
        // If several tools share the name, the last one found is kept; if none does, the
        // assertNotNull below fails.
        for (PlatformToolMeta m : PlatformToolMetaManager.getAllTools()) {
            if (m.getName().equals("Simulator")) {
                sim = m;
            }
        }
        assertNotNull(sim);
        dbg.setTool(sim.getConfigurationObjectID(), sim.getClassName(), sim.getFlavor(), "");
        dbg.setConnectionType(Debugger.CONNECTION_TYPE.DEBUGGER);
        // connect and program each report success as a boolean, so a failed step stops the test
        // here.
        assertTrue(dbg.connect(Debugger.CONNECTION_TYPE.DEBUGGER));
        assertTrue(dbg.program(hex.getPath()));

        ControlPointMediator cpm = dbg.getAssembly().getLookup().lookup(ControlPointMediator.class);
        EmulationCapabilities ec = cpm.getEmulationCapabilities();
        // What the dialog offers: its check boxes are enabled by these.
        assertTrue(ec.getBreakOnSleepSupported());
        assertFalse(ec.getBreakOnClockswitchSupported());

        // Points are only edited through a writable store; they reach the tool when the store is
        // committed and released below.
        WritableControlPointStore wcps = cpm.getWritableControlPointStore();
        WritableControlPoint wcp = wcps.getNewControlPoint();
        wcp.setBreakType(ControlPoint.BreakType.OTHER);
        // The refusal happens when the flag is set, not later at commit.
        ControlPointMediatorException refused = assertThrows(ControlPointMediatorException.class,
                () -> wcp.setBreakOnClockswitch(true));
        assertEquals(ControlPointMediatorException.FailType.CLOCKSWITCH_BPS_NOT_ALLOWED, refused.getType());
        // The message must be exactly the bundle entry whose key is the fail type's name.
        assertEquals(ResourceBundle.getBundle("com/microchip/mplab/mdbcore/ControlPointMediator/Bundle")
                .getString("CLOCKSWITCH_BPS_NOT_ALLOWED"), refused.getMessage());
        // The refused flag leaves the same point usable for the sleep event.
        wcp.setBreakOnSleep(true);
        wcp.setEnabled(true);
        cpm.commitAndReleaseWritableControlPointStore(wcps);

        dbg.run();
        // Polls up to 5 s (100 × 50 ms); the assertion below fails if the target never halts.
        for (int i = 0; i < 100 && dbg.getTargetState() != ToolEvent.EVENTS.HALT; i++) {
            Thread.sleep(50);
        }
        assertEquals(ToolEvent.EVENTS.HALT, dbg.getTargetState());
        // Halted at the SLEEP (address 1), where the device would otherwise sleep on, running.
        assertTrue(dbg.getPC() <= 2, "PC " + dbg.getPC());
        // Disconnecting ends the connection to the simulator that connect opened.
        dbg.disconnect();
    }
}

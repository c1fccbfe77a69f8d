package com.microchip.mplab.mdbcore.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The peripherals of the baseline PIC10F200 and of the other mid-range devices on the simulator,
 * through the debugger command line's CmdDebugger: Timer0 counts, the watchdog resets (STATUS TO =
 * 0) unless CLRWDT runs, a port drives its pin.
 */
public class OtherMidrangeAndBaselinePeripheralsTest {

    // PIC10F200: option 0xD0 (T0CS = 0, PSA = 0, 1:2 on TMR0, so the watchdog runs at 18 ms);
    // GP0 an output through TRIS, GPIO = 1; then incf 0x10 in a loop. The configuration word
    // keeps WDTE on.
    static final String BASELINE = ":10000000D00C02000E0C0600010C2600B002060AFD\n:021FFE00EF0FE3\n:00000001FF\n";
    // the same with clrwdt in the loop
    static final String BASELINE_CLRWDT = ":10000000D00C02000E0C0600010C26000400B00209\n"
            + ":02001000060ADE\n:021FFE00EF0FE3\n:00000001FF\n";

    static CmdDebugger start(File dir, String device, String hex) throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        File file = new File(dir, "prog.hex");
        Files.writeString(file.toPath(), hex);
        CmdDebugger dbg = new CmdDebugger(device, null);
        PlatformToolMeta sim = null;
        for (PlatformToolMeta m : PlatformToolMetaManager.getAllTools()) {
            if (m.getName().equals("Simulator")) {
                sim = m;
            }
        }
        assertNotNull(sim);
        dbg.setTool(sim.getConfigurationObjectID(), sim.getClassName(), sim.getFlavor(), "");
        dbg.setConnectionType(Debugger.CONNECTION_TYPE.DEBUGGER);
        assertTrue(dbg.connect(Debugger.CONNECTION_TYPE.DEBUGGER));
        assertTrue(dbg.program(file.getPath()));
        return dbg;
    }

    static int ram(CmdDebugger dbg, long address) {
        return dbg.readMemory(CmdDebugger.MEMORY_TYPE.RAM, address, 1)[0] & 0xFF;
    }

    static void runFor(CmdDebugger dbg, int ms) throws Exception {
        dbg.run();
        Thread.sleep(ms);
        dbg.halt();
    }

    static Simulator simulator(CmdDebugger dbg) {
        return dbg.getAssembly().getLookup().lookup(Simulator.class);
    }

    @Test
    void baselineTimer0CountsAndTheWatchdogResets(@TempDir File dir) throws Exception {
        CmdDebugger dbg = start(dir, "PIC10F200", BASELINE);
        assertTrue(simulator(dbg).getDataStore().getProcessor().getPeripheralSet().HasPeripheral("TMR0"));
        for (int i = 0; i < 20; i++) {
            dbg.stepIn();
        }
        assertTrue(ram(dbg, 0x01) >= 5, "TMR0 " + ram(dbg, 0x01));
        assertEquals(0x10, ram(dbg, 0x03) & 0x10);
        runFor(dbg, 1500);
        assertEquals(0, ram(dbg, 0x03) & 0x10, "STATUS " + ram(dbg, 0x03));
        dbg.disconnect();
    }

    @Test
    void baselineClrwdtKeepsTheWatchdogOffAndGpioDrivesItsPin(@TempDir File dir) throws Exception {
        CmdDebugger dbg = start(dir, "PIC10F200", BASELINE_CLRWDT);
        runFor(dbg, 1500);
        assertEquals(0x10, ram(dbg, 0x03) & 0x10, "STATUS " + ram(dbg, 0x03));
        PinSet pins = simulator(dbg).getDataStore().getProcessor().getPinSet();
        assertEquals(Pin.PinState.HIGH, pins.getPin("GP0").get());
        assertEquals(Pin.PinState.LOW, pins.getPin("GP1").get());
        dbg.disconnect();
    }
}

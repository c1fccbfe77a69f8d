/*
 * Connects a CmdDebugger for PIC16F877A to the tool named Simulator, programs a four-instruction
 * hex file, and attaches an observer to the file registers' physical memory over a range table
 * built from 0x20 and 0x10. After two single-instruction steps, a MEMORY_CHANGED event must cover
 * 0x20 and the register must read 5.
 */
package com.microchip.mplab.mdbcore.memory.memories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The memory windows follow the simulated target: an observer attached to the file registers'
 * physical memory over a view's range, as 118's MCHPMemory attaches a window's MemoryObserver,
 * hears MEMORY_CHANGED over the changed register when the simulated PIC16F877A (file registers
 * in one unlogged buffer) halts after a step, without reattaching.
 */
public class SimulatorHaltNotifyTest {

    @Test
    void aStepNotifiesTheChangedFileRegister(@TempDir File dir) throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        File hex = new File(dir, "loop.hex");
        // movlw 5; movwf 0x20; incf 0x20,f; goto 2
        Files.writeString(hex.toPath(), ":080000000530A000A00A02284F\n:00000001FF\n");
        CmdDebugger dbg = new CmdDebugger("PIC16F877A", null);
        PlatformToolMeta sim = null;
        // The loop keeps the last tool named Simulator. If none matches, sim stays null and the
        // assertion below stops the test before setTool.
        for (PlatformToolMeta m : PlatformToolMetaManager.getAllTools()) {
            if (m.getName().equals("Simulator")) {
                sim = m;
            }
        }
        assertNotNull(sim);
        dbg.setTool(sim.getConfigurationObjectID(), sim.getClassName(), sim.getFlavor(), "");
        dbg.setConnectionType(Debugger.CONNECTION_TYPE.DEBUGGER);
        assertTrue(dbg.connect(Debugger.CONNECTION_TYPE.DEBUGGER));
        assertTrue(dbg.program(hex.getPath()));

        MemoryModel model = (MemoryModel) dbg.getAssembly().getLookup().lookup(FileRegisters.class);
        PhysicalMemory mem = model.GetPhysicalMemory();
        // The table is built with the model's own word size and word increment, and its ranges are
        // what Attach receives below.
        MemoryRangeTable view = new MemoryRangeTable(model.WordSize(), model.WordIncrement());
        view.Add(0x20, 0x10);
        List<Long> changed = new CopyOnWriteArrayList<>();
        // The observer records only the start address of each range in MEMORY_CHANGED events. A
        // CopyOnWriteArrayList lets the observer add entries while the test thread reads the list.
        mem.Attach(what -> {
            MemoryEvent e = (MemoryEvent) what;
            if (e.EventType() == MemoryEvent.EVENTS.MEMORY_CHANGED) {
                for (MemoryRange r : e.AffectedAddresses()) {
                    changed.add(r.Address());
                }
            }
        }, view.GetMemoryRanges());

        // Following the hex comment, the first step loads 5 into W and the second writes it to
        // 0x20. contains matches start addresses only, and the literal must be a Long for the
        // boxed comparison to succeed.
        dbg.stepInstr(1);
        dbg.stepInstr(1);
        assertTrue(changed.contains(0x20L), changed.toString());
        // ReadWord is compared with 5L, so the word read back must equal 5 exactly, with no other
        // bits set.
        assertEquals(5L, mem.ReadWord(0x20));
        dbg.disconnect();
    }
}

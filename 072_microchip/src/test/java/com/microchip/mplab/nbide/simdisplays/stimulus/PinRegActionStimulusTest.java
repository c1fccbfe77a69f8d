package com.microchip.mplab.nbide.simdisplays.stimulus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.debugger.mdb.TestProject;
import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.mdbcore.simulator.Simulator;
import com.microchip.mplab.mdbcore.simulator.scl.SCLTOKEN;
import com.microchip.mplab.nbide.simdisplays.stimulus.ui.PinRegActionPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stimulus window's Pin/Register Actions page, loaded from a workbook section, drives the
 * simulated PIC16F877A: its generated SCL sets FSR at the cycle the row gives, to the value typed
 * into the row's cell.
 */
public class PinRegActionStimulusTest {

    @Test
    void aRegisterActionSetsTheRegisterAtItsCycle(@TempDir File dir) throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        File hex = new File(dir, "loop.hex");
        // movlw 5; movwf 0x20; incf 0x20,f; goto 2
        Files.writeString(hex.toPath(), ":080000000530A000A00A02284F\n:00000001FF\n");

        CmdDebugger dbg = new CmdDebugger("PIC16F877A", null);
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
        assertTrue(dbg.program(hex.getPath()));

        Simulator simulator = dbg.getAssembly().getLookup().lookup(Simulator.class);
        StimulusController ctrl = new StimulusController(simulator, simulator.getDataStore());
        JTextField status = new JTextField();
        ctrl.setStatusArea(status);
        // As the stimulus window does: create the page, then update it with the controller.
        PinRegActionPanel page = new PinRegActionPanel(ctrl);
        page.update(ctrl);
        // One row: at cycle 5, FSR gets 0x5A.
        page.loadSetup(new BufferedReader(new StringReader(
                "## PINREGACTIONS\ncyc\nNo Repeat\nFSR\n--\n5\n5A\n--\n&\n")), "v2.00.01");
        // The value typed into the cell replaces it; the model reads the text in FSR's radix (hex).
        JTable table = TestProject.findTable(page);
        assertTrue(table.editCellAt(0, 1));
        ((JTextField) table.getEditorComponent()).setText("3C");
        assertTrue(table.getCellEditor().stopCellEditing());

        StringBuilder scl = new StringBuilder("testbench for \"pic16f877a\" is").append(SCLTOKEN.EOL)
                .append("begin").append(SCLTOKEN.EOL);
        page.ToSCL(scl, 1);
        scl.append("end testbench;").append(SCLTOKEN.EOL);
        assertTrue(ctrl.AttachSCLBuf(scl), status.getText() + "\n" + scl);

        // The process starts on cycle 1 and writes FSR 5 cycles later, on cycle 6: steps 1-4
        // (movlw, movwf, incf, two-cycle goto) end on cycle 5, step 5 runs cycle 6.
        for (int i = 0; i < 4; i++) {
            assertTrue(dbg.stepIn());
        }
        assertEquals(0, dbg.readMemory(CmdDebugger.MEMORY_TYPE.RAM, 0x04, 1)[0] & 0xFF, scl.toString());
        assertTrue(dbg.stepIn());
        assertEquals(0x3C, dbg.readMemory(CmdDebugger.MEMORY_TYPE.RAM, 0x04, 1)[0] & 0xFF, scl.toString());
        dbg.disconnect();
    }
}

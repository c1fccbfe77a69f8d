/*
 * Both tests run on a simulated PIC16F877A with a small loop programmed. They type "zz" into a
 * value cell and check that the target memory is unchanged. The config bits model must also keep
 * the cell's text, while the SFR model must leave the register at the value written just before.
 */
package com.microchip.mplab.nbide.displays.models;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.nbide.displays.cell.TCellPos;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The memory windows' models on the simulated PIC16F877A: text that is not hex, typed into a
 * value cell, leaves the target and the cell as they were. Runs where a display is (e.g. under
 * xvfb-run); skipped headless.
 */
public class NotHexEntryTest {

    /**
     * Skips the test when there is no display. The tool named "Simulator" is chosen; if several
     * match, the last one wins, and if none matches, setTool is not called.
     */
    private static CmdDebugger simulator(File dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        System.setProperty("packslib.packsfolder", "packs");
        File hex = new File(dir, "loop.hex");
        // movlw 5; movwf 0x20; incf 0x20,f; goto 2
        Files.writeString(hex.toPath(), ":080000000530A000A00A02284F\n:00000001FF\n");
        CmdDebugger dbg = new CmdDebugger("PIC16F877A", null);
        for (PlatformToolMeta m : PlatformToolMetaManager.getAllTools()) {
            if (m.getName().equals("Simulator")) {
                dbg.setTool(m.getConfigurationObjectID(), m.getClassName(), m.getFlavor(), "");
            }
        }
        dbg.setConnectionType(Debugger.CONNECTION_TYPE.DEBUGGER);
        assertTrue(dbg.connect(Debugger.CONNECTION_TYPE.DEBUGGER));
        assertTrue(dbg.program(hex.getPath()));
        return dbg;
    }

    @Test
    void aConfigWordValueThatIsNotHexWritesNothing(@TempDir File dir) throws Exception {
        CmdDebugger dbg = simulator(dir);
        TableModelKind kind = new TableModelKind();
        kind.setModelKind(TableModelKind.eModelKind.eCCfgBits);
        TModelConfigBits model = new TModelConfigBits(new JXTable(), dbg.getAssembly(), kind, null);
        // The value column's index comes from the enum's ordinal.
        int col = TModelConfigBits.eColConfigDefines.colValue.ordinal();
        // The rows are built by a worker thread.
        for (int i = 0; i < 100 && (model.getRowCount() == 0 || "".equals(model.getValueAt(0, col))); i++) {
            // The loop polls at most 100 times at 100 ms, 10 seconds in all, until the first row
            // exists and its value is not empty.
            Thread.sleep(100);
        }
        // These two CONFIG bytes are read before the edit, so the same read after it can show
        // nothing was written.
        byte[] word = dbg.readMemory(CmdDebugger.MEMORY_TYPE.CONFIG, 0x2007, 2);
        String[] shown = new String[1];
        // updateCellEditing runs on the event thread. Its result is passed out through the array,
        // because a lambda cannot assign a local variable.
        SwingUtilities.invokeAndWait(() -> shown[0] = model.updateCellEditing("zz", 0, col));

        assertArrayEquals(word, dbg.readMemory(CmdDebugger.MEMORY_TYPE.CONFIG, 0x2007, 2));
        // The returned text is the cell as shown after the edit, so the value that was there
        // stays.
        assertEquals("3FFF", shown[0]);
        dbg.disconnect();
    }

    @Test
    void registerTextThatIsNotHexLeavesTheRegister(@TempDir File dir) throws Exception {
        CmdDebugger dbg = simulator(dir);
        TableModelKind kind = new TableModelKind();
        kind.setModelKind(TableModelKind.eModelKind.eCSFR);
        TModelSFR model = new TModelSFR(new JXTable(), dbg.getAssembly(), kind);
        // The rows are built on a worker thread and then on the event thread.
        for (int i = 0; i < 200 && model.getRowCount() == 0; i++) {
            // The loop polls up to 200 times, 20 seconds in all. The empty invokeAndWait lets the
            // event thread's queued row building finish before the row count is checked again.
            Thread.sleep(100);
            EventQueue.invokeAndWait(() -> { });
        }
        TCellPos pos = model.getPosFromAddress(0x04);   // FSR
        assertEquals(0x04, model.getAddressFromPos(pos));
        // Writing "5A" first gives the register a known value, which the rejected "zz" must then
        // leave alone.
        model.updateCellEditing("5A", pos.row, pos.col);
        model.updateCellEditing("zz", pos.row, pos.col);

        assertEquals(0x5A, dbg.readMemory(CmdDebugger.MEMORY_TYPE.RAM, 0x04, 1)[0] & 0xFF);
        dbg.disconnect();
    }
}

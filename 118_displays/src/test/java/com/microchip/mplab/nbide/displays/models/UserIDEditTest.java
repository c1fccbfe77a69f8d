/*
 * Connects the simulator to a device, builds the user ID model, and checks the text that
 * updateCellEditing returns for a typed value. On PIC16F877A, with a loop programmed, "123" comes
 * back with leading zeros filled in. On PIC32MX250F128B, with only a connection, "ABCD" comes back
 * with its high and low bytes in the order typed.
 */
package com.microchip.mplab.nbide.displays.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The user ID window's model on the simulated PIC16F877A: a value typed with fewer digits than the
 * cell shows is written as typed, its leading zeros filled in. Runs where a display is (e.g.
 * under xvfb-run); skipped headless.
 */
public class UserIDEditTest {

    @Test
    void aShortValueIsWrittenAsTyped(@TempDir File dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        System.setProperty("packslib.packsfolder", "packs");
        File hex = new File(dir, "loop.hex");
        Files.writeString(hex.toPath(), ":080000000530A000A00A02284F\n:00000001FF\n");
        CmdDebugger dbg = new CmdDebugger("PIC16F877A", null);
        // The tool named "Simulator" is chosen, and the last match wins if there are several.
        for (PlatformToolMeta m : PlatformToolMetaManager.getAllTools()) {
            if (m.getName().equals("Simulator")) {
                dbg.setTool(m.getConfigurationObjectID(), m.getClassName(), m.getFlavor(), "");
            }
        }
        dbg.setConnectionType(Debugger.CONNECTION_TYPE.DEBUGGER);
        assertTrue(dbg.connect(Debugger.CONNECTION_TYPE.DEBUGGER));
        assertTrue(dbg.program(hex.getPath()));

        TableModelKind kind = new TableModelKind();
        kind.setModelKind(TableModelKind.eModelKind.eCUserID);
        // Row 0, column 1 is the cell that both tests edit.
        TModelUserID model = new TModelUserID(new JXTable(), dbg.getAssembly(), kind);
        // four 7-bit words, shown without padding: 00 00 01 23
        assertEquals("0x00123", model.updateCellEditing("123", 0, 1));
        dbg.disconnect();
    }

    @Test
    void aPic32HighByteIsShownAsWritten() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        System.setProperty("packslib.packsfolder", "packs");
        // Nothing is programmed for this device; the test only connects before editing the user
        // ID.
        CmdDebugger dbg = new CmdDebugger("PIC32MX250F128B", null);
        for (PlatformToolMeta m : PlatformToolMetaManager.getAllTools()) {
            if (m.getName().equals("Simulator")) {
                dbg.setTool(m.getConfigurationObjectID(), m.getClassName(), m.getFlavor(), "");
            }
        }
        dbg.setConnectionType(Debugger.CONNECTION_TYPE.DEBUGGER);
        assertTrue(dbg.connect(Debugger.CONNECTION_TYPE.DEBUGGER));

        TableModelKind kind = new TableModelKind();
        kind.setModelKind(TableModelKind.eModelKind.eCUserID);
        TModelUserID model = new TModelUserID(new JXTable(), dbg.getAssembly(), kind);
        // one 16-bit user ID whose bytes are 0xCD and 0xAB
        assertEquals("0xABCD", model.updateCellEditing("ABCD", 0, 1));
        dbg.disconnect();
    }
}

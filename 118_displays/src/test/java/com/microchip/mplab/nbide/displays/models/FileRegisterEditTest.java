package com.microchip.mplab.nbide.displays.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.nbide.displays.cell.TCellPos;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file register window's hex model on the simulated PIC16F877A: a value typed into a cell is
 * written to the target, and the next read of that address shows it. Runs where a display is
 * (e.g. under xvfb-run); skipped headless.
 */
public class FileRegisterEditTest {

    @Test
    void anEditedCellIsWrittenToTheTarget(@TempDir File dir) throws Exception {
        // The model sets up its table's drag and drop, which needs a display (xvfb-run here).
        assumeFalse(GraphicsEnvironment.isHeadless());
        System.setProperty("packslib.packsfolder", "packs");
        File hex = new File(dir, "loop.hex");
        // movlw 5; movwf 0x20; incf 0x20,f; goto 2
        Files.writeString(hex.toPath(), ":080000000530A000A00A02284F\n:00000001FF\n");
        CmdDebugger dbg = new CmdDebugger("PIC16F877A", null);
        PlatformToolMeta sim = null;
        // If several tools are named "Simulator", the last one wins; assertNotNull fails when
        // there is none.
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

        TableModelKind kind = new TableModelKind();
        kind.setModelKind(TableModelKind.eModelKind.eCFileHex);
        TModelHex model = new TModelHex(new JXTable(), dbg.getAssembly(), kind);
        // The model must have a cell for RAM address 0x30, or the edit below would land nowhere.
        TCellPos pos = model.getPosFromAddress(0x30);
        assertTrue(pos.IsValid());
        // The text is read as hex. The result is read back from RAM through the debugger, not
        // through the model, so the write must really reach the target.
        model.updateCellEditing("42", pos.row, pos.col);

        assertEquals(0x42, dbg.readMemory(CmdDebugger.MEMORY_TYPE.RAM, 0x30, 1)[0] & 0xFF);
        // The address and position mapping must round-trip.
        assertEquals(0x30, model.getAddressFromPos(pos));

        // Width 0 means the device's word size: one byte here, shown as two digits.
        model.updateHexDisplayWidth(0);
        // The same cell is edited after the width change; the text returned, which is what the
        // cell shows, must still be the two digits typed.
        assertEquals("43", model.updateCellEditing("43", pos.row, pos.col));
        dbg.disconnect();
    }
}

package com.microchip.mplab.nbide.displays.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.models.TModelHex;
import com.microchip.mplab.nbide.displays.models.TableModelKind;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.Lookup;

/**
 * Find in the program memory window of a loaded image (PIC16F877A): a search with no match leaves
 * the table's contents as they were once the find refreshes the table, and an upward search finds
 * the data, not the address column. Runs where a display is (e.g. under xvfb-run).
 */
public class DlgFindPanelTest {

    @Test
    void findKeepsTheTableAndSearchesTheData(@TempDir File dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Device packs are looked up in the "packs" folder, a path relative to the working
        // directory.
        System.setProperty("packslib.packsfolder", "packs");
        File hex = new File(dir, "loop.hex");
        // movlw 5; movwf 0x20; incf 0x20,f; goto 2
        Files.writeString(hex.toPath(), ":080000000530A000A00A02284F\n:00000001FF\n");
        Assembly asm = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC16F877A");
        asm.getLookup().lookup(Loader.class).Load(hex.getPath());
        // One-element arrays let the lambdas on the event thread hand the model and dialog to the
        // second block.
        TModelHex[] model = new TModelHex[1];
        DlgFindPanel[] dlg = new DlgFindPanel[1];
        // The Swing model and dialog are built and used only on the event dispatch thread.
        EventQueue.invokeAndWait(() -> {
            TableModelKind kind = new TableModelKind();
            kind.setModelKind(TableModelKind.eModelKind.eCProgHex);
            model[0] = new TModelHex(new JXTable(), asm, kind);
            dlg[0] = new DlgFindPanel(model[0], new TCellPos(0, 1));
            MCHPFindInfo info = new MCHPFindInfo();
            info.m_strFind = "zzzz";
            assertEquals(DlgFindPanel.FindResult.eFindNOT, dlg[0].findTableCell(info, new TCellPos(0, 1)));
            // as the find does when it ends
            model[0].refreshTableClearCache();
        });
        EventQueue.invokeAndWait(() -> {
            // After the failed search and the refresh, the first data cell still holds its value.
            assertEquals("3005", model[0].getValueAt(0, 1));
            dlg[0].setFindPrevious();
            MCHPFindInfo info = new MCHPFindInfo();
            info.m_strFind = "0aa0";
            TCellPos pos = new TCellPos(0, 1);
            try {
                assertEquals(DlgFindPanel.FindResult.eFindOK, dlg[0].findTableCell(info, pos));
            } finally {
                // Restores the forward direction even when the assertion fails, so the dialog is
                // not left searching upward.
                dlg[0].setFindNext();
            }
            assertEquals(0, pos.row);
            // The match must be in the same row at column 3, a data cell, not the address column.
            assertEquals(3, pos.col);
        });
    }
}

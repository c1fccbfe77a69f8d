/*
 * Checks that entering a PSV address in the Go To dialog moves to the cell of its program address.
 * The test connects a simulator, programs a small hex image and sets CORCON by a RAM write. It
 * then builds a PSV data table model and the dialog on the event queue, enters 8010 and presses
 * OK. Finally it compares the chosen position with the model's position for address 0x10.
 */
package com.microchip.mplab.nbide.displays.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdbcore.simulator.SimulatorConnection;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.models.TModelHex;
import com.microchip.mplab.nbide.displays.models.TableModelKind;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Go To a PSV address in the program memory PSV window of the simulated PIC24FJ64GA002, with PSV
 * on (CORCON.PSV set) and PSVPAG 0. Runs where a display is (e.g. under xvfb-run).
 */
public class DlgGotoPanelTest {

    @Test
    void aPSVAddressGoesToItsProgramAddress(@TempDir File dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        System.setProperty("packslib.packsfolder", "packs");
        File hex = new File(dir, "nop.hex");
        Files.writeString(hex.toPath(), ":0400000000000000FC\n:00000001FF\n");
        CmdDebugger dbg = new CmdDebugger("PIC24FJ64GA002", null);
        SimulatorConnection.connect(dbg);
        // The image must be loaded before the memory write below and before the model reads the
        // assembly.
        assertTrue(dbg.program(hex.getPath()));
        dbg.writeMemory(CmdDebugger.MEMORY_TYPE.RAM, 0x44, 2, new byte[] {0x04, 0x00}); // CORCON.PSV

        // One-element arrays let the lambdas run on the event queue hand back the model and
        // dialog, since captured locals must be effectively final.
        TModelHex[] model = new TModelHex[1];
        DlgGotoPanel[] dlg = new DlgGotoPanel[1];
        EventQueue.invokeAndWait(() -> {
            TableModelKind kind = new TableModelKind();
            kind.setModelKind(TableModelKind.eModelKind.eCProgPSVData);
            model[0] = new TModelHex(new JXTable(), dbg.getAssembly(), kind);
            dlg[0] = new DlgGotoPanel(model[0], new TCellPos(0, 1), false);
            // The PSV mode is set and enabled before any address is typed, so OnOK reads the text
            // with PSV allowed.
            dlg[0].m_nGoToMode = DlgGotoPanel.GoToMode.eAllowPSV;
            dlg[0].EnablePSVMode();
        });
        // The expected cell comes from the model for program address 0x10, which is where 8010
        // must land with PSVPAG 0.
        TCellPos target = model[0].getPosFromAddress(0x10);
        // GOTO_txtAddress is private, so the text field is reached by reflection.
        Field field = DlgGotoPanel.class.getDeclaredField("GOTO_txtAddress");
        field.setAccessible(true);
        JTextField address = (JTextField) field.get(dlg[0]);
        EventQueue.invokeAndWait(() -> {
            address.setText("8010");
            dlg[0].OnOK();
        });
        // Disconnects before the asserts, so a failing check does not leave the simulator
        // connected.
        dbg.disconnect();

        assertEquals(target.row, dlg[0].m_GoToPosition.row);
        assertEquals(target.col, dlg[0].m_GoToPosition.col);
    }
}

/*
 * Checks that pressing Up in a string list option's editor dialog, while text is still being typed
 * into the empty placeholder row, commits that text and moves it up. The dialog's value then lists
 * the new entry before the existing one.
 */
package com.microchip.crownking.opt.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.microchip.crownking.opt.StringListOption;
import com.microchip.mplab.debugger.mdb.TestProject;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The list editor of a string list option. Runs where a display is (xvfb-run).
 */
class StringListEditorDialogTest {

    @Test
    void upWhileTypingIntoThePlaceholderMovesTheTypedValueUp() throws Exception {
        // The dialog needs a display, so the test is skipped rather than failed when the JVM is
        // headless.
        assumeFalse(GraphicsEnvironment.isHeadless());
        StringListOption option = new StringListOption("id", "Paths", "", "", ";", false, false, null, false, null);
        // One entry "a" fills row 0, which leaves row 1 as the placeholder.
        option.load("a");
        // Runs on the event thread. invokeAndWait wraps a failed assertion in an
        // InvocationTargetException, so the test still fails.
        SwingUtilities.invokeAndWait(() -> {
            StringListEditorDialog dialog = new StringListEditorDialog((Frame) null, option);
            JTable table = TestProject.findTable(dialog.getContentPane());
            table.editCellAt(1, 0); // the placeholder, selected at start
            ((JTextField) table.getEditorComponent()).setText("b");
            TestProject.find(dialog.getContentPane(), "Up").doClick();
            // Each entry is followed by the ";" separator, so the two entries b then a give
            // "b;a;".
            assertEquals("b;a;", dialog.getValue());
            dialog.dispose();
        });
    }
}

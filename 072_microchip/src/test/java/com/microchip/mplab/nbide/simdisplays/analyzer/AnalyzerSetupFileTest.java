/*
 * Opens a simulator project through TestProject, then builds and opens the analyzer window on the
 * event thread. It clicks Save channel settings and reads the folder of the file chooser that
 * appears, then cancels the chooser. The click goes through invokeLater, so the test thread stays
 * free to poll with TestProject.waitFor while the event thread shows the chooser.
 */
package com.microchip.mplab.nbide.simdisplays.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.microchip.mplab.debugger.mdb.TestProject;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The logic analyzer's Save channel settings with a simulator project open but no debug session
 * yet: the file chooser opens in that project's folder. Runs where a display is (e.g. under
 * xvfb-run); skipped headless.
 */
class AnalyzerSetupFileTest {

    @Test
    void saveOpensTheChooserInTheSelectedProjectsFolder(@TempDir File dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        TestProject.open(dir, "prog.elf");
        // A one-element array lets the event-thread lambda hand the window back to the test
        // thread.
        AnalyzerTopComponent[] window = new AnalyzerTopComponent[1];
        SwingUtilities.invokeAndWait(() -> {
            window[0] = new AnalyzerTopComponent();
            window[0].componentOpened();
        });
        AbstractButton save = TestProject.find(window[0], "Save channel settings");
        // The button may be disabled right after opening, so clicking waits until it is enabled.
        TestProject.waitFor(save::isEnabled);

        SwingUtilities.invokeLater(save::doClick);
        JFileChooser[] chooser = new JFileChooser[1];
        // The assignment inside the condition keeps the chooser that was found, so it is not
        // searched for a second time.
        TestProject.waitFor(() -> (chooser[0] = chooser()) != null);
        File folder = chooser[0].getCurrentDirectory();
        SwingUtilities.invokeAndWait(chooser[0]::cancelSelection);

        // Both sides are made canonical, so differences in path spelling do not fail the test.
        assertEquals(dir.getCanonicalFile(), folder.getCanonicalFile());
    }

    /**
     * Returns the JFileChooser that is the first content component of a showing JDialog, or null
     * while none is showing yet, which makes waitFor try again.
     */
    private static JFileChooser chooser() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                    && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
                return (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
            }
        }
        return null;
    }
}

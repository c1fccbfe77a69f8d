/*
 * Loads a test project, builds the XC8 compiler option page for its pic16 configuration and clicks
 * Reset twice. The first confirmation is answered with Cancel and the second with OK, and the
 * optimization-level option is checked after each. answerReset queues the click, polls the open
 * windows for the confirmation dialog, presses the chosen button and then lets the event queue
 * drain.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.microchip.mplab.debugger.mdb.TestProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reset on an option page (here the XC8 compiler's) asks first, titled with the page's name: OK
 * sets the page back to its defaults, Cancel leaves it. Runs where a display is (xvfb-run).
 */
class OptionCustomizerNodeTest {

    @Test
    void resetAsksAndOkSetsThePageBackToItsDefaults(@TempDir Path tmp) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        MakeProject project = TestProject.load(tmp.toFile(), "prog.elf");
        ConfigurationBook book = project.getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        MakeConfiguration conf = (MakeConfiguration) book.getConfs().getConf("pic16");
        // The display name given here is the text answerReset searches the dialog titles for.
        OptionCustomizerNode node = new LanguageToolchainCustomizerNode.Default("pic16/HI-TECH-COMP", "XC8 Compiler",
                new CustomizerNode[0], conf.getLanguageToolchain().getToolchainMeta().getSignature("HI-TECH-COMP"));
        node.setConfiguration(conf);
        node.getPanel(project, book); // the project's -O1; the option set's default is 0

        // Cancel goes first: had OK run first, a later Cancel could not be told apart from a Reset
        // that did nothing.
        answerReset(node, "Cancel");
        assertEquals("1", node.optionBook.getOptionValueAsString("optimization-level"));
        answerReset(node, "OK");
        assertEquals("0", node.optionBook.getOptionValueAsString("optimization-level"));
    }

    private static void answerReset(OptionCustomizerNode node, String answer) throws Exception {
        // The click is queued without waiting, because it does not return until the confirmation
        // is answered, and this thread has to find and press the answer.
        SwingUtilities.invokeLater(node.resetButton::doClick);
        AbstractButton button = null;
        // Polls up to 100 times at 100 ms, about ten seconds in all, for a showing dialog whose
        // title contains the page name, and stops as soon as a button is found.
        for (int i = 0; i < 100 && button == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Dialog && ((Dialog) w).getTitle().contains("XC8 Compiler")) {
                    button = TestProject.find(w, answer);
                }
            }
        }
        // Fails when no dialog titled with the page name showed up within the polling time.
        assertNotNull(button, "no confirmation titled with the page's name");
        // The answer is pressed on the event dispatch thread, and the test waits for it.
        SwingUtilities.invokeAndWait(button::doClick);
        SwingUtilities.invokeAndWait(() -> { }); // the listener goes on once the dialog has closed
    }
}

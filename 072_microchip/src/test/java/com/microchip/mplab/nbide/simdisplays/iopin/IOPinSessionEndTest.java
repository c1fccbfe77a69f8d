package com.microchip.mplab.nbide.simdisplays.iopin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.microchip.mplab.debugger.mdb.TestProject;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;

/**
 * The end of a debug session reaches the I/O Pins window on the debugger's finish thread; the
 * window's table model then changes on the event thread only, where the table paints (a change
 * beside a paint left its sorter with fewer rows than the paint asked for). Runs where a display
 * is (e.g. under xvfb-run); skipped headless.
 */
class IOPinSessionEndTest {

    @Test
    void theTableChangesOnTheEventThreadAtSessionEnd(@TempDir File dir) throws Exception {
        // Building the window needs a display, so the test is skipped headless rather than
        // failing.
        assumeFalse(GraphicsEnvironment.isHeadless());
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        Project project = TestProject.open(dir, "prog.elf");
        IOPinTopComponent[] window = new IOPinTopComponent[1];
        // The window is built on the event thread, and the one-element array carries it out of the
        // lambda.
        SwingUtilities.invokeAndWait(() -> window[0] = new IOPinTopComponent());
        OpenProjects.getDefault().setMainProject(project);
        // The listener may run on any thread while the test thread reads the list, so a
        // copy-on-write list is used.
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        // This depends on the window's layout: its first child is a panel whose first child is a
        // scroll pane around the table.
        JTable table = (JTable) ((JScrollPane) ((JPanel) window[0].getComponent(0)).getComponent(0)).getViewport().getView();
        table.getModel().addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));

        // It is called on the test thread, so any model change made directly here would record
        // false.
        window[0].sessionRemoved(null); // as the debugger's finish thread calls it
        // The update is posted, so the test waits until at least one model change has arrived.
        TestProject.waitFor(() -> !onEventThread.isEmpty());
        // Any further queued changes also run before the check.
        SwingUtilities.invokeAndWait(() -> { });

        assertFalse(onEventThread.contains(false));
    }
}

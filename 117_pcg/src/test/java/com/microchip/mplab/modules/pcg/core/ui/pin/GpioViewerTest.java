/*
 * Checks that GpioViewer.getSelectedPins reports model row indexes, not view row indexes, while
 * the GPIO table is sorted descending on its first column. Three pins go into the model, then the
 * viewer is built and driven on the event dispatch thread. The test is skipped where no display
 * exists.
 */
package com.microchip.mplab.modules.pcg.core.ui.pin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.microchip.mplab.debugger.mdb.TestProject;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import com.microchip.mplab.modules.pcg.modules.models.GpioConfigurationModel;

import java.awt.GraphicsEnvironment;
import java.util.Collections;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The GPIO pin table sorted by a column. Runs where a display is (xvfb-run).
 */
public class GpioViewerTest {

    @Test
    void theSelectedPinsAreModelPositionsWhenSorted() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        GpioConfigurationModel model = new GpioConfigurationModel();
        GpioConfigurationModel.GpioTableModel tableModel = model.getTableModel();
        model.addPin(new PinImpl("RA0", null, null, null, null, null, null, null));
        model.addPin(new PinImpl("RA1", null, null, null, null, null, null, null));
        model.addPin(new PinImpl("RA2", null, null, null, null, null, null, null));
        // Swing work runs on the event dispatch thread; a failing assertion inside comes back from
        // invokeAndWait wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            GpioViewer viewer = new GpioViewer(tableModel);
            JTable table = TestProject.findTable(viewer);
            // Sorting column 0 descending puts RA2, model row 2, in view row 0, so selecting view
            // row 0 must report model index 2.
            table.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(0, SortOrder.DESCENDING)));
            table.setRowSelectionInterval(0, 0); // RA2
            assertArrayEquals(new int[] {2}, viewer.getSelectedPins());
        });
    }
}

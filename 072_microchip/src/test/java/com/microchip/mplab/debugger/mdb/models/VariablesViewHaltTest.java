package com.microchip.mplab.debugger.mdb.models;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.TestProject;
import com.microchip.mplab.debugger.mdb.ui.VariablesViewButtons;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.spi.viewmodel.ModelEvent;
import org.netbeans.spi.viewmodel.TreeModel;
import org.openide.util.NbPreferences;

/**
 * The Variables view, its watches nested, is told at a halt to show a watch's row again, with the
 * value the step left.
 */
class VariablesViewHaltTest {

    @Test
    void aStepShowsTheWatchsNewValue(@TempDir File dir) throws Exception {
        // Set before the view is created, so the watches are nested among the variables.
        NbPreferences.forModule(VariablesViewButtons.class).node(VariablesViewButtons.PREFERENCES_NAME)
                .putBoolean(VariablesViewButtons.SHOW_WATCHES, true);
        // halted at the call of tick() (count 5)
        MdbDebugger debugger = HaltedSession.debugTo(dir, 2);
        // With the preference on, this watch is the root's first child.
        DebuggerManager.getDebuggerManager().createWatch("count");
        VariablesTreeModel view = new VariablesTreeModel();
        List<ModelEvent> events = new CopyOnWriteArrayList<>();
        view.addModelListener(events::add);
        // The row object is kept; the step must update this same object.
        MdbAbstractVariable count = (MdbAbstractVariable) view.getChildren(TreeModel.ROOT, 0, Integer.MAX_VALUE)[0];
        assertEquals("0x05", count.getValue());

        // stepping over the call runs tick() (count 6); a step asked for while the engine still
        // reads the target is asked again (see MdbSessionTest)
        events.clear();
        TestProject.waitFor(() -> {
            // While the PC is still 2 the step has not taken effect, so it is asked for again on
            // each poll.
            if (debugger.getCurrentPC() == 2) {
                debugger.stepOver();
            }
            // Both the new PC and a NodeChanged for this very row are needed; the PC alone could
            // come before the view is refreshed.
            return debugger.getCurrentPC() == 3 && events.stream().anyMatch(e -> e instanceof ModelEvent.NodeChanged
                    && ((ModelEvent.NodeChanged) e).getNode() == count);
        });
        assertEquals("0x06", count.getValue());
        HaltedSession.end();
    }
}

package com.microchip.mplab.debugger.mdb.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Watch;
import org.netbeans.spi.viewmodel.ModelEvent;
import org.netbeans.spi.viewmodel.TreeModel;
import org.openide.modules.ModuleInfo;
import org.openide.util.Lookup;

/**
 * The Watches view of a session, as the view finds its models and its toolbar's buttons in its
 * path: the buttons that load and save the watch list are there, and a deleted watch's row goes
 * at once (the view is told of the removal).
 */
class WatchListImportTest {

    @Test
    void theWatchesViewLoadsAndSavesTheListAndDropsADeletedWatch() throws Exception {
        // the module system starts first, as in the host (see MdbSessionTest)
        Lookup.getDefault().lookup(ModuleInfo.class);
        List<? extends AbstractButton> buttons = DebuggerManager.getDebuggerManager().lookup("MdbSession/WatchesView", AbstractButton.class);
        // told apart by their action commands (the module system loads the layer's instances)
        List<String> commands = new ArrayList<>();
        for (AbstractButton button : buttons) {
            commands.add(button.getActionCommand());
        }
        assertTrue(commands.containsAll(List.of("LoadWatches", "ExportWatches")), commands.toString());

        TreeModel view = DebuggerManager.getDebuggerManager().lookupFirst("MdbSession/WatchesView", TreeModel.class);
        List<ModelEvent> events = new CopyOnWriteArrayList<>();
        view.addModelListener(events::add);
        Watch watch = DebuggerManager.getDebuggerManager().createWatch("PORTB");
        view.getChildren(TreeModel.ROOT, 0, Integer.MAX_VALUE);
        events.clear();
        watch.remove();
        assertTrue(events.stream().anyMatch(e -> e instanceof ModelEvent.TreeChanged));
    }
}

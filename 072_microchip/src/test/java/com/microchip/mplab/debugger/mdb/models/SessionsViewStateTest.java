/*
 * Joins the Sessions view's table models and filters as the view does, then reads the session
 * state column of the first session. The column must show Halted at first and Running after a
 * continue. A model listener records each refreshed value, and the test polls that list until
 * Running appears or the wait times out.
 */
package com.microchip.mplab.debugger.mdb.models;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.TestProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Session;
import org.netbeans.spi.viewmodel.Model;
import org.netbeans.spi.viewmodel.Models;
import org.netbeans.spi.viewmodel.TableModel;
import org.netbeans.spi.viewmodel.TableModelFilter;
import org.netbeans.spi.viewmodel.UnknownTypeException;

/**
 * The Sessions view, its models joined as the view joins them, shows a halted session's state and
 * refreshes it as the session runs.
 */
class SessionsViewStateTest {

    @Test
    void theStateColumnShowsTheSessionsState(@TempDir File dir) throws Exception {
        MdbDebugger debugger = HaltedSession.debugTo(dir, 4);
        DebuggerManager dm = DebuggerManager.getDebuggerManager();
        // Table models and filters are registered under the "SessionsView" path. The compound
        // model applies the filters over the models, as the real view would.
        List<Model> models = new ArrayList<>(dm.lookup("SessionsView", TableModel.class));
        models.addAll(dm.lookup("SessionsView", TableModelFilter.class));
        Models.CompoundModel view = Models.createCompoundModel(models);
        Session session = dm.getSessions()[0];
        assertTrue(view.getValueAt(session, "SessionState").toString().contains("Halted"));

        // Continue: the state read at each refresh the view is told of
        List<Object> states = new CopyOnWriteArrayList<>();
        view.addModelListener(e -> {
            try {
                states.add(view.getValueAt(session, "SessionState"));
            } catch (UnknownTypeException x) {
                // The exception is recorded instead of rethrown, so it shows up in the list's text
                // when the final check fails.
                states.add(x);
            }
        });
        debugger.cont();
        // waitFor polls 300 times at 100 ms, about 30 seconds, then asserts the condition.
        TestProject.waitFor(() -> states.toString().contains("Running"));
        HaltedSession.end();
    }
}

package com.microchip.mplab.debugger.mdb.models;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.TestProject;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.spi.viewmodel.ModelEvent;

/**
 * The Call Stack view, hidden at a halt (the current frame only was read), shown: it asks the
 * debugger to read the frames again, as its Refresh button does (the debugger then reads the
 * callers, the window being open), and shows what was read.
 */
class CallStackViewShownTest {

    /**
     * The view is shown only after the halt, so the halt read the current frame alone; showing it
     * must ask for the frames once and then redraw with what the debugger read.
     */
    @Test
    void showingTheViewReadsTheFramesAgain(@TempDir File dir) throws Exception {
        // halted in tick(), no Call Stack window showing
        MdbDebugger debugger = HaltedSession.debugTo(dir, 4);
        // Only the current frame was read at the halt; tick() is that frame.
        assertEquals("tick", debugger.getCallStack().get(0).getFunctionName());
        List<Object> requests = new CopyOnWriteArrayList<>();
        // A request to read the frames again shows up here as a "currentThread" change; the
        // listener is added before the view exists, so the request is not missed.
        debugger.addPropertyChangeListener("currentThread", requests::add);

        List<ModelEvent> events = new CopyOnWriteArrayList<>();
        // Adding a listener is what shows the view.
        new CallStackModel().addModelListener(events::add);
        // Exactly one request, made before addModelListener returns.
        assertEquals(1, requests.size());
        // The frames are read again asynchronously; the view then reports a TreeChanged.
        TestProject.waitFor(() -> events.stream().anyMatch(e -> e instanceof ModelEvent.TreeChanged));
        HaltedSession.end();
    }
}

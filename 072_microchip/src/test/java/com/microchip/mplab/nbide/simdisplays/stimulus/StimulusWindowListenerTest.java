package com.microchip.mplab.nbide.simdisplays.stimulus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.microchip.mplab.mdbcore.debugger.ToolEvent;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Stimulus window as the window system makes it (its constructor): a property listener added
 * to it hears its own halt event, and no second, hidden window is made for it (that window's
 * session listener reset the simulator's stimulus at each session start). Runs where a display
 * is (e.g. under xvfb-run); skipped headless.
 */
public class StimulusWindowListenerTest {

    @Test
    void aListenerOfTheWindowHearsItsHalt() throws Exception {
        // A display is needed to build the window, so the test is skipped headless.
        assumeFalse(GraphicsEnvironment.isHeadless());
        List<String> heard = new ArrayList<>();
        // Everything runs on the event thread, and invokeAndWait returns only afterwards, so the
        // list is complete before it is checked.
        SwingUtilities.invokeAndWait(() -> {
            StimulusTopComponent window = new StimulusTopComponent();
            window.addPropertyChangeListener(e -> heard.add(e.getPropertyName()));
            window.Update(new ToolEvent(ToolEvent.EVENTS.HALT));
        });
        // Exactly one event is expected: any other property change fired by the window would fail
        // this comparison.
        assertEquals(List.of(StimulusTopComponent.PROP_DEBUG_HALT), heard);
    }
}

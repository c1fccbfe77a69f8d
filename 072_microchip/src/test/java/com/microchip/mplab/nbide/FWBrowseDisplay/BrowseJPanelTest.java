package com.microchip.mplab.nbide.FWBrowseDisplay;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tree and list of the firmware browser are filled while the panel is on screen, so the walk to
 * the default path has to change them on the event thread.
 */
class BrowseJPanelTest {

    @Test
    void theDefaultPathIsExpandedOnTheEventThread(@TempDir Path dir) throws Exception {
        AtomicBoolean onEventThread = new AtomicBoolean();
        CountDownLatch expanded = new CountDownLatch(1);
        EventQueue.invokeAndWait(() -> new BrowseJPanel(dir.toString(), "", "", "", "") {
            @Override
            protected void ExpandToDefault() {
                onEventThread.set(EventQueue.isDispatchThread());
                super.ExpandToDefault();
                expanded.countDown();
            }
        });
        assertTrue(expanded.await(30, SECONDS));
        assertTrue(onEventThread.get());
    }
}

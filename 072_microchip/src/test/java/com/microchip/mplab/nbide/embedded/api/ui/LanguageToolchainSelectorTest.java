package com.microchip.mplab.nbide.embedded.api.ui;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTree;

import org.junit.jupiter.api.Test;

/**
 * The compiler tree of the New Project wizard and Properties is filled while it is on screen, so
 * its nodes change and the tree is refreshed on the event thread only.
 */
class LanguageToolchainSelectorTest {

    @Test
    void theTreeIsRefreshedOnTheEventThreadOnly() throws Exception {
        AtomicBoolean refreshedOffEventThread = new AtomicBoolean();
        CountDownLatch loaded = new CountDownLatch(1);
        EventQueue.invokeAndWait(() -> {
            JTree tree = new JTree() {
                @Override
                public void updateUI() {
                    if (!EventQueue.isDispatchThread()) {
                        refreshedOffEventThread.set(true);
                    }
                    super.updateUI();
                }
            };
            new LanguageToolchainSelector(tree, e -> loaded.countDown(), "PIC32MX250F128B", null, null, 2);
        });
        assertTrue(loaded.await(60, SECONDS));
        assertFalse(refreshedOffEventThread.get());
    }
}

package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ToolTipManager;

/**
 * Keeps the tooltip of a component on screen for as long as the mouse stays over it, and puts the
 * usual dismiss delay back when the mouse leaves.
 */
public class ToolTipDismissExtender extends MouseAdapter {

    /**
     * Covers mouseExited arriving without a prior mouseEntered.
     */
    private int defaultDismissDelay = ToolTipManager.sharedInstance().getDismissDelay();

    @Override
    public void mouseEntered(MouseEvent e) {
        // The shared manager serves every component, so the delay is read on each entry and
        // restored on exit.
        defaultDismissDelay = ToolTipManager.sharedInstance().getDismissDelay();
        ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        ToolTipManager.sharedInstance().setDismissDelay(defaultDismissDelay);
    }
}

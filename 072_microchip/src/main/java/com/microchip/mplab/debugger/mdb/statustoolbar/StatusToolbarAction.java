/*
 * Supplies the toolbar with one StatusToolbarPanel, created with this action and returned on every
 * request; the action itself does nothing.
 */
package com.microchip.mplab.debugger.mdb.statustoolbar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.util.actions.Presenter;

/**
 * Toolbar presenter that shows the status toolbar panel.
 */
public final class StatusToolbarAction implements Presenter.Toolbar, ActionListener {

	Component comp = new StatusToolbarPanel();

    @Override
    public void actionPerformed(ActionEvent e) {
	}

	public Component getToolbarPresenter() {
		return comp;
	}
}

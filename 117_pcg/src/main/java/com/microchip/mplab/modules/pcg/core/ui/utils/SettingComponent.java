package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * A control that shows the options of one setting and lets the user choose one. The component's
 * name is the setting's name; a choice is reported to the ActionListeners.
 */
public abstract class SettingComponent extends JPanel {

    private final EventListenerList actionListeners = new EventListenerList();

    public void addActionListener(ActionListener l) {
        actionListeners.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        actionListeners.remove(ActionListener.class, l);
    }

    protected void fireActionEvent(ActionEvent event) {
        ActionListener[] listeners = actionListeners.getListeners(ActionListener.class);
        for (ActionListener listener : listeners) {
            listener.actionPerformed(event);
        }
    }

    /**
     * @return the name of the chosen option
     */
    public abstract String getSelectedOption();

    /**
     * Shows the given option as chosen, without reporting it.
     */
    public abstract void setSelectedOption(String option);
}

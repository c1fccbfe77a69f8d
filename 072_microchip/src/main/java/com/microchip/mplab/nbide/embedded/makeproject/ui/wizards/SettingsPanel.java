package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import javax.swing.JPanel;

import org.openide.WizardDescriptor;

/**
 * The visual part of a wizard step: read shows the wizard's settings, store puts the user's choice
 * back into them, and valid tells whether the wizard may go on (setting the wizard's error message
 * when it may not).
 */
@SuppressWarnings("serial")
public abstract class SettingsPanel extends JPanel {

    abstract void store(WizardDescriptor settings);

    abstract void read(WizardDescriptor settings);

    abstract boolean valid(WizardDescriptor settings);

    /**
     * Shows the message in the wizard (null clears it) and returns whether there was none.
     */
    static boolean setError(WizardDescriptor settings, String message) {
        // A null descriptor only skips showing the message; the result still reflects it.
        if (settings != null) {
            settings.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, message);
        }
        // True means valid, so callers return this directly as their valid result.
        return message == null;
    }
}

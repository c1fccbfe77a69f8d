package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.GraphicsEnvironment;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Messages to the user about failures of the code generator.
 */
public class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Reports that a module could not be enabled. The failure is always logged; with showDialog set
     * (and a display present) the user is also told in an error dialog.
     */
    public static void reportEnableException(String moduleName, Exception ex, boolean showDialog) {
        final String message = "The module " + moduleName + " could not be enabled"
                + (ex == null || ex.getMessage() == null ? "." : ": " + ex.getMessage());
        Logger.getLogger("MCCLog").log(Level.SEVERE, message, ex);
        // In a headless environment the failure is only logged.
        if (showDialog && !GraphicsEnvironment.isHeadless()) {
            Runnable show = () -> JOptionPane.showMessageDialog(null, message, "Module error", JOptionPane.ERROR_MESSAGE);
            // Swing dialogs belong on the event thread. From any other thread the dialog is
            // queued, and the caller does not wait for it.
            if (SwingUtilities.isEventDispatchThread()) {
                show.run();
            } else {
                SwingUtilities.invokeLater(show);
            }
        }
    }
}

package com.microchip.mplab.nbide.displays.common;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.openide.awt.NotificationDisplayer;
import org.openide.awt.StatusDisplayer;

/**
 * Shows warnings of the display windows as IDE notifications.
 */
public class MessageNotifyUtil {

    private MessageNotifyUtil() {
    }

    /**
     * Shows a warning balloon with the header as title and the text as details; with bStatusBar
     * set the text also goes to the status bar.
     */
    public static void warn(String header, String text, boolean bStatusBar) {
        javax.swing.Icon icon = UIManager.getIcon("OptionPane.warningIcon");
        // A look-and-feel without this key gives null; an empty icon is passed instead so notify
        // always receives one.
        if (icon == null) {
            icon = new ImageIcon();
        }
        // The null listener means clicking the balloon does nothing.
        NotificationDisplayer.getDefault().notify(header, icon, text, null, NotificationDisplayer.Priority.NORMAL);
        if (bStatusBar) {
            StatusDisplayer.getDefault().setStatusText(header + ": " + text);
        }
    }
}

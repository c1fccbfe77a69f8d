/*
 * Provides the "Multiple Hex" menu item, whose click hands the whole import to
 * FileActionHandler.importMultiHexFiles on the JavaFX thread. The item enables itself like the
 * other file menu items, keyed on "advMode" and "Allow Import Multiple Hex".
 */
package com.microchip.mplab.ipe.menu.file;

import com.microchip.mplab.ipe.action.handlers.FileActionHandler;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.CallBackNotifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javafx.application.Platform;

import javax.swing.JMenuItem;

import org.openide.util.actions.Presenter;

public class ImportMultiHexAction implements Presenter.Menu, CallBackNotification {
    private JMenuItem menuItem;
    private Preferences uProps;

    @Override
    public JMenuItem getMenuPresenter() {
        menuItem = new JMenuItem("Multiple Hex");
        menuItem.setName("ImportHex");
        CallBackNotifier n = CallBackNotifier.getCallBackInstance();
        n.setNotificationReceiver(this);
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Queued with Platform.runLater, so the Swing listener returns at once and the
                // import runs on the JavaFX application thread.
                Platform.runLater(() -> {
                    FileActionHandler.getInstance().importMultiHexFiles();
                });
            }
        });

        uProps = PreferencesHandler.getSingletonInstance().getUserPreferencesInstance().getPreferences();
        boolean advMode = Boolean.parseBoolean(uProps.get("advMode", "false"));
        boolean allowedInProdMode = Boolean.parseBoolean(uProps.get("Allow Import Multiple Hex", "false"));
        // The item starts enabled only in advanced mode or when the import is allowed in
        // production mode.
        if(!advMode && !allowedInProdMode)                    
            menuItem.setEnabled(false);
        else
            menuItem.setEnabled(true);
        return menuItem;
    }

    /* Interface implementation */
    @Override
    public void logout() {
        // After logout only the allow flag decides; advMode is not consulted.
        boolean val = Boolean.parseBoolean(uProps.get("Allow Import Multiple Hex", "false"));
        if(val)
            menuItem.setEnabled(true);
        else
            menuItem.setEnabled(false);
    }

    @Override
    public void login() {
        // Login always enables the item.
        menuItem.setEnabled(true);
    }

    @Override
    public void enable(CallBackNotifier.NotificationType type) {
        // Only TOOL_CONNECTION notifications change the item: advanced mode enables it, otherwise
        // the allow flag decides.
        if(type == CallBackNotifier.NotificationType.TOOL_CONNECTION) { 
            if(!Boolean.parseBoolean(uProps.get("advMode", "false"))) {
                boolean val = Boolean.parseBoolean(uProps.get("Allow Import Multiple Hex", "false"));
                if(val)
                    menuItem.setEnabled(true);
                else
                    menuItem.setEnabled(false);
            }
            else
                menuItem.setEnabled(true);
        }
    }

    @Override
    public void disable(CallBackNotifier.NotificationType type) {
        // Losing the tool connection disables the item; other notification types are ignored.
        if(type == CallBackNotifier.NotificationType.TOOL_CONNECTION)
            menuItem.setEnabled(false);
    }

    @Override
    public void hide() {

    }

    @Override
    public void unhide() {

    }
}

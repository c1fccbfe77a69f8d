/*
 * Supplies a menu item that opens the communication settings dialog from DialogManager on the
 * JavaFX thread. Its enabled state is set at creation from the "advMode" and "Allow Communication"
 * user preferences, on logout from "Allow Communication" alone, and on login unconditionally;
 * tool-connection notifications are ignored. getMenuPresenter must run before login or logout,
 * since they use menuItem and uProps.
 */
package com.microchip.mplab.ipe.menu.settings;

import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.CallBackNotifier;
import com.microchip.mplab.ipe.ui.fxdialogs.DialogManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javafx.application.Platform;

import javax.swing.JMenuItem;

import org.openide.util.actions.Presenter;

public final class PM3CommunicationAction implements Presenter.Menu, CallBackNotification {
    
    private JMenuItem menuItem;
    private Preferences uProps;
    
    @Override
    public void logout() {
        // Example: "Allow Communication" stored as "true" keeps the item usable after logout; a
        // missing key disables it.
        boolean val = Boolean.parseBoolean(uProps.get("Allow Communication", "false"));
        if(val) {
            menuItem.setEnabled(true);
        }
        else {
            menuItem.setEnabled(false);
        }
    }

    @Override
    public void login() {
        menuItem.setEnabled(true);
    }

    @Override
    public JMenuItem getMenuPresenter() {
        menuItem = new JMenuItem("PM3 Communication");
        
        CallBackNotifier n = CallBackNotifier.getCallBackInstance();
        n.setNotificationReceiver(this);
        
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The click arrives on the Swing event thread, so the dialog is shown via
                // Platform.runLater on the JavaFX application thread.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.getInstance().showPM3CommSettingsDialog();
                    }
                });
            }
        });
        
        uProps = PreferencesHandler.getSingletonInstance().getUserPreferencesInstance().getPreferences();
        // The | on two booleans acts as a logical OR: either flag being "true" enables the item,
        // and both missing disables it.
        boolean val = Boolean.parseBoolean(uProps.get("advMode", "false"))|Boolean.parseBoolean(uProps.get("Allow Communication", "false"));
        if(!val) {
            menuItem.setEnabled(false);
        } else {
            menuItem.setEnabled(true);
        }
        
        return menuItem;
    }
    
    @Override
    public void enable(CallBackNotifier.NotificationType type) {
    }

    @Override
    public void disable(CallBackNotifier.NotificationType type) {
    }
    
    @Override
    public void hide() {
    }

    @Override
    public void unhide() {
    }
}

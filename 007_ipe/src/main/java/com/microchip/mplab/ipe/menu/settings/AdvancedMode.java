/*
 * Supplies the "Advanced Mode" menu item, which opens a PopUpStage on the JavaFX thread and is
 * enabled at creation only while the "advMode" user preference is not "true". Login disables it
 * and logout re-enables it; the tool-connection and visibility callbacks leave it alone.
 */
package com.microchip.mplab.ipe.menu.settings;

import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.CallBackNotifier;
import com.microchip.mplab.ipe.login.PopUpStage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javafx.application.Platform;

import javax.swing.JMenuItem;

import org.openide.util.actions.Presenter;

public final class AdvancedMode implements Presenter.Menu, CallBackNotification {
    
    private JMenuItem menuItem;
    private Preferences uProps;
    
    @Override
    public JMenuItem getMenuPresenter() {
        
        menuItem = new JMenuItem("Advanced Mode");
        
        CallBackNotifier n = CallBackNotifier.getCallBackInstance();
        // Registers with the shared notifier so login and logout below can toggle the item;
        // getMenuPresenter must have run before those calls, since they use menuItem.
        n.setNotificationReceiver(this);
        
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               
                // The stage is built on the JavaFX application thread because the click arrives on
                // the Swing event thread.
                Platform.runLater(() -> {
                    PopUpStage p = new PopUpStage();
                    p.createScene();
                });
                                
            }
        });
        
        uProps = PreferencesHandler.getSingletonInstance().getUserPreferencesInstance().getPreferences();
        // A missing key reads as "false", so a fresh profile shows the item enabled.
        boolean val = Boolean.parseBoolean(uProps.get("advMode", "false"));
        if(val) {
            menuItem.setEnabled(false);
        } else {
            menuItem.setEnabled(true);
        }
        
        return menuItem;
    }

    @Override
    public void logout() {
        menuItem.setEnabled(true);
    }

    @Override
    public void login() {
        menuItem.setEnabled(false);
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

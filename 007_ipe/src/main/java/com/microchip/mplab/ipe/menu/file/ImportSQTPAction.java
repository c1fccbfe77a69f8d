/*
 * Builds the menu item that starts an SQTP import and keeps its enabled state in step with user
 * permissions and the selected device. Access needs either the "advMode" or the "Allow Import
 * SQTP" user preference to be "true", and the device family must be neither SEE nor SST; each
 * callback re-applies some form of that rule. getMenuPresenter must run first, because it creates
 * menuItem and loads uProps, sharedData and x_pic, which login, logout, enable, disable and
 * propertyChange all dereference. Device changes arrive through propertyChange, which refreshes
 * x_pic, while login, logout, enable and disable arrive through the CallBackNotifier.
 */
package com.microchip.mplab.ipe.menu.file;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.CallBackNotifier;
import com.microchip.mplab.ipe.events.UINotifier;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.DeviceChangeEvent;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.Preferences;

import javafx.application.Platform;

import javax.swing.JMenuItem;

import org.openide.util.actions.Presenter;

public final class ImportSQTPAction implements PropertyChangeListener, Presenter.Menu, CallBackNotification {
    
    /**
     * The item this instance hands to the menu; each getMenuPresenter call replaces it with a new
     * one.
     */
    private JMenuItem menuItem;
    private Preferences uProps;
    private SharedData sharedData;
    /**
     * Device info for the selected device, treated as possibly null: several paths test it for
     * null or catch the NullPointerException from getFamily.
     */
    private xPIC x_pic;
    
    @Override
    public JMenuItem getMenuPresenter() {
        menuItem = new JMenuItem("SQTP File");
        menuItem.setName("ImportSQTP");
        
        sharedData = SharedData.getSingletonObject();
        x_pic = sharedData.getIPELibs().getXPICDeviceInfo();
        
        CallBackNotifier n = CallBackNotifier.getCallBackInstance();
        // Registers this object with the shared notifier so it receives the login, logout, enable
        // and disable calls below.
        n.setNotificationReceiver(this);
        
        // Subscribes to property changes; propertyChange reacts only to DeviceChangeEvent.
        ChangeEventHandler.addPropertyChangeListener(this);
            
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {            
                // The click arrives on the Swing event thread, so the loader call is posted to the
                // JavaFX application thread with Platform.runLater.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        UINotifier.getUINotifierController().loadSQTPAction();
                    }
                });
            }
        });
        
        uProps = PreferencesHandler.getSingletonInstance().getUserPreferencesInstance().getPreferences();
        
        // Both flags default to "false" when the key is absent, and Boolean.parseBoolean treats
        // anything other than a case-insensitive "true" as false.
        boolean advMode = Boolean.parseBoolean(uProps.get("advMode", "false"));
        boolean allowedInProdMode = Boolean.parseBoolean(uProps.get("Allow Import SQTP", "false"));
        // if not (advanced or allowed in production mode)
        if (!advMode && !allowedInProdMode) {
            menuItem.setEnabled(false);
        } else {
            // make sure at least something is connected before enabling menu
            EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    if(x_pic.getFamily() == FamilyDefinitions.Family.SEE ||
                       x_pic.getFamily() == FamilyDefinitions.Family.SST) {
                        menuItem.setEnabled(false);
                    } else {
                        menuItem.setEnabled(true); 
                    }    
                } catch(NullPointerException npe) {
                    menuItem.setEnabled(false);
                }
            }
        });
        }
        
        return menuItem;
    }
    
    @Override
    public void logout() {
        // Only the production-mode permission is read here, not "advMode". With no device
        // selected the menu stays disabled.
        boolean val = Boolean.parseBoolean(uProps.get("Allow Import SQTP", "false"));
        // Example: permission "true" with family SEE or SST disables; permission "true" with
        // another family enables; permission "false" disables whatever the device.
        if (val && x_pic != null) {
            if(x_pic.getFamily() == FamilyDefinitions.Family.SEE ||
               x_pic.getFamily() == FamilyDefinitions.Family.SST) {
                menuItem.setEnabled(false);
            } else {
                menuItem.setEnabled(true); 
            }
        }
        else {
           menuItem.setEnabled(false);
        }
    }

    @Override
    public void login() {
        // Enables the item for any family but SEE or SST without reading either preference; when
        // x_pic is null the exception is swallowed and the item keeps whatever state it had.
        try {
            if(x_pic.getFamily() == FamilyDefinitions.Family.SEE ||
               x_pic.getFamily() == FamilyDefinitions.Family.SST) {
                menuItem.setEnabled(false);
            } else {
                menuItem.setEnabled(true); 
            }
        } catch (NullPointerException e) {} 
    }

    @Override
    public void enable(CallBackNotifier.NotificationType type) {
        // Only tool-connection events matter; other notification types leave the item unchanged.
        if(type == CallBackNotifier.NotificationType.TOOL_CONNECTION) {            
            boolean advMode = Boolean.parseBoolean(uProps.get("advMode", "false"));
            boolean allowedInProdMode = Boolean.parseBoolean(uProps.get("Allow Import SQTP", "false"));
            // The null test comes first and || short-circuits, so getFamily is never called on a
            // null x_pic. Example: advMode "true" with family SEE disables; advMode "false" and
            // permission "false" disables before the family is looked at.
            if(x_pic == null || (!advMode && !allowedInProdMode) ||
               x_pic.getFamily() == FamilyDefinitions.Family.SEE ||
               x_pic.getFamily() == FamilyDefinitions.Family.SST) {
                menuItem.setEnabled(false);
            } else {
                menuItem.setEnabled(true); 
            }
        }
    }

    @Override
    public void disable(CallBackNotifier.NotificationType type) {
        // Losing the tool connection disables the item regardless of permissions or device.
        if(type == CallBackNotifier.NotificationType.TOOL_CONNECTION) {
            menuItem.setEnabled(false);
        }
    }
    
    /**
     * hide and unhide are required by CallBackNotification but have no effect on this item.
     */
    @Override
    public void hide() {
    }

    @Override
    public void unhide() {
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The new device info is fetched from SharedData before the rule is re-applied, so later
        // login, logout and enable calls also see it.
        if(evt instanceof DeviceChangeEvent) {
            x_pic = sharedData.getIPELibs().getXPICDeviceInfo();
            boolean advMode = Boolean.parseBoolean(uProps.get("advMode", "false"));
            boolean allowedInProdMode = Boolean.parseBoolean(uProps.get("Allow Import SQTP", "false"));
            // if not (advanced or allowed in production mode)
            if (!advMode && !allowedInProdMode) {
                menuItem.setEnabled(false);
            } else {
                // make sure at least something is connected before enabling menu
                try {
                    // Unlike the startup path, a NullPointerException here leaves the item's
                    // enabled state unchanged instead of disabling it.
                    if(x_pic.getFamily() == FamilyDefinitions.Family.SEE ||
                       x_pic.getFamily() == FamilyDefinitions.Family.SST) {
                        menuItem.setEnabled(false);
                    } else {
                        menuItem.setEnabled(true); 
                    }
                } catch(NullPointerException npe) {
                }
            }
        }
    }
}

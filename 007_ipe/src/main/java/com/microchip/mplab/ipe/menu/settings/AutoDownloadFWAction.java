/*
 * Supplies the "Auto Download Firmware" check box and links it with the manual-download item
 * through FWDownloadOptionGroup: ticking it disables the manual item and unticking it enables that
 * item. The box starts ticked, and its enabled state follows the "advMode" preference at creation,
 * the "Auto Download Firmware" preference on logout, and both on tool connection. The item is also
 * registered in SharedData under its label.
 */
package com.microchip.mplab.ipe.menu.settings;

import com.microchip.mplab.ipe.action.handlers.SettingsActionHandler;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.CallBackNotifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

import org.openide.util.actions.Presenter;

public final class AutoDownloadFWAction implements Presenter.Menu, ActionListener, CallBackNotification {
    
    private JCheckBoxMenuItem menuItem;
    private Preferences uProps;
    
    @Override
    public JMenuItem getMenuPresenter() {
        
        menuItem = new JCheckBoxMenuItem("Auto Download Firmware");
        menuItem.setName("AutoDownload");
        
        // Registered under "auto" so ManualDownloadFWAction.enable can read the tick; that method
        // expects this entry to be present.
        FWDownloadOptionGroup.returnGroup().put("auto", menuItem);
        
        CallBackNotifier n = CallBackNotifier.getCallBackInstance();
        n.setNotificationReceiver(this);
        
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SettingsActionHandler.autoDownloadFW(menuItem.isSelected());
                // Requires the manual item to be registered under "manual" first; get returns null
                // otherwise and this call throws.
                FWDownloadOptionGroup.returnGroup().get("manual").setEnabled(!menuItem.isSelected());
            }
        });
        
        /* By default Auto Download Firmware is selected */
        menuItem.setSelected(true);
  
        /* Enabled only in advanced mode */
        uProps = PreferencesHandler.getSingletonInstance().getUserPreferencesInstance().getPreferences();
        boolean val = Boolean.parseBoolean(uProps.get("advMode", "false"));
        if(!val) {
            menuItem.setEnabled(false);
        } else {
            menuItem.setEnabled(true);
        }
        
        SharedData.getSingletonObject().addMenuItem("Auto Download Firmware", menuItem);
        
        return menuItem;
    }

    /**
     * Empty; clicks are handled by the anonymous listener added in getMenuPresenter.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public void logout() {
        // Reads the user preference named after the item rather than "advMode"; a missing key
        // means disabled.
        boolean val = Boolean.parseBoolean(uProps.get("Auto Download Firmware", "false"));
        if (val) {
            menuItem.setEnabled(true);
        }
        else {
           menuItem.setEnabled(false);
        }
    }

    @Override
    public void login() {
        // Login enables the item unconditionally.
        menuItem.setEnabled(true);
    }

    @Override
    public void enable(CallBackNotifier.NotificationType type) {
        if(type == CallBackNotifier.NotificationType.TOOL_CONNECTION) {
            // Example: advMode "true" always enables; advMode "false" enables only if "Auto
            // Download Firmware" is "true", so a missing key disables.
            boolean advMode = Boolean.parseBoolean(uProps.get("advMode", "false"));
            if (!advMode) {
                boolean iVal = Boolean.parseBoolean(uProps.get("Auto Download Firmware", "false"));
                if (iVal)
                    menuItem.setEnabled(true);
                else
                    menuItem.setEnabled(false);
            } else {
                menuItem.setEnabled(true);
            }
        }
    }

    @Override
    public void disable(CallBackNotifier.NotificationType type) {
        if(type == CallBackNotifier.NotificationType.TOOL_CONNECTION) {
            // Losing the tool connection disables the box but keeps its tick.
            menuItem.setEnabled(false);
        }
    }
    
    @Override
    public void hide() {
    }

    @Override
    public void unhide() {
    }
}

/*
 * Supplies the "Manual Download Firmware" item, which starts disabled and is enabled on tool
 * connection only while the auto-download check box is unticked. Clicking it requests a manual
 * download and sets the core preference "ToolFirmwareOption.UseLatestFirmware" to "false". It
 * shares FWDownloadOptionGroup with AutoDownloadFWAction, each item reading the other's entry by
 * key.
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

import javax.swing.JMenuItem;

import org.openide.util.actions.Presenter;

public final class ManualDownloadFWAction implements Presenter.Menu, CallBackNotification {
    
    private JMenuItem menuItem;
    private Preferences uProps;
    
    @Override
    public JMenuItem getMenuPresenter() {
        
        menuItem = new JMenuItem("Manual Download Firmware");
        menuItem.setName("ManualDownload");
        
        // AutoDownloadFWAction's click handler looks this entry up under "manual" to enable or
        // disable it.
        FWDownloadOptionGroup.returnGroup().put("manual", menuItem);
        
        CallBackNotifier n = CallBackNotifier.getCallBackInstance();
        n.setNotificationReceiver(this);
        
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               SettingsActionHandler.manualDownloadFW(true);
               PreferencesHandler.getSingletonInstance().getCorePreferencesInstance().getPreferences().
                                        put("ToolFirmwareOption.UseLatestFirmware", "false");
            }
        });
        
        /* Disabled until a tool is connected */
        uProps = PreferencesHandler.getSingletonInstance().getUserPreferencesInstance().getPreferences();
        // Starts disabled whatever the preferences say; uProps is only read later, in logout.
        menuItem.setEnabled(false);
        
        SharedData.getSingletonObject().addMenuItem("Manual Download Firmware", menuItem);
        
        return menuItem;
    }

    @Override
    public void logout() {
        // Enabled after logout only when the "Auto Download Firmware" user preference is "true"; a
        // missing key disables it.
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
    }

    @Override
    public void enable(CallBackNotifier.NotificationType type) {
        if(type == CallBackNotifier.NotificationType.TOOL_CONNECTION) {
            // Needs the "auto" entry to be registered; when the box is ticked nothing changes, so
            // this method never disables the item.
            if(!(FWDownloadOptionGroup.returnGroup().get("auto").isSelected()))
                menuItem.setEnabled(true);
        }
    }

    @Override
    public void disable(CallBackNotifier.NotificationType type) {
        // The isEnabled test only skips a redundant call; either way the item ends disabled.
        if(type == CallBackNotifier.NotificationType.TOOL_CONNECTION && menuItem.isEnabled()) {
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

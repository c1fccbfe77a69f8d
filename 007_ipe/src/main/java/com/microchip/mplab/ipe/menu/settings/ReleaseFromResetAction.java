/*
 * Supplies the "Release from Reset" radio item, the counterpart of "Hold in Reset" in
 * TargetResetOptionGroup's ButtonGroup. Clicking it applies the release through
 * SettingsActionHandler, clears the hold flag in SharedData, and stores "releasefromreset" as
 * "true" and "holdinreset" as "false". Tool connection enables and disables it, and a
 * PM3_CONNECTION disable notification selects it.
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

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

import org.openide.util.actions.Presenter;

public class ReleaseFromResetAction implements Presenter.Menu, ActionListener, CallBackNotification {
    
    private JRadioButtonMenuItem menuItem;
    private Preferences uProps;
    
    @Override
    public JMenuItem getMenuPresenter() {
        
        menuItem = new JRadioButtonMenuItem("Release from Reset");

        ButtonGroup bg = TargetResetOptionGroup.returnGroup();
        bg.add(menuItem);
        
        /* Get the PreferencesHandler object */
        PreferencesHandler props = PreferencesHandler.getSingletonInstance();
        
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SettingsActionHandler.releaseFromReset();
                SharedData.getSingletonObject().setHoldInReset(false);
                props.getUserPreferencesInstance().getPreferences().put("releasefromreset", "true");
                props.getUserPreferencesInstance().getPreferences().put("holdinreset", "false");
            }
        });
        
        uProps = PreferencesHandler.getSingletonInstance().getUserPreferencesInstance().getPreferences();
        // Defaults to "false", so with no stored keys the hold item is the selected one.
        boolean val = Boolean.parseBoolean(uProps.get("releasefromreset", "false"));
        menuItem.setSelected(val);
        
        return menuItem;
    }

    /**
     * Empty; clicks are handled by the anonymous listener registered in getMenuPresenter.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }
    
    @Override
    public void logout() {
    }

    @Override
    public void login() {
    }

    @Override
    public void enable(CallBackNotifier.NotificationType type) {
        if(type == CallBackNotifier.NotificationType.TOOL_CONNECTION) {
            menuItem.setEnabled(true);
        }
    }

    @Override
    public void disable(CallBackNotifier.NotificationType type) {
        // Selecting this item deselects the hold item through the ButtonGroup, but setSelected
        // fires no ActionListener, so the preferences, SharedData and the handler are not updated
        // here.
        if(type == CallBackNotifier.NotificationType.PM3_CONNECTION) {
            menuItem.setSelected(true);
        }
        // Losing the tool connection disables the item but keeps its selection.
        if(type == CallBackNotifier.NotificationType.TOOL_CONNECTION) {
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

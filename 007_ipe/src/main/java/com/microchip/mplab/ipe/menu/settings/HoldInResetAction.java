/*
 * Supplies the "Hold in Reset" radio item, paired with "Release from Reset" in
 * TargetResetOptionGroup's ButtonGroup so only one is selected at a time. Clicking it applies the
 * setting through SettingsActionHandler, records it in SharedData, and writes opposite values to
 * the "holdinreset" and "releasefromreset" user preferences. A CHANGEMODE_TO_HOLDINRESET
 * notification performs the same switch from code.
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

public final class HoldInResetAction implements Presenter.Menu, CallBackNotification {

    private JRadioButtonMenuItem menuItem;
    private Preferences uProps;

    @Override
    public JMenuItem getMenuPresenter() {

        CallBackNotifier n = CallBackNotifier.getCallBackInstance();
        n.setNotificationReceiver(this);

        menuItem = new JRadioButtonMenuItem("Hold in Reset");

        ButtonGroup bg = TargetResetOptionGroup.returnGroup();
        // ButtonGroup membership deselects the other reset option whenever this one becomes
        // selected.
        bg.add(menuItem);

        /* Get the PreferencesHandler object */
        PreferencesHandler props = PreferencesHandler.getSingletonInstance();

        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SettingsActionHandler.holdInReset();
                // After a click on a grouped radio item isSelected is true, so this records true.
                SharedData.getSingletonObject().setHoldInReset(menuItem.isSelected());
                props.getUserPreferencesInstance().getPreferences().put("holdinreset", "true");
                props.getUserPreferencesInstance().getPreferences().put("releasefromreset", "false");
            }
        });
        
        uProps = PreferencesHandler.getSingletonInstance().getUserPreferencesInstance().getPreferences();
        // Defaults to "true" while the release item defaults to "false", so with no stored keys
        // this item starts selected.
        boolean val = Boolean.parseBoolean(uProps.get("holdinreset", "true"));
        menuItem.setSelected(val);

        return menuItem;
    }

    @Override
    public void logout() {
    }

    @Override
    public void login() {
    }

    @Override
    public void enable(CallBackNotifier.NotificationType type) {

        // Preferences are re-read on every call rather than using the value cached at creation.
        uProps = PreferencesHandler.getSingletonInstance().getUserPreferencesInstance().getPreferences();
        boolean bRet = Boolean.parseBoolean(uProps.get("releasefromreset", "false"));

        // The tool-connection case is tested first, so the mode-change branch only runs for other
        // notification types.
        if (type == CallBackNotifier.NotificationType.TOOL_CONNECTION) {
            menuItem.setEnabled(true);
        } else if (bRet && type == CallBackNotifier.NotificationType.CHANGEMODE_TO_HOLDINRESET) {

            // Example: with "releasefromreset" stored as "true", the mode-change notification
            // flips both keys, applies the hold and selects this item; if it is already "false"
            // nothing happens.
            uProps.put("holdinreset", "true");
            SettingsActionHandler.holdInReset();
            uProps.put("releasefromreset", "false");
            SharedData.getSingletonObject().setHoldInReset(true);
            // setSelected fires no ActionListener, so the click handler does not run again here.
            menuItem.setSelected(true);
        }
    }

    @Override
    public void disable(CallBackNotifier.NotificationType type) {
        // Only tool disconnection disables the item; its selection is kept.
        if (type == CallBackNotifier.NotificationType.TOOL_CONNECTION) {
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

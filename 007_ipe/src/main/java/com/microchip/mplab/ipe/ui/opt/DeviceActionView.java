/*
 * Provides a NetBeans menu entry whose submenu lists device actions taken from OptLanguageHandler
 * and runs the one clicked. getMenuPresenter creates a DeviceActionViewMenu, which registers for
 * device-change events and tool callbacks. A device change clears the cached subMenu so that the
 * next synchMenuPresenters call rebuilds it from getDeviceActionsMap. Clicking an item goes
 * through actionPerformed, which submits that item's function name to oph.runner. Login, logout
 * and tool-connection or chip-erase notifications only toggle the enabled state of the items
 * already cached.
 */
package com.microchip.mplab.ipe.ui.opt;

import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.CallBackNotifier;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.DeviceChangeEvent;
import com.microchip.mplab.logger.MPLABLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

import org.openide.awt.DynamicMenuContent;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

public class DeviceActionView extends CallableSystemAction {

    /**
     * Shared singleton state; only its IPE-mode flag is read, in getMenuPresenters.
     */
    SharedData sharedData = SharedData.getSingletonObject();

    /**
     * Left empty: the work happens when a submenu item is clicked, not when the action itself is
     * invoked.
     */
    @Override
    public void performAction() {
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Returning false asks the platform to run performAction on the calling thread rather than in
     * the background.
     */
    protected boolean asynchronous() {
        return false;
    }
    
    @Override
    public JMenuItem getMenuPresenter() {
        // Each call builds a new menu object, and each one adds itself as a property-change
        // listener and as the callback receiver in its constructor.
        return new DeviceActionViewMenu();
    }

    public class DeviceActionViewMenu extends JMenuItem implements DynamicMenuContent, ActionListener, PropertyChangeListener, CallBackNotification {

        private OptLanguageHandler oph;
        String menuText = "";
        /**
         * Cache of the built item components; while it is null or empty, synchMenuPresenters
         * rebuilds it through getMenuPresenters.
         */
        JComponent[] subMenu = null;         
        /**
         * Last map read from OptLanguageHandler, where the key is the item label and the value is
         * the function name submitted on click.
         */
        Map<String,String> devActionsList;        

        /*Initialize the Child menu structure*/
        DeviceActionViewMenu() {
            oph = OptLanguageHandler.getInstance();
            ChangeEventHandler.addPropertyChangeListener(this);
            CallBackNotifier n = CallBackNotifier.getCallBackInstance();
            n.setNotificationReceiver(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt instanceof DeviceChangeEvent) {
                // Only DeviceChangeEvent instances trigger a rebuild; other property changes are
                // ignored.
                SyncDeviceData();
            }
        }

        /*Synchronize Devicedata with Plugin*/
        private void SyncDeviceData() {
            subMenu = null;
            // With subMenu cleared, this falls through to getMenuPresenters, which refills the
            // subMenu field; the array returned here is discarded.
            synchMenuPresenters(null);

        }

        /*Trigger function calls on action performed*/
        @Override
            public void actionPerformed(ActionEvent evt) {
            if (evt instanceof ActionEvent) {
                Object obj = evt.getSource();
                // The source is the clicked item because each item registers this menu as its
                // action listener when it is constructed.
                if (obj instanceof DeviceActionViewMenuItem) {
                    DeviceActionViewMenuItem davmi = (DeviceActionViewMenuItem) obj;
                    oph.runner.submitFunctionCall(davmi.getFunction(), new Object[0]);                   
                }
            }
        }

        @Override
        public JComponent[] synchMenuPresenters(JComponent[] items) {
            // A non-empty cache is returned as is, so items are rebuilt only after SyncDeviceData
            // clears subMenu or while nothing has been built yet.
            if (subMenu != null && subMenu.length > 0) {
                return subMenu;
            } else {
                return getMenuPresenters();
            }
        }

        @Override
        public JComponent[] getMenuPresenters() {
            try {
                List<JComponent> listJComp = new ArrayList<JComponent>();
                devActionsList = oph.getDeviceActionsMap();
                // Items are built only in IPE mode; otherwise the previous subMenu, or an empty
                // array if none was built, is disabled and returned.
                if (sharedData.getIPEMode()) {
                    for (Map.Entry<String, String> entry : devActionsList.entrySet()) {
                        // Every item starts enabled and gets this menu as its listener, so enable
                        // or disable state from before a rebuild is not carried over to the new
                        // items.
                        listJComp.add(new DeviceActionViewMenuItem(entry.getKey(),entry.getValue(), this, true));
                    }                    
                    subMenu = listJComp.toArray(new JComponent[listJComp.size()]);
                } else {
                    setEnableSubMenu(false);
                }
            } catch (Exception e) {
                // Any exception while fetching or building is only logged at INFO; the method then
                // returns whatever subMenu holds, or an empty array.
                MPLABLogger.mplog.log(Level.INFO, e.getMessage());
            }
            return subMenu != null ? subMenu : new JComponent[0];
        }

        /*Logout from plugin*/
        @Override
        public void logout() {
            setEnableSubMenu(false);
        }

        @Override
        public void login() {
            try {
                setEnableSubMenu(true);
            } catch (Exception e) {
                MPLABLogger.mplog.log(Level.INFO, e.getMessage());
            }
        }

        /*Enable the menu items on tool connection or chip erase device action notifications*/
        @Override
        public void enable(CallBackNotifier.NotificationType type) {
            // Only tool-connection and chip-erase device-action notifications change the items;
            // every other type is ignored, here and in disable.
            if ((type == CallBackNotifier.NotificationType.TOOL_CONNECTION) || (type == CallBackNotifier.NotificationType.CHIPERASE_DEVICEACTIONS)) {             
                setEnableSubMenu(true);               
              }
        }

        @Override
        public void disable(CallBackNotifier.NotificationType type) {
            if ((type == CallBackNotifier.NotificationType.TOOL_CONNECTION) || (type == CallBackNotifier.NotificationType.CHIPERASE_DEVICEACTIONS)) {                 
                setEnableSubMenu(false);                   
            }
        }

        @Override
        public void unhide() {
        }

        /*Menu items enable/disable*/
        private void setEnableSubMenu(boolean flag) {
            try {                
                // While subMenu is still null, iterating it throws, and the catch below only logs
                // it, so the call changes nothing.
                for (JComponent comp : subMenu) { 
                    comp.setEnabled(flag);
                }               
            } catch (Exception e) {
                MPLABLogger.mplog.log(Level.INFO, e.getMessage());
            }
        }

        private class DeviceActionViewMenuItem extends JMenuItem {

            public final String menuText;
            public final String DevFuncName;

            /**
             * menuText is the shown label and FunName is the function name that getFunction later
             * returns for submission to oph.runner.
             */
            public DeviceActionViewMenuItem(String menuText, String FunName, ActionListener listener, boolean enable) {
                super(menuText);
                this.menuText = menuText;
                this.DevFuncName = FunName;
                addActionListener(listener);
                this.setEnabled(enable);
            }

          @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b);
               
            }

            public String getMenuText() {
                return menuText;
            }

            @Override
            public String toString() {
                return menuText;
            }
            public String getFunction() {
                return DevFuncName;
            }
        }
    }
}

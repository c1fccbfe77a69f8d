/*
 * Provides the "Environment" import menu item, which lets the user pick an environment file and
 * load it into the IPE. The file dialog runs on the Swing thread; the loading is queued to the
 * JavaFX thread. There the UI switches to the device named in the file unless an assembly session
 * is active, SharedData re-initialises the environment, and UINotifier is told the file was
 * loaded. Enabling follows "advMode" and "Allow Import Environment" under the same callback rules
 * as the other file menu items.
 */
package com.microchip.mplab.ipe.menu.file;

import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.CallBackNotifier;
import com.microchip.mplab.ipe.events.UINotifier;
import com.microchip.mplab.ipe.utils.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javafx.application.Platform;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

import org.openide.util.actions.Presenter;
import org.openide.windows.WindowManager;

public final class ImportEnvironmentAction
        implements Presenter.Menu, ActionListener, CallBackNotification {

    private JMenuItem menuItem;
    private Preferences uProps;
    /**
     * Assigned in getMenuPresenter and read again later by the queued loading task.
     */
    private SharedData sharedData;

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public JMenuItem getMenuPresenter() {
        sharedData = SharedData.getSingletonObject();
        menuItem = new JMenuItem("Environment");
        menuItem.setName("ImportEnvironment");
        CallBackNotifier n = CallBackNotifier.getCallBackInstance();
        n.setNotificationReceiver(this);
        menuItem.addActionListener(new ActionListener() {
            //--------------------Get environment details----------------------
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser fileDialog = new JFileChooser();
                fileDialog.setDialogType(JFileChooser.OPEN_DIALOG);
                // Upper- and lower-case forms of both PEN and PM3 extensions are listed.
                ExtensionFileFilter filter1 = new ExtensionFileFilter("Environment (Environment File)", new String[]{"PEN", "PM3", "pen", "pm3"});
                fileDialog.setFileFilter(filter1);
                fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);

                fileDialog.setCurrentDirectory(new File(sharedData.getLastVisitedFolder()));

                int status = fileDialog.showOpenDialog(WindowManager.getDefault().getMainWindow());
                fileDialog.setVisible(true);

                // Cancel or error leaves everything unchanged; only an approved choice records the
                // folder and loads the file.
                if (status == JFileChooser.APPROVE_OPTION) {
                    final File selectedF = fileDialog.getSelectedFile();
                    sharedData.getUserProps().getPreferences().put("last-visited-directory", selectedF.getParent());
                    // Queued with Platform.runLater, so the Swing handler returns before the load
                    // happens on the JavaFX application thread.
                    Platform.runLater(new Runnable() {
                        @Override public void run() {
                            if(selectedF != null) {
                                try {
                                    // While an assembly session is active the device switch is
                                    // skipped and only the environment re-initialisation runs.
                                    if(!sharedData.getIPELibs().CheckAssemblySessionActive()) {
                                        String DeviceInEnv = sharedData.getIPELibs().getDeviceNameInEnv(selectedF.getAbsolutePath());
                                        UINotifier.getUINotifierController().changeToEnvironmentDevice(DeviceInEnv);
                                    }
                                    sharedData.initIPEEnvironment();
                                } catch (Exception ex) {
                                    // A failure in the device switch or re-initialisation is
                                    // logged and does not stop the envLoaded notice below.
                                    Logger.getLogger(ImportEnvironmentAction.class.getName()).log(Level.ALL, null, ex);
                                }
                                // envLoaded receives a two-element array: the absolute file path
                                // and the action word "load".
                                String[] path = new String[2];
                                path[0] = selectedF.getAbsolutePath();
                                path[1] = "load";
                                UINotifier.getUINotifierController().envLoaded(path);
                            }
                        }
                    });
                }
            }
        });
        
        uProps =  PreferencesHandler.getSingletonInstance().getUserPreferencesInstance().getPreferences();
        boolean advMode = Boolean.parseBoolean(uProps.get("advMode", "false"));
        boolean allowedInProdMode = Boolean.parseBoolean(uProps.get("Allow Import Environment", "false"));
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
        boolean val = Boolean.parseBoolean(uProps.get("Allow Import Environment", "false"));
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
                boolean val = Boolean.parseBoolean(uProps.get("Allow Import Environment", "false"));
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

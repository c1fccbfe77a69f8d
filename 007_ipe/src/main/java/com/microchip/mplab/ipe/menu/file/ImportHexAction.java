/*
 * Provides the single "Hex" import menu item. A click first warns if several hex files are already
 * loaded, then opens a file dialog and records the chosen folder. It stores the chosen file in
 * SharedData and asks UINotifier, on the JavaFX thread, to load it. The queued task reads the path
 * back from SharedData when it runs rather than keeping its own copy. Enabling follows "advMode"
 * and "Allow Import Hex" as in the other file menu items.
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
import java.util.prefs.Preferences;

import javafx.application.Platform;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.openide.util.actions.Presenter;
import org.openide.windows.WindowManager;

public final class ImportHexAction
        implements ActionListener, Presenter.Menu, CallBackNotification {

    private JMenuItem menuItem;
    private Preferences uProps;

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public JMenuItem getMenuPresenter() {
        menuItem = new JMenuItem("Hex");
        menuItem.setName("ImportHex");
        CallBackNotifier n = CallBackNotifier.getCallBackInstance();
        n.setNotificationReceiver(this);
        menuItem.addActionListener(new ActionListener() {
            //--------------------Get Hex file details----------------------
            @Override
            public void actionPerformed(ActionEvent e) {
                // Starts at 0, which equals JOptionPane.OK_OPTION, so with an empty hex list the
                // import goes ahead without asking.
                int userResponse = 0;
                if(!SharedData.getSingletonObject().getHexList().isEmpty()) {
                    userResponse = JOptionPane.showConfirmDialog(WindowManager.getDefault().getMainWindow(),
                            "Multiple hex files are already loaded. This operation will clear all of them. Do you wish to continue?", "Load Hex",
                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                }
                // Cancel, or closing the warning (CLOSED_OPTION, -1), skips the import entirely.
                if (userResponse == JOptionPane.OK_OPTION) {
                    JFileChooser fileDialog = new JFileChooser();
                    fileDialog.setDialogType(JFileChooser.OPEN_DIALOG);
                    ExtensionFileFilter filter1 = new ExtensionFileFilter("Hex File", new String[]{"HEX", "hex"});
                    fileDialog.setFileFilter(filter1);
                    fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);

                    fileDialog.setCurrentDirectory(new File(SharedData.getSingletonObject().getLastVisitedFolder()));

                    int status = fileDialog.showOpenDialog(WindowManager.getDefault().getMainWindow());
                    fileDialog.setVisible(true);

                    // Only an approved file dialog continues; cancel or error does nothing.
                    if (status == JFileChooser.APPROVE_OPTION) {
                        final File selectedF = fileDialog.getSelectedFile();
                        SharedData.getSingletonObject().getUserProps().getPreferences().put("last-visited-directory", selectedF.getParent());
                        if( selectedF != null ) {
                            // The file is stored in SharedData first because the queued task below
                            // looks it up there.
                            SharedData.getSingletonObject().setFileObject(selectedF);
                            Platform.runLater(new Runnable() {
                                @Override public void run() {
                                    // This runs later on the JavaFX thread, so a setFileObject
                                    // call made before then changes which path is loaded.
                                    UINotifier.getUINotifierController().loadHexAction(SharedData.getSingletonObject().getFileObject().getPath());
                                }
                            });
                        }
                    }
                }
            }
        });

        uProps =  PreferencesHandler.getSingletonInstance().getUserPreferencesInstance().getPreferences();
        boolean advMode = Boolean.parseBoolean(uProps.get("advMode", "false"));
        boolean allowedInProdMode = Boolean.parseBoolean(uProps.get("Allow Import Hex", "false"));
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
        boolean val = Boolean.parseBoolean(uProps.get("Allow Import Hex", "false"));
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
                boolean val = Boolean.parseBoolean(uProps.get("Allow Import Hex", "false"));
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

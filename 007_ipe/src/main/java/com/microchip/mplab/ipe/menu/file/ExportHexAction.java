/*
 * Supplies the "Hex" export menu item and switches it on or off as login, logout and
 * tool-connection callbacks arrive. getMenuPresenter builds the item, registers this object with
 * the CallBackNotifier and sets its first enabled state from user preferences. A click asks for a
 * save path, shapes it into a full .hex path and passes it to the IPE library's exportHexFile,
 * then reports the outcome in the status bar or a dialog. The callbacks use menuItem and uProps,
 * which only getMenuPresenter assigns, so it must run before any of them.
 */
package com.microchip.mplab.ipe.menu.file;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.CallBackNotifier;
import com.microchip.mplab.ipe.utils.ExtensionFileFilter;
import com.microchip.mplab.ipelib.IPELibrary;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.openide.util.actions.Presenter;
import org.openide.windows.WindowManager;

public final class ExportHexAction
        implements Presenter.Menu, ActionListener, CallBackNotification {

    /**
     * Device record fetched at click time; its name seeds the default file name in the save
     * dialog.
     */
    private xPIC picdevicedb;
    private final SharedData sharedData = SharedData.getSingletonObject();
    private final IPELibrary ipelib = sharedData.getIPELibs();
    private JMenuItem menuItem;

    private Preferences uProps;

    /**
     * Does nothing; the click is handled by the listener attached in getMenuPresenter.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public JMenuItem getMenuPresenter() {
        menuItem = new JMenuItem("Hex");
        menuItem.setName("ExportHex");
        CallBackNotifier n = CallBackNotifier.getCallBackInstance();
        n.setNotificationReceiver(this);
        menuItem.addActionListener(new ActionListener() {
            //--------------------Get export hex file details----------------------
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // For 32-bit ARM devices the export is refused with an error dialog until a
                    // read has been done.
                    if (sharedData.isARM32BIT() && !(sharedData.getARM32Read()) ) {
                        JOptionPane.showMessageDialog(menuItem,
                                "Please do Read Operation before exporting to a hex file",
                                "Warning - Export Hex",
                                JOptionPane.ERROR_MESSAGE);

                    } else {
                        // A null device record makes getName below throw a NullPointerException,
                        // which the outer catch reports as the "Please select a device" warning.
                        picdevicedb = ipelib.getXPICDeviceInfo();
                        JFileChooser fileDialog = new JFileChooser();
                        fileDialog.setDialogType(JFileChooser.SAVE_DIALOG);
                        ExtensionFileFilter filter1 = new ExtensionFileFilter("Hex (Hex File)", new String[]{"HEX"});
                        fileDialog.setFileFilter(filter1);
                        fileDialog.setSelectedFile(new File(picdevicedb.getName()));
                        fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);

                        fileDialog.setCurrentDirectory(new File(SharedData.getSingletonObject().getLastVisitedFolder()));

                        // The save dialog is modal, so the user's choice is known once this call
                        // returns.
                        int status = fileDialog.showSaveDialog(WindowManager.getDefault().getMainWindow());
                        fileDialog.setVisible(true);

                        String fileName;
                        String directory;
                        // Only CANCEL_OPTION leaves early; any other status goes on with the
                        // selected file.
                        if (status == JFileChooser.CANCEL_OPTION) {
                            // cancelled by the user: nothing more to do
                            return;
                        } else {
                            directory = fileDialog.getSelectedFile().getParent();
                            fileName = fileDialog.getSelectedFile().getName();
                        }
                        // getParent is null for a name with no directory part, and in that case
                        // nothing is exported or reported.
                        if (directory != null) {
                            SharedData.getSingletonObject().getUserProps().getPreferences().put("last-visited-directory", directory);
                            directory = directory.replace(File.separatorChar, '\\');
                            String fullPath = directory + "\\" + fileName;
                            sharedData.setStatusMessage(Color.BLACK, "Exporting hex file...");
                            // The check looks for .hex anywhere in the lowercased path, so a name
                            // already ending in .HEX gets no second extension.
                            if (!fullPath.toLowerCase().contains(".hex")) fullPath = fullPath.concat(".hex");
                            if(!System.getProperty("os.name").contains("Windows")) fullPath=fullPath.replace("\\", "/");
                            File fp = new File(fullPath);
                            // An existing file is replaced only after a Yes answer; No puts a red
                            // abort message in the status bar.
                            if (fp.exists()) {
                                int val = JOptionPane.showConfirmDialog(WindowManager.getDefault().getMainWindow(),
                                        "Hex file already exists. Do you wish to overwrite?", "Export Hex Confirmation",
                                        JOptionPane.YES_NO_OPTION);
                                if (val == JOptionPane.YES_OPTION) {
                                        // A false result from exportHexFile is shown as an error
                                        // dialog, not as a status message.
                                        if (!ipelib.exportHexFile(fullPath)) {
                                        JOptionPane.showMessageDialog(WindowManager.getDefault().getMainWindow(),
                                                "Failed to create hex file for this device.", "Error", JOptionPane.ERROR_MESSAGE);
                                    } else {
                                        // These steps only shape the path shown in the status
                                        // message; the file has already been written under
                                        // fullPath. Backslashes become slashes, doubled slashes
                                        // collapse, and .hex is added if the path does not end
                                        // with it in lowercase.
                                        fullPath = fullPath.replace("\\", "/");
                                        fullPath = fullPath.replace("//", "/");
                                        if(!fullPath.endsWith(".hex")) fullPath = fullPath.concat(".hex");
                                        sharedData.setStatusMessage(Color.BLUE, "Hex File successfully created at " + fullPath);
                                    }
                                } else {
                                    sharedData.setStatusMessage(Color.red, "Hex file creation aborted", true);
                                }
                            } else {
                                // Same export and reporting as the overwrite branch, without
                                // asking first.
                                if (!ipelib.exportHexFile(fullPath)) {
                                    JOptionPane.showMessageDialog(WindowManager.getDefault().getMainWindow(),
                                        "Failed to create hex file for this device.", "Error", JOptionPane.ERROR_MESSAGE);
                                } else {
                                    fullPath = fullPath.replace("\\", "/");
                                    fullPath = fullPath.replace("//", "/");
                                    if(!fullPath.endsWith(".hex")) fullPath = fullPath.concat(".hex");
                                    sharedData.setStatusMessage(Color.BLUE, "Hex File successfully created at " + fullPath);
                                }
                            }

                        }

                    }
                } catch (NullPointerException npe) {
                    // Any NullPointerException in the handler ends here and is shown as a
                    // missing-device warning.
                    JOptionPane.showMessageDialog(menuItem,
                            "Please select a device",
                            "Warning - Export Hex",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        // parseBoolean is true only for the text "true" in any letter case, so a missing key
        // counts as false.
        uProps =  PreferencesHandler.getSingletonInstance().getUserPreferencesInstance().getPreferences();
        boolean advMode = Boolean.parseBoolean(uProps.get("advMode", "false"));
        boolean allowedInProdMode = Boolean.parseBoolean(uProps.get("Allow Export Hex", "false"));
        // The item starts enabled when advanced mode is on or export is allowed in production
        // mode.
        if(!advMode && !allowedInProdMode)                    
            menuItem.setEnabled(false);
        else
            menuItem.setEnabled(true);
        return menuItem;
    }

    /* Interface implementation */
  
    @Override
    public void logout() {
        // After logout only the "Allow Export Hex" flag decides; advMode is not consulted here.
        boolean val = Boolean.parseBoolean(uProps.get("Allow Export Hex", "false"));
        if(val)
            menuItem.setEnabled(true);
        else
            menuItem.setEnabled(false);
    }

    @Override
    public void login() {
        // Login always enables the item, whatever the preferences say.
        menuItem.setEnabled(true);
    }

    @Override
    public void enable(CallBackNotifier.NotificationType type) {
        // Only TOOL_CONNECTION notifications change the item: advanced mode enables it, otherwise
        // the allow flag decides, the same rule as in getMenuPresenter.
        if(type == CallBackNotifier.NotificationType.TOOL_CONNECTION) { 
            if(!Boolean.parseBoolean(uProps.get("advMode", "false"))) {
                boolean val = Boolean.parseBoolean(uProps.get("Allow Export Hex", "false"));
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
        // Losing the tool connection disables the item in every mode; other notification types are
        // ignored.
        if(type == CallBackNotifier.NotificationType.TOOL_CONNECTION)
            menuItem.setEnabled(false);
    }
    
    /**
     * Hide and unhide requests leave the item unchanged.
     */
    @Override
    public void hide() {
        
    }

    @Override
    public void unhide() {
        
    }
    
}

/*
 * Static handlers behind the programmer settings and the PM3 menu actions. Firmware and check
 * options are written as string properties into the tool properties held by OptLanguageHandler.
 * Each change is then pushed with setToolPropertiesIntoSession, so every property edit is followed
 * by that call. The PM3 OS, BIOS and database downloads each pick a file with a Swing chooser and
 * save its folder under the "last access path" preference. They then pass the absolute path to the
 * programming library kept in SharedData. Reset control and saving to the PM3 card go straight to
 * that library.
 */
package com.microchip.mplab.ipe.action.handlers;

import com.microchip.ipe.fileutilities.FileUtilities;
import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.UINotifier;
import com.microchip.mplab.ipe.ui.opt.OptLanguageHandler;
import com.microchip.mplab.ipe.utils.ExtensionFileFilter;
import com.microchip.mplab.ipe.utils.FirmwareBrowser;

import java.awt.Color;
import java.io.File;

import javafx.application.Platform;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SettingsActionHandler {

    /**
     * Both singletons are fetched once, when the class loads.
     */
    private static final PreferencesHandler ipeProps = PreferencesHandler.getSingletonInstance();
    private static final OptLanguageHandler optLangHandlerInst = OptLanguageHandler.getInstance();

    public static void verifyDeviceID(boolean status) {
        // The tool name may carry a " S.No : " serial suffix, and only the part before it is
        // tested. For example, "PM3 S.No : 12" matches. Other tools leave the device ID property
        // untouched.
        if ((SharedData.getSingletonObject().getSelectedToolName().split(" S.No : ")[0]).contains("PM3")) {
            if (optLangHandlerInst != null) {
                /* programoptions.deviceidcheck is set to status of DeviceIDcheck check-box's flag. */
                optLangHandlerInst.getToolProperties().setProperty("programoptions.deviceidcheck", String.valueOf(status));
                /* Update changes into session */
                optLangHandlerInst.setToolPropertiesIntoSession();
            }
        }
    }

    public static void eraseAllBeforeProgram(boolean status) {
        if (optLangHandlerInst != null) {
            /* programoptions.eraseb4program is set to status of EraseAllBeforeProgramming check-box's flag. */
            optLangHandlerInst.getToolProperties().setProperty("programoptions.eraseb4program", String.valueOf(status));
            /* Update changes into session */
            optLangHandlerInst.setToolPropertiesIntoSession();
        }
    }

    public static void autoDownloadFW(boolean status) {
        if (optLangHandlerInst != null) {
            optLangHandlerInst.getToolProperties().setProperty("ToolFirmwareOption.UseLatestFirmware", String.valueOf(status));
            // UpdateOptions names the firmware option in force: auto download selects
            // UseLatestFirmware, while a manual pick selects SelectFirmware.
            optLangHandlerInst.getToolProperties().setProperty("ToolFirmwareOption.UpdateOptions", "ToolFirmwareOption.UseLatestFirmware");
            optLangHandlerInst.setToolPropertiesIntoSession();
            // Turning auto download off only stores false, and any stored firmware path stays.
            if (status) {
                /*
                 if the flags is set to true then firmware auto update is allowed.
                 */
                if (SharedData.getSingletonObject().getSelectedToolName() != null) {
                    // Unlike verifyDeviceID, this tests the whole name for "PM3", including any
                    // serial suffix.
                    if (SharedData.getSingletonObject().getSelectedToolName().contains("PM3")) {
                        JOptionPane.showMessageDialog(null, BundleMessages.getBundleMessage("FW_AUTOUPDATE", ""), "Auto firmware download", JOptionPane.WARNING_MESSAGE);
                    }
                }

                /*remove the preset firmware location  */
                optLangHandlerInst.getToolProperties().remove("ToolFirmwareFilePath");
                // A second push is needed so the removed path also leaves the session.
                optLangHandlerInst.setToolPropertiesIntoSession();
            }
        }
    }

    /**
     * Turning this on asks for a firmware file. Turning it off blanks the stored path but leaves
     * the other firmware options as they were.
     */
    public static void manualDownloadFW(boolean status) {
        if (status) {
            /* Manual download is allowed. 
             Launch the firmware browser to get the firmware hex file location from the user
             */
            FirmwareBrowser fb = new FirmwareBrowser();
            fb.display();
            // Cancel in the browser changes nothing. On commit, the chosen path replaces auto
            // download, and a tool connect request is queued on the JavaFX application thread
            // after the properties reach the session.
            if (fb.commitChanges()) {
                String filePath = fb.getValue();
                SharedData.getSingletonObject().setStatusMessage(Color.BLUE, BundleMessages.getBundleMessage("FW_PLEASE_WAIT", ""));
                optLangHandlerInst.getToolProperties().setProperty("ToolFirmwareFilePath", filePath);
                optLangHandlerInst.getToolProperties().setProperty("ToolFirmwareOption.UseLatestFirmware", "false");
                optLangHandlerInst.getToolProperties().setProperty("ToolFirmwareOption.UpdateOptions", "ToolFirmwareOption.SelectFirmware");
                optLangHandlerInst.setToolPropertiesIntoSession();
                Platform.runLater(() -> UINotifier.getUINotifierController().toolConnectRequest());
            }
        } else {
            optLangHandlerInst.getToolProperties().setProperty("ToolFirmwareFilePath", "");
            optLangHandlerInst.setToolPropertiesIntoSession();
        }
    }

    public static void saveFWtoPM3Card() {
        // The library call runs later on the Swing event thread, so this method returns before the
        // save happens.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                SharedData.getSingletonObject().getIPELibs().SaveOStoPM3Card();
            }
        });
    }

    public static void pm3OSDownload() {
        JFileChooser SQTPChooser;
        SQTPChooser = new JFileChooser();
        ExtensionFileFilter filter1 = new ExtensionFileFilter("PM3 OS (.hex File)", new String[]{"HEX"});
        SQTPChooser.setFileFilter(filter1);
        SQTPChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // This chooser starts in its default folder. The BIOS and database choosers open at the
        // saved last access path instead.
        int status = SQTPChooser.showOpenDialog(null);
        if (status == JFileChooser.APPROVE_OPTION) {
            File selectedFile = SQTPChooser.getSelectedFile();
            // The folder is saved before the existence and extension checks, so it is kept even
            // when the file is then rejected.
            ipeProps.getUserPreferencesInstance().getPreferences().put("last access path", selectedFile.getParent());
            if (selectedFile.exists()) {
                FileUtilities modelfile = new FileUtilities(selectedFile.getPath(), File.separatorChar, '.');
                // The chooser filter does not stop a typed name. The download runs only when the
                // extension that FileUtilities splits off equals "hex", ignoring case.
                if ((modelfile.extension()).compareToIgnoreCase("hex") == 0) {
                    SharedData.getSingletonObject().getIPELibs().DownloadOS(selectedFile.getAbsolutePath());
                }
            }
        }
    }

    public static void pm3BIOSDownload() {
        // This is the folder of the last PM3 file choice, or user.home when none is stored yet.
        String path = ipeProps.getUserPreferencesInstance().getPreferences().get("last access path",
                System.getProperty("user.home"));

        JFileChooser SQTPChooser = new JFileChooser(path);
        ExtensionFileFilter filter1 = new ExtensionFileFilter("PM3 BIOS (.hex File)", new String[]{"HEX"});
        SQTPChooser.setFileFilter(filter1);
        SQTPChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int status = SQTPChooser.showOpenDialog(null);
        if (status == JFileChooser.APPROVE_OPTION) {
            File selectedFile = SQTPChooser.getSelectedFile();
            ipeProps.getUserPreferencesInstance().getPreferences().put("last access path", selectedFile.getParent());
            if (selectedFile.exists()) {
                FileUtilities modelfile = new FileUtilities(selectedFile.getPath(), File.separatorChar, '.');
                if ((modelfile.extension()).compareToIgnoreCase("hex") == 0) {
                    SharedData.getSingletonObject().getIPELibs().DownloadBIOS(selectedFile.getAbsolutePath());
                }
            }
        }
    }

    public static void pm3DatabaseDownload() {
        String path = ipeProps.getUserPreferencesInstance().getPreferences().get("last access path",
                System.getProperty("user.home"));

        JFileChooser SQTPChooser = new JFileChooser(path);
        ExtensionFileFilter filter1 = new ExtensionFileFilter("PM3 DB (.bin File)", new String[]{"BIN"});
        SQTPChooser.setFileFilter(filter1);
        SQTPChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int status = SQTPChooser.showOpenDialog(null);
        if (status == JFileChooser.APPROVE_OPTION) {
            File selectedFile = SQTPChooser.getSelectedFile();
            ipeProps.getUserPreferencesInstance().getPreferences().put("last access path", selectedFile.getParent());
            if (selectedFile.exists()) {
                FileUtilities modelfile = new FileUtilities(selectedFile.getPath(), File.separatorChar, '.');
                // Database images are checked for "bin" rather than "hex".
                if ((modelfile.extension()).compareToIgnoreCase("bin") == 0) {
                    SharedData.getSingletonObject().getIPELibs().DownloadDB(selectedFile.getAbsolutePath());
                }
            }
        }
    }

    public static void holdInReset() {
        SharedData.getSingletonObject().getIPELibs().HoldInReset();
    }

    public static void releaseFromReset() {
        SharedData.getSingletonObject().getIPELibs().ReleaseFromReset();
    }
}

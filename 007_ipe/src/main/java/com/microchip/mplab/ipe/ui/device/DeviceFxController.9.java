package com.microchip.mplab.ipe.ui.device;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.CallBackNotifier;
import com.microchip.mplab.ipe.ui.opt.OptLanguageHandler;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.ReloadMemoryEvent;
import com.microchip.mplab.ipelib.toolsupport.ToolSupportProvider;
import com.microchip.mplab.logger.MPLABLogger;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Bounds;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Paint;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import org.openide.util.Exceptions;

/**
 * JavaFX controller for the device and tool screen. It also acts as an Observer and a
 * CallBackNotification receiver, so tool and device changes can reach it from outside the FXML
 * events.
 */
public class DeviceFxController implements Initializable, Observer, CallBackNotification {

    private PreferencesHandler prefsHandler;
    private final Image pk3Icon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/pk324.gif"));
    private final Image icd3Icon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/icd324.gif"));
    private final Image riceIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/rice24.gif"));
    private final Image pm3Icon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/pm324.gif"));
    private final Image pm5Icon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/pm524.gif"));
    private final Image icd4Icon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/icd424.gif"));
    private final Image pk4Icon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/pk424.gif"));
    private final Image pk5Icon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/pk5.gif"));
    private final Image aiceIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/aice24.gif"));
    private final Image snapIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/snap24.gif"));
    // icon for an incompatible driver
    private final Image invalidIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/invalid24.gif"));
    // icon for tools without a dedicated one
    private final Image defaultIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/default24.gif"));
    private final Image j32Icon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/j3224.png"));

    private final SharedData sharedData = SharedData.getSingletonObject();
    private final ChangeEventHandler evtH = ChangeEventHandler.getSingleton();
    private xPIC picdevicedb;
    private final IPELibrary ipelib = sharedData.getIPELibs();
    private String toolSelected = "none";
    private boolean memChangedAfterRead = false;
    private String deviceSelected = "";
    private SimpleBooleanProperty toolConnectInProgress;
    private SimpleBooleanProperty btnConnectDisableState;
    private Preferences corePreferences;
    private Preferences userPreferences;
    private boolean arePwrMemSettingsLoaded = false;

    private String packName = "";
    private String packVersion = "";
    private String packVendor = "";

    /**
     * Writes two blank status lines and then the pack name, version and vendor, separated by
     * commas. The pack fields start as empty strings, so until they are set the line shows empty
     * parts.
     */
    private void displayDFPversion() {
        sharedData.setStatusMessage(Color.WHITE, "\n");
        sharedData.setStatusMessage(Color.WHITE, "\n");
        sharedData.setStatusMessage(Color.BLACK, "DFP Version Used : " + packName + "," + packVersion + "," + packVendor);
    }

    @FXML
    private Button btnSQTPBrowse;

    @FXML
    private Button btnBufferChecksum;

    @FXML
    private ComboBox<String> cmbTool;

    @FXML
    private Label lblSQTPBrowse;

    @FXML
    private Label lblHexBrowse;

    @FXML
    private HBox hboxCtrlButtons;
    private ProgressBar progBar;
    @FXML
    private AnchorPane apaneMainScreen;

    @FXML
    private Hyperlink hlinkClearHex;

    @FXML
    private Hyperlink hlinkClearSqtp;

    @FXML
    private Label lblConnectHint;

    @FXML
    private ImageView iviewConnectHint;

    /**
     * Maps a tool name shown in the tooltip to a value whose toString() is passed to
     * ToolSupportProvider.isSupported. The map is static, so every instance of this controller
     * shares it.
     */
    public static final Map ipeSupportToolMap = new HashMap<>();

    /**
     * Builds the HTML for the tool combo tooltip, with one Yes/No row per entry in
     * ipeSupportToolMap for the selected device. If the device lookup returns null, only the
     * header row is emitted. A DeviceSupportException makes the result an empty string.
     */
    private String fetchToolSupportToolTipInHTML() {
        String isToolSupported = "NA";
        String tabHTML = "<style>\n"
                + "table {\n"
                + "    font-family: arial, sans-serif;\n"
                + "    font-size:10px;\n"
                + "    border-collapse: collapse;\n"
                + "    width: 100%;\n"
                + "}\n"
                + "\n"
                + "td, th {\n"
                + "    border: 1px solid #dddddd;\n"
                + "    text-align: center;\n"
                + "    padding: 3px;\n"
                + "}\n"
                + "\n"
                + "tr:nth-child(even) {\n"
                + "    background-color: #dddddd;\n"
                + "}\n"
                + "</style>"
                + " <table>"
                + "  <tr>\n"
                + "    <th align=center colspan=2>Tool Support</th>\n"
                + "  </tr>\n";

        try {
            if (!"".equals(deviceSelected)) {
                DeviceSupport.Device dev = DeviceSupport.getInstance().getDeviceFromDeviceName(deviceSelected);
                if (dev != null) {
                    // Rows follow HashMap iteration order, which is unspecified, so the table
                    // order is not stable.
                    for (Object toolkey : ipeSupportToolMap.keySet()) {
                        boolean isSupported = ToolSupportProvider.isSupported(ipeSupportToolMap.get(toolkey).toString(), deviceSelected, "");
                        if (isSupported) {
                            isToolSupported = "Yes";
                        } else {
                            isToolSupported = "No";
                        }
                        tabHTML += "<tr>";
                        tabHTML += "<td>" + toolkey.toString() + "</td>";
                        tabHTML += "<td>" + isToolSupported + "</td>";
                        tabHTML += "</tr>";
                    }
                }
                tabHTML += "</table>";
            }

        } catch (DeviceSupportException e) {
            tabHTML = "";
        }
        return tabHTML;
    }

    private void setToolTipForToolSupport() {
        cmbTool.setTooltip(sharedData.getHTMLViewToolTip(fetchToolSupportToolTipInHTML(), 170, 380));
    }

    /**
     * Binds the navigation pane's disabled state to toolConnectInProgress, which locks navigation
     * while a read task runs. While this binding is in place, calling setDisable on that pane
     * throws.
     */
    public void _attach_navPanel_for_tool_progress() {
        sharedData.getNavigatorController()
                .getNavigationPane()
                .disableProperty().
                bind(toolConnectInProgress);
    }

    /**
     * SEESST devices skip this step entirely. Outside advanced mode the button follows the
     * operation status only if SQTP import is allowed, and otherwise stays disabled. In advanced
     * mode it always follows the status.
     */
    private void opInProgress_handleSQTPBrowse(boolean status) {
        if (!isSEESST()) {
            if (Boolean.parseBoolean(userPreferences.get("Allow Import SQTP", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
                btnSQTPBrowse.setDisable(status);
            } else if (!Boolean.parseBoolean(userPreferences.get("Allow Import SQTP", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
                btnSQTPBrowse.setDisable(true);
            } else {
                btnSQTPBrowse.setDisable(status);
            }
        }
    }

    /**
     * The link is touched only while the label shows a .hex file name. Otherwise its state is left
     * as it was.
     */
    private void opInProgress_disableClearHexElement(boolean status) {
        if (lblHexBrowse.getText().endsWith(".hex")) {
            hlinkClearHex.setDisable(status);
        }
    }

    /**
     * The link is touched only while the label shows a .num file name. Otherwise its state is left
     * as it was.
     */
    private void opInProgress_disableClearSQTPElement(boolean status) {
        if (lblSQTPBrowse.getText().endsWith(".num")) {
            hlinkClearSqtp.setDisable(status);
        }
    }

    public AnchorPane getMainPane() {
        return apaneMainScreen;
    }

    /**
     * The first listed interface becomes the default, and later JTAG or UPDI entries override it,
     * so the last such entry wins. For example, ["pdi", "updi"] stores "updi". An empty list makes
     * get(0) throw IndexOutOfBoundsException.
     */
    private void updateAVRCommInterface() {
        String devName = sharedData.getIPELibs().getAssemblySession().GetDeviceName();
        List<String> interfaceTypes = sharedData.getIPELibs().getAtmelDeviceInterfaceList(devName);
        if (interfaceTypes != null) {
            corePreferences.put("communication.interface", interfaceTypes.get(0));
            for (String interfaceType : interfaceTypes) {
                if (isJTAG(interfaceType)) {
                    interfaceType = "jtag";
                    corePreferences.put("communication.interface", "jtag");
                } else if (interfaceType.toLowerCase().contains("updi")) {
                    corePreferences.put("communication.interface", "updi");
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match against four names, unlike the UPDI test above, which lowercases
     * and matches a substring.
     */
    public boolean isJTAG(String tempValue) {
        boolean retVal = false;
        List<String> jtagInterfaces = Arrays.asList("megajtag", "xmegajtag", "avr32jtag", "samjtag");

        if (jtagInterfaces.stream().anyMatch((i) -> (i.equals(tempValue)))) {
            retVal = true;
        }
        return retVal;
    }

    @FXML
    private void connectBtnHintEnter() {
        lblConnectHint.setText("The tool performs an "
                + "automatic connection to this "
                + "device during a Program/Read/Erase operation. Therefore, the Connect button is not needed and is disabled.");

        // Places the hint 30 px right of and 50 px above the icon, in scene coordinates.
        Bounds bnds = iviewConnectHint.localToScene(iviewConnectHint.getBoundsInLocal());
        lblConnectHint.setLayoutX(bnds.getMinX() + 30);
        lblConnectHint.setLayoutY(bnds.getMinY() - 50);
        try {
            // Blocks the JavaFX application thread for 200 ms before the hint appears.
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }
        lblConnectHint.setVisible(true);
    }

    @FXML
    private void connectBtnHintExit() {
        lblConnectHint.setVisible(false);
    }

    /**
     * A tool name containing "none" also counts as PM3 here, so having no tool follows the PM3
     * branches. The match ignores case.
     */
    private boolean isPM3() {
        boolean ret = false;
        String toolName = sharedData.getNameofTheToolSelected();
        if (toolName != null) {
            ret = toolName.toLowerCase().contains("pm3")
                    || toolName.toLowerCase().contains("none");
        }
        return ret;
    }

    /**
     * Syncs menu visibility with the tool preferences and the current tool. A failure in the
     * firmware block is logged at INFO level, and the remaining items are still processed.
     */
    protected void handleMenuItems() {
        CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
        JMenuItem autoDownloadFirmware = (JMenuItem) sharedData.getMapOfMenuItems().get("Auto Download Firmware");
        JMenuItem manualDownloadFirmware = (JMenuItem) sharedData.getMapOfMenuItems().get("Manual Download Firmware");

        try {
            if ((autoDownloadFirmware != null) && (manualDownloadFirmware != null)) {
                Properties properties = prefsHandler.getCoreProps();
                // The firmware download items are hidden only when this core property equals
                // "true", ignoring case. Both items must exist for either one to change.
                if (properties.containsKey("firmwarepage.supporttoolpacks")
                        && properties.get("firmwarepage.supporttoolpacks").toString().equalsIgnoreCase("true")) {
                    autoDownloadFirmware.setVisible(false);
                    manualDownloadFirmware.setVisible(false);
                } else {
                    autoDownloadFirmware.setVisible(true);
                    manualDownloadFirmware.setVisible(true);
                }
            }
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
        }

        JMenuItem saveFirmware = (JMenuItem) sharedData.getMapOfMenuItems().get("Save Firmware");

        if (saveFirmware != null) {
            if (isPM3() && !isAVRSAM()) {
                saveFirmware.setVisible(true);
            } else {
                saveFirmware.setVisible(false);
            }
        }

        if ((!Boolean.parseBoolean(userPreferences.get("advMode", "false")))) {
            boolean allowErase = Boolean.parseBoolean(userPreferences.get("Allow Erase All", "false"));
            boolean verifyDevID = Boolean.parseBoolean(userPreferences.get("Allow Verify Device", "false"));
            final JMenuItem allowEraseItem = (JMenuItem) sharedData.getMapOfMenuItems().get("Allow Erase All");
            final JMenuItem verifyDevIDItem = (JMenuItem) sharedData.getMapOfMenuItems().get("Allow Verify Device");
            if ((allowEraseItem != null) && (verifyDevIDItem != null)) {
                // The JMenuItems are Swing components, so they are changed on the event dispatch
                // thread.
                SwingUtilities.invokeLater(() -> {
                    if (allowErase) {
                        allowEraseItem.setVisible(true);
                        allowEraseItem.setEnabled(true);
                    } else {
                        allowEraseItem.setVisible(false);
                    }
                    if (verifyDevID) {
                        SwingUtilities.invokeLater(() -> {
                            verifyDevIDItem.setVisible(true);
                            if (isPM3() && !isAVRSAM()) {
                                verifyDevIDItem.setEnabled(true);
                            } else {
                                verifyDevIDItem.setEnabled(false);
                            }
                        });
                    } else {
                        verifyDevIDItem.setVisible(false);
                    }

                });
            }
        } else {
            cbn.doUnhide();
            if (isPM3() && !isAVRSAM()) {
                cbn.doEnable(CallBackNotifier.NotificationType.PM3_CONNECTION);
            } else if (isAVRSAM() && !isPM3()) {
                cbn.doEnable(CallBackNotifier.NotificationType.AVR_SAM);
                cbn.doDisable(CallBackNotifier.NotificationType.PM3_CONNECTION);
            } else {
                cbn.doDisable(CallBackNotifier.NotificationType.PM3_CONNECTION);
            }
        }
    }

    /**
     * Reads the target on a background thread. Returns at once with a status message when the tool
     * combo is empty.
     */
    private void readTarget(final AVR_SAM_OP op) {

        if (cmbTool.getItems().isEmpty()) {
            sharedData.setStatusMessage(Color.RED, BundleMessages
                    .getBundleMessage("NO_TOOL", "No tool is available"));
            return;
        }
        final CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
        hboxCtrlButtons.setDisable(true);
        // call() runs off the FX thread, so the checksum display is posted with Platform.runLater
        // and the memory reload with SwingUtilities.invokeLater.
        Task t = new Task() {
            @Override
            protected Object call() throws Exception {
                btnConnectDisableState.set(true);
                toolConnectInProgress.set(true);
                cbn.doDisable(CallBackNotifier.NotificationType.TOOL_CONNECTION);
                opInProgress_handleSQTPBrowse(true);
                opInProgress_disableClearHexElement(true);
                opInProgress_disableClearSQTPElement(true);
                boolean retVal = false;
                // The comm version is shown only before a tool is connected.
                if (!sharedData.isToolConnected()){
                    displayCommversion();
                }
                displayDFPversion();
                // Only NORMAL reads. AVRSAM_CONFIG leaves retVal false, so no checksum, ARM32 flag
                // or memory reload follows.
                if (op == AVR_SAM_OP.NORMAL) {
                    if (sharedData.getConnectedToolName().equalsIgnoreCase("J32")) {
                        // A J32 with a PIC32 device in the assembly is disconnected first when it
                        // is still connected.
                        if (ipelib.isToolConnected() && ipelib.isPIC32DeviceInAssembly()) {
                            ipelib.disconnectTarget();
                        }
                    }
                    retVal = ipelib.readTarget();
                }
                if (retVal && sharedData.isARM32BIT()) {
                    sharedData.setARM32Read(true);
                }
                if (retVal) {
                    memChangedAfterRead = true;
                    Platform.runLater(() -> {
                        checksum();
                        displayEEPChecksum();
                        // For CRC TABLE
                        displayCRC32MemoryChangeWarning();
                    });
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            ChangeEventHandler.DeviceChangeListener devChangeListener = evtH.getDeviceChangeListener();
                            PropertyChangeEvent eventX = new ReloadMemoryEvent(new ActionEvent());
                            devChangeListener.stateChanged(eventX);
                        }
                    });
                }
                // && binds tighter than ||. The connect button is re-enabled for non-AVR/SAM
                // devices, or for the AVR family when maintain-connection is not disabled on the
                // tool.
                if (!isAVRSAM()
                        || (picdevicedb.getFamily() == FamilyDefinitions.Family.AVR) && !isMaintainConnectionDisabledOnTool()) // AVR
                {
                    btnConnectDisableState.set(false);
                }

                progBar.setVisible(false);
                hboxCtrlButtons.setDisable(false);
                toolConnectInProgress.set(false);
                cbn.doEnable(CallBackNotifier.NotificationType.TOOL_CONNECTION);
                disablePM3Menu();
                opInProgress_handleSQTPBrowse(false);
                opInProgress_disableClearHexElement(false);
                opInProgress_disableClearSQTPElement(false);
                return null;
            }

        };

        progBar.setVisible(true);
        // The progress bar follows the task's own progress property.
        progBar.progressProperty().bind(t.progressProperty());

        Thread th = new Thread(t);
        th.start();
    }

    private void disablePM3Menu() {
        CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
        // This check is case-sensitive and uses toolSelected, whereas isPM3 lowercases the shared
        // tool name.
        if (!(toolSelected.contains("PM3"))) {
            cbn.doDisable(CallBackNotifier.NotificationType.PM3_CONNECTION);
        }
    }

    /**
     * Opens the power, memory and settings scenes once and closes the top component in a later EDT
     * pass. The loaded flag is set only after that close. Nothing happens if the component is
     * already open or showing.
     */
    private void loadPwrMemAndSettingsScenes() {
        SwingUtilities.invokeLater(() -> {
            if (!sharedData.getTCOpenOrShowStatus("IPESettingsTopComponent", true)) {
                sharedData.showSettingScene("power");
                sharedData.showSettingScene("memory");
                sharedData.showSettingScene("settings");

                SwingUtilities.invokeLater(() -> {
                    sharedData.closeTopComponent("IPESettingsTopComponent");
                    arePwrMemSettingsLoaded = true;
                });

            }
        });

    }

    /**
     * Runs only for "pa" or "pm5" tools without an environment.location. It uses a PTG folder
     * under the user home, with the separator chosen by OS name. A failed mkdirs is ignored, and
     * the path is stored anyway with the current device as the environment name.
     */
    private void setEnvLocAndEnvNameforPM5Tools() {
        if ((sharedData.getConnectedToolName().equalsIgnoreCase("pa")
                || sharedData.getConnectedToolName().equalsIgnoreCase("pm5")) && OptLanguageHandler.getInstance().getToolProperties().getProperty("environment.location") == null) {
            String osName = System.getProperty("os.name").toLowerCase();
            String folderPath = System.getProperty("user.home");
            if (osName.contains("win")) {
                folderPath = folderPath + "\\PTG";
            } else {
                folderPath = folderPath + "/PTG";
            }
            File folder = new File(folderPath);
            if ((!folder.exists()) && (!folder.mkdirs())) {
            }
            OptLanguageHandler.getInstance().getToolProperties().setProperty("environmentname", deviceSelected);
            OptLanguageHandler.getInstance().getToolProperties().setProperty("environment.location", folderPath);
        }
    }

    /**
     * The button is enabled only when a tool named "pa" (any case) is connected.
     */
    private void updateBufferChecksumButtonState() {
        if (btnBufferChecksum != null) {
            boolean isPM5PA = sharedData.getConnectedToolName() != null
                             && sharedData.getConnectedToolName().equalsIgnoreCase("pa");
            boolean isConnected = sharedData.isToolConnected();
            btnBufferChecksum.setDisable(!isPM5PA || !isConnected);
        }
    }

    /**
     * Combo cell showing a 24x24 tool icon and text that is greyed out when the tool is not
     * supported. Graphic and text are cleared first because cells are reused for other items.
     */
    class StatusListCell extends ListCell<String> {

        @Override
        protected void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            setGraphic(null);
            setText(null);
            if (item != null) {
                ImageView imageView = null;
                if (item.startsWith("ICD 3")) {
                    imageView = new ImageView(icd3Icon);
                } else if (item.startsWith("PICkit3")) {
                    imageView = new ImageView(pk3Icon);
                } else if (item.startsWith("Real ICE")) {
                    imageView = new ImageView(riceIcon);
                } else if (item.startsWith("PM3")) {
                    imageView = new ImageView(pm3Icon);
                } else if (item.startsWith("ICD 4")) {
                    imageView = new ImageView(icd4Icon);
                } else if (item.startsWith("PICkit 4")) {
                    imageView = new ImageView(pk4Icon);
                } else if (item.startsWith("PICkit 5")) {
                    imageView = new ImageView(pk5Icon);
                } else if (item.startsWith("Atmel-ICE")) {
                    imageView = new ImageView(aiceIcon);
                } else if (item.startsWith("Snap")) {
                    imageView = new ImageView(snapIcon);
                } else if (item.contains("Incompatible driver -")) {
                    imageView = new ImageView(invalidIcon);
                } else if (item.startsWith("J-32")) {
                    imageView = new ImageView(j32Icon);
                } else if (item.startsWith("PM5")) {
                    imageView = new ImageView(pm5Icon);
                } else {
                    imageView = new ImageView(defaultIcon);
                }

                if (!getToolSupportedInfo(item)) {
                    setTextFill(Paint.valueOf("#c3c3c3"));
                } else {
                    setTextFill(Paint.valueOf("#000000"));
                }
                imageView.setFitWidth(24);
                imageView.setFitHeight(24);
                setGraphic(imageView);
                setText(item);
            }
        }

    }

    /**
     * NORMAL performs the read. AVRSAM_CONFIG skips it in readTarget.
     */
    private enum AVR_SAM_OP {
        AVRSAM_CONFIG,
        NORMAL
    }
}

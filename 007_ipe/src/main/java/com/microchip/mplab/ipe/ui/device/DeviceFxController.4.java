package com.microchip.mplab.ipe.ui.device;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xPICFactory;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.debugger.ui.ChipMemoryView;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.CallBackNotifier;
import com.microchip.mplab.ipe.events.UINotifier;
import com.microchip.mplab.ipe.ui.fxdialogs.DialogManager;
import com.microchip.mplab.ipe.ui.status.ConnectionStateLine;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.ReloadMemoryEvent;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.logger.MPLABLogger;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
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
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class DeviceFxController implements Initializable, Observer, CallBackNotification {

    private UINotifier uiNotifier = null;
    private IPENotifier ipeNtfr = null;
    private ArrayList<String> tempDeviceList = null;
    private final SharedData sharedData = SharedData.getSingletonObject();
    private final ChangeEventHandler evtH = ChangeEventHandler.getSingleton();
    private xPIC picdevicedb;
    private final IPELibrary ipelib = sharedData.getIPELibs();
    private String toolSelected = "none";
    private String prevSelectedTool = "none";
    private boolean doNotAllow = false;
    private boolean memChangedAfterRead = false;
    private SimpleBooleanProperty toolConnectInProgress;
    private FileMonitor fileMntr;
    private FileMonitor.FileChangeListener fileChangeListener;
    private Preferences userPreferences;
    private boolean isDebugBitSet = false;
    private boolean doesCrownkingAnamolyThrowsException = false;
    @FXML private Button btnHexBrowse;
    @FXML private Button btnConnect;
    @FXML private ComboBox<String> cmbDevice;
    @FXML private ComboBox<String> cmbTool;
    @FXML private TextField txtCsm;
    @FXML private Label lblHexBrowse;
    @FXML private HBox hboxCtrlButtons;
    @FXML private TextField txtCPOffValue;
    private ProgressBar progBar;
    @FXML private Hyperlink hlinkClearHex;
    @FXML private ToggleButton tglCSM;

    private void loadHexFile() {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("Hex file selection");
        chooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter("HEX File", "*.HEX","*.hex"));
        chooser.setInitialDirectory(
                new File(sharedData.getLastVisitedFolder()));
        // workaround for disableProperty already bound exception with btnHexBrowse
        btnHexBrowse.disableProperty().unbind();
        btnHexBrowse.setDisable(true);

        // Blocks until the chooser closes and returns null on cancel, in which case nothing is
        // loaded.
        final File selectedF = chooser.showOpenDialog(btnHexBrowse.getParent().getScene().getWindow());
        if (selectedF != null) {
            userPreferences.put("last-visited-directory", selectedF.getParent());
            if (ipelib.CheckAssemblySessionActive()) {
                lblHexBrowse.setText(selectedF.getPath());
                fileMntr.removeFileChangeListener(fileChangeListener, lblHexBrowse.getText());
                // Earlier registrations are dropped before the listener for the new file is added.
                fileMntr.removeAllListeners();
                fileChangeListener = new FileMonitor.FileChangeListener() {
                    @Override
                    public void fileChanged(String fileName) {
                        // The path is compared, ignoring case, with the label text at event time,
                        // so events for a file that is no longer shown are ignored.
                        if (fileName.compareToIgnoreCase(lblHexBrowse.getText()) == 0) {
                            if (Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
                                // The confirm dialog is shown on the FX thread because the change
                                // callback may arrive on another thread.
                                Platform.runLater(() -> {
                                    boolean val = DialogManager.getInstance().showConfirmDialog("The loaded hex file has been modified externally. "
                                            + "Would you like to reload the hex file?",
                                            "File Modified");
                                    if (val) {
                                        ArrayList<String> list = new ArrayList<>();
                                        list.add(new File(lblHexBrowse.getText()).getPath());
                                        loadHexFromMenu(list);
                                    }
                                });
                            } else {
                                sharedData.setStatusMessage(Color.RED, "The loaded hex file has been modified externally.\n", true);
                            }
                        }
                    }
                };
                fileMntr.addFileChangeListener(fileChangeListener, lblHexBrowse.getText(), 2000);
                // The load result is held in a one-element array because the task body and the
                // later FX callback can only capture effectively final locals, yet both need to
                // write or read it.
                final int[] ret = new int[1];
                Task t = new Task() {
                    @Override
                    protected Object call() throws Exception {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(selectedF.getPath());
                        // Cleared before every load so the flag reflects only the file being
                        // loaded now.
                        isDebugBitSet = false;
                        sharedData.setHexFileLabel(lblHexBrowse);
                        sharedData.setClearHLinkSelectionforHex(hlinkClearHex);
                        ret[0] = ipelib.loadHexFile(list, true);
                        if(!picdevicedb.getIDOntoPartition().isEmpty()){
                            IPENotifier.getIPENotifierController().setMemoryChangedNotification();
                        }
                        sharedData.sethexLoaded(true);
                        try {
                            sharedData.getUsageStats();
                        } catch (Exception e) {
                            // exception silently ignored!
                        }
                        hlinkClearHex.setDisable(false);
                        // call() runs on a worker thread, so the progress bar, dialogs and
                        // checksum fields are updated through Platform.runLater on the FX thread.
                        Platform.runLater(() -> {
                            progBar.setVisible(false);
                            // Control buttons are only re-evaluated when the Assert.hexfile
                            // preference is on and advanced mode is off; otherwise their state is
                            // left unchanged.
                            if (Boolean.parseBoolean(userPreferences.get("Assert.hexfile", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
                                if (((isAVRSAM()) && (!doNotAllow) && (!cmbTool.getItems().isEmpty()))) {
                                    hboxCtrlButtons.setDisable(false);
                                } else if (sharedData.isToolConnected()) {
                                    hboxCtrlButtons.setDisable(false);
                                } else {
                                    hboxCtrlButtons.setDisable(true);
                                }
                            }
                            // Result codes: 1 means debug information was found and cleared, -1
                            // means the file is invalid, 0 means success. Checksums and the memory
                            // view are refreshed only on 0.
                            if(ret[0] == 1){
                                isDebugBitSet = true;
                                DialogManager.getInstance().showWarningDialog("The imported hex file contained debug information " +
                                          "and has been cleared by MPLABX IPE.");
                            }
                            else if (ret[0] == -1) {
                                sharedData.setStatusMessage(Color.RED, "Loaded hex file is invalid.\n", true);
                            } else if (ret[0] == 0) {
                                sharedData.setStatusMessage(Color.BLUE, "Hex file loaded successfully.\n", true);
                                checksum();
                                memChangedAfterRead = false;
                                displayEEPChecksum();
                                updateMemoryWindow();
                            }
                        });
                        return null;
                    }
                };
                progBar.setVisible(true);
                // The bar follows the task's progress and is hidden again in the task's FX
                // callback.
                progBar.progressProperty().bind(t.progressProperty());
                Thread th = new Thread(t);
                th.start();
            } else {
                sharedData.setStatusMessage(Color.RED, "Device session inactive. Please select a device", true);
            }
        }
        btnHexBrowse.setDisable(false);
        // Rebinding restores the link to toolConnectInProgress once the modal chooser has closed,
        // even though the load task may still be running.
        btnHexBrowse.disableProperty().bind(toolConnectInProgress);
    }

    /**
     * Loads synchronously on the caller's thread; the label shows only the first path. A null list
     * does nothing, and an empty list fails at get(0).
     */
    public void loadHexFromMenu(ArrayList<String> list) {
        int ret = 0;
        if (list != null) {
            if (ipelib.CheckAssemblySessionActive()) {
                lblHexBrowse.setText(list.get(0));
                sharedData.setHexFileLabel(lblHexBrowse);
                sharedData.setClearHLinkSelectionforHex(hlinkClearHex);
                isDebugBitSet = false;
                ret = ipelib.loadHexFile(list, true);
                if(!picdevicedb.getIDOntoPartition().isEmpty()){
                    IPENotifier.getIPENotifierController().setMemoryChangedNotification();
                }
                if(ret == 1){
                    isDebugBitSet = true;
                    JOptionPane.showMessageDialog(null, "The imported hex file contained debug information "
                                                        + "and has been cleared by MPLABX IPE.","Warning",JOptionPane.WARNING_MESSAGE);
                }
                else if (ret == -1) {
                    sharedData.setStatusMessage(Color.RED, "Loaded hex file is invalid.\n", true);
                }
                // Unlike the browse path, hexLoaded is set only on result 0, not on 1.
                if (ret == 0) {
                    sharedData.setStatusMessage(Color.BLUE, "Hex file(s) loaded successfully.\n", true);
                    sharedData.sethexLoaded(true);
                    if (Boolean.parseBoolean(userPreferences.get("Assert.hexfile", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
                        if (sharedData.isToolConnected()) {
                            hboxCtrlButtons.setDisable(false);
                        } else {
                            hboxCtrlButtons.setDisable(true);
                        }
                    }
                    hlinkClearHex.setDisable(false);
                    if (Boolean.parseBoolean(userPreferences.get("Show.unprotected.checksum", "true"))) {
                        String cpoffVal = ipelib.getUnprotectedCsum().toUpperCase();
                        // Adds at most one zero: "ABC" becomes "0ABC", but "AB" becomes only
                        // "0AB".
                        if (cpoffVal.length() < 4) {
                            cpoffVal = "0" + cpoffVal;
                        }
                        txtCPOffValue.setText(cpoffVal);
                    }
                    checksum();
                    displayEEPChecksum();
                    memChangedAfterRead = false;
                    updateMemoryWindow();
                    sharedData.getUsageStats();
                }
            } else {
                sharedData.setStatusMessage(Color.RED, "Device session inactive. Please select a device", true);
            }
        }
    }
    /**
     * Shown only in CRC32 mode, where the checksum reflects the loaded file rather than changed
     * memory.
     */
    public void displayCRC32MemoryChangeWarning(){
        if(tglCSM.isSelected()){
            sharedData.setStatusMessage(Color.BLUE, "Memory Updated: CRC32 checksum value is based on the loaded hex file.", true);
        }
    }
    private void updateMemoryWindow() {
        String PREFERRED_ID = "chipMemoryView";
        // Window lookup and the reload event run on the Swing event thread.
        SwingUtilities.invokeLater(() -> {
            TopComponent tc = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
            // Nothing is reloaded unless the memory view exists and is a ChipMemoryView.
            if ((tc == null) || !(tc instanceof ChipMemoryView)) {
            } else {
                if ((tc.isVisible() || !tc.isShowing() || !tc.isOpened())) {
                    ChangeEventHandler.DeviceChangeListener devChangeListener
                            = evtH.getDeviceChangeListener();
                    PropertyChangeEvent eventX = new ReloadMemoryEvent(new ActionEvent());
                    devChangeListener.stateChanged(eventX);
                }
            }
        });
    }

    public void checksum() {
        try {
            txtCsm.setText(" Updating...");
            String devCsum = ipelib.getChecksum().toUpperCase();
            // pad short checksums with leading zeros for display
            if (!devCsum.equals("N/A")) {
                // Only "0" is widened to four digits; any other short value gets a single leading
                // zero, e.g. "1F" becomes "01F". "N/A" is never padded.
                if (devCsum.length() < 4) {
                    if (devCsum.equals("0")) {
                        devCsum = "0000";
                    } else {
                        devCsum = "0" + devCsum;
                    }
                }
            }
            // With CRC32 selected, the file's CRC32 replaces the device checksum, or "N/A" is
            // shown if no hex is loaded.
            if (tglCSM.isSelected()) {
                if (sharedData.gethexLoaded()) {
                    devCsum = ipelib.getcrc32FileChecksum(new File(lblHexBrowse.getText()));
                } else {
                    devCsum = "N/A";
                }
            }
            txtCsm.setText(devCsum);
            syncOnNavigation();
        } catch (Exception chksum) {
            txtCsm.setText("NA");
            System.out.println("Exception: In the checksum");
        }

    }

    /**
     * Reported only with an active session, Show.EEChecksum on and advanced mode off.
     */
    public void displayEEPChecksum() {
        if (ipelib.CheckAssemblySessionActive()) {
            if (Boolean.parseBoolean(userPreferences.get("Show.EEChecksum", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
                String Csum = ipelib.getEEChecksum().toUpperCase();
                sharedData.setStatusMessage(Color.BLUE, "EEPROM checksum "
                        + "(" + ipelib.getAssemblySession().GetDeviceName() + "): " + Csum);
            }
        }
    }

    private void addObserver() {
        uiNotifier = UINotifier.getUINotifierController();
        uiNotifier.addObserver(this);
        ipeNtfr = IPENotifier.getIPENotifierController();
        ipeNtfr.addObserver(this);
        CallBackNotifier.getCallBackInstance().setNotificationReceiver(this);
    }

    public void disconnect() {
        // The full teardown happens only while a tool is connected; otherwise only the AVR/SAM
        // status line may be reset.
        if ((ipelib != null) && sharedData.isToolConnected()) {
            if (!toolSelected.equals("none")) {
                // The tool is remembered before disconnecting; with "none" selected, no disconnect
                // call is made but the shared state is still cleared.
                prevSelectedTool = toolSelected;
                ipelib.disconnectTarget();
            }
            btnConnect.setText("Connect");
            sharedData.setDebugger(null);
            sharedData.setConnectedToolName("");
            sharedData.setDisconnectedToolName(toolSelected);
            sharedData.setToolConnected(false);
            SwingUtilities.invokeLater(() -> {
                ConnectionStateLine.updateTool("NA");
            });
            hboxCtrlButtons.setDisable(true);
            updateBufferChecksumButtonState();
            toolConnectInProgress.set(false);
            CallBackNotifier n = CallBackNotifier.getCallBackInstance();
            // A NullPointerException from doDisable is ignored so the observer notification below
            // still runs.
            try {
                if (toolSelected.contains("PM3")) {
                    n.doDisable(CallBackNotifier.NotificationType.PM3_CONNECTION);
                }
            } catch (NullPointerException e1) {
            }
            uiNotifier.notifyToolDisconnected();
        } else {
            if (isAVRSAM()) {
                // This condition reduces to: maintain-connection disabled on the tool, or an
                // ARM32BIT device family.
                if (isMaintainConnectionDisabledOnTool() || (picdevicedb.getFamily() == FamilyDefinitions.Family.ARM32BIT && !isMaintainConnectionDisabledOnTool())) {
                    SwingUtilities.invokeLater(() -> {
                        ConnectionStateLine.updateTool("NA");
                    });
                }
            }
        }
    }

    private boolean isValidDeviceString() {
        boolean retVal = true;
        xPICFactory pf;
        // Reset on every call; it is set only when the lookup throws for a device that is in
        // tempDeviceList.
        doesCrownkingAnamolyThrowsException = false;
        String dev = (String) cmbDevice.getSelectionModel().getSelectedItem();
        // A null or empty selection is rejected without a database lookup.
        if (dev == null) {
            retVal = false;
        } else if (dev.compareToIgnoreCase("") == 0) {
            retVal = false;
        } else {
            try {
                pf = xPICFactory.getInstance();
                // On success picdevicedb is replaced; on failure it keeps its previous device.
                picdevicedb = (xPIC) pf.get(dev);
            } catch (Throwable ex) {
                MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
                retVal = false;
                if(tempDeviceList.contains(dev)){
                    doesCrownkingAnamolyThrowsException = true;
                }
            }
        }
        return (retVal);
    }
    private static boolean isToolPackPropertyAvailable(Properties toolProp) {
        boolean retVal = false;
        // Empty properties yield false without a key lookup.
        if (toolProp.size() > 0) {
            retVal = toolProp.containsKey("toolpack.updateoptions");
        }
        return (retVal);
    }
}

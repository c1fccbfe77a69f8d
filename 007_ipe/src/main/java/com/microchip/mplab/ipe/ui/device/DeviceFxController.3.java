package com.microchip.mplab.ipe.ui.device;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.CallBackNotifier;
import com.microchip.mplab.ipe.events.UINotifier;
import com.microchip.mplab.ipe.ui.fxdialogs.DialogManager;
import com.microchip.mplab.ipe.ui.status.ConnectionStateLine;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.PackUtils;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.ClearMemoryEvent;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRelease;
import com.microchip.mplab.logger.MPLABLogger;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.List;
import java.util.Observer;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javax.swing.SwingUtilities;
import org.openide.util.Exceptions;
import org.openide.windows.IOColors;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class DeviceFxController implements Initializable, Observer, CallBackNotification{

    private PreferencesHandler prefsHandler;
    private final ObservableList<String> toolCmbData = FXCollections.<String>observableArrayList();

    private final SharedData sharedData = SharedData.getSingletonObject();
    private final ChangeEventHandler evtH = ChangeEventHandler.getSingleton();
    private xPIC picdevicedb;
    private final IPELibrary ipelib = sharedData.getIPELibs();

    private String toolSelected = "none";
    private String prevSelectedTool = "none";
    private boolean memChangedAfterRead = false;
    private String deviceSelected = "";

    private SimpleBooleanProperty toolConnectInProgress;
    private SimpleBooleanProperty btnConnectDisableState;

    private Preferences corePreferences;
    private Preferences userPreferences;

    private boolean isDebugBitSet = false;
    
    /**
     * Passed to readTarget and programTarget; the buttons here always pass NORMAL.
     */
    private enum AVR_SAM_OP {
        AVRSAM_CONFIG,
        NORMAL
    }

    /**
     * Only acts in advanced mode. For AVR and ARM32 devices it restricts navigation and closes the
     * settings window if it shows Power, Memory, Environment or SQTP. Window calls go through the
     * Swing thread. Other families get navigation restored.
     */
    private void disableNavigationForAVRSAM() {
        if (Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
            if (sharedData.getIPELibs().getXPICDeviceInfo().getFamily().equals(FamilyDefinitions.Family.AVR) || sharedData.getIPELibs().getXPICDeviceInfo().getFamily().equals(FamilyDefinitions.Family.ARM32BIT)) {
                sharedData.getNavigatorController().setNavigationStateForAVRSAM(true);
                SwingUtilities.invokeLater(() -> {
                    WindowManager wm = WindowManager.getDefault();
                    TopComponent tcNav = wm.findTopComponent("IPESettingsTopComponent");
                    if(tcNav != null) {
                        if((tcNav.getName().equalsIgnoreCase("Power")) || (tcNav.getName().equalsIgnoreCase("Memory")) || tcNav.getName().equalsIgnoreCase("Environment") || (tcNav.getName().equalsIgnoreCase("sqtp")) ) {
                            tcNav.close();
                    }
                }
                });
            } else {
                sharedData.getNavigatorController().setNavigationStateForAVRSAM(false);
            }
        }
    }

    /**
     * False for a null or empty install list. Versions are compared ignoring case. The pack list
     * is looked up for the field deviceSelected.
     */
    private boolean isDFPVersionAvailableInSystem(String latestPackName, String dfpVersion) {

        boolean isPackAvailable = false;
        List<PackRelease> installedVersionsOfPacks = PackUtils.getPackUtils().getInstalledCompatiblePackReleases(latestPackName, deviceSelected);
        if (installedVersionsOfPacks == null || installedVersionsOfPacks.size() == 0) {
            return false;
        }
        for (PackRelease packrelease : installedVersionsOfPacks) {
            if (packrelease.getVersion().equalsIgnoreCase(dfpVersion)) {
                isPackAvailable = true;
                break;
            }
        }
        return isPackAvailable;
    }

    /**
     * Shows "NA" unless the current pack info has both a non-empty name and a non-empty version.
     * Runs on the Swing thread; failures are printed and not rethrown.
     */
    private void UpdatePackDetails() {
        SwingUtilities.invokeLater(() -> {
            String packDetails = "NA";
            try {
                    if (PackUtils.getPackUtils().GetPackInfo() != null) {
                        if (!PackUtils.getPackUtils().GetPackInfo().getName().isEmpty() && !PackUtils.getPackUtils().GetPackInfo().getVersion().isEmpty() ) {
                            packDetails = PackUtils.getPackUtils().GetPackInfo().getName() + " " + PackUtils.getPackUtils().GetPackInfo().getVersion();
                        }
                    }
                    ConnectionStateLine.UpdatePackDetail(packDetails);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * The parameter hides the field of the same name. "NA", compared ignoring case, means no
     * replacement pack exists.
     */
    private void checkForPackDeprecationAndShowWarning(String deviceSelected) {
        if (PackUtils.getPackUtils().isPackDeprecated(deviceSelected)) {
            String feedBackMsg;
            String repPackName = PackUtils.getPackUtils().getReplacementForDeprecatedPack(deviceSelected);
            if (repPackName.compareToIgnoreCase("NA") != 0) {
                feedBackMsg = "Warning: Device Pack is deprecated for " + deviceSelected + " and replacement pack is available.  Please install replacement pack from MPLABX IDE Pack Manager.\nReplacement Pack Name: " + repPackName;
            } else {
                feedBackMsg = "Warning: Device Pack is deprecated for " + deviceSelected + " and no replacement pack available.";
            }
            sharedData.setStatusMessage(Color.RED, feedBackMsg);
        }
    }

    /**
     * Warning only; a deprecated device can still be applied.
     */
    private void checkForDeviceDeprecation() {
        if (PackUtils.getPackUtils().isDeviceDeprecated(deviceSelected)) {
            sharedData.setStatusMessage(Color.RED, "Warning :  The selected/loaded device is deprecated but user can still continue to use it.");
        }
    }

    /**
     * Applies the selected device. The deprecation warning is shown before the device string is
     * validated. When a compatible DFP is installed, its name, version and vendor are recorded
     * before UpdatePackDetails, which reads them back for the status line.
     */
    private void setDeviceApply(ActionEvent event) {

        checkForDeviceDeprecation();

        if (isValidDeviceString()) {

            // A null result means no compatible DFP is installed. In that case the session is left
            // as it is and a message with an install link goes to the output window.
            if (PackUtils.getPackUtils().getInstalledLatestCompatibleDFP(deviceSelected) != null) {
                checkForPackDeprecationAndShowWarning(deviceSelected);
                /* Obtained Pack details(Pack Name, pack version, pack vendor) for the selected device */
                String latestPackName = PackUtils.getPackUtils().getInstalledLatestCompatibleDFP(deviceSelected).getName(); // Latest Pack Name for selected device.
                String latestPackVersion = PackUtils.getPackUtils().getInstalledLatestCompatibleDFP(deviceSelected).getVersion();
                String latestPackVendor = PackUtils.getPackUtils().getInstalledLatestCompatibleDFP(deviceSelected).getVendor();
                // Set DFP Details
                PackUtils.getPackUtils().SetPackInfo(latestPackName, latestPackVersion, latestPackVendor);
                newSession(event);
                // Notify listeners of the device change
                UINotifier.getUINotifierController().deviceChangeNotify(sharedData.GetDevice());
                UpdatePackDetails();
                // The status line is updated on the Swing thread with the combo selection as it is
                // when the task runs.
                SwingUtilities.invokeLater(() -> ConnectionStateLine.updateDevice((String) cmbDevice.getSelectionModel().getSelectedItem()));
                setToolTipForToolSupport();
            } else {
              //compatible pack not available
                try {
                    // The output tab is named after the active scene. Passing false reuses an
                    // existing tab of that name instead of opening a new one.
                    InputOutput io = IOProvider.getDefault().getIO(this.sharedData.getActiveScene(), false);
                    io.setFocusTaken(true);
                    IOColors.setColor(io, IOColors.OutputType.OUTPUT, Color.RED);
                    io.getOut().print(BundleMessages.getBundleMessage("DFP_NOT_FOUND",""));                            
                    IOColors.setColor(io, IOColors.OutputType.HYPERLINK, Color.BLUE);
                    io.getOut().println("Install from a link",
                            new NoDeviceSupportListener().setFilter(""));
                    io.getOut().close();
                } catch (IOException ex) {
                    MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
                }               
            }
            // The ARM32 read flag is reset whether or not a pack was found.
            if(sharedData.isARM32BIT()){
                sharedData.setARM32Read(false);
            }

        } else {
            sharedData.setStatusMessage(Color.RED, "Invalid device, please select valid device.\n");
        }
    }

    @FXML
    private Button btnWrite;

    @FXML
    private Button btnRead;

    @FXML
    private Button btnErase;

    @FXML
    private Button btnBlank;

    @FXML
    private Button btnVerify;

    @FXML
    private Button btnSQTPBrowse;

    @FXML
    private Button btnHexBrowse;

    @FXML
    private Button btnBufferChecksum;

    @FXML
    private Button btnApply;

    @FXML
    private Button btnConnect;

    @FXML
    private ComboBox<String> cmbDevice;

    @FXML
    private ComboBox<String> cmbTool;

    @FXML
    private HBox hboxCtrlButtons;

    @FXML
    private Label lblCSM;

    private ProgressBar progBar;

    @FXML
    private ToggleButton tglCSM;

    /**
     * Switches the label between the CRC32 of the loaded hex and the device checksum, then
     * recomputes the shown value.
     */
    @FXML
    private void handleToogleButtonAction(ActionEvent event) {
        if (event.getSource() == tglCSM) {
            if (tglCSM.isSelected()) {
                lblCSM.setText("CRC32:");
                lblCSM.setTooltip(sharedData.setToolTipText("CRC32 value of the currently loaded hex file"));
            } else {
                lblCSM.setText("Checksum:");
                lblCSM.setTooltip(sharedData.setToolTipText("Checksum value for the device with current memory contents"));
            }
            checksum();
        }
    }
    
    /**
     * The session is rebuilt only when the device maps IDs onto partitions.
     */
    private void RecreateAssemblyIfMultiPartitions(){
       if(!ipelib.getAssemblySession().GetDevice().getIDOntoPartition().isEmpty()){
           ipelib.getAssemblySession().GetDevice().getName();
           newSession(new ActionEvent());
       }
    }

    /**
     * Every source is tested in turn rather than through else-if, so each block checks only its
     * own button.
     */
    @FXML
    private void handleButtonAction(ActionEvent event) {
        CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();

        if (event.getSource() == btnConnect) {
            //When switching from another programmer to PM3, apply the device selection before connecting
            if((toolSelected.contains("PM3")) && !prevSelectedTool.equals("none") && !prevSelectedTool.contains("PM3")){
                setDeviceApply(event);
            }
        
            if(!btnApply.isDisable()){
                deviceSelected = cmbDevice.getSelectionModel().getSelectedItem();
                sharedData.SetDevice(deviceSelected);
                setDeviceApply(event);
            }

            // On a failed connect the control buttons are re-enabled, except SQTP browse for
            // SEE/SST devices, and the tool is disconnected.
            try {
                connect_event();
            } catch (Exception e) {
                sharedData.setStatusMessage(Color.RED, e.getMessage(),true);
                toolConnectInProgress.set(false);
                hboxCtrlButtons.setDisable(false);
                if (!isSEESST()) {
                    btnSQTPBrowse.setDisable(false);
                }
                disconnect();
            }
            // Runs whether the connect succeeded or failed.
            setEnvLocAndEnvNameforPM5Tools();
        }
        if (event.getSource() == btnApply) {
            
            try {                
                // Apply wipes every stored core preference and saves the empty set before the
                // device is applied, so anything written to corePreferences afterwards (such as
                // tool.id below) is all that survives.
                prefsHandler.getCorePreferencesInstance().getPreferences().clear();
                prefsHandler.saveCorePreferences();
            } catch (BackingStoreException ex) {
                Exceptions.printStackTrace(ex);
            }            

            hboxCtrlButtons.setDisable(true);

            deviceSelected = cmbDevice.getSelectionModel().getSelectedItem();
            // An AVR or SAM device with no tools listed falls back to PICkit 5, and this choice is
            // written back into the just-cleared preferences and the platform meta.
            if (isAVRSAM() && cmbTool.getItems().isEmpty()) {
                sharedData.setIDofTheToolSelected("PK5Tool");
                sharedData.setNameofTheToolSelected("PICkit 5");
                corePreferences.put("tool.id", "PK5Tool");
                ipelib.setPlatformMeta("PK5Tool");
            }
            sharedData.SetDevice(deviceSelected);
            setDeviceApply(event);
            //refresh combotool with latest list
            if(toolCmbData != null) {
                // Rewriting each element with itself fires a replace change on the list, so the
                // tool combo redraws its cells without any entry being added, removed or
                // reordered.
                for(int iIndex = 0; iIndex < toolCmbData.size(); iIndex++) {
                    ((ObservableList) toolCmbData).set(iIndex, toolCmbData.get(iIndex));
                }
            }
            setEnvLocAndEnvNameforPM5Tools();
        }
        if (event.getSource() == btnHexBrowse) {
            boolean val = false;
            // Loading a hex over several already-loaded ones needs confirmation. Declining leaves
            // them untouched and skips the load. Accepting clears them and posts a
            // ClearMemoryEvent on the Swing thread.
            if (!sharedData.getHexList().isEmpty()) {
                val = DialogManager.getInstance().showConfirmDialog("Multiple hex files are already loaded. This operation will clear all of them. Do you wish to continue?", "Load Hex");
                if (val) {
                    ipelib.clearAll();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            ChangeEventHandler.DeviceChangeListener devChangeListener = evtH.getDeviceChangeListener();
                            PropertyChangeEvent propEvent = new ClearMemoryEvent(new ActionEvent());
                            devChangeListener.stateChanged(propEvent);
                        }
                    });
                }
            } else {
                val = true;
            }

            if (val) {
                // Any partitioned assembly is rebuilt before the new hex is loaded into it.
                RecreateAssemblyIfMultiPartitions();
                loadHexFile();
            }
        }
        if (event.getSource() == btnRead) {
            setEnvLocAndEnvNameforPM5Tools();
            readTarget(AVR_SAM_OP.NORMAL);
        }
        if (event.getSource() == btnWrite) {
            setEnvLocAndEnvNameforPM5Tools();
            // In non-advanced mode a hex with the debug bit set stops Write here, before any tool
            // state is touched.
            if ((!Boolean.parseBoolean(userPreferences.get("advMode", "false"))) && isDebugBitSet) {
                        DialogManager.getInstance().showWarningDialog("The imported hex file contained debug information cannot program, Use advanced mode to clear the debug bit and program.");
                        return;
                    } 
            // Confirmation is asked only when a hex is loaded and memory changed after the last
            // read. memChangedAfterRead is cleared only when programming goes ahead; on abort it
            // stays set, so the next Write asks again.
            if (sharedData.gethexLoaded() && memChangedAfterRead) {
                if (!DialogManager.getInstance().showConfirmDialog("Memory image changed. Do you wish to continue programming the device?", "Confirmation")) {
                    sharedData.setStatusMessage(Color.red, "Operation aborted.");
                } else {
                    programTarget(AVR_SAM_OP.NORMAL);
                    memChangedAfterRead = false;
                }
            } else {
                programTarget(AVR_SAM_OP.NORMAL);
                memChangedAfterRead = false;
            }
        }
        if (event.getSource() == btnErase) {
            setEnvLocAndEnvNameforPM5Tools();
            hboxCtrlButtons.setDisable(true);

            // Erase runs on its own thread. Node changes are sent to the FX thread through
            // Platform.runLater, while the boolean properties and callback notifications are set
            // directly from this thread.
            Task<Object> t = new Task<Object>() {
                @Override
                protected Object call() throws Exception {
                    btnConnectDisableState.set(true);                  
                    toolConnectInProgress.set(true);
                    cbn.doDisable(CallBackNotifier.NotificationType.TOOL_CONNECTION);

                    opInProgress_handleSQTPBrowse(true);
                    opInProgress_disableClearHexElement(true);
                    opInProgress_disableClearSQTPElement(true);

                    // With J32 and a PIC32 device in the assembly, the target is disconnected
                    // before the operation if the tool is connected.
                    if(sharedData.getConnectedToolName().equalsIgnoreCase("J32") && ipelib.isToolConnected() && ipelib.isPIC32DeviceInAssembly()){
                        ipelib.disconnectTarget();
                    }
                    
                    // The comm version is shown only when no tool is connected yet; the DFP
                    // version is shown every time.
                    if(!sharedData.isToolConnected()) {    
                        displayCommversion();
                    }      
                    displayDFPversion();
                    ipelib.eraseTarget();
                    Platform.runLater(() -> {
                        hboxCtrlButtons.setDisable(false);
                        progBar.setVisible(false);
                    });
                    
                    // The Connect button is re-enabled for non-AVR/SAM devices, and for AVR only
                    // when the tool keeps its connection. Otherwise it stays disabled after the
                    // operation.
                    if (!isAVRSAM() ||
                        (picdevicedb.getFamily() == FamilyDefinitions.Family.AVR && !isMaintainConnectionDisabledOnTool())) {
                        btnConnectDisableState.set(false);
                    } 
                    toolConnectInProgress.set(false);
                    cbn.doEnable(CallBackNotifier.NotificationType.TOOL_CONNECTION);
                    handleMenuItems();                 

                    opInProgress_handleSQTPBrowse(false);
                    opInProgress_disableClearHexElement(false);
                    opInProgress_disableClearSQTPElement(false);
                    return null;
                }
            };

            progBar.setVisible(true);
            // The bar follows the task's progress. It is made visible before the thread starts and
            // hidden again from inside the task.
            progBar.progressProperty().bind(t.progressProperty());
            Thread th = new Thread(t);
            th.start();
        }
        if (event.getSource() == btnVerify) {
            setEnvLocAndEnvNameforPM5Tools();

            hboxCtrlButtons.setDisable(true);
            Task<Object> t = new Task<Object>() {
                @Override
                protected Object call() throws Exception {
                    btnConnectDisableState.set(true);
                    toolConnectInProgress.set(true);
                    cbn.doDisable(CallBackNotifier.NotificationType.TOOL_CONNECTION);

                    opInProgress_handleSQTPBrowse(true);
                    opInProgress_disableClearHexElement(true);
                    opInProgress_disableClearSQTPElement(true);
                    
                    if(sharedData.getConnectedToolName().equalsIgnoreCase("J32") && ipelib.isToolConnected()&& ipelib.isPIC32DeviceInAssembly()){
                        ipelib.disconnectTarget();
                    }
                    
                    if(!sharedData.isToolConnected()) {    
                        displayCommversion();
                    }    
                    displayDFPversion();
                    ipelib.verifyTarget();
                    Platform.runLater(() -> {
                        hboxCtrlButtons.setDisable(false);
                        progBar.setVisible(false);
                        // Verify also refreshes the EEPROM checksum, on the FX thread once
                        // verification has returned.
                        displayEEPChecksum();
                    });                                                  
                    if (!isAVRSAM() ||
                        (picdevicedb.getFamily() == FamilyDefinitions.Family.AVR && !isMaintainConnectionDisabledOnTool())) {
                        btnConnectDisableState.set(false);
                    }
                    
                    toolConnectInProgress.set(false);
                    cbn.doEnable(CallBackNotifier.NotificationType.TOOL_CONNECTION);
                    handleMenuItems();                 

                    opInProgress_handleSQTPBrowse(false);
                    opInProgress_disableClearHexElement(false);
                    opInProgress_disableClearSQTPElement(false);
                    return null;
                }
            };

            progBar.setVisible(true);
            progBar.progressProperty().bind(t.progressProperty());
            Thread th = new Thread(t);
            th.start();
        }
        if (event.getSource() == btnBlank) {
            setEnvLocAndEnvNameforPM5Tools();

            hboxCtrlButtons.setDisable(true);

            Task<Object> t = new Task<Object>() {
                @Override
                protected Object call() throws Exception {
                    btnConnectDisableState.set(true);
                    toolConnectInProgress.set(true);
                    cbn.doDisable(CallBackNotifier.NotificationType.TOOL_CONNECTION);

                    opInProgress_handleSQTPBrowse(true);
                    opInProgress_disableClearHexElement(true);
                    opInProgress_disableClearSQTPElement(true);

                    if(sharedData.getConnectedToolName().equalsIgnoreCase("J32") && ipelib.isToolConnected() && ipelib.isPIC32DeviceInAssembly()){
                        ipelib.disconnectTarget();
                    }
                    
                    if(!sharedData.isToolConnected()) {    
                        displayCommversion();
                    }    
                    displayDFPversion();
                    ipelib.blankCheck();
                    Platform.runLater(() -> {
                        hboxCtrlButtons.setDisable(false);
                        progBar.setVisible(false);
                    });
                    
                    if (!isAVRSAM() ||
                        (picdevicedb.getFamily() == FamilyDefinitions.Family.AVR && !isMaintainConnectionDisabledOnTool())) {
                        btnConnectDisableState.set(false);
                    }
                    
                    toolConnectInProgress.set(false);
                    cbn.doEnable(CallBackNotifier.NotificationType.TOOL_CONNECTION);
                    handleMenuItems();                 

                    opInProgress_handleSQTPBrowse(false);
                    opInProgress_disableClearHexElement(false);
                    opInProgress_disableClearSQTPElement(false);
                    return null;
                }
            };

            progBar.setVisible(true);
            progBar.progressProperty().bind(t.progressProperty());

            Thread th = new Thread(t);
            th.start();

        }
        if (event.getSource() == btnSQTPBrowse) {
            loadSQTPFile();
        }
        if (event.getSource() == btnBufferChecksum) {
            showBufferChecksumDialog();
        }
    }
}

package com.microchip.mplab.ipe.ui.device;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.CallBackNotifier;
import com.microchip.mplab.ipe.ui.fxdialogs.DialogManager;
import com.microchip.mplab.ipe.ui.opt.OptLanguageHandler;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.ClearMemoryEvent;
import com.microchip.mplab.ipelib.toolsupport.ToolTypeResolver;
import com.microchip.mplab.mdbcore.sqtpenv.SQTPEnvironment;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.Observer;
import java.util.Properties;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javax.swing.SwingUtilities;

public class DeviceFxController implements Initializable, Observer, CallBackNotification {

    private PreferencesHandler prefsHandler;
    private final SharedData sharedData = SharedData.getSingletonObject();
    private final ChangeEventHandler evtH = ChangeEventHandler.getSingleton();
    private xPIC picdevicedb;
    private final IPELibrary ipelib = sharedData.getIPELibs();
    private String toolSelected = "none";
    private boolean doNotAllow = false;
    private String deviceSelected = "";
    private SimpleBooleanProperty toolConnectInProgress;
    private SimpleBooleanProperty btnConnectDisableState;
    private Preferences userPreferences;
    private String toolID = "";
    private OptLanguageHandler optLangH = null;
    /**
     * Records whether this controller switched the region mode to manual, so that only its own
     * switch is undone.
     */
    private boolean isTemporaryManaulRegionSetForSAM = false;
    @FXML
    private ComboBox<String> cmbTool;
    @FXML
    private ComboBox<String> cmbMemModel;
    @FXML
    private TextField txtCsm;
    @FXML
    private Label lblSQTPBrowse;
    @FXML
    private Label lblHexBrowse;
    @FXML
    private CheckBox chkJTAGBoard;
    @FXML
    private Label lblPassCount;
    @FXML
    private Label lblFailCount;
    @FXML
    private Label lblTotalCount;
    @FXML
    private HBox hboxCtrlButtons;
    @FXML
    private VBox vboxResultLabels;
    @FXML
    private VBox vboxResultValues;
    @FXML
    private Label lblCPOff;
    @FXML
    private TextField txtCPOffValue;
    @FXML
    private Label lblMemModel;
    private ProgressBar progBar;
    @FXML
    private Hyperlink hlinkClearHex;
    @FXML
    private Hyperlink hlinkClearSqtp;
    @FXML
    private VBox vboxLabels;
    @FXML
    private VBox vboxDropdowns;
    @FXML
    private VBox vboxCtrls;
    private boolean bSQTPFileExhausted;
    /**
     * AVRSAM_CONFIG programs fuses only; NORMAL runs the full program operation.
     */
    private enum AVR_SAM_OP {
        AVRSAM_CONFIG, NORMAL
    };

    private void programTarget(AVR_SAM_OP ProgramConfiguration) {

        Task t = new Task() {
            @Override
            protected Object call() throws Exception {

                final CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
                //disable tool operations till the program operation is completed
                btnConnectDisableState.set(true);
                toolConnectInProgress.set(true);
                hboxCtrlButtons.setDisable(true);
                cbn.doDisable(CallBackNotifier.NotificationType.TOOL_CONNECTION);
                //disable the clear hex button to avoid unseen issues.
                opInProgress_handleSQTPBrowse(true);
                opInProgress_disableClearHexElement(true);
                opInProgress_disableClearSQTPElement(true);

                boolean continuePgm = false;

                // A non-numeric limit or count lands in the catch below and ends the run without
                // programming.
                if (Boolean.parseBoolean(userPreferences.get("Limit Program Count", "false"))) {
                    try {

                        long limit = Long.parseLong(userPreferences.get("Limit Program Count value", "0").trim());

                        // Count labels carry a leading space, hence the trim; e.g. a limit of 100
                        // with a pass count of " 100" stops programming unless advanced mode is
                        // on.
                        if (Long.parseLong(lblPassCount.getText().trim()) >= limit) {

                            if (!Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
                                sharedData.setStatusMessage(Color.RED, "Programming limit set by advanced user has been reached.\n Please login as advanced user to continue", true);
                                Platform.runLater(() -> {
                                    progBar.setVisible(false);
                                    toolConnectInProgress.set(false);
                                    // Connect is re-enabled for devices that are neither AVR nor
                                    // ARM32BIT, and for AVR only when the tool lacks
                                    // maintain-connection support; for ARM32BIT devices it stays
                                    // disabled here.
                                    if (!isAVRSAM() || (picdevicedb.getFamily() == FamilyDefinitions.Family.AVR && !isMaintainConnectionDisabledOnTool())) {
                                        btnConnectDisableState.set(false);
                                    }
                                    cbn.doEnable(CallBackNotifier.NotificationType.TOOL_CONNECTION);
                                    handleMenuItems();
                                });
                                return null;
                            } else {
                                continuePgm = true;
                            }
                        } else {
                            continuePgm = true;
                        }

                    } catch (Exception ex) {
                        sharedData.setStatusMessage(Color.RED, "Unknown exception occured. Please restart the application.");
                        continuePgm = false;
                        return null;
                    }
                } else {
                    continuePgm = true;
                }

                if (ipelib.CheckAssemblySessionActive() && continuePgm) {

                    if (!sharedData.isToolConnected()) {
                        displayCommversion();
                    }

                    // This flag is set on the FX thread by programTargetFinalSteps, and only when
                    // "Disable Operations if No SQTP" is true; while it is set, each run is
                    // counted as a failure.
                    if (bSQTPFileExhausted) {
                        Platform.runLater(() -> {
                            DialogManager.getInstance().showMessageDialog("Program operation has been disabled because SQTP file has exhausted.\nPlease import a new SQTP file.", "SQTP Exhausted");
                        });
                        programFailure(cbn);
                        return null;
                    }
                    displayDFPversion();

                    sharedData.setStatusMessage(Color.BLACK, "Programming...", true);

                    // The fuse path skips the temporary region override and the debugger session
                    // setup that the NORMAL path performs.
                    if (ProgramConfiguration == AVR_SAM_OP.AVRSAM_CONFIG) {
                        boolean result = ipelib.programAVR_ARMFuses(null, null);
                        if (result) {
                            programTargetFinalSteps(cbn);
                        } else {
                            programFailure(cbn);
                        }
                    } else {
                        //Set manual mode temporarily                    
                        isTemporaryManaulRegionSetForSAM = false;
                        setTemporaryManaulProgramRegionOnlyForSAM(true);

                        ipelib.createDebuggerSession(toolSelected);
                        optLangH.setToolPropertiesIntoSession();
                        
                        // Only the tool name "J32", matched case-insensitively, triggers the extra
                        // disconnect below.
                        boolean isPIC32Connection = sharedData.getConnectedToolName().equalsIgnoreCase("J32");
                        if(isPIC32Connection && ipelib.isToolConnected() && ipelib.isPIC32DeviceInAssembly()) {
                            // explicitly disconnect before the program call
                            ipelib.disconnectTarget();
                        }
                        if (ipelib.programTarget()) {
                            programTargetFinalSteps(cbn);
                        } else {
                            programFailure(cbn);
                        }

                        // tools that keep the connection active are
                        // disconnected here after the program operation
                        if (ipelib.isMaintainActiveConnectionSupport() && !ipelib.isCoordinatedResetAndProgramOpRequired()) {
                            ipelib.disconnectTarget();
                        }
                        
                        // Restores the region mode whether programming passed or failed, and the
                        // hex-loaded and all-regions checks are evaluated again before anything is
                        // restored.
                        setTemporaryManaulProgramRegionOnlyForSAM(false);
                    }

                    // Platform.runLater runs tasks in the order they were submitted, so this runs
                    // after the counter update queued by programTargetFinalSteps or programFailure
                    // and sums the already incremented values; e.g. pass " 5" and fail " 2" give "
                    // 7", stored as "7".
                    Platform.runLater(() -> {
                        lblTotalCount.setText(" " + String.valueOf(Long.parseLong(lblPassCount.getText().trim()) + Long.parseLong(lblFailCount.getText().trim())));

                        userPreferences.put("total count", String.valueOf(Long.parseLong(lblTotalCount.getText().trim())));

                    });

                     if (Boolean.parseBoolean(userPreferences.get("Generate Reports", "false"))) {
                         sharedData.setStatusMessage(Color.BLACK,"Device " + deviceSelected + " Checksum " + txtCsm.getText() + " Pass count " + userPreferences.get("pass count", "0"));
                     }

                }
                return null;
            }

        };

        progBar.setVisible(true);
        progBar.progressProperty().bind(t.progressProperty());
        Thread th = new Thread(t);
        th.start();

    }
    /**
     * Acts only when no hex is loaded and the library uses all executable regions. Switching to
     * manual enables program and configuration memory, disables boot flash, then pushes the
     * settings into the session and persists them.
     */
    private void setTemporaryManaulProgramRegionOnlyForSAM(boolean isSetManual){
        // override region settings if auto is used and no hex file is loaded
            if (!sharedData.gethexLoaded() && ipelib.useAllExecutableRegions()) {
                Properties props = optLangH.getToolProperties();
                if(props != null){
                    if(isSetManual){
                        String oldMode = props.getProperty("AutoSelectMemRanges");
                        // Only an "auto" mode is switched; a manual setting is left as the user
                        // chose it.
                        if(oldMode.compareToIgnoreCase("auto") == 0){
                        isTemporaryManaulRegionSetForSAM = true;
                        props.setProperty("AutoSelectMemRanges", "manual");
                        //disable boot flash and enable pm and cm
                        props.setProperty("memories.programmemory", "true");
                        props.setProperty("memories.configurationmemory", "true");
                        props.setProperty("memories.bootflash", "false");
                        
                        prefsHandler.setCoreProps(props);
                        optLangH.setToolPropertiesIntoSession();
                        prefsHandler.saveCorePreferences();
                        
                        //Inform the user about the same.
                        sharedData.setStatusMessage(Color.BLUE, "No Hex file loaded, only program memory region will be programmed.", true);
                        }
                    }else{
                       // Only the mode is switched back to auto; the memory region flags written
                       // when switching to manual stay as they were set.
                       if(isTemporaryManaulRegionSetForSAM){
                            isTemporaryManaulRegionSetForSAM = false;
                            String oldMode = props.getProperty("AutoSelectMemRanges");
                            if(oldMode.compareToIgnoreCase("manual")== 0){
                                props.setProperty("AutoSelectMemRanges", "auto");
                                prefsHandler.setCoreProps(props);
                                optLangH.setToolPropertiesIntoSession();
                                prefsHandler.saveCorePreferences();
                            }
                       }  
                    }

                }
                
            }
    }
    /**
     * Called on the worker thread; counters and controls are touched only inside the runLater
     * block.
     */
    private void programTargetFinalSteps(CallBackNotifier cbn){
        // Only a file name ending in ".num", matched case-insensitively, advances the SQTP
        // sequence; the next sequence is loaded as part of this check after every successful
        // program.
        if (lblSQTPBrowse.getText().toLowerCase().endsWith(".num") && (ipelib.loadNextSQTPSequence(lblSQTPBrowse.getText()) == SQTPEnvironment.SQTPError.FILE_EXHAUSTED)) {
            sharedData.setStatusMessage(Color.red, "No more SQTP numbers are available in the selected file.");

            if (Boolean.parseBoolean(userPreferences.get("Disable Operations if No SQTP", "false"))) {

                Platform.runLater(() -> {
                    DialogManager.getInstance().showMessageDialog("Further operations have been disabled because SQTP file has exhausted.\nPlease import a new SQTP file.", "SQTP Exhausted");

                    bSQTPFileExhausted = true;

                });

            }
        }
        // The tone plays only outside advanced mode.
        if (Boolean.parseBoolean(userPreferences.get("audible.tone", "false"))
                && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {

            sharedData.sound(2000, 500, 1.0);
        }
        sharedData.setStatusMessage(Color.BLUE, "Programming complete", true);

        // Hold in reset is the default when the preference is missing.
        if (Boolean.parseBoolean(userPreferences.get("holdinreset", "true"))) {
            sharedData.setStatusMessage(Color.MAGENTA, "\n ***   Hold In Reset mode is enabled   *** \n");
            ipelib.HoldInReset();

        } else {
            sharedData.setStatusMessage(Color.MAGENTA, "\n ***   Release From Reset mode is enabled   *** \n");
            ipelib.ReleaseFromReset();
        }
        Platform.runLater(() -> {
            // ensuring checksum recalculates after each program operation.
            checksum();
            displayEEPChecksum();
            lblPassCount.setText(" " + String.valueOf(Long.parseLong(lblPassCount.getText().trim()) + 1));
            userPreferences.put("pass count", String.valueOf(Long.parseLong(lblPassCount.getText().trim())));

            progBar.setVisible(false);
            if (!isAVRSAM() || (picdevicedb.getFamily() == FamilyDefinitions.Family.AVR && !isMaintainConnectionDisabledOnTool())) {
                btnConnectDisableState.set(false);
            }
            toolConnectInProgress.set(false);
            hboxCtrlButtons.setDisable(false);
            cbn.doEnable(CallBackNotifier.NotificationType.TOOL_CONNECTION);
            handleMenuItems();
            opInProgress_handleSQTPBrowse(false);
            opInProgress_disableClearHexElement(false);
            opInProgress_disableClearSQTPElement(false);
        });
    }
    /**
     * Restores the same controls as the success path, so both outcomes leave the UI in the same
     * state; the new fail count is persisted under "fail count".
     */
    private void programFailure(CallBackNotifier cbn) {
        Platform.runLater(() -> {
            lblFailCount.setText(" " + String.valueOf(Long.parseLong(lblFailCount.getText().trim()) + 1));

            userPreferences.put("fail count", String.valueOf(Long.parseLong(lblFailCount.getText().trim())));

            progBar.setVisible(false);
            if (!isAVRSAM() || (picdevicedb.getFamily() == FamilyDefinitions.Family.AVR && !isMaintainConnectionDisabledOnTool())) {
                btnConnectDisableState.set(false);
            }
            toolConnectInProgress.set(false);
            hboxCtrlButtons.setDisable(false);
            cbn.doEnable(CallBackNotifier.NotificationType.TOOL_CONNECTION);
            handleMenuItems();
            opInProgress_handleSQTPBrowse(false);
            opInProgress_disableClearHexElement(false);
            opInProgress_disableClearSQTPElement(false);

        });
    }

    public void syncOnNavigation() {
        // Stored counts have no leading space, unlike the labels after a run; every parser of
        // these labels trims, so both forms are read correctly.
        lblPassCount.setText(userPreferences.get("pass count", "0"));
        lblFailCount.setText(userPreferences.get("fail count", "0"));
        lblTotalCount.setText(userPreferences.get("total count", "0"));

        if (Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
            String cpoffVal = ipelib.getUnprotectedCsum().toUpperCase();
            // A single zero is prepended at most once, so "1A2" becomes "01A2" but "AB" only
            // becomes "0AB"; "N/A" is left unchanged.
            if (!cpoffVal.equals("N/A") && cpoffVal.length() < 4) {
                cpoffVal = ("0".concat(cpoffVal));
            }
            txtCPOffValue.setText(cpoffVal);

            // The row is inserted only when it is absent from both boxes, so repeated navigation
            // adds no duplicates.
            if (!vboxResultLabels.getChildren().contains(lblCPOff) && !vboxResultValues.getChildren().contains(txtCPOffValue)) {
                vboxResultLabels.getChildren().add(0, lblCPOff);
                vboxResultLabels.setPadding(new Insets(0, 15, 0, 0));
                vboxResultValues.getChildren().add(0, txtCPOffValue);
                vboxResultValues.setPadding(new Insets(0, 0, 0, 0));
            }
        } else if (!Boolean.parseBoolean(userPreferences.get("Show.unprotected.checksum", "false"))) {
            if (vboxResultLabels.getChildren().contains(lblCPOff) && vboxResultValues.getChildren().contains(txtCPOffValue)) {
                // Removal is by index 0, which relies on the CP-off row having been inserted first
                // by the branch above.
                vboxResultLabels.getChildren().remove(0);
                vboxResultLabels.setPadding(new Insets(15, 15, 0, 0));
                vboxResultValues.getChildren().remove(0);
                vboxResultValues.setPadding(new Insets(15, 0, 0, 0));
            }
        } else {
            // With the unprotected checksum preference on outside advanced mode, only the value is
            // refreshed; the row is neither added nor removed here.
            String cpoffVal = ipelib.getUnprotectedCsum().toUpperCase();
            if (!cpoffVal.equals("N/A") && cpoffVal.length() < 4) {
                cpoffVal = ("0".concat(cpoffVal));
            }
            txtCPOffValue.setText(cpoffVal);
        }

    }

    @FXML
    private void showToolProperties() {
        FXMLLoader ldr = new FXMLLoader();
        // A load failure prints the trace and opens no window; the window blocks the rest of the
        // application while it is open.
        ldr.setLocation(this.getClass().getResource("/com/microchip/mplab/ipe/ui/opt/OptFxDemo.fxml"));
        Parent root = null;
        try {
            root = ldr.load();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (root != null) {
            Scene scene = new Scene(root);
            Stage st = new Stage();
            st.setScene(scene);
            st.initModality(Modality.APPLICATION_MODAL);
            st.show();
        }

    }

    @FXML
    private void clearHexSelection(ActionEvent e) {
        // confirm with the user if the hex selection should be cleared
        if (DialogManager.getInstance().showConfirmDialog("Do you wish to continue with this operation? (This will clear all the memory views)",
                "Unload hex")) {
            lblHexBrowse.setText("Click on browse to select a hex file");
            hlinkClearHex.setDisable(true);
            sharedData.sethexLoaded(false);

            ipelib.clearAll();

            // Memory views are notified on the Swing event thread, after the library has cleared
            // its memory.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ChangeEventHandler.DeviceChangeListener devChangeListener
                            = evtH.getDeviceChangeListener();
                    PropertyChangeEvent propEvent = new ClearMemoryEvent(e);
                    devChangeListener.stateChanged(propEvent);
                }
            });
            if (Boolean.parseBoolean(userPreferences.get("Assert.hexfile", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
                // The label was just reset to the placeholder text, so this branch always disables
                // the buttons.
                if (lblHexBrowse.getText().contains("Click on browse to select")) {
                    hboxCtrlButtons.setDisable(true);
                } else {
                    hboxCtrlButtons.setDisable(false);
                }
            } else {
                // AVR and ARM32BIT devices with a tool listed and doNotAllow false keep the
                // buttons usable without a connection; other devices follow the connection state.
                if (isAVRSAM() && !doNotAllow && !cmbTool.getItems().isEmpty()) {
                    hboxCtrlButtons.setDisable(false);
                } else if (sharedData.isToolConnected()) {
                    hboxCtrlButtons.setDisable(false);
                } else {
                    hboxCtrlButtons.setDisable(true);
                }
            }
            sharedData.setStatusMessage(Color.blue, "Hex file image(s) cleared.", true);
        }
    }

    /**
     * Only the selection is dropped; device memory and any loaded environment stay as they are.
     */
    @FXML
    private void clearSQTPSelection(ActionEvent e) {
        // confirm with the user if the SQTP selection should be cleared
        if (DialogManager.getInstance().showConfirmDialog("Do you wish to continue with this operation? (Note: This will unload only SQTP file and keep the current memory content intact and environment will not be affected if loaded)",
                "Unload SQTP")) {
            lblSQTPBrowse.setText("Click on browse to select a SQTP file");
            hlinkClearSqtp.setDisable(true);
            sharedData.setIsSQTPAdded(false);
            sharedData.setStatusMessage(Color.blue, "Unloaded previously selected SQTP file.", true);
        }
    }

    private boolean isSEESST() {
        boolean ret = false;
        if (picdevicedb != null) {
            ret = ((picdevicedb.getFamily() == FamilyDefinitions.Family.SEE) || (picdevicedb.getFamily() == FamilyDefinitions.Family.SST));
        }
        return ret;
    }

    private boolean isHCS() {
        boolean ret = false;
        if (picdevicedb != null) {
            ret = (picdevicedb.getFamily() == FamilyDefinitions.Family.HCS);
        }
        return ret;
    }

    private boolean isAVRSAM() {
        boolean ret = false;
        if (picdevicedb != null) {
            ret = ((picdevicedb.getFamily() == FamilyDefinitions.Family.ARM32BIT) || (picdevicedb.getFamily() == FamilyDefinitions.Family.AVR));
        }
        return ret;
    }

    /**
     * Despite the name, this returns true when the library reports maintain-active-connection
     * support, and false when ipelib is null.
     */
    public boolean isMaintainConnectionDisabledOnTool() {
        boolean isMaintainConnectionDisabled = false;
        if (ipelib != null) {
            if (ipelib.isMaintainActiveConnectionSupport()) {
                isMaintainConnectionDisabled = true;
            }
        }
        return isMaintainConnectionDisabled;
    }

    /**
     * Returns false while no tool id is set.
     */
    private boolean checkForNEdbgTool() {
        boolean ret = false;
        if (!toolID.isEmpty()) {
            ret = ToolTypeResolver.isNEdbgTool(toolID);
        }
        return ret;
    }

    /**
     * Inserting at index 2 assumes at least two children already in each box; removal is a no-op
     * when the row is absent. Spacing and padding differ between the two layouts.
     */
    private void adjustUIforPartitionedDev(boolean isDualPartitionDevice) {
        ObservableList<Node> labels = vboxLabels.getChildren();
        ObservableList<Node> dropDowns = vboxDropdowns.getChildren();
        if (!isDualPartitionDevice) {
            labels.remove(lblMemModel);
            dropDowns.remove(cmbMemModel);
            vboxLabels.setSpacing(30);
            vboxDropdowns.setSpacing(19);
            vboxCtrls.setSpacing(13);
            vboxCtrls.setPadding(new Insets(42, 0, 0, 0));
        } else {
            if (!labels.contains(lblMemModel)) {
                vboxLabels.getChildren().add(2, lblMemModel);
            }
            if (!dropDowns.contains(cmbMemModel)) {
                vboxDropdowns.getChildren().add(2, cmbMemModel);
            }
            vboxLabels.setSpacing(21);
            vboxDropdowns.setSpacing(10);
            vboxCtrls.setSpacing(40);
            vboxCtrls.setPadding(new Insets(33, 0, 0, 0));
        }
    }

    /**
     * Unchecked clears the board; when checked, a device name outside these three prefixes leaves
     * the board as it was.
     */
    private void updatePluginBoard() {
        if (chkJTAGBoard.isSelected()) {
            if (ipelib.getAssemblySession().GetDeviceName().startsWith("PIC32MX")) {
                ipelib.getAssemblySession().SetPluginBoard("PIC32JTAG");
            } else if (ipelib.getAssemblySession().GetDeviceName().startsWith("PIC32MZ")) {
                ipelib.getAssemblySession().SetPluginBoard("PIC32MZJTAG");
            } else if (ipelib.getAssemblySession().GetDeviceName().startsWith("PIC32WK")) {
                ipelib.getAssemblySession().SetPluginBoard("PIC32WKJTAG");
            }
        } else {
            ipelib.getAssemblySession().SetPluginBoard("");
        }
    }

    /**
     * Expects the library to return at least two entries.
     */
    private void displayCommversion() {
        String[] sver = ipelib.showMPLABCommVerInfo();
        sharedData.setStatusMessage(Color.BLUE, "MPLABComm USB Version: " + sver[0] + '\n' + "MPLABComm Serial Access Version: " + sver[1]);
    }

}

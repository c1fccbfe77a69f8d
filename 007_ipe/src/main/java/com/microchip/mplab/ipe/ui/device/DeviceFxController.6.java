package com.microchip.mplab.ipe.ui.device;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.CallBackNotifier;
import com.microchip.mplab.ipe.events.IPEUIEvents;
import com.microchip.mplab.ipe.events.IPEUIEvents.EventType;
import com.microchip.mplab.ipe.events.UINotifier;
import com.microchip.mplab.ipe.ui.opt.OptLanguageHandler;
import com.microchip.mplab.ipe.ui.status.ConnectionStateLine;
import com.microchip.mplab.ipe.ui.swing.dialogs.BufferChecksumPanel;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.PackUtils;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.ClearMemoryEvent;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.ipelib.tools.NotifyData;
import com.microchip.mplab.ipelib.toolsupport.ToolTypeResolver;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.sqtpenv.SQTPEnvironment;

import java.awt.Color;
import java.awt.Dialog;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Lookup;

/**
 * Controller for the device panel. It reacts to library notifications (IPENotifier), UI events
 * (UINotifier), and logout callbacks.
 */
public class DeviceFxController implements Initializable, Observer, CallBackNotification {

    private PreferencesHandler prefsHandler;
    private final SharedData sharedData = SharedData.getSingletonObject();
    private final ChangeEventHandler evtH = ChangeEventHandler.getSingleton();
    private xPIC picdevicedb;
    private final IPELibrary ipelib = sharedData.getIPELibs();
    private ObservableList<String> originalItems;
    private ObservableList<String> bufferList = FXCollections.observableArrayList();
    private String previousValue = "";
    private boolean isEnvLoad = false;
    private boolean doNotAllow = false;
    private String deviceSelected = "";
    private Preferences userPreferences;
    private KeyCombination keyShiftHome;
    private KeyCombination keyShiftEnd;
    private String toolID = "";
    private OptLanguageHandler optLangH = null;
    private String packName = "";
    private String packVersion = "";
    private String packVendor = "";
    private AssemblyFactory assemblyFactory;
    
    private enum AVR_SAM_OP {

        AVRSAM_CONFIG, NORMAL
    }
    @FXML
    private Button btnRead;
    @FXML
    private Button btnBlank;
    @FXML
    private Button btnVerify;
    @FXML
    private Button btnSQTPBrowse;
    @FXML
    private Button btnApply;
    @FXML
    private ComboBox<String> cmbDevice;
    @FXML
    private ComboBox<String> cmbTool;
    @FXML
    private ComboBox<String> cmbMemModel;
    @FXML
    private Label lblSQTPBrowse;
    @FXML
    private Label lblHexBrowse;
    @FXML
    private Label lblPassCount;
    @FXML
    private HBox hboxCtrlButtons;
    @FXML
    private Hyperlink hlinkClearHex;
    @FXML
    private Hyperlink hlinkClearSqtp;
    private boolean bSQTPFileExhausted;

    @Override
    public void update(Observable o, Object arg) {
        // String[] payloads are ignored here; they would fail the NotifyData and IPEUIEvents casts
        // below.
        if (arg instanceof String[]) {
            //do nothing
        } else if (o instanceof IPENotifier) {
            // Any other IPENotifier payload is treated as NotifyData. A null payload skips every
            // branch.
            NotifyData nData = (NotifyData) arg;
            if ((nData != null) && (nData.m_eOperation == IPENotifier.Operation.ID_TOOL_NOTIFY)) {
                updateToolList(nData.toolArrayList);
            }
            if (nData != null) {
                // Only devices with a non-empty partition ID react. Index 1 of the memory-model
                // box means partitioned and index 0 means not. The change is queued with runLater
                // because JavaFX controls must be changed on the FX application thread.
                if (nData.m_eOperation == IPENotifier.Operation.MEMORY_NOTIFY && !picdevicedb.getIDOntoPartition().isEmpty()) {
                    Platform.runLater(new Runnable() {

                        @Override
                        public void run() {
                            if (ipelib.isPartitioned()) {
                                cmbMemModel.getSelectionModel().select(1);
                            } else {
                                cmbMemModel.getSelectionModel().select(0);
                            }
                        }
                    });
                }
                
                // The target is read first. The session's private "Read_Device_Memory" property is
                // then set to true.
                if (nData.m_eOperation == IPENotifier.Operation.AVRSAM_CONFIG_READ) {
                    readTarget(AVR_SAM_OP.AVRSAM_CONFIG);
                    //Load the Property "Read_Device_Memory" in the session.
                    Properties properties = prefsHandler.getCoreProps();
                    assemblyFactory = Lookup.getDefault().lookup(AssemblyFactory.class);
                    properties.setProperty("Read_Device_Memory", "true");
                    Assembly current_Session = ipelib.getAssemblySession();
                    assemblyFactory.PutPrivateProperties(current_Session, "Read_Device_Memory", properties);
                }
                if (nData.m_eOperation == IPENotifier.Operation.AVRSAM_CONFIG_WRITE) {
                    programTarget(AVR_SAM_OP.AVRSAM_CONFIG);
                }
                if (nData.m_eOperation == IPENotifier.Operation.READ_DEVICE) {
                    readTarget(AVR_SAM_OP.NORMAL);
                }
            }
        } else if (o instanceof UINotifier) {

            IPEUIEvents ipeEvent = (IPEUIEvents) arg;
            EventType eventType = ipeEvent.event;

            // The selection is cleared before selecting, so a change is seen even when the same
            // name is chosen again. isEnvLoad is set before Apply fires so that the rest of this
            // load sees the environment-load path; it is later passed to initializeOptionLanguage.
            if (eventType == EventType.DEVICE_CHANGE) {
                cmbDevice.getSelectionModel().clearSelection();
                cmbDevice.getSelectionModel().select(ipeEvent.getSelectedDeviceName());
                isEnvLoad = true;
                toolID = sharedData.getIDofTheToolSelected();
                btnApply.fireEvent(new ActionEvent());
                disablePM3Menu();
            }
            if (eventType == EventType.CLEAR_MEMORY) {
                lblHexBrowse.setText("Click on browse to select a hex file");
                hlinkClearHex.setDisable(true);
                sharedData.sethexLoaded(false);
                // Control buttons are disabled only when a hex file is required and advanced mode
                // is off.
                if (Boolean.parseBoolean(userPreferences.get("Assert.hexfile", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
                    hboxCtrlButtons.setDisable(true);
                }
                lblSQTPBrowse.setText("Click on browse to select a SQTP file");
                hlinkClearSqtp.setDisable(true);
                sharedData.setIsSQTPAdded(false);
            }
            if (eventType == EventType.HEX_LOAD) {
                // With hex files already listed, library memory is cleared and a clear-memory
                // event is posted on the Swing event thread before the new file is loaded.
                if (!sharedData.getHexList().isEmpty()) {
                    ipelib.clearAll();
                    javax.swing.SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            ChangeEventHandler.DeviceChangeListener devChangeListener = evtH.getDeviceChangeListener();
                            PropertyChangeEvent propEvent = new ClearMemoryEvent(new ActionEvent());
                            devChangeListener.stateChanged(propEvent);
                        }
                    });
                }                
                // Only the current file object's path is loaded, as a one-element list.
                ArrayList<String> list = new ArrayList<>();
                list.add(sharedData.getFileObject().getPath());
                loadHexFromMenu(list);
            }
            if (eventType == EventType.SQTP_LOAD) {
                // There are three cases. A file already added is reloaded from its stored path.
                // The "no_sqtp" path unloads it. Anything else opens the chooser.
                if (sharedData.isSQTPAdded()) {
                    loadSQTPFile(new File(sharedData.getSQTPFilePath()));
                } else if (sharedData.getSQTPFilePath() == "no_sqtp") {
                    unloadSQTPFile();
                } else {
                    loadSQTPFile();
                }
            }

            if (eventType == EventType.TOOL_CONNECT_REQUEST) {
                // The tool is disconnected first so the connect starts from a disconnected state.
                disconnect();
                connect_event();
            }
            if (eventType == EventType.TOOL_SELECTION) {
                CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();

                // Core preferences are cleared for the new tool. A failure is only logged, and
                // setup continues.
                try {
                    prefsHandler.getCorePreferencesInstance().getPreferences().clear();
                } catch (BackingStoreException ex) {
                    MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
                }
                optLangH.initializeOptionLanguage(ipelib.getAssemblySession(), sharedData.getIDofTheToolSelected(), isEnvLoad, true);
                btnVerify.setDisable(checkForNEdbgTool());
                // Blank check is disabled for nEDBG tools and for AVR/SAM devices. Verify is
                // disabled only for nEDBG tools.
                btnBlank.setDisable((checkForNEdbgTool() || isAVRSAM()) ? true : false);
                UpdateToolPackStatus();
                disablePM3Menu();
                userPreferences = PreferencesHandler.getSingletonInstance().getUserPreferencesInstance().getPreferences();

                // When "releasefromreset" is set, the session is recreated for the same device and
                // the mode is switched to hold-in-reset.
                if (Boolean.parseBoolean(userPreferences.get("releasefromreset", "false"))) {
                    ipelib.createAssemblySession(ipelib.getAssemblySession().GetDeviceName());
                    cbn.doEnable(CallBackNotifier.NotificationType.CHANGEMODE_TO_HOLDINRESET);
                }
            }
            if (eventType == EventType.PM3_SERIAL_CONNECTION) {

                String pm3ComPort = sharedData.getPM3SerialString();
                // The port is added only once, then selected.
                if (!cmbTool.getItems().contains(pm3ComPort)) {
                    cmbTool.getItems().add(pm3ComPort);
                }
                cmbTool.getSelectionModel().select(pm3ComPort);
            }

            if (eventType == EventType.MULTI_HEX_LOAD) {
                StringBuilder files = new StringBuilder();
                // Paths are separated by ';'. Empty tokens, such as one after a trailing ';', are
                // skipped. For example, "/x/a.hex;/x/b.hex;" gives the label "a.hex;b.hex;".
                String[] tokens = sharedData.getMultiHexPathString().trim().split(";");
                for (String token : tokens) {
                    if (token.length() > 0) {
                        File file = new File(token);
                        files.append(file.getName()).append(";");
                    }
                }
                // The assembly is recreated before the hex list is loaded into it.
                RecreateAssemblyIfMultiPartitions();
                loadHexFromMenu(sharedData.getHexList());
                lblHexBrowse.setText(files.toString());
                hlinkClearHex.setDisable(false);
            }

            if (eventType == EventType.DEVICE_PACK_SWITCH) {
                newSession(new ActionEvent());
                // Pack details are read and shown on the Swing event thread after the new session
                // is created.
                SwingUtilities.invokeLater(() -> {
                    String packInfo = PackUtils.getPackUtils().GetPackInfo().getName() + " " + PackUtils.getPackUtils().GetPackInfo().getVersion();
                    ConnectionStateLine.UpdatePackDetail(packInfo);
                });
            }

            if (eventType == EventType.TOOL_PACK_SWITCH) {
                Properties properties = prefsHandler.getCoreProps();
                // With a specific tool pack chosen, its version is stored under the tool ID;
                // otherwise "latest" is stored. The session is recreated only when the tool-pack
                // properties exist and the release resolves without a reasonNotFound.
                if (properties.getProperty("toolpack.updateoptions").equalsIgnoreCase("toolpack.updateoptions.specifictoolpack")) {
                    userPreferences.put(toolID, properties.getProperty("toolpack.updateoptions.packversion"));
                } else {
                    userPreferences.put(toolID, "latest");
                }
                if (isToolPackPropertyAvailable(properties) && (ipelib.getToolPackRelease(properties, deviceSelected).reasonNotFound == null)) {
                    ipelib.createAssemblySession(deviceSelected, packName, packVersion, packVendor, ipelib.getToolPackRelease(properties, deviceSelected).toolPackRelease);
                }
                UpdateToolPackStatus();
            }

        }
    }

    /**
     * Tool "j32" and Gen3 variants always show "NA". Other tools show the configured pack version
     * when a specific pack is selected, and "Latest" otherwise. The status line is updated later
     * on the Swing thread, while SharedData is updated at once.
     */
    private void UpdateToolPackStatus() {
        Properties properties = prefsHandler.getCoreProps();
        if ((!sharedData.getIDofTheToolSelected().equalsIgnoreCase("j32")) && (!ToolTypeResolver.isToolGen3Variant(toolID))) {
            if ((properties.size() > 0) && (properties.getProperty("toolpack.updateoptions.packversion") != null) && properties.getProperty("toolpack.updateoptions").equalsIgnoreCase("toolpack.updateoptions.specifictoolpack")) {
                javax.swing.SwingUtilities.invokeLater(() -> {
                    ConnectionStateLine.setToolPackVersion(properties.getProperty("toolpack.updateoptions.packversion"));
                });
                sharedData.setToolPackname(properties.getProperty("toolpack.updateoptions.packversion"));
            } else {
                javax.swing.SwingUtilities.invokeLater(() -> {
                    ConnectionStateLine.setToolPackVersion("Latest");
                });
                sharedData.setToolPackname("Latest");
            }
        } else {
            javax.swing.SwingUtilities.invokeLater(() -> {
                ConnectionStateLine.setToolPackVersion("NA");
            });
            sharedData.setToolPackname("NA");
        }
    }
    
    @FXML
    private void deviceSelection(KeyEvent evt) {
        final TextField cmbField = cmbDevice.getEditor();
        KeyCode code = evt.getCode();
        CallBackNotifier.getCallBackInstance();
        // Shift+Home and Shift+End select the whole editor text and skip all other key handling.
        if (keyShiftHome.match(evt) || keyShiftEnd.match(evt)) {
            cmbField.selectAll();
            return;
        }
        // Escape is consumed only when the text is exactly a listed device; otherwise Apply is
        // enabled.
        if (code == KeyCode.ESCAPE) {
            String text = cmbField.getText();
            if (originalItems.contains(text)) {
                evt.consume();
            } else {
                btnApply.setDisable(false);
            }
        }
        if (code == KeyCode.DELETE) {
            cmbDevice.getSelectionModel().clearSelection();
            btnApply.setDisable(true);
        }
        if (code == KeyCode.BACK_SPACE) {
            // Backspace with the caret at the start clears the selection instead of refiltering.
            if (cmbField.getCaretPosition() == 0) {
                cmbDevice.getSelectionModel().clearSelection();;
            } else {
                filterItems(cmbField.getText());
            }
        }
        if (code.isDigitKey() || code.isLetterKey()) {
            btnApply.setDisable(false);
            if (!originalItems.isEmpty()) {
                filterItems(cmbField.getText());
                cmbDevice.show();
                // A case-insensitive exact match is replaced with the list's own spelling, and the
                // caret moves to the end.
                for (String dev : cmbDevice.getItems()) {
                    if (cmbField.getText().equalsIgnoreCase(dev)) {
                        cmbField.setText(dev);
                        cmbField.end();
                    }
                }
            }
        }
        if (code == KeyCode.DOWN) {
            cmbDevice.show();
        }
        if (code == KeyCode.HOME) {
            cmbField.home();
        }
        if (code == KeyCode.END) {
            cmbField.end();
        }
    }
    
    /**
     * Narrows incrementally. When the new filter extends a non-empty previous filter (for example
     * "16f" then "16f8"), only the previous matches are searched, because anything containing
     * "16f8" also contains "16f". Otherwise the search restarts from the full list. The result is
     * a fresh list, so clearing the old buffer does not touch it.
     */
    private void filterItems(String filter) {
        ObservableList<String> result;
        if (filter.startsWith(previousValue) && !previousValue.isEmpty()) {
            result = readFromList(filter, bufferList);
            bufferList.clear();
            bufferList = result;
        } else {
            bufferList = readFromList(filter, originalItems);
        }
        cmbDevice.setItems(bufferList);
        // Apply stays disabled while no device matches the typed text.
        btnApply.setDisable(bufferList.size() == 0);
        previousValue = filter;
    }
    
    /**
     * Matching is a case-insensitive substring test that keeps the source order.
     */
    private ObservableList<String> readFromList(String filter, ObservableList<String> originalList) {
        ObservableList<String> filteredList = FXCollections.observableArrayList();
        originalList.stream().filter((item) -> (item.toLowerCase().contains(filter.toLowerCase()))).forEachOrdered((item) -> {
            filteredList.add(item);
        });
        return filteredList;
    }
    
    private void loadSQTPFile(File selectedF) {
        SQTPEnvironment.SQTPError error = null;
        if (selectedF != null) {
            sharedData.setStatusMessage(Color.BLACK, "Loading SQTP file. Please wait...");
            userPreferences.put("last-visited-directory", selectedF.getParent());
            // PIC32 files that are not user-ID SQTP files go through the byte-order dialog first.
            // showAndWait blocks until that dialog closes. A result of 0 loads the file, and -1
            // reports OTHER_ERROR. Any other result leaves error null, so nothing is loaded or
            // reported.
            if (picdevicedb.getFamily() == FamilyDefinitions.Family.PIC32 && !ipelib.isUserIDSQTP(selectedF.getPath())) {
                FXMLLoader ldr = new FXMLLoader();
                ldr.setLocation(this.getClass().getResource("/com/microchip/mplab/ipe/ui/device/SQTPByteOrder.fxml"));
                Parent root = null;
                try {
                    root = (Parent) ldr.load();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // If the dialog's FXML fails to load, root stays null and error stays null, so the
                // load ends silently.
                if (root != null) {
                    Scene scene = new Scene(root);
                    Stage st = new Stage();
                    st.setScene(scene);
                    st.initModality(Modality.APPLICATION_MODAL);
                    st.initOwner(btnSQTPBrowse.getParent().getScene().getWindow());
                    st.setResizable(false);
                    st.showAndWait();
                    SQTPByteOrderController inst = ldr.<SQTPByteOrderController>getController();
                    if (inst.getResult() == 0) {
                        ipelib.load_like_mplab8(inst.load_like_mplab8());
                        error = ipelib.loadSQTPFile(selectedF.getPath());
                    } else if (inst.getResult() == -1) {
                        error = SQTPEnvironment.SQTPError.OTHER_ERROR;
                    }
                }
            } else {
                error = ipelib.loadSQTPFile(selectedF.getPath());
            }
            // A null error means no status message is shown at all.
            if (null != error) {
                switch (error) {
                    case SUCCESS:
                        try {
                            lblSQTPBrowse.setText(selectedF.getCanonicalPath());
                            // The exhausted flag is reset only on a successful load. If
                            // getCanonicalPath throws, the label and the flag keep their old
                            // values, but the success steps below still run.
                            bSQTPFileExhausted = false;
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        hlinkClearSqtp.setDisable(false);
                        sharedData.setStatusMessage(Color.BLUE, "SQTP file loaded successfully.\n", true);
                        sharedData.setIsSQTPAdded(true);
                        sharedData.setSQTPFileLabel(lblSQTPBrowse);
                        sharedData.setClearHLinkSelectionforSQTP(hlinkClearSqtp);
                        break;
                    case FILE_EXHAUSTED:
                        sharedData.setStatusMessage(Color.RED, "No more SQTP numbers are available in the selected file.", true);
                        break;
                    case OTHER_ERROR:
                    case NO_FILE_FOUND:
                        sharedData.setStatusMessage(Color.RED, "Error in loading SQTP file", true);
                        break;
                    case INVALID_FOR_THIS_DEVICE:
                        sharedData.setStatusMessage(Color.RED, "The SQTP file contains address which is invalid for this device.", true);
                        break;
                    case INVALID_FILE:
                        sharedData.setStatusMessage(Color.RED, "The SQTP file is invalid.", true);
                        break;
                }
            }
        }
    }
    
    private void loadSQTPFile() {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("SQTP file selection");
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("SQTP File", "*.num", "*.NUM"));
        chooser.setInitialDirectory(new File(SharedData.getSingletonObject().getLastVisitedFolder()));
        //disable browse button
        btnSQTPBrowse.setDisable(true);
        File selectedF = chooser.showOpenDialog(btnSQTPBrowse.getParent().getScene().getWindow());
        loadSQTPFile(selectedF);
        //enable browse button
        btnSQTPBrowse.setDisable(false);
    }
    
    private void showBufferChecksumDialog() {
        try {
            BufferChecksumPanel panel = new BufferChecksumPanel(ipelib);
            DialogDescriptor descriptor = new DialogDescriptor(
                    panel,
                    "Buffer Checksum Details",
                    true,
                    new Object[]{DialogDescriptor.CLOSED_OPTION},
                    DialogDescriptor.CLOSED_OPTION,
                    0,
                    null,
                    null
            );

            Dialog dialog = DialogDisplayer.getDefault().createDialog(descriptor);
            dialog.setResizable(false);
            // A missing dialog icon is ignored. Any other failure is reported in the status line.
            try {
                dialog.setIconImage(ImageIO.read(this.getClass().getResource("/com/microchip/mplab/ipe/resources/X-SMALL32.png")));
            } catch (Exception ex) {
            }
            dialog.setVisible(true);
            dialog.toFront();
        } catch (Exception ex) {
            sharedData.setStatusMessage(Color.RED, "Error loading Buffer Checksum dialog: " + ex.getMessage());
        }
    }
    
    @Override
    public void logout() {
        // The UI changes are queued on the FX thread, so handleMenuItems below may run before
        // them.
        Platform.runLater(() -> {
            if (Boolean.parseBoolean(userPreferences.get("Remove Read Button", "false"))) {
                hboxCtrlButtons.getChildren().remove(btnRead);
            } else if (!hboxCtrlButtons.getChildren().contains(btnRead)) {
                // The Read button is reinserted at index 1, which needs at least one child already
                // in the box.
                hboxCtrlButtons.getChildren().add(1, btnRead);
            }
            if (Boolean.parseBoolean(userPreferences.get("Assert.hexfile", "false"))) {
                // The prompt text still showing means no hex file is loaded, so the buttons stay
                // disabled.
                if (lblHexBrowse.getText().contains("Click on browse to select")) {
                    hboxCtrlButtons.setDisable(true);
                } else {
                    //for AVRSAM devices, enable the control buttons when a tool is available
                    if (isAVRSAM() && doNotAllow == false && !cmbTool.getItems().isEmpty()) {
                        hboxCtrlButtons.setDisable(false);
                    }
                    else if (sharedData.isToolConnected()) {
                        hboxCtrlButtons.setDisable(false);
                    } else {
                        hboxCtrlButtons.setDisable(true);
                    }
                }
            }
            // SQTP browse is always disabled for SEESST. Outside advanced mode it follows "Allow
            // Import SQTP". In advanced mode it is enabled.
            if (isSEESST()) {
                btnSQTPBrowse.setDisable(true);
            } else if (Boolean.parseBoolean(userPreferences.get("Allow Import SQTP", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
                btnSQTPBrowse.setDisable(false);
            } else if (!Boolean.parseBoolean(userPreferences.get("Allow Import SQTP", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
                btnSQTPBrowse.setDisable(true);
            } else {
                btnSQTPBrowse.setDisable(false);
            }
            if (Boolean.parseBoolean(userPreferences.get("Limit Program Count", "false"))) {
                // Both values must parse as longs, or NumberFormatException is thrown inside the
                // queued task. With a limit of 100, a count of 100 disables the buttons; advanced
                // mode is exempt.
                long limit = Long.parseLong(userPreferences.get("Limit Program Count value", "0").trim());
                long current = Long.parseLong(lblPassCount.getText().trim());
                if (current >= limit && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
                    hboxCtrlButtons.setDisable(true);
                }
            }
        });
        handleMenuItems();
    }
}

package com.microchip.mplab.ipe.ui.device;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.action.handlers.SettingsActionHandler;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.core.IPECore;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.UINotifier;
import com.microchip.mplab.ipe.ui.opt.OptLanguageHandler;
import com.microchip.mplab.ipe.ui.status.ConnectionStateLine;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.PackUtils;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.logger.MPLABLogger;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observer;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javax.swing.SwingUtilities;
import org.openide.windows.IOColors;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

/**
 * Controller for the device screen, wired from FXML through initialize(). It also receives
 * observer updates and callback notifications.
 */
public class DeviceFxController implements Initializable, Observer, CallBackNotification {

    private String appVersion = "";
    private PreferencesHandler prefsHandler;
    private final Image writeIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/program24.gif"));
    private final Image readIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/read24.gif"));
    private final Image eraseIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/erase24.gif"));
    private final Image verifyIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/verify24.gif"));
    private final Image blankIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/blankcheck24.gif"));
    private final Image csmIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/csm15.png"));
    private final Image crcIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/crc32.png"));
    private final ImageView crcToggleImage = new ImageView();
    private final ObservableList<String> deviceCmbData = FXCollections.observableArrayList();
    private final SharedData sharedData = SharedData.getSingletonObject();
    private Thread StartTest = null;
    private xPIC picdevicedb;
    private final IPELibrary ipelib = sharedData.getIPELibs();
    private ObservableList<String> originalItems; // will hold items from original list
    private String toolSelected = "none";
    private ArrayList<String> pastDevicesList;
    private String deviceSelected = "";
    private SimpleBooleanProperty toolConnectInProgress;
    private FileMonitor fileMntr;
    private SimpleBooleanProperty btnConnectDisableState;
    private String devInCmbBoxEditor = "";
    private Preferences corePreferences, userPreferences;
    private KeyCombination keyShiftHome, keyShiftEnd;
    private String toolID = "";
    private OptLanguageHandler optLangH = null;
    private boolean doesCrownkingAnamolyThrowsException = false;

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
    private Label lblBufferChecksum;
    @FXML
    private Button btnApply;
    @FXML
    private Button btnConnect;
    @FXML
    private ComboBox<Object> cmbFamily;
    @FXML
    private ComboBox<String> cmbDevice;
    @FXML
    private ComboBox<String> cmbTool;
    @FXML
    private ComboBox<String> cmbMemModel;
    @FXML
    private Label lblHexBrowse;
    @FXML
    private CheckBox chkJTAGBoard;
    @FXML
    private ProgressIndicator toolProgIndctr;
    @FXML
    private Label lblPassCount;
    @FXML
    private Label lblFailCount;
    @FXML
    private Label lblTotalCount;
    @FXML
    private HBox hboxCtrlButtons;
    private ProgressBar progBar;
    @FXML
    private AnchorPane apaneMainScreen;
    @FXML
    private ScrollPane spaneMainScreen;
    @FXML
    private ImageView iviewConnectHint;
    @FXML
    private HBox hboxBtnConnect;
    @FXML
    private ToggleButton tglCSM;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Above 96 DPI the first stylesheet is swapped for the HDPI one. Only index 0 is removed,
        // so the default sheet must stay first in the FXML list. With no stylesheet present, the
        // HDPI sheet is simply added.
        float dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        if (dpi > 96) {
            if (!spaneMainScreen.getStylesheets().isEmpty()) {
                spaneMainScreen.getStylesheets().remove(0);
            }
            spaneMainScreen.getStylesheets().add("/com/microchip/mplab/ipe/ui/device/DeviceFx_HDPI_CSS.css");
            spaneMainScreen.applyCss();
        }
        addObserver();
        picdevicedb = ipelib.getXPICDeviceInfo();
        // Hide the affects of loading
        toolProgIndctr.setVisible(false);
        optLangH = OptLanguageHandler.getInstance();
        updateFamilyList(IPECore.getFamilyList());
        updateDeviceList(IPECore.getDeviceList());
        // This is the same list object as deviceCmbData, not a copy, so later edits to the device
        // data show up here too.
        originalItems = deviceCmbData;
        // Both properties must exist before the disable bindings below are made. Otherwise binding
        // to them would throw a NullPointerException.
        toolConnectInProgress = new SimpleBooleanProperty();
        toolConnectInProgress.set(false);
        btnConnectDisableState = new SimpleBooleanProperty();
        btnConnectDisableState.set(false);
        btnWrite.setGraphic(new ImageView(this.writeIcon));
        btnRead.setGraphic(new ImageView(this.readIcon));
        btnErase.setGraphic(new ImageView(this.eraseIcon));
        btnVerify.setGraphic(new ImageView(this.verifyIcon));
        btnBlank.setGraphic(new ImageView(this.blankIcon));
        tglCSM.setGraphic(this.crcToggleImage);
        tglCSM.setTooltip(sharedData.setToolTipText("Click this button to select Checksum or CRC32"));
        // When the toggle is selected it shows the checksum icon; when it is not selected it shows
        // the CRC32 icon.
        this.crcToggleImage.imageProperty().bind(Bindings.when(tglCSM.selectedProperty()).then(csmIcon).otherwise(crcIcon));
        btnBufferChecksum.setDisable(true);
        // Disabling the entire button controls, as currently there is no hex file selected, bydefault.
        hboxCtrlButtons.setDisable(true);
        cmbMemModel.getItems().add("Single Partition");
        cmbMemModel.getItems().add("Dual Partition");
        cmbTool.setCellFactory((view) -> _lambda$initialize$0((ListView)view ));
        // Clicking the editor keeps the current device text, clears the selection and selects all
        // text, so typing replaces the whole name. Clearing the selection fires the device
        // listener with a null value, which disables Apply.
        cmbDevice.getEditor().setOnMouseClicked(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent mouseEvent) {
                // Invokes choicebox's default behavior
                // and the behavior is going to delete the editor content
                devInCmbBoxEditor = cmbDevice.getSelectionModel().getSelectedItem();
                if (devInCmbBoxEditor != null) {
                    cmbDevice.getSelectionModel().clearSelection();
                    cmbDevice.getEditor().setText(devInCmbBoxEditor);
                    cmbDevice.getEditor().selectAll();
                }
            }
        });
        cmbDevice.setEditable(true);
        prefsHandler = PreferencesHandler.getSingletonInstance();
        userPreferences = sharedData.getUserProps().getPreferences();
        corePreferences = sharedData.getCorePreferences().getPreferences();
        // The progress bar is created in code, pinned to the bottom edge across the full width,
        // and hidden until it is needed.
        progBar = new ProgressBar();
        progBar.setVisible(false);
        AnchorPane.setBottomAnchor(progBar, 0.0);
        AnchorPane.setLeftAnchor(progBar, 0.0);
        AnchorPane.setRightAnchor(progBar, 0.0);
        apaneMainScreen.getChildren().add(progBar);
        // Once bound, these disable properties cannot be set directly; JavaFX throws on setDisable
        // for a bound property. Change toolConnectInProgress or btnConnectDisableState instead.
        cmbFamily.disableProperty().bind(toolConnectInProgress);
        cmbDevice.disableProperty().bind(toolConnectInProgress);
        cmbMemModel.disableProperty().bind(toolConnectInProgress);
        cmbTool.disableProperty().bind(toolConnectInProgress);
        chkJTAGBoard.disableProperty().bind(toolConnectInProgress);
        btnHexBrowse.disableProperty().bind(toolConnectInProgress);
        btnConnect.disableProperty().bind(btnConnectDisableState);
        // This must run after the preferences and bindings above are set up, because it reads the
        // preferences and selects a device in cmbDevice.
        initializeIPE();

        // SEESST devices always disable SQTP browse. In advanced mode it is always enabled.
        // Otherwise it follows "Allow Import SQTP".
        if (isSEESST()) {
            btnSQTPBrowse.setDisable(true);
        } else if (Boolean.parseBoolean(userPreferences.get("Allow Import SQTP", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
            btnSQTPBrowse.setDisable(false);
        } else if (!Boolean.parseBoolean(userPreferences.get("Allow Import SQTP", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
            btnSQTPBrowse.setDisable(true);
        } else {
            btnSQTPBrowse.setDisable(false);
        }
        btnErase.setDisable(isHCS() || isSEESST());
        btnBlank.setDisable(isHCS() || isSEESST() || checkForNEdbgTool() || isAVRSAM());
        btnRead.setDisable(isHCS());
        btnVerify.setDisable(isHCS() || checkForNEdbgTool());
        ipelib.setUserProperties(userPreferences);
        // The Read button is re-inserted at index 1, just after the first button. The contains
        // check stops it being added twice, which JavaFX rejects. Index 1 needs at least one child
        // to be present.
        if (Boolean.parseBoolean(userPreferences.get("Remove Read Button", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
            hboxCtrlButtons.getChildren().remove(btnRead);
        } else {
            if (!hboxCtrlButtons.getChildren().contains(btnRead)) {
                hboxCtrlButtons.getChildren().add(1, btnRead);
            }
        }
        // The hex-file assertion only applies outside advanced mode. The label still showing its
        // browse prompt means no hex file is loaded.
        if (Boolean.parseBoolean(userPreferences.get("Assert.hexfile", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
            if (lblHexBrowse.getText().contains("Click on browse to select")) {
                //If a valid hex file is not loaded, we should disable the buttons under Hex browse section
                hboxCtrlButtons.setDisable(true);
            } else {
                //If the valid hex file is available, we should enable the Hex Browse button
                hboxCtrlButtons.setDisable(false);
            }
        } else {
            hboxCtrlButtons.setDisable(false);
        }
        chkJTAGBoard.selectedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue ov, Object value, Object newValue) {
                updatePluginBoard();
            }
        });

       cmbDevice.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue ov, Object value, Object newValue) {
                // newValue == value compares references. A null value comes from cleared
                // selections, which disable Apply and stop here.
                if (!isValidDeviceString() || newValue == null || (newValue == value)) {
                    btnApply.setDisable(true);
                    if (doesCrownkingAnamolyThrowsException) {
                        try {
                            InputOutput io = IOProvider.getDefault().getIO("IPE", false);
                            io.setFocusTaken(true);
                            IOColors.setColor(io, IOColors.OutputType.OUTPUT, Color.RED);
                            io.getOut().print(BundleMessages.getBundleMessage("DFP_NOT_FOUND", ""));
                            IOColors.setColor(io, IOColors.OutputType.HYPERLINK, Color.BLUE);
                            io.getOut().println("Install from a link", new NoDeviceSupportListener().setFilter(""));
                            io.getOut().close();
                        }catch (IOException ex) {
                            MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
                        }

                    }
                    return;
                }
                //Disable the projects apply Button, if the device is changed to the earlier device
                if (newValue.equals(userPreferences.get("EarlierDevice", ""))) {
                    btnApply.setDisable(true);
                    return;
                }
                /* If the user selects any other device than the
                current Earlier Device, then enable the Apply Button */
                btnApply.setDisable(cmbDevice.getItems().size() == 0);
                // The tool is disconnected before the light and JTAG state are rebuilt for the new
                // device.
                disconnect();
                initializeLight();
                checkForJTAGDeviceSupport();
                try {
                    // This reduces to isAVRSAM() && (maintain-connection disabled || ARM32
                    // family). Any exception is only logged, and the connect state is then left as
                    // it was.
                    if (isAVRSAM() && (isMaintainConnectionDisabledOnTool() || (picdevicedb.getFamily() == FamilyDefinitions.Family.ARM32BIT && !isMaintainConnectionDisabledOnTool()))) {
                        btnConnectDisableState.set(true);
                    } else {
                        if (hboxBtnConnect.getChildren().contains(iviewConnectHint)) {
                            hboxBtnConnect.getChildren().remove(iviewConnectHint);
                        }
                    }
                }catch (Exception e) {
                    MPLABLogger.mplog.log(Level.INFO, e.getMessage());
                }

            }
        });


        cmbMemModel.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue ov, Object value, Object newValue) {
                // When a hex file is loaded, it is reloaded from the label's path so its contents
                // are mapped to the newly chosen partition layout. The memory notification is sent
                // only if the device has a partition ID mapping.
                partitionSelection((String) newValue);
                if (sharedData.gethexLoaded()) {
                    ArrayList list = new ArrayList();
                    list.add(new File(lblHexBrowse.getText()).getPath());
                    ipelib.loadHexFile(list, true);
                    if (!picdevicedb.getIDOntoPartition().isEmpty()) {
                        IPENotifier.getIPENotifierController().setMemoryChangedNotification();
                    }
                }
            }
        });
        syncOnNavigation();
        fileMntr = new FileMonitor();
        // This is queued so it runs after initialize() returns. It logs whatever toolSelected and
        // deviceSelected hold at that point.
        Platform.runLater(() -> sharedData.logIPEStatistics(toolSelected, deviceSelected)); //log usage statistics
        cmbTool.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue ov, Object value, Object newValue) {
                // The first selection, with a null old value, does not start a new session. Only a
                // switch from one tool to another does. The memory window is refreshed after the
                // session is started.
                if (value != null) {
                    try {
                        newSession(new ActionEvent());
                        Platform.runLater(() -> updateMemoryWindow());
                    }catch (Exception ex) {
                        MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Restores the saved tool, device and pack state, starts the device scan, and loads the
     * programming counters.
     */
    private void initializeIPE() {
        // "5.20" is used if the bundle has no version. Every "v" is stripped, not only a leading
        // one: "v5.20" becomes "5.20".
        appVersion = BundleMessages.getBundleMessage("Application.version", "5.20");

        appVersion = appVersion.replace("v", "");
        appVersion = appVersion.replace("1.XX", "5.20");
        // The scan runs on its own thread so that UI setup does not wait for it.
        StartTest = new Thread(() -> {
            if (!ipelib.CheckAssemblySessionActive()) {
            }
            ipelib.doscan();
        });

        StartTest.start();
        pastDevicesList = prefsHandler.fetchUserPreferencesInst().getDevicesList();
        toolID = corePreferences.get("tool.id", "");
        // A stored tool.id wins and is pushed to sharedData. Otherwise the ID held in sharedData
        // is saved as tool.id.
        if (!toolID.isEmpty()) {
            sharedData.setIDofTheToolSelected(toolID);
        } else {
            toolID = sharedData.getIDofTheToolSelected();
            corePreferences.put("tool.id", toolID);
        }
        ipelib.setPlatformMeta(toolID);
        btnBufferChecksum.setVisible(false);
        lblBufferChecksum.setVisible(false);
        /*Opening the IPE Application by default with last Device selected*/
        if (!userPreferences.get("EarlierDevice", "").equals("")) {
            deviceSelected = userPreferences.get("EarlierDevice", "");
            // The saved device is restored only if a compatible pack is installed. Otherwise no
            // device is selected.
            if (PackUtils.getPackUtils().getInstalledLatestCompatibleDFP(deviceSelected) != null) {
                String PackInfo = userPreferences.get(deviceSelected, "");
                // The stored pack entry is "name version vendor", split on whitespace. It is used
                // only with at least three tokens: "P 1.2.0 V" gives name P, version 1.2.0 and
                // vendor V. An empty entry splits to one token and is skipped.
                String[] packProperties = PackInfo.split("\\s+");
                String compatiblePackName = PackUtils.getPackUtils().getInstalledLatestCompatibleDFP(deviceSelected).getName();
                String compatiblePackVersion = PackUtils.getPackUtils().getInstalledLatestCompatibleDFP(deviceSelected).getVersion();
                String compatiblePackVendor = PackUtils.getPackUtils().getInstalledLatestCompatibleDFP(deviceSelected).getVendor();

                if (packProperties != null && packProperties.length > 2) {
                    // The stored version is looked up under the latest compatible pack's name. If
                    // that version is not installed, the latest compatible pack is used and a
                    // status warning is shown.
                    if (isDFPVersionAvailableInSystem(compatiblePackName, packProperties[1])) {
                        compatiblePackName = packProperties[0];
                        compatiblePackVersion = packProperties[1];
                        compatiblePackVendor = packProperties[2];
                        checkForPackDeprecationAndShowWarning(deviceSelected);
                        checkForDeviceDeprecation();
                    } else {
                        sharedData.setStatusMessage(Color.RED, "DFP " + packProperties[1] + " which is currenly installed is incompatible but user can continue to use it..");
                    }
                }

                PackUtils.getPackUtils().SetPackInfo(compatiblePackName, compatiblePackVersion, compatiblePackVendor);
                sharedData.SetDevice(deviceSelected);
                Properties properties = prefsHandler.getCoreProps();
                // An empty or "latest" tool entry, in any case, selects the latest tool pack. Any
                // other value pins that version.
                if (!userPreferences.get(toolID, "").isEmpty() && !userPreferences.get(toolID, "").equalsIgnoreCase("latest")) {
                    properties.setProperty("toolpack.updateoptions.packversion", userPreferences.get(toolID, ""));
                    properties.setProperty("toolpack.updateoptions", "toolpack.updateoptions.specifictoolpack");
                } else {
                    properties.setProperty("toolpack.updateoptions", "toolpack.updateoptions.uselatestoolpack");
                }
                prefsHandler.setCoreProps(properties);
                // This selection matches EarlierDevice, so the device listener returns without
                // disconnecting.
                cmbDevice.getSelectionModel().select(deviceSelected);
                newSession(new ActionEvent());
                UINotifier.getUINotifierController().deviceChangeNotify(sharedData.GetDevice());
                SettingsActionHandler.autoDownloadFW(true);
                setToolTipForToolSupport();
                // The pack details and connection status line are updated on the Swing event
                // thread.
                SwingUtilities.invokeLater(() -> {
                    UpdatePackDetails();
                    ConnectionStateLine.updateDevice(deviceSelected);
                });
                // This is queued behind pending FX events so that Apply ends up disabled after the
                // startup selection.
                Platform.runLater(() -> btnApply.setDisable(true));
            }
        } else {
            cmbFamily.getSelectionModel().select("All Families");
            // The ActionEvent runs the family combo's action handler as if the user had picked
            // "All Families".
            cmbFamily.fireEvent(new ActionEvent());
            adjustUIforPartitionedDev(false);
        }
        // With auto reset on, the stored counts are zeroed. Otherwise the labels show the stored
        // counts, with "0" if a count is missing.
        if (!Boolean.parseBoolean(userPreferences.get("Auto Reset Program Stats Count", "false"))) {
            lblPassCount.setText(userPreferences.get("pass count", "0"));
            lblFailCount.setText(userPreferences.get("fail count", "0"));
            lblTotalCount.setText(userPreferences.get("total count", "0"));
        } else {
            userPreferences.put("pass count", "0");
            userPreferences.put("fail count", "0");
            userPreferences.put("total count", "0");
        }
        keyShiftHome = new KeyCodeCombination(KeyCode.HOME, KeyCombination.SHIFT_DOWN);
        keyShiftEnd = new KeyCodeCombination(KeyCode.END, KeyCombination.SHIFT_DOWN);
        checkForJTAGDeviceSupport();
        sharedData.setDisplayNextSQTPSeq(true);
        //Connect Button hint image is Removed Unless a strategy is WorkOut to remove the image when device connected
        hboxBtnConnect.getChildren().remove(iviewConnectHint);
    }

    /**
     * The drop is handled when the drag leaves, not on drop. More than one file is rejected with a
     * status message, and zero files does nothing.
     */
    @FXML
    private void handleDragExited(DragEvent event) {
        Dragboard db = event.getDragboard();
        if (db.hasFiles()) {
            int totFileNos = db.getFiles().size();
            File fileSelected = null;
            if (totFileNos > 1) {
                //Display status message
                sharedData.setStatusMessage(Color.RED, "More than one file has been selected." + "\n");
                return;
            } else if (totFileNos == 1) {
                //Pick the File and Trigger File browse utility
                for (Iterator<File> iterator = db.getFiles().iterator(); iterator.hasNext();) {
                    File file = iterator.next();
                    fileSelected = file;
                }

                if (null != fileSelected) {
                    // The file type is chosen by extension, ignoring case: .hex loads a hex file,
                    // .num loads an SQTP file, and anything else is reported as invalid.
                    if (sharedData.getExtension(fileSelected.getName()).compareToIgnoreCase("hex") == 0) {
                        sharedData.setStatusMessage(Color.MAGENTA, "Loaded Hex File:" + fileSelected.getAbsolutePath() + "\n");
                        ArrayList list = new ArrayList();
                        list.add(fileSelected.getPath());
                        loadHexFromMenu(list);
                    } else if (sharedData.getExtension(fileSelected.getName()).compareToIgnoreCase("num") == 0) {
                        sharedData.setStatusMessage(Color.MAGENTA, "Loaded SQTP File:" + fileSelected.getAbsolutePath() + "\n");
                        loadSQTPFile(fileSelected);
                    } else {
                        sharedData.setStatusMessage(Color.RED, "Invalid file type.\n");
                    }
                }
            }
        }
    }

    @FXML
    private void handleDragOver(DragEvent event) {
        // Copy or move is accepted for any drag so that the drag-exit handler gets the files. The
        // event is consumed so that parent nodes do not handle it.
        event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
        event.consume();
    }

}

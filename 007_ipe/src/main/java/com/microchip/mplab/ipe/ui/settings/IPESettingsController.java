/*
 * Builds and maintains the JavaFX settings panel: the logging level and log file path, the device
 * family pack (DFP) choice for the current device, and the program, communication, tool,
 * Programmer-To-Go, secure segment and Bluetooth option panes supplied by OptLanguageHandler.
 * initialize wires the view to the shared preferences, SharedData and IPELibrary singletons and
 * registers the controller with UINotifier, OptionChangeNotifier and ChangeEventHandler. Tool,
 * device and option events all lead back to renderOptionsScreen, which rebuilds the option panes
 * for the selected tool and device. The toolConnectInProgress flag is shared between the
 * Programmer-To-Go background task and the view, where it drives the spinner and disables the
 * whole panel.
 */
package com.microchip.mplab.ipe.ui.settings;

import com.microchip.crownking.opt.OptionCategory;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.CallBackNotifier;
import com.microchip.mplab.ipe.events.IPEUIEvents;
import com.microchip.mplab.ipe.events.UINotifier;
import com.microchip.mplab.ipe.ui.fxdialogs.DialogManager;
import com.microchip.mplab.ipe.ui.opt.OptLanguageHandler;
import com.microchip.mplab.ipe.ui.opt.OptionChangeListener;
import com.microchip.mplab.ipe.ui.opt.OptionChangeNotifier;
import com.microchip.mplab.ipe.ui.opt.Pickit5PTGFX;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.PackUtils;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.DeviceChangeEvent;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.libs.packmanagerservice.interfaces.MPLABPackContext;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRelease;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.awt.Color;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Acts as FXML controller and as a listener for four sources: UINotifier tool and device events
 * (update), IPELibrary device change events (propertyChange), option changes (optionChanged) and
 * the FXML button handler.
 */
public class IPESettingsController implements Initializable, Observer, PropertyChangeListener,
        OptionChangeListener {

    @FXML
    private ComboBox<String> cmbLoggingLevel;
    @FXML
    private TextField txtLogFileLocation;
    @FXML
    private Button btnLogFileBrowse;
    @FXML
    private AnchorPane aPaneMain;
    @FXML
    private VBox vboxProgramOptions;
    @FXML
    private VBox vboxToolOptions;
    @FXML
    private VBox vboxMiscOptions;
    @FXML
    private ProgressIndicator progI;
    @FXML
    private TextArea txtAreaDescPane;
    @FXML
    private ComboBox<PackInfo> cmbDevicePacks;
    @FXML
    private Button btnRefresh;
    @FXML
    private TitledPane titledPane;

    /**
     * Stage of the Programmer-To-Go dialog opened by showPK3PTGDialog; it is also handed to
     * SharedData so other code can reach it.
     */
    private Stage stagePK3PTGDialog;
    private Preferences userProps; // to put all the new preference updates
    private PreferencesHandler ipeProps;
    /**
     * Set while the modal save dialog is open so a click on the text field and a click on the
     * browse button cannot open a second chooser.
     */
    private boolean isDirChooserVisible = false;
    private SharedData sharedData;
    private IPELibrary ipeLibs;
    /**
     * Ordered from no logging to the most verbose, matching the java.util.logging levels; the same
     * strings are stored under the LogLevel preference and matched in the combo box listener.
     */
    private final String[] loggingLevels = {"OFF", "SEVERE", "WARNING", "INFO", "CONFIG", "FINE", "FINER", "FINEST"};
    private OptLanguageHandler optLangSupport = null;
    /**
     * Short name of the selected tool, re-read by doActiononEvent; every rendering branch that
     * depends on the tool compares against this value.
     */
    private String toolSelected = "";
    /**
     * Complete tool name passed to createDebuggerSession for Programmer-To-Go; it stays empty
     * until the first TOOL_SELECTION or TOOL_DISCONNECTED event reaches doActiononEvent.
     */
    private String fullToolName = "";
    /**
     * Bound to the spinner's visibility and to the main pane's disabled state, so setting it to
     * true both shows progress and blocks all input on the panel.
     */
    private SimpleBooleanProperty toolConnectInProgress = new SimpleBooleanProperty();
    /**
     * Packs offered for the current device, rebuilt on each PopulateDevicePacks call; the pack
     * selection listener looks up the chosen entry in this list.
     */
    private ArrayList<PackInfo> devicePackInfo;
    private Preferences userPreferences;
    /**
     * Installed releases that are compatible with the current device, all belonging to the latest
     * compatible pack's name.
     */
    private List<PackRelease> installedVersionsOfPacks = new ArrayList<>();
    private PackInfo packInfo = null;
    protected boolean m_bPIC32;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        float dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        // Screens above the standard 96 dpi get the HDPI stylesheet, which replaces the first
        // stylesheet loaded from FXML instead of being layered on top of it.
        if (dpi > 96) {        // use the HDPI stylesheet on high-resolution screens
            if (!aPaneMain.getStylesheets().isEmpty()) {
                aPaneMain.getStylesheets().remove(0);
            }
            aPaneMain.getStylesheets().add("/com/microchip/mplab/ipe/ui/settings/IPESettingsFx_HDPI_CSS.css");
            aPaneMain.applyCss();
        }
        // The preference node, notifier registrations and SharedData lookups must be ready before
        // PopulateDevicePacks and renderOptionsScreen run, because both depend on them.
        ipeProps = PreferencesHandler.getSingletonInstance();
        userProps = ipeProps.getUserPreferencesInstance().getPreferences();
        UINotifier.getUINotifierController().addObserver(this);
        OptionChangeNotifier.getInstance().setListener(this);
        sharedData = SharedData.getSingletonObject();
        ipeLibs = sharedData.getIPELibs();
        toolSelected = sharedData.getNameofTheToolSelected();
        optLangSupport = OptLanguageHandler.getInstance();
        toolConnectInProgress.setValue(false);
        progI.visibleProperty().bind(toolConnectInProgress);                       // progress indicator displayed property bind
        aPaneMain.disableProperty().bind(toolConnectInProgress);                  // Panel's disabled property bind
        Tooltip tooltipDFP = new Tooltip("DFP Selection will be enabled only when tool is disconnected");
        titledPane.setTooltip(tooltipDFP);
        // synchronized with logging level properties
        cmbLoggingLevel.getItems().addAll(Arrays.asList(loggingLevels));

        // This preference node holds the saved pack choice per device, keyed by device name, and
        // is read in PopulateDevicePacks.
        userPreferences = sharedData.getUserProps().getPreferences();

        // The packs are filled and the saved pack is selected before attachListeners, so this
        // first selection does not send a pack switch notification.
        PopulateDevicePacks();

        try {
            // If the stored value cannot be selected, the fallback picks the first item, OFF.
            cmbLoggingLevel.getSelectionModel().select(userProps.get("LogLevel", "OFF"));  // select logging level
        } catch (Exception ex) {
            // user preference is found to be corrupted
            cmbLoggingLevel.getSelectionModel().selectFirst();
        }

        // Registering after the initial selections means that opening the panel neither rewrites
        // the LogLevel preference nor changes the logger level.
        attachListeners();  // calls listeners after setting the values for the items in the view

        // show file chooser dialog when the text box is clicked
        txtLogFileLocation.setOnMouseClicked(new EventHandler<MouseEvent>(){
            @Override
            public void handle(MouseEvent event) {
                showLogFileLocationChooser();
            }
        });
        // The first render uses the tool name read at initialization; fullToolName stays empty
        // until a tool event arrives.
        renderOptionsScreen();

        syncOnNavigation();  // synchronize the view before showing the panel
        ChangeEventHandler.addPropertyChangeListener(this);
        // refresh icon for the button
        btnRefresh.setGraphic(new ImageView(new Image(this.getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/updateNow.png"))));
    }

    /**
     * Rebuilds every option pane from scratch. The communication renderers clear
     * vboxProgramOptions and then insert their own pane, so they must run before the program, tool
     * pack, secure segment and Bluetooth panes are added, or they would wipe those panes out.
     */
    private void renderOptionsScreen() {
        // Render program options
        vboxProgramOptions.getChildren().clear();
        // The chip erase properties are pushed to the script runner before any pane is built, on
        // each re-render.
        optLangSupport.setChipEraseDynamicPropsToScriptRunner();

        if ("true".equals(optLangSupport.getToolProperties().getProperty("needs.jtag.choice"))) {
            renderJTAGComnOptions();
        }

        // The J-32 case is tested first, so for a J-32 with a PIC32 or AT device the J-32 category
        // replaces any JTAG pane added above. For example, an AT device with the ICD 5 uses the
        // "Communications" category, and the same device with any other tool falls through to
        // "Communication".
        if (toolSelected.equalsIgnoreCase("J-32") && (ipeLibs.isPIC32DeviceInAssembly() || ipeLibs.isATDeviceInAssembly())) {
            renderJ32DebuggurCommunSettings("jtagcommunication");
        } // AT parts with ICD 4, ICD 5 or PICkit 5 use the "Communications" category
        else if (ipeLibs.isATDeviceInAssembly() && (toolSelected.equalsIgnoreCase("ICD 4") || toolSelected.equalsIgnoreCase("ICD 5") || toolSelected.equalsIgnoreCase("PICkit 5"))) {
            renderCommunicationSettings("Communications");
        } else if (ipeLibs.isATDeviceInAssembly()) {
            renderCommunicationSettings("Communication");
        }

        renderProgramOptions();
        // Render tool options if not in script mode
        if (!optLangSupport.isPythonScriptEnabled()) {
            renderToolOptions();
        }
        // Render Tool Pack selection options
        renderToolPackSelection();
        // Render Secure Segment  options
        renderSecureSegmentOption();
        // Render Bluetooth options
        renderBluetoothOption();
    }

    /**
     * Adds a fixed "Tool Pack Selection" pane only when the option book returns a pane for the
     * toolpack category; a null pane or a NullPointerException adds nothing.
     */
    private void renderToolPackSelection() {
        // Render Tool Pack Selection options
        try {
            AnchorPane toolPackPane = null;
            toolPackPane = (AnchorPane) optLangSupport.getOptionsBasedOnCategory("toolpack");
            if (toolPackPane != null) {
                TitledPane ttlPaneForToolPack = new TitledPane();
                ttlPaneForToolPack.setContent(toolPackPane);
                ttlPaneForToolPack.setExpanded(true);
                ttlPaneForToolPack.setCollapsible(false);
                ttlPaneForToolPack.setText("Tool Pack Selection");
                vboxProgramOptions.getChildren().add(ttlPaneForToolPack);
            }
        } catch (NullPointerException e) {
            // tool pack options not available, nothing to render
        }
    }

    /**
     * Same pattern as the tool pack pane, for the securesegment category; a NullPointerException
     * is logged at INFO and the pane is skipped.
     */
    private void renderSecureSegmentOption() {
        // Render Secure Segments Options
        try {
            AnchorPane secureSegmentPane = null;
            secureSegmentPane = (AnchorPane) optLangSupport.getOptionsBasedOnCategory("securesegment");
            if (secureSegmentPane != null) {
                TitledPane ttlPaneForSecureSeg = new TitledPane();
                ttlPaneForSecureSeg.setContent(secureSegmentPane);
                ttlPaneForSecureSeg.setExpanded(true);
                ttlPaneForSecureSeg.setCollapsible(false);
                ttlPaneForSecureSeg.setText("Secure Segment");
                vboxProgramOptions.getChildren().add(ttlPaneForSecureSeg);
            }
        } catch (NullPointerException npe2) {
            MPLABLogger.mplog.log(Level.INFO, npe2.toString());
        }
    }
        /**
         * Unlike the fixed titles above, the title comes from the option book: the pane is
         * requested only when some category ID contains "bluetoothoptions", and that category's
         * name becomes the title.
         */
        private void renderBluetoothOption(){
           // Render Bluetooth Options
        try {
            AnchorPane bluetoothoptionpane = null;
            String sOptid = "bluetoothoptions";
            String ctgName = "";
            for (OptionCategory ctg : optLangSupport.getOptionBook().getOptionCategories()) {
                if (ctg.getID().contains(sOptid)) {
                    bluetoothoptionpane = (AnchorPane) optLangSupport.getOptionsBasedOnCategory(sOptid);
                    ctgName = ctg.getName();
                    break;
                }
            }
            if (bluetoothoptionpane != null) {
                TitledPane ttlPaneForBluetoothOption = new TitledPane();
                ttlPaneForBluetoothOption.setContent(bluetoothoptionpane);
                ttlPaneForBluetoothOption.setExpanded(true);
                ttlPaneForBluetoothOption.setCollapsible(false);
                ttlPaneForBluetoothOption.setText(ctgName);
                vboxProgramOptions.getChildren().add(ttlPaneForBluetoothOption);
            }
        } catch (NullPointerException npe2) {
            MPLABLogger.mplog.log(Level.INFO, npe2.toString());
        }

    }

    /**
     * Puts the tool options pane, titled with the short tool name, and for PICkit tools a
     * Programmer-To-Go pane into the tool options box, after clearing it.
     */
    private void renderToolOptions() {
        String sCategory = "tooloptions";
        AnchorPane atoolOptionsTtlPanes = null;
        // The pane is requested only for the first category whose ID contains "tooloptions"; with
        // no such category the box is cleared and left without a tool pane.
        for (OptionCategory ctg : optLangSupport.getOptionBook().getOptionCategories()) {
            if (ctg.getID().contains(sCategory)) {
                atoolOptionsTtlPanes = (AnchorPane) optLangSupport.getOptionsBasedOnCategory(sCategory);
                break;
            }
        }
        vboxToolOptions.getChildren().clear();
        try {
            if (atoolOptionsTtlPanes != null) {
                TitledPane ttlpanetoolOptions = new TitledPane();
                ttlpanetoolOptions.setContent(atoolOptionsTtlPanes);
                ttlpanetoolOptions.setPrefWidth(250);
                ttlpanetoolOptions.setExpanded(true);
                ttlpanetoolOptions.setCollapsible(false);
                ttlpanetoolOptions.setText(toolSelected + " Tool Option(s)");
                vboxToolOptions.getChildren().add(ttlpanetoolOptions);
            }
        } catch (NullPointerException npe) {
            MPLABLogger.mplog.log(Level.INFO, npe.toString());
        }

        // Render PTG only for PK3, PK4 and PK5
        try {
            // The checks run on the lower-cased tool name. For example "PICkit 5" becomes "pickit
            // 5" and uses the programmertogopage category, while a name containing "pickit3" uses
            // programmertogo.
            if (toolSelected.toLowerCase().contains("pickit3") || toolSelected.toLowerCase().contains("pickit 4") || toolSelected.toLowerCase().contains("pickit 5")) {
                AnchorPane ptgAPane = null;
                if (toolSelected.toLowerCase().contains("pickit3")) {
                    ptgAPane = (AnchorPane) optLangSupport.getOptionsBasedOnCategory("programmertogo");
                }
                if (toolSelected.toLowerCase().contains("pickit 4") || toolSelected.toLowerCase().contains("pickit 5")) {
                    ptgAPane = (AnchorPane) optLangSupport.getOptionsBasedOnCategory("programmertogopage");
                }
                if (ptgAPane != null) {
                    // The PTG pane's first child is assumed to be a GridPane. Both buttons go in
                    // column 2, the PTG button on row 0 beside the PTG checkbox and the PK5 browse
                    // button on row 1, for all three tool kinds.
                    GridPane gpane = (GridPane) ptgAPane.getChildren().get(0);
                    // to insert the PTG buttons along with the PTG checkbox
                    gpane.add(addPTGButton(), 2, 0);
                    gpane.add(addPK5BrowsePTGButton(), 2, 1);

                    TitledPane ttlPaneForPTG = new TitledPane();
                    ttlPaneForPTG.setContent(ptgAPane);
                    ttlPaneForPTG.setExpanded(true);
                    ttlPaneForPTG.setCollapsible(false);
                    ttlPaneForPTG.setText("Programmer-To-Go");
                    vboxToolOptions.getChildren().add(ttlPaneForPTG);
                }
            }
        } catch (NullPointerException npe) {
            // the instance cannot be obtained, then just do not render the ptg option
            MPLABLogger.mplog.log(Level.INFO, npe.toString());

        }
    }

    /**
     * Replaces everything in the program options box with the pane of the given category; a
     * NullPointerException leaves the box cleared.
     */
    private void renderCommunicationSettings(String category) {
        try {
            vboxProgramOptions.getChildren().clear();
            vboxProgramOptions.getChildren().add((Node) optLangSupport.getOptionsBasedOnCategory(category));
        } catch (NullPointerException e) {
            // the instance cannot be obtained, then just do not render the communication options
        }
    }

    /**
     * Called when the tool properties set needs.jtag.choice to "true"; it clears the program
     * options box and shows the communications category.
     */
    private void renderJTAGComnOptions() {
        try {
            vboxProgramOptions.getChildren().clear();
            vboxProgramOptions.getChildren().add((Node) optLangSupport.getOptionsBasedOnCategory("communications"));
        } catch (NullPointerException e) {
            // the instance cannot be obtained, then just do not render the communication options
        }
    }

    /**
     * Same replacement as renderCommunicationSettings, used for the J-32 case with the
     * jtagcommunication category.
     */
    private void renderJ32DebuggurCommunSettings(String category) {
        try {
            vboxProgramOptions.getChildren().clear();
            vboxProgramOptions.getChildren().add((Node) optLangSupport.getOptionsBasedOnCategory(category));
        } catch (NullPointerException e) {
            // the instance cannot be obtained, then just do not render the communication options
        }
    }


    /**
     * Shared FXML handler for the browse and refresh buttons. Refresh updates the pack cache
     * first, so PopulateDevicePacks sees packs installed since the last scan.
     */
    @FXML
    private void handleButtonAction(ActionEvent e) {
        if (e.getSource() == btnLogFileBrowse) {
            showLogFileLocationChooser();
        } else if (e.getSource() == btnRefresh) {
            PackUtils.getPackUtils().UpdateCache();
            PopulateDevicePacks();
        }
    }

    /**
     * Opens a modal save dialog in the last visited folder and, when a file is chosen, updates the
     * text field, stores LogPath and last-visited-directory, and points the logger at the new file
     * right away.
     */
    private void showLogFileLocationChooser() {
        if (!isDirChooserVisible) {
            FileChooser chooser = new FileChooser();
            chooser.setInitialDirectory(new File(SharedData.getSingletonObject().getLastVisitedFolder()));
            chooser.setTitle("Choose a location for saving log file");
            // showSaveDialog blocks until the dialog closes, so the flag covers the whole time the
            // chooser is open.
            isDirChooserVisible = true;
            File file = chooser.showSaveDialog(btnLogFileBrowse.getParent().getScene().getWindow());
            isDirChooserVisible = false;
            try {
                if (file != null) {
                    String absPath = file.getAbsolutePath();
                    txtLogFileLocation.clear();
                    txtLogFileLocation.setText(file.getPath());
                    // The preference stores the absolute path, while the text field shows the path
                    // exactly as the chooser returned it.
                    userProps.put("LogPath", absPath);
                    userProps.put("last-visited-directory",file.getParent());
                    MPLABLogger.setLogFileName(absPath);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Returns true, after showing a warning, only for a 32-bit ARM device with no hex loaded and
     * AutoSelectMemRanges set to "auto" (any case); every other case returns false and lets PTG go
     * ahead.
     */
    private boolean checkAutoMemoryEnabledForSAMDevices() {
        boolean retFlag = false;
        if (sharedData.isARM32BIT()) {
            // throw warning for SAM devices incase of loadHex file is false.
            if (!sharedData.gethexLoaded()) {
                Properties props = optLangSupport.getToolProperties();
                if (props != null) {
                    if (props.getProperty("AutoSelectMemRanges").compareToIgnoreCase("auto") == 0) {
                        DialogManager.getInstance().showWarningDialog("No hex file loaded, to use PTG with SAM devices either load hex file or set memory region to manual.");
                        retFlag = true;
                    }
                }
            }
        }
        return retFlag;
    }

    /**
     * Creates the "Browse PTG Image" button, which opens a new Pickit5PTGFX dialog over the main
     * pane on each click.
     */
    private Button addPK5BrowsePTGButton() {
        Button btnPK5PTGBrowse = new Button();
        btnPK5PTGBrowse.setText("Browse PTG Image");
        btnPK5PTGBrowse.setId("buttonPK5PTG");
        btnPK5PTGBrowse.applyCss();
        CallBackNotifier.getCallBackInstance();
        btnPK5PTGBrowse.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Pickit5PTGFX dialog = new Pickit5PTGFX(sharedData.getDeviceController().getMainPane());
                dialog.display();
            }
        });
        return btnPK5PTGBrowse;
    }

    /**
     * Creates the Programmer-To-Go button. A click disables the chip erase actions, runs the
     * checks, sets the image path, then connects as PTG on a background thread.
     */
    private Button addPTGButton() {
        Button btnPTG = new Button();
        btnPTG.setText("Programmer-To-Go");
        btnPTG.setId("buttonPTG");
        btnPTG.applyCss();
        CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
        btnPTG.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                cbn.doDisable(CallBackNotifier.NotificationType.CHIPERASE_DEVICEACTIONS);

                // On an early return the chip-erase actions disabled above are enabled again.
                if(checkAutoMemoryEnabledForSAMDevices()) {
                    cbn.doEnable(CallBackNotifier.NotificationType.CHIPERASE_DEVICEACTIONS);
                    return;
                }

                // The image path is updated only when the tool properties already hold
                // programmerToGoFilePath. It becomes the ptg.dir preference, or netbeans.user plus
                // "/PTG" when that preference is unset, then "/" and the image name, e.g.
                // "U/PTG/name".
                String ptgName = optLangSupport.getToolProperties().getProperty("programmerToGoImageName");
                if(optLangSupport.getToolProperties().containsKey("programmerToGoFilePath"))
                    optLangSupport.getToolProperties().setProperty("programmerToGoFilePath", PreferencesHandler.getSingletonInstance().getUserPreferencesInstance().getPreferences().get("ptg.dir", System.getProperty("netbeans.user") + "/PTG") + "/" + ptgName);

                toolConnectInProgress.set(true);
                // Navigation is held so the user cannot leave this panel while the PTG connection
                // runs; the finally block releases it.
                sharedData.setNavigationOnHold(true);
                // The connect and disconnect run off the FX thread so the UI stays responsive.
                // While it runs, the bound progress flag shows the spinner and disables the whole
                // panel. When the task ends, even on failure, the flag is reset on the FX thread
                // and the re-enable follows.
                Task t1 = new Task() {
                    @Override
                    protected Object call() throws Exception {
                        try {
                        // The tool properties are copied into the session only when a debugger
                        // session was created, and the target is disconnected only after a
                        // successful PTG connect.
                        if (ipeLibs.createDebuggerSession(fullToolName)) {
                            optLangSupport.setToolPropertiesIntoSession();
                        }
                        if(ipeLibs.connectAsPTG()) {
                            ipeLibs.disconnectTarget();
                        }
                        } finally {
                            // The flag is bound to UI nodes, so it is reset through
                            // Platform.runLater, while the navigation hold and the chip erase
                            // actions are released directly on the worker thread.
                            Platform.runLater(() -> toolConnectInProgress.set(false));
                            sharedData.setNavigationOnHold(false);
                            cbn.doEnable(CallBackNotifier.NotificationType.CHIPERASE_DEVICEACTIONS);
                        }
                        return null;
                    }

                };

                Thread th = new Thread(t1);
                th.start();
            }
        });
        return btnPTG;
    }

    /**
     * Loads the PK3 PTG FXML into a new application-modal stage, records the stage and its
     * visibility in SharedData, and resets the visibility when the window is closed. If loading
     * fails, only the stack trace is printed before the Scene is built.
     */
    private void showPK3PTGDialog() {
        Parent pk3PTGDisplay = null;
        FXMLLoader loader = null;
        try {
            loader = new FXMLLoader();
            loader.setLocation(this.getClass().getResource("/com/microchip/mplab/ipe/ui/settings/PK3PTGFx.fxml"));
            pk3PTGDisplay = (Parent) loader.load();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        Scene scene = new Scene(pk3PTGDisplay);
        // create a stage
        stagePK3PTGDialog = new Stage();
        stagePK3PTGDialog.setScene(scene);
        stagePK3PTGDialog.setTitle("Programmer To Go");
        stagePK3PTGDialog.initModality(Modality.APPLICATION_MODAL);
        stagePK3PTGDialog.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                sharedData.setPTGDialogVisibility(false);
            }
        });
        sharedData.setPTGDialog_Stage(stagePK3PTGDialog);
        stagePK3PTGDialog.show();
        sharedData.setPTGDialogVisibility(true);
    }

    /**
     * Adds two listeners. The first persists the chosen log level and applies it to MPLABLogger.
     * The second switches the device pack when the user picks a different one.
     */
    private void attachListeners() {
        // attach listeners to combo box to perform their respective operations
        cmbLoggingLevel.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                // The preference is written before the level is applied, so the choice is kept for
                // the next start.
                userProps.put("LogLevel", (String) newValue);
                // check for off log level
                if ("OFF".equals((String) newValue)) {
                    MPLABLogger.setLogLevel(Level.OFF);
                }
                // check for severe log level
                if ("SEVERE".equals((String) newValue)) {
                    MPLABLogger.setLogLevel(Level.SEVERE);
                }
                // check for warning log level
                if ("WARNING".equals((String) newValue)) {
                    MPLABLogger.setLogLevel(Level.WARNING);
                }
                // check for info log level
                if ("INFO".equals((String) newValue)) {
                    MPLABLogger.setLogLevel(Level.INFO);
                }
                // check for config log level
                if ("CONFIG".equals((String) newValue)) {
                    // CONFIG sets the level on the logger object itself, while the other levels go
                    // through MPLABLogger.setLogLevel.
                    MPLABLogger.mplog.setLevel(Level.CONFIG);
                }
                // check for fine log level
                if ("FINE".equals((String) newValue)) {
                    MPLABLogger.setLogLevel(Level.FINE);
                }
                // check for finer log level
                if ("FINER".equals((String) newValue)) {
                    MPLABLogger.setLogLevel(Level.FINER);
                }
                // check for finest log level
                if ("FINEST".equals((String) newValue)) {
                    MPLABLogger.setLogLevel(Level.FINEST);
                }
            }
        });

        cmbDevicePacks.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends PackInfo> observable,PackInfo oldValue,PackInfo newValue) -> {
            // A switch is sent only if the assembly's device is still the current device and the
            // chosen name or version differs from the assembly's pack; this also keeps
            // programmatic selections of the current pack quiet.
            if (newValue != null && isSameDevice() && isPackVersionChanged(ipeLibs.getAssemblySession(), newValue)) {
                for(PackInfo packinfo : devicePackInfo) {
                    if (packinfo.getName().equalsIgnoreCase(newValue.getName()) && packinfo.getVersion().equalsIgnoreCase(newValue.getVersion())) {
                        PackUtils.getPackUtils().SetPackInfo(packinfo.getName(), packinfo.getVersion(), packinfo.getVendor());
                        // The details are joined without separators; for example name "N", version
                        // "1.2" and vendor "V" give "N1.2V".
                        String packDetails = packinfo.getName() + packinfo.getVersion() + packinfo.getVendor();
                        UINotifier.getUINotifierController().notifyDevicePackSwitch(packDetails);
                    }
                }
            }
        });

    }

    /**
     * Events may arrive on any thread, so all handling is posted to the FX thread. TOOL_CONNECTED
     * locks the pack combo and refresh button, TOOL_DISCONNECTED re-renders and unlocks them,
     * TOOL_SELECTION only re-renders, and DEVICE_CHANGE reloads the pack list.
     */
    @Override
    public void update(Observable o, Object arg) { // event for listening change in tool
        Platform.runLater(() -> {
            if (o instanceof UINotifier) {
                IPEUIEvents ipeEvent = (IPEUIEvents) arg;
                IPEUIEvents.EventType eventType = ipeEvent.event;
                if (eventType == IPEUIEvents.EventType.TOOL_CONNECTED) {
                    // Each bind to a fresh constant property replaces the earlier binding, which
                    // is how the disabled state is switched.
                    cmbDevicePacks.disableProperty().bind(new SimpleBooleanProperty(true));
                    btnRefresh.disableProperty().bind(new SimpleBooleanProperty(true));

                } 
                if (eventType == IPEUIEvents.EventType.TOOL_SELECTION || eventType == IPEUIEvents.EventType.TOOL_DISCONNECTED) {
                    doActiononEvent();
                    if (eventType == IPEUIEvents.EventType.TOOL_DISCONNECTED) {
                        cmbDevicePacks.disableProperty().bind(new SimpleBooleanProperty(false));
                        btnRefresh.disableProperty().bind(new SimpleBooleanProperty(false));
                    }
                }
                if (eventType == IPEUIEvents.EventType.DEVICE_CHANGE) {
                    PopulateDevicePacks();
                }
            }
        });
    }

    /**
     * Re-reads both tool names from SharedData before rendering, because the tool-specific
     * branches and the PTG session use them.
     */
    private void doActiononEvent() {
        toolSelected = sharedData.getNameofTheToolSelected();
        fullToolName = sharedData.getCompleteToolName();
        renderOptionsScreen();
    }

    /**
     * Rebuilds the pack list for the current device. It finds the latest compatible installed DFP,
     * lists every compatible installed release of that pack, and selects the saved choice or else
     * the latest. Any exception is logged and shown as a red status message.
     */
    private void PopulateDevicePacks() {

            try {
                devicePackInfo = new ArrayList<>();
                // The selection is cleared before the items, so the listener sees a null value and
                // sends nothing while the list is rebuilt.
                cmbDevicePacks.getSelectionModel().clearSelection();
                cmbDevicePacks.getItems().clear();
                MPLABPackContext latestPack = PackUtils.getPackUtils().getInstalledLatestCompatibleDFP(sharedData.GetDevice());
                if (latestPack != null) {
                    installedVersionsOfPacks = PackUtils.getPackUtils().getInstalledCompatiblePackReleases(latestPack.getName(),sharedData.GetDevice());
                    // The saved value is "name version vendor" stored under the device name; it is
                    // split on whitespace, and an unset value yields fewer than three parts.
                    String PackInfo1 = userPreferences.get(sharedData.GetDevice(),"");
                    String[] packProperties = PackInfo1.split("\\s+");

                    for(PackRelease installedpack : installedVersionsOfPacks){
                        // Every entry takes the latest pack's name together with the version and
                        // vendor of one installed release.
                        devicePackInfo.add(new PackInfo(latestPack.getName(),installedpack.getVersion(),installedpack.getVendor()));
                    }

                    if (devicePackInfo.size() > 0) {
                        int index = findSelectIndex(devicePackInfo, packProperties, latestPack);
                        cmbDevicePacks.getItems().addAll(devicePackInfo);
                        cmbDevicePacks.setConverter(new PackInfoConverter());
                        // Selecting here fires the pack listener once listeners are attached;
                        // isPackVersionChanged then decides whether a switch is sent.
                        cmbDevicePacks.getSelectionModel().select(devicePackInfo.get(index));
                    } else {
                        updatePackStatus();
                    }
                }else {
                    updatePackStatus();
                }
            } catch (Exception ex) {
                MPLABLogger.mplog.log(Level.INFO, ex.toString());
                sharedData.setStatusMessage(Color.RED, "Device Pack Operations Failed" + "Please check logs for Troubleshoot");
            }
    }

    /**
     * Shown in red when no compatible DFP is installed for the current device, whether no pack was
     * found at all or no releases were listed.
     */
    private void updatePackStatus() {
        sharedData.setStatusMessage(Color.RED, "No DFP available for " + sharedData.GetDevice() + ", Install packs using pack manager and click refresh button");
    }

    // Saved preference is "name version vendor"; otherwise select the latest pack
    private int findSelectIndex(ArrayList<PackInfo> devicePackInfo, String[] packProperties, MPLABPackContext latestPack) {
        // If nothing matches, index1 stays 0 and the first entry is selected. For example, with
        // versions [1.0, 1.2, 1.5] the saved "N 1.2 V" gives 1, the saved "N 9.9 V" gives 0, and
        // no saved value gives the position of the latest pack's version.
        int index = 0;
        int index1 = 0;
        // All three saved parts must match, ignoring case; with fewer than three parts the latest
        // pack's name, version and vendor are used instead.
        if (packProperties != null && packProperties.length >= 3) {
            for (index = 0; index < devicePackInfo.size(); index++) {
                if (devicePackInfo.get(index).getName().equalsIgnoreCase(packProperties[0]) && devicePackInfo.get(index).getVersion().equalsIgnoreCase(packProperties[1]) && devicePackInfo.get(index).getVendor().equalsIgnoreCase(packProperties[2])) {
                    index1 = index;
                    break;
                }
            }
        } else {
            for (index = 0; index < devicePackInfo.size(); index++) {
                if (devicePackInfo.get(index).getName().equalsIgnoreCase(latestPack.getName()) && devicePackInfo.get(index).getVersion().equalsIgnoreCase(latestPack.getVersion()) && devicePackInfo.get(index).getVendor().equalsIgnoreCase(latestPack.getVendor())) {
                    index1 = index;
                    break;
                }
            }
        }
        return index1;
    }

    /**
     * Returns true when the chosen pack differs from the assembly's pack in
     * name or version. The pack-switch listener relies on that meaning, so a switch is only sent
     * when the selection would actually change the pack. A null pack gives false.
     */
    private boolean isPackVersionChanged(Assembly assembly,PackInfo packInfo) {
        if (packInfo != null) {
            // Compares only name and version, ignoring case; the vendor is not checked, so a pack
            // that differs only in vendor counts as unchanged.
            Device deviceInfoFromAssembly = assembly.GetPackDeviceInfo();
            return (!deviceInfoFromAssembly.getPackName().equalsIgnoreCase(packInfo.getName()) || !deviceInfoFromAssembly.getPackVersion().equalsIgnoreCase(packInfo.getVersion()));
        }
        return false;
    }

    /**
     * Returns true only for an exact, case-sensitive match with one of the four JTAG interface
     * names.
     */
    private boolean isJTAG(String tempValue) {
        boolean retVal = false;
        List<String> jtagInterfaces = Arrays.asList("megajtag", "xmegajtag", "avr32jtag", "samjtag");
        if (jtagInterfaces.stream().anyMatch((i) -> i.equals(tempValue))) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Refreshes the log path field from the LogPath preference, falling back to the user's home
     * directory when none is saved.
     */
    public void syncOnNavigation() {
        // to synchronize the view before showing.
        txtLogFileLocation.setText(userProps.get("LogPath", System.getProperty("user.home")));
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Device changes are handled on the FX thread. The tool options box is cleared first
        // because in script mode renderOptionsScreen skips renderToolOptions, which would
        // otherwise leave the previous device's tool pane visible.
        if (evt instanceof DeviceChangeEvent) {
            Platform.runLater(() -> {
                vboxToolOptions.getChildren().clear();
                renderOptionsScreen();
            });
        }
    }

    @Override
    public void optionChanged(String[] optCategory) {
        renderOptionsScreen();
    }

    @Override
    public void optionChanged() {
    }

    @Override
    public void optionValidationFailure(String optID, String optName, String msg) {
    }

    /**
     * Case-insensitive comparison of the assembly session's device name with the device currently
     * chosen in SharedData.
     */
    private boolean isSameDevice() {
        return ipeLibs.getAssemblySession().GetDeviceName().equalsIgnoreCase(sharedData.GetDevice());
    }

    /**
     * Adds the "Program Options" pane after any communication pane, without clearing the box; a
     * null pane adds nothing.
     */
    private void renderProgramOptions() {
        Node progOptionsTtlPanes = null;
        progOptionsTtlPanes = (Node) optLangSupport.getOptionsBasedOnCategory("programoptions");
        // try to get the respective instance
        try {
            if (progOptionsTtlPanes != null) {
                TitledPane ttlpaneProgOptions = new TitledPane();
                ttlpaneProgOptions.setContent(progOptionsTtlPanes);
                ttlpaneProgOptions.setCollapsible(false);
                ttlpaneProgOptions.setText("Program Options");
                vboxProgramOptions.getChildren().add(ttlpaneProgOptions);
            }
        } catch (NullPointerException npe1) {
            MPLABLogger.mplog.log(Level.INFO, npe1.toString());
        }
    }

}

/*
 * Drives the main device screen: the user picks a family, device and tool, and the code builds an
 * assembly session through the library, loads hex and SQTP files, and runs program, read, erase,
 * verify and blank check on background threads. initialize() runs once after FXML injection. It
 * registers this object with both notifiers, then calls initializeIPE(), which restores the last
 * device and calls newSession(), so a session usually exists before any hex load. Two boolean
 * properties, toolConnectInProgress and btnConnectDisableState, are bound to the disable state of
 * the combos, browse button and Connect button. Every operation sets them on start and clears them
 * on finish. Hex-loaded, tool-connected and SQTP state lives in the SharedData singleton and is
 * read by the helpers throughout.
 */
package com.microchip.mplab.ipe.ui.device;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.UINotifier;
import com.microchip.mplab.ipe.ui.navigator.NavigatorFxController;
import com.microchip.mplab.ipe.ui.opt.OptLanguageHandler;
import com.microchip.mplab.ipe.ui.sqtp.SQTPController;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.ipelib.toolsupport.ToolSupportProvider;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRepoProvider;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.prefs.Preferences;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.action.handlers.SettingsActionHandler;
import com.microchip.mplab.ipe.core.IPECore;
import com.microchip.mplab.ipe.ui.status.ConnectionStateLine;
import com.microchip.mplab.ipelib.PackUtils;
import com.microchip.mplab.logger.MPLABLogger;
import java.awt.Color;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ListView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javax.swing.SwingUtilities;
import org.openide.windows.IOColors;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import com.microchip.mplab.ipe.events.CallBackNotifier;
import com.microchip.mplab.ipe.ui.fxdialogs.DialogManager;
import com.microchip.mplab.ipelib.common.ClearMemoryEvent;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRelease;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.prefs.BackingStoreException;
import javafx.concurrent.Task;
import org.openide.util.Exceptions;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import com.microchip.mplab.crownkingx.xPICFactory;
import com.microchip.mplab.ipe.debugger.ui.ChipMemoryView;
import com.microchip.mplab.ipelib.common.ReloadMemoryEvent;
import javafx.stage.FileChooser;
import javax.swing.JOptionPane;
import com.microchip.mplab.ipelib.common.DeviceChangeEvent;
import com.microchip.mplab.mdbcore.debugger.SDCardInterface;
import javafx.scene.Scene;
import javafx.scene.input.Mnemonic;
import com.microchip.mplab.ipe.events.IPEUIEvents;
import com.microchip.mplab.ipe.events.IPEUIEvents.EventType;
import com.microchip.mplab.ipe.ui.swing.dialogs.BufferChecksumPanel;
import com.microchip.mplab.ipelib.tools.NotifyData;
import com.microchip.mplab.ipelib.toolsupport.ToolTypeResolver;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.sqtpenv.SQTPEnvironment;
import java.awt.Dialog;
import java.util.Observable;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.input.KeyEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javax.imageio.ImageIO;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Lookup;
import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.ipelib.device.ToolsLookup;
import com.microchip.mplab.libs.packmanagerservice.packmanagerservicefactory.PackManagerService;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.platformtool.util.PlatformMPLABCommStringParser;
import java.util.Arrays;
import java.util.TreeSet;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.geometry.Bounds;
import javafx.scene.control.ListCell;
import javafx.scene.paint.Paint;
import javax.swing.JMenuItem;

/**
 * FXML builds this controller and then calls initialize(). It also acts as an Observer for both
 * UINotifier and IPENotifier, whose events arrive in update(). As a CallBackNotification receiver
 * it gets login() and logout() calls that re-apply the user-mode button rules.
 */
public class DeviceFxController implements Initializable, Observer, CallBackNotification {

    /**
     * Both notifiers are kept so that addObserver() can register this controller once. The UI
     * notifier is also used later to announce device changes and tool connect and disconnect.
     */
    private         UINotifier              uiNotifier              = null;
    private         IPENotifier             ipeNtfr                 = null;

    /**
     * Filled in by initializeIPE() from the resource bundle, with the letter "v" stripped and a
     * placeholder token replaced by a fixed version string.
     */
    private         String                  appVersion              = "";

    private         PreferencesHandler          prefsHandler         = null;


    /**
     * The five operation icons are loaded from the classpath when the controller is built, and
     * initialize() attaches them to the Write, Read, Erase, Verify and Blank buttons.
     */
    private final Image writeIcon    = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/program24.gif"));
    private final Image readIcon     = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/read24.gif"));
    private final Image eraseIcon    = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/erase24.gif"));
    private final Image verifyIcon   = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/verify24.gif"));
    private final Image blankIcon    = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/blankcheck24.gif"));

    /**
     * Tool icons used by StatusListCell, which picks one from the prefix of the tool name shown in
     * each cell of the tool combo. invalidIcon is for entries marked as having an incompatible
     * driver, and defaultIcon is for any other name.
     */
    private final Image pk3Icon      = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/pk324.gif"));
    private final Image icd3Icon     = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/icd324.gif"));
    private final Image riceIcon     = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/rice24.gif"));
    private final Image pm3Icon      = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/pm324.gif"));
    private final Image pm5Icon      = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/pm524.gif"));
    private final Image icd4Icon     = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/icd424.gif"));
    private final Image pk4Icon      = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/pk424.gif"));
    private final Image pk5Icon      = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/pk5.gif"));
    private final Image aiceIcon     = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/aice24.gif"));
    private final Image snapIcon     = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/snap24.gif"));
    private final Image invalidIcon  = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/invalid24.gif"));
    private final Image defaultIcon  = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/default24.gif"));
    /**
     * These two images alternate on the checksum toggle. The binding in initialize() shows csmIcon
     * while tglCSM is selected and crcIcon while it is not, through the shared crcToggleImage
     * view.
     */
    private final Image csmIcon      = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/csm15.png"));
    private final Image crcIcon      = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/crc32.png"));
    private final Image j32Icon      = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/j3224.png"));
    private final ImageView crcToggleImage = new ImageView();

    /**
     * Backing lists for the three combos. deviceCmbData is also the list that originalItems points
     * to, so clearing or refilling it changes the source list the device filter reads from.
     */
    private final ObservableList<Object>    familyCmbData               = FXCollections.observableArrayList();
    private final ObservableList<String>    deviceCmbData               = FXCollections.observableArrayList();
    private final ObservableList<String>    toolCmbData                 = FXCollections.observableArrayList();

    /**
     * tempFamilyList and tempDeviceList hold the last lists given to updateFamilyList() and
     * updateDeviceList(). familySelection() clears and refills tempDeviceList in place, and
     * isValidDeviceString() checks it to tell a listed device that failed to load from an unknown
     * name.
     */
    private ArrayList<Object>               tempFamilyList              = null;
    private ArrayList<String>               tempDeviceList              = null;
    /**
     * The tool list from the most recent polling notification. It is read inside the FX-thread
     * block of updateToolList(), so a newer notification can replace it before that block runs.
     */
    private ArrayList<String>               updatedToolList             = null;
    private final SharedData                sharedData                  = SharedData.getSingletonObject();

    /**
     * Background thread started by initializeIPE() to run the library's tool scan, so the scan
     * does not hold up the FX thread during start-up.
     */
    private Thread                          StartTest                   = null;

    private final ChangeEventHandler        evtH                        = ChangeEventHandler.getSingleton();

    /**
     * Device database entry for the current device. It is replaced on each successful
     * isValidDeviceString() call and on each new session, and isSEESST(), isHCS() and isAVRSAM()
     * all return false while it is null.
     */
    private xPIC                            picdevicedb                 = null;

    private final IPELibrary                ipelib                      = sharedData.getIPELibs();

    /**
     * Last partition mode and active partition number seen by getProgramActivePartition().
     * Comparing against them lets that method report a change of partition number alone.
     */
    private MultiPartition.MODE             m_MemoryPartitionMode       = null;
    private PackRepoProvider                packProvider                = null;
    /**
     * originalItems is the full device list the type-ahead filter starts from, and bufferList is
     * the current filtered result. previousValue is the last filter text, which lets filterItems()
     * narrow bufferList instead of rescanning the full list.
     */
    private ObservableList<String>          originalItems               = null;
    private ObservableList<String>          bufferList                  = FXCollections.observableArrayList();
    private String                          previousValue               = "";
    private static boolean                  isDevComboShowing           = false;
    /**
     * toolSelected is the display name of the chosen tool, with "none" meaning no tool.
     * prevSelectedTool keeps the tool in use before the last disconnect or unplug, so the Connect
     * handler can tell that the user switched to a different programmer.
     */
    private String                          toolSelected                = "none";
    private String                          prevSelectedTool            = "none";
    /**
     * Set when a device change comes from a loaded environment through a DEVICE_CHANGE event.
     * newSession() then keeps the existing tool properties instead of writing defaults, and resets
     * the flag at the end.
     */
    private boolean                         isEnvLoad                   = false;

    /**
     * True when the selected tool does not support the selected device, as computed by
     * initializeLight(). While it is set, Connect stays disabled and the connect-free path for
     * isAVRSAM() devices is not enabled.
     */
    private boolean                         doNotAllow                  = false;
    /**
     * Recently used device names, capped at 20 by validateDeviceAgainstUsedList() and saved
     * through the preferences handler.
     */
    private ArrayList<String>               pastDevicesList;
    /**
     * Set by a successful read and cleared by a hex load or a Write. While it is set and a hex
     * file is loaded, Write first asks the user to confirm, because the memory image no longer
     * matches the file.
     */
    private boolean                         memChangedAfterRead         = false;
    private String                          deviceSelected              = "";
    /**
     * Bound to the disable state of the family, device, memory-model and tool combos, the JTAG
     * checkbox and hex browse, and also to the navigator pane. Holding it true during an operation
     * freezes all of these.
     */
    private SimpleBooleanProperty           toolConnectInProgress;
    /**
     * Watches the loaded hex file. At most one listener is kept, and loadHexFile() replaces it for
     * each new file.
     */
    private FileMonitor                     fileMntr                    = null;
    private FileMonitor.FileChangeListener  fileChangeListener;
    /**
     * Bound to btnConnect's disable property, so code must change this property instead of calling
     * setDisable on the button, which would fail because the property is bound.
     */
    private SimpleBooleanProperty           btnConnectDisableState;
    /**
     * Device name taken from the combo when the editor is clicked. It is written back as selected
     * text so that typing replaces it.
     */
    private String                          devInCmbBoxEditor           = "";

    private static final String             VALIDATION_TEXT             = "Click on browse to select";
    private Preferences                     corePreferences;
    private Preferences                     userPreferences;
    /**
     * True when the last hex load reported that debug information was found and cleared (result
     * code 1). Outside advanced mode, Write then refuses to program.
     */
    private boolean                         isDebugBitSet               = false;
    /**
     * Shift+Home and Shift+End combinations, created in initializeIPE(). deviceSelection() uses
     * them to select all text in the device editor.
     */
    private KeyCombination                  keyShiftHome                = null;
    private KeyCombination                  keyShiftEnd                 = null;
    /**
     * Platform tool identifier, such as a value from ipeSupportToolMap. It is kept in the core
     * preferences under "tool.id", and checkForNEdbgTool() and UpdateToolPackStatus() test it.
     */
    private String                          toolID                      = "";
    private OptLanguageHandler              optLangH                    = null;
    private NavigatorFxController           navFxController             = null;
    /**
     * Set once the power, memory and settings scenes have been shown and closed, so newSession()
     * builds them only on the first session.
     */
    private boolean                         arePwrMemSettingsLoaded     = false;
    private SQTPController                  sqtpCtrl                    = null;
    /**
     * Pack name, version and vendor of the device pack used by the last newSession().
     * displayDFPversion() prints them, and TOOL_PACK_SWITCH reuses them to rebuild the session.
     */
    private String                          packName                    = "";
    private String                          packVersion                 = "";
    private String                          packVendor                  = "";
    /**
     * Core property keys for tool-pack selection. The options key holds one of the two option
     * values, and packversion names the specific tool pack when that option is chosen.
     */
    private static final String             PROPERTY_SELECTING_TOOL_PACK_OPTIONS    = "toolpack.updateoptions";
    private static final String             PROPERTY_SELECT_TOOL_PACK   = "toolpack.updateoptions.specifictoolpack";
    private static final String             PROPERTY_USE_LATEST_TOOL_PACK   = "toolpack.updateoptions.uselatestoolpack";
    public static final String             PROPERTY_USE_THIS_TOOL_PACK   = "toolpack.updateoptions.packversion";
    public static final String              PROP_CONFIG_MEMORY_READ     = "Read_Device_Memory";
    private AssemblyFactory                 assemblyFactory             = null;
    /**
     * Remembers that setTemporaryManaulProgramRegionOnlyForSAM(true) switched the region mode from
     * auto to manual, so the call with false restores auto only in that case.
     */
    private boolean                         isTemporaryManaulRegionSetForSAM = false;
    /**
     * Set by isValidDeviceString() when the device factory throws for a name that is in the device
     * list. The device selection listener then prints the missing-pack message with an install
     * link.
     */
    private boolean                         doesCrownkingAnamolyThrowsException = false;
    ToolSupportProvider toolSupportProvider = ToolSupportProvider.getSingletonObject();
    /**
     * Active partition number paired with m_MemoryPartitionMode. It starts at 0 until
     * getProgramActivePartition() first reads the program memory.
     */
    int m_nMemoryPartitionNumber = 0;

    @FXML
    private Button                          btnWrite;

    @FXML
    private Button                          btnRead;

    @FXML
    private Button                          btnErase;

    @FXML
    private Button                          btnBlank;

    @FXML
    private Button                          btnVerify;

    @FXML
    private Button                          btnSQTPBrowse;

    @FXML
    private Button                          btnHexBrowse;

    @FXML
    private Button                          btnBufferChecksum;

    @FXML
    private Label                           lblBufferChecksum;

    @FXML
    private Button                          btnApply;

    @FXML
    private Button                          btnConnect;

    @FXML
    private ComboBox<Object>                cmbFamily;

    @FXML
    private ComboBox<String>                cmbDevice;

    @FXML
    private ComboBox<String>                cmbTool;

    @FXML
    private ComboBox<String>                cmbMemModel;

    @FXML
    private TextField                       txtCsm;

    @FXML
    private Label                           lblSQTPBrowse;

    @FXML
    private Label                           lblHexBrowse;

    @FXML
    private CheckBox                        chkJTAGBoard;

    @FXML
    private ProgressIndicator               toolProgIndctr;

    @FXML
    private ImageView                       iviewDevSupportLight;

    @FXML
    private Label                           lblPassCount;

    @FXML
    private Label                           lblFailCount;

    @FXML
    private Label                           lblTotalCount;

    @FXML
    private HBox                            hboxCtrlButtons;

    @FXML
    private VBox                            vboxResultLabels;

    @FXML
    private VBox                            vboxResultValues;

    @FXML
    private Label                           lblCPOff;

    @FXML
    private Label                           lblCSM;

    @FXML
    private TextField                       txtCPOffValue;

    @FXML
    private Label                           lblMemModel;

    /**
     * Created in code rather than FXML. initialize() anchors it to the bottom, left and right of
     * the main pane, and each background task binds its progress to it.
     */
    private ProgressBar   progBar;

    @FXML
    private AnchorPane                      apaneMainScreen;

    @FXML
    private Hyperlink                       hlinkClearHex;

    @FXML
    private Hyperlink                       hlinkClearSqtp;

    @FXML
    private ScrollPane                      spaneMainScreen;

    @FXML
    private VBox                            vboxLabels;

    @FXML
    private VBox                            vboxDropdowns;

    @FXML
    private VBox                            vboxCtrls;

    @FXML
    private Label                           lblConnectHint;

    @FXML
    private ImageView                       iviewConnectHint;

    @FXML
    private HBox                          hboxBtnConnect;

    @FXML
    private ToggleButton                    tglCSM;

    /**
     * Set when an SQTP file runs out after a successful program and "Disable Operations if No
     * SQTP" is on. programTarget() then refuses to program until a new SQTP file loads
     * successfully.
     */
    private boolean                          bSQTPFileExhausted          = false;

    // Maps the tool names shown in the UI to the platform tool identifiers
    public static final Map                 ipeSupportToolMap           = new HashMap<>();

    static {

        // Keys are the display names shown as rows in the tool-support tooltip, and values are the
        // platform tool ids passed to ToolSupportProvider. As a HashMap it gives the rows in hash
        // order, not in the order they are put here.
        ipeSupportToolMap.put ( "Real ICE", "RealICEPlatformTool" );
        ipeSupportToolMap.put ( "PICkit3", "PICkit3PlatformTool" );
        ipeSupportToolMap.put ( "PM3", "PM3PlatformTool" );
        ipeSupportToolMap.put ( "ICD 3", "ICD3PlatformTool" );
        ipeSupportToolMap.put ( "ICD 4", "ICD4Tool" );
        ipeSupportToolMap.put ("ICD 5", "ICD5Tool");
        ipeSupportToolMap.put ( "PICkit 4", "pk4hybrid" );
        ipeSupportToolMap.put ("PICkit 5", "PK5Tool");
        ipeSupportToolMap.put ( "Snap", "snap" );
        ipeSupportToolMap.put ( "Atmel-ICE", "AtmelIceTool" );
        ipeSupportToolMap.put ( "Licensed Debugger PKOB", "PKOBLicDbgrPlatformTool" );
        ipeSupportToolMap.put ( "Licensed Debugger PK3", "PK3OBPlatformTool" );
        ipeSupportToolMap.put ( "Starter Kits (PKOB)", "PKOBSKDEPlatformTool" );
        ipeSupportToolMap.put ( "Power Debugger", "PowerDebuggerTool" );
        ipeSupportToolMap.put ( "Curiosity Starter Kit", "pkob4hybrid");
        ipeSupportToolMap.put ( "Edbg", "EdbgTool");
        ipeSupportToolMap.put ( "MEdbg", "mEdbgTool");
        ipeSupportToolMap.put ( "NEdbg", "nEdbgTool");
        ipeSupportToolMap.put ( "ICE4", "ri4hybrid");
        ipeSupportToolMap.put ("J-32", "j32");
        ipeSupportToolMap.put ("PICKit Basic", "pickitbasic");
        ipeSupportToolMap.put ("PM5 PA", "pm5pa");
        ipeSupportToolMap.put ("PM5 Main", "pm5");
    }

    /**
     * Runs once after FXML injection. It applies the high-DPI stylesheet, registers observers,
     * fills the family and device lists, wires icons, bindings and listeners, and then calls
     * initializeIPE(), which may restore a session. The button states are applied after that call
     * so they can use the restored device's family. Listeners are attached afterwards, so the
     * restore does not trigger the memory-model or tool handlers.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The screen resolution decides the stylesheet. At 96 dpi or less the FXML stylesheet
        // stays. At, say, 120 dpi the first stylesheet is removed and the high-DPI one is added,
        // and applyCss() restyles right away.
        float dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        if (dpi > 96) {
            if (!spaneMainScreen.getStylesheets().isEmpty()) {
                spaneMainScreen.getStylesheets().remove(0);
            }
            spaneMainScreen.getStylesheets().add("/com/microchip/mplab/ipe/ui/device/DeviceFx_HDPI_CSS.css");
            spaneMainScreen.applyCss();
        }
        // Registration comes first so that notifications raised during the rest of start-up, such
        // as tool lists from the scan thread, reach update().
        addObserver();
        // Reads the library's current device entry so the family helpers have data before any
        // session is rebuilt.
        picdevicedb = ipelib.getXPICDeviceInfo();
        // Hide the affects of loading
        toolProgIndctr.setVisible(false);
        optLangH = OptLanguageHandler.getInstance();
        updateFamilyList(IPECore.getFamilyList());
        updateDeviceList(IPECore.getDeviceList());
        // This assigns the same list object, not a copy, so originalItems always reflects what
        // updateDeviceList(), familySelection() and loadRecentDevicesList() put into
        // deviceCmbData.
        originalItems = deviceCmbData;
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
        // Binds the toggle graphic to the selected state: selected shows csmIcon and unselected
        // shows crcIcon. No listener code is needed to swap images.
        this.crcToggleImage.imageProperty().bind(Bindings.when(tglCSM.selectedProperty()).then(csmIcon).otherwise(crcIcon));
        btnBufferChecksum.setDisable(true);
        // Disabling the entire button controls, as currently there is no hex file selected, bydefault.
        hboxCtrlButtons.setDisable(true);
        // Index 0 is "Single Partition" and index 1 is "Dual Partition". newSession() and update()
        // select by these indices, so the order here must stay.
        cmbMemModel.getItems().add("Single Partition");
        cmbMemModel.getItems().add("Dual Partition");
        // Each tool entry is drawn by StatusListCell, which adds an icon and greys out tools that
        // do not support the current device.
        cmbTool.setCellFactory((view) -> new StatusListCell());
        // Clicking the editor moves the selected device name into the editor as selected text and
        // clears the selection. Typing then replaces the name and filters the list instead of
        // appending to it.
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
        // The device combo is made editable so deviceSelection() can filter the list as the user
        // types.
        cmbDevice.setEditable(true);
        prefsHandler = PreferencesHandler.getSingletonInstance();
        userPreferences = sharedData.getUserProps().getPreferences();
        corePreferences = sharedData.getCorePreferences().getPreferences();
        // The progress bar is added last to the anchor pane, so it draws above the other children
        // along the bottom edge.
        progBar = new ProgressBar();
        progBar.setVisible(false);
        AnchorPane.setBottomAnchor(progBar, 0.0);
        AnchorPane.setLeftAnchor(progBar, 0.0);
        AnchorPane.setRightAnchor(progBar, 0.0);
        apaneMainScreen.getChildren().add(progBar);
        // From here the listed controls follow toolConnectInProgress. A bound property cannot be
        // set directly, which is why loadHexFile() unbinds btnHexBrowse before calling setDisable
        // and binds it again afterwards.
        cmbFamily.disableProperty().bind(toolConnectInProgress);
        cmbDevice.disableProperty().bind(toolConnectInProgress);
        cmbMemModel.disableProperty().bind(toolConnectInProgress);
        cmbTool.disableProperty().bind(toolConnectInProgress);
        chkJTAGBoard.disableProperty().bind(toolConnectInProgress);
        btnHexBrowse.disableProperty().bind(toolConnectInProgress);
        btnConnect.disableProperty().bind(btnConnectDisableState);
        // Restores the last device and tool. The button rules below depend on the family this sets
        // up.
        initializeIPE();

        // SQTP browse rule, repeated in newSession(), logout() and
        // opInProgress_handleSQTPBrowse(): always disabled for SEE/SST devices. Outside advanced
        // mode it follows "Allow Import SQTP", and in advanced mode it is always enabled.
        if (isSEESST()) {
            btnSQTPBrowse.setDisable(true);
        } else if (Boolean.parseBoolean(userPreferences.get("Allow Import SQTP", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
            btnSQTPBrowse.setDisable(false);
        } else if (!Boolean.parseBoolean(userPreferences.get("Allow Import SQTP", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
            btnSQTPBrowse.setDisable(true);
        } else {
            btnSQTPBrowse.setDisable(false);
        }
        // Operations the family or tool cannot do are disabled. HCS devices lose Erase, Blank,
        // Read and Verify. SEE/SST devices lose Erase and Blank. isAVRSAM() devices lose Blank,
        // and the NEdbg tool id loses Blank and Verify.
        btnErase.setDisable(isHCS() || isSEESST());
        btnBlank.setDisable(isHCS() || isSEESST() || checkForNEdbgTool() || isAVRSAM());
        btnRead.setDisable(isHCS());
        btnVerify.setDisable(isHCS() || checkForNEdbgTool());
        ipelib.setUserProperties(userPreferences);
        // Outside advanced mode the Read button can be removed entirely. When it is shown again it
        // goes back at index 1, after the first button in the box.
        if (Boolean.parseBoolean(userPreferences.get("Remove Read Button", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
            hboxCtrlButtons.getChildren().remove(btnRead);
        } else {
            if (!hboxCtrlButtons.getChildren().contains(btnRead)) {
                hboxCtrlButtons.getChildren().add(1, btnRead);
            }
        }
        // With "Assert.hexfile" on outside advanced mode, operations need a loaded hex file. The
        // label still holding its placeholder text means no file is loaded.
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
        // Any change to the JTAG checkbox reapplies the plug-in board setting on the session at
        // once.
        chkJTAGBoard.selectedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue ov, Object value, Object newValue) {
                updatePluginBoard();
            }
        });

       // Runs on each change of the device selection. Invalid, empty or unchanged selections
       // disable Apply and stop. Otherwise Apply is enabled unless the device is the one already
       // applied, and the tool is disconnected so that tool support and JTAG visibility are
       // checked again for the new device.
       cmbDevice.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue ov, Object value, Object newValue) {
                // isValidDeviceString() is called first and also replaces picdevicedb with the new
                // device's entry. The family checks below therefore already see the new device.
                if (!isValidDeviceString() || newValue == null || (newValue == value)) {
                    btnApply.setDisable(true);
                    // The device is listed but its entry could not be built, so the output window
                    // shows the pack-not-found message with a hyperlink whose listener offers
                    // installation.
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
                // Disconnect comes first so the support check in initializeLight() and the JTAG
                // check run against a tool that is no longer connected to the previous device.
                disconnect();
                initializeLight();
                checkForJTAGDeviceSupport();
                try {
                    // This reduces to isAVRSAM() && (maintain-connection supported on the tool || ARM32
                    // family). Any exception is only logged, and the connect state is then left as
                    // it was.
                    if (isAVRSAM() && (isMaintainConnectionSupportedOnTool() || (picdevicedb.getFamily() == FamilyDefinitions.Family.ARM32BIT && !isMaintainConnectionSupportedOnTool()))) {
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


        // Each partition choice rewrites the session's memory mode and ranges through
        // partitionSelection(). A loaded hex file is then read again so its data lands in the new
        // layout.
        cmbMemModel.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue ov, Object value, Object newValue) {
                // When a hex file is loaded, it is reloaded from the loaded hex list, or else from
                // the label's path, so its contents are mapped to the newly chosen partition
                // layout. The memory notification is sent
                // only if the device has a partition ID mapping.
                partitionSelection((String) newValue);
                // Hex files are reloaded only when one is marked as loaded. Without a file there
                // is nothing to remap, and partitionSelection() has already refreshed the
                // checksum.
                if (sharedData.gethexLoaded()) {
                    ArrayList list = new ArrayList();
                    if (!sharedData.getHexList().isEmpty()) {
                        list.addAll(sharedData.getHexList());
                    } else {
                        list.add(new File(lblHexBrowse.getText()).getPath());
                    }
                    ipelib.loadHexFile(list, true);
                    if (!picdevicedb.getIDOntoPartition().isEmpty()) {
                        IPENotifier.getIPENotifierController().setMemoryChangedNotification();
                    }
                }
            }
        });
        // Fills the pass, fail and total counters and the unprotected checksum row from the stored
        // preferences.
        syncOnNavigation();
        // Created here but given a listener only when loadHexFile() loads a file.
        fileMntr = new FileMonitor();
        // Usage statistics are logged on a later FX pulse, once the tool and device chosen during
        // start-up are in place.
        Platform.runLater(() -> sharedData.logIPEStatistics(toolSelected, deviceSelected)); //log usage statistics
        // The first selection (old value null) is ignored. Later tool changes rebuild the session
        // for the new tool and then refresh the memory view on a later FX pulse.
        cmbTool.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue ov, Object value, Object newValue) {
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
     * Start-up sequence: read the version text, start the tool scan, restore the tool id, and, if
     * an earlier device with an installed compatible pack exists, restore that device with its
     * recorded pack and start a session. Without one it falls back to "All Families". The stored
     * pass, fail and total counters are then shown or reset.
     */
    private void initializeIPE() {
        // The bundle value is normalised for display. For example "v5.20" becomes "5.20", and a
        // placeholder version token is replaced by the fixed default.
        appVersion = BundleMessages.getBundleMessage("Application.version", "5.20");

        appVersion = appVersion.replace("v", "");
        appVersion = appVersion.replace("1.XX", "5.20");
        // The scan runs on its own thread. Tool lists it finds arrive later through update() as
        // ID_TOOL_NOTIFY notifications.
        StartTest = new Thread(() -> {
            if (!ipelib.CheckAssemblySessionActive()) {
            }
            ipelib.doscan();
        });

        StartTest.start();
        pastDevicesList = prefsHandler.fetchUserPreferencesInst().getDevicesList();
        // A stored "tool.id" wins and is pushed into SharedData. When none is stored, the
        // SharedData id is used and saved, so the next start finds it.
        toolID = corePreferences.get("tool.id", "");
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
        // The device's session is restored with the tool id just read; an id with no platform tool
        // (the default PM3 id where no PM3 document is installed) starts as on first start.
        if (!userPreferences.get("EarlierDevice", "").equals("") && ipelib.GetPlatformMeta() != null) {
            deviceSelected = userPreferences.get("EarlierDevice", "");
            // Restoring needs an installed compatible device pack. When none is present, the
            // device is left unselected and no session is started.
            if (PackUtils.getPackUtils().getInstalledLatestCompatibleDFP(deviceSelected) != null) {
                // The per-device entry written by validateDeviceAgainstUsedList() has the form
                // "name version vendor", for example "PackA 1.0.0 VendorB". Split on whitespace
                // this gives three parts, and only three or more are used.
                String PackInfo = userPreferences.get(deviceSelected, "");
                String[] packProperties = PackInfo.split("\\s+");
                String compatiblePackName = PackUtils.getPackUtils().getInstalledLatestCompatibleDFP(deviceSelected).getName();
                String compatiblePackVersion = PackUtils.getPackUtils().getInstalledLatestCompatibleDFP(deviceSelected).getVersion();
                String compatiblePackVendor = PackUtils.getPackUtils().getInstalledLatestCompatibleDFP(deviceSelected).getVendor();

                if (packProperties != null && packProperties.length > 2) {
                    // If the version recorded for this device is still installed, that exact pack
                    // is used instead of the latest one, and deprecation warnings for it are
                    // shown.
                    if (isDFPVersionAvailableInSystem(compatiblePackName, packProperties[1])) {
                        compatiblePackName = packProperties[0];
                        compatiblePackVersion = packProperties[1];
                        compatiblePackVendor = packProperties[2];
                        checkForPackDeprecationAndShowWarning(deviceSelected);
                        checkForDeviceDeprecation();
                    } else {
                        // The recorded version is gone, so the latest compatible pack found above
                        // stays in use and a status message reports it.
                        sharedData.setStatusMessage(Color.RED, "DFP " + packProperties[1] + " which is currenly installed is incompatible but user can continue to use it..");
                    }
                }

                PackUtils.getPackUtils().SetPackInfo(compatiblePackName, compatiblePackVersion, compatiblePackVendor);
                sharedData.SetDevice(deviceSelected);
                Properties properties = prefsHandler.getCoreProps();
                // Each tool id has its own tool-pack preference: either "latest" or a version
                // string, set by TOOL_PACK_SWITCH. A version selects the specific-pack option, and
                // anything else falls back to the latest-pack option.
                if (!userPreferences.get(toolID, "").isEmpty() && !userPreferences.get(toolID, "").equalsIgnoreCase("latest")) {
                    properties.setProperty("toolpack.updateoptions.packversion", userPreferences.get(toolID, ""));
                    properties.setProperty("toolpack.updateoptions", "toolpack.updateoptions.specifictoolpack");
                } else {
                    properties.setProperty("toolpack.updateoptions", "toolpack.updateoptions.uselatestoolpack");
                }
                prefsHandler.setCoreProps(properties);
                // Selecting the device fires the device listener, and newSession() then builds the
                // session with the pack info set just above.
                cmbDevice.getSelectionModel().select(deviceSelected);
                newSession(new ActionEvent());
                UINotifier.getUINotifierController().deviceChangeNotify(sharedData.GetDevice());
                SettingsActionHandler.autoDownloadFW(true);
                setToolTipForToolSupport();
                // The pack detail and device in the status line are Swing components, so they are
                // updated on the Swing thread.
                SwingUtilities.invokeLater(() -> {
                    UpdatePackDetails();
                    ConnectionStateLine.updateDevice(deviceSelected);
                });
                // Queued on the FX thread so it runs after the selection handling above, leaving
                // Apply disabled for the device that was just restored.
                Platform.runLater(() -> btnApply.setDisable(true));
            }
        } else {
            // No earlier device, or the stored tool id has no platform tool. The family combo
            // selects "All Families" and fires an action so the full device list loads, and the
            // memory-model row is hidden.
            cmbFamily.getSelectionModel().select("All Families");
            cmbFamily.fireEvent(new ActionEvent());
            adjustUIforPartitionedDev(false);
        }
        // With auto reset off, the counters come from preferences, defaulting to "0". With it on,
        // the stored counters are set to "0" instead, and syncOnNavigation() later shows those
        // zeros.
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
        // JTAG checkbox visibility depends on the tool and device just restored.
        checkForJTAGDeviceSupport();
        sharedData.setDisplayNextSQTPSeq(true);
        //Connect Button hint image is Removed Unless a strategy is WorkOut to remove the image when device connected
        hboxBtnConnect.getChildren().remove(iviewConnectHint);
    }

    /**
     * A drop is processed when the drag leaves the pane. Exactly one file is accepted: ".hex"
     * loads as a hex image and ".num" as an SQTP file, compared without case. Two or more files
     * only produce a status message.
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
                    if (sharedData.getExtension(fileSelected.getName()).compareToIgnoreCase("hex") == 0) {
                        sharedData.setStatusMessage(Color.MAGENTA, "Loaded Hex File:" + fileSelected.getAbsolutePath() + "\n");
                        ArrayList list = new ArrayList();
                        list.add(fileSelected.getPath());
                        // This load runs on the FX thread and waits for the library to finish
                        // before returning.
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

    /**
     * Copy or move is accepted for any drag, so the drop always reaches handleDragExited(), which
     * checks the file type there.
     */
    @FXML
    private void handleDragOver(DragEvent event) {
        event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
        event.consume();
    }
    
    /**
     * NORMAL runs the usual program or read. AVRSAM_CONFIG makes programTarget() program only the
     * fuses, and makes readTarget() skip the memory read and run only the surrounding state
     * changes.
     */
    private enum AVR_SAM_OP {
        AVRSAM_CONFIG,
        NORMAL
    }

    /**
     * Acts only in advanced mode. For AVR or ARM32BIT devices it sets the navigator's AVR/SAM
     * state and closes the settings window if it is showing the power, memory, environment or SQTP
     * page. For other families it clears that state.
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
     * Looks for dfpVersion among the installed compatible releases of the named pack for
     * deviceSelected, ignoring case. It returns false when the library returns null or an empty
     * list, and true on the first match.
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
     * Shows "name version" of the current pack on the status line, for example "PackA 1.0.0", or
     * "NA" when there is no pack info or the name or version is empty. Errors are printed and do
     * not reach the caller.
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
     * Warns only when the pack for the device is deprecated. A replacement name of "NA", compared
     * without case, means there is no replacement, so the warning omits one.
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

    private void checkForDeviceDeprecation() {
        if (PackUtils.getPackUtils().isDeviceDeprecated(deviceSelected)) {
            sharedData.setStatusMessage(Color.RED, "Warning :  The selected/loaded device is deprecated but user can still continue to use it.");
        }
    }

    /**
     * Applies the selected device. It warns about deprecation and, when a compatible pack is
     * installed, records that pack and builds a session, then notifies listeners and refreshes the
     * pack detail, status line and tool tooltip. Without a pack it prints an install link in the
     * output window. An invalid device name only produces a status message.
     */
    private void setDeviceApply(ActionEvent event) {

        checkForDeviceDeprecation();

        // This check also reloads picdevicedb for the selected name, which newSession() and the
        // family helpers rely on.
        if (isValidDeviceString()) {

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
                SwingUtilities.invokeLater(() -> ConnectionStateLine.updateDevice(cmbDevice.getSelectionModel().getSelectedItem()));
                setToolTipForToolSupport();
            } else {
              //compatible pack not available
                try {
                    // The output tab is named after the active scene here, while the device
                    // listener writes the same message to a tab named "IPE".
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
            // The ARM32 read flag is cleared so a read done on the previous device is not treated
            // as current.
            if(sharedData.isARM32BIT()){
                sharedData.setARM32Read(false);
            }

        } else {
            sharedData.setStatusMessage(Color.RED, "Invalid device, please select valid device.\n");
        }
    }

    /**
     * Selecting the toggle switches the display to the CRC32 of the loaded hex file, and clearing
     * it goes back to the device checksum. checksum() then recomputes the value for the chosen
     * mode.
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
     * Partitioned devices, those with a non-empty partition map, get a fresh session before a hex
     * load so the image is mapped onto a clean memory layout.
     */
    private void RecreateAssemblyIfMultiPartitions(){
       if(!ipelib.getAssemblySession().GetDevice().getIDOntoPartition().isEmpty()){
           ipelib.getAssemblySession().GetDevice().getName();
           newSession(new ActionEvent());
       }
    }

    /**
     * One handler for all FXML buttons, chosen by the event source. The checks are separate ifs,
     * but each source is a different button, so one branch runs per click.
     */
    @FXML
    private void handleButtonAction(ActionEvent event) {
        CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();

        if (event.getSource() == btnConnect) {
            //When switching from another programmer to PM3, apply the device selection before connecting
            if((toolSelected.contains("PM3")) && !prevSelectedTool.equals("none") && !prevSelectedTool.contains("PM3")){
                setDeviceApply(event);
            }
        
            // An enabled Apply means the device choice has not been applied yet, so it is applied
            // before connecting.
            if(!btnApply.isDisable()){
                deviceSelected = cmbDevice.getSelectionModel().getSelectedItem();
                sharedData.SetDevice(deviceSelected);
                setDeviceApply(event);
            }

            // A connect failure restores the controls, re-enables SQTP browse except for SEE/SST
            // devices, shows the message and disconnects, leaving the screen ready for another
            // try.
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
            // Called after connect so the PM5 environment check sees the tool name that was just
            // connected.
            setEnvLocAndEnvNameforPM5Tools();
        }
        // Apply clears the saved core preferences and disables operations before rebuilding the
        // session. The new session decides whether they are enabled again.
        if (event.getSource() == btnApply) {
            
            try {                
                prefsHandler.getCorePreferencesInstance().getPreferences().clear();
                prefsHandler.saveCorePreferences();
            } catch (BackingStoreException ex) {
                Exceptions.printStackTrace(ex);
            }            

            hboxCtrlButtons.setDisable(true);

            deviceSelected = cmbDevice.getSelectionModel().getSelectedItem();
            // An isAVRSAM() device with no tool in the list falls back to a fixed default tool id
            // and name, so the session can still load its options.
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
                // Setting each element to itself fires a replace change for every item, so the
                // tool cells are drawn again and re-check support against the newly applied
                // device.
                for(int iIndex = 0; iIndex < toolCmbData.size(); iIndex++) {
                    ((ObservableList) toolCmbData).set(iIndex, toolCmbData.get(iIndex));
                }
            }
            setEnvLocAndEnvNameforPM5Tools();
        }
        // When several hex files are already loaded, the user must confirm before they are
        // cleared. The clear-memory event is sent on the Swing thread so the memory views empty
        // before the new file is chosen.
        if (event.getSource() == btnHexBrowse) {
            boolean val = false;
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
                RecreateAssemblyIfMultiPartitions();
                loadHexFile();
            }
        }
        if (event.getSource() == btnRead) {
            setEnvLocAndEnvNameforPM5Tools();
            readTarget(AVR_SAM_OP.NORMAL);
        }
        // Outside advanced mode, an image whose debug information was cleared is not programmed. A
        // read since the last load asks for confirmation, and declining leaves the device
        // untouched.
        if (event.getSource() == btnWrite) {
            setEnvLocAndEnvNameforPM5Tools();
            if ((!Boolean.parseBoolean(userPreferences.get("advMode", "false"))) && isDebugBitSet) {
                        DialogManager.getInstance().showWarningDialog("The imported hex file contained debug information cannot program, Use advanced mode to clear the debug bit and program.");
                        return;
                    } 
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
        // Erase, Verify and Blank check share one pattern. Controls are frozen on the FX thread, a
        // Task does the library call on its own thread, the FX-bound parts are restored through
        // runLater, and the rest is restored at the end of the Task.
        if (event.getSource() == btnErase) {
            setEnvLocAndEnvNameforPM5Tools();
            hboxCtrlButtons.setDisable(true);

            Task<Object> t = new Task<Object>() {
                @Override
                protected Object call() throws Exception {
                    // Freezes Connect, the bound controls and tool-connection menu items while the
                    // operation runs, so no second operation or connection can start.
                    btnConnectDisableState.set(true);                  
                    toolConnectInProgress.set(true);
                    cbn.doDisable(CallBackNotifier.NotificationType.TOOL_CONNECTION);

                    opInProgress_handleSQTPBrowse(true);
                    opInProgress_disableClearHexElement(true);
                    opInProgress_disableClearSQTPElement(true);

                    // When the connected tool name is "J32", the library reports a connection, and
                    // the session holds a PIC32 device, the target is disconnected before the
                    // operation.
                    if(sharedData.getConnectedToolName().equalsIgnoreCase("J32") && ipelib.isToolConnected() && ipelib.isPIC32DeviceInAssembly()){
                        ipelib.disconnectTarget();
                    }
                    
                    // The communication library versions are printed only when no tool is
                    // connected, which avoids repeating them on every operation of a connected
                    // session.
                    if(!sharedData.isToolConnected()) {    
                        displayCommversion();
                    }      
                    displayDFPversion();
                    ipelib.eraseTarget();
                    Platform.runLater(() -> {
                        hboxCtrlButtons.setDisable(false);
                        progBar.setVisible(false);
                    });
                    
                    // Connect is re-enabled for devices isAVRSAM() rejects, and for Family.AVR
                    // when the tool cannot keep a connection. ARM32BIT devices and AVR devices on
                    // a maintain-connection tool keep it disabled, because those tools connect on
                    // their own during each operation.
                    if (!isAVRSAM() ||
                        (picdevicedb.getFamily() == FamilyDefinitions.Family.AVR && !isMaintainConnectionSupportedOnTool())) {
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

            // The progress bar is bound to the task before the thread starts, so progress reported
            // by the library shows at once.
            progBar.setVisible(true);
            progBar.progressProperty().bind(t.progressProperty());
            Thread th = new Thread(t);
            th.start();
        }
        // Same sequence as Erase, with verifyTarget(). After verifying, the EEPROM checksum is
        // also printed when the preference asks for it.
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
                        displayEEPChecksum();
                    });                                                  
                    if (!isAVRSAM() ||
                        (picdevicedb.getFamily() == FamilyDefinitions.Family.AVR && !isMaintainConnectionSupportedOnTool())) {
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
        // Same sequence as Erase, with blankCheck() as the library call.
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
                        (picdevicedb.getFamily() == FamilyDefinitions.Family.AVR && !isMaintainConnectionSupportedOnTool())) {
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

    /**
     * Lets the user choose a hex file. Starting in the last visited folder, it replaces the file
     * watcher with one for the chosen file and loads the file on a background Task. Results are
     * applied on the FX thread. Loading needs an active assembly session, and hex browse is
     * disabled while the dialog is open.
     */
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

        // showOpenDialog blocks until the user chooses or cancels. On cancel it returns null, and
        // only the re-enable at the end runs.
        final File selectedF = chooser.showOpenDialog(btnHexBrowse.getParent().getScene().getWindow());
        if (selectedF != null) {
            // The parent folder is saved so the next chooser, hex or SQTP, opens there.
            userPreferences.put("last-visited-directory", selectedF.getParent());
            if (ipelib.CheckAssemblySessionActive()) {
                lblHexBrowse.setText(selectedF.getPath());
                // Old watchers are dropped before the new listener is registered, so edits to an
                // earlier file no longer raise prompts.
                fileMntr.removeFileChangeListener(fileChangeListener, lblHexBrowse.getText());
                fileMntr.removeAllListeners();
                // Reacts only when the changed path equals the label text, ignoring case. In
                // advanced mode it asks on the FX thread whether to reload and, if so, reloads
                // through loadHexFromMenu(). Otherwise it only posts a status message.
                fileChangeListener = new FileMonitor.FileChangeListener() {
                    @Override
                    public void fileChanged(String fileName) {
                        if (fileName.compareToIgnoreCase(lblHexBrowse.getText()) == 0) {
                            if (Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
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
                // The one-slot array carries the load result from the Task thread to the runLater
                // block, because a lambda can capture only effectively final locals.
                final int[] ret = new int[1];
                Task t = new Task() {
                    @Override
                    protected Object call() throws Exception {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(selectedF.getPath());
                        isDebugBitSet = false;
                        sharedData.setHexFileLabel(lblHexBrowse);
                        sharedData.setClearHLinkSelectionforHex(hlinkClearHex);
                        ret[0] = ipelib.loadHexFile(list, true);
                        // Partitioned devices raise a memory notification, which update() turns
                        // into a memory-model combo selection matching the loaded image.
                        if(!picdevicedb.getIDOntoPartition().isEmpty()){
                            IPENotifier.getIPENotifierController().setMemoryChangedNotification();
                        }
                        sharedData.sethexLoaded(true);
                        try {
                            sharedData.getUsageStats();
                        } catch (Exception e) {
                            // exception silently ignored!
                        }
                        Platform.runLater(() -> {
                            progBar.setVisible(false);
                            hlinkClearHex.setDisable(false);
                            // With "Assert.hexfile" on outside advanced mode, operations open up
                            // after the load when the device is isAVRSAM() and the tool is
                            // supported and present, or when a tool is connected. Otherwise they
                            // stay disabled.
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
                            // means the file is invalid, 0 means success. The memory view is
                            // refreshed only on 0; the checksum also on -1, the loader having
                            // cleared the memory.
                            if(ret[0] == 1){
                                isDebugBitSet = true;
                                DialogManager.getInstance().showWarningDialog("The imported hex file contained debug information " +
                                          "and has been cleared by MPLABX IPE.");
                            }
                            else if (ret[0] == -1) {
                                sharedData.setStatusMessage(Color.RED, "Loaded hex file is invalid.\n", true);
                                checksum();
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
                progBar.progressProperty().bind(t.progressProperty());
                Thread th = new Thread(t);
                th.start();
            } else {
                sharedData.setStatusMessage(Color.RED, "Device session inactive. Please select a device", true);
            }
        }
        btnHexBrowse.setDisable(false);
        // Binding again puts the hex browse button back under toolConnectInProgress, as set up in
        // initialize().
        btnHexBrowse.disableProperty().bind(toolConnectInProgress);
    }

    /**
     * Loads hex files on the calling thread. The first path becomes the label. On success (code 0)
     * it marks the hex as loaded, updates the unprotected checksum, checksum and memory view, and
     * records usage. Code 1 warns that debug information was cleared, and code -1 reports an
     * invalid file. A null list or a missing session does nothing beyond a status message.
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
                    checksum();
                }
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
                    // Values shorter than four characters get a single leading zero. For example
                    // "ABC" becomes "0ABC" and "A" becomes "0A".
                    if (Boolean.parseBoolean(userPreferences.get("Show.unprotected.checksum", "true"))) {
                        String cpoffVal = ipelib.getUnprotectedCsum().toUpperCase();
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
    public void displayCRC32MemoryChangeWarning(){
        if(tglCSM.isSelected()){
            sharedData.setStatusMessage(Color.BLUE, "Memory Updated: CRC32 checksum value is based on the loaded hex file.", true);
        }
    }
    /**
     * A memory reload event is sent only when the chip memory window exists as a ChipMemoryView.
     * The lookup and event run on the Swing thread.
     */
    private void updateMemoryWindow() {
        String PREFERRED_ID = "chipMemoryView";
        SwingUtilities.invokeLater(() -> {
            TopComponent tc = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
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

    /**
     * Shows "Updating..." and then the device checksum in upper case. A value shorter than four
     * characters is padded: "0" becomes "0000" and "1F" becomes "01F", while "N/A" is left as is.
     * In CRC32 mode the value is replaced by the CRC32 of the file named in the hex label, or
     * "N/A" when no hex is loaded. Any exception shows "NA".
     */
    public void checksum() {
        try {
            txtCsm.setText(" Updating...");
            String devCsum = ipelib.getChecksum().toUpperCase();
            // pad short checksums with leading zeros for display
            if (!devCsum.equals("N/A")) {
                if (devCsum.length() < 4) {
                    if (devCsum.equals("0")) {
                        devCsum = "0000";
                    } else {
                        devCsum = "0" + devCsum;
                    }
                }
            }
            if (tglCSM.isSelected()) {
                if (sharedData.gethexLoaded()) {
                    devCsum = ipelib.getcrc32FileChecksum(new File(lblHexBrowse.getText()));
                } else {
                    devCsum = "N/A";
                }
            }
            txtCsm.setText(devCsum);
            // The unprotected checksum row is refreshed together with the main checksum.
            syncOnNavigation();
        } catch (Exception chksum) {
            txtCsm.setText("NA");
            System.out.println("Exception: In the checksum");
        }

    }

    /**
     * The EEPROM checksum goes to the status area only when a session is active, "Show.EEChecksum"
     * is on and advanced mode is off. The device name is included in the message.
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

    /**
     * Subscribes to the UI and library notifiers and becomes the callback receiver, which is how
     * update(), login() and logout() are reached.
     */
    private void addObserver() {
        uiNotifier = UINotifier.getUINotifierController();
        uiNotifier.addObserver(this);
        ipeNtfr = IPENotifier.getIPENotifierController();
        ipeNtfr.addObserver(this);
        CallBackNotifier.getCallBackInstance().setNotificationReceiver(this);
    }

    /**
     * With a connected tool, it disconnects the target unless the tool is "none", resets
     * SharedData and the Connect button, disables operations and announces the disconnect. Without
     * a connection, isAVRSAM() devices on a tool that keeps connections, or ARM32BIT devices, only
     * have their status-line tool reset to "NA".
     */
    public void disconnect() {
        if ((ipelib != null) && sharedData.isToolConnected()) {
            if (!toolSelected.equals("none")) {
                // The tool is kept as prevSelectedTool before disconnecting, so a later Connect
                // can see that the user switched tools.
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
            // The tool-specific menu is disabled only when the tool name contains "PM3". A missing
            // receiver's NullPointerException is ignored.
            try {
                if (toolSelected.contains("PM3")) {
                    n.doDisable(CallBackNotifier.NotificationType.PM3_CONNECTION);
                }
            } catch (NullPointerException e1) {
            }
            uiNotifier.notifyToolDisconnected();
        } else {
            if (isAVRSAM()) {
                // This condition reduces to: maintain-connection supported on the tool, or an
                // ARM32BIT device family.
                if (isMaintainConnectionSupportedOnTool() || (picdevicedb.getFamily() == FamilyDefinitions.Family.ARM32BIT && !isMaintainConnectionSupportedOnTool())) {
                    SwingUtilities.invokeLater(() -> {
                        ConnectionStateLine.updateTool("NA");
                    });
                }
            }
        }
    }

    /**
     * Returns false for a null or empty selection, or when the device factory throws for the name.
     * On success it replaces picdevicedb with the factory's entry. The anomaly flag is cleared
     * each call and set only for listed names that fail to load.
     */
    private boolean isValidDeviceString() {
        boolean retVal = true;
        xPICFactory pf;
        doesCrownkingAnamolyThrowsException = false;
        String dev = cmbDevice.getSelectionModel().getSelectedItem();
        if (dev == null) {
            retVal = false;
        } else if (dev.compareToIgnoreCase("") == 0) {
            retVal = false;
        } else {
            try {
                pf = xPICFactory.getInstance();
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
    /**
     * Returns false for empty properties. Otherwise it reports whether the tool-pack options key
     * is present.
     */
    private static boolean isToolPackPropertyAvailable(Properties toolProp) {
        boolean retVal = false;
        if (toolProp.size() > 0) {
            retVal = toolProp.containsKey("toolpack.updateoptions");
        }
        return (retVal);
    }


    /**
     * Function to initialize the New Session and functionality.
     * Creates a new assembly session loading the device DFP and, when it is available for the device,
     * the tool pack release from the core properties.
     * When the session is created and an event is given, the previous device preferences are cleared
     * and the UI (buttons, checksum, hex and SQTP state, memory model) is reset for the new device.
     *
     * @param e ActionEvent
     */
    public void newSession(ActionEvent e) {
        // Stays false if no pack info exists, which leads to the error messages below instead of
        // session setup.
        boolean newSession = false;
        Properties properties = prefsHandler.getCoreProps();
        //Check if the device list is empty
        if(cmbDevice.getItems().size() > 0) {
        try {
            if (PackUtils.getPackUtils().GetPackInfo() != null) {
                packName = PackUtils.getPackUtils().GetPackInfo().getName();
                packVersion = PackUtils.getPackUtils().GetPackInfo().getVersion();
                packVendor = PackUtils.getPackUtils().GetPackInfo().getVendor();
                if (!packName.isEmpty() && !packVersion.isEmpty() && !packVendor.isEmpty()) {
                    // A tool pack is passed to the session only when the options key exists and a
                    // release is found with no reason-not-found. Otherwise the session is created
                    // with only the device pack.
                    if (isToolPackPropertyAvailable(properties)
                            && ipelib.getToolPackRelease(properties, deviceSelected)!=null
                            &&ipelib.getToolPackRelease(properties, deviceSelected).reasonNotFound == null) {
                        newSession = ipelib.createAssemblySession(deviceSelected, packName, packVersion, packVendor,
                                ipelib.getToolPackRelease(properties, deviceSelected).toolPackRelease);
                    }
                    else {
                        newSession = ipelib.createAssemblySession(deviceSelected, packName, packVersion, packVendor,null);
                    }
                }
                else {
                    newSession = ipelib.createAssemblySession(deviceSelected, packName, packVersion, packVendor,null);
                }
                // Status-line tool-pack text is updated whether or not the session was created.
                UpdateToolPackStatus();
            }
                // Every caller shown passes an ActionEvent, so this mainly checks that the session
                // was created before resetting preferences and UI for the new device.
                if (newSession && e != null) {
                    //first clear the device prev preferences
                    try {
                        // Saved core preferences belong to the previous device, so they are
                        // cleared before the option language is built for the new session.
                        prefsHandler.getCorePreferencesInstance().getPreferences().clear();
                        prefsHandler.clearCoreProps();
                    } catch (BackingStoreException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                    //reinitialize the option language for the new session
                    optLangH.initializeOptionLanguage(ipelib.getAssemblySession(), toolID, isEnvLoad, false);

                    // isAVRSAM() devices with a tool present can run operations without pressing
                    // Connect, so the buttons are enabled and the hint icon is shown. All other
                    // devices wait for a connection.
                    if (isAVRSAM() && !cmbTool.getItems().isEmpty()) {
                        hboxCtrlButtons.setDisable(false);
                        if (!hboxBtnConnect.getChildren().contains(iviewConnectHint)) {
                            hboxBtnConnect.getChildren().add(iviewConnectHint);
                        }
                        //update connection status hint
                        SwingUtilities.invokeLater(() -> ConnectionStateLine.updateTool(cmbTool.getValue()));
                    } else {
                        hboxCtrlButtons.setDisable(true);
                        //update connection status hint
                        SwingUtilities.invokeLater(() -> ConnectionStateLine.updateTool("NA"));
                    }

                    // For a device change from an environment load, the environment's options are
                    // kept. Otherwise erase-before-program is forced on and the defaults are
                    // written into the session and saved.
                    if (!isEnvLoad) { //Do not change anything in env load case
                        Properties props = optLangH.getToolProperties();
                        if (props != null) {
                            props.setProperty("programoptions.eraseb4program", "true");    
                        }                        
                        prefsHandler.setCoreProps(props);
                        // save the option values into project and update the session
                        optLangH.setToolPropertiesIntoSession();
                        prefsHandler.saveCorePreferences();
                    }
                    
                    //Do it after the optLangH.setToolPropertiesIntoSession();
                    tglCSM.setSelected(false);
                    lblCSM.setText("Checksum:");
                    lblCSM.setTooltip(sharedData.setToolTipText("Checksum value for the device with current memory contents"));   
                    // isAVRSAM() and SEE/SST devices start in CRC32 mode, other devices in
                    // checksum mode. This comes after the session properties are set so checksum()
                    // below uses the new mode.
                    if (isAVRSAM() || isSEESST()) {
                        tglCSM.setSelected(true);
                        lblCSM.setText("CRC32:");
                        lblCSM.setTooltip(sharedData.setToolTipText("CRC32 value of the currently loaded hex file"));  
                    }
                    /*create the xpic object as soon as the session is created, as this db is used further below
                     */
                    picdevicedb = ipelib.getXPICDeviceInfo();
                    //disable the operations that the device or tool does not support
                    btnErase.setDisable(isHCS() || isSEESST());
                    btnBlank.setDisable(isHCS() || isSEESST() || checkForNEdbgTool() || isAVRSAM());

                    btnRead.setDisable(isHCS()); //No read for HCS devices
                    btnVerify.setDisable(isHCS() || checkForNEdbgTool());
                    //SQTP import is not available for SEE SST devices
                    if(isSEESST()) {
                        btnSQTPBrowse.setDisable(true);
                    }
                    else if((Boolean.parseBoolean(userPreferences.get("Allow Import SQTP", "false"))) && (!Boolean.parseBoolean(userPreferences.get("advMode", "false")))) {
                        btnSQTPBrowse.setDisable(false); 
                    }
                    else if (!Boolean.parseBoolean(userPreferences.get("Allow Import SQTP", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
                        btnSQTPBrowse.setDisable(true);
                    }
                    else {
                        btnSQTPBrowse.setDisable(false);
                    }
                    // notify about the device change
                    uiNotifier.changeDevice(deviceSelected);
                    // The device-change event is raised on the Swing thread for the memory views
                    // and other listeners.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            ChangeEventHandler.DeviceChangeListener devChangeListener = evtH.getDeviceChangeListener();
                            PropertyChangeEvent event = new DeviceChangeEvent(e);
                            devChangeListener.stateChanged(event);
                        }
                    });
                    UpdateToolPackStatus();
                    //Once a new session is created, reset the hex file and disable the hex clear link
                    lblHexBrowse.setText("Click on browse to select a hex file");
                    hlinkClearHex.setDisable(true);
                    sharedData.sethexLoaded(false);
                    checksum();                   
                    unloadSQTPFile();
                    ipelib.createSQTPEnvironmentSession();
                    isEnvLoad = false;
                    sharedData.setEnvLoaded(false);
                    //update connection status hint
                    SwingUtilities.invokeLater(() -> ConnectionStateLine.setEnvironment("NA"));                           
                    // Partitioned devices show the memory-model row, selecting index 0 for UNIFIED
                    // mode or index 1 otherwise. A change of selection fires the memory-model
                    // listener, which calls partitionSelection().
                    if (!picdevicedb.getIDOntoPartition().isEmpty()) {
                        adjustUIforPartitionedDev(true);
                        getProgramActivePartition();
                        if (m_MemoryPartitionMode == MultiPartition.MODE.UNIFIED) {
                            cmbMemModel.getSelectionModel().select(0); //Update during new session and partitioned device is selected.
                        } else {
                            cmbMemModel.getSelectionModel().select(1); //Update during new session and partitioned device is selected.
                        }
                    } else {
                        adjustUIforPartitionedDev(false);
                    }

                    // The device goes into the recent list and its pack is recorded before
                    // preferences are saved, so the next start can restore both.
                    validateDeviceAgainstUsedList(deviceSelected);
                    prefsHandler.saveUserPreferences();
                    
                    btnApply.setDisable(true); //Disable the apply button once the new session is successful.
                    displayEEPChecksum();
                    // For isAVRSAM() devices the tool handling runs again, because their Connect
                    // and operation states depend on the tool's maintain-connection support.
                    if(isAVRSAM())
                        toolSelection(new ActionEvent());
                }              

                // A false result means no session was created: a missing pack, or the library
                // refused the device. The status shows the error and a hint to install the pack.
                if (newSession == false) {
                    sharedData.setStatusMessage(Color.RED, "Error in loading session for device - " + cmbDevice.getSelectionModel().getSelectedItem());
                    sharedData.setStatusMessage(Color.BLUE, "Resolution : Install DFP for " + cmbDevice.getSelectionModel().getSelectedItem() + " from Pack Manager");
                } else {
                    CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
                    // Menu items under NotificationType.NONE follow whether the library reports a
                    // device ID for this device.
                    if (ipelib.isDeviceID()) {
                        cbn.doEnable(CallBackNotifier.NotificationType.NONE);
                    } else {
                        cbn.doDisable(CallBackNotifier.NotificationType.NONE);
                    }
                    handleMenuItems();
                }
                updatePluginBoard();
                //Load Power, Memory models scenes only once.
                if(arePwrMemSettingsLoaded == false) {
                    loadPwrMemAndSettingsScenes();
                }
            } 
            catch (Exception ex) {
                sharedData.setStatusMessage(Color.RED, "Device/ Tool support error. Please change device/ tool and try Apply again.");
                btnApply.setDisable(true); //Disable the apply button after the error
            }
        }
    }

    /**
     * Adds an Alt-key mnemonic for the button to the scene of the Write button. If that scene is
     * not yet set, nothing is added, so the caller must wait until the pane is shown.
     */
    public void setButtonALTShortcutKeys(Button btn,KeyCode keyCode){

        Scene currentScene =  btnWrite.getParent().getScene();

        if(currentScene!=null){
            KeyCombination kc = new KeyCodeCombination(keyCode,KeyCombination.ALT_ANY);
            Mnemonic mn = new Mnemonic(btn, kc);
            currentScene.addMnemonic(mn);
        }
    }

    /**
     * Alt+F5 to Alt+F9 trigger Write, Erase, Read, Verify and Blank check, in that order.
     */
    public void setDevicePanelShortcutKeys(){
        setButtonALTShortcutKeys(btnWrite, KeyCode.F5);
        setButtonALTShortcutKeys(btnErase, KeyCode.F6);
        setButtonALTShortcutKeys(btnRead, KeyCode.F7);
        setButtonALTShortcutKeys(btnVerify, KeyCode.F8);
        setButtonALTShortcutKeys(btnBlank, KeyCode.F9);
    }

    /**
     * Connects to the selected tool in a background task, or disconnects when already connected.
     */
    private void connect_event() {
    	// The match is case sensitive, so "Connect" starts a connection while "Disconnect" goes to
    	// the else branch.
    	if(btnConnect.getText().contains("Connect")) {
    		// Connects on a background Task. It creates a debugger session for the tool, pushes
    		// the options, prints versions, and connects the target. On success the UI changes run
    		// through runLater. On any failure the controls are restored and a disconnect is
    		// queued on the FX thread.
    		Task t1 = new Task() {
            @Override
            protected Object call() throws Exception {
                CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();

                // Disable btn_connect
                btnConnectDisableState.set(true);
                toolConnectInProgress.set(true);
                opInProgress_handleSQTPBrowse(true);
                opInProgress_disableClearHexElement(true);
                opInProgress_disableClearSQTPElement(true);                
                cbn.doDisable(CallBackNotifier.NotificationType.TOOL_CONNECTION);
                // The plug-in board setting is applied to the session before the debugger session
                // uses it.
                updatePluginBoard();

                // Create the debugger session
                if(ipelib.createDebuggerSession(toolSelected)){
                    // push property changes
                    optLangH.setToolPropertiesIntoSession();

                    // Get comm interface version
                    displayCommversion();

                    // Get DFP version
                    displayDFPversion();

                    // Connect to the target
                    if(ipelib.ConnectTarget()) {
                    	// A tool entry whose name contains "COM" is a serial connection, so the SD
                    	// card interface from the session is asked to open it.
                    	if(cmbTool.getValue().contains("COM")) {
                    		SDCardInterface sdc=sharedData.getIPELibs().getAssemblySession().getLookup().lookup(SDCardInterface.class);
        	    	        sdc.PM3SerialConnection();
                    	}          	
                        sharedData.setConnectedToolName(cmbTool.getValue());
                        sharedData.setToolConnected(true);
                        
                        Platform.runLater(() ->{
                            btnConnectDisableState.set(false);
                            toolConnectInProgress.set(false);
                            btnConnect.setText("Disconnect");
                            
                            // Enable the Hex and SQTP clear and browse links once connected to the tool
                            updateBufferChecksumButtonState();
                            opInProgress_handleSQTPBrowse(false);
                            opInProgress_disableClearHexElement(false);
                            opInProgress_disableClearSQTPElement(false);                             
                            
                            // With "Assert.hexfile" on outside advanced mode, operations open only
                            // if a hex file is loaded. Otherwise any connection enables them.
                            if((Boolean.parseBoolean(userPreferences.get("Assert.hexfile", "false"))) && (!Boolean.parseBoolean(userPreferences.get("advMode", "false")))) {
                            	if(sharedData.gethexLoaded()) {
                            		hboxCtrlButtons.setDisable(false);
                            	} else {
                            		hboxCtrlButtons.setDisable(true);
                            	}
                            } else {
                            	hboxCtrlButtons.setDisable(false);
                            }
                            //Update the checksum after connection
                            displayEEPChecksum();
                            SwingUtilities.invokeLater(() -> {                                      
                            	// Enable the tool connection menu items
                            	cbn.doEnable(CallBackNotifier.NotificationType.TOOL_CONNECTION);
                                disablePM3Menu();
                                //update connection status hint
                                ConnectionStateLine.updateTool(cmbTool.getValue());
                                
                            });
                        });

                        // populate menu items
                        handleMenuItems();

                        // notify others about tool connection
                        uiNotifier.notifyToolConnected();
                    }
                    else{
                        //Enable btn_connect
                        toolConnectInProgress.set(false);
                        btnConnectDisableState.set(false);
                        opInProgress_handleSQTPBrowse(false);
                        cbn.doEnable(CallBackNotifier.NotificationType.TOOL_CONNECTION);
                        handleMenuItems();
                        Platform.runLater(() ->{
                            disconnect();
                        });
                    }
                }
                else{
                    //Enable btn_connect
                    toolConnectInProgress.set(false);
                    btnConnectDisableState.set(false);
                    opInProgress_handleSQTPBrowse(false);
                    cbn.doEnable(CallBackNotifier.NotificationType.TOOL_CONNECTION);
                    handleMenuItems();
                    Platform.runLater(() ->{
                        disconnect();
                    });
                }
                // The navigator refreshes the PM5 pages after every connect attempt, whether it
                // succeeded or not.
                navFxController = sharedData.getNavigatorController();
                if(navFxController != null) {
                    navFxController.refreshPM5Navigation();
                }
                return null;
            }
    		};
    		
    		// Any earlier binding is removed before binding the spinner's visibility to this
    		// task's running state.
    		toolProgIndctr.visibleProperty().unbind();
    		toolProgIndctr.visibleProperty().bind(t1.runningProperty());
    		
    		Thread th = new Thread(t1);
    		th.start();
    	} else {
    		disconnect();
    	}
    }
   

    /**
     * Function to update the tool list.
     * Recreates the tool combo box contents from the tool list enumerated by the IPE Library.
     * If the selected tool is no longer listed, the tool is disconnected. When no tools are left,
     * the tool selection and options are reset to their defaults.
     *
     * @param toolList ArrayList<String> list of tools available during tool polling thread
     */
    public void updateToolList(ArrayList<String> toolList)
    {       
    	// Stores the new tool list on the caller's thread and applies it on the FX thread. If the
    	// chosen tool is gone it disconnects. It then rebuilds the combo, restores the selection,
    	// and sets Connect and operation states. With no tools left it returns options and tool id
    	// to their defaults.
    	CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
        if (toolList!=null) {
            updatedToolList=toolList;
            //check if there are no tools
            if (updatedToolList.size()==0) {
                toolSelected = "PM3PlatformTool"; //reset the tool names
            }
            Platform.runLater(() ->
            {
                // Check if the connected tool is still in the updatedToolList          
				if ((!updatedToolList.contains(toolSelected))&& !cmbTool.getItems().isEmpty()) {
                    // If the connected tool is unplugged, disconnect from the device
                    prevSelectedTool=toolSelected;
                    sharedData.setNameofTheToolSelected(toolSelected);
                    sharedData.setCompleteToolName("");
                    disconnect();
                    progBar.setVisible(false);
                }

                btnBlank.setDisable(checkForNEdbgTool() || isAVRSAM());
                btnVerify.setDisable(checkForNEdbgTool());
                toolCmbData.clear();

                //Add the tools to this combo box
                for (String str : updatedToolList){
                	toolCmbData.add(str);
                }
                        
                cmbTool.setItems(toolCmbData);
              
                if(!toolCmbData.isEmpty()) {
                    btnConnectDisableState.set(false);
                } else {
                    //no tools are present: reset the tool selection and options to defaults
                     initializeLight();
                    // No tools and an active session. Preferences are cleared and the options
                    // reset for the default tool, or for a fixed default tool when the device is
                    // isAVRSAM(). Erase-before-program is turned on, the result is saved, and a
                    // disconnect is announced.
                    if(ipelib.CheckAssemblySessionActive()) {
                        Properties props;
                        // update menu items
                        handleMenuItems();

                      if (isAVRSAM()) { //for AVR SAM set the toolselection as PK5
                        sharedData.setIDofTheToolSelected("PK5Tool");
                        sharedData.setNameofTheToolSelected("PICkit 5");
                      }
                      else {
                        sharedData.resetToolIDToDefault();
                        sharedData.resetNameOfTheToolToDefault();
                      }

                        // 1. clear the tool prev preferences
                        try {
                            prefsHandler.getCorePreferencesInstance().getPreferences().clear();
                        } catch (BackingStoreException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                       
                        // 2. Update the options panel to default values.
                        optLangH.initializeOptionLanguage(ipelib.getAssemblySession(),sharedData.getIDofTheToolSelected(),isEnvLoad,true);
                        props = optLangH.getToolProperties();

                        // 3. save the option values into project and update the session
                        optLangH.setToolPropertiesIntoSession();
                        props.setProperty("programoptions.eraseb4program", "true");
                        prefsHandler.setCoreProps(props);
                        prefsHandler.saveCorePreferences();
                        uiNotifier.notifyToolDisconnected();
                    }

                }
                try {
                    // The previous tool is selected again when still listed. Otherwise the first
                    // entry is selected, and "none" also selects the first entry. The catch
                    // repeats this against the raw tool list if the combo throws.
                    if (!toolSelected.equals("none") ) { //when IPE in disconnect state selected tool is none
                            if( toolCmbData.contains(toolSelected)) {        
                                    if(cmbTool != null && cmbTool.getSelectionModel() != null){
                                            cmbTool.getSelectionModel().select(toolSelected);       
                                    }
                            }
                            else {
                                 if(cmbTool != null && cmbTool.getSelectionModel() != null && cmbTool.getItems() != null &&  !cmbTool.getItems().isEmpty()) {
                                    cmbTool.getSelectionModel().select(cmbTool.getItems().get(0));
                                 }
                           }  
                    }               	
                    else {
                                if(cmbTool != null && cmbTool.getSelectionModel() != null && cmbTool.getItems() != null &&  !cmbTool.getItems().isEmpty()) {
                                    cmbTool.getSelectionModel().select(cmbTool.getItems().get(0));
                                }
                    } 
                }
                catch (NullPointerException | IndexOutOfBoundsException npe)
                    {
                        if(updatedToolList.contains(toolSelected)) {        
                                if(cmbTool != null && cmbTool.getSelectionModel() != null){
                                        cmbTool.getSelectionModel().select(toolSelected);       
                                }
                        }
                        else {
                            if(updatedToolList.size() > 0 && cmbTool != null && cmbTool.getSelectionModel() != null && cmbTool.getItems() != null &&  !cmbTool.getItems().isEmpty()) {
                                    cmbTool.getSelectionModel().select(cmbTool.getItems().get(0));
                            }
                       }     
                    }
             
                //update hint image connect
                if (cmbTool.getItems().isEmpty() || !btnConnect.getText().equals("Disconnect")) {
                	hboxCtrlButtons.setDisable(true);
                	if (cmbTool.getItems().isEmpty()) {
                		btnConnectDisableState.set(true);
                		btnConnect.setVisible(true);
                		//update pm3 menu items
                		cbn.doDisable(CallBackNotifier.NotificationType.CHIPERASE_DEVICEACTIONS);
                		if(hboxBtnConnect.getChildren().contains(iviewConnectHint)) {
                			hboxBtnConnect.getChildren().remove(iviewConnectHint);
                		}
                	} 
                	else if (isAVRSAM() && ! doNotAllow) {
                            if((Boolean.parseBoolean(userPreferences.get("Assert.hexfile", "false"))) && (!Boolean.parseBoolean(userPreferences.get("advMode", "false")))) {
                                    if(!lblHexBrowse.getText().contains("Click on browse to select")) {
                                            hboxCtrlButtons.setDisable(false);
                                    } else {
                                            hboxCtrlButtons.setDisable(true);
                                    }
                            } else {
                                    hboxCtrlButtons.setDisable(false);
                            }
                    } else {
                            hboxCtrlButtons.setDisable(true);
                    }
                } else {
                    hboxCtrlButtons.setDisable(false);                   
                }
            });
        }
    }
    
    /**
     * Function to update the device list.
     * re create the new device list.
     * @param deviceList 
     * List of devices to be updated in the device combo box
     */

    public void updateDeviceList(ArrayList<String> deviceList)
    {         
        // A null list is ignored. Otherwise selection and items are cleared, the combo gets the
        // refilled list and the first device is selected, which fires the device selection
        // listener.
        if (deviceList!=null) {
            tempDeviceList = deviceList;
            deviceCmbData.clear();
            cmbDevice.getSelectionModel().clearSelection();
            cmbDevice.getItems().clear();
            cmbDevice.setValue(null);
            tempDeviceList.stream().forEach((tempDeviceList1) -> {
                deviceCmbData.add(tempDeviceList1);
            });
            cmbDevice.setItems(deviceCmbData);
            cmbDevice.getSelectionModel().selectFirst();
        }
    }

    /**
     *
        Function to update the family list.
     */

    public void updateFamilyList(ArrayList<Object> familyList)
    {
        // A null list is ignored. After refilling, "All Families" is selected by value when the
        // list contains it.
        if (familyList!=null) {
            tempFamilyList = familyList;
            familyCmbData.clear();
            cmbFamily.getSelectionModel().clearSelection();
            cmbFamily.getItems().clear();
            tempFamilyList.stream().forEach((tempFamilyList1) -> {
                familyCmbData.add(tempFamilyList1);
            });
            cmbFamily.setItems(familyCmbData);
            cmbFamily.getSelectionModel().select("All Families");
        }
    }

    /**
     * Dispatches notifications. IPENotifier brings tool lists, memory changes and fuse or device
     * read requests. UINotifier brings device, hex, SQTP, tool, partition and pack events. String
     * array arguments are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof String[]) {
            //do nothing
        } else if (o instanceof IPENotifier) {
            // Any argument from IPENotifier other than a String array is cast to NotifyData, so
            // that notifier must only send NotifyData here.
            NotifyData nData = (NotifyData) arg;
            if ((nData != null) && (nData.m_eOperation == IPENotifier.Operation.ID_TOOL_NOTIFY)) {
                updateToolList(nData.toolArrayList);
            }
            if (nData != null) {
                // After a memory change on a partitioned device, the combo follows the library's
                // partition state: index 1 when partitioned, 0 when not. The selection change then
                // fires the memory-model listener.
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
                
                // readTarget() starts its Task and returns at once, so the "Read_Device_Memory"
                // property is stored on the session right away, not after the read finishes.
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

            // A device change from elsewhere selects the named device, marks it as an environment
            // load and fires Apply, which follows the same path as a user clicking Apply.
            if (eventType == EventType.DEVICE_CHANGE) {
                cmbDevice.getSelectionModel().clearSelection();
                cmbDevice.getSelectionModel().select(ipeEvent.getSelectedDeviceName());
                isEnvLoad = true;
                toolID = sharedData.getIDofTheToolSelected();
                btnApply.fireEvent(new ActionEvent());
                disablePM3Menu();
            }
            // The hex and SQTP labels, links and flags go back to placeholders. With
            // "Assert.hexfile" on outside advanced mode, operations are disabled until a new file
            // loads.
            if (eventType == EventType.CLEAR_MEMORY) {
                lblHexBrowse.setText("Click on browse to select a hex file");
                hlinkClearHex.setDisable(true);
                sharedData.sethexLoaded(false);
                if (Boolean.parseBoolean(userPreferences.get("Assert.hexfile", "false")) && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
                    hboxCtrlButtons.setDisable(true);
                }
                lblSQTPBrowse.setText("Click on browse to select a SQTP file");
                hlinkClearSqtp.setDisable(true);
                sharedData.setIsSQTPAdded(false);
            }
            // Any images already loaded are cleared and views notified before the file from
            // SharedData is loaded through loadHexFromMenu().
            if (eventType == EventType.HEX_LOAD) {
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
                ArrayList<String> list = new ArrayList<>();
                list.add(sharedData.getFileObject().getPath());
                loadHexFromMenu(list);
            }
            // With an SQTP file marked as added, that path is loaded. The "no_sqtp" path means
            // unload. Anything else opens the file chooser.
            if (eventType == EventType.SQTP_LOAD) {
                if (sharedData.isSQTPAdded()) {
                    loadSQTPFile(new File(sharedData.getSQTPFilePath()));
                } else if (sharedData.getSQTPFilePath() == "no_sqtp") {
                    unloadSQTPFile();
                } else {
                    loadSQTPFile();
                }
            }

            // A connection request always disconnects first, so connect_event() sees the Connect
            // text and starts a new connection.
            if (eventType == EventType.TOOL_CONNECT_REQUEST) {
                disconnect();
                connect_event();
            }
            // A tool chosen elsewhere: stored preferences are cleared, the options are rebuilt for
            // the new tool id, and Verify, Blank, tool-pack status and the PM3 menu are updated.
            // User preferences are read again from the handler.
            if (eventType == EventType.TOOL_SELECTION) {
                CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();

                try {
                    prefsHandler.getCorePreferencesInstance().getPreferences().clear();
                } catch (BackingStoreException ex) {
                    MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
                }
                optLangH.initializeOptionLanguage(ipelib.getAssemblySession(), sharedData.getIDofTheToolSelected(), isEnvLoad, true);
                btnVerify.setDisable(checkForNEdbgTool());
                btnBlank.setDisable((checkForNEdbgTool() || isAVRSAM()) ? true : false);
                UpdateToolPackStatus();
                disablePM3Menu();
                userPreferences = PreferencesHandler.getSingletonInstance().getUserPreferencesInstance().getPreferences();

                // With "releasefromreset" on, the session is rebuilt for the same device and the
                // hold-in-reset menu action is enabled.
                if (Boolean.parseBoolean(userPreferences.get("releasefromreset", "false"))) {
                    ipelib.createAssemblySession(ipelib.getAssemblySession().GetDeviceName());
                    cbn.doEnable(CallBackNotifier.NotificationType.CHANGEMODE_TO_HOLDINRESET);
                }
            }
            // The serial port entry is added to the tool list if missing and selected, which fires
            // the tool listener and starts a new session.
            if (eventType == EventType.PM3_SERIAL_CONNECTION) {

                String pm3ComPort = sharedData.getPM3SerialString();
                if (!cmbTool.getItems().contains(pm3ComPort)) {
                    cmbTool.getItems().add(pm3ComPort);
                }
                cmbTool.getSelectionModel().select(pm3ComPort);
            }

            // The label lists file names without folders, each followed by ";". For example
            // "/a/x.hex;/b/y.hex" shows "x.hex;y.hex;".
            if (eventType == EventType.MULTI_HEX_LOAD) {
                StringBuilder files = new StringBuilder();
                String[] tokens = sharedData.getMultiHexPathString().trim().split(";");
                for (String token : tokens) {
                    if (token.length() > 0) {
                        File file = new File(token);
                        files.append(file.getName()).append(";");
                    }
                }
                RecreateAssemblyIfMultiPartitions();
                loadHexFromMenu(sharedData.getHexList());
                lblHexBrowse.setText(files.toString());
                hlinkClearHex.setDisable(false);
            }

            // A different device pack is already set, so a new session loads it and the status
            // line then shows its name and version.
            if (eventType == EventType.DEVICE_PACK_SWITCH) {
                newSession(new ActionEvent());
                SwingUtilities.invokeLater(() -> {
                    String packInfo = PackUtils.getPackUtils().GetPackInfo().getName() + " " + PackUtils.getPackUtils().GetPackInfo().getVersion();
                    ConnectionStateLine.UpdatePackDetail(packInfo);
                });
            }

            // The choice is stored per tool id: the version string for a specific pack, otherwise
            // "latest". initializeIPE() reads it back. The session is rebuilt with the tool pack
            // when a release is found.
            if (eventType == EventType.TOOL_PACK_SWITCH) {
                Properties properties = prefsHandler.getCoreProps();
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
     * The status line and SharedData show "NA" for the tool id "j32" and for Gen3 tool variants.
     * Otherwise they show the specific version when that option and a version are stored, or
     * "Latest".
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
    
    /**
     * Key handling for the editable device combo. Shift+Home and Shift+End select all text.
     * Letters and digits filter the list and show it, snapping to an exact match, ignoring case.
     * Backspace filters again, or clears the selection at the start of the text. Delete clears the
     * selection and disables Apply. Escape keeps listed names and enables Apply for unlisted text.
     */
    @FXML
    private void deviceSelection(KeyEvent evt) {
        final TextField cmbField = cmbDevice.getEditor();
        KeyCode code = evt.getCode();
        CallBackNotifier.getCallBackInstance();
        if (keyShiftHome.match(evt) || keyShiftEnd.match(evt)) {
            cmbField.selectAll();
            return;
        }
        if (code == KeyCode.ESCAPE) {
            String text = cmbField.getText();
            // Text that matches a listed device has its Escape consumed, so the combo keeps the
            // name. Unlisted text enables Apply instead.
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
                // When the typed text equals a device name ignoring case, the editor takes the
                // listed spelling and moves the caret to the end. For example "pic16f" becomes
                // "PIC16F" if that entry exists.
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
     * If the new text extends the previous non-empty text, only the current results are searched.
     * For example "16" after "1" narrows the earlier results, while "2" after "16" restarts from
     * originalItems. Apply is disabled when nothing matches.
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
        btnApply.setDisable(bufferList.size() == 0);
        previousValue = filter;
    }
    
    /**
     * Keeps the items containing the filter text in any case, in their original order. For example
     * "f8" keeps "PIC16F84" but not "PIC18F2".
     */
    private ObservableList<String> readFromList(String filter, ObservableList<String> originalList) {
        ObservableList<String> filteredList = FXCollections.observableArrayList();
        originalList.stream().filter((item) -> (item.toLowerCase().contains(filter.toLowerCase()))).forEachOrdered((item) -> {
            filteredList.add(item);
        });
        return filteredList;
    }
    
    /**
     * A null file does nothing. PIC32 files that are not user-ID SQTP first show a modal
     * byte-order dialog. A result of 0 loads with the chosen order, -1 counts as an error, and any
     * other value skips the load with no message. The library's result then sets the label, link
     * and status.
     */
    private void loadSQTPFile(File selectedF) {
        SQTPEnvironment.SQTPError error = null;
        if (selectedF != null) {
            sharedData.setStatusMessage(Color.BLACK, "Loading SQTP file. Please wait...");
            userPreferences.put("last-visited-directory", selectedF.getParent());
            if (picdevicedb.getFamily() == FamilyDefinitions.Family.PIC32 && !ipelib.isUserIDSQTP(selectedF.getPath())) {
                FXMLLoader ldr = new FXMLLoader();
                ldr.setLocation(this.getClass().getResource("/com/microchip/mplab/ipe/ui/device/SQTPByteOrder.fxml"));
                Parent root = null;
                try {
                    root = (Parent) ldr.load();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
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
            if (null != error) {
                switch (error) {
                    case SUCCESS:
                        try {
                            // Only SUCCESS updates the label, clears the exhausted flag and
                            // registers the label and clear link in SharedData. Every error keeps
                            // the previous file.
                            lblSQTPBrowse.setText(selectedF.getCanonicalPath());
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
    
    /**
     * The chooser starts in the last visited folder and shows only ".num" files. Browse is
     * disabled while the dialog is open, and a cancelled dialog passes null, which loads nothing.
     */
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
    
    /**
     * Opens a modal dialog built on a panel that reads buffer checksums from the library, with
     * only a Close option. A missing icon is ignored, and any other failure is reported in the
     * status area.
     */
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
    
    /**
     * Re-applies the user-mode rules on the FX thread: the Read button preference, hex gating, the
     * SQTP browse rule, and the program count limit. Menu items are then updated. For example, a
     * limit of 100 with 100 passes disables operations outside advanced mode.
     */
    @Override
    public void logout() {
        Platform.runLater(() -> {
            if (Boolean.parseBoolean(userPreferences.get("Remove Read Button", "false"))) {
                hboxCtrlButtons.getChildren().remove(btnRead);
            } else if (!hboxCtrlButtons.getChildren().contains(btnRead)) {
                hboxCtrlButtons.getChildren().add(1, btnRead);
            }
            if (Boolean.parseBoolean(userPreferences.get("Assert.hexfile", "false"))) {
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
                long limit = Long.parseLong(userPreferences.get("Limit Program Count value", "0").trim());
                long current = Long.parseLong(lblPassCount.getText().trim());
                if (current >= limit && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
                    hboxCtrlButtons.setDisable(true);
                }
            }
        });
        handleMenuItems();
    }


    /**
     * Advanced login puts Read back. Operations are enabled for an isAVRSAM() device with a
     * supported tool present, or when a tool is connected. SQTP browse opens for every family
     * except SEE/SST.
     */
    @Override
    @SuppressWarnings(value = "unchecked")
    public void login() {
        Platform.runLater(() -> {
            if (!hboxCtrlButtons.getChildren().contains(btnRead)) {
                hboxCtrlButtons.getChildren().add(1, btnRead);
            }
            if (isAVRSAM() && !doNotAllow && !cmbTool.getItems().isEmpty() || sharedData.isToolConnected()) {
                hboxCtrlButtons.setDisable(false);
            }
            else {
                hboxCtrlButtons.setDisable(true);
            }

            if (isSEESST()) {
                btnSQTPBrowse.setDisable(true);
            }
            else {
                btnSQTPBrowse.setDisable(false);
            }
        });
        handleMenuItems();
    }

    /**
     * This screen takes no action on these callbacks. It reacts through update(), login() and
     * logout() instead.
     */
    @Override
    public void enable(CallBackNotifier.NotificationType type) {
    }

    @Override
    public void disable(CallBackNotifier.NotificationType type) {
    }

    @Override
    public void hide() {
    }

    @Override
    public void unhide() {
    }

    /**
     * Reads the active partition and mode from program memory. It returns true only when the mode
     * matches the last call but the partition number changed. For example, MULTIPLE with partition
     * 1 then MULTIPLE with 2 gives true, while any change of mode gives false. Both values are
     * stored for the next call.
     */
    public boolean getProgramActivePartition(){
        Assembly current_Session = ipelib.getAssemblySession();
        boolean bActivePartitionChangeOnly = false;
        if(current_Session instanceof Assembly) {
            ProgramMemory mem = current_Session.getLookup().lookup(ProgramMemory.class);
            ConfigurationBits cfg = current_Session.getLookup().lookup(ConfigurationBits.class);
            if ((cfg != null) && (mem != null) && (mem instanceof ProgramMemory)) {
                int partition = mem.GetActivePartition();
                MultiPartition.MODE mode = mem.GetMode();
                if ((mode == m_MemoryPartitionMode) && (partition != m_nMemoryPartitionNumber)) {
                    bActivePartitionChangeOnly = true;
                }
                m_nMemoryPartitionNumber = partition;
                m_MemoryPartitionMode = mode;
            }
        }
        return bActivePartitionChangeOnly;
    }

    /**
     * Applies the chosen tool. A connected session switching tools is disconnected first. The tool
     * id and name come from the library's tool map. Core preferences are cleared for a different
     * tool id, a debugger session is created, and support, JTAG and Connect state are checked
     * again. Options with erase-before-program on are pushed and saved, and listeners are told
     * about the change.
     */
    @FXML
    private void toolSelection(ActionEvent e) {
                CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
                 // A null selection while connected throws here. The catch leaves the connection
                 // and toolSelected as they were.
                 if (sharedData.isToolConnected()) {
                     try {
                         if (!cmbTool.getSelectionModel()
                            .getSelectedItem().equals(toolSelected)
                            &&
                            !(toolSelected.equals("none"))
                         )
                         {
                             disconnect();
                             toolSelected = cmbTool.getValue();
                         }
                     }
                        // if user unselects the cmbTool, selectionModel.getSelectedItem returns null
                     catch (NullPointerException e1) { }
                 }
                 else {
                     toolSelected = cmbTool.getValue();
                     if (toolSelected == null) {
                         toolSelected = "none";
                     }
                 }

                // A name missing from the tool map throws a NullPointerException. The empty catch
                // then skips everything up to the final JTAG check.
                try {
                 toolID = ipelib.getToolsMap().get(toolSelected).getToolID();
                 String toolName = ipelib.getToolsMap().get(toolSelected).getToolName();
                 // store complete tool name, id and name of the selected tool
                sharedData.setCompleteToolName(toolSelected);
                sharedData.setIDofTheToolSelected(toolID);
                sharedData.setNameofTheToolSelected(toolName);

                ipelib.setPlatformMeta(toolID);
                String toolIdInPrefs = corePreferences.get("tool.id", "");

                // clear core preferences if a new tool is selected
                if (!toolIdInPrefs.equalsIgnoreCase(toolID) || toolIdInPrefs.isEmpty()) {
                    try {
                        prefsHandler.getCorePreferencesInstance().getPreferences().clear();
                        prefsHandler.saveCorePreferences();
                    } catch(BackingStoreException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                    corePreferences.put("tool.id", toolID);
                }
                // if a session is active, create a debugger session for the selected tool
                if (ipelib.CheckAssemblySessionActive()) {
                    ipelib.createDebuggerSession(toolSelected);
                 }

                initializeLight();                
                checkForJTAGDeviceSupport();

                // ARM32BIT devices also take this branch when maintain-connection is not supported, so
                // the condition reduces to AVR/SAM, supported, and either maintain-connection
                // supported on the tool or ARM32BIT.
                if (isAVRSAM() && !doNotAllow && ( isMaintainConnectionSupportedOnTool()
                    || ((picdevicedb.getFamily() == FamilyDefinitions.Family.ARM32BIT) && !isMaintainConnectionSupportedOnTool()) )) {
                 // if the tool is avr/sam and maintainconnection is supported
                    // disable connect button
                    btnConnectDisableState.set(true);
                    if (!hboxBtnConnect.getChildren().contains(iviewConnectHint)) {
                        hboxBtnConnect.getChildren().add(iviewConnectHint);
                    }
                    hboxCtrlButtons.setDisable(false);
                    cbn.doEnable(CallBackNotifier.NotificationType.CHIPERASE_DEVICEACTIONS);
                    SwingUtilities.invokeLater(() -> {
                        ConnectionStateLine.updateTool(cmbTool.getValue());
                    });
                }
                else {
                    if (hboxBtnConnect.getChildren().contains(iviewConnectHint)) {
                        hboxBtnConnect.getChildren().remove(iviewConnectHint);
                    }
                    hboxCtrlButtons.setDisable(true);
                    cbn.doDisable(CallBackNotifier.NotificationType.CHIPERASE_DEVICEACTIONS);
                }

                //save tool id in prefs
                prefsHandler.getCorePreferencesInstance().setPreferencesObj(
                    corePreferences
                );
                // enable erase before program in the tool properties
                Properties props = optLangH.getToolProperties();
                props.setProperty("programoptions.eraseb4program", "true");

                // push the tool properties into the session and save them in preferences
                optLangH.setToolPropertiesIntoSession();
                prefsHandler.setCoreProps(props);
                prefsHandler.saveCorePreferences();

                // notify about tool selection and navigator
                UINotifier.getUINotifierController().notifyToolSelection();
                navFxController = sharedData.getNavigatorController();
                if (navFxController != null) {
                    navFxController.refreshPM5Navigation();
                }
                handleMenuItems();

                } catch (NullPointerException e1) {}
                checkForJTAGDeviceSupport();
    }

    /**
     * Shows the JTAG checkbox only when the tool name contains "Real ICE" and the device lists a
     * plug-in board whose name contains "JTAG". The first such board's display name becomes the
     * checkbox text. A null device or support instance is caught and hides the checkbox.
     */
    private void checkForJTAGDeviceSupport() {
        try {
            if (toolSelected.contains("Real ICE")) {
                String DisplayPluginBoardName = "";
                DeviceSupport devS = null;
                try {
                    devS = DeviceSupport.getInstance();
                } catch (DeviceSupportException ex) {
                    ex.printStackTrace();
                }
                DeviceSupport.PluginBoard[] pluginboards = devS.getPluginBoardsForDevice(
                        cmbDevice.getSelectionModel()
                        .getSelectedItem());

                // Each board before a JTAG match hides the box, and the match shows it and
                // returns. An empty board list leaves the visibility as it was.
                for (DeviceSupport.PluginBoard pluginboard : pluginboards) {
                    if (pluginboard.getName().contains("JTAG")) {
                        DisplayPluginBoardName = pluginboard.getDisplayName();
                        chkJTAGBoard.setVisible(true);
                        chkJTAGBoard.setText(DisplayPluginBoardName);
                        return;
                    }
                    else {
                        chkJTAGBoard.setVisible(false);
                    }
                }
            } else {
                chkJTAGBoard.setVisible(false);
            }
         // in case no device is selected and jtag check is invoked (like in case tool is disconnected)
         // cmbDevice.getSelectedItem() raises nullpointerexception hence catching it
        }catch(NullPointerException np) {
                chkJTAGBoard.setVisible(false);
        }
    }

    /**
     * Keeps the recent list and "EarlierDevice" current. A new name is appended, and when the list
     * already holds 20 the oldest is removed first, so it stays at 20. The device's pack is stored
     * as "name version vendor" for initializeIPE(). An empty name only resets the family to "All
     * Families".
     */
    private void validateDeviceAgainstUsedList(String devName) {
        if (!devName.isEmpty() ) {
            if (pastDevicesList.isEmpty()) {
                pastDevicesList.add(devName);
                userPreferences.put("EarlierDevice", devName);
            }
            else if (pastDevicesList.contains(devName)) {
                userPreferences.put("EarlierDevice", devName);
            }
            else {
                // move out the oldest
                if (pastDevicesList.size() == 20) {
                    pastDevicesList.remove(0);
                }
                pastDevicesList.add(devName);
                userPreferences.put("EarlierDevice", devName);
            }
            prefsHandler.getUserPreferencesInstance().setDevicesList(pastDevicesList);
            userPreferences.put(devName,
                    PackUtils.getPackUtils().GetPackInfo().getName() + " " +
                            PackUtils.getPackUtils().GetPackInfo().getVersion() + " " +
                            PackUtils.getPackUtils().GetPackInfo().getVendor());
            prefsHandler.getUserPreferencesInstance().setPreferencesObj(userPreferences);
        } else {
            cmbFamily.setValue("All Families");
        }
    }

    /**
     * Shows the recent devices and selects "EarlierDevice", or a fixed default name when none is
     * stored. deviceCmbData is reused, so the type-ahead filter also searches this list.
     */
    private void loadRecentDevicesList() {
        deviceCmbData.clear();
        cmbDevice.getItems().clear();

        pastDevicesList.stream().forEach((tempDeviceList1) -> {
            this.deviceCmbData.add(tempDeviceList1);
        });
        this.cmbDevice.setItems(deviceCmbData);
        this.cmbDevice.getSelectionModel().select(userPreferences.get("EarlierDevice", "11AA010"));

    }

    /**
     * "Recently Used" and "All Families" load their lists. Any other item is taken as a family
     * enum: its device names are sorted and deduplicated in a TreeSet, deprecated devices are
     * dropped, the first is selected, and SQTP browse is disabled for SST and SEE families. Lookup
     * failures leave the list empty.
     */
    @FXML
    @SuppressWarnings(value = "unchecked")
    private void familySelection(ActionEvent e) {

        ArrayList<String> deviceList = new ArrayList();

        // The selected item is compared through toString(), because the family combo mixes these
        // two strings with family enum values.
        if (((ComboBox) e.getSource()).getSelectionModel().getSelectedItem().toString().equals("Recently Used")) {
            loadRecentDevicesList();
        } else if (((ComboBox) e.getSource()).getSelectionModel().getSelectedItem().toString().equals("All Families")) {
            updateDeviceList(IPECore.getDeviceList());
            btnSQTPBrowse.setDisable(true);
        } else {
            try {
                DeviceSupport devSupport = DeviceSupport.getInstance();
                FamilyDefinitions.Family selectedFamily = (FamilyDefinitions.Family) (((ComboBox) e.getSource()).getSelectionModel().getSelectedItem());
                cmbDevice.getSelectionModel().clearSelection();
                this.cmbDevice.getItems().clear();
                this.deviceCmbData.clear();
                String[] devices = null;
                try {
                    devices = devSupport.getDeviceNamesInFamily(selectedFamily, "ipe");
                    TreeSet<String> ts = new TreeSet<>();
                    ts.addAll(Arrays.asList(devices));

                    packProvider = PackManagerService.getPackRepoProvider();
                    boolean isDeprecated = false;
                    tempDeviceList.clear();
                    tempDeviceList.addAll(ts);

                    for (String device : tempDeviceList) {
                        try {
                            isDeprecated = packProvider.isDeviceDeprecated(device);
                        }catch(Exception e1) {}
                        if(!isDeprecated) {
                            deviceCmbData.add(device);
                        }
                    }
                    cmbDevice.setItems(deviceCmbData);
                    cmbDevice.getSelectionModel().selectFirst();
                    // enable SQTP Browse unless family selected is seesst or see
                    if (selectedFamily == FamilyDefinitions.Family.SST || selectedFamily == FamilyDefinitions.Family.SEE) {
                        btnSQTPBrowse.setDisable(true);
                    }
                    else {
                        btnSQTPBrowse.setDisable(false);
                    }
                }catch(Exception e1) {
                }
            } catch (DeviceSupportException e1) {

            }
        }
    }

    /**
     * Marks no SQTP as added, clears the file name and restores the placeholder label and disabled
     * clear link. The library's SQTP environment is left as it is.
     */
    private void unloadSQTPFile() {
        sharedData.setIsSQTPAdded(false);
        sharedData.setSQTPFileName("");
        lblSQTPBrowse.setText("Click on browse to select a SQTP file");
        hlinkClearSqtp.setDisable(true); // disable clear hyperlink
    }

    /**
     * Returns false when no device is selected, the tool info is null, the tool map is empty or
     * any call throws. Otherwise it sets the serial number of toolSelected on the provider and
     * asks whether toolInfo's tool id supports the device.
     */
    private boolean getToolSupportedInfo(String toolInfo) {
        boolean isAllowed = false;
        String device = cmbDevice.getSelectionModel().getSelectedItem();
        if (device != null) {

            try {
            // check for tool support for a non-null toolinfo
                if (toolInfo != null) {
                    if (!ipelib.getToolsMap().isEmpty()) {
                        toolSupportProvider.setToolSerialNumber(
                        PlatformMPLABCommStringParser.getSerialNumber(ipelib.getToolsMap().get(toolSelected).getToolSN()));
                        isAllowed = ToolSupportProvider.isSupported(ipelib.getToolIDFromToolInfo(toolInfo), device, "");
                    } // end of if (!ipelib.getToolsMap().isEmpty())
                } // end of if (toolinfo != null)
            }
            catch(Exception ex) {
                MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
            }
        } // end of if (device != null)
        return isAllowed;
    }

    /**
     * With tools listed, doNotAllow becomes the inverse of the selected tool's support and
     * controls Connect and the shared support flag. Unsupported tools also close the settings
     * window. With no tools the support light is cleared and support is assumed.
     */
    private void initializeLight() {
        if (!cmbTool.getItems().isEmpty()) {
            // check whether the selected tool supports the selected device
            doNotAllow = !getToolSupportedInfo(cmbTool.getValue());
            btnConnectDisableState.set(doNotAllow);

        // setting this check in sharedobject so that all uis undergo check for tool support
        // as per this flag
            sharedData.setToolSupportedForTheSelectedDevice(!doNotAllow);

        // close the settings topcomponent if the tool does not support the device
            if (doNotAllow) {
                SwingUtilities.invokeLater(() -> {
                    sharedData.closeTopComponent("IPESettingsTopComponent");
                });
            }
        }
        else {
            iviewDevSupportLight.setImage(null);
            sharedData.setToolSupportedForTheSelectedDevice(true);
        }
    }

    /**
     * Rewrites memory mode and program ranges for the chosen layout on every MultiPartition memory
     * model in the session. It then notifies listeners, reconnects a connected tool and recomputes
     * the checksum. Ranges are hex "start-end" with an inclusive end, so an instruction range of
     * (0x0, 0x2000) becomes "0-1fff".
     */
    private void partitionSelection(String selectedPartition) {
        // query for and retrieve the MemoryModels  in the current session
        Assembly current_Session = ipelib.getAssemblySession();
        Lookup.Result<MemoryModel> mems = current_Session.getLookup().lookupResult(MemoryModel.class);
        xMemoryPartition XMP = picdevicedb.getMainPartition();

        for (Class<? extends MemoryModel> cls : mems.allClasses()) {

            MemoryModel mem = (MemoryModel) current_Session.getLookup().lookup(cls);
            if (mem instanceof MultiPartition) {
                // mem is now the MemoryModel for the "main partition"

                if (selectedPartition.equals("Single Partition")) {
                    ((MultiPartition) mem).SetMode(MultiPartition.MODE.UNIFIED);
                   
                    // Single partition uses the "only" entry of the partition map. When that entry
                    // is missing or its range ends at 0, the ranges stay as they were.
                    optLangH.getToolProperties().setProperty("partition", "1");
                    XMP = (xMemoryPartition) picdevicedb.getIDOntoPartition().get("only");
                    if (XMP != null && XMP.getInstRange().second!=0) {
                        optLangH.getToolProperties()
                            .setProperty("memories.programmemory.ranges",
                            String.format("%x-%x",
                                XMP.getInstRange().first,
                                XMP.getInstRange().second - 1)
                        );
                        optLangH.updateOptionBook();
                    }
                } else if (selectedPartition.equals("Dual Partition")) {
                        //set BTMODE in fboot reg to DUAL
                    long fbootAddr = -1;
                    long btMode = -1;
                    Pair<Long, DCR> dcrr = sharedData.findDCRNamed(XMP, "FBOOT");
                    if (null != dcrr) {
                        sharedData.writeConfigFieldWithOption(dcrr, "BTMODE", "DUAL");
                        for (Bitfield bitfield: dcrr.second.getBitfields()) {
                            String fname = bitfield.getName();
                            if (fname.equalsIgnoreCase("BTMODE")) {
                                fbootAddr = dcrr.first;
                                break;
                            }
                        }
                    }
                    ConfigurationBits config_mem = ipelib
                            .getAssemblySession().lookup(ConfigurationBits.class);
                    // The FBOOT word is read back and written again when it is non-zero, so the
                    // DUAL value is in physical memory before the mode switch.
                    long val = config_mem.GetPhysicalMemory().ReadWord(fbootAddr);
                    if (val != 0) {
                        config_mem.GetPhysicalMemory().WriteWord(fbootAddr, val);
                    }
                    ((MultiPartition) mem).SetMode(MultiPartition.MODE.MULTIPLE);
                    ((MultiPartition) mem).SetActivePartition(2);
                    optLangH.getToolProperties().setProperty("partition", "2");

                    // Ranges come from the "first" and "second" partitions, for example "0-fff,
                    // 1000-1fff". A missing partition leaves its values null.
                    XMP = (xMemoryPartition) picdevicedb.getIDOntoPartition().get("first");

                    Long p1_StartStr = null;
                    Long p1_EndStr = null;
                    Long p2_StartStr = null;
                    Long p2_EndStr = null;

                    if (XMP != null && XMP.getInstRange().second!=0) {
                        p1_StartStr = XMP.getInstRange().first;
                        p1_EndStr = XMP.getInstRange().second - 1;
                    }
                    XMP = (xMemoryPartition) picdevicedb.getIDOntoPartition().get("second");
                    if (XMP != null && XMP.getInstRange().second!=0) {
                        p2_StartStr = XMP.getInstRange().first;
                        p2_EndStr = XMP.getInstRange().second - 1;
                    }
                    optLangH.getToolProperties()
                        .setProperty("memories.programmemory.ranges",
                        String.format("%x-%x", p1_StartStr, p1_EndStr) + ", " + String.format("%x-%x", p2_StartStr, p2_EndStr)
                    );

                    optLangH.getToolProperties()
                        .setProperty("memories.programmemory.ranges.default",
                        String.format("%x-%x", p1_StartStr, p1_EndStr) + ", " + String.format("%x-%x", p2_StartStr, p2_EndStr)
                    );

                    optLangH.updateOptionBook();
                }

                // pass the partition properties to the session
                ipelib.setCorePropertiesInSession(optLangH.getToolProperties());
            }
        }
        // notify device change listeners about the newly selected partition
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ChangeEventHandler.DeviceChangeListener devChangeListener = DeviceFxController.this.evtH.getDeviceChangeListener();
                PropertyChangeEvent event = new DeviceChangeEvent(new ActionEvent());
                devChangeListener.stateChanged(event);
            }
        });

        // A connected tool is reconnected so it uses the new layout. disconnect() sets the button
        // text back to "Connect", so the fired event starts a new connection.
        if (sharedData.isToolConnected()) {
            disconnect();
            btnConnect.fireEvent(new ActionEvent());
        }
        // refresh the checksum for the selected partition
        checksum();
    }
;

    /**
     * Programs on a background Task. It freezes the controls and enforces the program count limit,
     * then requires an active session and an unexhausted SQTP file. It programs either the fuses
     * or the full image and finishes through programTargetFinalSteps() or programFailure(), which
     * update the counters and restore the controls.
     */
    private void programTarget(AVR_SAM_OP ProgramConfiguration) {

        Task t = new Task() {
            @Override
            protected Object call() throws Exception {

                final CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
                //disable tool operations till the program operation is completed
                btnConnectDisableState.set(true);
                toolConnectInProgress.set(true);
                Platform.runLater(() -> hboxCtrlButtons.setDisable(true));
                cbn.doDisable(CallBackNotifier.NotificationType.TOOL_CONNECTION);
                //disable the clear hex button to avoid unseen issues.
                opInProgress_handleSQTPBrowse(true);
                opInProgress_disableClearHexElement(true);
                opInProgress_disableClearSQTPElement(true);

                boolean continuePgm = false;

                // Outside advanced mode, programming stops once the pass count reaches the limit.
                // For example, with a limit of 50 and 50 passes the controls are restored and
                // nothing is programmed. A failure to parse either number ends the task after a
                // status message.
                if (Boolean.parseBoolean(userPreferences.get("Limit Program Count", "false"))) {
                    try {

                        long limit = Long.parseLong(userPreferences.get("Limit Program Count value", "0").trim());

                        if (Long.parseLong(lblPassCount.getText().trim()) >= limit) {

                            if (!Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
                                sharedData.setStatusMessage(Color.RED, "Programming limit set by advanced user has been reached.\n Please login as advanced user to continue", true);
                                Platform.runLater(() -> {
                                    progBar.setVisible(false);
                                    toolConnectInProgress.set(false);
                                    if (!isAVRSAM() || (picdevicedb.getFamily() == FamilyDefinitions.Family.AVR && !isMaintainConnectionSupportedOnTool())) {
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

                    // An SQTP file that ran out earlier blocks programming, which is counted as a
                    // failure.
                    if (bSQTPFileExhausted) {
                        Platform.runLater(() -> {
                            DialogManager.getInstance().showMessageDialog("Program operation has been disabled because SQTP file has exhausted.\nPlease import a new SQTP file.", "SQTP Exhausted");
                        });
                        programFailure(cbn);
                        return null;
                    }
                    displayDFPversion();

                    sharedData.setStatusMessage(Color.BLACK, "Programming...", true);

                    // Fuse-only programming for AVR/SAM configuration requests sends two null
                    // arguments to the library.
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
                        
                        setTemporaryManaulProgramRegionOnlyForSAM(false);
                    }

                    // Queued after the counter update from the final step, and runLater runs tasks
                    // in order, so the total uses the new pass or fail count. For example, 3
                    // passes and 1 fail give " 4".
                    Platform.runLater(() -> {
                        lblTotalCount.setText(" " + String.valueOf(Long.parseLong(lblPassCount.getText().trim()) + Long.parseLong(lblFailCount.getText().trim())));

                        userPreferences.put("total count", String.valueOf(Long.parseLong(lblTotalCount.getText().trim())));

                    });

                     // With "Generate Reports" on, the status line gets the device, the checksum
                     // shown, and the stored pass count.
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
     * Acts only when no hex is loaded and the library uses all executable regions. With true, auto
     * mode becomes manual with program and configuration memory on and boot flash off, and the
     * user is told. With false, auto returns only if this code set manual and the mode is still
     * manual.
     */
    private void setTemporaryManaulProgramRegionOnlyForSAM(boolean isSetManual){
        // override region settings if auto is used and no hex file is loaded
            if (!sharedData.gethexLoaded() && ipelib.useAllExecutableRegions()) {
                Properties props = optLangH.getToolProperties();
                if(props != null){
                    if(isSetManual){
                        String oldMode = props.getProperty("AutoSelectMemRanges");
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
     * Runs after a successful program. It advances the SQTP sequence when a ".num" file is loaded,
     * warns when it runs out, and may block further programming. It plays the tone outside
     * advanced mode when enabled, applies hold-in-reset (on by default) or release-from-reset, and
     * on the FX thread adds 1 to the pass count and restores the controls.
     */
    private void programTargetFinalSteps(CallBackNotifier cbn){
        // The next SQTP sequence is loaded only when the label names a ".num" file. Running out is
        // reported, and with "Disable Operations if No SQTP" on, the exhausted flag is set after
        // the dialog.
        if (lblSQTPBrowse.getText().toLowerCase().endsWith(".num") && (ipelib.loadNextSQTPSequence(lblSQTPBrowse.getText()) == SQTPEnvironment.SQTPError.FILE_EXHAUSTED)) {
            sharedData.setStatusMessage(Color.red, "No more SQTP numbers are available in the selected file.");

            if (Boolean.parseBoolean(userPreferences.get("Disable Operations if No SQTP", "false"))) {

                Platform.runLater(() -> {
                    DialogManager.getInstance().showMessageDialog("Further operations have been disabled because SQTP file has exhausted.\nPlease import a new SQTP file.", "SQTP Exhausted");

                    bSQTPFileExhausted = true;

                });

            }
        }
        if (Boolean.parseBoolean(userPreferences.get("audible.tone", "false"))
                && !Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {

            sharedData.sound(2000, 500, 1.0);
        }
        sharedData.setStatusMessage(Color.BLUE, "Programming complete", true);

        // "holdinreset" defaults to true, so without a stored choice the device is held in reset
        // after programming.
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
            if (!isAVRSAM() || (picdevicedb.getFamily() == FamilyDefinitions.Family.AVR && !isMaintainConnectionSupportedOnTool())) {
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
     * Adds 1 to the fail count and saves it. It then restores the progress bar, Connect (under the
     * same family rule as the other operations), the bound controls, menus and SQTP and hex links
     * on the FX thread.
     */
    private void programFailure(CallBackNotifier cbn) {
        Platform.runLater(() -> {
            lblFailCount.setText(" " + String.valueOf(Long.parseLong(lblFailCount.getText().trim()) + 1));

            userPreferences.put("fail count", String.valueOf(Long.parseLong(lblFailCount.getText().trim())));

            progBar.setVisible(false);
            if (!isAVRSAM() || (picdevicedb.getFamily() == FamilyDefinitions.Family.AVR && !isMaintainConnectionSupportedOnTool())) {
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
     * Shows the stored counters, then handles the unprotected checksum row. Advanced mode fills it
     * and inserts the label and value at index 0 if absent. With "Show.unprotected.checksum" false
     * outside advanced mode the row is removed. Otherwise only the value is refreshed, for example
     * "1A2" becomes "01A2".
     */
    public void syncOnNavigation() {
        lblPassCount.setText(userPreferences.get("pass count", "0"));
        lblFailCount.setText(userPreferences.get("fail count", "0"));
        lblTotalCount.setText(userPreferences.get("total count", "0"));

        if (Boolean.parseBoolean(userPreferences.get("advMode", "false"))) {
            String cpoffVal = ipelib.getUnprotectedCsum().toUpperCase();
            if (!cpoffVal.equals("N/A") && cpoffVal.length() < 4) {
                cpoffVal = ("0".concat(cpoffVal));
            }
            txtCPOffValue.setText(cpoffVal);

            if (!vboxResultLabels.getChildren().contains(lblCPOff) && !vboxResultValues.getChildren().contains(txtCPOffValue)) {
                vboxResultLabels.getChildren().add(0, lblCPOff);
                vboxResultLabels.setPadding(new Insets(0, 15, 0, 0));
                vboxResultValues.getChildren().add(0, txtCPOffValue);
                vboxResultValues.setPadding(new Insets(0, 0, 0, 0));
            }
        } else if (!Boolean.parseBoolean(userPreferences.get("Show.unprotected.checksum", "false"))) {
            if (vboxResultLabels.getChildren().contains(lblCPOff) && vboxResultValues.getChildren().contains(txtCPOffValue)) {
                vboxResultLabels.getChildren().remove(0);
                vboxResultLabels.setPadding(new Insets(15, 15, 0, 0));
                vboxResultValues.getChildren().remove(0);
                vboxResultValues.setPadding(new Insets(15, 0, 0, 0));
            }
        } else {
            String cpoffVal = ipelib.getUnprotectedCsum().toUpperCase();
            if (!cpoffVal.equals("N/A") && cpoffVal.length() < 4) {
                cpoffVal = ("0".concat(cpoffVal));
            }
            txtCPOffValue.setText(cpoffVal);
        }

    }

    /**
     * Loads the options window and adds the tool options pane that the option language builds for
     * "tooloptions" into its "vboxToolOptions" box. The window is shown as application modal
     * without waiting.
     */
    @FXML
    private void showToolProperties() {
        FXMLLoader ldr = new FXMLLoader();
        ldr.setLocation(this.getClass().getResource("/com/microchip/mplab/ipe/ui/opt/OptFxDemo.fxml"));
        Parent root = null;
        try {
            root = ldr.load();
            // The tool options' pane is built anew from the option book, as on the Settings screen.
            AnchorPane toolOptions = (AnchorPane) optLangH.getOptionsBasedOnCategory("tooloptions");
            if (toolOptions != null) {
                ((VBox) ldr.getNamespace().get("vboxToolOptions")).getChildren().add(toolOptions);
            }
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

    /**
     * After confirmation, clears all loaded images and tells the views on the Swing thread.
     * Operations are then re-gated: under "Assert.hexfile" outside advanced mode they stay
     * disabled. Otherwise they open for an isAVRSAM() device with a supported tool present, or for
     * a connected tool.
     */
    @FXML
    private void clearHexSelection(ActionEvent e) {
        // confirm with the user if the hex selection should be cleared
        if (DialogManager.getInstance().showConfirmDialog("Do you wish to continue with this operation? (This will clear all the memory views)",
                "Unload hex")) {
            lblHexBrowse.setText("Click on browse to select a hex file");
            hlinkClearHex.setDisable(true);
            sharedData.sethexLoaded(false);

            ipelib.clearAll();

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
                if (lblHexBrowse.getText().contains("Click on browse to select")) {
                    hboxCtrlButtons.setDisable(true);
                } else {
                    hboxCtrlButtons.setDisable(false);
                }
            } else {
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
     * After confirmation, only the label, link and added flag are reset. Memory contents and any
     * loaded environment are left as they are.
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

    /**
     * True for SEE and SST family devices, false when no device info is loaded.
     */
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

    /**
     * True for ARM32BIT and AVR family devices, false when no device info is loaded. Many Connect
     * and operation rules branch on this.
     */
    private boolean isAVRSAM() {
        boolean ret = false;
        if (picdevicedb != null) {
            ret = ((picdevicedb.getFamily() == FamilyDefinitions.Family.ARM32BIT) || (picdevicedb.getFamily() == FamilyDefinitions.Family.AVR));
        }
        return ret;
    }

    /**
     * Returns true when the library reports maintain-active-connection
     * support, and false when ipelib is null.
     */
    public boolean isMaintainConnectionSupportedOnTool() {
        boolean isMaintainConnectionSupported = false;
        if (ipelib != null) {
            if (ipelib.isMaintainActiveConnectionSupport()) {
                isMaintainConnectionSupported = true;
            }
        }
        return isMaintainConnectionSupported;
    }

    /**
     * An empty tool id counts as not the NEdbg tool. Otherwise ToolTypeResolver decides.
     */
    private boolean checkForNEdbgTool() {
        boolean ret = false;
        if (!toolID.isEmpty()) {
            ret = ToolTypeResolver.isNEdbgTool(toolID);
        }
        return ret;
    }

    /**
     * Hides or shows the memory-model label and combo at index 2 and sets spacing and padding for
     * each layout. Showing adds each control only if it is absent, so repeated calls do not
     * duplicate them.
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
     * With the JTAG box checked, the board name follows the device name prefix: PIC32MX, PIC32MZ
     * or PIC32WK. Other devices leave the board unchanged. Unchecking clears the board.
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
     * The library returns two version strings, USB and serial access, and both are printed.
     */
    private void displayCommversion() {
        String[] sver = ipelib.showMPLABCommVerInfo();
        sharedData.setStatusMessage(Color.BLUE, "MPLABComm USB Version: " + sver[0] + '\n' + "MPLABComm Serial Access Version: " + sver[1]);
    }

    /**
     * Two blank lines go before the device pack name, version and vendor from the last session.
     */
    private void displayDFPversion() {
        sharedData.setStatusMessage(Color.WHITE, "\n");
        sharedData.setStatusMessage(Color.WHITE, "\n");
        sharedData.setStatusMessage(Color.BLACK, "DFP Version Used : " + packName + "," + packVersion + "," + packVendor + "\n");
    }

    /**
     * Builds an HTML table with one Yes or No row for each entry in ipeSupportToolMap for
     * deviceSelected. With no device selected only the header remains, and a device-support error
     * returns an empty string.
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

    /**
     * The cmbTool tooltip is rebuilt from the support table for the current device.
     */
    private void setToolTipForToolSupport() {
        cmbTool.setTooltip(sharedData.getHTMLViewToolTip(fetchToolSupportToolTipInHTML(), 170, 380));
    }

    /**
     * Ties the navigator pane to the same operation flag, so navigation is blocked while an
     * operation runs.
     */
    public void _attach_navPanel_for_tool_progress() {
        sharedData.getNavigatorController()
                .getNavigationPane()
                .disableProperty().
                bind(toolConnectInProgress);
    }

    /**
     * During an operation SQTP browse takes the given state, except outside advanced mode without
     * "Allow Import SQTP", where it stays disabled. SEE/SST devices are left as they are.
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
     * Acts only when the label ends with ".hex". A multi-file label ends with ";", so its clear
     * link is not touched.
     */
    private void opInProgress_disableClearHexElement(boolean status) {
        if (lblHexBrowse.getText().endsWith(".hex")) {
            hlinkClearHex.setDisable(status);
        }
    }

    /**
     * Acts only when the SQTP label ends with ".num", leaving the placeholder state alone.
     */
    private void opInProgress_disableClearSQTPElement(boolean status) {
        if (lblSQTPBrowse.getText().endsWith(".num")) {
            hlinkClearSqtp.setDisable(status);
        }
    }

    /**
     * Gives other views the main pane, for example to embed it or attach handlers.
     */
    public AnchorPane getMainPane() {
        return apaneMainScreen;
    }

    /**
     * Stores the first interface the library lists for the device. Each later entry that is a
     * known JTAG name, or contains "updi", overwrites it, so the last match wins. For example
     * ["pdi","updi"] ends as "updi". A null list changes nothing.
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
     * Exact, case-sensitive match against four JTAG interface names. For example "samjtag" is true
     * and "SAMJTAG" is false.
     */
    public boolean isJTAG(String tempValue) {
        boolean retVal = false;
        List<String> jtagInterfaces = Arrays.asList("megajtag", "xmegajtag", "avr32jtag", "samjtag");

        if (jtagInterfaces.stream().anyMatch((i) -> (i.equals(tempValue)))) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Places the hint label 30 pixels right and 50 up from the icon's scene position. It waits 200
     * ms on the current thread before showing the label.
     */
    @FXML
    private void connectBtnHintEnter() {
        lblConnectHint.setText("The tool performs an "
                + "automatic connection to this "
                + "device during a Program/Read/Erase operation. Therefore, the Connect button is not needed and is disabled.");

        Bounds bnds = iviewConnectHint.localToScene(iviewConnectHint.getBoundsInLocal());
        lblConnectHint.setLayoutX(bnds.getMinX() + 30);
        lblConnectHint.setLayoutY(bnds.getMinY() - 50);
        try {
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
     * True when the selected tool name contains "pm3" or "none", ignoring case, and false when no
     * name is stored.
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
     * Firmware download items are hidden when the core options say tool packs are supported. Save
     * Firmware shows for PM3 with non-isAVRSAM() devices. Outside advanced mode, erase-all and
     * device-ID items follow the user preferences on the Swing thread. In advanced mode, items are
     * unhidden and the PM3 or AVR/SAM groups are enabled.
     */
    protected void handleMenuItems() {
        CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
        JMenuItem autoDownloadFirmware = (JMenuItem) sharedData.getMapOfMenuItems().get("Auto Download Firmware");
        JMenuItem manualDownloadFirmware = (JMenuItem) sharedData.getMapOfMenuItems().get("Manual Download Firmware");

        try {
            if ((autoDownloadFirmware != null) && (manualDownloadFirmware != null)) {
                Properties properties = prefsHandler.getCoreProps();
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
     * Needs a listed tool, and reports otherwise. It runs the read on a background Task with the
     * usual freeze and restore. A successful NORMAL read sets memChangedAfterRead, refreshes the
     * checksums and reloads the memory views. AVRSAM_CONFIG skips the read.
     */
    private void readTarget(final AVR_SAM_OP op) {

        if (cmbTool.getItems().isEmpty()) {
            sharedData.setStatusMessage(Color.RED, BundleMessages
                    .getBundleMessage("NO_TOOL", "No tool is available"));
            return;
        }
        final CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
        hboxCtrlButtons.setDisable(true);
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
                if (!sharedData.isToolConnected()){
                    displayCommversion();
                }
                displayDFPversion();
                if (op == AVR_SAM_OP.NORMAL) {
                    if (sharedData.getConnectedToolName().equalsIgnoreCase("J32")) {
                        if (ipelib.isToolConnected() && ipelib.isPIC32DeviceInAssembly()) {
                            ipelib.disconnectTarget();
                        }
                    }
                    retVal = ipelib.readTarget();
                }
                // Only a successful read on an ARM32 device sets the ARM32 read flag, which
                // setDeviceApply() clears.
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
                // devices, or for the AVR family when maintain-connection is not supported on the
                // tool.
                if (!isAVRSAM()
                        || (picdevicedb.getFamily() == FamilyDefinitions.Family.AVR) && !isMaintainConnectionSupportedOnTool()) // AVR
                {
                    btnConnectDisableState.set(false);
                }

                Platform.runLater(() -> {
                    progBar.setVisible(false);
                    hboxCtrlButtons.setDisable(false);
                    toolConnectInProgress.set(false);
                });
                cbn.doEnable(CallBackNotifier.NotificationType.TOOL_CONNECTION);
                disablePM3Menu();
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

    /**
     * Disables the PM3 menu group unless the chosen tool name contains "PM3".
     */
    private void disablePM3Menu() {
        CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
        if (!(toolSelected.contains("PM3"))) {
            cbn.doDisable(CallBackNotifier.NotificationType.PM3_CONNECTION);
        }
    }

    /**
     * Only when the settings window is closed are the power, memory and settings scenes shown, one
     * after another. The window closes on a later Swing pulse, and the loaded flag is set then.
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
     * For a connected "pa" or "pm5" tool with no environment location set, it uses a "PTG" folder
     * in the user's home and creates it if needed. For example on Linux this is "/home/u/PTG". The
     * environment name is set to the selected device.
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
     * The buffer checksum button is enabled only when a tool named "pa" (ignoring case) is
     * connected.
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
     * Draws each tool entry with an icon chosen by name prefix. The incompatible-driver check
     * comes after the fixed prefixes, so a tool name starting with a prefix never gets the invalid
     * icon. Text is grey when the tool does not support the selected device, otherwise black.
     * Empty cells have no text or graphic.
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

                // Support is checked for every cell redraw, so the colours follow the current
                // device each time the list refreshes.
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
}

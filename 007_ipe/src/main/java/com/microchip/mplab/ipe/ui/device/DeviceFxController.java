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

public class DeviceFxController implements Initializable, Observer, CallBackNotification {

    private         UINotifier              uiNotifier              = null;
    private         IPENotifier             ipeNtfr                 = null;

    private         String                  appVersion              = "";

    private         PreferencesHandler          prefsHandler         = null;


    /**
     * A leading slash resolves the path from the classpath root, not from this package. Icons load
     * while the controller is being constructed, and Image rejects a null stream, so a missing
     * resource makes construction fail.
     */
    private final Image writeIcon    = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/program24.gif"));
    private final Image readIcon     = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/read24.gif"));
    private final Image eraseIcon    = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/erase24.gif"));
    private final Image verifyIcon   = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/verify24.gif"));
    private final Image blankIcon    = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/blankcheck24.gif"));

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
    private final Image csmIcon      = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/csm15.png"));
    private final Image crcIcon      = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/crc32.png"));
    private final Image j32Icon      = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/j3224.png"));
    private final ImageView crcToggleImage = new ImageView();

    /**
     * These lists are final, so the list objects themselves never change. Changing a combo box's
     * entries has to go through their contents.
     */
    private final ObservableList<Object>    familyCmbData               = FXCollections.observableArrayList();
    private final ObservableList<String>    deviceCmbData               = FXCollections.observableArrayList();
    private final ObservableList<String>    toolCmbData                 = FXCollections.observableArrayList();

    private ArrayList<Object>               tempFamilyList              = null;
    private ArrayList<String>               tempDeviceList              = null;
    private ArrayList<String>               updatedToolList             = null;
    /**
     * This is a singleton, so every controller instance shares the same SharedData and sees
     * changes made through it elsewhere.
     */
    private final SharedData                sharedData                  = SharedData.getSingletonObject();

    private Thread                          StartTest                   = null;

    private final ChangeEventHandler        evtH                        = ChangeEventHandler.getSingleton();

    private xPIC                            picdevicedb                 = null;

    /**
     * Field initializers run in textual order, and this one reads sharedData, so sharedData must
     * stay declared above it; Java rejects the forward reference otherwise.
     */
    private final IPELibrary                ipelib                      = sharedData.getIPELibs();

    private MultiPartition.MODE             m_MemoryPartitionMode       = null;
    private PackRepoProvider                packProvider                = null;
    /**
     * This starts null, while bufferList starts as an empty list; code reading it has to allow for
     * null.
     */
    private ObservableList<String>          originalItems               = null;
    private ObservableList<String>          bufferList                  = FXCollections.observableArrayList();
    private String                          previousValue               = "";
    /**
     * This flag is static, so every instance of the controller shares it instead of keeping its
     * own.
     */
    private static boolean                  isDevComboShowing           = false;
    /**
     * Both fields start as "none", so they hold equal values until a tool is recorded.
     */
    private String                          toolSelected                = "none";
    private String                          prevSelectedTool            = "none";
    private boolean                         isEnvLoad                   = false;

    private boolean                         doNotAllow                  = false;
    private ArrayList<String>               pastDevicesList;
    private boolean                         memChangedAfterRead         = false;
    private String                          deviceSelected              = "";
    /**
     * This property is not created here and stays null until assigned, unlike the lists above that
     * start non-null.
     */
    private SimpleBooleanProperty           toolConnectInProgress;
    private FileMonitor                     fileMntr                    = null;
    private FileMonitor.FileChangeListener  fileChangeListener;
    private SimpleBooleanProperty           btnConnectDisableState;
    private String                          devInCmbBoxEditor           = "";

    private static final String             VALIDATION_TEXT             = "Click on browse to select";
    private Preferences                     corePreferences;
    private Preferences                     userPreferences;
    private boolean                         isDebugBitSet               = false;
    private KeyCombination                  keyShiftHome                = null;
    private KeyCombination                  keyShiftEnd                 = null;
    private String                          toolID                      = "";
    private OptLanguageHandler              optLangH                    = null;
    private NavigatorFxController           navFxController             = null;
    private boolean                         arePwrMemSettingsLoaded     = false;
    private SQTPController                  sqtpCtrl                    = null;
    private String                          packName                    = "";
    private String                          packVersion                 = "";
    private String                          packVendor                  = "";
    /**
     * These strings are property names. Changing one means any value stored under the old name is
     * no longer found.
     */
    private static final String             PROPERTY_SELECTING_TOOL_PACK_OPTIONS    = "toolpack.updateoptions";
    private static final String             PROPERTY_SELECT_TOOL_PACK   = "toolpack.updateoptions.specifictoolpack";
    private static final String             PROPERTY_USE_LATEST_TOOL_PACK   = "toolpack.updateoptions.uselatestoolpack";
    /**
     * This name is public, so other classes read and write the same property through it.
     */
    public static final String             PROPERTY_USE_THIS_TOOL_PACK   = "toolpack.updateoptions.packversion";
    public static final String              PROP_CONFIG_MEMORY_READ     = "Read_Device_Memory";
    private AssemblyFactory                 assemblyFactory             = null;
    private boolean                         isTemporaryManaulRegionSetForSAM = false;
    private boolean                         doesCrownkingAnamolyThrowsException = false;
    /**
     * These have no access modifier, so any class in this package can reach them.
     */
    ToolSupportProvider toolSupportProvider = ToolSupportProvider.getSingletonObject();
    /**
     * The number starts at 0, while m_MemoryPartitionMode starts null.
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

    private boolean                          bSQTPFileExhausted          = false;

    // Maps the tool names shown in the UI to the platform tool identifiers
    public static final Map                 ipeSupportToolMap           = new HashMap<>();

    static {

        // Keys must match the tool names shown in the UI exactly, including case and spaces,
        // because HashMap compares strings exactly. "PICKit Basic" is capitalised differently from
        // "PICkit 4". The map is a raw type, so get returns Object and callers must cast the
        // platform identifier to String.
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
}

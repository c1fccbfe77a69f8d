package com.microchip.mplab.ipe.ui.device;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.core.IPECore;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.CallBackNotifier;
import com.microchip.mplab.ipe.events.UINotifier;
import com.microchip.mplab.ipe.ui.navigator.NavigatorFxController;
import com.microchip.mplab.ipe.ui.opt.OptLanguageHandler;
import com.microchip.mplab.ipe.ui.status.ConnectionStateLine;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.PackUtils;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.DeviceChangeEvent;
import com.microchip.mplab.ipelib.device.ToolsLookup;
import com.microchip.mplab.ipelib.toolsupport.ToolSupportProvider;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRepoProvider;
import com.microchip.mplab.libs.packmanagerservice.packmanagerservicefactory.PackManagerService;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.platformtool.util.PlatformMPLABCommStringParser;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observer;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javax.swing.SwingUtilities;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

/**
 * JavaFX controller for the device and tool selection panel. As a CallBackNotification it only
 * reacts to login; enable, disable, hide and unhide do nothing.
 */
public class DeviceFxController implements Initializable, Observer, CallBackNotification {

    private PreferencesHandler prefsHandler;
    private final ObservableList<String> deviceCmbData = FXCollections.observableArrayList();
    private ArrayList<String> tempDeviceList = null;
    private final SharedData sharedData = SharedData.getSingletonObject();
    private final ChangeEventHandler evtH = ChangeEventHandler.getSingleton();
    private xPIC picdevicedb;
    private final IPELibrary ipelib = sharedData.getIPELibs();
    /**
     * Last partition mode seen by getProgramActivePartition; it starts null, so the first call
     * with a non-null mode returns false.
     */
    private MultiPartition.MODE m_MemoryPartitionMode = null;
    private PackRepoProvider packProvider;
    /**
     * Key into ipelib.getToolsMap(); "none" stands for no selected tool, so string calls on it
     * never meet null.
     */
    private String toolSelected = "none";
    /**
     * True when the selected tool does not support the selected device; only initializeLight sets
     * it, and the connect and control-button decisions read it.
     */
    private boolean doNotAllow = false;
    /**
     * Recently used devices, oldest at index 0, capped at 20 entries by
     * validateDeviceAgainstUsedList.
     */
    private ArrayList<String> pastDevicesList;

    // disables the connect button, e.g. for AVR/SAM tools that do not maintain the connection
    private SimpleBooleanProperty btnConnectDisableState;

    private Preferences corePreferences;
    private Preferences userPreferences;
    private String toolID = "";
    private OptLanguageHandler optLangH = null;
    private NavigatorFxController navFxController;

    ToolSupportProvider toolSupportProvider = ToolSupportProvider.getSingletonObject();
    int m_nMemoryPartitionNumber;

    @FXML
    private Button btnRead;
    @FXML
    private Button btnSQTPBrowse;
    @FXML
    private Button btnConnect;
    @FXML
    private ComboBox<Object> cmbFamily;
    @FXML
    private ComboBox<String> cmbDevice;
    @FXML
    private ComboBox<String> cmbTool;
    @FXML
    private Label lblSQTPBrowse;
    @FXML
    private CheckBox chkJTAGBoard;
    @FXML
    private ImageView iviewDevSupportLight;
    @FXML
    private HBox hboxCtrlButtons;

    @FXML
    private Hyperlink hlinkClearSqtp;

    @FXML
    private ImageView iviewConnectHint;

    @FXML
    private HBox hboxBtnConnect;


    @Override
    @SuppressWarnings(value = "unchecked")
    public void login() {
        // UI changes are queued on the FX thread, so handleMenuItems below runs before this block
        // does.
        Platform.runLater(() -> {
            if (!hboxCtrlButtons.getChildren().contains(btnRead)) {
                // Inserted only when absent, so repeated logins never add btnRead twice; index 1
                // puts it after the first child.
                hboxCtrlButtons.getChildren().add(1, btnRead);
            }
            // && binds tighter than ||, so a connected tool enables the buttons whatever the
            // AVR/SAM checks say.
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
     * Returns true only when the memory mode is the same as on the previous call but the active
     * partition number differs. It always records the current pair, so a second call with no
     * change returns false.
     */
    public boolean getProgramActivePartition(){
        Assembly current_Session = ipelib.getAssemblySession();
        boolean bActivePartitionChangeOnly = false;
        // A null session fails instanceof, leaving the stored values untouched and returning
        // false.
        if(current_Session instanceof Assembly) {
            ProgramMemory mem = (ProgramMemory) current_Session.getLookup().lookup(ProgramMemory.class);
            ConfigurationBits cfg = (ConfigurationBits) current_Session.getLookup().lookup(ConfigurationBits.class);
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

    @FXML
    private void toolSelection(ActionEvent e) {
                CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
                 // While connected, choosing a different tool disconnects first. If the previous
                 // value was "none", nothing is disconnected and toolSelected keeps "none".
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
                     // A cleared selection maps back to the sentinel.
                     if (toolSelected == null) {
                         toolSelected = "none";
                     }
                 }

                // Any NullPointerException here, for example a name missing from the tools map or
                // a null device record, silently skips every remaining step down to the catch.
                // Only the JTAG check after it still runs.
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

                // Must run before the connect-button decision below, because it sets doNotAllow.
                initializeLight();                
                checkForJTAGDeviceSupport();

                // ARM32BIT devices also take this branch when maintain-connection is enabled, so
                // the condition reduces to AVR/SAM, supported, and either maintain-connection
                // disabled or ARM32BIT.
                if (isAVRSAM() && !doNotAllow && ( isMaintainConnectionDisabledOnTool()
                    || ((picdevicedb.getFamily() == FamilyDefinitions.Family.ARM32BIT) && !isMaintainConnectionDisabledOnTool()) )) {
                 // if the tool is avr/sam and maintainconnection is disabled
                    // disable connect button
                    btnConnectDisableState.set(true);
                    if (!hboxBtnConnect.getChildren().contains(iviewConnectHint)) {
                        hboxBtnConnect.getChildren().add(iviewConnectHint);
                    }
                    hboxCtrlButtons.setDisable(false);
                    cbn.doEnable(CallBackNotifier.NotificationType.CHIPERASE_DEVICEACTIONS);
                    // ConnectionStateLine is updated on the Swing event thread, not the FX thread.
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
                // Erase-before-program is forced to true on every tool selection, replacing any
                // saved value.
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
                // Runs a second time on the normal path; on the aborted path it is the only run.
                checkForJTAGDeviceSupport();
    }

    /**
     * Shows the JTAG checkbox only for tools whose name contains "Real ICE" and a device with a
     * plugin board named with "JTAG"; the first matching board supplies the label. A null selected
     * device, or a DeviceSupport instance that could not be obtained, ends in the
     * NullPointerException handler and hides the box.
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
     * Records devName as the earlier device and appends it to the recent list if new. A device
     * already in the list keeps its position. The current pack name, version and vendor are stored
     * under the device name. An empty name stores nothing and resets the family combo.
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
     * Rebuilds the device combo from the recent list in stored order.
     */
    private void loadRecentDevicesList() {
        deviceCmbData.clear();
        cmbDevice.getItems().clear();

        pastDevicesList.stream().forEach((tempDeviceList1) -> {
            this.deviceCmbData.add(tempDeviceList1);
        });
        this.cmbDevice.setItems(deviceCmbData);
        // "11AA010" is selected when no earlier device has been stored.
        this.cmbDevice.getSelectionModel().select(userPreferences.get("EarlierDevice", "11AA010"));

    }

    /**
     * Branches on the selected family text; anything other than the two fixed labels must be a
     * FamilyDefinitions.Family, since it is cast without a check.
     */
    @FXML
    @SuppressWarnings(value = "unchecked")
    private void familySelection(ActionEvent e) {

        ArrayList<String> deviceList = new ArrayList();

        if (((ComboBox) e.getSource()).getSelectionModel().getSelectedItem().toString().equals("Recently Used")) {
            loadRecentDevicesList();
        } else if (((ComboBox) e.getSource()).getSelectionModel().getSelectedItem().toString().equals("All Families")) {
            updateDeviceList(IPECore.getDeviceList());
            btnSQTPBrowse.setDisable(true);
        } else {
            try {
                DeviceSupport devSupport = DeviceSupport.getInstance();
                FamilyDefinitions.Family selectedFamily = (FamilyDefinitions.Family) (((ComboBox) e.getSource()).getSelectionModel().getSelectedItem());
                // The selection is cleared before the items so no stale value stays after the list
                // is emptied.
                cmbDevice.getSelectionModel().clearSelection();
                this.cmbDevice.getItems().clear();
                this.deviceCmbData.clear();
                String[] devices = null;
                try {
                    devices = devSupport.getDeviceNamesInFamily(selectedFamily, "ipe");
                    TreeSet<String> ts = new TreeSet<>();
                    // The TreeSet sorts the names and drops duplicates before deprecated devices
                    // are filtered out.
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
     * Resets the shared SQTP state, the label text and the clear hyperlink together.
     */
    private void unloadSQTPFile() {
        sharedData.setIsSQTPAdded(false);
        sharedData.setSQTPFileName("");
        lblSQTPBrowse.setText("Click on browse to select a SQTP file");
        hlinkClearSqtp.setDisable(true); // disable clear hyperlink
    }

    /**
     * Returns false when no device is selected, toolInfo is null, the tools map is empty, or any
     * exception occurs, which is logged at INFO. The serial number is taken from the toolSelected
     * entry, not from toolInfo.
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
     * With tools listed, doNotAllow becomes the opposite of tool support, the connect button
     * follows it, and an unsupported pair closes the settings component on the Swing thread. With
     * no tools, the light is cleared and the device counts as supported, while doNotAllow keeps
     * its old value.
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
     * "Single Partition" sets UNIFIED mode, partition 1 and the range of the "only" partition.
     * "Dual Partition" sets BTMODE to DUAL, MULTIPLE mode and active partition 2. Any other text
     * changes no mode but still pushes the properties into the session.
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
                   
                    optLangH.getToolProperties().setProperty("partition", "1");
                    XMP = (xMemoryPartition) picdevicedb.getIDOntoPartition().get("only");
                    if (XMP != null && XMP.getInstRange().second!=0) {
                        // The instruction range end is exclusive, so 1 is subtracted: a range of
                        // (0x0, 0x1000) becomes "0-fff". A zero end or a missing partition leaves
                        // the property unchanged.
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
                    ConfigurationBits config_mem = (ConfigurationBits) ipelib
                            .getAssemblySession().lookup(ConfigurationBits.class);
                    // A non-zero word read from the FBOOT address is written back to physical
                    // memory.
                    long val = config_mem.GetPhysicalMemory().ReadWord(fbootAddr);
                    if (val != 0) {
                        config_mem.GetPhysicalMemory().WriteWord(fbootAddr, val);
                    }
                    ((MultiPartition) mem).SetMode(MultiPartition.MODE.MULTIPLE);
                    ((MultiPartition) mem).SetActivePartition(2);
                    optLangH.getToolProperties().setProperty("partition", "2");

                    XMP = (xMemoryPartition) picdevicedb.getIDOntoPartition().get("first");

                    Long p1_StartStr = null;
                    Long p1_EndStr = null;
                    Long p2_StartStr = null;
                    Long p2_EndStr = null;

                    // A missing or zero-ended partition leaves its bounds null, and %x prints null
                    // as "null", giving "null-null" for that half.
                    if (XMP != null && XMP.getInstRange().second!=0) {
                        p1_StartStr = XMP.getInstRange().first;
                        p1_EndStr = XMP.getInstRange().second - 1;
                    }
                    XMP = (xMemoryPartition) picdevicedb.getIDOntoPartition().get("second");
                    if (XMP != null && XMP.getInstRange().second!=0) {
                        p2_StartStr = XMP.getInstRange().first;
                        p2_EndStr = XMP.getInstRange().second - 1;
                    }
                    // Two ranges are joined with ", ": first (0x0, 0x1000) and second (0x400000,
                    // 0x401000) give "0-fff, 400000-400fff". The default property gets the same
                    // value.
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

        // A connected tool is disconnected and the connect button's handler fired again, so every
        // partition change ends in a fresh connection.
        if (sharedData.isToolConnected()) {
            disconnect();
            btnConnect.fireEvent(new ActionEvent());
        }
        // refresh the checksum for the selected partition
        checksum();
    }
}

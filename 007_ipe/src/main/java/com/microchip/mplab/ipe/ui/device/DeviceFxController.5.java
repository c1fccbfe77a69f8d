package com.microchip.mplab.ipe.ui.device;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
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
import com.microchip.mplab.mdbcore.debugger.SDCardInterface;
import com.microchip.mplab.mdbcore.memory.MultiPartition;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Observer;
import java.util.Properties;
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
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.Mnemonic;
import javafx.scene.layout.HBox;
import javax.swing.SwingUtilities;
import org.openide.util.Exceptions;

 public class DeviceFxController implements Initializable, Observer, CallBackNotification {

    private UINotifier uiNotifier = null;
    private PreferencesHandler prefsHandler;
    private final ObservableList<Object> familyCmbData = FXCollections.observableArrayList();
    private final ObservableList<String> deviceCmbData = FXCollections.observableArrayList();
    private final ObservableList<String> toolCmbData = FXCollections.observableArrayList();
    private ArrayList<Object> tempFamilyList = null;
    private ArrayList<String> tempDeviceList = null;
    private ArrayList<String> updatedToolList = null;

    private final SharedData sharedData = SharedData.getSingletonObject();
    private final ChangeEventHandler evtH = ChangeEventHandler.getSingleton();
    private xPIC picdevicedb;
    private final IPELibrary ipelib = sharedData.getIPELibs();
    private MultiPartition.MODE m_MemoryPartitionMode = null;
    private String toolSelected = "none";
    private String prevSelectedTool = "none";
    private boolean isEnvLoad = false;
    private boolean doNotAllow = false;

    private String deviceSelected = ""; //The selected or saved device

    private SimpleBooleanProperty toolConnectInProgress;
    private SimpleBooleanProperty btnConnectDisableState;
    private Preferences userPreferences;
    private  String toolID = "";
    private OptLanguageHandler optLangH = null;
    private NavigatorFxController navFxController;
    private boolean arePwrMemSettingsLoaded = false;
    private String packName ="";
    private String packVersion ="";
    private String packVendor ="";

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
    private ProgressIndicator toolProgIndctr;

    @FXML
    private HBox hboxCtrlButtons;

    @FXML
    private Label lblCSM;

    private ProgressBar progBar;

    @FXML
    private Hyperlink hlinkClearHex;

    @FXML
    private ImageView iviewConnectHint;

    @FXML
    private HBox hboxBtnConnect;

    @FXML
    private ToggleButton tglCSM;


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
        // This stays false when there is no pack info, which leads to the DFP error messages
        // further down.
        boolean newSession = false;
        Properties properties = prefsHandler.getCoreProps();
        //Check if the device list is empty
        if(cmbDevice.getItems().size() > 0) {
        try {
            if (PackUtils.getPackUtils().GetPackInfo() != null) {
                packName = PackUtils.getPackUtils().GetPackInfo().getName();
                packVersion = PackUtils.getPackUtils().GetPackInfo().getVersion();
                packVendor = PackUtils.getPackUtils().GetPackInfo().getVendor();
                // A tool pack release is looked up only when name, version and vendor are all
                // non-empty. Otherwise the session is created without one.
                if (!packName.isEmpty() && !packVersion.isEmpty() && !packVendor.isEmpty()) {
                    // The release must be non-null and have no reasonNotFound; anything else falls
                    // back to a session with a null release. It is fetched up to three times here.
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
                UpdateToolPackStatus();
            }
                // The UI reset runs only for an event-driven call. With a null event the session
                // is still created, and the success branch below still updates callbacks and
                // menus.
                if (newSession && e != null) {
                    //first clear the device prev preferences
                    try {
                        // Stored preferences are cleared before the option language is rebuilt, so
                        // the new device's options do not start from the previous device's values.
                        prefsHandler.getCorePreferencesInstance().getPreferences().clear();
                        prefsHandler.clearCoreProps();
                    } catch (BackingStoreException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                    //reinitialize the option language for the new session
                    optLangH.initializeOptionLanguage(ipelib.getAssemblySession(), toolID, isEnvLoad, false);

                    // For AVR SAM the control buttons are enabled as soon as any tool is listed,
                    // without connecting. Other families stay disabled here.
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

                    // During an environment load the loaded option values are kept. Otherwise
                    // erase-before-program is forced on and the options are saved.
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
                    // Blank check is disabled for HCS, SEE SST, an nEDBG tool and AVR SAM.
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
                    // The device change event is dispatched later on the Swing event thread, so
                    // listeners run after this method has returned.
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
                    // The environment-load flag is cleared only after it has protected the option
                    // values above.
                    isEnvLoad = false;
                    sharedData.setEnvLoaded(false);
                    //update connection status hint
                    SwingUtilities.invokeLater(() -> ConnectionStateLine.setEnvironment("NA"));                           
                    // An empty partition ID list means the device is not partitioned. Index 0 is
                    // taken as the unified mode and 1 as the other, so this depends on the item
                    // order of cmbMemModel.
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

                    validateDeviceAgainstUsedList(deviceSelected);
                    prefsHandler.saveUserPreferences();
                    
                    btnApply.setDisable(true); //Disable the apply button once the new session is successful.
                    displayEEPChecksum();
                    // AVR SAM reruns tool selection with a synthetic event so the tool state
                    // follows the new device.
                    if(isAVRSAM())
                        toolSelection(new ActionEvent());
                }              

                // This is also reached when pack info is null or createAssemblySession failed.
                if (newSession == false) {
                    sharedData.setStatusMessage(Color.RED, "Error in loading session for device - " + (String) cmbDevice.getSelectionModel().getSelectedItem());
                    sharedData.setStatusMessage(Color.BLUE, "Resolution : Install DFP for " + (String) cmbDevice.getSelectionModel().getSelectedItem() + " from Pack Manager");
                } else {
                    CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
                    // NONE-type menu callbacks are enabled only when the device has a device ID.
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

    public void setButtonALTShortcutKeys(Button btn,KeyCode keyCode){

        // The scene comes from btnWrite whatever button is passed. If btnWrite is not yet in a
        // scene, no mnemonic is registered and nothing reports it, so call this after the scene is
        // shown.
        Scene currentScene =  btnWrite.getParent().getScene();

        if(currentScene!=null){
            // ALT_ANY ignores the Alt state, so the bare function key and Alt plus the key both
            // fire the button.
            KeyCombination kc = new KeyCodeCombination(keyCode,KeyCombination.ALT_ANY);
            Mnemonic mn = new Mnemonic(btn, kc);
            currentScene.addMnemonic(mn);
        }
    }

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
    	// The test is case-sensitive, so "Disconnect" does not match "Connect" and the button
    	// label alone picks connect or disconnect. Both labels must keep this spelling.
    	if(btnConnect.getText().contains("Connect")) {
    		// call() runs on a new thread. Control changes go through Platform.runLater and menu
    		// changes through SwingUtilities.invokeLater.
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
                    	// A tool name containing "COM" also opens the serial link through the
                    	// SDCardInterface found in the assembly session lookup.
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
                            
                            // With hex assertion on and advanced mode off, the control buttons are
                            // usable only once a hex file is loaded.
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
                        // The connect button is re-enabled, and disconnect on the FX thread
                        // returns the UI to the disconnected state.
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
                    // The session creation failed. Restore the same state as a failed target
                    // connection.
                    btnConnectDisableState.set(false);
                    opInProgress_handleSQTPBrowse(false);
                    cbn.doEnable(CallBackNotifier.NotificationType.TOOL_CONNECTION);
                    handleMenuItems();
                    Platform.runLater(() ->{
                        disconnect();
                    });
                }
                // Navigation is refreshed after every attempt, whether it succeeded or failed.
                navFxController = sharedData.getNavigatorController();
                if(navFxController != null) {
                    navFxController.refreshPM5Navigation();
                }
                return null;
            }
    		};
    		
    		// Unbind first so the indicator follows only the newest connect task.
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
    	CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
        if (toolList!=null) {
            updatedToolList=toolList;
            //check if there are no tools
            if (updatedToolList.size()==0) {
                // With an empty list the selected tool becomes a name the list cannot contain. If
                // the combo still holds the old tools, the check below then disconnects.
                toolSelected = "PM3PlatformTool"; //reset the tool names
            }
            // Controls are touched only on the FX thread. The lambda reads the updatedToolList
            // field, so it sees the latest list assigned.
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
                    // Tool defaults are reset only while an assembly session is active; with no
                    // session only the light and the combo change.
                    if(ipelib.CheckAssemblySessionActive()) {
                        Properties props;
                        // update menu items
                        handleMenuItems();

                      // With no tool, AVR SAM falls back to PICkit 5 rather than the shared
                      // default tool.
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
                    // "none" means disconnected, so the first tool is picked. Otherwise the
                    // previous tool is kept if it is still listed, else the first one is picked.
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
                        // The fallback repeats the selection using updatedToolList when the combo
                        // state threw.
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
                	// The control buttons are enabled only when connected, or for AVR SAM when
                	// doNotAllow is false and the hex rule allows it.
                	hboxCtrlButtons.setDisable(true);
                	if (cmbTool.getItems().isEmpty()) {
                		// With no tools, connecting, the device-action menus and the connect hint
                		// are all withdrawn.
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
                                    // Hex presence is read from the label text set in newSession,
                                    // not from sharedData, so any other label text counts as a
                                    // loaded hex file.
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
        if (deviceList!=null) {
            tempDeviceList = deviceList;
            // Selection and value are cleared before the items are swapped, so a device from the
            // old list is never left selected.
            deviceCmbData.clear();
            cmbDevice.getSelectionModel().clearSelection();
            cmbDevice.getItems().clear();
            cmbDevice.setValue(null);
            tempDeviceList.stream().forEach((tempDeviceList1) -> {
                deviceCmbData.add(tempDeviceList1);
            });
            cmbDevice.setItems(deviceCmbData);
            // On an empty list nothing is selected.
            cmbDevice.getSelectionModel().selectFirst();
        }
    }

    /**
     *
        Function to update the family list.
     */

    public void updateFamilyList(ArrayList<Object> familyList)
    {
        if (familyList!=null) {
            tempFamilyList = familyList;
            familyCmbData.clear();
            cmbFamily.getSelectionModel().clearSelection();
            cmbFamily.getItems().clear();
            tempFamilyList.stream().forEach((tempFamilyList1) -> {
                familyCmbData.add(tempFamilyList1);
            });
            cmbFamily.setItems(familyCmbData);
            // The family combo defaults to the "All Families" entry after each refresh.
            cmbFamily.getSelectionModel().select("All Families");
        }
    }
}

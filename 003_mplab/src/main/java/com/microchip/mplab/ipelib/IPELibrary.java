/*
 * Puts a tool lookup object, a device description object and the process-wide SharedData singleton
 * behind one API for a device programming front end. The API covers assembly and debugger
 * sessions, hex load and export, program, read, erase, verify and blank check, checksums, SQTP and
 * PM3/PM5 environments, PTG images, address validators and script-driven editing of option
 * documents. Most calls pass through to ToolsLookup or CDevice, while the assembly session,
 * debugger, UI mode and connection state live in SharedData, so every IPELibrary instance sees the
 * same session. An assembly session must exist before device, loader and script calls, and a
 * platform tool must be chosen through setPlatformMeta or initPlatformTool before initScript,
 * isMaintainActiveConnectionSupport or getToolPackRelease read toolMeta. initScript then creates
 * the script runner that OptModifier and CommandLoader use, and scripts call back into
 * CommandLoader to add option elements and device actions.
 */
package com.microchip.mplab.ipelib;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.edcDendron;
import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.ipelib.device.CDevice;
import com.microchip.mplab.ipelib.device.PgmRangeStringValidator;
import com.microchip.mplab.ipelib.device.PreserveEERangeValidator;
import com.microchip.mplab.ipelib.device.PreservePGMRangeValidator;
import com.microchip.mplab.ipelib.device.PreserveProgramMemoryEndOptionValidator;
import com.microchip.mplab.ipelib.device.PreserveProgramMemoryStartOptionValidator;
import com.microchip.mplab.ipelib.device.ProgramMemoryEndOptionValidator;
import com.microchip.mplab.ipelib.device.ProgramMemoryStartOptionValidator;
import com.microchip.mplab.ipelib.device.ToolsLookup;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.ipelib.toolsupport.ToolType;
import com.microchip.mplab.lib.scripting.ScriptOptValidator;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PtgImageInfo;
import com.microchip.mplab.libs.atmelice.device.DeviceInfoFactory;
import com.microchip.mplab.libs.atmelice.device.DeviceQuery;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.device.atdf.InterfacetypeType;
import com.microchip.mplab.libs.scripting.runner.ScriptControllerException;
import com.microchip.mplab.libs.scripting.runner.ScriptRunner;
import com.microchip.mplab.libs.toolpacksupport.factory.ToolPackManager;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPack;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackCapabilitiesProvider;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackReleaseFinder;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardMediatorInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.checksum.common.BufferChecksumHelper;
import com.microchip.mplab.mdbcore.common.debug.interfaces.PtgDetails;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ScriptMediator;
import com.microchip.mplab.mdbcore.debugger.DebugException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.internal.Debugger2;
import com.microchip.mplab.mdbcore.loader.LoadException;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.pa.service.commands.FirmwareInfo;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5Versions;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueryException;
import com.microchip.mplab.mdbcore.sqtpenv.SQTPEnvironment;
import com.microchip.mplab.mdbcore.sqtpenv.pm3EnvExtractor;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Instances are not synchronized, and loadScriptCommands starts a thread that uses runner and
 * cmdloader while the caller goes on.
 */
public class IPELibrary {

    //initialize com.microchip.mplab.ipelib.toolSelector
    private ToolsLookup toolsLookup = null;
    //initialize shareData set the share values
    private SharedData shareData;
    //initialize the deviceInfo
    private CDevice deviceInfo;
    //initialize the preseveStart program memory
    private PreserveProgramMemoryStartOptionValidator preserveStart;
    //intialize the preserveEnd program memory
    private PreserveProgramMemoryEndOptionValidator preserveEnd;
    /**
     * Each validator field is replaced by a fresh instance on every validation or hint call, so it
     * only holds the validator created most recently.
     */
    private ProgramMemoryStartOptionValidator pgmStart;
    private ProgramMemoryEndOptionValidator pgmEnd;
    private PreservePGMRangeValidator prvPgmRange;
    private PreserveEERangeValidator prvEERange;
    private PgmRangeStringValidator pgmRange;
    /**
     * Set true only by readTarget when a read fails with DebugException code 11. Only the
     * constructors set it false, so once raised it stays raised for this instance.
     */
    private boolean isPartitionMisMatchError;
    /**
     * Message of that DebugException, returned by getPartitionMisMatchErrorMsg; it stays empty
     * until a mismatch is recorded.
     */
    private String parttnMisMatchErrorMsg = "";
    /**
     * Null until setPlatformMeta or initPlatformTool finds a matching platform tool.
     * isMaintainActiveConnectionSupport and initScript call methods on it without a null check,
     * and getToolPackRelease reads it through GetPlatformMeta.
     */
    private PlatformToolMeta toolMeta = null;
    /**
     * Set from the name passed to setPlatformMeta even when no tool matched; getToolPackRelease
     * uses it to build the tool pack and its messages.
     */
    private String toolID = "";
    /**
     * Option-language signature fetched in initScript, whose document changer is set to a new
     * OptModifier.
     */
    private OptionLanguage.Signature sig = null;
    /**
     * Script runner chosen by initScript. OptModifier, CommandLoader and the script loading
     * methods all call it, so they need initScript to have run first.
     */
    public ScriptRunner runner;
    private ScriptMediator mediator;
    /**
     * Identifier returned by ScriptOptValidator.addNewRunner for registeredRunner; -1 means no
     * runner has been registered yet. It is written into text options that carry a script
     * validator.
     */
    int runnerId = -1;
    private ScriptRunner registeredRunner = null;
    /**
     * A single loader is bound in the runner as "ide" and passed to script hooks, so every script
     * call edits the same deviceActions map.
     */
    public final IPELibrary.CommandLoader cmdloader = new IPELibrary.CommandLoader();
    /**
     * Result of the last initScript: true only when the runner's tool device file was found on
     * disk.
     */
    private boolean checkForPythonFileExists = false;
    /**
     * Maps an action name to a file name. CommandLoader.addCommandWithArgs fills it and each
     * initScript empties it.
     */
    private Map<String, String> deviceActions = new HashMap<>();
    /**
     * Range from the last getProgramMemoryRange call that found one. The end is treated as one
     * past the last address, since the printed range shows end - 1.
     */
    private long pgmMemBeginAddr = 0;
    private long pgmMemEndAddr = 0;
    /**
     * Debugger cast to Debugger2, refreshed by getPTGDetailsProvider each time the shared debugger
     * is a Debugger2.
     */
    private Debugger2 mdb2;

    //Initialize the tool Selecter component
    public IPELibrary() {
        // Session state is fetched from the singleton rather than created, so this object shares
        // it with every other holder of SharedData.
        toolsLookup = new ToolsLookup();
        deviceInfo = new CDevice();
        shareData = SharedData.getSingletonObject();
        isPartitionMisMatchError = false;
    }

    //Initialize the tool selector component and set Tool options to Ipe
    public IPELibrary(boolean IPEtool) {
        // Same as the default constructor, except that the flag is passed on to ToolsLookup.
        toolsLookup = new ToolsLookup(IPEtool);
        deviceInfo = new CDevice();
        shareData = SharedData.getSingletonObject();
        isPartitionMisMatchError = false;
    }

    //get the program, config etc mem ranges from device info
    //@return Pair object with long variables.
    public Pair<Long, Long> getMemoryRange(String type) {
        return deviceInfo.getMemoryRange(type);
    }

    //checks the Valid range program, eeprom and flash.
    //@param start address,end address,memtype code.
    //@return true Valid range else false Invalid range.
    public boolean isValidRange(long startAddr, long endAddr, String memtype) {
        boolean isValidrange = false;
        // Matching ignores case, so "PROGRAM" and "Program" both pick the program-memory check;
        // any type not listed here leaves the result false.
        if (memtype.compareToIgnoreCase("program") == 0) {
            isValidrange = deviceInfo.isValidProgramMemoryRange(startAddr, endAddr);
        } else if (memtype.compareToIgnoreCase("eeprom") == 0) {
            isValidrange = deviceInfo.isValidEEMemoryRange(startAddr, endAddr);
        }else if ((memtype.compareToIgnoreCase("userid") == 0) || (memtype.compareToIgnoreCase("config")==0)){
            // user ID and config ranges are never reported as valid
        } else if (memtype.compareToIgnoreCase("flash") == 0) {
            isValidrange = deviceInfo.isValidFlashMemoryRange(startAddr, endAddr);
        }else if(memtype.compareToIgnoreCase("auxiliary") == 0){
            isValidrange = deviceInfo.isValidAuxiliaryRange(startAddr, endAddr);
        }
        return isValidrange;
    }
    
    
    //check weather the device is protected or not.
    //@return true for protected device
    //@return false for unprotected device
    public boolean isDeviceCodeProtected()
    {
        boolean isCodeProtected = false;
        // Requires an open assembly session, because the config bits checker comes from its
        // lookup. Field 106 is checked as given, and a NoSuchFieldException counts as not
        // protected.
        ConfigBitsCheckerInterface configbitschecker = shareData.getAssemblySession().getLookup().lookup(ConfigBitsCheckerInterface.class);
        try{
            isCodeProtected = configbitschecker.CheckField(106, true);
        }catch(NoSuchFieldException ex){
            isCodeProtected = false;
        }
        return isCodeProtected;
    }

    //copy calibration data register values from PIC, this byte array sent to different variables
    //@param list of bytes
    //set values to program memory
    public void setCalibrationdatatoMemory(long startAddr, int bytesize, byte[] calibrationData) {
        // The program memory object is fetched, written at startAddr with bytesize bytes of
        // calibrationData, then handed back to deviceInfo so the primary program memory holds the
        // written bytes.
        PhysicalMemory memory = getMemory(ProgramMemory.class);
        memory.Write(startAddr, bytesize, calibrationData);
        this.setProgramMemory(memory);
    }

    //get the ToolId like PM3 etc from different Tools map.
    //@return tool ID.
    public String getToolIDFromToolInfo(String toolShortName) {

        return toolsLookup.getToolIDFromMapInfo(toolShortName);
    }

    //Get the currnet selected device and Tool information for particular device and Tools 
    //@param selected device name and Tool
    //@return support of entire device and tool.
    public List<DeviceSupport.ToolSupport> getSupport(String currentDevice, String currentTool) {
        return toolsLookup.getSupport(currentDevice, currentTool);
    }

    //Get the ToolId like PM3 etc from Available model tool list.
    // @return Tools list.
    @SuppressWarnings("unchecked")
    public ArrayList queryToolList() {
        return toolsLookup.getActiveToolList();
    }

    //Querys the Serial tool list map.
    //@return serial tool list.
    @SuppressWarnings("unchecked")
    public ArrayList querySerialToolList() {
        return toolsLookup.getSerialToolsList();
    }

    //Querys the current tool list from Tool selector component. 
    //@return tool list present in currently selected tool list(serial tools) 
    @SuppressWarnings("unchecked")
    public ArrayList getCurrentAvailableToolList() {
        return toolsLookup.getCurrentAvailableToolList();
    }

    //  Create session with the embbed IPE tool serialNumber
    // @param modelTool(which need to create a session)
    // @return true on success. 
    // @return false on failure
    public boolean createAssemblySession(String modelTool) {
        // Device information is read only after the tool session has been created; false from
        // either step gives false.
        boolean result = false;
        if (toolsLookup.createAssemblySession(modelTool)) {
            //Get device information
            result = deviceInfo.getDeviceInfo();
        }
        return result;
    }

    /**
     * IDE API for creating the assembly session.
     *
     * @param modelTool The name of the tool to use.
     * @param deviceName The name of the device to use.
     * @param dictionary Set of project properties
     * @param mdbPath The project directory.
     * @param toolPackRelease If tool packs are to be used, the tool pack
     * release to configure the tool.
     * @return true on success, false on failure.
     */
    public boolean createAssemblySession(String modelTool, String deviceName, String dictionary, String mdbPath, ToolPackRelease toolPackRelease) {
        boolean result = false;
        // Same two-step order as the single-argument form: the session first, then the device
        // information.
        if (toolsLookup.createAssemblySession(modelTool, deviceName, dictionary, mdbPath, toolPackRelease)) {
            result = deviceInfo.getDeviceInfo();
        }
        return result;
    }

    //Enable Load_like_MPLAB8 program 
    public void load_like_mplab8(boolean enable) {
        shareData.getSQTPEnvironment().Load_like_MPLAB8(enable);
    }

    //create the sqtp environment session
    //@return true sqtp env session created successfully
    public boolean createSQTPEnvironmentSession() {
        return toolsLookup.setSQTPEnvironment();
    }

    //create ths sqtp file
    //@param random access file sqtp file name
    //@param Property 
    public boolean CreateSQTPFile(RandomAccessFile sqtpFile, Properties arg) {
        return shareData.getSQTPEnvironment().CreateSQTPFile(sqtpFile, arg);
    }

    //unloading the sqtp file created randome access file
    public void UnloadSQTP() {
        shareData.getSQTPEnvironment().UnloadSQTPFile();
    }

    //delete the sqtp env file from repository
    // @param name of env need to delete
    //@return true environment deleted successfully
    public boolean deleteEnvironment(String envName) {
        return toolsLookup.deleteEnvironment(envName);
    }

    // view the sqtp env file from env name
    // @param  name of the sqtp env 
    //@return true env is viewed successfully
    public boolean viewEnvironment(String envName) {
        return toolsLookup.viewEnviroment(envName);
    }

    //Load the env file to repository
    // @param name of the sqtp env file name
    //@return true env file loaded successfully
    public boolean loadEnvironment(String envName) {
        return toolsLookup.loadEnvironment(envName);
    }

    // copy the sqtp env file and set to a path
    //@param sqtp sorce env name
    // @param target environment path set to env
    // @param soceenv path need to get from repo (or)farmfile set to copy
    // @target env path set to env
    // @return true env is copied and set to Env file successfully
    public boolean copyEnvironment(String srcEnvName, String targetEnvName, String srcEnvPath, String targetEnvPath) {
        return toolsLookup.copyEnviroment(srcEnvName, targetEnvName, srcEnvPath, targetEnvPath);
    }

    //@param sqtp env name
    //@param sqtp env path where need to save the sqtp file
    // @param boolean flag, true enable the verify
    // @param project repo 
    // @param farm file path set to copy
    // @param target env name
    // return true env is saved to sqtp file location successfully.
    public boolean saveEnvironment(String sqtpEnvName, String sqtpRepoLocation, boolean verifyEnable, String filePath, String targetEnvName, String targetEnvPath) {
        return toolsLookup.saveEnvironment(sqtpEnvName, sqtpRepoLocation, verifyEnable, filePath, targetEnvName, targetEnvPath);
    }

    //@param sqtp file name
    //@return when the sqtp command set to sqtp set name return the status of sqtp onload 
    public SQTPEnvironment.SQTPError loadSQTPFile(String sqtpsetName) {
        // Any loaded SQTP file is unloaded before the new sequence is set, so the earlier sequence
        // cannot stay active.
        toolsLookup.UnloadSQTPFile();
        return toolsLookup.setSQTPSequence(sqtpsetName);
    }

    //@param next sqtp set name need to load
    //@return return code of Result of Onimportmethod
    public SQTPEnvironment.SQTPError loadNextSQTPSequence(String sqtpsetName) {
        return toolsLookup.loadNextSQTPSequence(sqtpsetName);
    }

    /**
     * IPELibrary - Creates a debugger session for the given tool.
     *
     * @param serialNumber
     * @return boolean
     */
    public boolean createDebuggerSession(String serialNumber) {
        // Any exception from the lookup becomes false instead of reaching the caller.
        boolean result = false;
        try {
            //Get debugger handle
            result = toolsLookup.createDebuggerSession(serialNumber);
        } catch (Exception ex) {
            return result;
        }

        return result;
    }

    // to Identify  mplabipe as command line tool/UI 
    public void setUI(boolean UImode) {
        shareData.setUIMode(UImode);
    }

    // sets the Debug bit 
    public void setDebugBitFlag(boolean Debugbitmode) {
        shareData.setDebugBitFlag(Debugbitmode);
    }

    /**
     * IPELibrary - Loads hex file onto IPE tool
     *
     * @param hexFileList
     * @param resetflag
     * @return int
     */
    public int loadHexFile(ArrayList<String> hexFileList, boolean resetflag) {
        // Returns the Loader's result, or -1 for a LoadException or when the shared invalid-hex
        // flag is set after loading. The flag is cleared before Load so that an earlier load
        // cannot fail this one.
        int result = -1;

        boolean useCallbackForConfigData = false;

        Loader loader = shareData.getAssemblySession().getLookup().lookup(Loader.class);

        try {
            // When the tool needs reset and programming coordinated, configuration data is passed
            // through the Loader callback.
            if (isCoordinatedResetAndProgramOpRequired() == true) {
                useCallbackForConfigData = true;
            }

            // The reset flag is applied before loading, so it governs how invalid configuration
            // bits in these files are handled.
            loader.ResetInvalidConfigurationBits(resetflag);
            shareData.setInvalidHexFlag(false);
            result = loader.Load(hexFileList, null, useCallbackForConfigData, new Loader.Output() {
                // One Message object serves every callback of this load, so its text and colour
                // carry over between calls; in UI mode each PrintMessage first sets black.
                Message msg = new Message();

                @Override
                public void PrintMessage(String s) {
                    msg.setMessageString(s);
                    if (shareData.getUIMode()) {
                        msg.setTextColorForOutputWindow(Color.BLACK);
                    }                                             
                    // Warnings are coloured red, echoed to standard output with an "IPE:" prefix,
                    // and leave the invalid-hex flag false, so a warning alone does not fail the
                    // load.
                    if (s.startsWith("Warning:")) {
                        msg.setTextColorForOutputWindow(Color.RED);                             
                        System.out.println("IPE:" + s);
                        shareData.setInvalidHexFlag(false);
                    }                        
                    IPENotifier.getIPENotifierController().SetMessageObjectNotify(msg, 1);
                }

                @Override
                public void PrintError(String string) {
                    // The error goes to the notifier as plain text with a newline added; the red
                    // colour is stored on the shared Message, not sent with this text.
                    msg.setTextColorForOutputWindow(Color.RED);
                    IPENotifier.getIPENotifierController().setMessageNotification(string + "\n");
                }
            });
            // Checked after Load returns, so a flag set during loading turns the result into -1.
            if (shareData.getInvalidHexFlag()) {
                result = -1;
            }
        } catch (LoadException ex) {
            result = -1;
            // Outside UI mode a load failure shows only as the -1 result.
            if (shareData.getUIMode()) {
                Message msg = new Message();
                msg.setTextColorForOutputWindow(Color.RED);
                msg.setMessageString(ex.getMessage());
                IPENotifier.getIPENotifierController().SetMessageObjectNotify(msg, 1);
            }
        }
        return result;
    }

    //export Hex File
    //@param Hex file path
    public boolean exportHexFile(String filename) {
        boolean result = true;

        Loader loader = shareData.getAssemblySession().getLookup().lookup(Loader.class);

        try {
            // The second argument true is passed to Save unchanged; any LoadException gives false.
            loader.Save(filename, true);
        } catch (LoadException ex) {
            result = false;
            return result;
        }
        return result;
    }

    /**
     * IPELibrary -to program the target with load hex file
     *
     * @return boolean
     */
    public boolean programTarget() {

        // Connects beforehand only for tools that keep an active connection, and only when reset
        // and programming are not coordinated. Unlike readTarget and eraseTarget it does not
        // disconnect afterwards.
        boolean result = false;

        //connect first when an active connection is to be maintained
        if (isMaintainActiveConnectionSupport() && !isCoordinatedResetAndProgramOpRequired()) {
            toolsLookup.Connect();
        }
        result = toolsLookup.WriteMemory();
        return result;
    }
    
    //for AT devices, returns the tool's disable-maintain-connection capability
    //@return false for non AT devices or when the tool does not state the capability
    public boolean isMaintainActiveConnectionSupport(){
        
        // Worked cases: an AVR device with capability true gives true, an ARM32BIT device with
        // capability false gives false, and a PIC32 device or a null capability gives false. For
        // AVR and ARM32BIT devices the result equals the capability, and for all other devices it
        // is false. toolMeta must be set.
        boolean maintainActiveConnection = false;
        Boolean disableMaintainActiveConnection = toolMeta.hasCapability("disable-maintain-connection");
        if ((disableMaintainActiveConnection != null) && isATDeviceInAssembly()) {
            if ((disableMaintainActiveConnection) || ((getXPICDeviceInfo().getFamily().equals(FamilyDefinitions.Family.ARM32BIT)) && (!disableMaintainActiveConnection))) {
                maintainActiveConnection = disableMaintainActiveConnection;
            }
        }
        return maintainActiveConnection;
    }
    
    public CodeGuardMediatorInterface getCodeGuardInstance(){
        Assembly session = shareData.getAssemblySession();
        return session.getLookup().lookup(CodeGuardMediatorInterface.class);
                
    }

    /**
     * IPELibrary - Read back target software into memory
     *
     * @return boolean
     */
    public boolean readTarget() {
        // The result is false unless readMemory succeeds; exceptions never reach the caller.
        boolean result = false;
        if (isMaintainActiveConnectionSupport()) {
            toolsLookup.Connect();
        }
        try {
            // For devices that read all executable regions, an "auto" AutoSelectMemRanges setting
            // is switched to "manual" in the shared core parameters before reading, and it stays
            // "manual" afterwards.
            if ( (useAllExecutableRegions() == true) && ("auto".equals(shareData.getCoreParameters().getProperty("AutoSelectMemRanges"))) ) {
                shareData.getCoreParameters().setProperty("AutoSelectMemRanges", "manual");  
            }
            result = toolsLookup.readMemory();
            // The disconnect runs only when readMemory does not throw.
            if (isMaintainActiveConnectionSupport()) {
                    toolsLookup.disconnectTarget();
            }
        } catch (Exception ex) {
            // Only DebugException code 11 is recorded as a partition mismatch; every other
            // exception is swallowed and the result stays false.
            if ((ex instanceof DebugException) && ((DebugException) ex).Code() == 11) {
                isPartitionMisMatchError = true;
                parttnMisMatchErrorMsg = ex.getMessage();
                result = false;
            }
        }
        return result;
    }
    
    
    public boolean useAllExecutableRegions() {
        // True when the architecture starts with CORTEX or ARM9, ignoring case, or when the device
        // name starts with PIC32CZ, PIC32CX or PIC32MZ or contains WBZ, these name checks being
        // case-sensitive. For example, architecture "cortex-m4" gives true, while a name
        // "pic32mz..." with no architecture gives false.
        boolean result = false;
        
        String deviceName = shareData.getAssemblySession().GetDeviceName();
        xPIC device = shareData.getAssemblySession().GetDevice();
        if(((device.getArchitecture() != null) && (device.getArchitecture().toUpperCase().startsWith("CORTEX") || device.getArchitecture().toUpperCase().startsWith("ARM9")))
            || deviceName.startsWith("PIC32CZ") || deviceName.startsWith("PIC32CX") 
            || deviceName.startsWith("PIC32MZ") || deviceName.contains("WBZ")) {
            result = true;
        }
        
        return result;
    }   

    //returns the partions mismatch error message
    public String getPartitionMisMatchErrorMsg() {
        return parttnMisMatchErrorMsg;
    }

    /**
     * IPELibrary - to erase the connected target
     *
     * @return boolean
     */
    public boolean eraseTarget() {
        // The capability is evaluated twice: before erasing, to connect, and after it, to
        // disconnect.
        if (isMaintainActiveConnectionSupport()) {
            toolsLookup.Connect();
        }
        boolean erase = toolsLookup.eraseMemory();
        if (isMaintainActiveConnectionSupport()) {
            toolsLookup.disconnectTarget();
        }
        return erase;
    }

    /**
     * IPELibrary - Verify target software with file
     *
     * @return boolean
     */
    public boolean verifyTarget() {
        boolean result = false;
        // No connect or disconnect surrounds the verify, unlike read and erase.
        result = toolsLookup.verifyMemory();
        return result;
    }
    
    /**
     * IPELibrary - blank Check target software with file
     * @return boolean
     */
    public boolean blankCheck() {
        return toolsLookup.blankCheck();
    }

    /**
     * .
     * IPELibrary - connect target
     * @return boolean
     */
    public boolean justConnect() {
        return toolsLookup.justConnect();
    }

    /**
     * .
     * IPELibrary - Disconnect target
     * @return boolean
     */
    public boolean disconnectTarget() {
        return toolsLookup.disconnectTarget();
    }

    /**
     * .
     * IPELibrary - connect target
     * @return boolean
     */
    public boolean ConnectTarget() {
        return toolsLookup.Connect();
    }

    /**
     * .
     * IPELibrary - Get Debugger handle.
     *
     * @return Debugger
     */
    public Debugger getDebugerSession() {
        return shareData.getDebugger();
    }

    /**
     * .
     * IPELibrary - get the Error String
     *
     */
    public String getErrorString() {
        return toolsLookup.getErrorString();
    }

    /**
     * .
     * IPELibrary - Hold in Reset
     *
     */
    public void HoldInReset() {
        // A DebugException from holdInReset is printed, not rethrown, and the disconnect after it
        // is then skipped.
        try {
            if (isMaintainActiveConnectionSupport()) {
                toolsLookup.Connect();
            }
            toolsLookup.holdInReset();
            if (isMaintainActiveConnectionSupport()) {
                toolsLookup.disconnectTarget();
            }
        } catch (DebugException e) {
            Exceptions.printStackTrace(e);
        }
    }

    public void UpdateSerialTools() {
        toolsLookup.getPM3SerialInformation();
    }

    /**
     * .
     * IPELibrary - Release from Reset
     *
     */
    public void ReleaseFromReset() {
        // Same connect and disconnect bracket and error handling as HoldInReset.
        try {
            if (isMaintainActiveConnectionSupport()) {
                toolsLookup.Connect();
            }
            toolsLookup.releaseFromReset();
            if (isMaintainActiveConnectionSupport()) {
                toolsLookup.disconnectTarget();
            }
        } catch (DebugException e) {
            Exceptions.printStackTrace(e);
        }
    }

    //Properties information form the device information
    //return boolean True for VPP first
    //return boolean False for VPP last.
    public boolean hasVPPfirst() {
        return deviceInfo.hasVPPFirst();

    }

    /**
     * .
     * IPELibrary - Checks for Data flash address
     *
     * @return long
     */
    public long getDataFlashAddrs() {
        return deviceInfo.getDataFlashEndAddrs();
    }

    /**
     * .
     * IPELibrary - Checks for LVP
     *
     * @return boolean
     */
    public boolean hasLVP() {
        return shareData.getAssemblySession().GetDevice().getProgramming().haslvp2();
    }

    /**
     * .
     * IPELibrary - Checks for High Voltage programming
     *
     * @return boolean
     */
    public boolean hasHighVoltageMCLR() {
        return deviceInfo.getXPICDeviceInfo().getPower().hasHighVoltageMCLR2();
    }

    protected boolean HasPin(xPIC PIC, String virtualPin) {
        // Walks each Pin under the device's PinList and each VirtualPin under that Pin, compares
        // the name attribute exactly, and returns true at the first match. A device without a
        // PinList gives false.
        boolean result = false;

        edcDendron dendron = new edcDendron();

        Node PinList = PIC.first("PinList");
        Node pin;
        if (PinList != null) {
            pin = dendron.first(PinList, "Pin");
            while (pin != null) {
                String vpname;
                Node vp = dendron.first(pin, "VirtualPin");
                while (vp != null) {
                    vpname = dendron.get(vp, "name");
                    if (vpname.equals(virtualPin)) {
                        return true;
                    }
                    vp = dendron.next(vp, "VirtualPin");
                }
                pin = dendron.next(pin, "Pin");
            }
        }
        return result;
    }
    
    public String getcrc32FileChecksum(File file){
        // "N/A" is returned for -1 or for any exception. Otherwise the value is printed as
        // upper-case hex padded to eight places, trimmed and cut to its last 8 digits: 0x1A2B
        // gives "1A2B" and 0x123456789A gives "3456789A".
        String crc32 = "N/A";
        try{
            long result =  toolsLookup.getCRC32(file);
            if(result != -1){
                crc32 = String.format("%8X", result).trim();
                if(crc32.length() >= 8){
                    crc32 = crc32.substring(crc32.length() - 8);
                }                
            }
        }catch(Exception e){
            
        }         
        return crc32;
    }
    //Get check sum value
    public String getChecksum() {
        // -1 and any exception give "N/A". Other values become upper-case hex without padding, so
        // 0x00BEEF gives "BEEF", and a negative value other than -1 gives 16 digits.
        String result = "N/A";
        try{
            long tmpResult =  toolsLookup.getChecksum();
            if(tmpResult != -1){
                 result = Long.toHexString(tmpResult).toUpperCase();                
            }
        }catch(Exception e){
            
        }        
        return result;
    }
    
    //gte unprotected checksum value
    public String getUnprotectedCsum() {
        // Same "N/A" and formatting rules as getChecksum, applied to the unprotected checksum.
        String result = "N/A";
        try{
            long tmpResult =  toolsLookup.getUnprotectedCsum();
            if(tmpResult != -1){
                 result = Long.toHexString(tmpResult).toUpperCase();                
            }
        }catch(Exception e){
            
        }        
        return result;
    }
    

    //get EE checksum value
    public String getEEChecksum() {
        // Same "N/A" and formatting rules as getChecksum, applied to the EE checksum.
        String result = "N/A";
        try{
            long tmpResult =  toolsLookup.getEEChecksum();
            if(tmpResult != -1){
                 result = Long.toHexString(tmpResult).toUpperCase();                
            }
        }catch(Exception e){
            
        }        
        return result;
    }

    //check for have valid checksum
    //return true for valid check sum value
    //return false for invalid check sum value
    public boolean hasChecksum() {
        boolean result = false;
        try {
             // A failure is logged at INFO and reported as false.
             result = toolsLookup.hasChecksum();
        }catch (Exception e){
            
            MPLABLogger.mplog.log(Level.INFO, e.getMessage());
        }
        return result;
    }

    //get flash checksum data
    public String getFlashdataChecksum() {
        String result = "N/A";
        try{
            // Same "N/A" and formatting rules as getChecksum, applied to flash data.
            long tmpResult =  toolsLookup.getFlashdataChecksum();
            if(tmpResult != -1){
                 result = Long.toHexString(tmpResult).toUpperCase();                
            }
        }catch(Exception e){
            
        }        
        return result;
    }

    //get the memory region value from device
    public Map<BufferChecksumHelper.MemoryRegion, Long> getBufferChecksum() {
        // An exception yields null rather than the empty map, so callers must check for null.
        Map<BufferChecksumHelper.MemoryRegion, Long> result = new HashMap<>();
        try {
            result = toolsLookup.getBufferChecksum();
        }catch(Exception e){
            result = null;
        }
        
        return result;
    }

    //set set of core properties
    //@param source core properties
    //@return true core properties copied to core parametners of shared data.
    //@return false core properties not copied to core parametners of shared data.
    public boolean setCorePropertiesInSession(Properties source) {
        // The properties are always stored in shared data. They reach the session's tool
        // properties only when a session exists, and the return value tells which of the two
        // happened.
        shareData.setCoreParameters(source);
        if (shareData.getAssemblySession() != null) {
            shareData.getassemblyFactory().SetToolProperties(shareData.getAssemblySession(), source);
            return true;
        }
        return false;
    }

    //store the power properties as user parameters in the shared data.
    public void setPowerProperties(Preferences source) {
        // This method and setUserProperties both write the same user parameters in shared data, so
        // the later call wins.
        shareData.setUserParameters(source);
    }

    //Set true to  CEC Interface with OTP memory
    public void setOTPForCECDevice(boolean otpForCEC) {
        shareData.setOTPForCECDevice(otpForCEC);
    }

    public boolean isEEMemory() {
        return deviceInfo.isEEMemory();
    }

    public boolean isBootMem() {
        return deviceInfo.isBootMem();
    }
    
    public boolean isConfigMemory(){
        return deviceInfo.isConfigMemory();
    }
    
    public boolean isProgramMemory(){
        return deviceInfo.isProgramMemory();
    }
    
    public boolean isDataFlash(){
        return deviceInfo.isDataFlash();
    }

    public boolean isAuxMem() {
        return deviceInfo.isAuxMem();
    }

    public boolean isDeviceID() {
        return deviceInfo.isDeviceID();
    }

    public boolean isUserID() {
        return deviceInfo.isUserID();
    }
    
    public boolean isOTPmemory(){
        return deviceInfo.hasOTPMemory();
    }
    
    public boolean isFlashData(){
        return deviceInfo.isFlashData();
    }


    public String getPM3DeviceChecksum() {
        // -1 and any exception give "N/A"; any other negative value becomes 8 hex digits from
        // Integer.toHexString.
        String result = "N/A";
        try {
            int tempresult = toolsLookup.getPM3Checksum();
            if (tempresult != -1) {
                result = Integer.toHexString(tempresult).toUpperCase();
            } else{
                 result= "N/A";
            }
        }catch(Exception e)
        {
            result = "N/A";
        }
        return result;
    }

    @SuppressWarnings("static-access")
    public int getPM3ErrorCode() {
        return toolsLookup.getPM3ErrorCode() ;
        
    }

    //re store the user properties to shared data
    public void setUserProperties(Preferences userParameters) {
        shareData.setUserParameters(userParameters);
    }

    //Check the given MCLR VDD against the device voltage slab.
    public boolean checkVoltageSlab(float vddMCLR) {
        return deviceInfo.checkVoltageSlab(vddMCLR);
    }
    
    /**
     * @return PM3 device ID in hex, "FFFF" for -2, "0" for other negative
     * values and "N/A" on error
     */
    public String getPM3DeviceID() {
        // For example, 0x1234 gives "1234" and -1 gives "0".
        String result = "N/A";
        try {
            int tempresult = toolsLookup.getPM3DeviceID();
            if (tempresult >= 0) {
                result = Integer.toHexString(tempresult).toUpperCase();
            } else if ((tempresult == -2)){
                 result= "FFFF";
            }else{
                result= "0";
            }
        }catch(Exception e)
        {
            result = "N/A";
        }
        return result;
    }

    public String getPM3DeviceIDRevision() {
        // The regex takes the digits after "Device Rev= ", so "... Device Rev= 12" gives "12".
        // Without that text the whole device ID string is returned unchanged, so the initial "N/A"
        // is never returned.
        String result = "N/A";

        String deviceID = toolsLookup.getDeviceID();
        String regex = "(?<=Device Rev= )\\d+";
        Matcher matcher = Pattern.compile(regex).matcher(deviceID);
        if (matcher.find()) {
            deviceID = matcher.group();
        }
        result = deviceID;
        return result;
    }

    //Returning the pic object of a particular device
    //@return xpic device info
    public xPIC getXPICDeviceInfo() {
        return deviceInfo.getXPICDeviceInfo();
    }

    //get the memory of XPic device
    //@return PhysicalMemory
    public PhysicalMemory getMemory(Class xPICDeviceClass) {
        return deviceInfo.getMemory(xPICDeviceClass);
    }

    //clear all values of current XpicDevice
    public void clearAll() {
        deviceInfo.clearAll();
    }

    //set the program memory to device primary memory
    public void setProgramMemory(PhysicalMemory pgmMemory) {
        deviceInfo.setProgramMemory(pgmMemory);
    }

    
    public String getProgramMemoryRange() {      
        
        String  retVal = "";
        
        // The range source is chosen with later checks winning: first the instruction range, then
        // the code range when the main partition has auxiliary code, then the main partition's
        // file range when getIDOntoPartition is not empty.
        xPIC xpicDevice = shareData.getAssemblySession().GetDevice();
        Pair<Long, Long> Addses = xpicDevice.getInstRange();
        if(xpicDevice.getMainPartition().hasAuxCode()) {
         Addses = xpicDevice.getCodeRange();
        }
        if(!xpicDevice.getIDOntoPartition().isEmpty()){
           Addses = xpicDevice.getMainPartition().getFileRange();
        }        
        // A null pair or an end of 0 leaves both fields unchanged and returns "".
        if ((Addses != null) && (Addses.second != 0)) {
            pgmMemBeginAddr = Addses.first;
            pgmMemEndAddr = Addses.second;
            
            // For PIC32CZ names, the second code region of the main partition overrides the range.
            // Its begin and end attributes lose their first two characters before hex parsing, so
            // "0x0C000000" becomes 0x0C000000.
            if(getAssemblySession().GetDeviceName().startsWith("PIC32CZ"))
            {
                NamedNodeMap nm = xpicDevice.getMainPartition().getCodeRegions().get(1).getAttributes();
                String beginAdd = nm.getNamedItem("edc:beginaddr").getNodeValue();
                String endAddr = nm.getNamedItem("edc:endaddr").getNodeValue();

                //Strip off the "0x" from the front of the address
                beginAdd = beginAdd.substring(2);
                endAddr = endAddr.substring(2);


                //Reassign the values to a long as a hex string    
                pgmMemBeginAddr = Long.parseLong(beginAdd, 16);
                pgmMemEndAddr = Long.parseLong(endAddr, 16);
            }

            // Printed in lower-case hex with the end decremented: a begin of 0x1D000000 and an end
            // of 0x1D080000 give "1d000000-1d07ffff".
            retVal = String.format("%x-%x", pgmMemBeginAddr, pgmMemEndAddr - 1);
        }
        
        return retVal;
    }

    //set the EE memory to device primary memory
    public void setEEMemory(PhysicalMemory eeMemory) {
        deviceInfo.setEEMemory(eeMemory);
    }

    //set the boot memory to device primary memory
    public void setBootMem(PhysicalMemory bootMem) {
        deviceInfo.setBootMem(bootMem);
    }

    //set the flash memory to device primary memory
    public void setFlashMemory(PhysicalMemory flashData) {
        deviceInfo.setFlashMemory(flashData);
    }

    public void setDataFlashMemory(PhysicalMemory dataFlashMemory) {
        deviceInfo.setDataFlashMemory(dataFlashMemory);
    }

    public void setIDMem(PhysicalMemory idmem){
        deviceInfo.setIDMem(idmem);
    }
    
    public void setConfigMem(PhysicalMemory configmem){
        deviceInfo.setConfigMem(configmem);
    }

    //@return ConnectAsPtg returns true for PTG, else returns false 
    public boolean connectAsPTG() {
        return toolsLookup.connectAsPTG();
    }

    //@return assemblyfactory session value     
    public Assembly getAssemblySession() {
        return shareData.getAssemblySession();
    }

    //set the user response 
    public void setUSerResponse(int code) {
        
        // The response flag is raised in shared data together with the code.
        shareData.setUserResponseFlag(true);
        shareData.setUserResponseCode(code);
    }
    
    //transfer image to pm3 tool and returns true for image transfers successfully 
    public boolean transferImageToPM3(){
        boolean retVal = false;
        try {
            // Any exception is reported as false; the two calls below follow the same rule.
            retVal = toolsLookup.transferImageToPM3();
        } catch (Exception ex) {
            retVal = false;
        }
        return retVal;
    }

    public boolean transferImageFromPM3(){
        boolean retVal = false;
        try {
            retVal = toolsLookup.transferImageFromPM3();
         } catch (Exception ex) {
            retVal = false;
         }
        return retVal;
    }

    public boolean PM3hasSDCard()
    {
        boolean retVal = false;
        try {
            retVal = toolsLookup.Pm3hasSDCard();
         } catch (Exception ex) {
            retVal = false;
         }
        return retVal;
    }

    public void doscan() {
        // The attach step runs before the tool list is updated.
        toolsLookup.initAttachTool();
        toolsLookup.UpdateToolList();
    }

    //download the Os to PM3 tool
    public boolean DownloadOS(String osImageFilePath) {
        boolean retVal = false;
        retVal = toolsLookup.DownloadOS(osImageFilePath);
        return retVal;
    }

    public boolean DownloadBIOS(String biosImageFilePath) {
        boolean retVal = false;
        retVal = toolsLookup.DownloadBIOS(biosImageFilePath);
        return retVal;
    }

    public boolean DownloadDB(String dbFilePath) {
        boolean retVal = false;
        retVal = toolsLookup.DownloadDB(dbFilePath);
        return retVal;
    }

    //get the environment from the PM3 SD card
    public String GetPM3EnvironmentFromPM3SDCard(String selectedEnvName, boolean replaceGBYUInfo ) {
        String enviromentPath = "";
        // The caller's flag is overwritten, so false is always passed on, and backslashes in the
        // environment name become forward slashes.
        replaceGBYUInfo = false;
        enviromentPath = toolsLookup.GetPM3EnvironmentFromPM3SDCard(selectedEnvName.replace("\\", "/"), replaceGBYUInfo);
        return enviromentPath;
    }

    //format sd card to PM3 tool
    public boolean FormatSDCard() {
        boolean retVal = false;
        retVal = toolsLookup.FormatPM3SDCard();
        return retVal;
    }

    //get the structure of the PM3 envirnoment 
    public pm3EnvExtractor.EnvStructure getEnvStructure() {
        return toolsLookup.getEnvStructure();
    }

    //get the device name from environment
    public String getDeviceNameInEnv(String environment_File) {
        String normalizedPath = environment_File.replace("\\", "/");
        String deviceName = "";

        // With a ';' in the path, only the part before the first ';' of the slash-normalised path
        // is used; otherwise the original string is opened as given.
        if (normalizedPath.contains(";")) {
            environment_File = normalizedPath.split(";")[0];
        }

        File envFileLocation = new File(environment_File);
        RandomAccessFile envFile = null;
        if (envFileLocation.exists()) {

            try {
                envFile = new RandomAccessFile(envFileLocation, "r");
                // offset of the device name in the environment file
                envFile.seek(0x230);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            // 100 bytes decode as 50 UTF-16LE characters, and trim strips NUL and space padding at
            // both ends.
            byte[] deviceNameByte = new byte[100];

            try {
                envFile.read(deviceNameByte);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }

            try {
                deviceName = new String(deviceNameByte, "UTF-16LE");
            } catch (UnsupportedEncodingException ex) {
                Exceptions.printStackTrace(ex);
            }
            deviceName = deviceName.trim();
        } else {
            // A missing file only prints a console note and gives "".
            System.out.print("IPE:Could not open environment file for read.");
        }
        return deviceName;
    }

    public String getToolNameInEnv(String envfilelocation) {
        String normalizedPath = envfilelocation.replace("\\", "/");
        String toolName = "";

        // Same ';' handling as getDeviceNameInEnv.
        if (normalizedPath.contains(";")) {
            envfilelocation = normalizedPath.split(";")[0];
        }

        File envfile = new File(envfilelocation);
        RandomAccessFile envFile = null;
        if (envfile.exists()) {

            try {
                envFile = new RandomAccessFile(envfile, "r");
                // offset of the tool name in the environment file
                envFile.seek(0x19B7);

            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            // 30 bytes are decoded with the platform default charset and trimmed the same way.
            byte[] toolNameByte = new byte[30];

            try {
                envFile.read(toolNameByte);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            toolName = new String(toolNameByte);
            toolName = toolName.trim();
        } else {
            System.out.print("IPE:Could not open environment file for read.");
        }
        return toolName;
    }

    public String getSqtpFileNameInEnv(String envFileLocaion) throws UnsupportedEncodingException {
        String normalizedPath = envFileLocaion.replace("\\", "/");
        String sqtpFileName = "";
        // Same ';' handling as the other environment readers, but a path with ';' later yields "".
        if (normalizedPath.contains(";")) {
            envFileLocaion = normalizedPath.split(";")[0];
        }

        File sqtpFileLocation = new File(envFileLocaion);
        RandomAccessFile sqtpfile = null;

        if (sqtpFileLocation.exists()) {
            try {
                // The file is opened read-only, since nothing is written.
                sqtpfile = new RandomAccessFile(sqtpFileLocation, "r");
                // offset of the SQTP file name in the environment file
                sqtpfile.seek(0x18B8);

            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            byte[] sqtpfileByteArray = new byte[255];

            try {
                sqtpfile.read(sqtpfileByteArray);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }

            String tmpfileString = new String(sqtpfileByteArray, "UTF-16LE");
            tmpfileString = tmpfileString.trim();

            String sqtpExtension = ".NUM";
            // Only a lower-case ".num" in the stored name produces a result. The text is cut at
            // its last ".num", the extension is put back, and every backslash is removed, so
            // "\lot\serial.num" with padding becomes "lotserial.num".
            if (tmpfileString.contains(".num")) {
                sqtpExtension = ".num";

                tmpfileString = tmpfileString.substring(0, tmpfileString.lastIndexOf(sqtpExtension)).concat(sqtpExtension).replace("\\", "");
                // The name is joined to the environment file's own directory, and only when the
                // path had no ';'; every other case returns "".
                if (!normalizedPath.contains(";")) {
                    sqtpFileName = sqtpFileLocation.getAbsolutePath().substring(0, sqtpFileLocation.getAbsolutePath().lastIndexOf(System.getProperty("file.separator"))).concat(System.getProperty("file.separator") + tmpfileString);
                }
            }
        }
        return sqtpFileName;
    }
    
    public List<PtgImageInfo> getPK5PTGImageList() throws RIExceptions {        
        // Connects in PROGRAMMER_TO_GO mode when not already connected. A failed connect is only
        // logged and the list is still requested; without a PTG details provider the result is
        // null.
        List<PtgImageInfo> ptgImageInfoList = null;

        //make sure we are connected to the PK5/Debugger
        if(!shareData.isConnected())
        {
            try {
                getDebugerSession().Connect(Debugger.CONNECTION_TYPE.PROGRAMMER_TO_GO);
            } catch (DebugException ex) {

                 MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
            }
        }

        Optional<PtgDetails> provider = getPTGDetailsProvider();
        if (provider.isPresent()) {
            ptgImageInfoList = provider.get().getPTGImageList();
        }
        return ptgImageInfoList;
    }
    
    //run the pk5 Ptg button press
    public void runPtgGoButton() throws Exception {

        // Though declared to throw Exception, every exception here is caught and logged at INFO.
        try {
            Optional<PtgDetails> provider = getPTGDetailsProvider();
            if (provider.isPresent()) {
               provider.get().ptgGoButtonPress();
            }
        }catch(Exception ex)
                        {
                            MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
                        } 

    }

    public Optional<PtgDetails> getPTGDetailsProvider() {
        // Each call re-reads the shared debugger. If it is not a Debugger2, the error is logged
        // and mdb2 keeps its earlier value; the result is empty only while mdb2 has never been
        // set.
        Optional<PtgDetails> provider = Optional.empty();   
        if (shareData.getDebugger()!=null){
            try {
                setDebugger2(shareData.getDebugger());
            } catch (Exception ex) {
                MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
            }
        }
         
        if (mdb2 != null) {
            provider =  mdb2.getPTGDetailsProvider();
        }        
        return provider  ;
    }
    
    private void setDebugger2(Debugger debugger) throws Exception{
        // The runtime class is checked first, so a debugger of another type raises this exception
        // instead of a ClassCastException.
        if(Debugger2.class.isAssignableFrom(debugger.getClass())){
            mdb2 = (Debugger2) debugger;
        }
        else{
            throw new Exception("Internal fatal error. Could not get access to Debugger2 interface");
        }
    }
    
    public PtgImageInfo getPK5PTGActiveImage(){
        // Null when no PTG details provider is available.
        PtgImageInfo activeImageInfo = null;
        
        Optional<PtgDetails> provider = getPTGDetailsProvider();
        if (provider.isPresent()) {
            activeImageInfo = provider.get().getPTGActiveImage();
        }
        return activeImageInfo;
    }
    
    /**
     * Like the delete and reset calls below, this does nothing when no PTG details provider is
     * available.
     */
    public void setPK5PTGActiveImage(PtgImageInfo ptgImageInfo){
        
        Optional<PtgDetails> provider = getPTGDetailsProvider(); 
        
        if (provider.isPresent()) {
            provider.get().setPTGActiveImage(ptgImageInfo);
        } 
    }
    
    
    public void deletePK5PTGImage(PtgImageInfo ptgImageInfo){
        
        Optional<PtgDetails> provider = getPTGDetailsProvider(); 
        
        if (provider.isPresent()) {
            provider.get().deletePTGImage(ptgImageInfo);
        } 
    }
    
    public void resetPK5PTGStats(PtgImageInfo ptgImageInfo){
        
        Optional<PtgDetails> provider = getPTGDetailsProvider(); 
        
        if (provider.isPresent()) {
            provider.get().resetPTGProgrammingStatistics(ptgImageInfo);
        } 
    }
    
    //Safe mode status 
    public void setSafeMode(boolean status)
    {
        toolsLookup.setPM3toSafeMode(status);
    }

 
    /**
     * toolID is stored even when nothing matches, and toolMeta then keeps its earlier value.
     * Matching is a case-insensitive substring test in getAllTools order, so the first ID
     * containing the name wins; the loop variable shadows the field, which keeps toolName.
     */
    public void setPlatformMeta(String toolName) {
        toolID = toolName;
        List<PlatformToolMeta> tools = PlatformToolMetaManager.getAllTools();
        List<String> toolIDList = new LinkedList<>();
        for (PlatformToolMeta tool : tools) 
        {
            toolIDList.add(tool.getID());
        }
        for (String toolID : toolIDList) 
        {
            if (toolID.toLowerCase().contains(toolName.toLowerCase())) 
            {
                toolMeta = PlatformToolMetaManager.getTool(toolID);
                break;
            }
        }
    }
    public PlatformToolMeta GetPlatformMeta(){
        return toolMeta;
    }
    //To Initialise Selected Tool
    public String getActualToolFromShortToolName(String toolShortName) {
        // The enum constant name is matched ignoring case and its tool id returned, so "pk4" gives
        // "PICkit_4"; an unknown name gives null.
        String toolDisplayName = null;
        ToolShortName tsn[] = ToolShortName.values();
        for (int i = 0;i < ToolShortName.values().length;i++ ) {
            if (toolShortName.equalsIgnoreCase(tsn[i].name())) {
                toolDisplayName = tsn[i].getToolId();
                break;
            }
        }
        return toolDisplayName;
    }
    //To get the Platform ToolId From Actual ToolName
    public String getPlatformToolIDFromActualTool(String toolName){
        // Works in two steps: the short name is mapped through ToolShortName, then that id is
        // matched, ignoring case, against ToolType constant names, and the matching constant's
        // tool id is returned. An unknown short name makes bareName null, and the equalsIgnoreCase
        // call on it then throws NullPointerException.
        String ID = null;
        String bareName = getActualToolFromShortToolName(toolName);
        
        ToolType[] actualTools = ToolType.values();
        
         for (int i = 0; i < ToolType.values().length; i++) 
         {
             if (bareName.equalsIgnoreCase(actualTools[i].name())) {
                 ID = actualTools[i].getToolId();
                 break;

             }
         }
      return ID;   
    }

    //To Check  Validity of  Prservation program Memory start Address
    public Pair<Boolean,String> isValidPreservepgmStartAddress(String preserveStartAddress) {
        // A new validator is built for each check; the pair holds the validity flag and a string
        // from the validator.
        preserveStart = new PreserveProgramMemoryStartOptionValidator();
        return preserveStart.validate(preserveStartAddress);
    }
    
    public Pair<Boolean,String> isValidPreservepgmRangeAddresses(String preserveStartAddresRange) {
        prvPgmRange = new PreservePGMRangeValidator();
        return prvPgmRange.validate(preserveStartAddresRange);
    }
    
    public Pair<Boolean,String> isValidEERangeAddresses(String eeRange) {
        prvEERange = new PreserveEERangeValidator();
        return prvEERange.validate(eeRange);
    }
    
    public Pair<Boolean,String> isValidpgmRangeAddresses(String programmemoryRange) {
        pgmRange = new PgmRangeStringValidator();
        return pgmRange.validate(programmemoryRange);
    }
    
    public String getPgmRangeHint() {
        pgmRange = new PgmRangeStringValidator();
        return pgmRange.getHint();
    }
    
    public String getPreservePgmRangeHint() {
        prvPgmRange = new PreservePGMRangeValidator();
        return prvPgmRange.getHint();
    }
    
    public String getPreserveEERangeHint() {
        prvEERange = new PreserveEERangeValidator();
        return prvEERange.getHint();
    }

    //To Check  Validity of  Prservation program Memory end Address
    public Pair<Boolean,String> isValidPreservepgmEndAddress(String preserveEndAddress) {
        preserveEnd = new PreserveProgramMemoryEndOptionValidator();
        return preserveEnd.validate(preserveEndAddress);
    }

    //To check the validity of  program memory start address
    public Pair<Boolean,String> isValidpgmStartAddress(String pgmStartAddress) {
        pgmStart = new ProgramMemoryStartOptionValidator();
        return pgmStart.validate(pgmStartAddress);
    }
   
    public String getDeviceID() {
        return toolsLookup.getDeviceID();
    }

    //To check the validity of  program memory End address
    public Pair<Boolean,String> isValidpgmEndAddress(String pgmEndAddress) {
        pgmEnd = new ProgramMemoryEndOptionValidator();
        return pgmEnd.validate(pgmEndAddress);
    }
   
    
    public boolean setLoggerLocation() {
        // Only on Windows, detected by "Windows" in os.name, the log file is moved into the temp
        // directory; other systems are left unchanged and get false.
        if (System.getProperty("os.name").contains("Windows")) {
            String folderPath = System.getProperty("java.io.tmpdir");
            MPLABLogger.setLogFileName(folderPath + "/" + "MPLABLog.xml");
            return true;
        }
        return false;
    }
    public String getASCIIValuefor1Values(byte inputValues) {
        
        return validate(inputValues);
    } 

    public String getASCIIValuefor2Values(byte lsb, byte Msb) {
        // Bytes are rendered in argument order, lsb first, one character each: 0x41 and 0x00 give
        // "A.".
        byte[] inputValues = new byte[2];
        inputValues[0] = lsb;
        inputValues[1] = Msb;
        String result = "";
        int bArrCnt = inputValues.length;

        for (int i = 0; i < bArrCnt; i++) {
            result = result.concat(validate(inputValues[i]));
        }
        return result;
    }

    public String getASCIIValue(byte lsb, byte byte1, byte byte2, byte Msb) {
        // Same for four bytes, lsb first: 0x48, 0x49, 0x0A and 0x21 give "HI.!".
        byte[] inputValues = new byte[4];
        inputValues[0] = lsb;
        inputValues[1] = byte1;
        inputValues[2] = byte2;
        inputValues[3] = Msb;
       
        String result = "";
        int bArrCnt = inputValues.length;

        for (int i = 0; i < bArrCnt; i++) {
            result = result.concat(validate(inputValues[i]));
        }
        return result;
    }

    private String validate(byte value) {
        byte[] testString = new byte[1];
        String asciiString = "";
        int asciiValue = 0;
        testString[0] = value;
        // Formatting a byte with %x prints it unsigned, so 0xFF becomes "ff" and then 255. Only 32
        // to 126 are kept as ASCII characters: 0x41 gives "A" and 0x80 gives ".".
        asciiValue = Integer.valueOf(String.format("%x", value), 16);        
        if (asciiValue < 32 || asciiValue >= 127) {
            return ".";
        }
        try{
            asciiString = new String(testString, "ASCII");
        } catch (UnsupportedEncodingException ex) {
             MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
       }        
        return asciiString;
    }
    
    public void setIPEMetricsToServer(String FamilyName, String toolName, String deviceName) {
        shareData.setIPEMetricsToServer(FamilyName, toolName, deviceName);
    }
    
    public boolean isPartitionMisMatch() {
        return isPartitionMisMatchError;
    }

    public boolean hasDIA_DCI_Memory(){
        return deviceInfo.hasDIA_DCI_Memory();
    }
    
    public boolean hasDIAMemory(){
        return deviceInfo.hasDIAMemory();
    }
    
    public boolean isToolConnected(){
        return shareData.isConnected();
    }
    public String[] GetDevice_Tool() {
    	
        if (shareData == null)
                return null;
    	return shareData.getDevice_Tool();
    }
    public String[] gettools()
    {
        return toolsLookup.doScan_matlab();
    }
    public boolean CheckAssemblySessionActive() {
         
        if (shareData !=null) {
        	return shareData.isAssemblySessionActive();
        } else
            return false;
         
     }
    public boolean SaveOStoPM3Card() {
        return toolsLookup.SaveOStoPM3Card();
     }
    public boolean isUserIDSQTP(String sqtpFileName) {
       return   shareData.getSQTPEnvironment().isUserIDSQTP(sqtpFileName);
    }
    public CDevice getDeviceInfo(){
           // Returns the field itself, so changes made by the caller affect this library's device
           // state.
           return deviceInfo;   
    
    }
    
    public boolean isPartitioned() {
    	return deviceInfo.isPartitioned();
    }

    public boolean isCoordinatedResetAndProgramOpRequired() {
        return toolsLookup.isCoordinatedResetAndProgramOpRequired();
    }

    //is ATDevice(AVR,ARM)
    //@return true for AT Device
    public boolean  isATDeviceInAssembly()
    {
        boolean isAtDeviceSelected = false;  
        // AVR or ARM32BIT counts as an AT device; any exception is logged and gives false.
        try {
            if(null!=getXPICDeviceInfo().getFamily()){
                if ((getXPICDeviceInfo().getFamily().equals(FamilyDefinitions.Family.AVR))
                        || (getXPICDeviceInfo().getFamily().equals(FamilyDefinitions.Family.ARM32BIT))) {
                    isAtDeviceSelected = true;
                }
            }
        }catch (Exception e) {
            MPLABLogger.mplog.log(Level.INFO, e.getMessage());
        }
        return isAtDeviceSelected;
    }
    
    public boolean  isARMDeviceInAssembly()
    {
        // Unlike isATDeviceInAssembly, this check and the AVR and PIC32 checks below do not catch
        // exceptions.
        boolean isARMDeviceSelected = false;       
        if(null!=getXPICDeviceInfo().getFamily()){
            if (getXPICDeviceInfo().getFamily().equals(FamilyDefinitions.Family.ARM32BIT)) {
                isARMDeviceSelected = true;
            }
        }
        return isARMDeviceSelected;
    }
    
    public boolean  isAVRDeviceInAssembly()
    {
        boolean isAVRDeviceSelected = false;       
        if(null!= getXPICDeviceInfo().getFamily()){
            if (getXPICDeviceInfo().getFamily().equals(FamilyDefinitions.Family.AVR)) {
                isAVRDeviceSelected = true;
            }
        }
        return isAVRDeviceSelected;
    }
            
    public boolean  isPIC32DeviceInAssembly()
    {
        boolean isPIC32DeviceSelected = false;       
        if(null!= getXPICDeviceInfo().getFamily()){
            if (getXPICDeviceInfo().getFamily().equals(FamilyDefinitions.Family.PIC32)) {
                isPIC32DeviceSelected = true;
            }
        }
        return isPIC32DeviceSelected;
    }
    
    public List<String> getAtmelDeviceInterfaceList(String deviceName){
         // Null for other families or when no device file is found; otherwise the interface types
         // from the device file, lower-cased.
         List<String> interfaces = null;
         if (getXPICDeviceInfo().getFamily().equals(FamilyDefinitions.Family.AVR) ||
                 (getXPICDeviceInfo().getFamily().equals(FamilyDefinitions.Family.ARM32BIT))) {
             Optional<AvrToolsDeviceFileType> deviceFile = DeviceInfoFactory.get(deviceName);
             if(deviceFile.isPresent()){
               DeviceQuery deviceQuery = new DeviceQuery(deviceFile.get());
               List<com.microchip.mplab.libs.atmelice.device.atdf.ProgDbgInterfaceType> ifaces = deviceQuery.getInterfaces();
               interfaces = ifaces.stream().map(p -> p.getType()).map(p ->p.toString().toLowerCase()).collect(Collectors.toList());
             }           
         }
        return interfaces;
    }        
    
    public boolean programAVR_ARMFuses(Optional<Long> startAddress, Optional<Long> endAddress){
        boolean isAVR_ARM_DeviceSelected = false;       
        
          // For ARM devices, the caller's range is replaced by the main partition's DCR range.
          // WriteAVR_ARMFuses then runs between Connect and disconnectTarget and runs again after
          // the disconnect with the same range, and only that second result is returned.
          if (isARMDeviceInAssembly()) {                
                toolsLookup.Connect();
                long dataFlashStartAddress = deviceInfo.getXPICDeviceInfo().getMainPartition().getDCRRange().first;
                long dataFlashEndAddress  = deviceInfo.getXPICDeviceInfo().getMainPartition().getDCRRange().second;

                startAddress = java.util.Optional.of(dataFlashStartAddress);
                endAddress = java.util.Optional.of(dataFlashEndAddress);
                       
                toolsLookup.WriteAVR_ARMFuses(startAddress, endAddress);
                toolsLookup.disconnectTarget();
          }else{  
                // Other devices connect and write the caller's range, with no disconnect
                // afterwards.
                toolsLookup.Connect();
          }
          isAVR_ARM_DeviceSelected = toolsLookup.WriteAVR_ARMFuses(startAddress, endAddress);
        
        return isAVR_ARM_DeviceSelected;            
    }
    
    public boolean readAVR_SAMFuses(Optional<Long> startAddress, Optional<Long> endAddress){
        boolean isReadSuccess = false;
        // AT devices get a connect and disconnect around the read; other devices read over
        // whatever connection exists.
        if (isATDeviceInAssembly()) {                
              toolsLookup.Connect();
              isReadSuccess = toolsLookup.readAVR_SAMFuses(startAddress, endAddress);
              toolsLookup.disconnectTarget();                
        }else{
            isReadSuccess = toolsLookup.readAVR_SAMFuses(startAddress, endAddress);
        }                
        return  isReadSuccess;
    }

    public Map<String, ToolsLookup.ToolDetails> getToolsMap(){
        return toolsLookup.getToolsMap();
    }
    
    public String getToolNameBasedOnID(String toolID){
        // Returns "" when no tool ID matches ignoring case; the first match in getAllTools order
        // wins.
        String toolName = "";
        List<PlatformToolMeta> tools = PlatformToolMetaManager.getAllTools();
        for (PlatformToolMeta t : tools) 
        {
            if (t.getID().equalsIgnoreCase(toolID)) 
            {
                toolName = t.getName();
                break;
            }
        }        
        return toolName;
    }
    
    public ToolPackReleaseWithReasonIfNotFound getToolPackRelease(Properties mdbProperties, String deviceName) {
        // Returns null when reading from DFP is disabled, when the tool has no capabilities
        // provider, or when it does not use tool packs. Returns a wrapper with a reason when
        // toolMeta is null, and otherwise a wrapper holding the release found or the reason none
        // was found.
        ToolPackRelease result = null;
        String reasonNotFound = null;
        if( ! MPLABDocumentLocator.isReadingFromDFPFeatureEnabled() ) {
            return null;
        }
        if( GetPlatformMeta() == null){
            
            reasonNotFound = getString("NO_TOOL_PACK_INTERNAL_ERROR_NO_META");
            return new ToolPackReleaseWithReasonIfNotFound(result, reasonNotFound);
        }
        ToolPackCapabilitiesProvider provider = GetPlatformMeta().getToolPackCapabilitiesProvider();
        if(provider == null)
            return null;
        ToolPackReleaseFinder finder = ToolPackManager.getToolPackReleaseFinder();
        if (!provider.isUseToolPacks(mdbProperties))
            return null;
        // With the latest-pack option, a release for the device is looked up in the newest pack of
        // toolID, and the reason is set only when none is found.
        if (provider.isUseLatestToolPack(mdbProperties)) {
            ToolPack toolpack = ToolPackManager.createMicrochipToolPack(toolID);
            result = finder.getLatestToolPackRelease(toolpack, deviceName);
            if(result == null)
                reasonNotFound = getString("COULD_NOT_FIND_LATEST_TOOL_PACK", toolID);
            return new ToolPackReleaseWithReasonIfNotFound(result, reasonNotFound);
        }
        String version = provider.getToolPackVersion(mdbProperties);
        // Otherwise a specific version is required; a missing or empty version is reported with
        // the tool ID alone.
        if (version == null || version.isEmpty()){
            reasonNotFound = getString("COULD_NOT_FIND_SPECIFIC_TOOL_PACK", toolID);
            return new ToolPackReleaseWithReasonIfNotFound(result, reasonNotFound);
        }
        ToolPack toolpack = ToolPackManager.createMicrochipToolPack(toolID);
        ToolPackRelease release = finder.getToolPackRelease(toolpack, version, deviceName);
        if (release != null) {
            return new ToolPackReleaseWithReasonIfNotFound(release, reasonNotFound);
        }
        // A version that exists but has no release for the device is reported as lacking device
        // support; anything else is reported as the version not being found.
        if (finder.isToolPackReleasePresent(toolpack, version)) {
            reasonNotFound = getString("PACK_DOES_NOT_HAVE_SUPPORT_FOR_DEVICE", version, deviceName);
            return new ToolPackReleaseWithReasonIfNotFound(release, reasonNotFound);
        }
        reasonNotFound = getString("COULD_NOT_FIND_SPECIFIC_TOOL_PACK", toolID, version);
        return new ToolPackReleaseWithReasonIfNotFound(release, reasonNotFound);
    }
    
    /**
     * This class encapsulates a tool pack release object and the reason it could not
     * be found, if any.
    */
    public final class ToolPackReleaseWithReasonIfNotFound {
        /**
         * In every shown path, a non-null release comes with a null reason.
         */
        public final ToolPackRelease toolPackRelease;
        public final String reasonNotFound;

        public ToolPackReleaseWithReasonIfNotFound(ToolPackRelease toolPackRelease, String str) {
            this.toolPackRelease = toolPackRelease;
            this.reasonNotFound = str;
        }
    }
    
    private static String getString( String key)
    {
        // Messages come from the resource bundle beside IPELibrary, with the arguments filled into
        // the message's placeholders.
        return NbBundle.getMessage(IPELibrary.class, key);
    }
    
    private static String getString( String key, Object arg1)
    {
        return NbBundle.getMessage(IPELibrary.class, key, arg1);
    }
    
    private static String getString( String key, Object arg1, Object arg2)
    {
        return NbBundle.getMessage(IPELibrary.class, key, arg1, arg2);
    }
    
    
    public String[] showMPLABCommVerInfo() {
        // In non-UI mode both entries stay null; in UI mode each is the system property's value,
        // or "N/A" when it is not set.
        String[] versions = new String[2];
        if (shareData.getUIMode() == true) {
            versions[0] = System.getProperty("com.microchip.mplab.comm.USBAccess.version", "N/A");
            versions[1] = System.getProperty("com.microchip.mplab.comm.SerialAccess.version", "N/A");
        }        
        return versions;
    }
    
    public PlatformToolMeta.DocumentChanger getChanger(){
        // A new OptModifier is made for each call and uses whatever runner this library holds when
        // it runs.
        return new OptModifier();
    }
    
    public Map getDeviceActionsMap(){
       return deviceActions;
    }

    /**
     * Constant names are the short names that getActualToolFromShortToolName matches ignoring
     * case, and toolId is what that lookup returns.
     */
    public enum ToolShortName {

        SNAP("snap"),
        ICD4("ICD_4_2"),
        ICD5("ICD_5"),
        PK4("PICkit_4"),
        PK5("PICkit_5"),
        PKOB4("Curiosity_Starter_Kits"),
        PKOB("Starter_Kits"),
        AICE("AtmelIce"),
        PM3("PM3"),
        PK3("PICkit3"),
        ICD3("ICD3"),
        Edbg("Edbg"),
        MEdbg("MEdbg"),
        NEdbg("NEdbg"),
        RICE("RealIce"),
        ICE4("ICE_4"),
        J32("j32"),
        PKBASIC("PICKITBasic"),
         PM5PA("PM5PA"),
        PM5("PM5");
       
        
        private final String toolId;
               
        private ToolShortName(String toolId){
            this.toolId = toolId;
        }
        
        public String getToolId(){
            return this.toolId;
        }
  
    }
    
    class OptModifier implements PlatformToolMeta.DocumentChanger{
        @Override
        public Document change (Document doc){           
            runner.executeFunctionIfPresent("onShowPropsDFP", new Object[]{doc});
            runner.executeFunctionIfPresent("onShowProps", new Object[]{doc});           
            return doc;
        }
    }
    
    //call script commands
    public void loadScriptCommands() {
        // Runs on a new thread and returns at once; the caller is not told when loading ends.
        new Thread(new Runnable() {

            @Override
            public void run() {
               loadToolScripts();
            }
        }).start();
    }

    private void loadToolScripts() {

        // Load order: the tool device module, then "properties_" plus that file's path string from
        // the repository location, then properties_device.py, and finally the onloadDFP hook. A
        // NullPointerException or ScriptControllerException is logged at INFO and skips the
        // remaining steps.
        try {
            File file = runner.getToolDeviceFile();
            if (file != null) {
                runner.loadModule(file);
                runner.loadFileIfExists(runner.getRepoLocation(), "properties_" + file.toString());
            }
            runner.loadFileIfExists(runner.getRepoLocation(), "properties_device.py");
            loadScriptCommands("onloadDFP");
        } catch (NullPointerException | ScriptControllerException ex) {
             MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
        }
    }

    private void loadScriptCommands(String key) {
        try {
            // The key is stored on the shared loader before the hook runs, and the loader itself
            // is the hook's only argument.
            cmdloader.setCommandsKey(key);
            runner.executeFunctionIfPresent(key, new Object[]{cmdloader});
        } catch (Exception x) {
             MPLABLogger.mplog.log(Level.INFO, x.getMessage());
        }
    }
    
    public boolean initPlatformTool(String toolShortName){
        // toolMeta is cleared first, so a short name with no exact, case-insensitive ID match
        // leaves it null. The status is always true, and the toolID field is not changed here.
        toolMeta = null;
        boolean status = true;
        List<PlatformToolMeta> tools = PlatformToolMetaManager.getAllTools();
        List<String> toolIDList = new LinkedList<>();
        for (PlatformToolMeta tool : tools) 
        {
            toolIDList.add(tool.getID());
        }
        for (String toolID : toolIDList) 
        {
            if (toolID.equalsIgnoreCase(toolShortName)) 
            {
                toolMeta = PlatformToolMetaManager.getTool(toolID);
                break;
            }
        }       
        
        return status;
    }
    
    public void initScript(){
        // Actions from the previous tool's scripts are dropped before the new scripts register
        // theirs.
        deviceActions.clear();
        mediator = 
                this.shareData.getAssemblySession().getLookup().lookup(ScriptMediator.class);
        // Needs an assembly session and a non-null toolMeta; the runner is set up from the tool's
        // ID and name.
        String uid = toolMeta.getID();
        String toolName = toolMeta.getName();
        try {
            runner = mediator.setupRunner(uid, toolName);
            if (runner != null) {                
                File file = runner.getToolDeviceFile();  
                if (file != null) {
                    // The flag is true only when the device file exists; a missing file clears it.
                    checkForPythonFileExists = file.exists();
                } else{
                    checkForPythonFileExists = false;
                }
            }
        } catch (Exception ex) {
            // If setup throws, or returns null below, the mediator's JYTHON2_7 runner is used
            // instead.
            runner = this.mediator.getScriptRunner(ScriptRunner.Type.JYTHON2_7);                        
        }        
        if (runner == null) {
            runner = this.mediator.getScriptRunner(ScriptRunner.Type.JYTHON2_7);
        }
        // The runner is registered with the option validator whenever it differs from the one last
        // registered, so runnerId points at the current runner.
        if (runnerId < 0 || runner != registeredRunner) {
            runnerId = ScriptOptValidator.addNewRunner(runner);
            registeredRunner = runner;
        }        
        // The loader is bound as "ide" before the scripts load, so the onloadDFP hook and script
        // code can call it.
        runner.put("ide", this.cmdloader);
        // Scripts load on the calling thread here, unlike loadScriptCommands.
        loadToolScripts();
        // The signature is cast through Object to the proxy type so that OptModifier runs whenever
        // the option document is changed through it.
        sig = toolMeta.getSignature(uid);
        ((PlatformToolMeta.OptionLanguageSignatureProxy) (Object) sig).setDocChanger(getChanger());
    }
    
    public boolean getPythonFileStatus()
    {
        return checkForPythonFileExists;
    }
    
    /**
     * Callback object for scripts: it adds opt-prefixed elements to an option Document at a
     * '|'-separated location and records device actions. Each add goes through findInsertionPoint
     * and insertOrReplaceNodeBefore, so a bad location reports a script error and adds nothing.
     */
    public class CommandLoader {

        public CommandLoader() {

        }
        /**
         * Namespace URI used for every created element and attribute, all of which carry the
         * "opt:" prefix.
         */
        String uri = "http://crownking/opt";

        public void addEnumProperty(Document document, String parent_id, String location, String prop_id, String prop_name, String prop_default, String prop_options) {
            InsertionPoint ip = findInsertionPoint(document, location);
            if (ip != null) {
                // Options are newline-separated. Because split drops trailing empty strings, the
                // array is empty only when the text is newlines alone, such as "\n\n", while ""
                // gives one empty option.
                String options[] = prop_options.split("\n");
                if (options.length == 0) {
                    runner.printErrorMessage("No selections were provided in <" + prop_options + ">. Please state selection list as \n separated selections , e.g. <text1|name1|desc1\ntext2|name2|desc2> or <text|name|desc>", "Script error");
                } else {
                    Element enumNode = document.createElementNS(uri, "opt:enumOption");
                    enumNode.setAttributeNS(uri, "opt:id", parent_id);
                    enumNode.setAttributeNS(uri, "opt:name", prop_id);
                    enumNode.setAttributeNS(uri, "opt:textdefault", prop_default);
                    if (!"".equals(prop_name)) {
                        enumNode.setTextContent(prop_name);
                    };

                    for (String option : options) {
                        // Each option reads text|name with an optional description, so
                        // "Fast|fast|Full speed" gives text Fast, name fast and a description. An
                        // option with one part is reported and skipped while the others are kept.
                        String vals[] = option.split("\\|");
                        if (vals.length < 2) {
                            runner.printErrorMessage("Selection <" + option + "> is incomplete. Please describe as  <text|name> or <text|name|desc>", "Script error");
                        } else {
                            Element selection = document.createElementNS(uri, "opt:selection");
                            selection.setAttributeNS(uri, "opt:text", vals[0]);
                            selection.setAttributeNS(uri, "opt:name", vals[1]);
                            if (vals.length > 2) {
                                selection.setTextContent(vals[2]);
                            }
                            enumNode.insertBefore(selection, null);
                        }
                    }
                    // An existing element with the same opt:id under the parent is replaced in
                    // place.
                    insertOrReplaceNodeBefore(ip, enumNode, parent_id, true);
                }
            }
        }
        
        public String expandProjectMacros(String projectName, String params) {
           // Both macro methods ignore their arguments; the Ex form returns the fixed text
           // "board.xboard" for any input.
           return expandProjectMacrosEx(projectName, null, params, true);
        }

        public String expandProjectMacrosEx(String safe, String project, String prop, boolean urlsafe) {
            return "board.xboard";
            
        }
        public void addTextProperty(Document document, String parent_id, String location, String prop_text, String prop_value, String default_value) {
            // No validator attributes are added, since validate is null.
            addTextPropertyExt(document, parent_id, location, prop_text, prop_value, default_value, null);
        }
        public void addBooleanProperty(Document document, String parent_id, String location, String prop_id, String prop_name, boolean checked) {
            InsertionPoint ip = findInsertionPoint(document, location);
            if (ip != null) {
                Element booleanNode = document.createElementNS(uri, "opt:booleanOption");
                booleanNode.setAttributeNS(uri, "opt:id", parent_id);
                booleanNode.setAttributeNS(uri, "opt:name", prop_id);
                // The default is stored as the text "true" or "false", and the display name
                // becomes the element's text.
                booleanNode.setAttributeNS(uri, "opt:booldefault", checked ? "true" : "false");
                booleanNode.setTextContent( prop_name );
                insertOrReplaceNodeBefore(ip, booleanNode, parent_id, true);
            }
        }
        public void addCommand(String cmdwithparams, String filename){
            addCommandWithArgs(cmdwithparams, filename);
        }

        public void addCommandWithArgs(String cmdwithparams, String filename){
            // The last '|' segment names the action and maps to filename, so "x|y|Erase" gives the
            // key "Erase". Text with no '|' is its own key, and a repeated key overwrites the
            // older file.
            String params[] = cmdwithparams.split("\\|");
            // the last part of the command names the action
            deviceActions.put(params[params.length-1], filename);
        }

        public void addPropCategory(Document document, String id, String location, String prop_name) {
            InsertionPoint ip = findInsertionPoint(document, location);
            if (ip != null) {
                Element fragment = document.createElementNS(uri, "opt:optionCategory");
                fragment.setAttributeNS(uri, "opt:id", id);
                fragment.setAttributeNS(uri, "opt:name", prop_name);
                // With replace false, an existing category with the same id is kept and the new
                // one is not inserted; the "lastid" option below is still appended to the new
                // fragment, which then stays detached.
                insertOrReplaceNodeBefore(ip, fragment, id, false);
                // Each new category ends with a string option whose id is "lastid" and whose
                // showif is "${dummy}".
                Element last = document.createElementNS(uri, "opt:stringOption");
                last.setAttributeNS(uri, "opt:id", "lastid");
                last.setAttributeNS(uri, "opt:name", "last");
                last.setAttributeNS(uri, "opt:showif", "${dummy}");
                fragment.appendChild(last);
            }

        }

        private InsertionPoint findInsertionPoint(Document document, String location) {
            // All segments but the last form a path from the document to the parent, and "*"
            // matches any id; the last segment names the child to insert before. For
            // "cat|sub|next", new nodes go under element "sub" inside "cat", before its child
            // "next", or at the end if there is none. A one-segment location makes the document
            // itself the parent.
            String locations[] = location.split("\\|");

            int elements = locations.length;
            //always at least 1 value optCategories
            InsertionPoint ip = new InsertionPoint();
            ip.parent = searchNode(document,locations, 0, elements-1  );

            if( ip.parent == null ){
                runner.printErrorMessage( "Location " + location + " was not found in the opt file ", "Script error");
                return null;
            }
            // A missing child leaves ip.child null, which means append.
            ip.child = searchNode(ip.parent,locations, elements-1, elements  );
            return ip;
        }
        
        Node searchNode(Node parent, String [] path, int start, int end){
            // Searches depth-first with backtracking: each element child whose opt:id equals the
            // current segment, or any element child for "*", is tried in document order, and the
            // first complete match wins. When start equals end the node reached is returned.
            if( start == end )
                return parent;
            
            Node child = parent.getFirstChild();
            Node result;
            while (child != null) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element) child;
                    String id = e.getAttribute("opt:id");
                    if( path[start].equals("*") || id.equals(path[start])){
                        result = searchNode(child, path, start+1, end);
                        if( result != null){
                            return result;
                        }
                    };
                }
                child = child.getNextSibling();
            }
            return null;
        }
 
 
        public void addTextPropertyExt(Document document, String parent_id, String location, String prop_text, String prop_value, String default_value, String validate) {
            InsertionPoint ip = findInsertionPoint(document, location);
            if (ip != null) {
                Element textnode = document.createElementNS(uri, "opt:stringOption");
                textnode.setAttributeNS(uri, "opt:id", parent_id);
                textnode.setAttributeNS(uri, "opt:name", prop_text);
                // With a validate name, the element gets opt:a0 set to runnerId, opt:a1 set to
                // that name, and ScriptOptValidator as its validator class; before initScript has
                // registered a runner, runnerId is -1.
                if( validate!=null ){
                   textnode.setAttributeNS(uri, "opt:a0", Integer.toString(runnerId));
                   textnode.setAttributeNS(uri, "opt:a1", validate);
                   textnode.setAttributeNS(uri, "opt:validatorclass", "com.microchip.mplab.lib.scripting.ScriptOptValidator");
                }
                textnode.setAttributeNS(uri, "opt:textpreferred", default_value);
                textnode.setTextContent(prop_value);
                insertOrReplaceNodeBefore(ip, textnode, parent_id, true);

            }
        }
        public void setCommandsKey(String key){
            // Holds the key set before each hook call.
            source = key;
        }

        private String source;
        private void insertOrReplaceNodeBefore(InsertionPoint ip, Node node, String id, boolean replace){
            // Finds the first element under the parent with the same opt:id. If it is the anchor
            // child, the anchor moves to its next sibling so the new node lands where the old one
            // was; with replace the old element is removed, and without it the call returns and
            // inserts nothing. The node then goes before the anchor, or at the end when the anchor
            // is null.
            Node parent = ip.parent;
            Node child = ip.child ;
            Node temp = parent.getFirstChild() ;
            while ( temp != null) {
                if( temp.getNodeType() == Node.ELEMENT_NODE){
                   Element e = (Element) temp;
                   if( e.getAttribute("opt:id").equals(id) ){
                      if( child == temp ){ //pretend the node does not exist
                          child = child.getNextSibling();
                      }
                      if( replace )
                        parent.removeChild(temp);
                      else
                          return;

                      break;
                   }
                }
               temp = temp.getNextSibling();
            }
            if( child == null)
                parent.appendChild(node);
            else
                parent.insertBefore(node, child);
        }

        class InsertionPoint {

            /**
             * parent receives new nodes; a null child means append at the end.
             */
            Node parent;
            Node child;
        }

    }
    
    public List<String> listAdapters() throws ServiceQueryException{
        
        // Always calls Connect first, unlike the calls below, and a ServiceQueryException is
        // rethrown as a new one built from its error message.
        List<String> listofAdapters =  new ArrayList<>();
        try
        {
            toolsLookup.Connect();
            listofAdapters = toolsLookup.listAdapters(); 
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        }
        return listofAdapters;
    }
    
    public Map<String,List<String>> listEnvironments(List<String> listofAdapters) throws ServiceQueryException{
        
        // Every PM5 and adapter call from here on follows the same pattern: connect only when
        // shared data reports no connection, call the lookup, and rethrow a ServiceQueryException
        // as a new one built from its error message. Other exceptions pass through unchanged.
        Map<String,List<String>>  perAdapterEnviornments = new HashMap<>();
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
            perAdapterEnviornments = toolsLookup.listEnvironments(listofAdapters);
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        }
        
        return perAdapterEnviornments;      
    }
    
     public Map<String,String> getActiveEnvironments(List<String> listofAdapters) throws ServiceQueryException{
        
        Map<String,String>  perAdapterActiveEnviornment = new HashMap<>();
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
            perAdapterActiveEnviornment = toolsLookup.getActiveEnvironments(listofAdapters);
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        }
        
        return perAdapterActiveEnviornment;      
    } 
     
    public Map<String,FirmwareInfo> getFirmwareInfo(List<String> listofAdapters) throws ServiceQueryException{
        
        Map<String,FirmwareInfo>  perAdapterFirmwareInfo = new HashMap<>();
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
            perAdapterFirmwareInfo = toolsLookup.getFirmwareInfo(listofAdapters);
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        }
        
        return perAdapterFirmwareInfo;      
    } 
    
     public void setActiveEnvironments(List<String> listofAdapters, String environment) throws ServiceQueryException{
        
        // Returns nothing; success means returning without an exception.
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
            toolsLookup.setActiveEnvironments(listofAdapters, environment);
            
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        }
        
    } 
     
     public void deleteEnvironments(String adapter, List<String> listofEnviornments) throws ServiceQueryException{
        
        // Same pattern; the adapter is passed with the whole list of environments to delete.
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
            toolsLookup.deleteEnvironments(adapter,listofEnviornments);
            
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        }
        
    } 
     
     public void transferEnvironment(String source, List<String> destination)  throws ServiceQueryException{
        
        // Same pattern; the source environment is sent to every destination in the list.
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }           
            toolsLookup.transferEnvironment(source, destination);
           
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        }
       
    } 
     
    
    public List<String> listPM5Units()  throws ServiceQueryException{
        
        List<String> listofPM5Units = new ArrayList<>();
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
            listofPM5Units = toolsLookup.listPM5Units();
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        }
        return  listofPM5Units;  
    } 
    
    public List<String> listPM5MainSubUnits(String pm5MainUnitNum)  throws ServiceQueryException{
        
        List<String> pm5MainSub = new ArrayList<>();
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
              pm5MainSub = toolsLookup.listPM5MainSubUnits(pm5MainUnitNum);
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        }
        return pm5MainSub;
    } 
    
    public List<String> listPM5MainEnvironments(String pm5unitNumber)  throws ServiceQueryException{
        
         List<String>  pm5Evironment = new ArrayList<>();
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
             pm5Evironment = toolsLookup.listPM5MainEnvironments(pm5unitNumber);
            
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        }
         return pm5Evironment;
    }  
    
    public Map<String,List<String>> listPM5MainSubEnvironments(String pm5MainUnitNumber, List<String> pm5MainSubunitNum)  throws ServiceQueryException {
        Map<String,List<String>>  pm5MainSubEvironmentMap = new HashMap<>();
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
             pm5MainSubEvironmentMap = toolsLookup.listPM5MainSubEnvironments(pm5MainUnitNumber, pm5MainSubunitNum);
            
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        }
         return pm5MainSubEvironmentMap;
    } 
    
    public Map<String,String> getPM5MainSubActiveEnvironments(String pM5SubMainNumber, List<String> pm5MainSubunitNum) throws ServiceQueryException{
        Map<String,String>  pm5MainSubActiveEvironmentMap = new HashMap<>();
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
            pm5MainSubActiveEvironmentMap = toolsLookup.getPM5MainSubActiveEnvironments(pM5SubMainNumber, pm5MainSubunitNum);
            
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        }
         return pm5MainSubActiveEvironmentMap; 
    }
    
    public void setPM5MainSubActiveEnvironments(String mainSubUnitNum, List<String> mainSubAdapterNum,String environment) throws ServiceQueryException{
             
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
            toolsLookup.setPM5MainSubActiveEnvironments(mainSubUnitNum, mainSubAdapterNum, environment);           
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        }        
    }
    
    
    public void deletePM5MainEnvironments(String mainUnitNum, String environment) throws ServiceQueryException{
        
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
            toolsLookup.deletePM5MainEnvironments(mainUnitNum, environment);
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        }
    }
    
    public void deletePM5MainSubEnvironments(String mainSubUnitNum,String mainSubAdpNum, List<String> listofEnvironments) throws ServiceQueryException{
         
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
            toolsLookup.deletePM5MainSubEnvironments(mainSubUnitNum, mainSubAdpNum, listofEnvironments);
           
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        }
    }
    
    public Pm5Versions getPM5MainFirmwareInfo(String unitNum) throws ServiceQueryException{
         
        // Stays null only if the lookup itself returns null.
        Pm5Versions pm5mainfirmwareInfo = null;
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
            pm5mainfirmwareInfo = toolsLookup.getPM5MainFirmwareInfo(unitNum);
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        } 
         
        return pm5mainfirmwareInfo;
    }
    
    public Map<String,FirmwareInfo> getPM5MainSubFirmwareInfo(String mainSubUnitNum, List<String> mainSubAdapters) throws ServiceQueryException{
         
        Map<String,FirmwareInfo> pm5mainSubfirmwareInfo = new HashMap<>();
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
            pm5mainSubfirmwareInfo = toolsLookup.getPM5MainSubFirmwareInfo(mainSubUnitNum, mainSubAdapters);
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        } 
        return pm5mainSubfirmwareInfo;
    }
    
    public void transferPM5MainEnvironment(String mainSubuniNum, String selectedENv) throws ServiceQueryException{
        
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
            toolsLookup.transferPM5MainEnvironment(mainSubuniNum, selectedENv);
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        }
    }
    
    
    public void transferEnvironmentToPM5MainSub(String mainSubUniNum, String selectedENv, List<String> listOfSubAdapters) throws ServiceQueryException{
        
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
             toolsLookup.transferEnvironmentToPM5MainSub(mainSubUniNum, selectedENv, listOfSubAdapters);
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        } 
    }
    
    public Map<String,String>  listPM5MainSubPgmStats(String mainSubuniNum, String SubAdapter, List<String> listOfStats) throws ServiceQueryException{
        
        Map<String,String> pgmStats = new HashMap<>();
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
          pgmStats = toolsLookup.listPM5MainSubPgmStats(mainSubuniNum, SubAdapter, listOfStats);
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        } 
        return pgmStats;
    }
    
    public String getPM5Logs(String pm5UnitNum) throws ServiceQueryException{
        
        // The empty string is replaced by the lookup's result unless the call throws.
        String logsContent = "";
        try
        {
            if (shareData.isConnected() == false) {
                toolsLookup.Connect();
            }
          logsContent = toolsLookup.getPM5Logs(pm5UnitNum);
        }
        catch(ServiceQueryException sqe)
        {
            throw new ServiceQueryException(sqe.getErrorMessage());
        } 
        return logsContent;
    } 
    
    
}

/*
 * Discovers the programming tools that are connected, sets up the device and tool session, and
 * runs programming operations for the IPE through one object. A scan through PlatformToolBrowser
 * builds display labels in toolsList and maps each label to a ToolDetails record. The scan runs
 * again when MPLABComm attach and detach events reach Update. createAssemblySession must run first
 * to create the device session. createDebuggerSession then selects a tool by label and stores its
 * Debugger and SD-card interface in the SharedData singleton, which the later operations read.
 * Operations set the static hold_tool_scan flag while they talk to the tool so that event-driven
 * rescans are skipped, and they record failures in errorString.
 */
package com.microchip.mplab.ipelib.device;

import com.microchip.crownking.edc.Programming;
import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.comm.MPLABCommProviderInterface;
import com.microchip.mplab.comm.MPLABCommStringDescriptor;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.ipelib.toolsupport.ToolSupportProvider;
import com.microchip.mplab.libs.packmanagerservice.interfaces.MPLABPackContext;
import com.microchip.mplab.libs.packmanagerservice.packmanagerservicefactory.PackManagerService;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.checksum.Checksum;
import com.microchip.mplab.mdbcore.checksum.common.BufferChecksumHelper;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.CommonUtils;
import com.microchip.mplab.mdbcore.debugger.DebugException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.MCDebugger;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.debugger.SDCardInterface;
import com.microchip.mplab.mdbcore.pa.service.commands.FirmwareInfo;
import com.microchip.mplab.mdbcore.platformtool.PlatformTool;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolBrowser;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.mdbcore.platformtool.util.PlatformMPLABCommStringParser;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5Versions;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueries;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueryException;
import com.microchip.mplab.mdbcore.sqtpenv.SQTPEnvironment;
import com.microchip.mplab.mdbcore.sqtpenv.pm3EnvExtractor;
import com.microchip.mplab.util.observers.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;

import org.openide.util.Lookup;
import org.openide.util.Utilities;

public class ToolsLookup implements Observer {

    /**
     * Created in both constructors and given this object; doScan returns false without scanning
     * when it is null.
     */
    PlatformToolBrowser browser = null;

    /**
     * Display labels from the most recent scan, in scan order. doScan clears and rebuilds it, and
     * the GUI receives it through IPENotifier.setToolList.
     */
    ArrayList toolsList = new ArrayList();
    /**
     * Labels of the form "PM3 COMn", filled by getPM3SerialInformation when the session's com.port
     * property is true.
     */
    ArrayList Serial_toolsList = new ArrayList();
    private SharedData sharedData;
    /**
     * Every tool the browser reported on the last scan, including tools that end up with no label;
     * null before the first scan.
     */
    List<PlatformTool> connectedTools;
    /**
     * Empty after a successful operation. Each operation clears it first and stores the exception
     * text on failure, and getErrorString reads it back.
     */
    private String errorString = "";

    /**
     * Found in the global Lookup by createAssemblySession and later used to switch the session's
     * tool, so that method must run before any tool change.
     */
    private AssemblyFactory af;
    /**
     * A reference to the single assembly that combines the core parts that make up the target.
     * We create this at runtime.
     */
    private Assembly session = null;

    public boolean toolChanged = false;
    private IPENotifier ipeNotify = null;
    /**
     * Static, so every ToolsLookup instance shares it. While it is true, Update skips the rescan
     * for attach and detach events.
     */
    private static boolean hold_tool_scan = false;

    /**
     * True while one of the operations below (connect, program, verify, read, erase, ...) runs on
     * the tool; the programming GUI's message listener takes the messages raised meanwhile.
     */
    public static boolean isOperationRunning() {
        return hold_tool_scan;
    }

    /**
     * Maps each display label to its ToolDetails, and createDebuggerSession looks the chosen label
     * up here. Scans only put entries, so labels from earlier scans stay until a later scan
     * overwrites them.
     */
    private HashMap<String, ToolDetails> mytoolsmap;


    /**
     * When true, createDebuggerSession ignores the label it is given. It uses the first current
     * tool whose list entry contains A001 instead.
     */
    private boolean isPM3ToolOnly = false;
    /**
     * Device name passed to getToolSupportForDevice during a scan; it stays null until getSupport
     * sets it.
     */
    private String deviceToCheck;

    /**
     * Number of PM3 tools seen in the current scan. doScan resets it, and each PM3 detach event
     * lowers it without going below zero.
     */
    private static int pm3Count = 0 ;

    private MPLABCommProviderInterface comm = null;

    /**
     * Whether connectAsPTG should hold the target in reset. holdInReset sets it and
     * releaseFromReset clears it.
     */
    private boolean holdInReset = true;

    /**
     * Cached by preparePM5InterfaceObject. It stays null when the session's tool does not provide
     * ServiceQueries, and then every PM5 wrapper returns its default.
     */
    private ServiceQueries pm5Services = null;

    /**
     * Record kept for each display label, holding the arguments that AssemblyFactory.ChangeTool
     * needs. toolSN holds the whole tool descriptor string, not only the serial number. ts holds
     * the tool-support entries computed for deviceToCheck.
     */
    public class ToolDetails {

        String toolID = "";
        String toolName = "";
        String toolClass = "";
        String toolFlavour = "";
        String toolSN = "";
        List<DeviceSupport.ToolSupport> ts = null;

        public String getToolID() {
            return toolID;
        }

        public String getToolName() {
            return toolName;
        }

        public String getToolSN() {
            return toolSN;
        }
    }

    /**
     * Used when only PM3 tools matter. isPM3ToolOnly becomes true whatever the argument is, no
     * scan runs here, and the label map keeps insertion order.
     */
    public ToolsLookup(boolean PM3_only) {
        ipeNotify = IPENotifier.getIPENotifierController();
        browser = new PlatformToolBrowser(this);
        sharedData = SharedData.getSingletonObject();
        mytoolsmap = new LinkedHashMap<String, ToolDetails>();
        isPM3ToolOnly = true;
    }

    /**
     * Runs a first scan at once. Any exception from it is ignored, which leaves the lists as far
     * as the scan got.
     */
    public ToolsLookup() {
        ipeNotify = IPENotifier.getIPENotifierController();
        browser = new PlatformToolBrowser(this);
        sharedData = SharedData.getSingletonObject();
        mytoolsmap = new HashMap<String, ToolDetails>();
        try {
            doScan();
        } catch (Exception e) {
        }

    }

    /**
     * Rescans, then pushes the new labels to the GUI with an empty second argument.
     */
    public void UpdateToolList() {
        doScan();
        ipeNotify.setToolList(toolsList, "");
    }

    /**
     * Returns false at once unless the session's tool name contains PM3. Otherwise it connects as
     * programmer and asks the SD-card interface. An exception gives false and sets errorString.
     */
    public boolean Pm3hasSDCard() {
        boolean state = false;

        Debugger debugger = sharedData.getDebugger();

        if(!sharedData.getAssemblySession().GetToolName().contains("PM3"))
        {
            return false;
        }

        try {
            if (debugger != null) {
                errorString = "";
                hold_tool_scan = true;
                debugger.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);
                state = sharedData.getSDCardInterface().PM3hasSDCard();
            }
        } catch (Exception e) {
            errorString = e.toString();
        }
        hold_tool_scan = false;
        return state;
    }

    /**
     * Same connect-then-query sequence as Pm3hasSDCard, but without the check on the PM3 name.
     */
    public boolean FormatPM3SDCard() {
        boolean state = false;

        Debugger debugger = sharedData.getDebugger();

        try {
            if (debugger != null) {
                errorString = "";
                hold_tool_scan = true;
                debugger.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);
                state = sharedData.getSDCardInterface().FormatPM3SDCard();
            }
        } catch (Exception e) {
            errorString = e.toString();
        }
        hold_tool_scan = false;
        return state;
    }

    /**
     * Reads the SQTP environment structure without connecting to the tool. Any exception,
     * including a session that has no SQTPEnvironment, leaves the result null and records
     * errorString.
     */
    public pm3EnvExtractor.EnvStructure getEnvStructure() {
        pm3EnvExtractor.EnvStructure env = null;
        try {
            errorString = "";
            hold_tool_scan = true;
            SQTPEnvironment sqtp = sharedData.getAssemblySession().lookup(SQTPEnvironment.class);
            env = sqtp.getEnvStructure();
        } catch (Exception e) {
            errorString = e.toString();
        }
        hold_tool_scan = false;
        return env;
    }

    /**
     * Connects as programmer, then reads the named environment from the PM3 card. Returns an empty
     * string when there is no debugger or the read fails.
     */
    public String GetPM3EnvironmentFromPM3SDCard(String envName, boolean outputXmlFormat) {
        String env = "";

        Debugger debugger = sharedData.getDebugger();

        try {
            if (debugger != null) {
                errorString = "";
                hold_tool_scan = true;
                debugger.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);

                env = sharedData.getSDCardInterface().GetPM3EnvironmentFromPM3SDCard(envName, outputXmlFormat);
            }
        } catch (Exception e) {
            errorString = e.toString();
        }
        hold_tool_scan = false;
        return env;
    }

    /**
     * Rejects devices that isGreaterThan1MB flags and tools whose name lacks PM3, then connects
     * and copies the image to the PM3. Unlike most operations here, it leaves hold_tool_scan
     * unchanged.
     */
    public boolean transferImageToPM3() {
        if (isGreaterThan1MB()) {
            IPENotifier.getIPENotifierController().setMessageNotification("Transferring image is not supported for this device.");
            return false;
        }
        boolean state = false;

        Debugger debugger = sharedData.getDebugger();

        if(!sharedData.getAssemblySession().GetToolName().contains("PM3"))
        {
            return false;
        }
        try {
            if (debugger != null) {
                errorString = "";
                debugger.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);
                state = sharedData.getSDCardInterface().TransferToPM3();
            }
        } catch (Exception e) {
            errorString = e.toString();
        }
        return state;
    }

    /**
     * Checks the EE data range for the SEE and SST families and the code range for PIC32 against
     * 1048576 bytes (1024 × 1024). The size is end + 1 − start, divided by 1048576 with integer
     * division, and the result must exceed 1. A 0x000000–0x1FFFFF range gives 2097152 / 1048576 =
     * 2, which is true. A 0x000000–0x17FFFF range gives 1572864 / 1048576 = 1, which is false.
     * Other families give false, and the session field must already exist.
     */
    private boolean isGreaterThan1MB() {
        boolean state = false;
        long val1MB = 1048576;

        xPIC pic = session.GetDevice();
        if (pic != null) {
            if (pic.getFamily() == FamilyDefinitions.Family.SEE || pic.getFamily() == FamilyDefinitions.Family.SST) {
                long end = pic.getEEDataRange().second + 1 - pic.getEEDataRange().first;
                end = end / val1MB;
                if (end > 1) {
                 state = true;
                }
            } else if (pic.getSubFamily() == FamilyDefinitions.SubFamily.PIC32) {
                long end = pic.getCodeRange().second + 1 - pic.getCodeRange().first;
                end = end / val1MB;
                if (end > 1) {
                    state = true;
                }
            }
        }
        return state;
    }

    /**
     * Copies the image from the PM3 to the PC, with the same checks as transferImageToPM3. Its
     * rejection message has newlines before and after.
     */
    public boolean transferImageFromPM3() {
        if (isGreaterThan1MB()) {
            IPENotifier.getIPENotifierController().setMessageNotification("\nTransferring image is not supported for this device.\n");
            return false;
        }
        boolean state = false;

        Debugger debugger = sharedData.getDebugger();

        if(!sharedData.getAssemblySession().GetToolName().contains("PM3"))
        {
            return false;
        }
        try {
            if (debugger != null) {
                errorString = "";
                debugger.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);
                state = sharedData.getSDCardInterface().TransferToPC();
            }
        } catch (Exception e) {
            errorString = e.toString();
        }
        return state;
    }

    public ArrayList getSerialToolsList() {
        return Serial_toolsList;
    }

    /**
     * Does not connect first. Returns an empty string when GetDeviceIDInfo throws DebugException.
     */
    public String getDeviceID() {

        Debugger debugger = sharedData.getDebugger();
        String status = "";
        try {

            status = debugger.GetDeviceIDInfo();

        } catch (DebugException ex) {
        }
        return status;
    }

    public List getConnectedTools() {
        return connectedTools;
    }

    /**
     * Keeps the first occurrence of each element in its original order, comparing with equals
     * through contains. For example, [A, B, A, C] becomes [A, B, C]. The cost grows with the
     * square of the list length.
     */
    public static <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {

        // Create a new ArrayList
        ArrayList<T> newList = new ArrayList<T>();

        // Traverse through the first list
        for (T element : list) {

            // If this element is not present in newList
            // then add it
            if (!newList.contains(element)) {

                newList.add(element);
            }
        }

        // return the new list
        return newList;
    }

    /**
     * Rebuilds toolsList and adds entries to mytoolsmap from a fresh browser scan. For each tool
     * it reads class, flavour and device support from its PlatformToolMeta, takes the serial
     * number from the descriptor, and builds a display label. Returns false only when there is no
     * browser.
     */
    private boolean doScan() {
        String toolName = null;
        if (browser == null) {
            return false;
        }

        toolsList.clear();
        // Reset before the scan so the count covers only the tools found now.
        pm3Count = 0;
        browser.scan();
        connectedTools = browser.getExistingTools();

        // Maps a tool's index to its availability. A false value leads to the Incompatible driver
        // prefix on Windows.
        Map<Integer, Boolean> availableToolsMap = browser.getToolAvailability();

        for (Iterator<PlatformTool> it = connectedTools.iterator(); it.hasNext();) {

            PlatformTool pt = it.next();
            String toolID = pt.getID();
            String toolClass = PlatformToolMetaManager.getTool(toolID).getClassName();
            String toolFlavor = PlatformToolMetaManager.getTool(toolID).getFlavor();
            String toolSerialNum = null;

            // Computed for deviceToCheck, which is null unless getSupport set it before this scan.
            List<DeviceSupport.ToolSupport> mToolsupport = PlatformToolMetaManager.getTool(toolID).getToolSupportForDevice(deviceToCheck);
            toolSerialNum = PlatformMPLABCommStringParser.getSerialNumber(pt.getToolDescriptor());
            // When the parsed serial contains "null" and the descriptor has an <ipa> field, the IP
            // address from that field replaces the serial. It then also selects the IP label form
            // for PM5 tools.
            if((toolSerialNum.contains("null")) && (pt.getToolDescriptor().contains("<ipa>")) )
            {
                toolSerialNum = getIPAddressFromDescription(pt.getToolDescriptor());
            }
            String toolDescriptor = pt.getToolDescriptor();
            // Called for each tool in turn, so the provider keeps the serial of the last tool
            // scanned.
            ToolSupportProvider.getSingletonObject().setToolSerialNumber(toolSerialNum);
            int Tool_Supported_Device_Mismatched = 1;
            if (toolSerialNum != null) {
                List<PlatformToolMeta> ptn = PlatformToolMetaManager.getAllTools();
                // The flag is set back to 1 on every pass. The loop breaks on the first meta whose
                // ID matches, keeping 1. If no ID matches, the last pass leaves 0 and the tool
                // gets no label.
                for (PlatformToolMeta meta : ptn) {
                    Tool_Supported_Device_Mismatched = 1;
                    if (pt.getID().equalsIgnoreCase(meta.getID())) {

                        toolName = pt.getName();
                        // The name is compared with pm3 ignoring case here. The multiple-PM3
                        // warning below uses a case-sensitive contains on PM3.
                        if (toolName.equalsIgnoreCase("pm3")) {
                            pm3Count++;
                        }
                        break;
                    } else {
                        Tool_Supported_Device_Mismatched = 0;
                    }

                }

                    if (Tool_Supported_Device_Mismatched == 1) {
                    if (availableToolsMap != null && availableToolsMap.containsKey(pt.getIndex())) {
                        if (!availableToolsMap.get(pt.getIndex())) {
                            // The prefix is added only on Windows; on other platforms an
                            // unavailable tool keeps its plain name.
                            if (Utilities.isWindows()) {
                                toolName = "Incompatible driver -" + toolName;
                            }
                        }
                    }

                    // Default label: a tool named PICkit4 with serial 123 gives "PICkit4 S.No :
                    // 123". A PM5 whose serial passes isIPAddress gets "<name> IP:<address>"
                    // instead.
                    String toolInfoToshowToGui = toolName + " S.No : " + toolSerialNum;
                    if(toolName.contains("PM5"))
                    {
                        if(isIPAddress(toolSerialNum))
                        {
                            toolInfoToshowToGui = toolName + " IP:" + toolSerialNum;
                        }
                    }
                    // pm3Count counts only the PM3s seen so far in this scan. The warning is
                    // therefore raised for the second PM3 and for each later one.
                    if((toolName.contains("PM3")) && (pm3Count > 1))
                    {
                        ipeNotify.setMessageNotification("Warning: More than one PM3 is connected\n");
                    }
                    toolsList.add(toolInfoToshowToGui);
                    // Two tools with the same name and serial give equal labels. Deduplication
                    // keeps one label, and the later tool overwrites the map entry for that label.
                    toolsList = removeDuplicates(toolsList);
                    ToolDetails t = new ToolDetails();
                    t.toolClass = toolClass;
                    t.toolFlavour = toolFlavor;
                    t.toolSN = toolDescriptor;
                    t.ts = mToolsupport;
                    t.toolID = toolID;
                    t.toolName = toolName;
                    mytoolsmap.put(toolInfoToshowToGui, t);
                }

            }
        }
        return true;
    }

    /**
     * Registers this object with the MPLABComm provider so that attach and detach events reach
     * Update. Without this call, the list changes only on explicit scans.
     */
    public void initAttachTool() {
        comm = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
        if (comm != null) {
            comm.Attach(this, null);
        }
    }

    /**
     * Returns null for a label that is not in the map.
     */
    public String getToolIDFromMapInfo(String key) {
        String id = null;
        ToolDetails t = mytoolsmap.get(key);
        if (t != null) {
            id = t.toolID;
        }
        return id;
    }

    /**
     * Sets deviceToCheck before rescanning so that each ToolDetails.ts reflects that device. key
     * must be a label produced by that scan; otherwise the map lookup gives null.
     */
    public List<DeviceSupport.ToolSupport> getSupport(String key, String dId) {
        deviceToCheck = dId;
        doScan();
        ToolDetails t = mytoolsmap.get(key);
        return t.ts;
    }

    /**
     * Scan variant that returns the labels as an array. Only tools with one of seven fixed IDs get
     * a label, using a fixed display name. The array is sized to all connected tools, so slots
     * after the last recognised tool stay null. It does not deduplicate, count PM3s or record
     * device support.
     */
    public String[] doScan_matlab() {
        String toolToshowToGui = null;
        String toolName = null;
        PlatformToolBrowser browser = new PlatformToolBrowser(this);

        if (browser == null) {
            return null;
        }

        toolsList.clear();
        browser.scan();
        connectedTools = browser.getExistingTools();
        int l = connectedTools.size();
        String[] arr = new String[l];
        int i = 0;
        for (Iterator<PlatformTool> it = connectedTools.iterator(); it.hasNext();) {
            PlatformTool pt = it.next();
            String toolID = pt.getID();
            String toolClass = PlatformToolMetaManager.getTool(toolID).getClassName();
            String toolFlavor = PlatformToolMetaManager.getTool(toolID).getFlavor();
            toolToshowToGui = null;
            String toolSerialNum = null;

            toolSerialNum = PlatformMPLABCommStringParser.getSerialNumber(pt.getToolDescriptor());
            String toolDescriptor = pt.getToolDescriptor();

            int Tool_Supported_Device_Mismatched = 1;
            if (toolSerialNum != null) {

                // Fixed table from ID to name. Any other ID leaves the flag at 0, and the tool is
                // skipped.
                if (pt.getID().equals("RealICEPlatformTool")) {
                    toolName = "Real ICE";
                } else if (pt.getID().equals("PICkit3PlatformTool")) {
                    toolName = "PICkit3";
                } else if (pt.getID().equals("ICD3PlatformTool")) {
                    toolName = "ICD 3";
                } else if (pt.getID().equals("PM3PlatformTool")) {
                    toolName = "PM3";
                } else if (pt.getID().equals("PK3OBPlatformTool")) {
                    toolName = "PKOB";
                } else if (pt.getID().equals("PKOBSKDEPlatformTool")) {
                    toolName = "PKOB SKDE";
                } else if (pt.getID().equals("pk4hybrid")) {
                    toolName = "PICkit4";
                } else {
                    Tool_Supported_Device_Mismatched = 0;
                }

                if (Tool_Supported_Device_Mismatched == 1) {

                    toolToshowToGui = toolName + " S.No : " + toolSerialNum;
                    arr[i] = toolToshowToGui;
                    i++;
                    
                    toolsList.add(toolToshowToGui);
                    ToolDetails mt = new ToolDetails();
                    mt.toolClass = toolClass;
                    mt.toolFlavour = toolFlavor;
                    mt.toolSN = toolDescriptor;
                    mt.toolID = toolID;
                    mytoolsmap.put(toolToshowToGui, mt);
                }

            }
        }
        return arr;
    }

    /**
     * Reads the target: disconnects first when a plugin board name is set, then connects as
     * programmer and uploads the image. A non-zero length from UploadRawDebugImage triggers the
     * debug-bit warning, printed to stdout in command-line mode or sent through the notifier in
     * the GUI.
     */
    public boolean readMemory() throws DebugException {
        boolean state = false;

        Debugger debugger = sharedData.getDebugger();

        // if partition mode is being used, the pluginboard will already be connected, so we will need
        // to disconnect here.
        if (!sharedData.getAssemblySession().GetPluginBoardName().equals("")) {
            debugger.Disconnect();
        }
        try {
            if (debugger == null) {
                return false;
            }
            errorString = "";
            hold_tool_scan = true;
            debugger.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);
            long len = debugger.UploadRawDebugImage();
            if (len != 0) {
                if (sharedData.getUIMode() == false) {
                    System.out.println("IPE:Warning: Debug bit is set on target image. This may not run correctly in production.\n");
                } else {
                    ipeNotify.setMessageNotification("Warning: Debug bit is set on target image. This may not run correctly in production.\n");
                }
            }
            state = true;
        } catch (Exception e) {
            errorString = e.toString();
            // Only DebugException code 11 gets special handling. In command-line mode
            // hold_tool_scan is cleared and the exception is rethrown to the caller. In the GUI it
            // goes to the MessageMediator and the method returns false.
            if (e instanceof DebugException) {
                DebugException de = (DebugException) e;
                // code 11: partition mode mismatch
                if (de.Code() == 11) {
                    if (sharedData.getUIMode() == false) {
                        hold_tool_scan = false;
                        throw (DebugException) e;
                    } else {
                        com.microchip.mplab.mdbcore.MessageMediator.MessageMediator mmed = Lookup.getDefault().lookup(com.microchip.mplab.mdbcore.MessageMediator.MessageMediator.class);
                        mmed.handleMessage(new Message(e.getMessage(), "Partition mode mismatch", null, 35), 12);
                    }
                }
            }
        }
        hold_tool_scan = false;
        return state;
    }

    /**
     * Erases after a programmer connection. Returns false when there is no debugger or any step
     * throws.
     */
    public boolean eraseMemory() {
        boolean state = false;

        Debugger debugger = sharedData.getDebugger();

        // if partition mode is being used, the pluginboard will already be connected, so we will need
        // to disconnect here.
        if (!sharedData.getAssemblySession().GetPluginBoardName().equals("")) {
            debugger.Disconnect();
        }
        try {
            if (debugger != null) {
                errorString = "";
                hold_tool_scan = true;
                debugger.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);
                debugger.Erase();
                state = true;
            }
        } catch (Exception e) {
            errorString = e.toString();
        }
        hold_tool_scan = false;
        return state;
    }

    /**
     * Programs the target. When the device needs a coordinated reset and program operation,
     * CECOTPSupport handles it with false for program. Otherwise the method connects as programmer
     * and programs with AUTO_SELECT.
     */
    public boolean WriteMemory() {
        boolean state = false;

        Debugger debugger = sharedData.getDebugger();

        // if partition mode is being used, the pluginboard will already be connected, so we will need
        // to disconnect here.
        if (!sharedData.getAssemblySession().GetPluginBoardName().equals("")) {
            debugger.Disconnect();
        }
        try {
            if (debugger == null) {
                return state;
            }
            errorString = "";
            hold_tool_scan = true;
            if( isCoordinatedResetAndProgramOpRequired())
            {
                // Uses this object's session field, which createAssemblySession must have set.
                CECOTPSupport obj = new CECOTPSupport(debugger,session);
                state =obj.processCECOTPMemory(false);  // program requested
            }
            else{
                debugger.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);
                debugger.Program(Debugger.PROGRAM_OPERATION.AUTO_SELECT);
                state = true;
            }
        } catch (Exception e) {
            errorString = e.toString();
            state = false;
        }
        hold_tool_scan = false;
        return state;
    }
    /**
     * Verifies the target. Exceptions also post a Verify Failed notification.
     */
    public boolean verifyMemory() {
        boolean state = false;

        Debugger debugger = sharedData.getDebugger();

        // if partition mode is being used, the pluginboard will already be connected, so we will need
        // to disconnect here.
        if (!sharedData.getAssemblySession().GetPluginBoardName().equals("")) {
            debugger.Disconnect();
        }
        try {
            if (debugger == null) {
                return false;
            }
            errorString = "";
            hold_tool_scan = true;
            // The CECOTPSupport path needs both a coordinated reset and SharedData's OTP flag for
            // CEC devices. If either is missing, the debugger verifies directly after connecting.
            if ((isCoordinatedResetAndProgramOpRequired()) && sharedData.getOTPForCECDevice()) {
                CECOTPSupport obj = new CECOTPSupport(debugger, session);
                state = obj.processCECOTPMemory(true);    // verify requested
            } else {
                debugger.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);
                state = debugger.Verify();
            }
        } catch (Exception e) {
            errorString = e.toString();
             ipeNotify.setMessageNotification("IPE:" + "Verify Failed");
            state = false;
        }
        hold_tool_scan = false;
        return state;
    }

    public String getErrorString() {
        return errorString;
    }

    /**
     * Connects and returns BlankCheck's result. An exception gives false and posts a Blank Check
     * Failed notification.
     */
    public boolean blankCheck() {
        boolean state = false;

        Debugger debugger = sharedData.getDebugger();

        // if partition mode is being used, the pluginboard will already be connected, so we will need
        // to disconnect here.
        if (!sharedData.getAssemblySession().GetPluginBoardName().equals("")) {
            debugger.Disconnect();
        }
        try {
            if (debugger == null) {
                return false;
            }
            errorString = "";
            hold_tool_scan = true;
            debugger.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);
            state = debugger.BlankCheck();
        } catch (Exception e) {
            errorString = e.toString();
             ipeNotify.setMessageNotification("IPE:" + "Blank Check Failed");
            state = false;
        }
        hold_tool_scan = false;
        return state;
    }

    /**
     * On failure hold_tool_scan is cleared before the method returns early.
     */
    public boolean justConnect() {
        Debugger debugger = sharedData.getDebugger();
        try {
            if (debugger == null) {
                return false;
            }
            errorString = "";
            hold_tool_scan = true;
            debugger.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);
        } catch (Exception e) {
            errorString = e.toString();
            hold_tool_scan = false;
            return false;
        }
        hold_tool_scan = false;
        return true;
    }

    /**
     * Creates the device session with the factory found in the global Lookup, then stores the
     * session and the factory in SharedData. Header and plugin board are set to empty strings, and
     * the operations treat an empty plugin board name as meaning no disconnect is needed. Returns
     * false when Create throws or returns null.
     */
    public boolean createAssemblySession(String deviceTobeLoaded) {

        // Look up the AssemblyFactory instance from the global lookup.
        af = Lookup.getDefault().lookup(AssemblyFactory.class);
        // Create the target
        try {
            session = af.Create(deviceTobeLoaded);
        } catch (Exception ex) {
            return false;
        }
        if (session != null) {
            session.SetHeader("");
            session.SetPluginBoard("");
            if (session != null) {
                sharedData = SharedData.getSingletonObject();
                sharedData.setAssembly(session);
            }
            if (af != null) {
                sharedData = SharedData.getSingletonObject();
                sharedData.setassemblyFactory(af);
            }
            return true;

        } else {
            return false;
        }
    }

    /**
     * Pack-aware variant. PackManagerService supplies the device for the given pack root, pack and
     * version, and the session is created with the tool pack release. Returns false when creation
     * throws or yields null.
     */
    public boolean createAssemblySession(String deviceTobeLoaded, String packRoot, String pack, String packVersion, ToolPackRelease release) {

        // Look up the AssemblyFactory instance from the global lookup.
        af = Lookup.getDefault().lookup(AssemblyFactory.class);
        // Create the target
        try {
            MPLABPackContext context = new MPLABPackContext(packRoot, pack, packVersion);
            session = af.Create(deviceTobeLoaded, PackManagerService.getDeviceProvider().getDevice(deviceTobeLoaded, context), release);
        } catch (Exception ex) {
            return false;
        }
        if (session != null) {
            session.SetHeader("");
            session.SetPluginBoard("");
            sharedData = SharedData.getSingletonObject();
            sharedData.setAssembly(session);
            if (af != null) {
                sharedData.setassemblyFactory(af);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Observer callback for MPLABComm events. Builds a PlatformTool from the event's descriptor.
     * On attach it rescans and sends the list. On detach it lowers pm3Count for a PM3, rescans,
     * and sends the list together with the detached tool's label. Both rescans are skipped while
     * hold_tool_scan is set, and exceptions are swallowed.
     */
    public void Update(Object o) {

        MPLABCommTool mp = null;
        MPLABCommEvent event = (MPLABCommEvent) o;
        mp = event.Tool;
        int listIndex = event.ListIndex;
        MPLABCommStringDescriptor descriptor;
        descriptor = (MPLABCommStringDescriptor) mp.GetDescriptor(-2, 0, 0);
        // Reassigns the comm field here, so this callback does not depend on what initAttachTool
        // stored.
        comm = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
        String friendlyName = comm.GetFriendlyName(listIndex);
        PlatformTool pt = getToolInfoFromToolString(descriptor.content, listIndex, friendlyName);
        if (event.EventType == 1) { // tool attached
            try {
                if (hold_tool_scan == false) {
                    doScan();
                    ipeNotify.setToolList(toolsList, "");
                }
            } catch (Exception e) {
            }
        } else if (event.EventType == 0) { // tool detached
            if((pt != null) && (pt.getName().contains("PM3")))
            {
                if(pm3Count > 0)
                {
                    pm3Count--;
                }
            }
            try {
                 String toolName = "";
                if (hold_tool_scan == false) {
                    doScan();
                    List<PlatformToolMeta> ptn = PlatformToolMetaManager.getAllTools();
                    for (Iterator<PlatformToolMeta> it = ptn.iterator(); it.hasNext();) {
                        PlatformToolMeta pt_meta = it.next();
                        if (pt.getID().equalsIgnoreCase(pt_meta.getID())) {
                            toolName = pt.getName();
                            break;                            
                        }
                    }
                    String toolSerialNum = PlatformMPLABCommStringParser.getSerialNumber(pt.getToolDescriptor());
                    // The second argument is built like a doScan label, "<name> S.No : <serial>".
                    // toolName stays empty when no meta ID matches.
                    ipeNotify.setToolList(toolsList,toolName + " S.No : " + toolSerialNum);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks up tool meta by VID and PID joined together when both are present and non-empty, and
     * otherwise by the manufacturer and product strings. The product from the meta replaces the
     * parsed one. Returns null when no meta matches, so callers must check for null.
     */
    private PlatformTool getToolInfoFromToolString(String descriptor, int index, String friendlyName) {
        PlatformTool tool;
        String toolName = null;

        String toolID = null;
        String vid = null;
        String pid = null;
        String serial = null;
        String man = null;
        String prod = null;

        String vpid = null;

        String arr[] = PlatformMPLABCommStringParser.splitFields(descriptor);
        vid = PlatformMPLABCommStringParser.getVid(arr);
        pid = PlatformMPLABCommStringParser.getPid(arr);
        serial = PlatformMPLABCommStringParser.getSerialNumber(descriptor);


        PlatformToolMeta tm = null;
        if ((vid != null) && (!vid.isEmpty()) && (pid != null) && (!pid.isEmpty())) {
            vpid = vid + pid;

            tm = PlatformToolMetaManager.getToolWithVIDPID(vpid);
        } else {
            man = PlatformMPLABCommStringParser.getManufacturerString(descriptor);
            prod = PlatformMPLABCommStringParser.getProductIDString(descriptor);
            tm = PlatformToolMetaManager.getToolWithManAndProd(man, prod);
        }
        if (tm != null) {
            toolID = tm.getID();
            toolName = tm.getName();
            prod = tm.getProduct();
        }

        if (toolName != null) {
            tool = new PlatformTool(toolID, toolName, index, descriptor, friendlyName, vid + pid, prod);
        } else {
            tool = null;
        }
        return tool;
    }

    /**
     * Switches the session to PM3 with a fixed descriptor, then connects as programmer. Returns
     * false when dm is null or the connection throws. It uses af and session, so
     * createAssemblySession must have run.
     */
    public boolean connectNonROHSPM3(Debugger dm) {
        boolean state = false;
        //close existing tool and reopen it
        if (dm != null) {
            af.ChangeTool(session, "PM3PlatformTool", "com.microchip.mplab.mdbcore.PM3.PgmToolManager", "programmer", ":=MPLABComm-USB-Microchip:=<vid>04D8:=<pid>A001:=<rev>0004:=<man>?:=<prod>?:=<sn>?:=<drv>x:=<xpt>b:=end");
            try {
                dm.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);
                state = true;
            } catch (DebugException ex) {
                state = false;
            }
        }
        return state;
    }

    /**
     * Walks the provider's current tool list and returns the first entry whose state is 0x0001 and
     * whose text contains A001, or null. The local comm starts as null, so the provider is looked
     * up on every call.
     */
    private String getPM3SerialNoInformation() {
        String tmp = null;
        MPLABCommProviderInterface comm = null;
        if (comm == null) {
            comm = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
        }
        if (comm != null) {
            Map<Integer, String> tools = comm.GetCurrentToolList();
            Iterator it = (tools.keySet()).iterator();
            int index;
            while (it.hasNext()) {
                index = ((Integer) it.next()).intValue();
                tmp = tools.get(index);

                if (0x0001 == comm.GetToolState(index, 0)) //If current tool is found.
                {

                    if (tmp.contains("A001"))
                    {
                        return tmp;
                    }
                }
            }
        }
        return null;
    }

    /**
     * When the session's com.port property is true, rebuilds Serial_toolsList and adds a "PM3
     * COMn" map entry for each current serial-port tool, returning true if it found one. Otherwise
     * it falls back to a full rescan, notifies the GUI and returns true.
     */
    public Boolean getPM3SerialInformation() {

        Boolean retval = false;
        Iterator it;
        String tmp;
        int index;
        String COMport = "";
        String toolInfoToshowToGui = "";

        Boolean openToolPort = Boolean.parseBoolean(session.GetToolProperties().getProperty("com.port", "false"));
        if (openToolPort) {
            Serial_toolsList.clear();
            MPLABCommProviderInterface comm = null;
            if (comm == null) {
                comm = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
            }
            if (comm != null) {
                Map<Integer, String> tools = comm.GetCurrentToolList(null, "MPLABComm-USB(04D8),MPLABComm-SERIALPORT-Range(1-100)", null, null);

                it = (tools.keySet()).iterator();

                while (it.hasNext()) {
                    index = ((Integer) it.next()).intValue();
                    tmp = tools.get(index);

                    if (0x0001 == comm.GetToolState(index, 0)) //If current tool is found.
                    {
                        if (tmp.contains("SERIAL")) {

                            // Takes the text from COM up to :=end, so an entry ending in COM4:=end
                            // yields COM4. The entry must contain both markers.
                            COMport = tmp.substring(tmp.indexOf("COM"), tmp.indexOf(":=end")); //get COM port
                            int l = Serial_toolsList.size();
                            Serial_toolsList.add(l, "PM3 " + COMport); //add to list

                            ToolDetails t = new ToolDetails(); // create serial port info map

                            t.toolID = "PM3PlatformTool";
                            t.toolClass = "com.microchip.mplab.mdbcore.PM3.PgmToolManager";
                            t.toolFlavour = "programmer";
                            t.toolSN = tmp;

                            toolInfoToshowToGui = "PM3 " + COMport;
                            mytoolsmap.put(toolInfoToshowToGui, t); //update the map for connect.

                            retval = true;
                        }
                    }
                }
            }
            return retval;
        }
        else{
            doScan();
            ipeNotify.setToolList(toolsList, "");
            return true;
        }
    }

    /**
     * Returns the text between :=<ipa> and the next :=, so …:=<ipa>abc:=end gives abc. Returns ?
     * when the key is absent. Another := must follow the key.
     */
    private String getIPAddressFromDescription(String mdesc) {
        String address = "?";
        String key = ":=<ipa>";
        int idx = mdesc.indexOf(key);
        if (idx != -1) {
            String tmp = mdesc.substring(idx + key.length());
            idx = tmp.indexOf(":=");
            address = tmp.substring(0, idx);
        }
        return address;
    }

    /**
     * Switches the session's tool and publishes its Debugger and SD-card interface in SharedData.
     * In normal mode key is a display label looked up in mytoolsmap. In PM3-only mode the first
     * current PM3 from getPM3SerialNoInformation is used. Returns true only if ChangeTool was
     * called and nothing threw.
     */
    public boolean createDebuggerSession(String key) {
        boolean isToolChanged = false;
        try {

            if (key != null) {
                if(isPM3ToolOnly == false)
                {
                    ToolDetails t = mytoolsmap.get(key);
                    if (t != null) {
                        // For a tool reached by IP, the address is stored as the
                        // pm5.ethernet.ipaddress tool property before ChangeTool runs.
                        if(t.toolSN.contains("<ipa>"))
                        {
                            String address = getIPAddressFromDescription(t.toolSN);
                            session.GetToolProperties().setProperty("pm5.ethernet.ipaddress", address);
                        }
                        af.ChangeTool(session, t.toolID, t.toolClass, t.toolFlavour, t.toolSN);
                        isToolChanged = true;
                    }
                }
            }
            if (isPM3ToolOnly == true) {
                String sNo = getPM3SerialNoInformation();
                if (sNo != null) {
                    af.ChangeTool(session, "PM3PlatformTool", "com.microchip.mplab.mdbcore.PM3.PgmToolManager", "programmer", sNo);
                    isToolChanged = true;
                }
            }

            //set the TOOL properties here
            if (sharedData.getUIMode() == false) {
                // Only in command-line mode are the tool properties taken from SharedData's core
                // parameters.
                sharedData.getassemblyFactory().SetToolProperties(session, sharedData.getCoreParameters());
            }
            // Runs even when no tool change happened, so SharedData holds the Debugger of the
            // session's current tool, or null.
            Debugger debugger = session.getLookup().lookup(Debugger.class);
            sharedData.setDebugger(debugger);
            SDCardInterface card_i = session.getLookup().lookup(SDCardInterface.class);
            sharedData.setSDCard(card_i);
        } catch (Exception ex) {
            ex.printStackTrace();
            isToolChanged = false;
        }

        return isToolChanged;
    }

    /**
     * Connects as programmer with hold_tool_scan set. A DebugException gives false and leaves
     * errorString unchanged.
     */
    public boolean Connect() {
        boolean debugConn = false;
        Debugger debugger = sharedData.getDebugger();
        if (debugger != null) {
            try {
                hold_tool_scan = true;
                debugger.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);
                debugConn = true;
            } catch (DebugException ex) {
                debugConn = false;
            }
            sharedData.setDebugger(debugger);
        }
        hold_tool_scan = false;
        return debugConn;
    }

    /**
     * Disconnects the debugger held in SharedData. Returns false on every path, so a failure shows
     * only in errorString.
     */
    public boolean disconnectTarget() {
        boolean state = false;
        try {
            Debugger debugger = sharedData.getDebugger();
            if (debugger != null) {
                debugger.Disconnect();
                state = false;
                sharedData.setDebugger(debugger);
            }
        } catch (Exception e) {
            errorString = e.toString();
        }
        return state;
    }

    /**
     * Clears holdInReset before releasing, so a later connectAsPTG does not hold the target in
     * reset.
     */
    public void releaseFromReset() throws DebugException {

        Debugger debugger = sharedData.getDebugger();

        if (debugger != null) {
            holdInReset = false;
            debugger.ReleaseFromReset();
        }
    }

    /**
     * Sets holdInReset so that a later connectAsPTG holds the target in reset again.
     */
    public void holdInReset() throws DebugException {
        Debugger debugger = sharedData.getDebugger();

        if (debugger != null) {
            holdInReset = true;
            debugger.HoldInReset();
        }
    }

    /**
     * Reconnects in programmer-to-go mode. The target is held in reset only if holdInReset is
     * still true, meaning releaseFromReset has not been called since the last holdInReset. Both
     * return paths inside the try clear hold_tool_scan.
     */
    public boolean connectAsPTG() {
        Debugger debugger = sharedData.getDebugger();
        if (debugger != null) {
            // Disconnects first so that the next Connect opens the tool in PROGRAMMER_TO_GO mode.
            debugger.Disconnect();
            try {
                hold_tool_scan = true;
                debugger.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER_TO_GO);
                if (holdInReset) {
                    debugger.HoldInReset();
                }
                // Runs after the optional hold in reset, so the target stays held while the image
                // is sent.
                debugger.Program(Debugger.PROGRAM_OPERATION.PROGRAMMER_TO_GO);
                hold_tool_scan = false;
                return true;
            } catch (DebugException ex) {
                hold_tool_scan = false;
                return false;
            }
        }
        hold_tool_scan = false;
        return false;
    }

    /**
     * Rescans and returns the live list object, which later scans clear and refill. Returns null
     * only when there is no browser.
     */
    public ArrayList getActiveToolList() {
        if (doScan()) {
            return this.toolsList;
        } else {
            return null;
        }

    }

    /**
     * Returns the list from the last scan without rescanning.
     */
    public ArrayList getCurrentAvailableToolList() {
        return this.toolsList;
    }

    /**
     * Returns -1 when the Checksum service throws. A session without a Checksum service also
     * returns -1, because the null lookup fails inside the try.
     */
    public long getCRC32(File path) {
        long CRC32 = -1;
        Checksum checksum = sharedData.getAssemblySession().lookup(Checksum.class);
        try {
            CRC32 = checksum.getCRC32FileChecksum(path);
        } catch (Exception ex) {
        }
        return CRC32;
    }

    /**
     * Passes false to getChecksum; returns -1 on any failure.
     */
    public long getChecksum() {
        long csum = -1;
        Checksum checksum = sharedData.getAssemblySession().lookup(Checksum.class);
        try {
            csum = checksum.getChecksum(false);
        } catch (Exception ex) {
        }
        return csum;
    }
    /**
     * Checksum that leaves out protected regions; -1 on any failure.
     */
    public long getUnprotectedCsum() {
        long unprotected_csum = -1;
        Checksum checksum = sharedData.getAssemblySession().lookup(Checksum.class);
        try {
            unprotected_csum = checksum.getUnprotectedChecksum();
        } catch (Exception ex) {
        }
        return unprotected_csum;
    }

    /**
     * EEPROM-only checksum; -1 on failure.
     */
    public long getEEChecksum() {
        long ee_checksum = -1;
        Checksum checksum = sharedData.getAssemblySession().lookup(Checksum.class);
        try {
            ee_checksum = checksum.getEEPROMonlyChecksum();
        } catch (Exception ex) {
        }
        return ee_checksum;
    }

    /**
     * Flash-data-only checksum; -1 on failure.
     */
    public long getFlashdataChecksum() {
        long flashdata_checksum = -1;
        Checksum checksum = sharedData.getAssemblySession().lookup(Checksum.class);
        try {
            flashdata_checksum = checksum.getFlashDataonlyChecksum();
        } catch (Exception ex) {
        }
        return flashdata_checksum;
    }

    /**
     * Starts as true and stays true when there is no device or no Programming data. Otherwise the
     * haschecksum attribute decides, with true as its default. The ARM32BIT and AVR families
     * always give false. Exceptions are logged and keep the value reached so far.
     */
    public boolean hasChecksum() {
        boolean hasChecksum = true;
        xPIC device = session.GetDevice();
        try {
            if (device instanceof xPIC) {
                Programming program = device.getProgramming();
                if (program != null) {
                    hasChecksum = program.getAsBooleanElse("haschecksum", true);
                    if (device.getFamily() == FamilyDefinitions.Family.ARM32BIT
                            || device.getFamily() == FamilyDefinitions.Family.AVR
                            || (hasChecksum == false)) {
                        hasChecksum = false;
                    }
                }
            }
        } catch (Exception e) {
            MPLABLogger.mplog.log(Level.INFO, e.getMessage());
        }
        return hasChecksum;
    }

    /**
     * Returns null, not -1, when the lookup or the calculation fails.
     */
    public Map<BufferChecksumHelper.MemoryRegion, Long> getBufferChecksum() {
        Map<BufferChecksumHelper.MemoryRegion, Long> chk_map = null;
        try {
            chk_map = sharedData.getAssemblySession().lookup(Checksum.class).getBufferChecksum();
        } catch (Exception ex) {
        }
        return chk_map;
    }

    //SQTP Commands.
    public boolean setSQTPEnvironment() {
        boolean state = false;
        SQTPEnvironment sqtpEnvironmanet;
        sqtpEnvironmanet = sharedData.getAssemblySession().lookup(SQTPEnvironment.class);
        if (sqtpEnvironmanet != null) {
            sharedData.setSQTPEnvironment(sqtpEnvironmanet);
            state = sqtpEnvironmanet.intializeEnvironment();
        }
        return state;
    }

    /**
     * Prints progress text to stdout without a newline, then loads the PM3 file.
     */
    public boolean loadEnvironment(String SQTPFileName) {
        boolean state = false;
        SQTPEnvironment sqtpEnvironmanet;
        sqtpEnvironmanet = sharedData.getSQTPEnvironment();
        if (sqtpEnvironmanet != null) {
            System.out.print("IPE:" + "Loading Environment...");
            state = sqtpEnvironmanet.LoadPM3File(SQTPFileName);
        }
        return state;
    }

    /**
     * Returns false when no environment has been set.
     */
    public boolean deleteEnvironment(String SQTPFileName) {
        boolean state = false;
        SQTPEnvironment sqtpEnvironmanet;
        sqtpEnvironmanet = sharedData.getSQTPEnvironment();
        if (sqtpEnvironmanet != null) {
            state = sqtpEnvironmanet.deleteEnvironment(SQTPFileName);
        }
        return state;
    }

    public boolean viewEnviroment(String sourceEnv) {
        boolean state = false;
        SQTPEnvironment sqtpEnvironmanet;
        sqtpEnvironmanet = sharedData.getSQTPEnvironment();
        if (sqtpEnvironmanet != null) {
            state = sqtpEnvironmanet.viewEnvironment(sourceEnv);
        }
        return state;
    }

    /**
     * Passes the source and target names and descriptions straight through; returns false without
     * an environment.
     */
    public boolean copyEnviroment(String srcENVname, String srcEnvDesc, String targetEnvname, String targetEnvDesc) {
        boolean state = false;
        SQTPEnvironment sqtpEnvironmanet;
        sqtpEnvironmanet = sharedData.getSQTPEnvironment();
        if (sqtpEnvironmanet != null) {
            state = sqtpEnvironmanet.copyEnvironment(srcENVname, srcEnvDesc, targetEnvname, targetEnvDesc);
        }
        return state;
    }
    

    /**
     * A failed save, including one with no environment set, also disconnects the target.
     */
    public boolean saveEnvironment(String envName, String backupDescription, boolean overWriteEnable, String fileName, String copyRig, String envDesc) {
        boolean state = false;
        SQTPEnvironment sqtpEnvironmanet;
        sqtpEnvironmanet = sharedData.getSQTPEnvironment();
        if (sqtpEnvironmanet != null) {
            state = sqtpEnvironmanet.saveEnvironment(envName, backupDescription, overWriteEnable, fileName, copyRig, envDesc);
        }
        if (state == false) {
            disconnectTarget();
        }
        return state;
    }

    /**
     * Returns OTHER_ERROR when no environment has been set.
     */
    public SQTPEnvironment.SQTPError setSQTPSequence(String sqtpsequences) {
        SQTPEnvironment sqtpEnvironmanet = null;
        SQTPEnvironment.SQTPError e;
        sqtpEnvironmanet = sharedData.getSQTPEnvironment();
        if (sqtpEnvironmanet != null) {
            e = sqtpEnvironmanet.LoadSQTPValue(sqtpsequences);
        } else {
            e = SQTPEnvironment.SQTPError.OTHER_ERROR;
        }
        return e;
    }

    public void UnloadSQTPFile() {
        SQTPEnvironment sqtpEnvironmanet = null;
        sqtpEnvironmanet = sharedData.getSQTPEnvironment();
        if (sqtpEnvironmanet != null) {
            sqtpEnvironmanet.UnloadSQTPFile();
        }
    }

    /**
     * Loads the current SQTP value, advances, and loads again to show the next value that will be
     * programmed. A path under the PM3 card label is first passed to the SD-card interface without
     * that label.
     */
    public SQTPEnvironment.SQTPError loadNextSQTPSequence(String sqtpFile) {
        SQTPEnvironment sqtpEnvironmanet = null;
        SQTPEnvironment.SQTPError e;
        sqtpEnvironmanet = sharedData.getSQTPEnvironment();

        if (sqtpFile.contains("MPLAB PM3 Card")) {
            // convert to a path relative to the PM3 card
            String replacedStr = sqtpFile.replace("\\", "/");
            // For example, MPLAB PM3 Card\seq\a.sqtp becomes seq/a.sqtp.
            replacedStr = replacedStr.replace("MPLAB PM3 Card/", "");
            sharedData.getSDCardInterface().UpdatePm3SQTPFile(replacedStr);
        }

        if (sqtpEnvironmanet != null) {
            e = sqtpEnvironmanet.LoadSQTPValue(sqtpFile); //load first value in SQTP file
            if (e == SQTPEnvironment.SQTPError.SUCCESS) {
                // The second load reads the value after the advance, and its error is the one
                // returned. FILE_EXHAUSTED therefore means there is no next value, and the message
                // is suppressed.
                sqtpEnvironmanet.LoadNextSQTPValue(); // get to next value in the SQTP file
                e = sqtpEnvironmanet.LoadSQTPValue(sqtpFile);
                Long address = sqtpEnvironmanet.getAddressValue();
                String memType = sqtpEnvironmanet.getmemType();
                String value = sqtpEnvironmanet.getNextSqtpValuetobeLoaded();
                if (e != SQTPEnvironment.SQTPError.FILE_EXHAUSTED) {
                    String msg = "Next SQTP: (Data = 0x" + value + " , Address = 0x" + Long.toHexString(address) + " Region = " + memType + ")";
                    IPENotifier.getIPENotifierController().setMessageNotification(msg + "\n");
                }
            }

        } else {
            e = SQTPEnvironment.SQTPError.OTHER_ERROR;
        }
        return e;
    }
 // start of PM3 SDCard APIs
    public int getPM3Checksum() {
        int tmpVal = -1;
         SDCardInterface pm3Card;
         pm3Card = sharedData.getSDCardInterface();
        if (pm3Card != null) {
            tmpVal = pm3Card.GetDeviceChecksum();
        }
        return tmpVal;
    }
    public int getPM3DeviceID() {
        int devID = -1;
        SDCardInterface pm3Card;
         pm3Card = sharedData.getSDCardInterface();
        if (pm3Card != null) {
            devID = pm3Card.GetDeviceId();
        }
        return devID;
    }
    /**
     * Hands the OS image path to the SD-card interface; false without one.
     */
    public boolean DownloadOS(String OSpath) {
        boolean stat = false;
       SDCardInterface pm3Card;
         pm3Card = sharedData.getSDCardInterface();
        if (pm3Card != null) {
            stat = pm3Card.DownloadOS(OSpath);
        }
        return stat;
    }
    public boolean DownloadBIOS(String OSpath) {
        boolean stat = false;
       SDCardInterface pm3Card;
         pm3Card = sharedData.getSDCardInterface();
        if (pm3Card != null) {
            stat = pm3Card.DownloadBIOS(OSpath);
        }
        return stat;
    }
    public boolean DownloadDB(String DBpath) {
        boolean stat = false;
       SDCardInterface pm3Card;
         pm3Card = sharedData.getSDCardInterface();
        if (pm3Card != null) {
            stat = pm3Card.DownloadDB(DBpath);
        }
        return stat;
    }
    public int getPM3DeviceIDRevision() {
        int devIDrev = -1;
       SDCardInterface pm3Card;
         pm3Card = sharedData.getSDCardInterface();
        if (pm3Card != null) {
            devIDrev = pm3Card.GetDeviceIdRevision();
        }
        return devIDrev;
    }
    public int getPM3ErrorCode() {
        int errCode = -1;
       SDCardInterface pm3Card;
         pm3Card = sharedData.getSDCardInterface();
        if (pm3Card != null) {
            errCode = pm3Card.GetErrorCode();
        }
        return errCode;
    }
    /**
     * Does nothing without an SD-card interface.
     */
    public void setPM3toSafeMode(boolean mode) {
        SDCardInterface pm3Card;
        pm3Card = sharedData.getSDCardInterface();
        if (pm3Card != null) {
            pm3Card.setSafeMode(mode);
        }
    }
    public boolean SaveOStoPM3Card()
    {
        boolean stat = false;
       SDCardInterface pm3Card;
        pm3Card = sharedData.getSDCardInterface();
        if (pm3Card != null) {
            stat = pm3Card.SaveOStoPM3Card();
        }
        return stat;
    }
// end of PM3 SDCard APIs

    public boolean WriteAVR_ARMFuses(Optional fuseVal, Optional lockbitsVal) {
        boolean state = false;

        Debugger debugger = sharedData.getDebugger();

        // if partition mode is being used, the pluginboard will already be connected, so we will need
        // to disconnect here.
        if (!sharedData.getAssemblySession().GetPluginBoardName().equals("")) {
            debugger.Disconnect();
        }
        try {
            if (debugger == null) {
                return state;
            }
            errorString = "";
            hold_tool_scan = true;
            if (debugger instanceof MCDebugger) {
                if(sharedData.getAssemblySession().GetDevice().getFamily() == FamilyDefinitions.Family.AVR) {
                    ((MCDebugger) debugger).ProgramAVR_ARMFuses(MDBDebugTool.MEMTYPE.CONFIG_MEMORY, Optional.empty(), Optional.empty());
                }
                else {
                    ((MCDebugger) debugger).ProgramAVR_ARMFuses(MDBDebugTool.MEMTYPE.CONFIG_MEMORY, fuseVal, lockbitsVal);
                }
            }
            state = true;
        } catch (Exception e) {
            errorString = e.toString();
            state = false;
        }
        hold_tool_scan = false;
        return state;
    }

    /**
     * Reads config memory through MCDebugger with the given Optionals. Unlike the write, it does
     * not disconnect for a plugin board or connect first. It returns false for other debugger
     * types.
     */
    public boolean readAVR_SAMFuses(Optional fuseVal, Optional lockbitsVal) {
        boolean state = false;

        Debugger debugger = sharedData.getDebugger();

        try {
            if (debugger == null) {
                return state;
            }
            errorString = "";
            hold_tool_scan = true;
            if (debugger instanceof MCDebugger) {
                state = ((MCDebugger) debugger).ReadTargetMemoryExplicit(MDBDebugTool.MEMTYPE.CONFIG_MEMORY, fuseVal, lockbitsVal);
            }
        } catch (Exception e) {
            errorString = e.toString();
            state = false;
        }
        hold_tool_scan = false;
        return state;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, ToolDetails> getToolsMap() {
        return mytoolsmap;
    }

    /**
     * True only when CommonUtils reports eProgramAlwaysInitializeEntryAddressOnReset for the
     * session's device. False while session is null.
     */
    public boolean isCoordinatedResetAndProgramOpRequired() {
        boolean retval = false;
        if (this.session != null) {
            CommonEnumerations.coordinatedResetOperation crop = CommonUtils.coordinatedResetAndProgramOpRequired(this.session.GetDevice(),false);
            if (crop == CommonEnumerations.coordinatedResetOperation.eProgramAlwaysInitializeEntryAddressOnReset) {
                retval = true;
            }
        }
        return retval;
    }
    /**
     * Looks for the MDBDebugTool in the session whose class name equals the session's tool class,
     * and caches it as ServiceQueries. Once set, the cache stays for the lifetime of this object.
     */
    private void preparePM5InterfaceObject() {

        if(pm5Services != null)
        {
            return;
        }
       Class cls = null;
        try
        {
            Set<Class<? extends MDBDebugTool>> pm5ValuesData = SharedData.getSingletonObject().getAssemblySession().getLookup().lookupResult(MDBDebugTool.class).allClasses();
            for (Class<? extends MDBDebugTool> clsi : pm5ValuesData) {
                if (clsi.getName().compareTo(sharedData.getAssemblySession().GetToolClass()) == 0) {
                    cls = clsi;
                    MDBDebugTool mdbDebugTool = null;
                    mdbDebugTool = (MDBDebugTool) sharedData.getAssemblySession().getLookup().lookup(cls);
                    if(mdbDebugTool != null) {
                        try {
                        // A tool class that does not implement ServiceQueries throws
                        // ClassCastException here. It is logged and leaves pm5Services null.
                        pm5Services = (ServiceQueries) mdbDebugTool;
                        } catch (Exception ex) {
                            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.toString());
        }

    }
    /**
     * Each PM5 wrapper first prepares the service. It returns an empty default when there is no
     * PM5 service. On ServiceQueryException it logs the exception and throws a new one that
     * carries only the error message.
     */
    public List<String> listAdapters() throws ServiceQueryException {
        preparePM5InterfaceObject();
        List<String> list = new ArrayList<>();
        if(pm5Services != null)
        {
            try {
            list = pm5Services.listUnits("");
        } catch (ServiceQueryException ex) {
             MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
        return list;
    }
    /**
     * Environments for each unit address; an empty map without a PM5 service.
     */
    public Map<String, List<String>> listEnvironments(List<String> addressList) throws ServiceQueryException {
        preparePM5InterfaceObject();
        Map<String, List<String>> list = new HashMap<String, List<String>>();
       if(pm5Services != null)
        {
            try {
            list = pm5Services.listEnvironments(addressList);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
        return list;
    }
    /**
     * Active environment for each unit address; an empty map without a service.
     */
    public Map<String, String> getActiveEnvironments(List<String> addressList) throws ServiceQueryException {
        preparePM5InterfaceObject();
         Map<String, String> list = new HashMap<String, String>();
         if(pm5Services != null)
        {
            try {
            list = pm5Services.getActiveEnvironments(addressList);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
        return list;
    }
    /**
     * Firmware details for each unit address; an empty map without a service.
     */
    public Map<String, FirmwareInfo> getFirmwareInfo(List<String> addressList) throws ServiceQueryException {
        preparePM5InterfaceObject();
        Map<String, FirmwareInfo> list = new HashMap<String, FirmwareInfo>();
        if(pm5Services != null)
        {
            try {
            list = pm5Services.getFirmwareInfo(addressList);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
        return list;
    }
    /**
     * Does nothing without a PM5 service; failures are rethrown as described above.
     */
    public void setActiveEnvironments(List<String> addrList, String envName) throws ServiceQueryException {
        preparePM5InterfaceObject();
        if(pm5Services != null)
        {
            try {
            pm5Services.setActiveEnvironments(addrList, envName);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
    }
    public void deleteEnvironments(String envName, List<String> addrList) throws ServiceQueryException {
        preparePM5InterfaceObject();
        if(pm5Services != null)
        {
            try {
            pm5Services.deleteEnvironments(envName, addrList);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
    }
    /**
     * Sends the named environment to the listed addresses; a no-op without a service.
     */
    public void transferEnvironment(String envName, List<String> addrList) throws ServiceQueryException {
        preparePM5InterfaceObject();
        if(pm5Services != null)
        {
            try {
            pm5Services.transferEnvironment(envName, addrList);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
    }
    /**
     * Same query as listAdapters: both call listUnits with an empty string.
     */
    public List<String> listPM5Units() throws ServiceQueryException {
        preparePM5InterfaceObject();
        List<String> list = new ArrayList<>();
        if(pm5Services != null)
        {
            try {
            list = pm5Services.listUnits("");
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
        return list;
    }
    /**
     * Sub-units of one main unit; an empty list without a service.
     */
    public List<String> listPM5MainSubUnits(String mainUnit) throws ServiceQueryException {
        preparePM5InterfaceObject();
        List<String> list = new ArrayList<>();
        if(pm5Services != null)
        {
            try {
            list = pm5Services.listSubUnits(mainUnit);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
        return list;
    }
    public List<String> listPM5MainEnvironments(String mainUnit) throws ServiceQueryException {
        preparePM5InterfaceObject();
        List<String> list = new ArrayList<>();
        if(pm5Services != null)
        {
            try {
            list = pm5Services.listEnvironments(mainUnit);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
        return list;
    }
    /**
     * Environments for each listed sub-adapter of the main unit; an empty map without a service.
     */
    public Map<String, List<String>> listPM5MainSubEnvironments(String mainUnit, List<String> subAdapters) throws ServiceQueryException {
        preparePM5InterfaceObject();
        Map<String, List<String>> map = new HashMap<>();
        if(pm5Services != null)
        {
            try {
            map = pm5Services.listSubEnvironments(mainUnit, subAdapters);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
        return map;
    }
    public Map<String, String> getPM5MainSubActiveEnvironments(String mainUnit, List<String> subAdapters) throws ServiceQueryException {
        preparePM5InterfaceObject();
        Map<String, String> map = new HashMap<>();
        if(pm5Services != null)
        {
            try {
            map = pm5Services.getSubsActiveEnvironments(mainUnit, subAdapters);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
        return map;
    }
    /**
     * Sets the active environment on the listed sub-adapters; a no-op without a service.
     */
    public void setPM5MainSubActiveEnvironments(String mainUnit, List<String> subAdapters, String envName) throws ServiceQueryException {
        preparePM5InterfaceObject();
        if(pm5Services != null)
        {
            try {
            pm5Services.setSubsActiveEnvironments(mainUnit, subAdapters, envName);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
    }
    public void deletePM5MainEnvironments(String mainUnit, String envName) throws ServiceQueryException {
        preparePM5InterfaceObject();
        if(pm5Services != null)
        {
            try {
            pm5Services.deleteEnvironment(mainUnit, envName);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
    }
    public void deletePM5MainSubEnvironments(String mainUnit, String envName, List<String> subAdapters) throws ServiceQueryException {
        preparePM5InterfaceObject();
        if(pm5Services != null)
        {
            try {
            pm5Services.deleteSubEnvironments(mainUnit, envName, subAdapters);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
    }
    /**
     * Returns null, not an empty value, when there is no PM5 service.
     */
    public Pm5Versions getPM5MainFirmwareInfo(String mainUnit) throws ServiceQueryException {
        preparePM5InterfaceObject();
        Pm5Versions list = null;
        if(pm5Services != null)
        {
            try {
            list = pm5Services.getFirmwareInfo(mainUnit);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
        return list;
    }
    public Map<String, FirmwareInfo> getPM5MainSubFirmwareInfo(String mainUnit, List<String> subAdapters) throws ServiceQueryException {
        preparePM5InterfaceObject();
        Map<String, FirmwareInfo> map = new HashMap<>();
        if(pm5Services != null)
        {
            try {
            map = pm5Services.getSubFirmwareInfo(mainUnit, subAdapters);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
        return map;
    }
    public void transferPM5MainEnvironment(String mainUnit, String envName) throws ServiceQueryException {
        preparePM5InterfaceObject();
        if(pm5Services != null)
        {
            try {
            pm5Services.transferEnvironment(mainUnit, envName);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
    }
    /**
     * Copies the main unit's environment to the target sub-units; a no-op without a service.
     */
    public void transferEnvironmentToPM5MainSub(String mainUnit, String envName, List<String> targetSubs) throws ServiceQueryException {
        preparePM5InterfaceObject();
        if(pm5Services != null)
        {
            try {
            pm5Services.transferEnvironmentToSubs(mainUnit, envName, targetSubs);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
    }
    /**
     * Programming statistics of the given type for each sub-adapter; an empty map without a
     * service.
     */
    public Map<String, String> listPM5MainSubPgmStats(String mainUnit, String type, List<String> subAdapters) throws ServiceQueryException {
        preparePM5InterfaceObject();
        Map<String, String> map = new HashMap<>();
        if(pm5Services != null)
        {
            try {
            map = pm5Services.listSubPgmStats(mainUnit, type, subAdapters);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
        return map;
    }
    /**
     * Returns an empty string when there is no PM5 service.
     */
    public String getPM5Logs(String mainUnit) throws ServiceQueryException {
        preparePM5InterfaceObject();
        String s = "";
        if(pm5Services != null)
        {
            try {
            s = pm5Services.getPM5Logs(mainUnit);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO,ex.getMessage());
           throw new ServiceQueryException(ex.getErrorMessage());
        }
        }
        return s;
    }
    /**
     * Accepts exactly four dot-separated parts that parse as integers from 0 to 255. String.split
     * drops trailing empty parts, so a trailing dot still yields four parts and passes. Leading
     * zeros, as in 010, parse as 10. A part of 256, a letter, or a count other than four gives
     * false.
     */
    public boolean isIPAddress(String s)
    {

        if (s == null || s.isEmpty()) {
            return false;
        }

        String[] parts = s.split("\\."); // Escape the dot for split method

        if (parts.length != 4) { // An IP address should contain 4 parts
            return false;
        }

        for (String part : parts) {
            try {
                int value = Integer.parseInt(part);
                if (value < 0 || value > 255) { // Each part should be in the range 0-255
                    return false;
                }
            } catch (NumberFormatException nfe) { // If part can't be parsed to an integer
                return false;
            }
        }

        return true;

    }
}

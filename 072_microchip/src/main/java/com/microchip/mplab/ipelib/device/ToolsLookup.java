/*
 * Scans for connected programming tools and runs device operations on whichever one is selected. A
 * PlatformToolBrowser built with this object as its observer calls Update on hot-plug events, and
 * doScan rebuilds toolsList and mytoolsmap from each scan. toolsList holds display strings, and
 * mytoolsmap maps those strings to tool identities. createAssemblySession must run first to set af
 * and session. createDebuggerSession then switches the session to the chosen tool, connects, and
 * stores the Debugger and SDCardInterface in SharedData, where the memory, SD-card and SQTP
 * methods read them. Operations set hold_tool_scan while they talk to the tool, record exception
 * text in s for getErrorString, and report success as a boolean.
 */
package com.microchip.mplab.ipelib.device;

import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.checksum.Checksum;
import com.microchip.mplab.mdbcore.debugger.DebugException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.SDCardInterface;
import com.microchip.mplab.mdbcore.platformtool.PlatformTool;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolBrowser;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.mdbcore.platformtool.util.PlatformMPLABCommStringParser;
import com.microchip.mplab.mdbcore.sqtpenv.SQTPEnvironment;
import com.microchip.mplab.mdbcore.sqtpenv.pm3EnvExtractor;
import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.Utilities;

/**
 * Scans for connected tools and runs programmer operations on them.
 * This class uses the tool scanning capabilities of MPLAB Core.
 *
 */
public class ToolsLookup implements Observer {

    PlatformToolBrowser browser = null;
    /**
     * Entries have the form "<short name> S.No : <serial>". Each doScan clears and refills this
     * same list object, which is also the one handed to the notifier.
     */
    ArrayList toolsList = new ArrayList();
    private SharedData sharedData;
    /**
     * Stays null until the first doScan that runs with a browser.
     */
    List<PlatformTool> connectedTools;
    /**
     * Holds the toString of the last exception caught by an operation. Most operations reset it to
     * "" before connecting.
     */
    private String s = "";
    private AssemblyFactory af;
    private Assembly session = null;
    public boolean toolChanged = false;
    private IPENotifier ipeNotify = null;
    /**
     * While true, Update ignores hot-plug events, so a rescan cannot run in the middle of a tool
     * operation.
     */
    private boolean hold_tool_scan = false;
    /**
     * Keys are the display strings from doScan. Entries are added or overwritten on each scan but
     * never removed, so a key can outlive its tool.
     */
    private HashMap<String, ToolDetails> mytoolsmap;

    public ToolsLookup() {

        ipeNotify = IPENotifier.getIPENotifierController();

        // Passing this as the observer routes the browser's events to Update.
        browser = new PlatformToolBrowser(this);

        sharedData = SharedData.getSingletonObject();
        mytoolsmap = new HashMap<String, ToolDetails>();

        // A failing first scan is swallowed, so construction still succeeds, possibly with an
        // empty list.
        try {
            doScan();
        } catch (Exception m) {
        }


    }

    public void UpdateToolList() {
        doScan();
        ipeNotify.setToolList(toolsList);

    }

    public boolean Pm3hasSDCard() {
        Debugger mdb = sharedData.getDebugger();
        boolean retVal = false;

        // Tools whose name lacks "PM3" return false without connecting to the debugger.
        if (!sharedData.getAssemblySession().GetToolName().contains("PM3")) {
            return false;
        }

        try {
            if (mdb != null) {
                s = "";
                // The flag is set before Connect so a hot-plug event triggered by connecting does
                // not start a rescan.
                hold_tool_scan = true;
                mdb.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);
                retVal = sharedData.getSDCardInterface().PM3hasSDCard();
            } else {
                retVal = false;
            }
        } catch (Exception e) {
            s = e.toString();
            // After a failure the tool is disconnected if it connected, so the next operation
            // starts from a fresh Connect.
            if (mdb.IsConnected()) {
                mdb.Disconnect();
            }
            retVal = false;
        }
        hold_tool_scan = false;
        return retVal;
    }

    public boolean FormatPM3SDCard() {
        Debugger mdb = sharedData.getDebugger();
        boolean retVal = false;

        try {
            if (mdb != null) {
                s = "";
                hold_tool_scan = true;
                mdb.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);
                retVal = sharedData.getSDCardInterface().FormatPM3SDCard();

            } else {
                retVal = false;
            }
        } catch (Exception e) {
            s = e.toString();
            if (mdb.IsConnected()) {
                mdb.Disconnect();
            }
            retVal = false;
        }

        hold_tool_scan = false;
        return retVal;
    }

    /**
     * Reads from the assembly session's SQTPEnvironment and never connects to the tool.
     */
    public pm3EnvExtractor.EnvStructure getEnvStructure() {
        Debugger mdb = sharedData.getDebugger();
        pm3EnvExtractor.EnvStructure retVal = null;

        s = "";
        hold_tool_scan = true;

        // Returns null if the session has no SQTPEnvironment.
        SQTPEnvironment SQTPEnv = sharedData.getAssemblySession().lookup(SQTPEnvironment.class);
        if (SQTPEnv != null) {
            retVal = SQTPEnv.getEnvStructure();
        }


        hold_tool_scan = false;
        return retVal;
    }

    /**
     * path and b go straight to the SD-card interface. The result is "" when there is no debugger
     * or the call throws.
     */
    public String GetPM3EnvironmentFromPM3SDCard(String path, boolean b) {
        Debugger mdb = sharedData.getDebugger();
        String retVal = "";

        try {
            if (mdb != null) {
                s = "";
                hold_tool_scan = true;
                mdb.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);
                retVal = sharedData.getSDCardInterface().GetPM3EnvironmentFromPM3SDCard(path, b);

            } else {
                retVal = "";
            }
        } catch (Exception e) {
            s = e.toString();
            if (mdb.IsConnected()) {
                mdb.Disconnect();
            }
            retVal = "";
        }

        hold_tool_scan = false;
        return retVal;

    }

    /**
     * Carries the arguments that createDebuggerSession passes to AssemblyFactory.ChangeTool. In
     * doScan, toolSN receives the whole tool descriptor, not just the parsed serial.
     */
    public class ToolDetails {

        String toolID = "";
        String toolClass = "";
        String toolFlavour = "";
        String toolSN = "";
    }

    public List getConnectedTools() {
        return connectedTools;
    }

    /* Scans all the tools connected to the host at that time.
     * Called on startup, from the Update callback of the Platform Tool Browser
     * and whenever the active tool list is requested.
     */
    private boolean doScan() {

        String smallName = null;

        if (browser != null) {
            // Clearing first means the list reflects only the tools found by this scan.
            toolsList.clear();

            /*
             * This call does the actual scanning.
             */
            browser.scan();

            /*
             * Gets the total list of present tools
             */
            connectedTools = browser.getExistingTools();

            // Maps a tool index to whether that tool is usable. It can be null, and the check
            // below allows for that.
            Map<Integer, Boolean> toolAvailability = browser.getToolAvailability();



            for (PlatformTool t : connectedTools) {

                String platformToolID = t.getID();
                String platformToolClassName = PlatformToolMetaManager.getTool(platformToolID).getClassName();
                String platformToolFlavor = PlatformToolMetaManager.getTool(platformToolID).getFlavor();
                String sNo = PlatformMPLABCommStringParser.getSerialNumber(t.getToolDescriptor());
                String toolDesc = t.getToolDescriptor();
                int totals = 0;
                boolean supported = true;

                // Tools whose descriptor yields no serial number are left out of both the list and
                // the map.
                if (sNo != null) {
                    totals = totals + 1;
                    supported = true;

                    // Only these six IDs are listed; any other ID sets supported to false and is
                    // skipped.
                    if (t.getID().equals("RealICEPlatformTool")) {

                        smallName = "Real ICE";
                    } else if (t.getID().equals("PICkit3PlatformTool")) {

                        smallName = "PICkit3";
                    } else if (t.getID().equals("ICD3PlatformTool")) {

                        smallName = "ICD 3";
                    } else if (t.getID().equals("PM3PlatformTool")) {
                        smallName = "PM3";
                    } else if (t.getID().equals("PK3OBPlatformTool")) {
                        smallName = "PKOB";
                    } else if (t.getID().equals("PKOBSKDEPlatformTool")) {
                        smallName = "PKOB SKDE";
                    } else {
                        supported = false;
                    }

                    if (supported) {
                        if (toolAvailability != null) {
                            // Example: on Windows, a PICkit3 at index 2 with availability
                            // {2=false} and serial 123 is listed as "Incompatible driver -PICkit3
                            // S.No : 123". If the index is absent or maps to true there is no
                            // prefix, and no other OS ever adds one.
                            if (toolAvailability.containsKey(t.getIndex()) && !toolAvailability.get(t.getIndex()).booleanValue()) {
                                if (Utilities.isWindows()) {
                                    smallName = "Incompatible driver -" + smallName;
                                }
                            }
                        }

                        String toDisplay = smallName + " S.No : " + sNo;
                        toolsList.add(toDisplay);

                        ToolDetails toolDetails = new ToolDetails();
                        toolDetails.toolClass = platformToolClassName;
                        toolDetails.toolFlavour = platformToolFlavor;
                        toolDetails.toolSN = toolDesc;
                        toolDetails.toolID = platformToolID;

                        // This display string is the key createDebuggerSession later receives as
                        // toolCboxitem.
                        mytoolsmap.put(toDisplay, toolDetails);

                    }
                }
            } // End of for loop

            // True means only that a browser existed; the scan may still have found no tools.
            return true;
        } else {
            return false;
        }
    }

    /*
     * Reads the device memory
     */
    public boolean readMemory() {
        int retDebugBit = 0;
        Debugger mdb = sharedData.getDebugger();
        try {
            if (mdb == null) {
                return false;
            }

            s = "";
            hold_tool_scan = true;
            mdb.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);

            // Non-UI mode uploads a raw image; UI mode calls Upload and keeps its int result in
            // retDebugBit.
            if (sharedData.getUIMode() == false) {
                mdb.UploadRawDebugImage();
            } else {
                retDebugBit = mdb.Upload();

            }

        } catch (Exception e) {
            s = e.toString();
            if (mdb.IsConnected()) {
                mdb.Disconnect();
            }
            // Failure paths clear hold_tool_scan before returning.
            hold_tool_scan = false;
            return false;
        }

        hold_tool_scan = false;
        return true;
    }

    public boolean eraseMemory() {
        Debugger mdb = sharedData.getDebugger();
        try {
            if (mdb == null) {
                return false;
            }
            s = "";
            hold_tool_scan = true;
            mdb.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);

            mdb.Erase();
        } catch (Exception e) {
            hold_tool_scan = false;
            s = e.toString();
            if (mdb.IsConnected()) {
                mdb.Disconnect();
            }
            return false;
        }

        hold_tool_scan = false;
        return true;
    }

    public boolean WriteMemory() {
        Debugger mdb = sharedData.getDebugger();
        try {
            if (mdb == null) {
                return false;
            }

            s = "";
            hold_tool_scan = true;
            mdb.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);
            mdb.Program(Debugger.PROGRAM_OPERATION.AUTO_SELECT);
        } catch (Exception e) {
            hold_tool_scan = false;
            s = e.toString();
            if (mdb.IsConnected()) {
                mdb.Disconnect();
            }
            return false;
        }

        hold_tool_scan = false;
        return true;
    }

    public boolean verifyMemory() {
        boolean result = false;
        Debugger mdb = sharedData.getDebugger();
        try {
            if (mdb == null) {
                return false;
            }
            s = "";
            hold_tool_scan = true;
            mdb.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);

            // Verify's result is returned as is. A false result with getErrorString still empty
            // means Verify itself answered false rather than throwing.
            result = mdb.Verify();

        } catch (Exception e) {
            s = e.toString();
            if (mdb.IsConnected()) {
                mdb.Disconnect();
            }
            return false;
        }

        hold_tool_scan = false;

        return result;
    }

    public String getErrorString() {
        return (s);
    }

    public boolean blankCheck() {
        boolean result = false;
        Debugger mdb = sharedData.getDebugger();
        try {
            if (mdb == null) {
                return false;
            }
            s = "";
            hold_tool_scan = true;
            mdb.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);

            // As in verifyMemory, an empty error string after a false result separates a non-blank
            // answer from an exception.
            result = mdb.BlankCheck();

        } catch (Exception e) {
            s = e.toString();
            if (mdb.IsConnected()) {
                mdb.Disconnect();
            }
            return false;
        }

        hold_tool_scan = false;

        return result;
    }

    public boolean justConnect() {
        Debugger mdb = sharedData.getDebugger();
        try {
            if (mdb == null) {
                return false;
            }
            s = "";
            hold_tool_scan = true;
            // On success the connection is left open for later operations.
            mdb.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);


        } catch (Exception e) {
            s = e.toString();
            if (mdb.IsConnected()) {
                mdb.Disconnect();
            }
            hold_tool_scan = false;
            return false;
        }

        hold_tool_scan = false;

        return true;
    }

    /*
     * Creates the Assembly session for the given device.
     */
    public boolean createAssemblySession(String deviceName) {

        // If the lookup finds no factory, Create throws on the null reference; that is caught
        // below and the method returns false.
        af = Lookup.getDefault().lookup(AssemblyFactory.class);

        try {
            session = af.Create(deviceName);
        } catch (Exception b) {
            return false;
        }
        if (session != null) {
            session.SetHeader("");
            session.SetPluginBoard("");

            if (session != null) {
                sharedData = SharedData.getSingletonObject();
                // Publishes the new session and factory in SharedData for the other methods and
                // classes that read them.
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
     * Called by the browser on tool events. Event types 0 and 1 trigger a rescan and push the list
     * to the notifier, except while hold_tool_scan is set. Any exception is swallowed, so it never
     * reaches the browser.
     */
    public void Update(Object eventObject) {
        MPLABCommEvent event = (MPLABCommEvent) eventObject;

        // rescan when a tool is added or removed
        if (event.EventType == 1
                || event.EventType == 0) {
            try {

                if (!hold_tool_scan) {
                    boolean retVal = doScan();
                    retVal = ipeNotify.setToolList(toolsList);
                }
            } catch (Exception ex) {
            }

        }
    }

    /*
     * Keep on changing the Debugger in the Assembly session
     * Create the Debugger session for Debugger Tools in the toolsList.
     */
    public boolean createDebuggerSession(String toolCboxitem) {
        String[] toolPlusSNo = null;
        String targetSno = null;
        boolean retVal = false;

        /*
         * Disconnect the currently selected tool first.
         */
        disconnectTarget();


        String sConnectionString = null;
            if (toolCboxitem != null) {

                // The key must be a display string from a previous doScan. A null or unknown key
                // leaves the session's current tool unchanged.
                ToolDetails toolInfo = mytoolsmap.get(toolCboxitem);
                // ToolChanged
                if (toolInfo != null) {
                    // Depends on af and session from createAssemblySession; before that call both
                    // are null.
                    af.ChangeTool(session, toolInfo.toolID, toolInfo.toolClass, toolInfo.toolFlavour, toolInfo.toolSN);
                }
            }//end of NULL


        // The debugger is looked up after ChangeTool, so it belongs to the newly selected tool.
        Debugger mdb = session.getLookup().lookup(Debugger.class);
        SDCardInterface sdc = null;

        if (mdb != null) {
            try {

                hold_tool_scan = true;
                mdb.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER);

                sdc = session.getLookup().lookup(SDCardInterface.class);

                retVal = true;

            } catch (DebugException ex) {
                retVal = false;
                Exceptions.printStackTrace(ex);
            }

            // The debugger is stored even when Connect fails; in that case sdc stays null.
            sharedData.setDebugger(mdb);
            sharedData.setSDCard(sdc);
        }

        hold_tool_scan = false;
        return retVal;
    }
    
    /**
     * Returns false both when Disconnect succeeds and when it throws, so a failure shows only
     * through getErrorString.
     */
    public boolean disconnectTarget() {
        boolean result = false;
        try {
            Debugger mdb = sharedData.getDebugger();
            if (mdb != null) {
                mdb.Disconnect();
                sharedData.setDebugger(mdb);
            }
        } catch (Exception e) {
            s = e.toString();
            return false;
        }
        return result;
    }
    
    
    /**
     * Does nothing without a debugger; a DebugException from the tool reaches the caller.
     */
    public void releaseFromReset() throws DebugException {
        Debugger mdb = sharedData.getDebugger();
        if (mdb != null) {
            mdb.ReleaseFromReset();
        }
    }
    
    public void holdInReset() throws DebugException {
        Debugger mdb = sharedData.getDebugger();
        if (mdb != null) {
            mdb.HoldInReset();
        }
    }
    
    public boolean connectAsPTG() {
        Debugger mdb = sharedData.getDebugger();
        if (mdb != null) {
            /*
             * When User clicks on connectAsPTG then there is no handling for release from reset
             * and hold in Reset.
             */
            mdb.Disconnect();


            try {

                hold_tool_scan = true;

                mdb.Connect(Debugger.CONNECTION_TYPE.PROGRAMMER_TO_GO);

                mdb.Program(Debugger.PROGRAM_OPERATION.PROGRAMMER_TO_GO);

                hold_tool_scan = false;
                return true;

            } catch (DebugException ex) {
                Exceptions.printStackTrace(ex);
                hold_tool_scan = false;
                return false;
            }
        } else {
            hold_tool_scan = false;
            return false;
        }
    }
    
    /**
     * Rescans on every call and returns null only when there is no browser.
     */
    public ArrayList getActiveToolList() {
        boolean retVal = doScan();
        if (retVal) {
            return toolsList;
        }
        return null;
    }

    public long getChecksum() {

        // Assumes the assembly session provides a Checksum service.
        Checksum ckSum = sharedData.getAssemblySession().lookup(Checksum.class);
        return ckSum.getChecksum(false);

    }

    public boolean setSQTPEnvironment() {
        boolean retVal = false;
        SQTPEnvironment SQTPEnv = sharedData.getAssemblySession().lookup(SQTPEnvironment.class);
        if (SQTPEnv != null) {
            // The environment is stored in SharedData before it is initialised. The load, delete,
            // view, copy, save and sequence methods read it from there, so they return false or
            // OTHER_ERROR until this has run.
            sharedData.setSQTPEnvironment(SQTPEnv);
            retVal = SQTPEnv.intializeEnvironment();
        } else {
            retVal = false;
        }

        return retVal;
    }

    public boolean loadEnvironment(String path) {
        boolean retVal = false;
        SQTPEnvironment SQTPEnv = sharedData.getSQTPEnvironment();
        if (SQTPEnv != null) {

            // print rather than println, so the next console output continues on the same line.
            System.out.print("IPE:Loading Environment...");

            retVal = SQTPEnv.LoadPM3File(path);
        } else {
            retVal = false;
        }
        return retVal;
    }

    public boolean deleteEnvironment(String path) {
        boolean retVal = false;
        SQTPEnvironment SQTPEnv = sharedData.getSQTPEnvironment();
        if (SQTPEnv != null) {
            retVal = SQTPEnv.deleteEnvironment(path);
        } else {
            retVal = false;
        }
        return retVal;
    }

    public boolean viewEnviroment(String path) {
        boolean retVal = false;
        SQTPEnvironment SQTPEnv = sharedData.getSQTPEnvironment();
        if (SQTPEnv != null) {
            retVal = SQTPEnv.viewEnvironment(path);
        } else {
            retVal = false;
        }
        return retVal;
    }

    public boolean copyEnviroment(String srcPath, String dstPath, String srcEnvString, String dstEnvString) {
        boolean retVal = false;
        SQTPEnvironment SQTPEnv = sharedData.getSQTPEnvironment();
        if (SQTPEnv != null) {
            retVal = SQTPEnv.copyEnvironment(srcPath, dstPath, srcEnvString, dstEnvString);
        } else {
            retVal = false;
        }
        return retVal;
    }

    public boolean saveEnvironment(String envPath, String envName, boolean isPM3File, String sqtpFile, String miscFile, String envDesc) {
        boolean retVal = false;
        SQTPEnvironment SQTPEnv = sharedData.getSQTPEnvironment();
        if (SQTPEnv != null) {
            retVal = SQTPEnv.saveEnvironment(envPath, envName, isPM3File, sqtpFile, miscFile, envDesc);
        } else {
            retVal = false;
        }
        return retVal;
    }

    public SQTPEnvironment.SQTPError setSQTPSequence(String numPath) {
        SQTPEnvironment.SQTPError error = null;
        SQTPEnvironment SQTPEnv = sharedData.getSQTPEnvironment();
        if (SQTPEnv != null) {
            error = SQTPEnv.LoadSQTPValue(numPath);
        } else {
            error = SQTPEnvironment.SQTPError.OTHER_ERROR;
        }
        return error;
    }

    public SQTPEnvironment.SQTPError loadNextSQTPSequence(String numPath) {
        SQTPEnvironment.SQTPError error = null;
        SQTPEnvironment SQTPEnv = sharedData.getSQTPEnvironment();
        if (SQTPEnv != null) {
            // Advances the sequence and then reloads from numPath. Only the second call's error is
            // returned, so a failure from the advance is overwritten.
            error = SQTPEnv.LoadNextSQTPValue();
            error = SQTPEnv.LoadSQTPValue(numPath);
        } else {
            error = SQTPEnvironment.SQTPError.OTHER_ERROR;
        }
        return error;
    }

    public int getPM3Checksum() {
        // -1 is returned when no SD-card interface has been stored, which also holds for
        // getPM3DeviceID and getPM3ErrorCode.
        int retVal = -1;
        SDCardInterface si = sharedData.getSDCardInterface();
        if (si != null) {
            retVal = si.GetDeviceChecksum();
        }
        return retVal;
    }

    public int getPM3DeviceID() {
        int retVal = -1;
        SDCardInterface si = sharedData.getSDCardInterface();
        if (si != null) {
            retVal = si.GetDeviceId();
        }
        return retVal;
    }

    public int getPM3ErrorCode() {
        int retVal = -1;
        SDCardInterface si = sharedData.getSDCardInterface();
        if (si != null) {
            retVal = si.GetErrorCode();
        }
        return retVal;
    }


    /**
     * Does nothing when no SD-card interface has been stored.
     */
    public void setPM3toSafeMode(boolean safeModeFlag) {
        boolean retVal = false;
        SDCardInterface si = sharedData.getSDCardInterface();
        if (si != null) {
            si.setSafeMode(safeModeFlag);
        }
    }


}

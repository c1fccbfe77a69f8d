package com.microchip.mplab.libs.xpressutils;

import com.microchip.mplab.comm.MCDebugOnly;
import com.microchip.mplab.comm.MPLABCommConstants;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.comm.MPLABCommException;
import com.microchip.mplab.comm.MPLABCommFatalException;
import com.microchip.mplab.comm.MPLABCommObserverMapEntry;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.comm.MPLABCommVersionHandler;
import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Subprovider that lists and monitors the tools reachable through the remote
 * bridge application.
 *
 */
public class MPLABCommXpressRemoteServiceProvider {

    //------------------------------------------------------------------------
    // INSTANCE data
    //------------------------------------------------------------------------
    private String cJNILinkLibraryName;
    private MPLABCommXpressRemoteAccess cUsbRemoteAccess;
    private int cUsbSession;
    private MPLABCommXpressRemoteMonitor cRemoteMonitor;
    private Thread cRemoteMonitorThread;
    private String cActiveToolFile;
    private String cAlternateMonitorFile;

    private int cListHandle; // list handle returned by bridge application

    private boolean bBridgeAppConnectionStatus = false;

    private ArrayList<Observer> cpnObserversList;
    private LinkedList<Object> cMPLABCommEventList;
    private static final Object LOCK = new Object();

    private Thread cMPLABCommEventThread;
    private boolean cCancelEventThread;

    //------------------------------------------------------------------------
    // STATIC data and functions
    //------------------------------------------------------------------------
    private static Map<Observer, MPLABCommObserverMapEntry> cListenerMap = null;

    // data maps for keeping track of USB connectivity (attachment)
    private Map<Integer, Map<Integer, MPLABCommXpressToolListInfo>> cToolLists;

    private Map<Integer, MPLABCommXpressToolListInfo> cLocalToolListForQuery = new HashMap<Integer, MPLABCommXpressToolListInfo>();

    // map which matches lists to vendor IDs
    private Map<Integer, Integer> cListAndVendor;
    // the map indicates which format is returned by a vendor
    public Map<Integer, Boolean> cNewFormatMap;

    // keep the reference to the parent usb service provider
    public MPLABCommXpressRemoteProvider cParent;

    private int cMajorVersion;
    private int cMinorVersion;

    //-----------------------------------------------------------------
    protected int cLastUpdateErrorForUpdate;
    protected int cLastListHandleForUpdate;

    protected MCDebugOnly cMCDOnly;

    //-----------------------------------------------------------------
    public MPLABCommXpressRemoteServiceProvider() {
        // The values at index 0 and index 1 become the major and minor version, so the returned
        // list must hold at least two entries.
        ArrayList<Integer> verList = MPLABCommVersionHandler.getServiceProviderLibraryWorkingVersionList(3, -1);
        cMajorVersion = verList.get(0);
        cMinorVersion = verList.get(1);

        cJNILinkLibraryName = "USBAccessLink";

        cUsbRemoteAccess = null;
        cUsbSession = -1;

        // setup an initial bad list handle
        cListHandle = -1;

        bBridgeAppConnectionStatus = false;
        cToolLists = new HashMap<Integer, Map<Integer, MPLABCommXpressToolListInfo>>();

        cpnObserversList = new ArrayList<Observer>();

        // NOTE, serialize the event queue so that the notify belongs on another thread
        cMPLABCommEventList = new LinkedList<Object>();
        cMPLABCommEventThread = null;
        cCancelEventThread = false;

        //provide for listener map
        cListenerMap = new HashMap<Observer, MPLABCommObserverMapEntry>();
        // the remote monitor is created with the first tool list
        cRemoteMonitor = null;

        cAlternateMonitorFile = null;
        cActiveToolFile = null;
        cListAndVendor = new HashMap<Integer, Integer>();
        cNewFormatMap = new HashMap<Integer, Boolean>();
        //-----------------------------------------------
        cLastListHandleForUpdate = -1;

    }

    /*
     * Loads the remote interface and initializes the link library.
     * Returns the session value, negative on failure.
     */
    public int initializeSubprovider(MPLABCommXpressRemoteProvider parent) {

        int result;
        cParent = parent;
        // This stays -1 when the interface cannot be loaded. A non-zero load result is returned as
        // is, and the link library is not loaded.
        result = -1; // assume unable to load interface and subsequently assume failure on this one
        cUsbSession = -1;
        cUsbRemoteAccess = new MPLABCommXpressRemoteAccess(cParent.remoteServer);

        try {
            result = cUsbRemoteAccess.loadRemoteInterface();
            cUsbSession = result;
            if (result == 0) {
                // load the corresponding link library
                result = cUsbRemoteAccess.USB_Initialize(cJNILinkLibraryName);
                // A non-negative initialize result is the session used by later device list calls.
                // This is also what the method returns.
                cUsbSession = result;
                if (result >= 0) // successful load
                {
                    bBridgeAppConnectionStatus = true;
                } else {
                    bBridgeAppConnectionStatus = false;
                }
            }
        } catch (Exception e) {
            result = -1;
            cUsbSession = -1;
        }

        return result;
    }

    /* !
	 * Send a diagnostic message to the UI for the end user
     */
    public void SendDiagnosticMessage(String m) {
        if (cUsbRemoteAccess != null) {
            cUsbRemoteAccess.USB_SendDiagnosticMessage(m);
        }
    }

    /**
     * Provider call to create the list of tools for the supported vendors. The
     * list handle should be remembered for subsequent queries and operations.
     *
     * @return A negative value corresponding to the error status is returned.
     * If no error is encountered then the list handle is returned.
     */
    public synchronized int CreateToolList() {
        // Every list created here is marked as new format. That makes GetToolInfo return the
        // <vid>/<pid>/... form of the description.
        boolean newFormat = true;
        int ixNewSession;
        int listHandle;
        int[] vids = new int[2];
        String[] toolDescriptions;

        // Both vendor IDs are sent to the bridge. The list is still recorded under 0x4D8.
        vids[0] = 0x4D8; // Microchip
        vids[1] = 0x3eb; // Atmel
        synchronized (LOCK) {
            listHandle = cUsbRemoteAccess.USB_CreateDeviceList2(cUsbSession, vids);

            // bridge app has been unloaded; use the first unused list handle
            if (listHandle == -102 && cUsbSession >= 0) {
                for (ixNewSession = 0; cListAndVendor.containsKey(ixNewSession); ixNewSession++) {
                }
                listHandle = ixNewSession;
            }

        } // end-synchronized

        // Only handle 0 is accepted. Any positive handle is rejected with -1, and no list data is
        // recorded for it.
        if (listHandle > 0) {
            // this should not happen
            return -1;
        } else if (listHandle >= 0) {
            cListAndVendor.put(listHandle, 0x4D8);
            cListHandle = listHandle;
            cNewFormatMap.put(listHandle, newFormat);

            Map<Integer, MPLABCommXpressToolListInfo> toolInfoList = new HashMap<Integer, MPLABCommXpressToolListInfo>();
            // get the device list
            toolDescriptions = cUsbRemoteAccess.USB_GetDeviceList(listHandle);

            // enumerate devices in this list
            int key = 0;
            for (String s : toolDescriptions) {
                // remote gets instance
                MPLABCommXpressToolListInfo toolInfo;
                // An empty entry aborts the whole creation with -1. Entries already added before
                // it are not stored in cToolLists.
                if (s.length() < 1) {
                    // error
                    return -1;
                }
                // First char is the 'hot plug' status. Not used here.
                s = s.substring(1);
                // Only allow ASCII
                String sTemp = "";
                char ch;
                // Only printable ASCII from 0x20 to 0x7E is kept, so control characters and
                // non-ASCII bytes vanish from the description.
                for (int c = 0; c < s.length(); c++) {
                    ch = s.charAt(c);
                    if (ch >= 0x20 && ch <= 0x7E) {
                        sTemp = sTemp + ch;
                    }
                }
                s = sTemp.substring(0);

                // One trailing "d" is removed after filtering, so it never becomes part of the
                // last field.
                if (s.endsWith("d")) {
                    s = s.substring(0, s.length() - 1);
                }

                toolInfo = new MPLABCommXpressToolListInfo();
                toolInfo.cCommServiceProvider = cParent;
                toolInfo.cRemoteServiceProvider = this;
                toolInfo.cListId = listHandle;
                // Tool indexes are assigned from 0 with no gaps. The later while loops walk the
                // map by index and stop at the first missing key.
                toolInfo.cToolIndex = key;
                toolInfo.cDescription = s.substring(0);
                toolInfo.cFullDescription = ":=".substring(0)
                        + "MPLABComm-USBRemote".substring(0) + s.substring(0);
                toolInfo.cFullDescription2 = toolInfo.cFullDescription.substring(0);
                toolInfo.cTool = new MPLABCommXpressRemoteTool(listHandle, key, cParent, cUsbRemoteAccess);

                // Tool is plugged, so set status to connected
                toolInfo.cTool.SetStatus(0, 1);

                // create the new description
                String tempSN;
                // The full description starts with ":=", and a leading delimiter is dropped. So
                // si[0] is "MPLABComm-USBRemote" and the tool's own fields start at si[1]. The
                // code then reads fixed positions 1 to 7, with 6 as the serial number.
                String[] si = SplitString(toolInfo.cFullDescription, ":=", false, false);
                // An empty serial token is shown as "?". This keeps the <sn> field and the
                // pid/serial key non-empty.
                tempSN = si[6];
                if (tempSN == null) {
                    tempSN = "?";
                } else if (tempSN.isEmpty()) {
                    tempSN = "?";
                }

                if (newFormat) {
                    toolInfo.cFullDescription2 = ":=".substring(0) + "MPLABComm-USBRemote-Microchip".substring(0);
                    toolInfo.cFullDescription2 += ":=<vid>".substring(0) + si[1].substring(0);
                    toolInfo.cFullDescription2 += ":=<pid>".substring(0) + si[2].substring(0);
                    toolInfo.cFullDescription2 += ":=<rev>".substring(0) + si[3].substring(0);
                    toolInfo.cFullDescription2 += ":=<man>".substring(0) + si[4].substring(0);
                    toolInfo.cFullDescription2 += ":=<prod>".substring(0) + si[5].substring(0);
                    toolInfo.cFullDescription2 += ":=<sn>".substring(0) + tempSN.substring(0);
                    toolInfo.cFullDescription2 += ":=<drv>".substring(0) + si[7].substring(0);
                    // The extra field is read only when at least ten tokens exist. With exactly
                    // nine, si[8] is taken as the last field and is not emitted as <xpt>.
                    if (si.length >= 10) {
                        toolInfo.cFullDescription2 += ":=<xpt>".substring(0) + si[8].substring(0);
                    }
                    toolInfo.cFullDescription2 += ":=end".substring(0); // mark end of tool info
                }

                toolInfo.cSerialNumber = tempSN.substring(0);

                // This key has the form ":=<pid>:=<sn>", for example ":=00AB:=?" when no serial
                // number was reported.
                toolInfo.cPidSn = ":=".substring(0) + si[2].substring(0) + ":=".substring(0) + tempSN.substring(0);

                toolInfo.cFriendlyName = null;
                toolInfo.cChanged = false;
                toolInfo.cState = 1;
                toolInfoList.put(key, toolInfo);
                key++;
            }
            cToolLists.put(listHandle, toolInfoList);
            // do the update so that the tool state (plugged in) is reflected in the state machine
            UpdateToolList(listHandle);
            UpdateListForQuery();

            /* succeeded in device list creation, now setup remote monitor */
            MPLABCommException.LogInformation("MCSP:USBR:CreateToolList(): check cMonitor");
            // Only one monitor and thread are ever created per provider. Later lists reuse them.
            if (cRemoteMonitor == null) {
                MPLABCommException.LogInformation("MCSP:USBR:CreateToolList(): create cMonitor");
                cRemoteMonitor = new MPLABCommXpressRemoteMonitor(this);
                if (cRemoteMonitor == null) {
                    throw new MPLABCommException(MPLABCommException.ErrorType.MONITOR_INIT_FAILURE);
                }
                // Create the Thread assiociated with this monitor
                MPLABCommException.LogInformation("MCSP:USBR:CreateToolList(): create cMonitor thread");
                cRemoteMonitorThread = new Thread(cRemoteMonitor);
                if (cRemoteMonitorThread == null) {
                    throw new MPLABCommException(MPLABCommException.ErrorType.MONITOR_INIT_FAILURE);
                }
                // Start the remote monitor
                MPLABCommException.LogInformation("MCSP:USBR:CreateToolList(): start cMonitor thread");
                try {
                    cRemoteMonitorThread.start();
                    MPLABCommException.LogInformation("MCSP:USBR:CreateToolList(): cMonitor thread started");
                } catch (IllegalThreadStateException e) {
                    MPLABCommException.LogInformation("MCSP:USBR:CreateToolList(): cMonitor IllegalThreadStateExecption");
                    throw new MPLABCommException(MPLABCommException.ErrorType.MONITOR_THREAD_FAILURE, e);
                } catch (Exception e) {
                    MPLABCommException.LogInformation("MCSP:USBR:CreateToolList(): cMonitor thread exception");
                    throw new MPLABCommException(MPLABCommException.ErrorType.MONITOR_THREAD_FAILURE, e);
                }
            }
        } // end-else-if listHandle >= 0
        else if (cUsbSession < 0) {
            // When the session is invalid, its negative value is returned instead of the handle
            // error, so the caller sees the initialization failure.
            listHandle = cUsbSession;
        }

        System.out.println("In CreateToolList() returning listHandle = " + listHandle);
        return listHandle;
    } // end-CreateToolList

    public boolean getBridgeAppInitialiseStatus() {
        return bBridgeAppConnectionStatus;
    }

    /**
     * Provider call to release a list of tools. The list handle should be
     * specified as input.
     *
     */
    public synchronized int ReleaseToolList(int listHandle) {
        // release tool list
        if (cRemoteMonitor != null) {
            cRemoteMonitor.cancel();
            cRemoteMonitor = null;
        }
        if (cToolLists.containsKey(listHandle)) {
            cToolLists.remove(listHandle);
        }
        return cUsbRemoteAccess.USB_ReleaseDeviceList(listHandle);
    } // end-ReleaseToolList

    //---------------------------------------------------------------------
    // UpdateToolList
    // Updates the tool lists without sending notifications and
    // returns the update error of the given list, or 0.
    //---------------------------------------------------------------------
    public synchronized int UpdateToolList(int listId) {
        // The list id and error travel through fields, because the string overload walks every
        // list. Only the list that matches cLastListHandleForUpdate records its failure code.
        cLastUpdateErrorForUpdate = 0;
        cLastListHandleForUpdate = listId;
        UpdateToolList("EXCLUDE");
        // This is reset to -1 so that later hotplug-driven updates never record an error for any
        // list.
        cLastListHandleForUpdate = -1;
        // Non-negative results are reported as 0, so callers only need to test for a negative
        // value.
        if (cLastUpdateErrorForUpdate < 0) {
            return cLastUpdateErrorForUpdate;
        }
        return 0;
    }

    /**
     * Provider call to update all lists of tools according to the hotplug
     * action.
     *
     */
    public synchronized void UpdateToolList(String hotplugAction) {
        boolean excludeNotifies = false;
        boolean newDevice = false;
        int result = -131;

        MPLABCommException.LogInformation("MCSP:USBR: enter UpdateToolList() : " + hotplugAction);

        // |-------------------------------------------------------------------
        // Bridge Application termination (error or user close) is the first
        // action for hotplug. Send a notification messages that tools have been
        // physically unplugged. Then exit without removing lists from data of this CSP.
        // |-------------------------------------------------------------------
        if (hotplugAction.equals("NoResponseFromBridgeApp") || hotplugAction.equals("UserClosedBridgeApp")) {
            // send notifications of unplugging
            SendNotificationOfAllToolsUnplugged();
        } else {

            if (hotplugAction.equals("EXCLUDE")) {
                excludeNotifies = true;
            }
            // loop through the list handles
            Set<Integer> mListHandles;
            // Notifications and UpdateListForQuery can run while this set is being walked, so the
            // handle set must not change during the loop.
            mListHandles = cToolLists.keySet();
            for (int listHandle : mListHandles) {
                String[] toolDescriptions;
                String tempSN;
                int vendorId = cListAndVendor.get(listHandle);
                boolean newFormat = cNewFormatMap.get(listHandle);
                Map<Integer, MPLABCommXpressToolListInfo> toolInfoList = cToolLists.get(listHandle);

                MPLABCommException.LogInformation("MCSP:USBR: list handles not empty");
                String lastDesc = null;
                result = cUsbRemoteAccess.USB_UpdateDeviceList(listHandle, vendorId);
                MPLABCommException.LogInformation("MCSP:USBR: USB_UpdateDeviceList result ", result);
                if (result >= 0) {
                    // default all the tools to missing
                    int toolIndex = 0;
                    MPLABCommXpressToolListInfo tObj;
                    // Every known tool starts a pass as changed. A tool that is matched and keeps
                    // its state is cleared again, and whatever stays set gets an add or remove
                    // event based on cState.
                    while ((tObj = toolInfoList.get(toolIndex)) != null) {
                        tObj.cChanged = true;
                        toolIndex++;
                    } // end-while
                    // get the device list
                    toolDescriptions = cUsbRemoteAccess.USB_GetDeviceList(listHandle);
                    // determine "changed" status.
                    for (String s : toolDescriptions) {
                        String[] si, tosi, tisi;
                        String sto, stl;
                        MPLABCommException.LogInformation("MCSP:USBR: ts: " + s);
                        // Here the first character is the hotplug flag, where "1" means plugged.
                        // It is read before being stripped.
                        boolean bPlugged = s.startsWith("1");
                        // First char is the 'hot plug' status.
                        s = s.substring(1);
                        // Only allow ASCII
                        String sTemp = "";
                        char ch;
                        for (int c = 0; c < s.length(); c++) {
                            ch = s.charAt(c);
                            if (ch >= 0x20 && ch <= 0x7E) {
                                sTemp = sTemp + ch;
                            }
                        }
                        s = sTemp.substring(0);
                        if (s.endsWith("d")) {
                            s = s.substring(0, s.length() - 1);
                        }
                        // now, search for the tool
                        boolean found = false;
                        toolIndex = 0;
                        MPLABCommXpressToolListInfo toolInfo = new MPLABCommXpressToolListInfo();
                        toolInfo.cCommServiceProvider = cParent;
                        toolInfo.cRemoteServiceProvider = this;
                        toolInfo.cListId = listHandle;
                        toolInfo.cDescription = s.substring(0);
                        toolInfo.cFullDescription = ":=".substring(0)
                                + "MPLABComm-USBRemote".substring(0)
                                + s.substring(0);
                        toolInfo.cFullDescription2 = toolInfo.cFullDescription.substring(0);
                        si = SplitString(toolInfo.cFullDescription, ":=", false, false);
                        tempSN = si[6];
                        if (tempSN == null) {
                            tempSN = "?";
                        } else if (tempSN.isEmpty()) {
                            tempSN = "?";
                        }
                        // create the new description
                        if (newFormat) {
                            toolInfo.cFullDescription2 = ":=".substring(0)
                                    + "MPLABComm-USBRemote-Microchip".substring(0);
                            toolInfo.cFullDescription2 += ":=<vid>".substring(0) + si[1].substring(0);
                            toolInfo.cFullDescription2 += ":=<pid>".substring(0) + si[2].substring(0);
                            toolInfo.cFullDescription2 += ":=<rev>".substring(0) + si[3].substring(0);
                            toolInfo.cFullDescription2 += ":=<man>".substring(0) + si[4].substring(0);
                            toolInfo.cFullDescription2 += ":=<prod>".substring(0) + si[5].substring(0);
                            toolInfo.cFullDescription2 += ":=<sn>".substring(0) + tempSN.substring(0);
                            toolInfo.cFullDescription2 += ":=<drv>".substring(0) + si[7].substring(0);
                            if (si.length >= 10) {
                                toolInfo.cFullDescription2 += ":=<xpt>".substring(0) + si[8].substring(0);
                            }
                            toolInfo.cFullDescription2 += ":=end".substring(0); // mark end of tool info
                        }
                        toolInfo.cSerialNumber = tempSN.substring(0);
                        toolInfo.cPidSn = ":=".substring(0) + si[2].substring(0)
                                + ":=".substring(0) + tempSN.substring(0);
                        try {
                            if (si.length >= 9) {
                                MPLABCommException.LogInformation("MCSP:USBR: [8]: " + si[8]);
                            } else {
                                MPLABCommException.LogInformation("MCSP:USBR: [8]: < 9");
                            }
                        } catch (Exception e) {
                        }
                        toolInfo.cFriendlyName = null;
                        toolInfo.cChanged = false;
                        toolInfo.cState = 1;
                        toolIndex = 0;
                        // Known tools are compared by raw description plus serial number. The
                        // first exact match stops the search.
                        while ((tObj = toolInfoList.get(toolIndex)) != null) {
                            tosi = SplitString(tObj.cDescription, ":=", false, false);
                            tisi = SplitString(toolInfo.cDescription, ":=", false, false);
                            String m1 = "\nUSBRUpdate:"
                                    + "\nnewList.desc='" + toolInfo.cDescription + "'"
                                    + "\n  newList.sn='" + toolInfo.cSerialNumber + "'"
                                    + "\n inList.desc='" + tObj.cDescription + "'"
                                    + "\n   inList.sn='" + tObj.cSerialNumber + "'"
                                    + "\n";

                            // The raw description is split without the provider prefix. Its tokens
                            // are therefore shifted one position from si, and index 6 here is the
                            // field after the serial number.
                            sto = tosi[6].substring(0);
                            stl = tisi[6].substring(0);
                            // The same serial number with a different field at that position is
                            // treated as a conflicting tool. The fatal report runs on its own
                            // thread, and the whole update stops without notifying or refreshing
                            // the query list.
                            if (!stl.equals(sto)
                                    && toolInfo.cSerialNumber.equals(tObj.cSerialNumber)) {
                                MPLABCommException.LogFatalWarning(m1);

                                MPLABCommFatalException mfe = new MPLABCommFatalException(toolInfo.cDescription,
                                        tObj.cDescription);
                                Thread t = new Thread(mfe);
                                t.start();

                                // exit routine
                                return;
                            }
                            if (toolInfo.cDescription.equals(tObj.cDescription)
                                    && toolInfo.cSerialNumber.equals(tObj.cSerialNumber)) {
                                MPLABCommException.LogInformation("MCSP:USBR: in list");
                                // match, determine if currently connected, currently
                                // disconnected...if state changed between existing and new, toggle changed flag
                                if (tObj.cState == 1) {
                                    MPLABCommException.LogInformation("MCSP:USBR: state=plugged");
                                    // object is currently plugged in and tool still present and plugged in
                                    if (bPlugged) {
                                        tObj.cChanged = false;
                                    } else {
                                        MPLABCommException.LogInformation("MCSP:USBR: removed");
                                        // object is currently plugged in and tool has been removed
                                        int ds = tObj.cTool.disconnectOnRemove(0);
                                        if (ds == MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED) {
                                            // if disconnected is due to bridge closing or no response
                                            // then simulate disconnecting tool at bridge
                                            tObj.cTool.Disconnect();
                                        }
                                        // The changed flag stays set here, so the closing loop
                                        // sends the remove events.
                                        tObj.cState = 0;
                                    }
                                } else {
                                    MPLABCommException.LogInformation("MCSP:USBR: state=unplugged");
                                    // object is currently unplugged
                                    if (!bPlugged) {
                                        tObj.cChanged = false;
                                    } else {
                                        // object is unplugged and now is plugged in again
                                        MPLABCommException.LogInformation("MCSP:USBR: added");
                                        // The changed flag stays set, so the closing loop calls
                                        // SetStatus(0, 1) and sends add events.
                                        tObj.cState = 1;
                                    }
                                }
                                found = true;
                                break;
                            } else {
                                toolIndex++;
                            }
                        } // end-while
                        if (!found) {
                            MPLABCommException.LogInformation("MCSP:USBR: new");
                            // did not find it in existing list -- add it at the first free index.
                            // The query list is kept separately by UpdateListForQuery(), so it
                            // is refreshed here as well before observers are told.
                            toolInfo.cToolIndex = toolIndex;
                            toolInfo.cTool = new MPLABCommXpressRemoteTool(listHandle, toolIndex, cParent, cUsbRemoteAccess);
                            toolInfo.cTool.SetStatus(0, 1);
                            toolInfoList.put(toolIndex, toolInfo);
                            // keep the class data structure field updated
                            cToolLists.put(listHandle, toolInfoList);
                            if (excludeNotifies == false) {
                                // The query list is refreshed before notifying, so an observer
                                // that queries in its callback already sees the new tool.
                                UpdateListForQuery();

                                // send out a notification
                                MPLABCommException.LogInformation("MCUSP:USBR: Update New Notify " + toolIndex);
                                Notify(new MPLABCommEvent(1,
                                        cParent,
                                        listHandle, toolIndex, toolInfo.cTool));
                            }
                        }
                    }  // end-for-each loop-examine what is plugged in and % already connected
                    // check the tools that are already in the list for changes
                    MPLABCommException.LogInformation("MCSP:USBR: examine tool list");
                    // examine tools state and issue notifications appropriately
                    toolIndex = 0;
                    while ((tObj = toolInfoList.get(toolIndex)) != null) {
                        MPLABCommException.LogInformation("MCSP:USBR: toolIndex ", toolIndex);
                        if (tObj.cChanged) {
                            tObj.cChanged = false;
                            // determine if tool not plugged in but should be
                            if (tObj.cState == 1) {
                                MPLABCommException.LogInformation("MCSP:USBR: add notify");

                                // The status is updated even in "EXCLUDE" mode. Only the events
                                // are suppressed.
                                tObj.cTool.SetStatus(0, 1);

                                if (excludeNotifies == false) {
                                    MPLABCommException.LogInformation("MCSP:USBR: Update Add Notify " + toolIndex);
                                    // on the manager list
                                    Notify(new MPLABCommEvent(1,
                                            cParent,
                                            listHandle,
                                            toolIndex,
                                            tObj.cTool));

                                    MPLABCommException.LogInformation("MCSP:USBR: Update Tool Add " + toolIndex);
                                    // on the tool tree
                                    tObj.cTool.Notify(new MPLABCommEvent(1,
                                            cParent,
                                            listHandle,
                                            toolIndex,
                                            tObj.cTool));

                                }
                            } else {
                                MPLABCommException.LogInformation("MCSP:USBR: remove notify");

                                tObj.cTool.SetStatus(0, 0);

                                if (excludeNotifies == false) {
                                    MPLABCommException.LogInformation("MCSP:USBR: Update Remove Notify " + toolIndex);
                                    // on the manager list
                                    Notify(new MPLABCommEvent(0,
                                            cParent, listHandle,
                                            toolIndex,
                                            tObj.cTool));

                                    MPLABCommException.LogInformation("MCSP:USBR: Update Tool Remove " + toolIndex);
                                    // on the tool tree
                                    tObj.cTool.Notify(new MPLABCommEvent(0,
                                            cParent, listHandle,
                                            toolIndex,
                                            tObj.cTool));

                                }
                            }
                        }
                        toolIndex++;
                    }
                } else if (listHandle == cLastListHandleForUpdate) {
                    MPLABCommException.LogInformation("MCSP:USBR: LL Update list -- PROBLEM IF HERE");
                    // save the error so that it propagates back up to the caller,
                    // which can retry or disconnect.
                    cLastUpdateErrorForUpdate = result;

                    int toolIndex;
                    MPLABCommXpressToolListInfo tObj;
                    // the device list could not be updated, so every tool of this
                    // list is disconnected from the bridging application.
                    toolIndex = 0;
                    while ((tObj = toolInfoList.get(toolIndex)) != null) {
                        tObj.cTool.Disconnect();
                        // regardless of previous disconnect state set it to disconnected
                        tObj.cState = 0;
                        toolIndex++;
                    } // end-while
                }
            } // end-for list handles in list handles
            MPLABCommException.LogInformation("MCSP:USBR: exit UpdateToolList()");
            // The query list is refreshed after every list has been walked, including in "EXCLUDE"
            // mode.
            UpdateListForQuery();

        } // end-else if the remote server is ok (not term'd due to error or user-closed)
    } // END - UpdateToolList

    /**
     * Send a notification to all observers that the tools of list 0 have all
     * been unplugged.
     *
     */
    private void SendNotificationOfAllToolsUnplugged() {
        // Only list 0 is walked. Tools are reported as removed without changing their cState.
        int listHandle = 0;
        Map<Integer, MPLABCommXpressToolListInfo> toolInfoList = cToolLists.get(listHandle);
        int toolIndex = 0;
        MPLABCommXpressToolListInfo tObj;

        while ((tObj = toolInfoList.get(toolIndex)) != null) {
            MPLABCommException.LogInformation("MCSP:USBR: toolIndex ", toolIndex);
            MPLABCommException.LogInformation("MCSP:USBR: remove notify");
            tObj.cTool.SetStatus(0, 0);

            // on the manager list
            MPLABCommException.LogInformation("MCSP:USBR: Update Remove Notify " + toolIndex);
            Notify(new MPLABCommEvent(0, cParent, listHandle, toolIndex, tObj.cTool));

            // on the individual tool tree
            MPLABCommException.LogInformation("MCSP:USBR: Update Tool Remove " + toolIndex);

            tObj.cTool.Notify(new MPLABCommEvent(0, cParent, listHandle, toolIndex, tObj.cTool));
            toolIndex++;
        }
    }

    /**
     * Updates the external query list, which is kept apart from the internal
     * list managed by UpdateToolList. If the bridge application has been
     * closed, all tools are reported as unplugged and the query list is
     * emptied.
     *
     */
    private void UpdateListForQuery() {
        // The query list is the same map object held in cToolLists for the current handle, not a
        // copy. It is null when that handle has no list.
        cLocalToolListForQuery = GetToolList(cListHandle);
        // This is called for its diagnostic messages to the bridge UI. The returned map is
        // discarded.
        GetToolListAsString(cListHandle);

        if (cRemoteMonitor != null) {
            if (cRemoteMonitor.isBridgeAppClosed() == true) {
                // BridgeApp has been unloaded and therefor the tool is disconnected
                // Send a notification stating so
                SendNotificationOfAllToolsUnplugged();
                // update the local list data used by client utilizing via CSP.Query
                cLocalToolListForQuery = new HashMap<Integer, MPLABCommXpressToolListInfo>();
            }
        }
    }

    /**
     * Provider call to determine the number of tools available for the
     * specified list
     *
     * @return The number of tools in the query list.
     */
    public int GetToolCount(int listHandle) {
        int count;
        // The handle is not used. The count is always the size of the current query list.
        count = cLocalToolListForQuery.size();
        return count;
    } // end-GetToolCount 

    /**
     * Method to get the internal data structure for the tools in this
     * provider's list.
     *
     * @param listHandle
     * @return The toolInfoList data hash table that stores the tool information
     * as maintained by this service provider, or null for an unknown list
     */
    public synchronized Map<Integer, MPLABCommXpressToolListInfo> GetToolList(int listHandle) {
        Map<Integer, MPLABCommXpressToolListInfo> toolInfoList = null;
        if (cToolLists.containsKey(listHandle)) {
            toolInfoList = cToolLists.get(listHandle);
        }
        return toolInfoList;
    }

    /**
     * Get the list of plugged-in tools (based on list handle) as strings
     *
     * @param listHandle
     * @return Map containing the description of the tool for the listHandle
     */
    public synchronized Map<Integer, String> GetToolListAsString(int listHandle) {
        Map<Integer, String> nameMap = new HashMap<Integer, String>();
        if (cLocalToolListForQuery.containsKey(listHandle)) {
            for (int i : cLocalToolListForQuery.keySet()) {
                MPLABCommXpressToolListInfo toolInfo = cLocalToolListForQuery.get(i);
                String desc, product_name;
                desc = toolInfo.cFullDescription2.substring(0);
                // The product name is the text between the "<prod>" and "<sn>" markers. The offset
                // 8 is the length of ":=<prod>".
                product_name = toolInfo.cFullDescription2.substring(toolInfo.cFullDescription2.indexOf(":=<prod>") + 8, toolInfo.cFullDescription2.indexOf(":=<sn>"));
                if (toolInfo.cState == 1) {
                    System.out.println(desc);
                    nameMap.put(i, desc);
                    SendDiagnosticMessage("Plugged-in tool = " + product_name + ": " + toolInfo.cSerialNumber);
                } else {
                    SendDiagnosticMessage("Unplugged tool = " + product_name + ": " + toolInfo.cSerialNumber);
                }
            }
        }
        if (nameMap.size() == 0) {
            SendDiagnosticMessage("Connected Microchip tools = 0");
        }
        return nameMap;
    } // end-GetToolListAsString

    /**
     * Set the friendly name of the tool associated with the list handle and
     * tool index.
     *
     */
    public synchronized int SetFriendlyName(int listHandle, int toolIndex, String friendlyName) {
        int result;
        Map<Integer, MPLABCommXpressToolListInfo> toolInfoList;
        MPLABCommXpressToolListInfo tObj;
        result = 0;
        try {
            toolInfoList = cToolLists.get(listHandle);
            tObj = toolInfoList.get(toolIndex);
            // Any lookup failure, such as an unknown list, index or null name, is reported as
            // -114.
            tObj.cFriendlyName = friendlyName.substring(0);
        } catch (Exception e) {
            result = -114;
            MPLABCommException.LogWarning(
                    MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR,
                    "MPLABCommMUSBRemoteServiceProvider.SetFriendlyName",
                    e);
        }
        return result;
    }

    /**
     * Get the friendly name of the tool associated with the list handle and
     * tool index.
     *
     */
    public synchronized String GetFriendlyName(int listHandle, int toolIndex) {
        String friendlyName;
        Map<Integer, MPLABCommXpressToolListInfo> toolInfoList;
        MPLABCommXpressToolListInfo tObj;
        friendlyName = null;
        try {
            toolInfoList = cToolLists.get(listHandle);
            tObj = toolInfoList.get(toolIndex);
            // A tool with no friendly name set ends up here as null through the caught exception,
            // and a warning is logged.
            friendlyName = tObj.cFriendlyName.substring(0);
        } catch (Exception e) {
            MPLABCommException.LogWarning(
                    MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR,
                    "MPLABCommMUSBRemoteServiceProvider.GetFriendlyName",
                    e);
        }
        return friendlyName;
    }

    /**
     * Provider call to get information about the tool at the specified index
     * for the specified list.
     *
     * @return A string object that contains information corresponding to the
     * selection is returned. A null pointer is returned on errors.
     */
    public synchronized String GetToolInfo(int listHandle, int toolIndex, int selection) {
        String info = null;
        try {
            switch (selection) {
                case 0: // description
                    // Only toolIndex selects the tool. The list handle is used only to look up the
                    // format flag in case 1.
                    info = cLocalToolListForQuery.get(toolIndex).cDescription.substring(0);
                    break;
                case 1: // full description
                    if (cNewFormatMap.get(listHandle) == true) {
                        info = cLocalToolListForQuery.get(toolIndex).cFullDescription2.substring(0);
                    } else {
                        info = cLocalToolListForQuery.get(toolIndex).cFullDescription.substring(0);
                    }
                    break;
                case 2: // serial number
                    info = cLocalToolListForQuery.get(toolIndex).cSerialNumber.substring(0);
                    break;
                case 3: // friendly name
                    info = cLocalToolListForQuery.get(toolIndex).cFriendlyName.substring(0);
                    break;
                case 4: // pid and serial number
                    info = cLocalToolListForQuery.get(toolIndex).cPidSn.substring(0);
                    break;
                case 5: // major/minor version
                    info = cLocalToolListForQuery.get(toolIndex).cMajMin.substring(0);
                    break;
            } // end-switch
        } catch (Exception e) {
            MPLABCommException.LogWarning(
                    MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR,
                    "MPLABCommMUSBRemoteServiceProvider.GetToolInfo",
                    e);
        }

        return info;
    }

    /**
     * Provider call to get information on the state of a tool.
     *
     * @return The requested state is returned.
     */
    public synchronized int GetToolState(int listHandle, int toolIndex, int selection) {
        // Selections other than 0 and 6 return -114. An unknown index throws from this method,
        // because nothing is caught here.
        int result = -114;
        MPLABCommXpressToolListInfo tObj;
        MPLABCommTool tool;
        switch (selection) {
            case 0: // list state
                tObj = cLocalToolListForQuery.get(toolIndex);
                result = tObj.cState;
                break;
            case 6: // tool active state
                tool = cLocalToolListForQuery.get(toolIndex).cTool;
                result = tool.GetStatus(6);
                break;
        }
        return result;
    }

    /**
     * Reserve the tool specified by the listHandle and toolIndex. A
     * MPLABCommTool instance is returned.
     *
     * The reservation prevents other communication services clients from using
     * the tool. Only the reservation holder should call the MPLABCommTool
     * instance methods.
     */
    public synchronized MPLABCommTool ReserveTool(int listHandle, int toolIndex) {
        MPLABCommTool tool;
        MPLABCommException.LogInformation("MCSP:USBR: enter ReserveTool() " + listHandle + "," + toolIndex);
        tool = null;
        try {
            tool = cLocalToolListForQuery.get(toolIndex).cTool;
            // A reservation is attempted only when the active state is 1. Otherwise the tool is
            // returned without calling setToolReserved.
            if (tool.getcActiveState() == 1) {
                // attempt tool reservation
                if (tool.setToolReserved() != 0) {
                    tool = null;
                }
            }
        } catch (Exception e) {
            MPLABCommException.LogWarning(
                    MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR,
                    "MPLABCommMUSBRemoteServiceProvider.ReserveTool",
                    e);
        }

        MPLABCommException.LogInformation("MCSP:USBR: exit ReserveTool() " + (tool == null ? "null" : ""));
        return tool;
    }

    /**
     * Reserve the tool specified by the listHandle and toolIndex. A
     * MPLABCommTool instance is returned.
     *
     * This version allows the caller/client to set the shared tool property of
     * the tool.
     *
     * The reservation prevents other communication services clients from using
     * the tool. Only the reservation holder should call the MPLABCommTool
     * instance methods.
     */
    public synchronized MPLABCommTool ReserveTool(int listHandle, int toolIndex, int share) {
        MPLABCommTool tool;
        MPLABCommException.LogInformation("MCSP:USBR: enter ReserveTool(share) " + listHandle + "," + toolIndex + "," + share);
        tool = null;
        try {
            tool = cLocalToolListForQuery.get(toolIndex).cTool;
            if (tool.getcActiveState() == 1) {
                // attempt tool reservation
                if (tool.setToolReserved(share) != 0) {
                    tool = null;
                }
            }
        } catch (Exception e) {
            MPLABCommException.LogWarning(
                    MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR,
                    "MPLABCommMUSBRemoteServiceProvider.ReserveTool",
                    e);
        }

        MPLABCommException.LogInformation("MCSP:USBR: exit ReserveTool(share) " + (tool == null ? "null" : ""));
        return tool;
    }

    /**
     * Get the shared state of the specified tool
     *
     */
    public int getToolSharedState(int listHandle, int toolIndex) {
        int sharedState = 0;
        MPLABCommTool tool;

        try {
            tool = cLocalToolListForQuery.get(toolIndex).cTool;
            sharedState = tool.getcShared();
        } catch (Exception e) {
            // An unknown index reads as not shared (0) instead of raising an error.
            sharedState = 0;
        }

        return sharedState;
    }

    /**
     * Set the shared state of the specified tool. The only valid values are
     * zero or non-zero. When the value is zero, the tool is made non-shared.
     * For non-zero values, the tool is made shared
     *
     */
    public int setToolSharedState(int listHandle, int toolIndex, int shared) {
        int result;
        MPLABCommTool tool;

        result = 0;
        // Any non-zero request is stored as 1, so the tool only ever holds 0 or 1.
        int sharedState = (shared == 0) ? 0 : 1;

        try {
            tool = cLocalToolListForQuery.get(toolIndex).cTool;
            tool.setcShared(sharedState);
        } catch (Exception e) {
            // The value -142 covers an unknown index or a failure while setting the shared state.
            result = -142;
        }

        return result;
    }

    /**
     * Release the MPLABCommXpressRemoteTool associated with the specified
     * reservation instance.
     *
     */
    public synchronized int ReleaseTool(MPLABCommTool tool) {
        int result;
        MPLABCommException.LogInformation("MCSP:USB: enter ReleaseTool() " + (tool == null ? "null" : tool.toString()));
        // A null tool is answered with -166, and no reservation is touched.
        result = -166;

        // The only parameter necessary is the MPLABCommTool instance reference
        if (tool != null) {
            result = tool.clearToolReserved();
        }

        MPLABCommException.LogInformation("MCSP:USB: exit ReleaseTool()", result);
        return result;
    }

    //========================================================================
    // Attach method
    //========================================================================
    /**
     * Attach an observer to this provider. If a String is given, it is used
     * to derive the list selection of the observer's entry. An observer that
     * is already attached keeps its entry.
     */
    public synchronized boolean Attach(Observer who, Object what) {
        boolean result;

        if (who == null) {
            return false;
        }
        result = true;
        // A second Attach for the same observer keeps its first entry and list selection. It still
        // returns true.
        if (!cListenerMap.containsKey(who)) {
            MPLABCommObserverMapEntry ome;
            ome = new MPLABCommObserverMapEntry(who);
            if (what != null && what instanceof String) {
                String wStr = (String) what;
                wStr = wStr.toUpperCase();
                // The list selection is derived from the string as passed in. The uppercased copy
                // is not used.
                ome.cListSelection = MPLABCommObserverMapEntry.getListSelection(0, (String) what, null);
            }
            cListenerMap.put(who, ome);
        }

        return result;
    }

    //========================================================================
    // Detach methods
    //========================================================================
    /**
     * Detach a listener/observer from this CSP so that no further
     * notifications are sent to it.
     *
     */
    public synchronized boolean Detach(Observer who, Object what) {
        boolean result = false;
        if (who == null) {
            return result;
        }
        result = cListenerMap.containsKey(who);
        if (result) {
            cListenerMap.remove(who);
        }

        // The observer is also removed from cpnObserversList. Observers in that list are skipped
        // by the event thread.
        if (cpnObserversList.contains(who)) {
            cpnObserversList.remove(who);
        }
        return result;
    } // END-Detach

    /**
     * Queue an MPLABCommEvent and deliver it to the attached observers on a
     * separate event thread.
     *
     */
    public synchronized void Notify(Object what) {
        if (what == null) {
            return;
        }
        if (!(what instanceof MPLABCommEvent)) {
            return;
        }
        // Events are only queued here. Delivery happens on one worker thread, so observer
        // callbacks never run while the caller holds this monitor.
        cMPLABCommEventList.add(what);

        // The worker is created once and runs until cCancelEventThread is set. Events queued later
        // are picked up by the same thread.
        if (cMPLABCommEventThread == null) {
            cMPLABCommEventThread =
                    new Thread(new Runnable() {
                        public void run() {
                            Map<Integer, Integer> listAndVendorMap;
                            Map<Observer, MPLABCommObserverMapEntry> listenersMap;
                            Object eWhat;
                            while (cCancelEventThread == false) {
                                eWhat = null;
                                listAndVendorMap = null;
                                listenersMap = null;
                                synchronized (MPLABCommXpressRemoteServiceProvider.this) {
                                    if (!cMPLABCommEventList.isEmpty()) {
                                        eWhat = cMPLABCommEventList.remove();
                                        // Delivery works on copies of both maps, so Attach or Detach
                                        // during a callback does not disturb the iteration.
                                        listAndVendorMap = new HashMap<Integer, Integer>(cListAndVendor);
                                        listenersMap = new HashMap<Observer, MPLABCommObserverMapEntry>(cListenerMap);
                                    }
                                }
                                if (eWhat != null) {

                                    Set<Observer> observers = listenersMap.keySet();
                                    for (Observer ob : observers) {
                                        if (!cpnObserversList.contains(ob)) {
                                            // observer is listening, we need to create an event for it
                                            String obStr = listenersMap.get(ob).cListSelection;
                                            // An observer with a list selection only receives
                                            // events whose list handle matches its vendor entry,
                                            // as four hex digits, e.g. "04D8".
                                            // Observers without one receive every event.
                                            if (obStr != null) {
                                                Set<Integer> vmp = listAndVendorMap.keySet();
                                                for (int h : vmp) {
                                                    if (h == ((MPLABCommEvent) eWhat).ListHandle
                                                            && String.format("%04X", listAndVendorMap.get(h)).equalsIgnoreCase(obStr)) {
                                                        MPLABCommException.LogInformation("USBR-SPNotify-norm1: "
                                                                + ob.toString()
                                                                + ", " + (obStr == null ? "null" : obStr));
                                                        // normal listener
                                                        ob.Update(eWhat);
                                                        break;
                                                    }
                                                } // end-for
                                            } // end-if vendor listener
                                            else {
                                                MPLABCommException.LogInformation("USBR-SPNotify-norm2: " + ob.toString());
                                                // normal listener
                                                ob.Update(eWhat);
                                            }
                                        } // end-if not in non-observer list
                                    } // end-for
                                } // end-if object notify list has at least one notify element
                                try {
                                    // The queue is polled about every 50 ms, so delivery can lag
                                    // by up to that much. At most one event is handled per pass.
                                    Thread.sleep(50);
                                } catch (Exception e) {
                                }
                            } // end-while not cancelled
                        } // end-run();
                    }); // end-Runnable
            cMPLABCommEventThread.start();
        } // end-if not created
    } // END - Notify

    public MPLABCommXpressRemoteAccess getUSBAccess() {
        return this.cUsbRemoteAccess;
    }

    /*
	 * Returns the name of the active tool file.
     */
    public String getActiveToolFile() {
        return this.cActiveToolFile;
    }

    public String getAlternatePortFile() {
        return this.cAlternateMonitorFile;
    }

    public MPLABCommXpressRemoteAccess getXpressAccess() {
        return this.cUsbRemoteAccess;
    }

    /*
	 * Get the remote monitor
     */
    public MPLABCommXpressRemoteMonitor getcRemoteMonitor() {
        return cRemoteMonitor;
    }

    /*********************************************************************
     * Function: String[] SplitString(String src, String del, boolean addLeading, boolean ignoreTrailing)
     *
     * Input: src - string to split into tokens
     * del - delimiter string for tokenizing
     * addLeading - if the src string begins with delimiter this
     * causes the first return array element to be
     * an empty string ("")
     * ignoreTrailing - if true, an empty last token is dropped
     *
     * Output: The tokenized list, or null if there are no tokens.
     *
     ********************************************************************/
    public String[] SplitString(String src, String del, boolean addLeading, boolean ignoreTrailing) {
        // Use ArrayList instead of String[] because we know neither how big it becomes nor how many
        // elements will be returned until we are at the end of the for() loop)
        ArrayList<String> sa = new ArrayList<String>();
        String[] sv = null;
        String t;
        int s, e;
        // Each pass takes the text between s and the next delimiter, then jumps past the whole
        // delimiter. For example, ":=a:=b" yields "a" (when addLeading is false) and then "b" from
        // the tail step.
        for (s = 0; (e = src.indexOf(del, s)) != -1; s = e + del.length()) {
            if (e == s) {
                // adjacent delims, return a 0-length string
                if ((e == 0 && addLeading) || e != 0) // e > 0, may already start with at least one delim
                {
                    sa.add("");
                }
                // otherwise the string starts with a delim, so the leading empty token is dropped
            } // end-if-e == s
            else {
                // not adjacent delims
                sa.add(src.substring(s, e));
            } // end-else adjacent
        } // end-for

        // the source string need not end in a delimiter, so capture the
        // data after the last delimiter
        t = src.substring(s);
        // When ignoreTrailing is false, the tail is always added, even if empty. So the result is
        // never null in that mode, and "a:=" gives ["a", ""].
        if ((t.length() != 0) || (t.length() == 0 && ignoreTrailing == false)) {
            sa.add(t);
        }

        // convert array list to String[] to return
        int n, i;
        // The result stays null only when no token was collected. That can happen only for an
        // empty source with ignoreTrailing set.
        if ((n = sa.size()) > 0) {
            sv = new String[n];
            i = 0;
            for (String st : sa) {
                sv[i] = st;
                i++;
            }
        } // end-if-n > 0

        return sv;
    } // end-SplitString


} // end-class MPLABCommXpressRemoteServiceProvider

package com.microchip.mplab.comm;

import com.microchip.mplab.util.observers.Observer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class MPLABCommMUSBRemoteServiceProvider { 
    private String cJNILinkLibraryName;     // USB Access Layer library name
    private MPLABCommMUSBRemoteAccess cUsbRemoteAccess;     // JNI Object
    private int cUsbSession;
    private MPLABCommMUSBRemoteMonitor cRemoteMonitor;
    private Thread cRemoteMonitorThread;
    private String cActiveToolFile;
    private String cAlternateMonitorFile;
    private int cListHandle;
    private String cIPAddress;
    private String cPort;
    private static Map<Observer, MPLABCommObserverMapEntry> cListenerMap = null;
    private Map<Integer, Map<Integer, MPLABCommMUSBRemoteToolInfoObject>> cToolLists;
    private Map<Integer, Integer> cListAndVendor;

    public Map<Integer,Boolean> cNewFormatMap;

    public MPLABCommServiceProviderInterface cParent;


    private ArrayList<Observer> cpnObserversList;
    private LinkedList<Object> cMPLABCommEventList;
    private Thread cMPLABCommEventThread;
    private boolean cCancelEventThread;
    // Version info
    private int cMajorVersion;
    private int cMinorVersion;
    protected int cLastUpdateErrorForUpdate;    // Only used in UpdateToolList()
    protected int cLastListHandleForUpdate;    // Only used in UpdateToolList()
    protected MCDebugOnly cMCDOnly;
    /**
     * Construct the USB access service provider
     */
    public MPLABCommMUSBRemoteServiceProvider() {
        ArrayList<Integer> verList = MPLABCommVersionHandler.getServiceProviderLibraryWorkingVersionList(
                3,-1);
        cMajorVersion = verList.get(0);
        cMinorVersion = verList.get(1);
        cJNILinkLibraryName = "USBAccessLink";
        cIPAddress = null;
        cUsbRemoteAccess = null;
        cUsbSession = -1;
        cListHandle = -1;
        cPort = null;
        cToolLists       =  new HashMap<Integer,Map<Integer,MPLABCommMUSBRemoteToolInfoObject>>();
        cListenerMap     = new HashMap<Observer,MPLABCommObserverMapEntry>();
        cRemoteMonitor = null;
        cAlternateMonitorFile = null;
        cActiveToolFile = null;
        cListAndVendor   = new HashMap<Integer,Integer>();
        cNewFormatMap    = new HashMap<Integer, Boolean>();
        cLastListHandleForUpdate = -1;    // Only used in UpdateToolList()
        cpnObserversList = new ArrayList<Observer>();
        cMPLABCommEventList = new LinkedList<Object>();
        cMPLABCommEventThread = null;
        cCancelEventThread = false;
    }

    /**
     * Initialize the usbAccess object
     * @param parent The parent MPLABCommServiceProviderInterface object
     * @param ipaddress The remote IP address
     * @param port The remote port
     * @return The session handle, or a negative value on failure
     */
    public int initializeSubprovider(MPLABCommServiceProviderInterface parent,String ipaddress,String port) {
        cParent = parent;
        // substring(0) throws on null, so both arguments must be non-null. Because of that, the
        // file values below are never used.
        cIPAddress = ipaddress.substring(0);
        cPort = port.substring(0);
        
        // Read IP and port from a file in the user's home directory
        boolean validIP = false;
        String ip = null;
        String pt = null;
        try {
            String userPath = System.getProperty("user.home");
            if (!userPath.endsWith("/") && !userPath.endsWith("\\") ) {
                // no slash, add one
                userPath += File.separator;
            }
            // The optional file has the IP on its first line and the port on its second. Both
            // lines must be non-empty for the file to count, and any read error is ignored.
            userPath += "mchpremoteaccess.txt";
            
            BufferedReader fileIn = new BufferedReader(new FileReader(userPath));
            ip = fileIn.readLine();
            if (ip != null && !ip.isEmpty()) {
                pt = fileIn.readLine();
                if (pt != null && !pt.isEmpty()) {
                    validIP = true;
                }
            }
            fileIn.close();
        }
        catch (Exception e) {}
        //
        if (validIP) {
            // Use the file values only where none were given
            if (cIPAddress == null) {
                cIPAddress = ip.substring(0);
            }
            if (cPort == null) {
                cPort = pt.substring(0);
            }
        }
        
        cUsbSession = -1;

        cUsbRemoteAccess = new MPLABCommMUSBRemoteAccess();
        try {
            // Load the remote interface, then initialize the access library
            cUsbSession = cUsbRemoteAccess.loadRemoteInterface(cIPAddress,cPort);
            // The access library is initialized only when the remote interface loads with status
            // 0. Otherwise that load status is returned as the session.
            if (cUsbSession == 0) {
                cUsbSession = cUsbRemoteAccess.USB_Initialize(cJNILinkLibraryName);
            }
        } catch (Exception e) {
            cUsbSession = -1;
        }
        return cUsbSession;
    }
    
    /**
     * Create a list of all the known Microchip and Atmel devices. A list handle is
     * returned by the method.
     *
     * @return A list handle for the tools. A negative error value
     * will be returned if there is a problem with the USB communication
     */
    public synchronized int CreateToolList() {
        boolean newFormat = true;
        
        int[] vids = new int[2];
        vids[0] = 0x04d8;  // Microchip
        vids[1] = 0x03eb;  // Atmel
        int listHandle = cUsbRemoteAccess.USB_CreateDeviceList2(cUsbSession,vids);
        
        // -102 from the list call, on a valid session, is treated as a usable list. A local handle
        // is chosen instead, being the smallest integer not already used in cListAndVendor. With
        // handles 0 and 1 taken, it picks 2.
        if (listHandle == -102 && cUsbSession >= 0) {
            // Use the lowest list handle not yet in use
            int h = 0;
            while (cListAndVendor.containsKey(h)) {
                ++h;
            }
            listHandle = h;
        }
        
        if (listHandle >= 0) {
            // Every list is recorded under the Microchip vendor id, even though both ids were
            // requested. UpdateToolList passes this value to the update call.
            int vendorId = 0x04d8;
            cListAndVendor.put(listHandle,vendorId);
            cNewFormatMap.put(listHandle,newFormat);

            //Get the devices list enumerated by the DLL and add it
            //to the local HashMap resource so that we can access
            //device information from multiple places in the service
            //provider interface
            Map<Integer,MPLABCommMUSBRemoteToolInfoObject> toolInfoList = new HashMap<Integer,MPLABCommMUSBRemoteToolInfoObject>();

            String[] toolDescriptions = cUsbRemoteAccess.USB_GetDeviceList(listHandle);

            //Now we create out set of device Info objects.
            int key=0;
            String s,sTemp;
            for (String tDes : toolDescriptions) {
                s = tDes;
                // The first character of each device string is dropped. Elsewhere it is read as
                // the plugged-in flag, where "1" means present.
                s = s.substring(1);
                // Keep only printable ASCII characters
                sTemp = "";
                for (int c = 0; c < s.length(); c++) {
                    char ch = s.charAt(c);
                    if ((ch >= 0x20) && (ch <= 0x7e)) {
                        sTemp += ch;
                    }
                }
                s = sTemp.substring(0);
                // A single trailing 'd' is removed after filtering. This happens whether or not it
                // belongs to the field text.
                if ( s.endsWith("d") ) {
                    s = s.substring(0,s.length()-1); // take off last
                }
                
                //Create a tool object for this tool and store all relevant information about it
                MPLABCommMUSBRemoteToolInfoObject toolInfo = new MPLABCommMUSBRemoteToolInfoObject();
                toolInfo.cCommServiceProvider = cParent;
                toolInfo.cRemoteServiceProvider = this;
                toolInfo.cListId = listHandle;
                // Tool keys are consecutive from 0. The update and notify loops walk indexes until
                // the first missing key, so a gap would hide every later tool.
                toolInfo.cToolIndex = key;
                toolInfo.cDescription = s.substring(0);
                toolInfo.cFullDescription = ":=".substring(0)+"MPLABComm-USBRemote".substring(0)+s.substring(0);
                toolInfo.cFullDescription2 = toolInfo.cFullDescription.substring(0); // same as the full description unless rebuilt below
                toolInfo.cTool = new MPLABCommMUSBRemoteTool(listHandle,key,cParent,cUsbRemoteAccess);   // Create MPLABCommTool memory object
                toolInfo.cTool.SetStatus(0,1);
                // now parse out Details into table
                // <USB><vid>04d8<pid>900a<rev>0000<man>Microchip Technology Inc.<prod>Snap<sn>SNAP0100029317<drv>00012<xpt><end>
                String[] si = SplitString(toolInfo.cFullDescription,":=",false,false);
                // SplitString never yields null elements, so only the empty check below can
                // trigger. Either way, a missing serial number becomes "?" and is matched as "?"
                // later.
                String tempSN = si[6];
                if (tempSN == null) {
                    tempSN = "?";
                } else {
                    if (tempSN.isEmpty()) {
                        tempSN = "?";
                    }
                }
                if (newFormat) {
                    toolInfo.cFullDescription2 = ":=".substring(0)+"MPLABComm-USBRemote-Microchip".substring(0);
                    toolInfo.cFullDescription2 +=   ":=<vid>".substring(0) +si[1].substring(0);
                    toolInfo.cFullDescription2 +=   ":=<pid>".substring(0) +si[2].substring(0);
                    toolInfo.cFullDescription2 +=   ":=<rev>".substring(0) +si[3].substring(0);
                    toolInfo.cFullDescription2 +=   ":=<man>".substring(0) +si[4].substring(0);
                    toolInfo.cFullDescription2 +=  ":=<prod>".substring(0) +si[5].substring(0);
                    toolInfo.cFullDescription2 +=  ":=<sn>".substring(0)   +tempSN.substring(0);
                    toolInfo.cFullDescription2 +=  ":=<drv>".substring(0)  +si[7].substring(0);
                    // The xpt field is copied only when at least ten fields were split out. With
                    // exactly nine, si[8] is left out of the rebuilt description.
                    if (si.length >= 10) {
                        toolInfo.cFullDescription2 +=  ":=<xpt>".substring(0)  +si[8].substring(0);
                    }
                    toolInfo.cFullDescription2 +=  ":=end".substring(0);
                }
                toolInfo.cSerialNumber = tempSN.substring(0);
                toolInfo.cPidSn = ":=".substring(0)+si[2].substring(0) + ":=".substring(0)+tempSN.substring(0);

                toolInfo.cFriendlyName = null;

                toolInfo.cChanged = false;
                toolInfo.cState = 1;
                toolInfoList.put(key, toolInfo);

                //Increase our key to get the next tool info
                key++;
            }
            //We need to keep the list of devices somewhere, so we organize these devices
            //using a Map. This map can now be referenced using the given listHandle
            cToolLists.put(listHandle, toolInfoList);

            //We need to kick off the cRemoteMonitor task.
            // BUT make sure we don't create multiple instances of these
            MPLABCommException.LogInformation("MCSP:USBR:CreateToolList(): check cMonitor");
            // Only one monitor thread is created per provider. Later lists reuse it until
            // ReleaseToolList cancels and clears it, after which the next list creates a new one.
            if (cRemoteMonitor == null) {
                MPLABCommException.LogInformation("MCSP:USBR:CreateToolList(): create cMonitor");
                cRemoteMonitor = new MPLABCommMUSBRemoteMonitor(this);  // Create thread task object
                if (cRemoteMonitor == null) {
                    throw new MPLABCommException(MPLABCommException.ErrorType.MONITOR_INIT_FAILURE);
                }
                MPLABCommException.LogInformation("MCSP:USBR:CreateToolList(): create cMonitor thread");
                cRemoteMonitorThread = new Thread( cRemoteMonitor);     // Create the actual thread
                if (cRemoteMonitorThread == null) {
                    throw new MPLABCommException(MPLABCommException.ErrorType.MONITOR_INIT_FAILURE);
                }
                MPLABCommException.LogInformation("MCSP:USBR:CreateToolList(): start cMonitor thread");
                try {
                    cRemoteMonitorThread.start();
                    MPLABCommException.LogInformation("MCSP:USBR:CreateToolList(): cMonitor thread started");
                } catch (IllegalThreadStateException e) {
                    MPLABCommException.LogInformation("MCSP:USBR:CreateToolList(): cMonitor IllegalThreadStateExecption");
                    throw new MPLABCommException(MPLABCommException.ErrorType.MONITOR_THREAD_FAILURE,e);
                } catch (Exception e) {
                    MPLABCommException.LogInformation("MCSP:USBR:CreateToolList(): cMonitor thread exception");
                    throw new MPLABCommException(MPLABCommException.ErrorType.MONITOR_THREAD_FAILURE,e);
                }
            }

        } else {
            // When the session itself failed, its error replaces the list error so the caller sees
            // the underlying cause.
            if (cUsbSession < 0) {
                // pass on the cUsbSession error as it is more encompassing
                listHandle = cUsbSession;
            }
        }
        return listHandle;

    }


    /**
     * Release a tool list. The remote monitor is cancelled and the list
     * is removed.
     *
     * @param listHandle The list handle being used in the tool list
     * @return The result of releasing the device list
     */
    public synchronized int ReleaseToolList(int listHandle) {
        // The monitor is only built in CreateToolList, so it may not exist yet. Once cancelled it
        // is cleared so that the next list creates a new one.
        if (cRemoteMonitor != null) {
            cRemoteMonitor.cancel();
            cRemoteMonitor = null;
        }
        if (cToolLists.containsKey(listHandle)) {
            cToolLists.remove(listHandle);    // mark not in list
        }
        return cUsbRemoteAccess.USB_ReleaseDeviceList(listHandle);
    }

    /**
     * Update the tool list using a list handle, without notifications.
     *
     * @param listId The list handle being used in the tool list
     * @return 0 on success, or the negative error of the list update
     */
    public synchronized int UpdateToolList(int listId) {
        // called by application request
        cLastUpdateErrorForUpdate = 0;
        // The handle is passed through a field because the hotplug overload takes only a string.
        // Only that list's failure is recorded, and the field is cleared afterward so
        // monitor-thread updates ignore failures.
        cLastListHandleForUpdate = listId;      // transfer key argument to class
        UpdateToolList("EXCLUDE");
        cLastListHandleForUpdate = -1;          // clear class argument
        if (cLastUpdateErrorForUpdate < 0) {
            return cLastUpdateErrorForUpdate;   // return the single list error
        }
        return 0;
    }

    /**
     * Update the tool list using hotplug action. Action "EXCLUDE" suppresses
     * Add and Remove notifications; any other action triggers them.
     *
     * @param hotplugAction Action "EXCLUDE" suppresses notifications
     */
    public synchronized void UpdateToolList(String hotplugAction) {
        // called by monitor thread
        boolean newDevice = false;
        int result = -131;
        boolean excludeNotifies = false;
        
        MPLABCommException.LogInformation("MCSP:USBR: enter UpdateToolList() : " + hotplugAction);
        
        if (hotplugAction.equals("EXCLUDE")) {
            excludeNotifies = true;    // done for Application not monitor
        }
        Set<Integer> mListHandles = cToolLists.keySet();
        for (int listHandle : mListHandles) {
            int vendorId = cListAndVendor.get(listHandle);
            boolean newFormat = cNewFormatMap.get(listHandle);
            Map<Integer,MPLABCommMUSBRemoteToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            MPLABCommException.LogInformation("MCSP:USBR: list handles not empty");
            result = cUsbRemoteAccess.USB_UpdateDeviceList(listHandle,vendorId);
            MPLABCommException.LogInformation("MCSP:USBR: USB_UpdateDeviceList result ",result);
            if (result >= 0) {
                // Assume all is changed, unless it is found (set to false below)
                int toolIndex = 0;
                MPLABCommMUSBRemoteToolInfoObject tObj;
                while ((tObj = toolInfoList.get(toolIndex)) != null) {
                    tObj.cChanged = true;
                    toolIndex++;
                }
                String[] toolDescriptions = cUsbRemoteAccess.USB_GetDeviceList(listHandle);

                String s,sTemp;
                String lastDesc = null;
                for (String ts : toolDescriptions) {
                    MPLABCommException.LogInformation("MCSP:USBR: ts: " + ts);
                    // A leading "1" means the tool is currently present. Any other first character
                    // means it is absent.
                    boolean toolPluggedIn = ts.startsWith("1");
                    s = ts.substring(1);
                    // Keep only printable ASCII characters
                    sTemp = "";
                    for (int c = 0; c < s.length(); c++) {
                        char ch = s.charAt(c);
                        if ((ch >= 0x20) && (ch <= 0x7e)) {
                            sTemp += ch;
                        }
                    }
                    s = sTemp.substring(0);
                    if ( s.endsWith("d") ) {
                        s = s.substring(0,s.length()-1); // take off last
                    }

                    //First we need to determine whether this is a newDevice or not
                    boolean found = false;

                    //Create a tool object for this tool and store all relevant information about it
                    MPLABCommMUSBRemoteToolInfoObject toolInfo = new MPLABCommMUSBRemoteToolInfoObject();
                    toolInfo.cCommServiceProvider = cParent;
                    toolInfo.cRemoteServiceProvider = this;
                    toolInfo.cListId = listHandle;
                    toolInfo.cDescription = s.substring(0);
                    toolInfo.cFullDescription = ":=".substring(0)+"MPLABComm-USBRemote".substring(0)+s.substring(0);
                    toolInfo.cFullDescription2 = toolInfo.cFullDescription.substring(0); // same as the full description unless rebuilt below
                    // now parse out Details into table
                    // <USB><vid>04d8<pid>900a<rev>0000<man>Microchip Technology Inc.<prod>Snap<sn>SNAP0100029317<drv>00012<xpt><end>
                    String[] si = SplitString(toolInfo.cFullDescription,":=",false,false);
                    String tempSN = si[6];
                    if (tempSN == null) {
                        tempSN = "?";
                    } else {
                        if (tempSN.isEmpty()) {
                            tempSN = "?";
                        }
                    }

                    if (newFormat) {
                        toolInfo.cFullDescription2 = ":=".substring(0)+"MPLABComm-USBRemote-Microchip".substring(0);
                        toolInfo.cFullDescription2 +=   ":=<vid>".substring(0) +si[1].substring(0);
                        toolInfo.cFullDescription2 +=   ":=<pid>".substring(0) +si[2].substring(0);
                        toolInfo.cFullDescription2 +=   ":=<rev>".substring(0) +si[3].substring(0);
                        toolInfo.cFullDescription2 +=   ":=<man>".substring(0) +si[4].substring(0);
                        toolInfo.cFullDescription2 +=  ":=<prod>".substring(0) +si[5].substring(0);
                        toolInfo.cFullDescription2 +=  ":=<sn>".substring(0)   +tempSN.substring(0);
                        toolInfo.cFullDescription2 +=  ":=<drv>".substring(0)  +si[7].substring(0);
                        if (si.length >= 10) {
                            toolInfo.cFullDescription2 +=  ":=<xpt>".substring(0)  +si[8].substring(0);
                        }
                        toolInfo.cFullDescription2 +=  ":=end".substring(0);
                    }

                    toolInfo.cSerialNumber = tempSN.substring(0);
                    toolInfo.cPidSn = ":=".substring(0)+si[2].substring(0) + ":=".substring(0)+tempSN.substring(0);

                    try {
                        if (si.length >= 9) {
                            MPLABCommException.LogInformation("MCSP:USBR: [8]: "+si[8]);
                        } else {
                            MPLABCommException.LogInformation("MCSP:USBR: [8]: < 9");
                        }
                    } catch (Exception e) {}

                    toolInfo.cFriendlyName = null;
                    toolInfo.cChanged = false;
                    toolInfo.cState = 1;

                    // This searches the existing list for a tool with both the same description
                    // and the same serial number.
                    toolIndex=0;
                    while ((tObj = toolInfoList.get(toolIndex)) != null) {
                        String[] tosi = SplitString(tObj.cDescription,":=",false,false);
                        String[] tisi = SplitString(toolInfo.cDescription,":=",false,false);
                        // If the serial numbers match but the description fields
                        // at index 6 differ, report a fatal error
                        String sto = tosi[6].substring(0);
                        String stl = tisi[6].substring(0);
                        // A fatal exception is raised on its own thread, and the update stops for
                        // all lists, when two entries share a serial number but differ in field 6.
                        // The "?" fallback for missing serial numbers can also trigger this.
                        if (!stl.equals(sto)) {
                            if (toolInfo.cSerialNumber.equals(tObj.cSerialNumber)) {
                                MPLABCommException.LogFatalWarning("\nUSBRUpdate:\n"+
                                        "newList.desc='"+toolInfo.cDescription+"'\n"+
					"  newList.sn='"+toolInfo.cSerialNumber+"'\n"+
					" inList.desc='"+tObj.cDescription+"'\n"+
					"   inList.sn='"+tObj.cSerialNumber+"'\n");
                                MPLABCommFatalException mfe = new MPLABCommFatalException(toolInfo.cDescription,tObj.cDescription);
                                Thread t = new Thread(mfe);
                                t.start();
                                return;
                            }
                        }
                        if (toolInfo.cDescription.equals(tObj.cDescription) &&
                                        toolInfo.cSerialNumber.equals(tObj.cSerialNumber)) {

                            MPLABCommException.LogInformation("MCSP:USBR: in list");
                            // Tool found in existing list
                            if (tObj.cState == 1) {
                                MPLABCommException.LogInformation("MCSP:USBR: state=plugged");
                                if (toolPluggedIn) {
                                    // still in list, remain as plugged in
                                    tObj.cChanged = false;  // no change detected
                                } else {
                                    // removed
                                    MPLABCommException.LogInformation("MCSP:USBR: removed");
                                    // After a removal the tool is disconnected. When
                                    // disconnectOnRemove returns -120, an explicit Disconnect is
                                    // also done.
                                    int ds = tObj.cTool.disconnectOnRemove(0);
                                    if (ds == MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED) {
                                        tObj.cTool.Disconnect();
                                    }
                                    tObj.cState = 0;    // unplugged, disconnected
                                }
                            } else {
                                MPLABCommException.LogInformation("MCSP:USBR: state=unplugged");
                                if (!toolPluggedIn) {
                                    // still plugged out
                                    tObj.cChanged = false; // not here, but no change detected
                                } else {
                                    MPLABCommException.LogInformation("MCSP:USBR: added");
                                    // previously unplugged, now plugged in
                                    tObj.cState = 1;
                                }
                            }
                            // break out of this inner loop, done
                            found=true;
                            break;  // process next ts
                        }   // not same Description & Serial Number as one in list
                        toolIndex++;
                    }   // end while loop looking for ts in existing list
                    if (!found) {
                        MPLABCommException.LogInformation("MCSP:USBR: new");
                        // New tool detected
                        toolInfo.cToolIndex = toolIndex;
                        toolInfo.cTool = new MPLABCommMUSBRemoteTool(listHandle,toolIndex,cParent,cUsbRemoteAccess);   // Create MPLABCommTool memory object
                        toolInfo.cTool.SetStatus(0,1);
                        // The new tool's cChanged is false, so the examine loop will not notify it
                        // a second time. Its add events are sent only here.
                        toolInfoList.put(toolIndex,toolInfo );          // may be at 1 past end
                        cToolLists.put(listHandle,toolInfoList);
                        if (!excludeNotifies) { // excludeNotifies if this is an Application UpdateToolList request
                            // The parent is informed under the key "<ip>-<port>". The cast assumes
                            // cParent is an MPLABCommMUSBRemoteProvider.
                            String pSel = cIPAddress + "-" + cPort;
                            ((MPLABCommMUSBRemoteProvider)cParent).InternalUpdateToolList(pSel);
                            MPLABCommException.LogInformation("MCSP:USBR: Update New PreNotify "+toolIndex);
                            PreNotify(new MPLABCommEvent(1,cParent,listHandle,toolIndex,toolInfo.cTool));

                            MPLABCommException.LogInformation("MCUSP:USBR: Update New Notify "+toolIndex);
                            Notify(new MPLABCommEvent(1,cParent,listHandle,toolIndex,toolInfo.cTool));
                        }
                    }
                }               // end loop of ts (toolDescriptions)
                MPLABCommException.LogInformation("MCSP:USBR: examine tool list");
                toolIndex = 0;
                // Examine tool list for additions and removals and notify
                while ((tObj = toolInfoList.get(toolIndex)) != null) {
                    MPLABCommException.LogInformation("MCSP:USBR: toolIndex ",toolIndex);
                    if (tObj.cChanged) {
                        tObj.cChanged = false;
                        if (tObj.cState == 1) {
                            MPLABCommException.LogInformation("MCSP:USBR: add notify");
                            tObj.cTool.SetStatus(0,1); // plugged in;
                            if (!excludeNotifies) {
                                MPLABCommException.LogInformation("MCSP:USBR: Update Add PreMotify "+toolIndex);
                                PreNotify(new MPLABCommEvent(1,cParent,listHandle,toolIndex,tObj.cTool));
                                MPLABCommException.LogInformation("MCSP:USBR: Update Add Notify "+toolIndex);
                                Notify(new MPLABCommEvent(1,cParent,listHandle,toolIndex,tObj.cTool));
                                // Tool -> Application
                                MPLABCommException.LogInformation("MCSP:USBR: Update Tool Add "+toolIndex);
                                tObj.cTool.Notify(new MPLABCommEvent(1,cParent,listHandle,toolIndex,tObj.cTool));
                            }
                        } else {
                            MPLABCommException.LogInformation("MCSP:USBR: remove notify");
                            tObj.cTool.SetStatus(0,0); // not plugged in;
                            if (!excludeNotifies) {
                                MPLABCommException.LogInformation("MCSP:USBR: Update Remove PreNotify "+toolIndex);
                                PreNotify(new MPLABCommEvent(0,cParent,listHandle,toolIndex,tObj.cTool));
                                MPLABCommException.LogInformation("MCSP:USBR: Update Remove Notify "+toolIndex);
                                Notify(new MPLABCommEvent(0,cParent,listHandle,toolIndex,tObj.cTool));
                                // Tool -> Application
                                MPLABCommException.LogInformation("MCSP:USBR: Update Tool Remove "+toolIndex);
                                tObj.cTool.Notify(new MPLABCommEvent(0,cParent,listHandle,toolIndex,tObj.cTool));
                            }
                        }
                    }
                    ++toolIndex;
                }
            } else {
                // A failed update of a list other than the one the application asked for is
                // ignored. This covers every failure during monitor updates, where the handle
                // field is -1.
                if (listHandle == cLastListHandleForUpdate) {
                    // Application update failed: mark its tools disconnected
                    MPLABCommException.LogInformation("MCSP:USBR: LL Update list -- PROBLEM IF HERE");
                    cLastUpdateErrorForUpdate = result;     // for up call of UpdateTooList()
                    int toolIndex = 0;
                    MPLABCommMUSBRemoteToolInfoObject tObj;
                    while ((tObj = toolInfoList.get(toolIndex)) != null) {
                        tObj.cTool.Disconnect();
                        tObj.cState = 0;
                        toolIndex++;
                    }
                }   // else just ignore monitor thread's request
            }
        }   // end for loop of list of lists
        MPLABCommException.LogInformation("MCSP:USBR: exit UpdateToolList()");
    }

    /**
     * Get the number of tools in a list using a list handle.
     *
     * @param listHandle The list handle being used in the tool list
     * @return The number of tools.
     */
    public int GetToolCount(int listHandle) {
        Map<Integer,MPLABCommMUSBRemoteToolInfoObject> toolInfoList = cToolLists.get(listHandle);
        // This throws NullPointerException for an unknown handle. Unlike the accessors below,
        // there is no catch here.
        return toolInfoList.size();
    }

    /**
     * Get a list of tools using a list handle.
     *
     * @param listHandle The list handle being used in the tool list
     * @return The tool info objects of the list
     */
    public synchronized Map<Integer,MPLABCommMUSBRemoteToolInfoObject> GetToolList(int listHandle) {
        Map<Integer,MPLABCommMUSBRemoteToolInfoObject> devices = new HashMap<Integer,MPLABCommMUSBRemoteToolInfoObject>();
        // The map returned is the live internal map, not a copy. It is null for an unknown handle.
        devices = cToolLists.get(listHandle);
        return devices;
    }

    /**
     * Set the friendly name for a particular tool.<br>
     * @param listHandle The list handle identifying the list where the
     * tool is located
     * @param toolIndex The index in the list of the particular tool
     * @param friendlyName The friendly name of the tool
     * @return Return whether or not the attempt was successful
     */
    public synchronized int SetFriendlyName(int listHandle,int toolIndex, String friendlyName) {
        int result = 0;
        try {
            Map<Integer,MPLABCommMUSBRemoteToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            toolInfoList.get(toolIndex).cFriendlyName = friendlyName.substring(0);
        } catch (Exception e) {
            result = -114;
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommMUSBRemoteServiceProvider.SetFriendlyName", e);
        }
        return result;
    }

    /**
     * Get the friendly name of a particular tool.
     *
     * @param listHandle The list handle identifying the list where the tool is located
     * @param toolIndex The index in the list of the particular tool
     * @return The friendly name, or null if not available
     */
    public synchronized String GetFriendlyName(int listHandle, int toolIndex) {
        String friendlyName=null;
        try {
            Map<Integer,MPLABCommMUSBRemoteToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            friendlyName = toolInfoList.get(toolIndex).cFriendlyName.substring(0);
        } catch (Exception e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommMUSBRemoteServiceProvider.GetFriendlyName", e);
        }
        return friendlyName;
    }

    /**
     * Get information about a particular tool.
     *
     * @param listHandle The list handle identifying the list where the tool is located
     * @param toolIndex The index in the list of the particular tool
     * @param selection Which information to return
     * @return The requested information, or null if not available
     */
    public String GetToolInfo(int listHandle,int toolIndex, int selection) {
        String info = null;
        try
        {
            Map<Integer,MPLABCommMUSBRemoteToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            switch(selection){
                case 0:
                    info = toolInfoList.get(toolIndex).cDescription.substring(0);
                    break;
                case 1:
                    // The rebuilt description is returned only for lists created in the new
                    // format. Unboxing throws for an unknown handle, and the catch below turns
                    // that into null.
                    if (cNewFormatMap.get(listHandle)) {
                        info = toolInfoList.get(toolIndex).cFullDescription2.substring(0);
                    } else {
                        info = toolInfoList.get(toolIndex).cFullDescription.substring(0);
                    }  
                    break;
                case 2:
                    info = toolInfoList.get(toolIndex).cSerialNumber.substring(0);
                    break;
                case 3:
                    info = toolInfoList.get(toolIndex).cFriendlyName.substring(0);
                    break;
                case 4:
                    info = toolInfoList.get(toolIndex).cPidSn.substring(0);
                    break;
                case 5:
                    info = toolInfoList.get(toolIndex).cMajMin.substring(0);
                    break;
                default:
                    info = null;
            }
        } catch(Exception e){
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommMUSBRemoteServiceProvider.GetToolInfo", e);
        }
        return info;
    }

    /**
     * Get a state value of a particular tool.
     *
     * @param listHandle The list handle identifying the list where the tool is located
     * @param toolIndex The index in the list of the particular tool
     * @param selection Which state to return
     * @return The requested state, or -114 for an unknown selection
     */
    public int GetToolState(int listHandle,int toolIndex, int selection) {
        // This throws for an unknown list or tool. Only selections 0 and 6 are handled, and
        // anything else returns -114.
        int result = -114;
        Map<Integer,MPLABCommMUSBRemoteToolInfoObject> toolInfoList = cToolLists.get(listHandle);
        switch(selection){
            case 0:
                MPLABCommMUSBRemoteToolInfoObject tObj = toolInfoList.get(toolIndex);
                result = tObj.cState;
                break;
            case 6:
                MPLABCommTool tool = toolInfoList.get(toolIndex).cTool;
                result = tool.GetStatus(selection);
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * Reserve a tool for use.
     *
     * @param listHandle The list handle identifying
     * the list where the tool is located.
     * @param toolIndex The index in the list of the particular tool.
     * @return An object of class MPLABCommTool if the tool could be reserved
     * Otherwise return null
     */
    public synchronized MPLABCommTool ReserveTool(int listHandle,int toolIndex) {
        MPLABCommException.LogInformation("MCSP:USBR: enter ReserveTool() " +listHandle+","+toolIndex);
        MPLABCommTool tool = null;
        int result;
        try {
            Map<Integer,MPLABCommMUSBRemoteToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            tool = toolInfoList.get(toolIndex).cTool;
            // A tool whose cActiveState is not 1 is returned without any reservation attempt.
            if (tool.cActiveState == 1) {
                result = tool.setToolReserved();
                if (result != 0) {
                    tool = null;
                }
            }
        } catch(Exception e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommMUSBRemoteServiceProvider.ReserveTool", e);
        }
        MPLABCommException.LogInformation("MCSP:USBR: exit ReserveTool() " + (tool == null ? "null":""));
        return tool;
    }
    
    /**
     * Reserve a tool for use, with tool sharing.
     *
     * @param listHandle The list handle identifying
     * the list where the tool is located.<br>
     * @param toolIndex The index in the list of the particular tool.<br>
     * @param share Allows or disallows tool sharing for this tool.<br>
     * @return An object of class MPLABCommTool if the tool could be reserved.
     * Otherwise return null;
     */
    public synchronized MPLABCommTool ReserveTool(int listHandle,int toolIndex,int share) {
        MPLABCommException.LogInformation("MCSP:USBR: enter ReserveTool(share) " +listHandle+","+toolIndex+","+share);
        MPLABCommTool tool = null;
        int result;
        try {
            Map<Integer,MPLABCommMUSBRemoteToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            tool = toolInfoList.get(toolIndex).cTool;
            if (tool.cActiveState == 1) {
                result = tool.setToolReserved(share);
                if (result != 0) {
                    tool = null;
                }
            }
        } catch(Exception e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, 
            		"MPLABCommMUSBRemoteServiceProvider.ReserveTool", e);
        }
        MPLABCommException.LogInformation("MCSP:USBR: exit ReserveTool(share) " + (tool == null ? "null":""));
        return tool;
    }
    
    
    /**
     * Get the sharing allowed state of a tool.
     *
     * @param listHandle The list handle identifying
     * the list where the tool is located.<br>
     * @param toolIndex The index in the list of the particular tool.<br>
     * @return The tool is <code>notShared</code> = 0 or <code>shared</code> = 1
     */
    public int getToolSharedState(int listHandle,int toolIndex) {
        int sharedState = 0;
        try {
            Map<Integer,MPLABCommMUSBRemoteToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            MPLABCommTool tool = toolInfoList.get(toolIndex).cTool;
            sharedState = tool.cShared;
        } catch(Exception e) {
            sharedState = 0;
        }
        return sharedState;
    }
    
    /**
     * Set the sharing allowed state for a tool.
     *
     * @param listHandle The list handle identifying
     * the list where the tool is located
     * @param toolIndex The index in the list of the particular tool
     * @param shared Whether to enable (non-zero) or disable (0) tool sharing
     * @return 0 on success, or -142 if the tool could not be found
     */
    public int setToolSharedState(int listHandle,int toolIndex,int shared) {
        int result = 0;
        // Any non-zero input is stored as 1.
        int sharedState = shared==0 ? 0 : 1;
        try {
            Map<Integer,MPLABCommMUSBRemoteToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            MPLABCommTool tool = toolInfoList.get(toolIndex).cTool;
            tool.cShared = sharedState;
        } catch(Exception e) {
            result = -142;
        }
        return result;
    }


    /**
     * Release a reserved tool.
     *
     * @param tool A reference to the MPLABCommTool
     * @return The result of clearing the reservation, or -166 if the tool is null
     */
    public synchronized int ReleaseTool(MPLABCommTool tool) {
        MPLABCommException.LogInformation("MCSP:USBR: enter ReleaseTool() " + (tool == null ? "null":tool.toString()));
        int result = -166;
        if (tool != null) {
            result = tool.clearToolReserved();
        }
        MPLABCommException.LogInformation("MCSP:USBR: exit ReleaseTool()",result);
        return result;
    }



    /**
     * Attach an event listener. A String "PRENOTIFY" (any case) registers
     * the observer for pre-notifications; any other String is used as
     * the list selection.
     *
     * @param who The Notification Observer
     * @param what The selection, see above
     * @return True if the Notification Observer is not null
     */
    public synchronized boolean Attach(Observer who,Object what) {
        boolean result = false;
        if (who == null) {
            return result;
        }
        result = true;
        // An observer that is already attached keeps its first registration, so its selection is
        // not changed by a later call.
        if (!cListenerMap.containsKey(who)) {
            MPLABCommObserverMapEntry ome = new MPLABCommObserverMapEntry(who);
            if ((what != null) && (what instanceof String)) {
                String wStr = (String)what;
                wStr = wStr.toUpperCase();
                // The uppercased selection is compared, so "prenotify" in any case registers the
                // observer for pre-notification.
                if (wStr.equals("PRENOTIFY")) {
                    ome.cListSelection = wStr;
                    if (!cpnObserversList.contains(who)) {
                        cpnObserversList.add(who);
                    }
                } else {
                    ome.cListSelection = MPLABCommObserverMapEntry.getListSelection(0,(String)what,null);
                }
            }
            cListenerMap.put(who,ome);
        }
        return result;
    }

    /**
     * This function is called by upper layers to remove listeners from the
     * MPLABComm visible listeners list.
     *
     * @param who The Notification Observer
     * @param what Not used
     * @return True if the Notification Observer got successfully removed
     */
    public synchronized boolean Detach(Observer who,Object what) {
        if (who == null) {
            return false;
        }
        boolean result = cListenerMap.containsKey(who);
        if (result) {
            cListenerMap.remove(who);
        }
        if (cpnObserversList.contains(who)) {
            cpnObserversList.remove(who);
        }
        return result;
    }

    /**
     * Give a chance to prenotify observers about impending MPLABCommEvent
     *
     * @param what The event to be delivered to Observer
     */
    public synchronized void PreNotify(Object what) {
        if (what == null) {
            return;
        }
        if (!(what instanceof MPLABCommEvent)) {
            return;
        }

        // The loop iterates over a copy so that observers can attach or detach during Update
        // without breaking it.
        Map<Observer, MPLABCommObserverMapEntry> listenersMap = new HashMap<Observer, MPLABCommObserverMapEntry>(cListenerMap);
        Set<Observer> observers = listenersMap.keySet();
        for (Observer pnob : observers) {
            if (cpnObserversList.contains(pnob)) {
                MPLABCommException.LogInformation("USBR-SPNotify-pre: "+pnob.toString()+", "+(what == null ? "null":what.toString()));
                pnob.Update(what);
            }
            try {
        	// The 50 ms pause happens after each listener, including ones that are not notified.
        	// PreNotify is called while this lock is held, so every listener adds 50 ms to the
        	// update.
        	Thread.sleep(50);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Queue an event and deliver it to the non-prenotify listeners
     * from a background thread.
     *
     * @param what The event to be delivered
     */
    public synchronized void Notify(Object what) {
        if (what == null) {
            return;
        }
        if (!(what instanceof MPLABCommEvent)) {
            return;
        }

        cMPLABCommEventList.add(what);
        // A single consumer thread is created on first use and delivers queued events in order.
        // Nothing in this class sets cCancelEventThread, so the thread keeps running.
        if (cMPLABCommEventThread == null) {
            cMPLABCommEventThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while ( ! cCancelEventThread) {
                        Object eWhat = null;
                        Map<Integer,Integer> listAndVendorMap = null;
                        Map<Observer, MPLABCommObserverMapEntry> listenersMap = null;
                        ArrayList<Observer> pnObservers = null;
                        synchronized (MPLABCommMUSBRemoteServiceProvider.this) {
                            if ( ! cMPLABCommEventList.isEmpty()) {
                                eWhat = cMPLABCommEventList.remove();
                                listAndVendorMap =  new HashMap<Integer,Integer>(cListAndVendor);
                                listenersMap = new HashMap<Observer, MPLABCommObserverMapEntry>(cListenerMap);
                                pnObservers = new ArrayList<Observer>(cpnObserversList);
                            }
                        }
                        if (eWhat != null) {
                            Set<Observer> observers = listenersMap.keySet();
                            for (Observer ob : observers) {
                                // prenotify observers already got the event in PreNotify()
                                    if ( ! pnObservers.contains(ob)) {
                                        String obStr = listenersMap.get(ob).cListSelection;
                                    if (obStr != null) {
                                        Set<Integer> vmp= listAndVendorMap.keySet();
                                            for (int h : vmp) {
                                                if (h == ((MPLABCommEvent)eWhat).ListHandle) {
                                                    // The selection is compared with the vendor id
                                                    // stored for that list, as four hex digits, e.g.
                                                    // "04D8".
                                                    if (String.format("%04X", listAndVendorMap.get(h)).equalsIgnoreCase(obStr)) {
                                                        MPLABCommException.LogInformation("USBR-SPNotify-norm1: "+ob.toString()+", "+(obStr == null ? "null":obStr));
                                                        ob.Update(eWhat);
                                                        break;
                                                    }
                                                }
                                            }
                                    } else {
                                        MPLABCommException.LogInformation("USBR-SPNotify-norm2: "+ob.toString());
                                        ob.Update(eWhat);
                                    }
                                }
                            }
                        }
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                        }
                    }
                }
            });
            cMPLABCommEventThread.start();
        }
    }

    /**
     * @return The JNI access object
     */
    public MPLABCommMUSBRemoteAccess getUSBAccess() {
        return cUsbRemoteAccess;
    }

    /**
     * @return The active tool file
     */
    public String getActiveToolFile() {
        return cActiveToolFile;
    }

    /**
     * @return The alternate monitor file
     */
    public String getAlternatePortFile() {
        return cAlternateMonitorFile;

    }

    // helper
    // will return a void '' where there is a one wide String with no occurrence of del
    public String[] SplitString(String src, String del, boolean addLeading, boolean ignoreTrailing) {
        ArrayList<String> sa = new ArrayList<String>();
        String[] sv = null;
        int e;

        int s = 0;
        while ((e = src.indexOf(del,s)) != -1) {
            if (e == s) {
                if ((e == 0) && addLeading || (e != 0)) {
                    sa.add("");
                }
            } else  {
                sa.add(src.substring(s,e));
            }
            s = e + del.length();
        }
        String t = src.substring(s);
        // A trailing piece is always added when it is non-empty. An empty one is added only when
        // ignoreTrailing is false, so "a:=" gives ["a", ""] by default.
        if ((t.length() != 0) || (t.length() == 0) && !ignoreTrailing) {
            sa.add(t);
        }
        int n;
        // Returns null, not an empty array, when nothing was collected. That can only happen when
        // the source is empty or is exactly one delimiter and ignoreTrailing is true.
        if ((n = sa.size()) > 0) {
            sv = new String[n];
            int i = 0;
            for (String st : sa) {
                sv[i] = st;
                i++;
            }
        }
        return sv;
    }
}

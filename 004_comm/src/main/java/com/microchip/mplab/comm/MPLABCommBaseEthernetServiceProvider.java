package com.microchip.mplab.comm;

import com.microchip.mplab.libs.namedannotations.CommProvider;
import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * This class implements the interface 
 * between the Ethernet implementation in MPLABCommEthernet.
 */
public abstract class MPLABCommBaseEthernetServiceProvider implements CommProvider
                                    , MPLABCommServiceProviderInterface
                                    , MPLABCommSPVerInterface
                                    , MPLABCommServiceProviderInterface2
                                    , MPLABCommServiceProviderInterface3
                                    , MPLABCommServiceProviderInterface4 {

    protected abstract MPLABCommEthernetAccess createAccess();
    protected abstract MPLABCommEthernetTool createTool(int listHandle, int toolIndex
                                     , MPLABCommBaseEthernetServiceProvider serviceProvider
                                     , MPLABCommEthernetAccess access);
    
    protected MPLABCommEthernetAccess cEthernetAccess;
    private int cEthernetSession;       //session from the library, negative on error
  
    private boolean cFirstTimeThru;
    /**
     * This map is static and is created by the first provider instance. Later instances share it
     * and keep the observers attached through earlier instances.
     */
    private static Map<Observer, MPLABCommObserverMapEntry> cListenerMap = null;
    private Map<Integer,Map<Integer,EthernetToolInfoObject>> cToolLists;            //list of all EthernetToolInfoObject's 
    private Map<Integer,String> cListAndSelectionSubString;
    private Map<Integer,ArrayList<String>> cListAndIPAddressList;                  
    private Map<Integer, Map<Integer,Integer>> cVidToInterfaceHandler;
    public Map<Integer,Boolean> cNewFormatMap;                                      //whether in new format or not

    private ArrayList<Observer> cpnObserversList;                                   //these observers receive pre-notify
    private LinkedList<Object> cMPLABCommEventList;
    private Thread cMPLABCommEventThread;
    private boolean cCancelEventThread;
    private int cMajorVersion;
    private int cMinorVersion;

    /** this thread can be detached by setting to null */
    private Thread cMonitor;
    /** this thread can be cancelled by setting to true */
    private boolean cMonitorCancel;                           
    private AtomicBoolean cFreeToUseList;

    public static final boolean def_MONITOR_ON = false;
    public static final boolean def_UPDATE_ON = false;

    protected MPLABCommBaseEthernetServiceProvider() {
        ArrayList<Integer> verList = MPLABCommVersionHandler.getServiceProviderLibraryWorkingVersionList(5, -1);
        cMajorVersion = verList.get(0).intValue();
        cMinorVersion = verList.get(1).intValue();
        if (cListenerMap == null) {
            cListenerMap = new HashMap<Observer, MPLABCommObserverMapEntry>();
        }
        cToolLists = new HashMap<Integer,Map<Integer,EthernetToolInfoObject>>();
        cListAndSelectionSubString = new HashMap<Integer,String>();
        cListAndIPAddressList = new HashMap<Integer,ArrayList<String>>();
        cEthernetAccess = createAccess();
        cEthernetSession = cEthernetAccess.initializeSession();
        cNewFormatMap = new HashMap<Integer,Boolean>();
        cVidToInterfaceHandler = new HashMap<Integer, Map<Integer, Integer>>();

        cMonitor = null;
        cMonitorCancel = false;
        cFreeToUseList = new AtomicBoolean();
        cFreeToUseList.set(true);                 //keep threads (tool list) from modifying the list before complete

        cpnObserversList = new ArrayList<Observer>();
        cMPLABCommEventList = new LinkedList<Object>();
        cMPLABCommEventThread = null;
        cCancelEventThread = false;

        cFirstTimeThru = true;
    }
    
    /** 
     * Get the name of the service provider currently in use
     * @return String The name of the Service Provider
     */
    @Override
    public String GetProviderName () {
        return ("MPLABCommEthernet");
    }
     
    /** 
     * This function is executed to create a list of tool objects which
     * ultimately will be included in the tool lists managed by MPLABComm
     * @param reserved For the future
     * @param listSelection The selection string holding the Ethernet IP addresses
     * @param listSelectionSubString Sub-selection; a special value forces a new search
     * @param reserved2 For the future
     * @return int result
     *   Code    :  Description
     *   < 0     : An error code
     *   >= 0    : Identifier for the tool list created
     */
    @Override
    public synchronized int CreateToolList (String reserved, String listSelection, String listSelectionSubString, String reserved2) {
        // Every list built by this method is recorded as new format in cNewFormatMap.
        final boolean newFormat = true;
        MPLABCommException.LogFiner("MCSP:ETHERNET: enter CreateToolList()");
        int listHandle = -1;
        boolean useEPS;
        useEPS = false;
        if ((listSelectionSubString != null) 
                    && listSelectionSubString.equals("0xx4242_0xx4242")) {
            useEPS = true; }

        ArrayList<String> ipList = generateIpList(listSelection);
        if (null == ipList) {
            return (-114);
        }
                
        // assume that if we get the same IP address list, that we don't want to search again here.
        if (!useEPS && !cFirstTimeThru) {            
            if (!cListAndIPAddressList.isEmpty()) {
                Set<Integer> mListHandles = cListAndIPAddressList.keySet();                
                for (Integer listH : mListHandles) {
                    ArrayList<String> ipListTemp = cListAndIPAddressList.get(listH);
                    // Two IP lists count as the same when they have equal size and every stored
                    // address appears in the new one. Order is ignored, so "a^b" and "b^a" reuse
                    // one list handle.
                    int fsz = 0, sz = ipListTemp.size();
                    if (sz == ipList.size()) {
                        for (String s : ipListTemp) {
                            if (ipList.contains(s)) {
                                ++fsz;
                            }
                        }
                        if (fsz == sz) {
                            return listH;
                        }
                    }
                }
            }            
        }

        // A negative handle here means the library could not build the list. Nothing is recorded
        // in the maps in that case.
        listHandle = cEthernetAccess.createDeviceList(cEthernetSession, ipList);
        
        if (listHandle >= 0) {
            cFirstTimeThru = false;
            
            cListAndIPAddressList.put(listHandle, ipList);
            cNewFormatMap.put(listHandle,newFormat);
            Map<Integer,EthernetToolInfoObject> toolInfoList = new HashMap<Integer,EthernetToolInfoObject>();
            Set<Integer> eObjListKeys = cEthernetAccess.getDeviceListKeys(listHandle);
            // Tool indexes are numbered 0, 1, 2… in key-set order, apart from the library's own
            // device keys. Those keys go only into EthernetToolInfoObject.
            int key = 0;
            for (int eObjKey : eObjListKeys) {
                EthernetToolInfoObject toolInfo = new EthernetToolInfoObject(cEthernetAccess
                                                                    , listHandle, eObjKey);
                toolInfo.cCommServiceProvider = this;
                toolInfo.cToolIndex = key;
                toolInfo.cTool = createTool(listHandle, key, this, cEthernetAccess);      //create the tool object
                toolInfo.cTool.SetStatus(0                   //General access to the device
                        , 1);                                //indicate that it is connected                
                toolInfoList.put(Integer.valueOf(key), toolInfo);
                ++key;
            }
            cToolLists.put(Integer.valueOf(listHandle), toolInfoList);
        } else {    //here it can only be an error condition
            // When the session itself failed at construction, that session error code is returned
            // instead of the list error.
            if (cEthernetSession < 0) {
                listHandle = cEthernetSession;
            }
        }
        MPLABCommException.LogFiner("MCSP:Ethernet: exit CreateToolList() " + listHandle);
        return listHandle;
    }

    /**
     * @param selection
     * @return ipList containing selected IP addresses for Ethernet
     */
    private ArrayList<String> generateIpList(String selection) {
        ArrayList<String> ipList = null;
        String[] ipStringsArray;
        // Only comma-separated items containing "MPLABComm-Ethernet" are used. If several match,
        // the last one wins, because ipList is replaced for each match.
        String[] sl = selection.split(",");
        for (String s : sl) {
            if (s.contains("MPLABComm-Ethernet")) {
                ipList = new ArrayList<>();
                ipStringsArray = s.replaceAll("\\s","").split("[\\(\\)\\^]");    //clear out spaces and split the string
                // Start at 1 to skip the text before the first delimiter. The size check runs
                // before each add, so up to 17 addresses can be taken. Empty pieces from adjacent
                // delimiters are dropped.
                for (int i = 1; i < ipStringsArray.length && ipList.size() <= 16; i++) {
                    String ip = ipStringsArray[i];
                    if (!ip.isEmpty()) {
                        ipList.add(ip);
                    }
                }
            }
        }
        // Null when no item names the Ethernet provider. CreateToolList turns that into -114. An
        // item with no addresses gives an empty list instead.
        return ipList;
    }

    /**
     * Keeps the UpdateToolList(String) interface
     *
     * @param retryAttempts -42 updates all lists without notifications
     * @return int always 0
     */
    @Override
    public synchronized int UpdateToolList(int retryAttempts) {
        // Only -42 triggers an update, and it is always silent ("EXCLUDE"). Any other value does
        // nothing. Both cases return 0.
        if (retryAttempts == -42) {
            UpdateToolList("EXCLUDE");
        }
        return 0;
    }
    
    /**
     * Call this every so often to update the list of 
     * available tools connected to the system
     * @param mode "EXCLUDE" to suppress notifications
     */
    public synchronized void UpdateToolList(String mode) {
        boolean excludeNotifies = false;
        
        MPLABCommException.LogFiner("MCSP:Ethernet: enter UpdateToolList() : " + mode);
        // Spin until this thread flips the list flag from true to false. GetToolCount and
        // GetToolList take the same flag, so readers never see a list while it is being rebuilt.
        // Every path that takes the flag has to set it back to true, or all later callers spin
        // forever.
        while (!cFreeToUseList.compareAndSet(true, false)) {
            Thread.yield();
        }
                
        // Any mode other than "EXCLUDE" sends notifications. A null mode throws before the flag is
        // released.
        if ( mode.equals("EXCLUDE")) {
            excludeNotifies = true;
        }

        for (int listHandle : cToolLists.keySet()) { // -> process each tool list here            
            Map<Integer, EthernetToolInfoObject> oldNetObjList = cToolLists.get(listHandle);                     
            cEthernetAccess.updateDeviceList(listHandle);
            Map<Integer, EthernetToolInfoObject> newNetObjList = buildEthernetToolList(listHandle);            
            int newIndex = 0;
            for (int oldNetIndex : oldNetObjList.keySet()) {
                // newIndex ends up one past the highest old key, whatever order the HashMap gives.
                // For example, old keys 0, 1 and 3 give 4, so new tools appended below get 4, 5
                // and so on. Existing indexes are never reused.
                if (newIndex <= oldNetIndex) {
                    newIndex = oldNetIndex + 1;    // determine the next value that does not conflict
                }
                EthernetToolInfoObject oldNetObj = oldNetObjList.get(oldNetIndex);
                // Entries already marked removed (state 0) are never matched again. A tool that
                // comes back is appended under a fresh index, and the old entry stays in place.
                if (oldNetObj == null || oldNetObj.cState == 0) { continue; }    //skip removed tools
                boolean found = false;
                for (int newNetIndex : newNetObjList.keySet()) { // go through list from EthernetAccess
                    EthernetToolInfoObject newNetObj = newNetObjList.get(newNetIndex);
                    // A new entry's cChanged flag means "already claimed by an old entry". With
                    // it, two old tools with the same description pair with two distinct new
                    // entries rather than both with the first.
                    if (newNetObj.cChanged) { continue; } //already matched
                    if (newNetObj.cDescription.equals(oldNetObj.cDescription)) {
                        MPLABCommException.LogFiner("MCSP: existent network tool was found again {0}" + oldNetObj.cDescription);
                        found = true;

                        // A matched new entry keeps cChanged true, so the append loop below skips
                        // it and the old entry (and its tool object) stays the one callers hold.
                        newNetObj.cChanged = true; //if the device is attached, it is ok in the desired lists
                        break; //found                                                       
                    }
                }
                // looked through all the lists, did not find it, mark it for removal
                if (!found) {
                    // A vanished tool is kept in the map under its index with state 0 rather than
                    // deleted. Indexes that callers hold stay valid and report the removal.
                    oldNetObj.cChanged = true;
                    oldNetObj.cState = 0;                              //flag as removed
                    oldNetObj.cTool.SetStatus(0                        //General access to the device
                            , 0);                                      //indicate that it is disconnected
                    MPLABCommException.LogFiner("MCSP: existent network tool not found {0}" + oldNetObj.cDescription);
                }
            }

            // any device in the new list not marked changed, is new, add it
            for (int newNetIndex : newNetObjList.keySet()) {
                EthernetToolInfoObject newNetObj = newNetObjList.get(newNetIndex);
                if (newNetObj.cChanged) { continue; }    //found                    
                newNetObj.cCommServiceProvider = this;
                newNetObj.cToolIndex = newIndex;
                newNetObj.cTool = createTool(listHandle, newIndex, this, cEthernetAccess);     //create the tool object
                newNetObj.cTool.SetStatus(0                   //General access to the device
                        , 1);                                 //indicate that it is connected                
                newNetObj.cChanged = true;
                oldNetObjList.put(Integer.valueOf(newIndex), newNetObj);

                ++newIndex;                    
                MPLABCommException.LogFiner("MCSP: new network tool - {0} - was found & appended" + newNetObj.cDescription);
            }

            // Only entries touched in this pass are notified: removed ones and newly appended
            // ones. Matched old entries were never flagged. The order is pre-notify observers,
            // then normal observers, then the tool itself.
            if (!excludeNotifies) {
                oldNetObjList.keySet().forEach((index) -> {
                    EthernetToolInfoObject netObj = oldNetObjList.get(index);
                    if (netObj.cChanged) {
                        MPLABCommException.LogFiner("MCSP: Update Add PreNotify " + index);
                        PreNotify(new MPLABCommEvent(netObj.cState, this, listHandle, index, netObj.cTool));
                        MPLABCommException.LogFiner("MCSP:Ethernet: Update Add Notify " + index);
                        Notify(new MPLABCommEvent(netObj.cState, this, listHandle, index, netObj.cTool));
                        MPLABCommException.LogFiner("MCSP:Ethernet: Update Tool Add " + index);
                        netObj.cTool.Notify(new MPLABCommEvent(netObj.cState, this, listHandle, index, netObj.cTool));
                    }
                });
            }

            oldNetObjList.values().forEach((netObj) -> netObj.cChanged = false);

            // The same map object was changed in place, so this put only refreshes the mapping
            // that already exists.
            cToolLists.put(listHandle, oldNetObjList);
        }

        // Release the list flag before the trace output below. The trace reads list handle 0
        // without taking the flag.
        cFreeToUseList.set(true);                 //ok for other threads to use the list again
        MPLABCommException.LogFiner("MCSP:Ethernet: exit UpdateToolList()");
        if (cToolLists.get(0) != null) {
            for(int i : cToolLists.get(0).keySet()) {
                MPLABCommException.LogFiner("\t" + i + ": " + cToolLists.get(0).get(i).cDescription + "; status:" + cToolLists.get(0).get(i).cState);
            }
        }
    }

    /**
     * Builds a list of EthernetToolInfoObjects from the device list keys
     *
     * @param listHandle The handle from MPLABCommEthernetAccess
     * @return Map<Integer, EthernetToolInfoObject> eObjList
     */
    private Map<Integer, EthernetToolInfoObject> buildEthernetToolList(int listHandle) {
        // Entries here are keyed by the library's device keys, not by tool index. They have no
        // tool object until they are appended as new.
        Map<Integer, EthernetToolInfoObject> eObjList = new HashMap<>();

        Set<Integer> eObjKeySet = cEthernetAccess.getDeviceListKeys(listHandle);
        for (int index : eObjKeySet) {  // build up the list from MPLABCommEthernetAccess's devices
            EthernetToolInfoObject eObj = new EthernetToolInfoObject(cEthernetAccess, listHandle, index);
            eObj.cCommServiceProvider = this;
            eObjList.put(index, eObj);
        }

        return eObjList;
    }

    public synchronized void UpdateToolList(String mode, int retryAttempts) {
        boolean doNotify;
        boolean excludeNotifies = false;
        
        MPLABCommException.LogFiner("MCSP:Ethernet: enter UpdateToolList() : " + mode);
        while (!cFreeToUseList.compareAndSet(true, false)) {
            Thread.yield();
        }
        
        if ( mode.equals("EXCLUDE")) {
            excludeNotifies = true;
        }

        Set<Integer> mListHandles = cToolLists.keySet();
        for (int listHandle : mListHandles) { // -> list handle
            Map<Integer,EthernetToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            MPLABCommException.LogFiner("MCSP:Ethernet: list handles not empty");
            cEthernetAccess.updateDeviceList(listHandle);
            // Start by assuming every known tool is gone. Entries still flagged after the device
            // scan are set to state 0 below.
            for (EthernetToolInfoObject ttObj : toolInfoList.values()) {
                ttObj.cChanged = true;
            }
            Set<Integer> eObjKeySet = cEthernetAccess.getDeviceListKeys(listHandle);
            for (int eObjKey : eObjKeySet) {
                EthernetToolInfoObject toolInfo = new EthernetToolInfoObject(cEthernetAccess
                                                                    , listHandle, eObjKey);
                toolInfo.cCommServiceProvider = this;

                boolean found = false;
                Iterator<Integer> iterator = toolInfoList.keySet().iterator();
                while (!found && iterator.hasNext()) {
                    int tlKey = iterator.next();
                    EthernetToolInfoObject tObj = toolInfoList.get(tlKey);
                    // find tool from toolInfoList in the new list from cEthernetAccess.updateDeviceList(listHandle)
                    // we don't have the interface number here
                    if (toolInfo.cDescription.equals(tObj.cDescription)
                            && toolInfo.cSerialNumber.equals(tObj.cSerialNumber)) {
                        MPLABCommException.LogFiner("MCESP: tool from toolInfoList was found in the list from cEthernetAccess.updateDeviceList:"
                                + toolInfo.cDescription);
                        if (tObj.cState == 1 &&
                                toolInfo.cState == 1) {
                            tObj.cChanged = false;
                        } else {
                            MPLABCommException.LogWarning("MCESP: in the toolInfoList was found unplugged tool:"
                                    + toolInfo.cDescription);
                        }
                        found = true;
                    }
                }

                if (!found) {      // add to the list
                    // A new index is one past the highest key in use. For example, keys 0, 2 and 5
                    // give 6.
                    int newTI = 0;
                    for (int n : toolInfoList.keySet()) {
                        if (newTI <= n) {
                            newTI = n + 1; // get the next highest tool index
                        }
                    }
                    MPLABCommException.LogFiner("MCSP:Ethernet: new network tool found");
                    toolInfo.cToolIndex = newTI;
                    toolInfo.cTool = createTool(listHandle, newTI, this, cEthernetAccess);     //create the tool object
                    toolInfo.cTool.SetStatus(0                   //General access to the device
                            , 1);                                //indicate that it is connected                

                    toolInfo.cChanged = false;
                    toolInfoList.put(Integer.valueOf(newTI), toolInfo);
                    // toolInfoList is the map already stored under listHandle, so this put leaves
                    // the same object mapped.
                    cToolLists.put(listHandle, toolInfoList);

                    if (!excludeNotifies) {
                        doNotify = true;
                        if (doNotify) {
                            MPLABCommException.LogFiner("MCSP:Ethernet: Update New PreNotify " + newTI);
                            PreNotify(new MPLABCommEvent(1, this, listHandle, newTI, toolInfo.cTool));
                            MPLABCommException.LogFiner("MCUSP:Ethernet: Update New Notify " + newTI);
                            Notify(new MPLABCommEvent(1, this, listHandle, newTI, toolInfo.cTool));
                        }
					}
                }
            }

            // Anything still flagged was not reconfirmed as connected, so it becomes removed.
            // Entries added just above are not flagged, so they keep their connected state.
            for (EthernetToolInfoObject ttObj : toolInfoList.values()) {
                if (ttObj.cChanged) {
                    ttObj.cState = 0;	//removed, these still have the changed flag on
                }
            }

            MPLABCommException.LogFiner("MCSP:Ethernet: examine tool list");
            for (int key : toolInfoList.keySet()) {
                EthernetToolInfoObject tObj = toolInfoList.get(key);
                MPLABCommException.LogFiner("MCSP:Ethernet: toolIndex " + key);
                // The flag is cleared here, so each entry is reported at most once per update.
                if (tObj.cChanged) {
                    tObj.cChanged = false;
                    if (tObj.cState == 1) {              //added
                        MPLABCommException.LogFiner("MCSP:Ethernet: add notify");
                        tObj.cTool.SetStatus(0                   //General access to the device
                                , 1);                            //indicate that it is connected                
                        if (!excludeNotifies) {
                            doNotify = true;
                            if (doNotify) {
                                MPLABCommException.LogFiner("MCSP:Ethernet: Update Add PreMotify " + key);
                                PreNotify(new MPLABCommEvent(1, this, listHandle, key, tObj.cTool));
                                MPLABCommException.LogFiner("MCSP:Ethernet: Update Add Notify " + key);
                                Notify(new MPLABCommEvent(1, this, listHandle, key, tObj.cTool));
							}
                            MPLABCommException.LogFiner("MCSP:Ethernet: Update Tool Add " + key);
                            tObj.cTool.Notify(new MPLABCommEvent(1, this, listHandle, key, tObj.cTool));
                        }
                    } else {                                            //removed marked but cChanged still true
                        MPLABCommException.LogFiner("MCSP:Ethernet: remove notify");
                        tObj.cTool.SetStatus(0                   //General access to the device
                                , 0);                            //indicate that it is disconnected
                        if (!excludeNotifies) {
                            doNotify = true;
                            if (doNotify) {
                                MPLABCommException.LogFiner("MCSP:Ethernet: Update Remove PreNotify " + key);
                                PreNotify(new MPLABCommEvent(0, this, listHandle, key, tObj.cTool));
                                MPLABCommException.LogFiner("MCSP:Ethernet: Update Remove Notify " + key);
                                Notify(new MPLABCommEvent(0, this, listHandle, key, tObj.cTool));
                            }
                            MPLABCommException.LogFiner("MCSP:Ethernet: Update Tool Remove " + key);
                            tObj.cTool.Notify(new MPLABCommEvent(0, this, listHandle, key, tObj.cTool));
                        }
                    }
                }
            }
        }

        cFreeToUseList.set(true);                 //ok for other threads to use the list again
        MPLABCommException.LogFiner("MCSP:Ethernet: exit UpdateToolList()");
    }


    
    /***
     * Release a tool list handle 
     * @param listHandle The identifier for the list of tool objects given by CreateToolList
     * @return int result from releasing the device list
     *   Code    :  Description
     *   < 0     : An error code
     */
    @Override
    public synchronized int ReleaseToolList(int listHandle) {
        MPLABCommException.LogFiner("MCSP:Ethernet: enter ReleaseToolList()");
        // The monitor is stopped cooperatively. The flag is raised, then there is a 100 ms grace
        // period before the reference is dropped. Nothing waits for the thread to finish.
        if (cMonitor != null) {
            cMonitorCancel = true;                        //stop the monitor/polling thread only when cMonitor is non-null
            try {
                Thread.sleep(100);                        //give a little time for the monitor/polling thread to stop
            } catch (Exception e) {}
            cMonitor = null;
        }
        
        // This ends the event thread's loop on its next 50 ms poll. The next Notify starts a new
        // one.
        cCancelEventThread = true;
        
        MPLABCommException.LogFiner("MCSP:Ethernet: exit ReleaseToolList()");
        while (!cFreeToUseList.compareAndSet(true, false)) {
            Thread.yield();
        }
        cToolLists.remove(listHandle);
        cListAndIPAddressList.remove(listHandle);
        cNewFormatMap.remove(listHandle);
        cFreeToUseList.set(true);
        return cEthernetAccess.releaseDeviceList(listHandle);
    }
    
 
    /**
     * Get the number of tool objects contained in the list associated with the given handle 
     * @param listHandle The identifier for the list of tool objects given by CreateToolList 
     * @return int The number of objects in the list for the given handle
     */
    @Override
    public int GetToolCount (int listHandle) {
        // This method is not synchronized. The list flag alone guards the read against a
        // concurrent update.
        while (!cFreeToUseList.compareAndSet(true, false)) {
            Thread.yield();
        }
        int count;
        try {
            Map<Integer,EthernetToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            count = toolInfoList.size();
        } finally {
            cFreeToUseList.set(true);                 //ok for other threads to use the list again
        }
        return count;
    }
 
    /** 
     * List the tool objects currently known and associated with the given list handle, this can include no tools, 
     * indicating which tool objects are available to be reserved for exclusive use
     * @param listHandle The tool list identifier generated by CreateToolList
     * @return Map<Integer,String> contains Integer values of the tool indexes and requested string value 
     * (states of operation); this list only includes FOUND tools
     */
    @Override
    public synchronized Map<Integer,String> GetToolList(int listHandle) {
        while (!cFreeToUseList.compareAndSet(true, false)) {
            Thread.yield();
        }
        try {
        
        Map<Integer,String> nameMap = new HashMap<Integer,String>();
        Map<Integer,EthernetToolInfoObject> toolInfoList = cToolLists.get(listHandle); 
                
        for (int k : toolInfoList.keySet()) {
            EthernetToolInfoObject eObj = toolInfoList.get(k);
            // Removed tools (state 0) stay in the map but are left out here. That is why the
            // returned indexes can have gaps.
            if (eObj.cState == 1) {              //only add found tools
                nameMap.put(Integer.valueOf(k), eObj.cFullDescription);
            }
        }
        
            return nameMap;
        } finally {
            cFreeToUseList.set(true);                 //ok for other threads to use the list again
        }
    }

    /** 
     * This functions allows assignment of a descriptive name to the tool object 
     * @param listHandle The handle to the tool list for which the tool is a part
     * @param toolIndex  The tool of interest identified by index
     * @param friendlyName String representing the name the caller wishes to assign to the tool
     * @return int  result
     *   Code    :  Description
     *   < 0     : An error code
     *   0       : Success
     */
    @Override
    public synchronized int SetFriendlyName(int listHandle, int toolIndex, String friendlyName) {
        int result = 0;
        
        try {
            Map<Integer,EthernetToolInfoObject> toolInfoList = cToolLists.get(listHandle); 
            // Any failure, such as an unknown handle or index or a null name, is logged and
            // reported as -114 rather than thrown.
            toolInfoList.get(Integer.valueOf(toolIndex)).cFriendlyName = friendlyName.substring(0);
        } catch (Exception e) {
            result = -114;
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommBaseEthernetServiceProvider.SetFriendlyName", e);
        }
        
        return result;
    }
    
    /**
     * Get the friendly name for the tool at hand, by index, indicated from GetToolList
     * @param listHandle The handle to the tool list for which the tool is a part
     * @param toolIndex The tool of interest identified by index
     * @return String representing the name assigned to the tool, null if none/error
     */
    @Override
    public synchronized String GetFriendlyName(int listHandle, int toolIndex) {
        String friendlyName = null;
        
        try {
            Map<Integer,EthernetToolInfoObject> toolInfoList = cToolLists.get(listHandle); 
            // Null when the tool is unknown or has no friendly name. The exception is only logged.
            friendlyName = toolInfoList.get(Integer.valueOf(toolIndex)).cFriendlyName.substring(0);
        }
        catch (Exception e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommBaseEthernetServiceProvider.GetFriendlyName", e);
        }
        
        return friendlyName;
    }
    
    /** 
     * Get tool description, name or attribute
     * @param listHandle The handle to the tool list for which the tool is a part
     * @param toolIndex The tool of interest identified by index
     * @param selection A code for what tool information has been requested
     * @return String, null for other codes or on error
     *     Code : Description
     *       0  : Tool description
     *       1  : Tool full description
     *       2  : Tool serial number
     *       3  : Tool friendly name
     *       5  : Supported major and minor version of the communication library
     *       
     */
    @Override
    public String GetToolInfo(int listHandle, int toolIndex, int selection) {
        String info = null;

        try {
            Map<Integer,EthernetToolInfoObject> toolInfoList = cToolLists.get(listHandle); 
            // Unknown selection codes, including 4, leave info null. A missing list or tool is
            // logged and also gives null.
            switch (selection) {
                case 0:             info = toolInfoList.get(Integer.valueOf(toolIndex)).cDescription.substring(0);          break;
                case 1:             info = toolInfoList.get(Integer.valueOf(toolIndex)).cFullDescription.substring(0);      break;
                case 2:             info = toolInfoList.get(Integer.valueOf(toolIndex)).cSerialNumber.substring(0);         break;
                case 3:             info = toolInfoList.get(Integer.valueOf(toolIndex)).cFriendlyName.substring(0);         break;
                case 5:             info = toolInfoList.get(Integer.valueOf(toolIndex)).cMajMin.substring(0);               break;
                default:                                                                                                    break;
            }
        }
        catch (Exception e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommBaseEthernetServiceProvider.GetToolInfo", e);
        }
        
        return info;
    }
    
    /** 
     * This function returns the current state of the selected tool object 
     * @param listHandle The handle to the tool list for which the tool is a part
     * @param toolIndex The tool of interest identified by index
     * @param selection A code for what tool state information has been requested
     * @return int result, -114 for other codes or an unknown tool
     *     Code : Description
     *       0  : The state of the tool found by the Service Provider, removed (0) and available (1) are expected
     *       4  : The family status of the device
     *       5  : The interface number of the tool
     */
    @Override
    public int GetToolState(int listHandle, int toolIndex, int selection) {
        int result = -114;
        EthernetToolInfoObject tObj;
        Map<Integer,EthernetToolInfoObject> toolInfoList;
        
        // Unlike the info getters, this has no try block. Only an unknown index inside a known
        // list is covered by the null check.
        toolInfoList = cToolLists.get(listHandle); 
        tObj = toolInfoList.get(Integer.valueOf(toolIndex));
        if (tObj != null) {
            //state, family status, interface number
            switch (selection) {
                case 0:             result = tObj.cState;                   break;
                case 4:             result = tObj.cFamilyStatus;            break;
                case 5:             result = tObj.cInterfaceNumber;         break;
                default:                                                    break;
            }
        }
        
        return result;
    }

    /** 
     * This function retrieves the CommTool object for use in activities with the caller 
     * @param listHandle The handle to the tool list for which the tool is a part
     * @param toolIndex The tool of interest identified by index
     * @return MPLABCommTool the tool when found and non-null
     */
    @Override
    public synchronized MPLABCommTool ReserveTool(int listHandle, int toolIndex) {
        MPLABCommTool tool = null;
        Map<Integer,EthernetToolInfoObject> toolInfoList;
        
        MPLABCommException.LogFiner("MCSP:Ethernet: enter ReserveTool() " + listHandle + "," + toolIndex);
        try {
            toolInfoList = cToolLists.get(listHandle); 
            tool = toolInfoList.get(Integer.valueOf(toolIndex)).cTool;            
            // A reservation is tried only when the tool's active state is 1. Otherwise the tool is
            // returned without being reserved.
            if (tool.cActiveState == 1) {
                if (tool.setToolReserved() != 0) {      //if it failed, return null
                    tool = null;
                }
            }
        }
        catch (Exception e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommBaseEthernetServiceProvider.ReserveTool", e);
        }
        
        MPLABCommException.LogFiner("MCSP:Ethernet: exit ReserveTool() " + (tool == null ? "null" : ""));
        return tool;
    }
         
    /** 
     * This function unblocks the tool for other callers and applications to use.\n
     * In all cases the tool is to be considered open for another caller upon return from this function
     * @param tool The tool to be released.\n
     *              Its use after this function clears up is unrecoverable
     * @return int result
     *   Code    :  Description
     *   < 0     : An error code, -166 for a null tool
     *   otherwise the result of clearing the reservation
     */
    @Override
    public synchronized int ReleaseTool(MPLABCommTool tool) {
        int result;
        
        MPLABCommException.LogFiner("MCSP:Ethernet: enter ReleaseTool() " + (tool == null ? "null" : tool.toString()));
        // -166 is returned for a null tool. Otherwise the result is whatever clearToolReserved
        // reports.
        result = -166;
        if (tool != null) {
            result = tool.clearToolReserved();
        }
        
        MPLABCommException.LogFiner("MCSP:Ethernet: exit ReleaseTool():" + result);
        return result;
    }
    
    /**
     * Function to cancel the device discovery which may take a long time
     * 
     * @return int 0 when the scan was cancelled, -175 when there is no Ethernet access
     */
    @Override
    public int cancelDeviceDiscovery() {
        // This only sets the cancel request on the access object. The scan reacts to it in its own
        // time.
        int result = -175;
        if (cEthernetAccess != null) {
            cEthernetAccess.setCancelNetworkScan();
            result = 0;
        }
        return result;
    }
    


    /** 
     * This function retrieves the CommTool object for use in activities with the caller 
     * @param listHandle The handle to the tool list for which the tool is a part
     * @param toolIndex The tool of interest identified by index
     * @param shareInfo share information identified by index
     * @return MPLABCommTool the tool when found and non-null
     */
    //<editor-fold defaultstate="collapsed" desc="implement MPLABCommServiceProviderInterface3">
    @Override
    public synchronized MPLABCommTool ReserveTool(int listHandle, int toolIndex, int shareInfo) {
        MPLABCommTool tool = null;
        Map<Integer,EthernetToolInfoObject> toolInfoList;

        MPLABCommException.LogFiner("MCSP:USB: enter ReserveTool(share) " + listHandle + "," + toolIndex + "," + shareInfo);
        try {
            toolInfoList = cToolLists.get(listHandle);
            tool = toolInfoList.get(Integer.valueOf(toolIndex)).cTool;
            // Same rule as the single-argument form: only a tool with active state 1 is reserved,
            // here with the share information.
            if (tool.cActiveState == 1) {
                if (tool.setToolReserved(shareInfo) != 0) {         //if it failed, return null
                    tool = null;
                }
            }
        }
        catch (Exception e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommBaseEthernetServiceProvider.ReserveTool(share)", e);
        }

        MPLABCommException.LogFiner("MCSP:USB: exit ReserveTool(share) " + (tool == null ? "null" : ""));
        return tool;
    }

    /**
     * This function will return the shared state of the tool.
     * @param listHandle The identifier for the tool list holding the tool of interest
     * @param toolIndex The index (see GetToolList) for the tool to set the shared state
     * @return Integer returning 0 to indicate not shared, and 1 otherwise
     */
    @Override
    public int getToolSharedState(int listHandle, int toolIndex) {
        int sharedState = 0;

        try {
            Map<Integer,EthernetToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            MPLABCommTool tool = toolInfoList.get(Integer.valueOf(toolIndex)).cTool;
            sharedState = tool.cShared;
        }
        catch (Exception e) {
            // Any failure to find the tool reads as not shared.
            sharedState = 0;        //default is not shared
        }

        return sharedState;
    }

    /**
     * This function will set the shared state of the tool.
     * @param listHandle The identifier for the tool list holding the tool of interest
     * @param toolIndex The index (see GetToolList) for the tool to set the shared state
     * @param shared The shared state to set to for a tool recorded in the list
     * @return Integer see error number list
     */
    @Override
    public int setToolSharedState(int listHandle, int toolIndex, int shared) {
        int sharedState, result = 0;

        // Any non-zero value is stored as 1, so the shared state is always 0 or 1.
        sharedState = shared == 0 ? 0 : 1;
        try {
            Map<Integer,EthernetToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            MPLABCommTool tool = toolInfoList.get(Integer.valueOf(toolIndex)).cTool;
            tool.cShared = sharedState;
        }
        catch (Exception e) {
            // -142 means the list or tool could not be found.
            result = -142;
        }

        return result;
    }
    //</editor-fold>
    
    
    /** 
     * This function retrieves the CommTool object for use in activities with the caller 
     * @param listHandle The handle to the tool list for which the tool is a part
     * @param parentToolIndex The tool of interest defined by its index
     * @param interfaceSelect The interface of interest defined by its index
     * @return MPLABCommTool returned when it is found and non-null
     */
    @Override
    public synchronized MPLABCommTool ReserveChildTool(int listHandle, int parentToolIndex, int interfaceSelect) {
        MPLABCommTool tool = null;                //the parent device to the sibling
        MPLABCommTool childTool = null;           //the child device to the parent
        Map<Integer,EthernetToolInfoObject> toolInfoList;
        MPLABCommToolChildAccessInterface cai;

        MPLABCommException.LogFiner("MCSP:Ethernet: enter ReserveChildTool()");
        try {
            toolInfoList = cToolLists.get(listHandle); 
            tool = toolInfoList.get(Integer.valueOf(parentToolIndex)).cTool;     //need to get parent from the list 
            // A parent holds at most one reserved child. A second request returns null until
            // ReleaseChildTool clears the link.
            if (tool.cChildToolReserved) {
                return null;
            }
            // A parent that does not offer child access gives null without an error.
            if (tool instanceof MPLABCommToolChildAccessInterface) {
                cai = (MPLABCommToolChildAccessInterface) tool;
                childTool = cai.getChildForInterface(interfaceSelect);
                // A child already opened elsewhere is refused without trying to reserve it.
                if (childTool.cDeviceOpened == 1) {
                    childTool = null;
                }
                else if (childTool.setToolReserved() != 0) {      //if it failed, return null
                    childTool = null;
                }
                // The link is recorded in both directions so ReleaseChildTool can reset the parent
                // from the child alone.
                if (childTool != null) {
                    tool.cChildToolReserved = true;
                    tool.cChildTool = childTool;
                    tool.cChildInterface = interfaceSelect;
                    childTool.cParentTool = tool;
                }
            }
        }
        catch (Exception e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommBaseEthernetServiceProvider.ReserveChildTool", e);
        }
        
        MPLABCommException.LogFiner("MCSP:Ethernet: exit ReserveChildTool() " + (tool == null ? "null" : ""));
        return childTool;
    }
    
    /** 
     * This function unblocks the tool for other callers and applications to use.\n
     * In all cases the tool is to be considered open for another caller upon return from this function
     * @param childTool The tool object to be released
     * @return int   Integer to indicate success (0 = success, <0 indicates failure)
     */
    @Override
    public synchronized int ReleaseChildTool(MPLABCommTool childTool) {
        int result;
        
        MPLABCommException.LogFiner("MCSP:Ethernet: enter ReleaseChildTool()");
        // The reservation is cleared before the parent link is undone. A child with no parent only
        // has its reservation cleared.
        result = childTool.clearToolReserved();
        if (childTool.cParentTool != null) {
            childTool.cParentTool.cChildToolReserved = false;
            childTool.cParentTool.cChildTool = null;
            // -1 marks "no child interface selected".
            childTool.cParentTool.cChildInterface = -1;
            childTool.cParentTool = null;
        }
        
        MPLABCommException.LogFiner("MCSP:Ethernet: exit ReleaseChildTool() " + result);
        return result;
    }

    /**
     * Get the transport information for the tool at hand, by index, indicated from GetToolList
     * @param spListHandle The handle to the tool list for which the tool is a part
     * @param spToolIndex The tool of interest identified by index
     * @return int Integer indicating state/information of the transport currently 
     * connected to the tool 
     */
    @Override
    public int getToolTransport(int spListHandle, int spToolIndex) {
        int result = -142;
        MPLABCommTool tool;

        try {
            Map<Integer,EthernetToolInfoObject> toolInfoList = cToolLists.get(spListHandle);
            tool = toolInfoList.get(Integer.valueOf(spToolIndex)).cTool;
            result = tool.GetStatus(6);           //transport  
        }
        catch (Exception e) {}
        
        return result;
    }
    
    /**
     * This function implements the TransportControl operation.
     * @param tp
     * @return Integer to indicate success (0 = success, <0 indicates failure)
     */
    @Override
    public int handleTransportControlRequest(TransportControl tp) {
        int result = -166;
        
        if (tp == null) {
            return result;
        }
        
        // Both known actions answer -145. Any other action keeps -166, the same code as a null
        // request.
        switch (tp.cAction) {
            case 1:
                result = -145;
                break;
            case 2:
                result = -145;
                break;
        }
        
        return result;
    }
    
    /**
     * This function implements the TransportControl operation.
     * @param tp
     * @return Integer indicating the status of the transport control object
     */
    @Override
    public int getStatusOfTransportControlRequest(TransportControl tp) {
        int result = -145;
        
        //not implemented at this point
        
        return result;
    }
    
    //This is a non-general interface, not to be used generally
    @Override
    public MPLABCommUSBAccess getUSBAccessor() {
        return null;
    }        
    //<editor-fold defaultstate="collapsed" desc="Interface MPLABCommSPVerInterface"> 

    /** 
     * Request the major version of the service provider 
     * with which communication will be established 
     * @return int 
     */
    @Override
    public int getMajorVersion () {
        return cMajorVersion;  
    }

    /** 
     * Request the minor version of the service provider 
     * with which communication will be established 
     * @return int
     */
    @Override
    public int getMinorVersion () {
        return cMinorVersion; 
    }
    //</editor-fold>
    
    
    //<editor-fold defaultstate="collapsed" desc="MPLABCommServiceProviderInterface4"> 
    /**
     * Attach prenotify, notify and Obs - uses the what to determine the 
     * list/tools the observers is attached to
     * @param who The observer
     * @param what null, or which lists to attach to
     * @return boolean true if the user is attached otherwise false
     */
    @Override
    public synchronized boolean Attach(Observer who, Object what) {
        boolean result;
        MPLABCommObserverMapEntry ome;
        
        if (who == null) {
            return false;
        }

        result = true;
        // An observer already attached keeps its first entry. Attaching it again with a different
        // selection changes nothing and still returns true.
        if (!cListenerMap.containsKey(who)) {
            ome = new MPLABCommObserverMapEntry(who);
            if ((what != null) && (what instanceof String)) {
                String wStr = (String) what;
                // The match is case-insensitive. Only pre-notify observers go into
                // cpnObserversList. Any other string becomes a list selection, and a non-string or
                // null what leaves the selection unset.
                wStr = wStr.toUpperCase();
                if (wStr.equals("PRENOTIFY")) {
                    ome.cListSelection = wStr;

                    if (!cpnObserversList.contains(who)) {
                        cpnObserversList.add(who);  //when attaching who
                    }
                }
                else {
                    ome.cListSelection = MPLABCommObserverMapEntry.getListSelection(0, (String) what, null); 
                }
            }
            cListenerMap.put(who, ome);
        }

        return result;          //return false on failure only
    }
    
    /**
     * Detach prenotify, notify and Obs
     * @param who The observer
     * @param what anything but specially null (probably just use null in practice, though)
     * @return boolean true if the user is successfully detached, otherwise false
     */
    @Override
    public synchronized boolean Detach(Observer who, Object what) {
        boolean result;
        
        if (who == null) {
            return false;
        }
        
        result = cListenerMap.containsKey(who);
        if (result) {
            cListenerMap.remove(who);
        }
        
        // Pre-notify membership is removed even when the observer was not in the listener map.
        if (cpnObserversList.contains(who)) {
            cpnObserversList.remove(who);      //when detaching who
        }
        
        return result;
    }
    
    /**
     * PreNotify
     * @param what The observer Object whose MPLABCommEventId are to be processed 
     */
    public synchronized void PreNotify(Object what) {        
        Map<Observer, MPLABCommObserverMapEntry> listenersMap;
        
        if (what == null) {
            return;
        }
        if (! (what instanceof MPLABCommEvent)) {
            return;
        }
        
        // Observers are walked over a copy of the map, so an Attach or Detach made from inside a
        // callback does not disturb this loop.
        listenersMap = new HashMap<Observer, MPLABCommObserverMapEntry>(cListenerMap);
        Set<Observer> observers = listenersMap.keySet();
        for (Observer pnob : observers) {
            if (cpnObserversList.contains(pnob)) {
                MPLABCommException.LogFiner("ESPNotify-pre: " + pnob.toString() 
                                        + ", " + (what == null ? "null" : what.toString()));
                pnob.Update(what);                      //notify through the prenotify channel
            }
            // There is a 50 ms pause after every observer, whether or not it was called. With 10
            // observers each pre-notify takes at least half a second, and the provider lock is
            // held the whole time.
            try {
                Thread.sleep(50);
            }
            catch (Exception ex) {}
        }
    }
    
    
    /**
     * Notify the subscribers or attached Observers by making a copy of the 
     * listenerMap to the Thread
     * @param what The observer Object whose MPLABCommEventId are to be processed 
     */
    @Override
    public synchronized void Notify(Object what) {
        
        if (what == null) {
            return;
        }
        if (! (what instanceof MPLABCommEvent)) {
            return;
        }
        
        // Delivery to normal observers is asynchronous. The event is queued, and a single worker
        // thread, started when none is running, drains it.
        cMPLABCommEventList.add(what);            //put what into the list and notify
        if (cMPLABCommEventThread == null || cCancelEventThread) {
            cCancelEventThread = false;
            cMPLABCommEventThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() { 
                        MPLABCommEvent eWhat; 
                        // The worker polls every 50 ms and handles at most one event per poll. It
                        // exits when cCancelEventThread is set or a newer worker has replaced it.
                        while (! cCancelEventThread && Thread.currentThread() == cMPLABCommEventThread) {
                            eWhat = pollEvent();
                            if (eWhat != null) {
                                Map<Integer, ArrayList<String>> listAndIPAddressMap = 
                                                                    new HashMap<>(cListAndIPAddressList); 
                                Map<Observer, MPLABCommObserverMapEntry> listenersMap = 
                                                                    new HashMap<>(cListenerMap);
                                Set<Observer> observers = listenersMap.keySet();
                                for (Observer ob : observers) {
                                    // Pre-notify observers are skipped here; they already got the
                                    // event in PreNotify.
                                    if (! cpnObserversList.contains(ob)) {            //contains Observers other than those wanting the pre-notify
                                        String obStr = listenersMap.get(ob).cListSelection;
                                        if (obStr != null) {
                                            Set<Integer> vmp = listAndIPAddressMap.keySet();
                                            for (int h : vmp) {
                                                if ((h == eWhat.ListHandle) &&
                                                        listAndIPAddressMap.get(h).equals(obStr)) { 
                                                    MPLABCommException.LogFiner("ESPNotify-norm1: " 
                                                                            + ob.toString() 
                                                                            + ", " + (obStr == null ? "null" : obStr));
                                                    ob.Update(eWhat);
                                                    break;
                                                }
                                            }
                                        }
                                        else {
                                            MPLABCommException.LogFiner("ESPNotify-norm2: " + ob.toString()); 
                                            ob.Update(eWhat);
                                        }
                                    }
                                }
                            }
                            try {
                                Thread.sleep(50);
                            }
                            catch (Exception ex) {}
                        }
                    }
                }
            );
            cMPLABCommEventThread.start();
        }
    }
    //</editor-fold>

    private synchronized MPLABCommEvent pollEvent() {
        return (MPLABCommEvent) cMPLABCommEventList.poll();
    }

    /**
     * Get the EthernetAccess Object for other objects to have access
     * @return MPLABCommEthernetAccess
     */
    public MPLABCommEthernetAccess getEthernetAccess() {
        return cEthernetAccess;
    }

    /**
     * This splits src on the literal text del, unlike String.split, which takes a regular
     * expression. For example, ("a,,b,", ",", false, true) gives ["a", "", "b"].
     */
    public String[] SplitString(String src, String del, boolean addLeading, boolean ignoreTrailing)
    {
        int s, e, n, i;
        String t;
        String[] sv = null;
        ArrayList<String> sa;

        sa = new ArrayList<String>();

        for (s = 0; (e = src.indexOf(del, s)) != -1; s = e + del.length()) {
            if (e == s) {
                // An empty field at the very start is kept only with addLeading. For example, ",a"
                // gives ["", "a"] with it and ["a"] without. Empty fields in the middle are always
                // kept.
                if ((e == 0) && addLeading) {
                    sa.add("");
                } else if (e != 0) {
                    sa.add("");
                }
            } else {
                sa.add(src.substring(s, e));
            }
        }
        t = src.substring(s);
        // The tail after the last delimiter is added unless it is empty and ignoreTrailing is set.
        // So "a," gives ["a", ""] when ignoreTrailing is false.
        if ((t.length() != 0) || ((t.length() == 0) && !ignoreTrailing)) {
            sa.add(t);
        }

        // Null rather than an empty array when no field was collected, for example for an empty
        // src with ignoreTrailing set.
        if ((n = sa.size()) > 0) {
            sv = new String[n];

            i = 0;
            for (String st : sa) {
                sv[i] = st;
                ++i;
            }

        }

        return sv;
    }


}

package com.microchip.mplab.comm;

import com.microchip.mplab.comm.usb.ToolChangeNotifier;
import com.microchip.mplab.comm.usb.ToolInfoObject;
import com.microchip.mplab.libs.namedannotations.CommProvider;
import com.microchip.mplab.libs.shared.state.services.ToolReservationManager;
import com.microchip.mplab.util.observers.Observer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

/**
 * USB-communication service provider class for MPLAB communication library
 *
 */
@ServiceProvider(service = MPLABCommServiceProviderInterface.class)
public class MPLABCommUSBServiceProvider implements CommProvider, MPLABCommServiceProviderInterface,
        MPLABCommSPVerInterface, MPLABCommServiceProviderInterface2, MPLABCommServiceProviderInterface3,
        MPLABCommServiceProviderInterface4 {

    private final static Logger LOGGER = Logger.getLogger(MPLABCommUSBServiceProvider.class.getName());

    final private int cMajorVersion, cMinorVersion;
    final private MPLABCommUSBAccess cUsbAccess;
    final private AtomicInteger cUsbSession;

    private final Queue<MPLABCommUSBAccessInterface.BusChangeCallback.BusChangeEvent> busChangeQueue = new ConcurrentLinkedQueue<>();
    private final ScheduledExecutorService busNotifierService = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> busNotifier;
    /**
     * This maps a list handle to its tools, keyed by tool index starting at 0.
     */
    private final Map<Integer, Map<Integer, ToolInfoObject>> cToolLists = new ConcurrentHashMap<>();

    /*
    vidToInterfaceHandling map:
     listHandle, vidToInterfaceHandling, where
       vidToInterfaceHandling: vid, interfaceHandle
       (interfaceHandle: 0 filtered on interface, !0 not filtered)
    */
    private final Map<Integer, Map<Integer, Integer>> cVidToInterfaceHandler = new ConcurrentHashMap<>();
    /*
    newToolListFormat map:
     listHandle, newFormat
       (newFormat:  true: new format, false: old format)
    */
    private final Map<Integer, Boolean> cNewFormatMap = new ConcurrentHashMap<>();

    /**
     * The listener map is static, so observers attached through any provider instance receive
     * events from all of them.
     */
    private static final Map<Observer, MPLABCommObserverMapEntry> cListenerMap = new ConcurrentHashMap<>();

    private final List<Observer> cpnObserversList = new CopyOnWriteArrayList<>();

    private final List<Object> cMPLABCommEventList = new CopyOnWriteArrayList<>();

    private final Map<Integer, Set<String>> cachedToolDescriptions = new ConcurrentHashMap<>();

    private final Map<String, Integer> cToolStatus = new ConcurrentHashMap<String, Integer>();

    private ToolReservationManager toolReservationManager;
    private ToolChangeNotifier notifier;
    private UsbChangeHandler usbChangeHandler;

    /**
     * constructor.
     */
    public MPLABCommUSBServiceProvider() {

        finer(() -> "MPLABCommUSBServiceProvider constructor:");
        MPLABCommException.logCallStack();
        ArrayList<Integer> verList = MPLABCommVersionHandler.getServiceProviderLibraryWorkingVersionList(1,-1);
        cMajorVersion = verList.get(0);
        cMinorVersion = verList.get(1);

        cUsbAccess = new MPLABCommUSBAccess(); // USB Access-Link-Layer

        MplabcommLibLoader accessLinkLoader = loadLibraries();
        String usbAccessLink = accessLinkLoader.getTargetLibraryName();
        // A negative value from USB_Initialize marks a failed session. CreateToolList and Release
        // check for it.
        cUsbSession = new AtomicInteger(cUsbAccess.USB_Initialize(usbAccessLink));
        usbChangeHandler = new UsbChangeHandler(this);
        // Bus change events from the access layer reach this provider through UsbChangeHandler.
        usbChangeHandler.bindCallback(cUsbAccess::USB_RegisterBusChangeCallback);
        notifier = new ToolChangeNotifier(this);
    }

     /**
      * This constructor registers no bus change callback, so tool lists here only change through
      * explicit update calls.
      */
     MPLABCommUSBServiceProvider(MPLABCommUSBAccess access) {
        // constructor with an externally supplied USB access layer; no libraries are loaded
        cUsbAccess = access;
        ArrayList<Integer> verList = MPLABCommVersionHandler.getServiceProviderLibraryWorkingVersionList(1, -1);
        cMajorVersion = verList.get(0);
        cMinorVersion = verList.get(1);
        // The session starts at 0, which counts as valid in CreateToolList and Release.
        cUsbSession = new AtomicInteger();
        notifier = new ToolChangeNotifier(this);
    }
    
    final MplabcommLibLoader loadLibraries() throws MPLABCommException {
        List<String> libUsbRequiredLibs = new ArrayList<>();
        // OS type 2 is the one that needs libusb loaded along with the access link library.
        if(MPLABCommVersionHandler.findOSType() == 2) {
            // macOS: libusb has to be loaded together with the access link library
            libUsbRequiredLibs.add("libusb-1.0.0.dylib");
        }
        MplabcommLibLoader accessLinkLoader = new MplabcommLibLoader("USBAccessLink", cMajorVersion, cMinorVersion, -1, libUsbRequiredLibs.toArray(new String[0]));
        // A failed load throws, so the constructor never finishes without a loaded access link.
        if (!accessLinkLoader.load())
        {
            MPLABCommException.LogSevere("Could not load " + accessLinkLoader.toString());
            throw new MPLABCommException("Could not load USB libraries: " + accessLinkLoader.toString());
        }
        return accessLinkLoader;
    }

    /**
     *
     * @return - provider name
     */
    @Override
    public String GetProviderName() {
        return "MPLABCommUSB";
    }//end GetProviderName()

    /**
     *
     * @param host - not used
     * 
     * @param selection - tool selection string, parsed by ToolListParameters
     *
     * @param subselection - optional subselection string, parsed by ToolListParameters
     * @param alternatePortFile  - not used
     * @return toolList handle or error code; an existing handle is returned if a list
     *         with the same VID interface handling already exists
     */
    @Override
    public int CreateToolList(String host, String selection, String subselection, String alternatePortFile) {
        fine(() -> "CreateToolList selection:"+selection+"; subselection:"+subselection);
        int usbSession = cUsbSession.get();
        if (usbSession < 0) {//err: USB init failed
            MPLABCommException.LogFatalWarning("MCSP:USB: USB library initialization failed");
            return usbSession;
        }
        //parse selection param and set vidList parameters
        ToolListParameters params = new ToolListParameters();
        int retCode = params.parseParameters(selection, subselection);
        if( retCode != 0) { // parsing parameters returned error
            MPLABCommException.LogWarning("MCSP:USB:CreateToolList parameters parsing failed");
            return retCode;
        }
        fine(()->"MCSP:USB: enter CreateToolList(); vidList:"+ Arrays.toString(params.vidList) + "; newFormat:" + params.newFormat);
        // A list that was already built with the same VID interface handling is reused instead of
        // asking the access layer for another device list.
        int foundListHandle = params.findSameVidTolerance(cVidToInterfaceHandler);
        if( foundListHandle >= 0) { //same USB_CreateDeviceList2 params found
            // return this list handle
            return foundListHandle;
        }

        // the device list is always built for the fixed VIDs 0x3EB and 0x4D8, not for params.vidList
        int[] hack_vidList = new int[]{0x3EB,0x4D8};

        // build deviceList, no same USB_CreateDeviceList2 params found
        int listHandle = cUsbAccess.USB_CreateDeviceList2(usbSession, hack_vidList);

        fine(()->"MCSP:USB: CreateToolList() after USB_CreateDeviceList2; listHandle="+listHandle);
        if (listHandle >= 0) {
            //put vidInterfaceHandling and newFormat to caches
            cVidToInterfaceHandler.put(listHandle, params.vidTolerance);
            cNewFormatMap.put(listHandle, params.newFormat);
            String[] toolDescriptions = cUsbAccess.USB_GetDeviceList(listHandle);
            Map<Integer, ToolInfoObject> toolInfoList = new HashMap<>();
            // Keys start at 0 and increase by one. A descriptor that fails to parse does not use
            // up a key, so the keys stay contiguous. GetToolCount, GetToolList and the companion
            // lookups depend on this, because they stop at the first missing key.
            int key = 0;
            for (String toolDescriptor : toolDescriptions) {
                ToolInfoObject toolInfo;
                try {
                    toolInfo = ToolInfoObject.BuildFromToolDescriptor(listHandle, toolDescriptor, params.vidTolerance, params.newFormat);
                } catch (Exception e) {
                    MPLABCommException.LogWarning("MCSP:USB: CreateToolList() error in parsing toolDescriptor:"+toolDescriptor+"; listHandle="+listHandle);
                    continue;
                }
                //set references, indices and state in the tool info object
                toolInfo.cCommServiceProvider = this;
                toolInfo.cToolIndex = key;
                toolInfo.cTool = new MPLABCommUSBTool(listHandle, key, this, cUsbAccess);
                toolInfo.cTool.SetStatus(0, toolInfo.cState);
                // cache the tool state
                cToolStatus.put(toolDescriptor.substring(1),toolInfo.cState);

                final int n = key;
                fine(()->"MCSP:USB: CreateToolList: toolInfoList.put toolInfo, key: " , toolInfo.cFullDescription2, n);
                toolInfoList.put(key, toolInfo);
                key += 1;
            }
            cToolLists.put(listHandle, toolInfoList);
        }
        else if( usbSession < 0) { //err: USB init failed
            return usbSession;
            //other errs: USB_CreateDeviceList2 returned invalid listHandle or failed
        }
        fine(()->"MCSP:USB: exit CreateToolList()",listHandle);
        return listHandle;
    }//end CreateToolList

    /**
     *
     * @param listId - unused
     * @return 0; use Notify interface instead. 
     */
    @Override
    public int UpdateToolList(int listId) {
        // The "EXCLUDE" action suppresses notifications during this refresh.
        UpdateToolList("EXCLUDE");
        return 0; // use Notify interface instead.
    }//end UpdateToolList(int)
    
    public void UpdateToolList(String hotplugAction) {
        boolean excludeNotify = false;
        final String printNote = hotplugAction;
        finer(()-> "MCSP:USB: enter UpdateToolList1: "+printNote);
        if( hotplugAction.equals("EXCLUDE") ) {
            excludeNotify = true;
        }
        for (int listHandle : cToolLists.keySet()) {
            UpdateToolListForHandle(listHandle, excludeNotify);
        }
    }

    public void UpdateToolListForHandle(int listHandle, boolean excludeNotifies) {
        final boolean printExcludeNotifies = excludeNotifies;
        fine(()->"MCSP:USB: enter UpdateToolListForHandle; listHandle= " + listHandle + "; excludeNotifies:" + printExcludeNotifies);
        String[] toolDescriptions;
        toolDescriptions = getToolDescriptionsForList(listHandle);

        // An empty or null device list leaves cached tools and their states unchanged.
        if (null == toolDescriptions || toolDescriptions.length == 0) { // err: no tools
            finer(()->"MCSP:USB: USB tools not found");
            return;
        }

        if (!hasToolChanges(listHandle, toolDescriptions)) {
            // Ignore hotplug event when no tool changes have occurred.
            return;
        }

        Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);
        // Every tool is marked changed first. updateToolInfo then sets cChanged back to false for
        // tools whose state and family status are unchanged. Tools that no longer appear in the
        // descriptor list stay marked, so the notifier still reports them.
        toolInfoList.values().forEach(tO -> tO.cChanged = true);

        Map<Integer, Integer> vidToInterface = getVidToInterface(listHandle);

        for (String toolStr : toolDescriptions) {
            evaluateToolDescriptorChange(listHandle, toolStr);
        }//end for
        finer(()->"MCSP:USB: examine tool list");

        // Set the notifier state for this change
        notifier.configure(excludeNotifies, vidToInterface, listHandle);
        notifier.notifyForChangedToolsInList(toolInfoList);

        fine(()->"MCSP:USB: exit UpdateToolListForHandle()");
    }

    void evaluateToolDescriptorChange(int listHandle, String toolDescriptorStr) {

        Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);
        Map<Integer, Integer> vidToInterface = getVidToInterface(listHandle);
        ToolInfoObject update;
        String toolDescriptor = toolDescriptorStr;

        try {// build toolInfo from a new tool descriptor
            update = ToolInfoObject.BuildFromToolDescriptor(listHandle, toolDescriptorStr, vidToInterface, cNewFormatMap.get(listHandle));
        } catch (Exception e) {//err: toolInfoList entries parsing
            MPLABCommException.LogWarning("MCSP:USB: USB_UpdateDeviceList error in parsing tool descriptor:" + toolDescriptorStr);
            return;
        }
        final String printToolDesc = toolDescriptor;
        finer(()->"MCSP:USB: toolDescriptor: "+printToolDesc);

        // The status cache is updated for every parsed descriptor, even when the tool itself is
        // unchanged.
        cToolStatus.put(toolDescriptorStr.substring(1),update.cState);

        update.cCommServiceProvider = this;
        int toolIndex = 0;
        ToolInfoObject prev;
        // This walks keys upward from 0 and stops at the first tool with the same
        // cFullDescription2 or at the first empty key. A known tool keeps its index, and a new
        // tool takes the next free slot. For example, with keys 0..2 filled and no match,
        // toolIndex ends at 3.
        while (((prev = toolInfoList.get(toolIndex)) != null) &&
                !update.cFullDescription2.equals(prev.cFullDescription2))
            toolIndex += 1;

        //notify if changed
        updateToolInfo(listHandle, toolIndex, toolDescriptorStr);
    }//end of evaluateToolDescriptorChange()

    void notifyToolChange(int listHandle, int toolIndex, String updateNativeToolDescriptor) {
        if (updateToolInfo(listHandle, toolIndex, updateNativeToolDescriptor)) {
            Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            Map<Integer, Integer> vidToInterface = getVidToInterface(listHandle);
            notifier.configure(false, vidToInterface, listHandle);
            notifier.notifyForChangedToolsInList(toolInfoList);
        }
    }

    boolean updateToolInfo(int listHandle, int toolIndex, String updateNativeToolDescriptor) {

        Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);
        Map<Integer, Integer> vidToInterface = getVidToInterface(listHandle);
        ToolInfoObject update;
        try {// build toolInfo from new tool descriptor
            update = ToolInfoObject.BuildFromToolDescriptor(listHandle, updateNativeToolDescriptor, vidToInterface, cNewFormatMap.get(listHandle));
        } catch (Exception e) {//err: toolInfoList entries parsing
            MPLABCommException.LogWarning("MCSP:USB: USB_UpdateDeviceList error in parsing tool descriptor:" + updateNativeToolDescriptor);
            return false;
        }
        ToolInfoObject prev;
        boolean toolChanged = false;
        if (((prev = toolInfoList.get(toolIndex)) != null) &&
                (update.cFullDescription2.equals(prev.cFullDescription2))) {
            finer(()->"MCSP:USB: tool is in list");

            // A tool is treated as changed only when its state or family status differs.
            if ((prev.cState == update.cState) && (prev.cFamilyStatus == update.cFamilyStatus)) {
                // tool is in list - situation not changed
                prev.cChanged = false;
            } else {
                // status changed:plugged
                // status changed:removed
                // check for serialNumber for Pickit5 tool with Trace interface
                if (update.cState == 1) {
                    // status changed:plugged
                    fine(()->"MCSP:USB:  status changed: plugged");
                    ToolInfoObject parent = findParentTool(toolInfoList, update);
                    // Plugging in a non-trace child marks its parent as changed, so listeners also
                    // see the parent again. A trace companion does not re-flag the parent.
                    if (null != parent && !update.cSerialNumber.contains("_TRACE")) {
                        parent.cChanged = true;
                    }
                } else {
                    unplugToolInfoState(prev);
                }

                // continue to notify Plugged and Unplugged and Unknown
                prev.cState = update.cState;
                prev.cChanged = true;
                if (prev.cFamilyStatus != update.cFamilyStatus) {
                    prev.cFamilyStatus = update.cFamilyStatus;
                    LOGGER.log(Level.FINE, "cFamilyStatus {0} updatedFor {1}", new Object[] { prev.cFamilyStatus, prev.cFullDescription2 });
                }
                toolChanged = true;
            }
        } else if (prev == null) {// new tool - not on the tool list
            finer(()->"MCSP:USB: cDescription, new: " ,update.cDescription,toolIndex);
            update.cToolIndex = toolIndex;
            update.cTool = new MPLABCommUSBTool(listHandle, toolIndex, this, cUsbAccess);
            update.cChanged = true;

            update.cTool.SetStatus(0, update.cState);

            // new tool added - check for serialNumber for Pickit5 tool with Trace interface
            if (update.cState == 1) {
                ToolInfoObject parent = findParentTool(toolInfoList, update);
                if (null != parent && !update.cSerialNumber.contains("_TRACE")) {
                    parent.cChanged = true;
                }
            }

            finer(()->"MCSP:USB: checking SN for share");
            // take the shared state from the first tool in the list
            for (ToolInfoObject tob : cToolLists.get(listHandle).values()) {
                update.cTool.cShared = tob.cTool.cShared;
                finer(()->"MCSP:USB: SN for ","cSerialNumber: ",update.cSerialNumber, "cShared: ", update.cTool.cShared);
                break;
            }

            // put the new tool in the toolInfoList
            toolInfoList.put(toolIndex, update);
            // The put puts the same map back into cToolLists and has no effect.
            cToolLists.put(listHandle, toolInfoList);
            toolChanged = true;
        }

        return toolChanged;
    }

    void unplugToolInfoState(ToolInfoObject toolInfoCached) {
        // status changed: removed
        fine(()->"MCSP:USB: status changed: removed");

        // Only a result of -120 from disconnectOnRemove leads to an explicit Disconnect. Other
        // results leave the connection as it is.
        if (toolInfoCached.cTool.disconnectOnRemove(0) == MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED)
            toolInfoCached.cTool.Disconnect();

        // A reserved child is released when its parent is unplugged, so the parent's link to the
        // child is cleared along with it.
        if (toolInfoCached.cTool.cChildToolReserved &&
                (null != toolInfoCached.cTool.cChildTool)  ) {
            ReleaseChildTool(toolInfoCached.cTool.cChildTool);
        }
    }

    void setToolChangeNotifier(ToolChangeNotifier notifier) {
       this.notifier = notifier;
    }

    /**
     * The cache is replaced with the current set before the comparison, so every call consumes the
     * previous snapshot. Only descriptors that were not in the previous set count as a change. A
     * list that only lost entries returns false.
     */
    boolean hasToolChanges(int listHandle, String[] toolDescriptions) {
        Set<String> prevTools = cachedToolDescriptions.get(listHandle);
        Set<String> currentTools = new HashSet<>(Arrays.asList(toolDescriptions));
        cachedToolDescriptions.put(listHandle, currentTools);


        if (prevTools == null) {
            // First time checking changes - so there are evidently changes.
            return true;
        }

        // The result is the set difference current minus previous. For example, previous {A,B} and
        // current {B,C} gives {C}, which means changed.
        Set<String> changedTools = new HashSet<>(currentTools);
        changedTools.removeAll(prevTools);

        return !changedTools.isEmpty();
    }

    Map<Integer, Integer> getVidToInterface(int listHandle) {
        Map<Integer, Integer> vidToInterface;
        // This returns null for handles created outside CreateToolList. notifyAllDevicesUnplugged
        // stops in that case.
        if( cVidToInterfaceHandler.containsKey(listHandle) ){
            vidToInterface = cVidToInterfaceHandler.get(listHandle);
        }
        else {
            vidToInterface = null;
        }
        return vidToInterface;
    }
    // check parent for if a companion (trace) tool is present
    public boolean checkSetCompanionToolFromParent(ToolInfoObject parentTool, int listHandle, int parentToolIndex) {

        boolean isParentLinked = false;
        Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);
        ToolInfoObject toolInfo;
        int subkey = 0;
        while ((toolInfo = toolInfoList.get(subkey)) != null) {
            // A trace tool's serial number is the parent's serial number followed by "_TRACE". For
            // example, "ABC_TRACE" is cut to "ABC" and compared with the parent.
            if (toolInfo.cSerialNumber.contains("_TRACE")) {
                int ti = toolInfo.cSerialNumber.indexOf("_TRACE");
                String ctsn = toolInfo.cSerialNumber.substring(0, ti);
                if  (parentTool.cSerialNumber.equals(ctsn)) {
                    // An existing trace link is never overwritten. The first trace tool found
                    // stays attached to the parent.
                    if (null == parentTool.cTraceTool) {
                        parentTool.cTraceTool = toolInfo.cTool;
                        parentTool.cTraceToolIndex = subkey;
                        toolInfoList.put(parentToolIndex, parentTool);
                    }
                    isParentLinked = true;
                    break;
                }
            }
            subkey += 1;
        }
        return isParentLinked;
    }

    // check trace if a companion parent is present
    public boolean checkSetCompanionToolFromTrace(ToolInfoObject traceTool, int listHandle, int traceToolIndex) {

        boolean isCompanionTool = false;
        // Any tool whose serial number contains "_TRACE" is reported as a companion, even if no
        // parent for it is found. GetToolList then leaves it out either way.
        if (traceTool.cSerialNumber.contains("_TRACE")) {
            isCompanionTool = true;
            Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);

            int ti = traceTool.cSerialNumber.indexOf("_TRACE");
            String ctsn = traceTool.cSerialNumber.substring(0, ti);
            ToolInfoObject toolInfo;
            int subkey = 0;
            while ((toolInfo = toolInfoList.get(subkey)) != null) {
                if (toolInfo.cSerialNumber.equals(ctsn)) {
                    if (null == toolInfo.cTraceTool) {
                        toolInfo.cTraceTool = traceTool.cTool;
                        toolInfo.cTraceToolIndex = traceToolIndex;
                        toolInfoList.put(subkey, toolInfo);
                        cToolLists.put(listHandle, toolInfoList);
                    }
                    break;
                }
                subkey += 1;
            }
        }
        return isCompanionTool;
    }

    /**
     *
     * @param listHandle -int identification number of tool list to be released
     * @return error or success code
     */
    @Override
    public int ReleaseToolList(int listHandle){
        finer(() -> "MCSP:USB: enter ReleaseToolList()");

        // Listeners are told that every tool is unplugged before the devices are closed and the
        // native list is released.
        notifyAllDevicesUnplugged(listHandle);
        closeDevicesInList(listHandle);

        int retCode = cUsbAccess.USB_ReleaseDeviceList(listHandle);
        finer(() -> "MCSP:USB: exit ReleaseToolList()");
        return retCode;
    }

    /**
     * Notify for all USB devices in list with passed listHandle that they're unplugged
     * @param listHandle -int identification number of tool list to be released
     */
    void notifyAllDevicesUnplugged(int listHandle) {
        Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);
        if (toolInfoList == null) {
            MPLABCommException.LogInfo("toolInfoList was null for " + listHandle);
            return;
        }
        // Every tool is forced to state 0 and marked changed, so the notifier reports each one as
        // removed.
        toolInfoList.values().forEach(t -> {
            t.cState = 0;
            t.cChanged = true;
        });
        Map<Integer, Integer> vidToInterface = getVidToInterface(listHandle);
        if (vidToInterface == null) {
            MPLABCommException.LogInfo("vidToInterface was null for " + listHandle);
            return;
        }

        notifier.configure(false, vidToInterface, listHandle);
        notifier.notifyForChangedToolsInList(toolInfoList);
    }

    /**
     * Close all USB devices in a tool list
     * @param listHandle -int identification number of tool list to be released
     */
    void closeDevicesInList(int listHandle) {
        Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);

        if (toolInfoList == null) {
            MPLABCommException.LogInfo("toolInfoList was null for " + listHandle);
            return;
        }

        toolInfoList.values().forEach(t -> {
            // Entries without a tool object are skipped. A failed Disconnect is only logged, and
            // the remaining devices are still closed.
            if(t != null && t.cTool != null) {
                int closeDevResult = t.cTool.Disconnect();

                if (closeDevResult != 0) {
                    MPLABCommException.LogInfo("Failed to disconnect device " + t.cIndex + " in list " + listHandle);
                }
            }
        });
    }

    /**
     *
     * @param listHandle  - list identification number for which the number of tools is obtained
     * @return number of tools on a list
     */
    @Override
    public int GetToolCount(int listHandle) {

        Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);
        // Iterate on toolInfoList to filter out tool with serial number containing "_TRACE".
        ToolInfoObject toolInfo;
        int count = 0;
        int key = 0;
        // The count stops at the first missing key, so only tools at contiguous indices from 0 are
        // counted. Tools filtered on their interface and trace companions are skipped but do not
        // end the loop.
        while ((toolInfo = toolInfoList.get(key)) != null) {

            boolean countTheTool = true;

            if( cVidToInterfaceHandler.containsKey(listHandle) ) {
                Map<Integer, Integer> vidInterface = cVidToInterfaceHandler.get(listHandle);
                if ((vidInterface).containsKey(toolInfo.cVid)) {
                    int interfaceHandling = vidInterface.get(toolInfo.cVid);
                    // An interfaceHandling of 0 means the list filters on interface. Only family
                    // status 0 or 1 is counted then; every other status is dropped.
                    if (( interfaceHandling == 0) &&
                            !((toolInfo.cFamilyStatus == 0) || (toolInfo.cFamilyStatus == 1))) {
                        countTheTool = false;
                    }
                }
            }

            if( !countTheTool) {
                key+=1;
                continue;
            }

            if (toolInfo.cSerialNumber.contains("_TRACE")) {
                key += 1;
                continue;
            }
            else {
                count += 1;
                key += 1;
            }
        }
        return count;
    } //end GetToolCount()

    /**
     * Close provider connections
     * @return -int return code
     */
    @Override
    public int Release() {
        int result;
        int usbSession = cUsbSession.get();
        // A negative session means USB_Initialize failed or Release already ran.
        if( usbSession >= 0) {
            result = cUsbAccess.USB_Release(usbSession);
            if (result < 0) { // error
                MPLABCommException.LogInfo("Error on USB_Release: " + result);
            }
            try {
                if (toolReservationManager != null)
                    toolReservationManager.close();
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            }
            // Marking the session as -1 makes later Release calls return -1 without touching USB
            // again. It also makes CreateToolList return -1 from then on.
            cUsbSession.set(-1);
        } else {
            return -1;
        }
        return result;
    }

    /**
     *
     * @param listHandle - int identification number of tool list for which tool names are obtained
     * @return Map of tool indexes associated with Strings of full tool descriptions. Index in the Map
     *      starts with 0. Only plugged tools are listed; tools filtered on their interface and
     *      trace companion tools are left out. The new format description is used if the list
     *      was created with the new format.
     */
    @Override
    public Map<Integer,String> GetToolList(int listHandle) {
        finer(()-> "USBSP: GetToolList; listHandle:" + listHandle);
        Map<Integer, String> nameMap = new HashMap<>();

        Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);

        if ( null == toolInfoList || toolInfoList.isEmpty() )  {
            return nameMap;
        }

        ToolInfoObject t;
        int key = 0;
        while ((t = toolInfoList.get(key)) != null) {

            boolean doNotListTheTool = false;

            if( cVidToInterfaceHandler.containsKey(listHandle) ) {
                Map<Integer, Integer> vidInterface = cVidToInterfaceHandler.get(listHandle);

                if ((vidInterface).containsKey(t.cVid)) {
                    int interfaceHandling = vidInterface.get(t.cVid);
                    // zero is to be filtered on interface
                    if ((interfaceHandling == 0) &&
                            !((t.cFamilyStatus == 0) || (t.cFamilyStatus == 1))) {
                        doNotListTheTool = true;
                    }
                }
            }

            // Only tools in state 1 are listed. Unplugged tools keep their index but are left out,
            // so the returned map's keys can have gaps.
            if( !(t.cState == 1)) {
                doNotListTheTool = true;
            }

            if( doNotListTheTool) {
                key+=1;
                continue;
            }

            // if a companion tool is present
            // it is listed on the parent tool
            doNotListTheTool = checkSetCompanionToolFromTrace(t,listHandle,key);
            if( doNotListTheTool) {
                key+=1;
                continue;
            }
            //check newToolListFormat cache
            if( cNewFormatMap.get(listHandle) )
                nameMap.put(key, t.cFullDescription2);
            else
                nameMap.put(key, t.cFullDescription);
            key+=1;
        }

        return nameMap;
    }//end GetToolList(int)
    
    /**
     *
     * @param listHandle - int identification number of tool list
     * @param toolIndex -int tool index
     * @param friendlyName -String friendly name to be added
     * @return error or success code
     */
    @Override
    public int SetFriendlyName(int listHandle, int toolIndex, String friendlyName) { 
        int result = 0;
        try { 
            // try block begins
            Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            toolInfoList.get(toolIndex).cFriendlyName=friendlyName;
        } catch (Exception e) {
            // -114 reports an unknown handle or index as well as any other failure while setting
            // the name.
            result = -114;
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommUSBServiceProvider.SetFriendlyName", e);
        }
        return result;
    } // end SetFriendlyName

    /**
     *
     * @param listHandle - int identification number of tool list
     * @param toolIndex -int tool index
     * @return - friendly name to be added as String object
     */
    @Override
    public String GetFriendlyName(int listHandle, int toolIndex){
        String friendlyName = null;
        try {
            Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            friendlyName = toolInfoList.get(toolIndex).cFriendlyName;
        } catch (Exception e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommUSBServiceProvider.GetFriendlyName", e);
        }
        return friendlyName;
    }//end GetFriendlyName
    
    /**
     *
     * @param listHandle - int identification number of tool list
     * @param toolIndex -int tool index
     * @param selection - definition of the type of the returned information
     * @return - can return:
     *                       selection = 0 -> returns tool description String;
     *                       selection = 1 -> returns full tool description String;
     *                       selection = 2 -> returns serial number String;
     *                       selection = 3 -> returns friendly name String;
     *                       selection = 4 -> returns PID/serial number String;
     *                       selection = 5 -> returns major/minor version String;
     *                       selection = 6 -> returns alternative full tool description String (new format only)
     *                   null if anything goes wrong
     */
    @Override
    public String GetToolInfo(int listHandle,int toolIndex,int selection){
        finer(()-> "USBSP: GetToolInfo; listHandle:" + listHandle + "; toolIndex:" + toolIndex + "; selection:" + selection);
        String info = null;
        try {
            Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            switch (selection) {
                case 0:
                    info = toolInfoList.get(toolIndex).cDescription;
                    break;
                case 1:
                    // Selections 1 and 6 depend on the format the list was created with.
                    // Old-format lists return cFullDescription for both.
                    if (cNewFormatMap.get(listHandle))
                        info = toolInfoList.get(toolIndex).cFullDescription2;
                    else
                        info = toolInfoList.get(toolIndex).cFullDescription;
                    break;
                case 2:
                    info = toolInfoList.get(toolIndex).cSerialNumber;
                    break;
                case 3:
                    info = toolInfoList.get(toolIndex).cFriendlyName;
                    break;
                case 4:
                    info = toolInfoList.get(toolIndex).cPidSn;
                    break;
                case 5:
                    info = toolInfoList.get(toolIndex).cMajMin;
                    break;
                case 6:
                    if (cNewFormatMap.get(listHandle))
                        info = toolInfoList.get(toolIndex).cFullDescription3;
                    else
                        info = toolInfoList.get(toolIndex).cFullDescription;
                    break;
            }//end switch(selection)
        } catch (Exception e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommUSBServiceProvider.GetToolInfo", e);
        }
        final String printInfo = info;
        finer(()-> "USBSP: GetToolInfo: returns ",printInfo);
        return info;
    }//end GetToolInfo(int,int,int)

    /**
     *
     * @param listHandle - int identification number of tool list
     * @param toolIndex - int tool index
     * @param selection - definition of the type of the returned information
     * @return - can return:
     *              selection = 0 -> tool state;
     *              selection = 4 -> tool family status;
     *              selection = 5 -> tool interface number;
     *              error code for other selections or if the tool is not found
     */
    @Override
    public int GetToolState(int listHandle,int toolIndex,int selection){
        // -114 is returned for an unknown index or for any selection other than 0, 4 or 5.
        int result = -114;
        finer(()-> "USBSP: GetToolState; listHandle:" + listHandle + "; toolIndex:" + toolIndex + "; selection:" + selection);
        Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);
        // An unknown list handle throws here. It is not mapped to -114.
        ToolInfoObject tObj = toolInfoList.get(toolIndex);
        if ( tObj != null )  {
            switch (selection) {
                case 0:
                    result = tObj.cState;
                    break;
                case 4:
                    result = tObj.cFamilyStatus;
                    break;
                case 5:
                    result = tObj.cInterfaceNumber;
                    break;
                default:// invalid selection parameter
            }
        }
        return result;
    }//end GetToolState() 
    
    /**
     * Reserve tool and return an MPLABCommTool object
     * 
     * @param listHandle - int identification number of tool list
     * @param toolIndex - int tool index
     *
     * @return - reference to MPLABCommTool object - null if unsuccessful
     */
    @Override
    public MPLABCommTool ReserveTool(int listHandle, int toolIndex) {
        final int l = listHandle;
        final int t = toolIndex;
        finer(()-> "MCSP:USB: ReserveTool; listHandle: " +listHandle + "; toolIndex:" + toolIndex);
        MPLABCommTool tool = null;
        try {
            Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            ToolInfoObject info = toolInfoList.get(toolIndex);
            // The reservation across processes must succeed before the local reservation.
            // throwOnError aborts with an exception, and the catch block logs it and rethrows it
            // instead of returning null.
            ipcReserveTool(info.cSerialNumber).throwOnError();
            tool = info.cTool;
            final String sn = info.cSerialNumber;
            finer(() -> "ReserveTool cSerialNumber: " + sn + " listHandle, toolIndex ", l, t);
            // setToolReserved is only tried when cActiveState is 1. Otherwise the tool is returned
            // without a local reservation, while the reservation across processes stays in place.
            if( tool.cActiveState == 1) {
                if (tool.setToolReserved() != 0) {
                    tool = null;
                }
            }
        } catch ( Exception e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
            throw e;
        }

        final MPLABCommTool printTool = tool;
        finer(() -> "MCSP:USB: exit ReserveTool() ", printTool==null?"null":"");
        return tool;
    }//end ReserveTool(int, int)

    private ToolReservationManager.ToolReservationResult ipcReserveTool(String serial) {
        // The reservation manager is looked up lazily and then kept. Release closes it only if it
        // was looked up.
        if (toolReservationManager == null)
            toolReservationManager = Lookup.getDefault().lookup(ToolReservationManager.class);

        return toolReservationManager.reserveTool(serial);
    }

    private boolean ipcReleaseTool(String serial) {
        if(toolReservationManager == null)
            toolReservationManager = Lookup.getDefault().lookup(ToolReservationManager.class);

        return toolReservationManager.releaseTool(serial);
    }

    /**
     * release tool from reservation
     * @param tool - tool to be released
     * @return - error or success code
     */
    @Override
    public int ReleaseTool(MPLABCommTool tool) {
        fine(()-> "MCSP:USB: enter ReleaseTool() ",(tool==null?"null":tool.toString()));
        int result = -166;
        // The reservation across processes is released before the local one is cleared. A failed
        // release is only logged and does not change the returned code.
        String serialNumber = getToolSerialNumber(tool);

        if (serialNumber != null) {
            boolean success = ipcReleaseTool(serialNumber);
            if(!success) {
                final String printSN = serialNumber;
                info(() -> "Failed to release tool: " + printSN);
            }
        }

        if (null != tool) {
            result = tool.clearToolReserved();
        }

        final int printResult = result;
        fine(()-> "MCSP:USB: exit ReleaseTool(): ", printResult);
        return result;
    }//end ReleaseTool(MPLABCommTool)

    String getToolSerialNumber(MPLABCommTool tool) {
        ToolInfoObject toolInfo = findMatchingToolInfo(tool);
        if (toolInfo != null) {
            return toolInfo.cSerialNumber;
        }

        return null;
    }

    ToolInfoObject findMatchingToolInfo(MPLABCommTool tool) {
        // Every list is searched, and the first tool for which isTool is true wins. The result is
        // null if the tool is in no list.
        Predicate<ToolInfoObject> isMatchingTool = toolInfo -> toolInfo.cTool.isTool(tool);
        return cToolLists.values().stream()
                .flatMap(toolList -> toolList.values().stream())
                .filter(isMatchingTool)
                .findFirst()
                .orElse(null);
    }

    /**
     * Reserve tool and return an MPLABCommTool object
     *
     * @param listHandle - int identification number of tool list
     * @param toolIndex - int tool index
     * @param share - sharing mode passed to the tool reservation
     *
     * @return - reference to MPLABCommTool object - null if unsuccessful
     */
    @Override
    public MPLABCommTool ReserveTool(int listHandle, int toolIndex, int share) {
        final int l = listHandle;
        final int t = toolIndex;
        final int s = share;
        finer(()-> "MCSP:USB: enter ReserveTool(share) " + l + "," + t + "," + s);
        MPLABCommTool tool = null;
        try {
            Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            ToolInfoObject info = toolInfoList.get(toolIndex);
            ipcReserveTool(info.cSerialNumber).throwOnError();
            tool = info.cTool;
            if( tool.cActiveState == 1) {
                if (tool.setToolReserved(share) != 0) {
                    tool = null;
                }
            }
        } catch ( Exception e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
            throw e;
        }
        final MPLABCommTool printTool = tool;
        finer(()-> "MCSP:USB: exit ReserveTool(share) ",(printTool==null?"null":""));
        return tool;
    }//end ReserveTool(int,int,int)

        /**
     * get the shared state of a tool
     * 
     * @param listHandle
     * @param toolIndex
     * @return - shared state of the tool; 0 for not shared or not found
     */
    @Override
    public int getToolSharedState(int listHandle, int toolIndex) {

    // Any lookup failure, such as an unknown handle or index, is reported as 0, the same value as
    // not shared.
    int sharedState = 0;
        try {
            Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            MPLABCommTool tool = toolInfoList.get(toolIndex).cTool;
            sharedState = tool.cShared;
        } catch (Exception e) {
            sharedState = 0;
        }
        return sharedState;
    }
    
        /**
     * set the shared state of a tool
     * 
     * @param listHandle
     * @param toolIndex
     * @param shared  - 0 for not shared; any other value for shared
     * @return - 0 if successful; error code if unsuccessful
     */
    @Override
    public int setToolSharedState(int listHandle, int toolIndex, int shared) {
        int result = 0;
        // Any nonzero value is stored as 1. For example, shared 5 is stored as 1.
        int sharedState = (shared == 0) ? 0 : 1;
        try {
            Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            MPLABCommTool tool = toolInfoList.get(toolIndex).cTool;
            tool.cShared = sharedState;
        } catch (Exception e) {
            result = -142;
        }
        return  result;
    }

    /**
     * See if a MPLABCommTool has a companion tool
     * @param spListHandle
     * @param spToolIndex
     * @return - companion (trace) tool of the tool, or null if there is none.
     */
    @Override
    public MPLABCommTool getCompanionTool(int spListHandle, int spToolIndex) {
        if (!cToolLists.containsKey(spListHandle))
            return null;
        Map<Integer, ToolInfoObject> toolList = cToolLists.get(spListHandle);
        if (!toolList.containsKey(spToolIndex))
            return null;
        // tio cannot be null here because containsKey was checked. The result is null when no
        // trace tool is linked.
        ToolInfoObject tio = toolList.get(spToolIndex);
        return tio.cTraceTool;
    }

    /**
    * get the transport of a tool
    * 
    * @param spListHandle
    * @param spToolIndex
    * @return - transport status of the tool, or error code
    */
   @Override
   public int getToolTransport(int spListHandle, int spToolIndex) {     
       // -142 stays the result if the handle or index is unknown or GetStatus throws.
       int result = -142;
           try {
           Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(spListHandle);
           MPLABCommTool tool = toolInfoList.get(spToolIndex).cTool;
           result = tool.GetStatus(6);    
           } catch (Exception e) {
        }       
       return result;
   }    

    /**
     * A parent is any listed tool whose serial number is a proper substring of the child's serial
     * number. If several tools match, the first in map iteration order wins. For example, "ABC" is
     * a parent of "ABC_TRACE", but not of "ABC" itself.
     */
    ToolInfoObject findParentTool(Map<Integer, ToolInfoObject> toolInfoList, ToolInfoObject potentialChild) {
        final List<ToolInfoObject> potentialParents = toolInfoList.values().stream()
                .filter(info -> potentialChild.cSerialNumber.contains(info.cSerialNumber)
                        && !potentialChild.cSerialNumber.equals(info.cSerialNumber))
                .collect(Collectors.toList());

        if (!potentialParents.isEmpty()) {
            return potentialParents.get(0);
        }

        return null;
    }

     /**
      *  Reserve child tool and return an MPLABCommTool object
      * 
      * @param listHandle - int identification number of tool list
      * @param parentToolIndex - int index of the parent tool
      * @param interfaceSelect - int interface
	  * 
      * @return - reference to MPLABCommTool object - null if unsuccessful
     */
     @Override
    public MPLABCommTool ReserveChildTool(int listHandle, int parentToolIndex, int  interfaceSelect) {
        finer(()-> "MCSP:USB: enter ReserveChildTool()");
         MPLABCommTool parentTool = null;
         MPLABCommTool childTool = null;
        try{
            Map<Integer, ToolInfoObject> toolInfoList = cToolLists.get(listHandle);
            ToolInfoObject parentInfo = toolInfoList.get(parentToolIndex);
            parentTool = parentInfo.cTool;
            // A parent can have only one reserved child at a time. A second request returns null
            // until ReleaseChildTool clears the flag.
            if (parentTool.cChildToolReserved) {
                return null;
            }
            // Candidates are matched by containing the parent's serial number and by interface
            // number. The parent itself qualifies if its interface matches.
            List<ToolInfoObject> childInfoObjects = toolInfoList.values().stream()
                    .filter(info -> info.cSerialNumber.contains(parentInfo.cSerialNumber)
                            && info.cInterfaceNumber == interfaceSelect)
                    .collect(Collectors.toList());

            if (!childInfoObjects.isEmpty()) {
                ToolInfoObject childInfo = childInfoObjects.get(0);
                ipcReserveTool(childInfo.cSerialNumber).throwOnError();

                childTool = childInfo.cTool;
                // An already opened child is not reserved. The reservation across processes made
                // just before is not undone here.
                if (childTool.cDeviceOpened == 1) { // The child must not be open
                    childTool = null;
                } else if (childTool.setToolReserved() != 0) {
                    childTool = null;
                }

                // The parent and child are linked both ways only after a successful reservation.
                // ReleaseChildTool and unplugToolInfoState rely on both links.
                if (childTool != null) {
                    parentTool.cChildToolReserved = true;
                    parentTool.cChildTool = childTool;
                    parentTool.cChildInterface = interfaceSelect;
                    childTool.cParentTool = parentTool;
                }
            }
        }catch ( Exception e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommUSBServiceProvider.ReserveChildTool", e);
            throw e;
        }
        final MPLABCommTool ct=childTool;
        finer(() -> "MCSP:USB: exit ReserveChildTool() ", ct==null?"null":"");        
        return childTool;
     } //end ReserveChildTool(int, int, int)

    /**
     * release a child tool
      * 
      * @param childTool  - tool to be released
	  * 
      * @return - error or success code
     */
     @Override
    public int ReleaseChildTool(MPLABCommTool childTool) {
        finer(()-> "MCSP:USB: enter ReleaseChildTool()");
        // -166 is returned for a null tool, the same code ReleaseTool returns when it gets no
        // tool.
        if( childTool == null )
            return -166;
        // The local reservation is cleared first, then the parent link, and the reservation across
        // processes last. The serial number lookup still works after unlinking because it matches
        // on the tool object, not on the parent.
        int result = childTool.clearToolReserved();
        if( childTool.cParentTool != null ) {
            childTool.cParentTool.cChildToolReserved = false;
            childTool.cParentTool.cChildTool = null;
            childTool.cParentTool.cChildInterface = -1;
            childTool.cParentTool = null;
        }
        String serialNumber = getToolSerialNumber(childTool);
        if (serialNumber != null) {
            boolean success = ipcReleaseTool(serialNumber);
            if(!success) {
                final String printSN = serialNumber;
                info(() -> "Failed to release child tool: " + printSN);
            }
        }
        final int printResult = result;
        finer(()-> "MCSP:USB: exit ReleaseChildTool(): ", printResult);
        return result;
     } // end ReleaseChildTool(MPLABCommTool)

    //////////////////////interface methods////////////////////////////////
    /**
     * get reference to the USB access link layer
     * @return - reference to USB access link layer
     */
    @Override
    public MPLABCommUSBAccess getUSBAccessor() {
        return cUsbAccess;
    }//end getUSBAccessor()

    /**
     * get the majorVersion for this service provider
     * @return major Version
     */
    @Override
    public int getMajorVersion() { 
         return cMajorVersion;
     }

    /**
     * get the minorVersion for this service provider
     * @return minor Version
     */
    @Override
    public int getMinorVersion() { 
         return cMinorVersion;
     }


    /**
     * Add a listener for any tools matching VID selection
     *
     * @param who    - Observer that will listen for tool changes
     * @param what   - String listing VIDs to be registered for notifications
     *               or object as required for the interface. In this
     *               case it should be a string identifying the number of
     *               one or more Vendor IDs or the string "ANY", or the
     *               string "PRENOTIFY"
     * @return - boolean, true for success
     */
    @Override
    public boolean Attach(Observer who, Object what) {
        boolean result = false;
        if (who == null) {
            return result;
        }
        // true is returned even when the observer is already registered. In that case the first
        // registration is kept and "what" is ignored.
        result = true; // VID he will listen to
        if (!cListenerMap.containsKey(who)) {
            MPLABCommObserverMapEntry ome = new MPLABCommObserverMapEntry(who);
            if (what instanceof String) {
                String wStr = (String)what;
                // Matching is case-insensitive, so "prenotify" also selects pre-notification.
                wStr = wStr.toUpperCase();
                if (wStr.equals("PRENOTIFY")) {
                    ome.cListSelection = wStr;
                    if( !cpnObserversList.contains(who) ) {
                        cpnObserversList.add(who);
                    }
                } else {
                    // check for vid or any
                    ToolListParameters pars = new ToolListParameters();
                    int parse_ret = pars.parseParameters(wStr, null);
                    if (parse_ret == 0) { // if parsing succeeded
                        ome.cVidSelection = pars.vidList;
                        ome.cListSelection = pars.vendorsIdString;
                    } else {// parsing not succeeded
                        // A selection that cannot be parsed still registers the observer, with no
                        // VID selection.
                        ome.cVidSelection = null;
                        ome.cListSelection = null;
                    }
                }
            }
            cListenerMap.put(who, ome);
        }
        return result;
    }//end Attach

    /**
     * de-register a listener
     * @param who    - Observer to be de-registered
     * @param what   - String listing VIDs to be de-registered or object as
     *               required for the interface. In this case it should be a
     *               string identifying the number of one or more Vendor
     *               IDs or the string "ANY", or the string "PRENOTIFY".
     *               But ignored for USB
     * @return - boolean, true for success
     */
    @Override
    public boolean Detach(Observer who, Object what) {
        if (who == null) {
            return false;
        }
        boolean result = cListenerMap.containsKey(who);
        if( result ) {
            cListenerMap.remove(who);
        }
        // An observer is always removed from the pre-notify list, even if it was not in the
        // listener map.
        cpnObserversList.remove(who);
        return result;
    }//end Detach( Observer, Object)

    /**
     * Synchronous notification of the observers registered with "PRENOTIFY".
     * @param what   - Object as required for the interface.
     *               Currently, the other side *must* be of class
     *               MPLABCommEvent
     */
    public void PreNotify(Object what) {
        if (what != null && what instanceof MPLABCommEvent) {
            // Only observers that are in both the listener map and the pre-notify list are called.
            // A failing observer is logged and does not stop the others.
            for(Observer preObserver : cListenerMap.keySet()) {
                if( cpnObserversList.contains(preObserver) ) {
                    finer(() -> "SPNotify-pre: " + preObserver.toString() + ", " + what.toString());
                    SafetyNet.tryCatchLog(
                            () -> preObserver.Update(what),
                            Level.INFO,
                            MPLABCommUSBServiceProvider.class.getName(),
                            ex -> "MCUSP PreNotify Error: " + ex.getMessage()
                    );
                }
            }
        }
    }//end PreNotify(Object)


    /**
     * Notification to listeners.
     * Target observers filtered based on the vid of the tool the event refers to.
     *
     * @param what  - Object as required for the interface.
     *               Currently, the other side *must* be of class
     *               MPLABCommEvent
     */
    @Override
    public void Notify(Object what) {
        if (what != null && what instanceof MPLABCommEvent) {
            cMPLABCommEventList.add(what);
            // Events are queued in cMPLABCommEventList and drained in order, so an event that an
            // observer posts from inside Update is delivered by this same loop once the current
            // event finishes. Thread.interrupted() clears the interrupt flag; if it stops the
            // loop, any remaining events stay queued until the next Notify call.
            while (!Thread.interrupted() && !cMPLABCommEventList.isEmpty()) {

                MPLABCommEvent eWhat = (MPLABCommEvent)cMPLABCommEventList.remove(0);

                final int eventListHandle = eWhat.ListHandle;
                final int eventToolIndex = eWhat.ListIndex;

                // Looking the VID up by list handle and index assumes the event refers to a tool
                // still held in cToolLists; an unknown handle or index fails here before any
                // observer runs.
                int eventVid = cToolLists.get(eventListHandle).get(eventToolIndex).cVid;
                cListenerMap.forEach( (observer, observerMapEntry) -> {

                    if (observerMapEntry.doesContainVid(eventVid) ) {
                        finer(() -> "SPNotify: " + observer.toString() + ",  event for " , eventVid);
                        SafetyNet.tryCatchLog(
                                () -> observer.Update(eWhat),
                                Level.INFO,
                                MPLABCommUSBServiceProvider.class.getName(),
                                ex -> "MCUSP Notify Error: " + ex.getMessage()
                        );
                    }
                });
            }
        }
    }//end Notify(Object)
    ///////////////////////////end interface methods///////////////////////////////////
    
    /**
     * The USB provider takes no alternate port file (CreateToolList ignores it).
     *
     * @return null
     */
    public String getAlternatePortFile() {
        return null;
    }

    /**
     * getUSBAccess
     * @return - reference to cUsbAccess
     */
    public MPLABCommUSBAccessInterface getUSBAccess() {
        return cUsbAccess;
    }//end getUSBAccess

    /**
     * method to get the tool list
     * @param listHandle - list identification number
     * @return - map of tool keys to MPLABCommToolListInfo objects copied from the tool list;
     *           empty if the list is not known
     */
    public Map<Integer,MPLABCommToolListInfo> getToolSubList(int listHandle){
        Map<Integer, MPLABCommToolListInfo> toolSubList = new HashMap<Integer, MPLABCommToolListInfo>();
        // These are new info objects, but each cTool still refers to the provider's own tool
        // object.
        if (cToolLists.isEmpty() || !cToolLists.containsKey(listHandle))
            return toolSubList;
        Map<Integer,ToolInfoObject> toolMap = cToolLists.get(listHandle);
        toolMap.keySet().forEach( k -> {
                    MPLABCommToolListInfo subInfo = new MPLABCommToolListInfo();
                    subInfo.cIndex = toolMap.get(k).cIndex;
                    subInfo.cListId = toolMap.get(k).cListId;
                    subInfo.cToolIndex = toolMap.get(k).cToolIndex;
                    subInfo.cSerialNumber = toolMap.get(k).cSerialNumber;
                    subInfo.cTool = toolMap.get(k).cTool;
                    subInfo.cFamilyStatus = toolMap.get(k).cFamilyStatus;
                                        subInfo.cInterfaceNumber = toolMap.get(k).cInterfaceNumber;
                    toolSubList.put(k,subInfo);
            });
        return toolSubList;
    }
    /*
     * Splits a string into an array.
     *
     * @param src - The string to be split.
     * @param del - The splitting String; not a char(!).
     * @param addLeading - If true, add a leading empty string field if src starts with del.
     * <br>
     * @param ignoreTrailing - If true, ignore a trailing empty string field if
     * src ends with del. If false, add a trailing empty string field if src
     * ends with del.
     *
     * @return An array containing the substrings in sequential order, or null if there are none.
     */
    public String[] SplitString(String src, String del, boolean addLeading, boolean ignoreTrailing) {
        ArrayList<String> sa = new ArrayList<>(); //create ArrayList
        String[] sv = null;

        int n;
        int s = 0, e;
        // Each delimiter ends one field. Adjacent delimiters produce an empty field, and a leading
        // one does so only with addLeading.
        while ((e = src.indexOf(del, s)) != -1) {
            if (e == s) {
                if ((e == 0 && addLeading) || e != 0) {
                    sa.add("");
                }
            } else {
                sa.add(src.substring(s, e));
            }
            s = e + del.length();
        }
        String t;
        // For "a,,b," with "," and ignoreTrailing true, the result is {"a","","b"}. With
        // addLeading false, ",a" gives {"a"}.
        if ((t = src.substring(s)).length() != 0 || (t.length() == 0 && !ignoreTrailing)) {
            sa.add(t);
        }
        // null is returned instead of an empty array when no field was collected. For example, ""
        // with ignoreTrailing true gives null.
        if ((n = sa.size()) > 0) {
            sv = new String[n];
            int i = 0;
            for (String st : sa) {
                sv[i] = st;
                ++i;
            }
        }
        return sv;
    } //end SplitString()

    String[] getToolDescriptionsForList(int listHandle) {
        return cUsbAccess.USB_GetDeviceList(listHandle);
    }

    private static void log(Level level, Supplier<String> supplier, Object... args) {
        // Both the text and the arguments are only built when the level is enabled.
        if (LOGGER.isLoggable(level)) {
            StringBuilder argString = new StringBuilder();

            // The extra arguments are appended after the supplied text, separated by spaces. For
            // example, "x: " with args 1 and 2 logs "x: 1 2".
            for (Object i : args) {
                argString.append(i).append(" ");
            }

            LOGGER.log(level, () -> supplier.get() + argString.toString().trim());
        }
    }

    private static void fine(Supplier<String> supplier, Object... args) {
        log(Level.FINE, supplier, args);
    }

    private static void fine(Supplier<String> supplier) {
        log(Level.FINE, supplier);
    }

    private static void info(Supplier<String> supplier, Object... args) {
        log(Level.INFO, supplier, args);
    }

    private static void finer(Supplier<String> supplier, Object... args) {
        log(Level.FINER, supplier, args);
    }

    private static void finer(Supplier<String> supplier) {
        log(Level.FINER, supplier);
    }

    private static void warning(Supplier<String> supplier) {
        log(Level.WARNING, supplier);
    }

} //end MPLABCommUSBServiceProvider

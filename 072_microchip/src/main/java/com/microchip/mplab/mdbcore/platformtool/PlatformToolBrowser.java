/*
 * Finds connected tools through the MPLAB comm provider obtained from the NetBeans Lookup. It
 * keeps a list of the tools it can match to a tool description, plus a per-index map of whether
 * each one is available. scan() rebuilds both, and callers read them afterwards; the getters hand
 * out the live collections, which the next scan changes. The browser attaches itself as an
 * observer of the provider and passes each Update on to the parent given at construction, and
 * bye() detaches it.
 */
package com.microchip.mplab.mdbcore.platformtool;

import com.microchip.mplab.comm.MPLABCommProviderInterface;
import com.microchip.mplab.mdbcore.platformtool.util.PlatformMPLABCommStringParser;
import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Lookup;

public class PlatformToolBrowser implements Observer {
    List<PlatformTool> tools = new ArrayList<PlatformTool>();
    Map<Integer, Boolean> toolAvailability = new HashMap<Integer, Boolean>();

    private MPLABCommProviderInterface comm = null;
    private Observer parent = null;

    /**
     * Product IDs that count as available in scan without any driver check; only the keys are
     * read. Matching is exact string equality with the parser's PID text, so letter case matters.
     */
    private HashMap<String, Boolean> HID_PIDs = new HashMap<String, Boolean>();
    
    public PlatformToolBrowser(Observer parent) {
        this.parent = parent;
        HID_PIDs.put("0033", true);
        HID_PIDs.put("8100", true);
        HID_PIDs.put("8101", true);
        HID_PIDs.put("8102", true);
        HID_PIDs.put("8103", true);
        HID_PIDs.put("8104", true);
        HID_PIDs.put("8106", true);
        HID_PIDs.put("8107", true);
        HID_PIDs.put("8108", true);
        HID_PIDs.put("900A", true);
    }    
    
    public void scan() {
        // The provider is looked up once and then reused; if none is registered, scan does nothing
        // and the collections keep their old contents.
        if (comm == null) {
           comm = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
        }
        if (comm != null) {
            Map<Integer, String> toolMap = comm.GetCurrentToolList(null, "MPLABComm-USB(04D8),ThirdParty()", null, null); 
            comm.Attach(this, null);

            tools.clear();
            toolAvailability.clear();
            for (int i : toolMap.keySet()) {
                String dev = toolMap.get(i);
                if (dev.contains(":=MPLABCommUSB") ||
                    dev.contains(":=MPLABComm-USB") ||
                    dev.contains(":=ThirdParty")) {
                        String friendlyName = comm.GetFriendlyName(i);
                        // Only tools whose state query returns 1 become PlatformTool entries, and
                        // only when a description matches their IDs. The availability entries
                        // below are filled regardless of that state.
                        if (comm.GetToolState(i, 0) == 1) {
                            PlatformTool t = getToolInfoFromToolString(dev, i, friendlyName);
                            if (t != null) {
                                System.out.println("COMM:"+dev);
                                tools.add(t);
                            }
                        }
                        comm = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);

                        // a tool is available if it is a HID tool or uses an "x"/"v" driver
                        Map<Integer, String> myMap = comm.GetCurrentToolList(null, "MPLABComm-USB(04D8),ThirdParty()", null, null);
                        for (int ix : myMap.keySet()) {
                            boolean result = false;

                            String descriptor = myMap.get(ix);
                            if (dev.contains(":=MPLABCommUSB") ||
                                dev.contains(":=MPLABComm-USB") ||
                                dev.contains(":=ThirdParty")) {
                                // A null descriptor leaves the index unavailable. Otherwise a
                                // listed PID makes it available, and so does a driver field of x
                                // or v in either case; for example, an unlisted PID with field
                                // "<drv>V" gives true.
                                if (descriptor != null) {
                                    String[] fields = PlatformMPLABCommStringParser.splitFields(descriptor);
                                    String pid = PlatformMPLABCommStringParser.getPid(fields);
                                    String driverVersion = null;
                                    if(HID_PIDs.containsKey(pid)){
                                        result = true;
                                    }
                                    else{
                                        driverVersion = PlatformMPLABCommStringParser.getDriverType(fields);
                                        if ("x".equalsIgnoreCase(driverVersion) || "v".equalsIgnoreCase(driverVersion)){
                                            result = true;
                                        }
                                    }
                                }
                                toolAvailability.put(ix, result);
                            }
                        }
                }
            }
        }
    }

    public String[] getListOfFriendlyNames() {
        int nTools = tools.size();
        List<String> fNames = new ArrayList<String>();
        // Tools without a friendly name are left out, so array positions need not match positions
        // in getExistingTools.
        for (int i=0; i<nTools; i++) {
            String name = tools.get(i).getFriendlyName();
            if (name != null) {
                fNames.add(name);
            }
        }
        return fNames.toArray(new String[]{});
    }
    
    /**
     * Call when done so the provider stops notifying this browser; it does nothing if no scan ever
     * found a provider.
     */
    public void bye() {
        if (comm != null) {
            comm.Detach(this, null);
        }
    }

    public List<PlatformTool> getExistingTools() {
        return tools;
    }

    /**
     * comm must already be set by a scan. For tools without a serial number, the comparison is
     * against the placeholder text that the parser generates.
     */
    public void setFriendlyName(String sn, String name) {// sets the friendly name of every listed tool with this serial number
        for(PlatformTool tool : tools){
            String td = tool.getToolDescriptor();
            if (PlatformMPLABCommStringParser.getSerialNumber(td).equals(sn)) {
                tool.setFriendlyName(name);
                comm.SetFriendlyName(tool.getIndex(), name);
            }
        }
    }

    /**
     * Reads the <vid> and <pid> fields and looks up a description by their concatenation, so
     * fields "<vid>AAAA" and "<pid>1234" give the key "AAAA1234". Returns null when nothing
     * matches or the match has no name, and scan then skips that tool.
     */
    private PlatformTool getToolInfoFromToolString(String toolString, int index, String friendlyName) {
        String[] fields = PlatformMPLABCommStringParser.splitFields(toolString);
        String vid = PlatformMPLABCommStringParser.getVid(fields);
        String pid = PlatformMPLABCommStringParser.getPid(fields);
        PlatformMPLABCommStringParser.getSerialNumber(toolString);
        String toolID = null;
        String toolName = null;
        String product = null;
        PlatformToolMeta platformTool = PlatformToolMetaManager.getToolWithVIDPID(vid + pid);
        if (platformTool != null) {
            toolID = platformTool.getID();
            toolName = platformTool.getName();
            product = platformTool.getProduct();
        }
        PlatformTool res = null;
        if (toolName != null) {
           res = new PlatformTool(toolID, toolName, index, toolString, friendlyName, vid+pid, product);
        }
        return res;
    }

     /**
      * Observer callback from the provider; it is forwarded unchanged to the parent and dropped
      * when there is none.
      */
     public void Update( Object what ) {
        if (parent != null) {
            parent.Update(what);
        }
    }
     
    public Map<Integer, Boolean> getToolAvailability(){
        return toolAvailability;
    }
    
}

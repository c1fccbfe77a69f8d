/*
 * Finds debug tools through the MPLABComm provider that the platform Lookup supplies, and keeps
 * two results from the last scan. One is a list of PlatformTool objects for recognized tools in
 * state 1. The other maps each matching comm index to an availability flag. Each connected entry's
 * VID/PID, or else its manufacturer/product strings, is matched against PlatformToolMetaManager
 * metadata. The browser attaches itself to the provider as an observer and relays every Update to
 * the parent given at construction. The getters return nothing useful until scan has run, and bye
 * detaches from the provider.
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
    /**
     * Rebuilt by each scan that finds a provider, and returned as-is by getExistingTools, so
     * callers hold the live list rather than a snapshot.
     */
    List<PlatformTool> tools = new ArrayList<PlatformTool>();
    /**
     * Keyed by comm index and filled for every entry that passes the connection-type filter,
     * whatever its state and whether or not it is recognized.
     */
    Map<Integer,Boolean> toolAvailability = new HashMap<Integer,Boolean>();
    private MPLABCommProviderInterface comm = null;
    private Observer parent = null;
    
    /**
     * Only containsKey is used, so just the presence of a product ID matters, not its Boolean
     * value.
     */
    private HashMap<String,Boolean> HID_PIDs = new HashMap<String, Boolean>();
    
    public PlatformToolBrowser(Observer parent) {
        this.parent = parent;
        HID_PIDs.put("0033", Boolean.TRUE);
        HID_PIDs.put("8100", Boolean.TRUE);
        HID_PIDs.put("8101", Boolean.TRUE);
        HID_PIDs.put("8102", Boolean.TRUE);
        HID_PIDs.put("8103", Boolean.TRUE);
        HID_PIDs.put("8104", Boolean.TRUE);
        HID_PIDs.put("8106", Boolean.TRUE);
        HID_PIDs.put("8107", Boolean.TRUE);
        HID_PIDs.put("8108", Boolean.TRUE);
        
        HID_PIDs.put("900A", Boolean.TRUE);
    }

    /**
     * The MPLABComm tool-list filter for the tools this browser knows: Microchip USB tools (vendor
     * 04D8) and third-party tools.
     */
    public static String getMPLABCommLookupString() {
        return "MPLABComm-USB(04D8),ThirdParty()";
    }
    
    public void scan() {
        // The provider is looked up once and cached; if none is registered, scan leaves tools and
        // toolAvailability exactly as they were.
        if (comm==null) comm = Lookup.getDefault ().lookup (MPLABCommProviderInterface.class);
        if (comm!=null) {
            Map<Integer,String> toolMap = comm.GetCurrentToolList(null, getMPLABCommLookupString(), null, null);
            comm.Attach(this, null);

            // Clearing happens only after the new list is fetched, so a scan fully replaces
            // earlier results instead of appending to them.
            tools.clear();
            toolAvailability.clear();
            
            for (int i : toolMap.keySet()) {
                String dev = toolMap.get(i);
                // Entries without one of these markers are skipped entirely and appear in neither
                // tools nor toolAvailability.
                if (dev.contains(":=MPLABCommUSB") || dev.contains(":=MPLABComm-USB") || dev.contains(":=ThirdParty")) {
                    String friendlyName = comm.GetFriendlyName(i);
                    // Only state 1 yields a PlatformTool; for example, an index whose state is 0
                    // still gets an availability entry but no tool.
                    if (comm.GetToolState(i,0)==1) {
                        PlatformTool t = getToolInfoFromToolString(dev,i,friendlyName);
                        if (t!=null) {
                            System.out.println("COMM:"+dev);
                            tools.add(t);
                        }
                    }

                    //test HID driver
                    
                    boolean result = false;
                    String [] fields = PlatformMPLABCommStringParser.splitFields(dev);
                    String pid = PlatformMPLABCommStringParser.getPid(fields);
                    String driverVersion = null;
                    // A listed PID is available without checking the driver; otherwise the driver
                    // type must be "x" or "v" in any case. For example, PID "8101" gives true,
                    // while an unlisted PID with driver "V" also gives true. A null driver type
                    // gives false, because equalsIgnoreCase(null) returns false.
                    if (HID_PIDs.containsKey(pid)) result = true;
                    else {
                        driverVersion = PlatformMPLABCommStringParser.getDriverType(fields);
                        if ( ("x".equalsIgnoreCase(driverVersion)) || ("v".equalsIgnoreCase(driverVersion)) ) result = true;
                    }
                    toolAvailability.put(Integer.valueOf(i), result);
                    
                }
            }
        }
        
    }

    /**
     * Tools with a null friendly name are left out, so positions in the returned array need not
     * match positions in getExistingTools.
     */
    public String[] getListOfFriendlyNames() {
        int nTools = tools.size();
        List<String> fNames = new ArrayList<String>();
        for (int i=0;i<nTools;i++) {
            String name = tools.get(i).getFriendlyName();
            if (name!=null) {
                fNames.add(name);
            }
        }
        return fNames.toArray(new String[]{});
    }
    
    public void bye() {
        if (comm!=null) comm.Detach(this, null);
    }
    
    public List<PlatformTool> getExistingTools() {
        return tools;
    }
    
    /**
     * Every tool whose descriptor carries serial number sn is renamed, both locally and in the
     * provider by that tool's comm index. A non-empty tools list implies scan already set comm.
     */
    public void setFriendlyName(String sn, String name) {
        for (PlatformTool n : tools) {
                String td = n.getToolDescriptor();
                if (PlatformMPLABCommStringParser.getSerialNumber(td).equals(sn)) {
                   n.setFriendlyName(name);
                   comm.SetFriendlyName(n.getIndex(), name);
                }
            }

    }
    
    /**
     * Builds a PlatformTool only when the metadata yields a name; otherwise it returns null and
     * scan drops the entry.
     */
    private PlatformTool getToolInfoFromToolString(String toolString, int index, String friendlyName) {
        String [] fields = PlatformMPLABCommStringParser.splitFields(toolString);
        
        String vid = PlatformMPLABCommStringParser.getVid(fields);
        String pid = PlatformMPLABCommStringParser.getPid(fields);
        String serialNumber = PlatformMPLABCommStringParser.getSerialNumber(toolString);
        String toolID = null;
        String toolName = null;
        String product = null;
        PlatformToolMeta platformTool;
        // VID and PID are joined with no separator, so "04D8" and "8101" become the key
        // "04D88101".
        if (vid!=null && !vid.isEmpty()  && pid!=null && !pid.isEmpty() ) {
            platformTool = PlatformToolMetaManager.getToolWithVIDPID(vid + pid);
        } else {
            platformTool = PlatformToolMetaManager.getToolWithManAndProd( 
                    PlatformMPLABCommStringParser.getManufacturerString(toolString) , PlatformMPLABCommStringParser.getProductIDString(toolString));
        }
        if (platformTool!=null) {
            toolID = platformTool.getID();
            toolName = platformTool.getName();
            product = platformTool.getProduct();
        } 
                
        PlatformTool res = null;
        if (toolName!=null) {
            res = new PlatformTool(toolID,toolName, index, toolString, friendlyName, vid + pid,product);
        }
        return res;
    }

    @Override
    public void Update(Object what) {
        // Forwards provider notifications; nothing happens when the browser was built with a null
        // parent.
        if (parent!=null) parent.Update(what);
    }

    /**
     * Returns the live map, which the next scan clears and refills.
     */
    public Map<Integer, Boolean> getToolAvailability() {
        return toolAvailability;
    }
    
    
}

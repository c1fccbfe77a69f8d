package com.microchip.mplab.mdbcore.platformtool;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.mpPlatformTool;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;

public class PlatformToolMeta extends mpPlatformTool{
    public PlatformToolMeta(Node n, ClassLoader cl) {
        super(n, cl);
    }    

    public PlatformToolMeta(Node n) {
        super(n);
    }    

    @Override
    public String getFilename() {
        return "";
    }

    /**
     * The runtime properties class of the tool's option language (the one of its configuration
     * object), null when the tool has none.
     */
    public String getConfigurationObjectRuntimePropertiesClassName() {
        com.microchip.crownking.opt.OptionLanguage.Signature sig = getSignature(getConfigurationObjectID());
        return (sig == null) ? null : sig.getRuntimePropsClassName();
    }

    /**
     * Looks in the single support map and defaults to RED when the device is not listed.
     */
    public DeviceSupport.ToolSupport getToolSupportForDevicea(String device){
        DeviceSupport.ToolSupport support = DeviceSupport.ToolSupport.RED;
        if (getSupport().containsKey(device)){
            support = getSupport().get(device);
        }
        return support;
    }
    /**
     * Returns one entry for one support map or two for two maps, RED when nothing matches; any
     * other map count also gives RED.
     */
    public List<DeviceSupport.ToolSupport> getToolSupportForDevice(String device ){
        List<DeviceSupport.ToolSupport> support = new LinkedList<DeviceSupport.ToolSupport>();
        support.add(DeviceSupport.ToolSupport.RED); // By default support is ToolSupport.RED.
        if ((getSupportForDebuggerAndProgrammer() == null) || (getSupportForDebuggerAndProgrammer().size() == 0 )){
            // no device support document is loaded.
        } else if (getSupportForDebuggerAndProgrammer().size() == 1 ) {
                if ( getSupportForDebuggerAndProgrammer().get(0).containsKey(device)){
                    support.clear();
                    support.add(getSupportForDebuggerAndProgrammer().get(0).get(device));
                }
            } else if (getSupportForDebuggerAndProgrammer().size() == 2){
                // the device is listed in the first map, so both entries are taken.
                if (getSupportForDebuggerAndProgrammer().get(0).containsKey(device)){
                    support.clear();
                    support.add(getSupportForDebuggerAndProgrammer().get(0).get(device));
                    // Can add null if the second map lacks the device.
                    support.add(getSupportForDebuggerAndProgrammer().get(1).get(device));
                }
            }
        return support;
    }
}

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
     * The runtime properties class of the tool's global options (those of its configuration
     * object), null when there is none.
     */
    public String getRuntimePropertiesClassName() {
        return getConfigurationObjectRuntimePropertiesClassName();
    }

    private Node getCustomizerNode() {
        return first(node, "customizerNode");
    }

    /**
     * The class of the tool's customizer node (its customizerNode element), null for the default.
     */
    public String getCustomizerNodeClassName() {
        Node n = getCustomizerNode();
        return n == null ? null : get(n, "class");
    }

    /**
     * The name of the tool's customizer node, null when the document names none.
     */
    public String getCustomizerNodeName() {
        Node n = getCustomizerNode();
        return n == null ? null : get(n, "name");
    }

    /**
     * The given attribute of each childCustomizerNode element of the tool, in document order ("" where
     * it is missing). The children are the same whatever the tool's runtime properties.
     */
    private List<String> childCustomizerNodes(String attribute) {
        List<String> res = new LinkedList<String>();
        for (Node n : children(node, new SpecificNodePredicate("childCustomizerNode"))) {
            res.add(getElse(n, attribute, ""));
        }
        return res;
    }

    public List<String> getChildCustomizerNodeClassNames(java.util.Properties runtimeProps) {
        return childCustomizerNodes("class");
    }

    public List<String> getChildCustomizerNodeIDRefs(java.util.Properties runtimeProps) {
        return childCustomizerNodes("idref");
    }

    public List<String> getChildCustomizerNodeNames(java.util.Properties runtimeProps) {
        return childCustomizerNodes("name");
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
                    support.add(getSupportForDebuggerAndProgrammer().get(1).getOrDefault(device, DeviceSupport.ToolSupport.RED));
                }
            }
        return support;
    }
}

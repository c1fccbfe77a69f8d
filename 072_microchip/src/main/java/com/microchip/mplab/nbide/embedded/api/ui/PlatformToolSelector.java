package com.microchip.mplab.nbide.embedded.api.ui;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.mplab.mdbcore.platformtool.PlatformTool;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolBrowser;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.mdbcore.platformtool.util.PlatformMPLABCommStringParser;

import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Shows the platform tools (debuggers, programmers, the simulator) in a tree for one device and
 * tells its listener when the user picks one. A tool that does not support the device is listed
 * but counts as unavailable. The connected tools the tool browser finds are listed under their
 * kind by serial number; the tool string is the chosen one's descriptor ("" when none is chosen).
 */
public class PlatformToolSelector implements TreeSelectionListener {

    private final JTree tree;
    private ChangeListener changeListener;
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Hardware Tools");
    private String device;
    private String selectedToolID;
    private String selectedToolString;

    public PlatformToolSelector(JTree tree, ChangeListener changeListener, String device, String toolID, String toolString) {
        this.tree = tree;
        this.changeListener = changeListener;
        this.selectedToolID = toolID;
        // ConfigurationPanel passes "platform-tool-sn" when the configuration has no serial: not a serial
        this.selectedToolString = toolString == null || "platform-tool-sn".equals(toolString) ? "" : toolString;
        // The model must be set before update() runs, because update() casts it to
        // DefaultTreeModel to reload it.
        tree.setModel(new DefaultTreeModel(root));
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setRootVisible(true);
        // The first listing runs before this selector listens to the tree, so selecting the
        // initial tool does not call the change listener.
        update(device);
        tree.addTreeSelectionListener(this);
    }

    /**
     * Lists the tools again for the device and selects the current tool if it is listed.
     */
    public void update(String device) {
        this.device = device;
        root.removeAllChildren();
        PlatformToolBrowser browser = new PlatformToolBrowser(null);
        browser.scan();
        List<PlatformToolMeta> tools = PlatformToolMetaManager.getAllTools();
        for (PlatformToolMeta tool : tools) {
            // A kind's node has no descriptor. Each connected tool of that kind becomes a child
            // that carries its descriptor.
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ToolInfo(tool, supports(tool, device), null));
            for (PlatformTool found : browser.getExistingTools()) {
                if (tool.getID().equals(found.getID())) {
                    node.add(new DefaultMutableTreeNode(new ToolInfo(tool, supports(tool, device), found.getToolDescriptor())));
                }
            }
            root.add(node);
        }
        // Called only after the loop, since getExistingTools() is read once for every kind.
        browser.bye();
        ((DefaultTreeModel) tree.getModel()).reload();
        // getRowCount() is read on each pass, so the rows that an expansion adds are expanded as
        // well.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        // Restores the selection by ID after the reload. If no kind has that ID, nothing is
        // selected here.
        select(selectedToolID);
    }

    private static boolean supports(PlatformToolMeta tool, String device) {
        // With no device, every tool counts as unsupported.
        if (device == null || device.isEmpty()) {
            return false;
        }
        for (DeviceSupport.ToolSupport s : tool.getToolSupportForDevice(device)) {
            // A null or RED support level counts as unsupported. Any other level is enough for
            // support.
            if (s != null && s != DeviceSupport.ToolSupport.RED) {
                return true;
            }
        }
        return false;
    }

    private void select(String toolID) {
        Enumeration<?> e = root.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (((ToolInfo) node.getUserObject()).tool.getID().equals(toolID)) {
                // the connected tool of the chosen serial number, else the kind
                String sn = PlatformMPLABCommStringParser.getSerialNumber(selectedToolString);
                Enumeration<?> found = node.children();
                while (found.hasMoreElements()) {
                    DefaultMutableTreeNode f = (DefaultMutableTreeNode) found.nextElement();
                    // With an empty tool string the kind node stays selected. If several children
                    // match, the last one wins.
                    if (!selectedToolString.isEmpty() && PlatformMPLABCommStringParser.getSerialNumber(((ToolInfo) f.getUserObject()).descriptor).equals(sn)) {
                        node = f;
                    }
                }
                tree.setSelectionPath(new TreePath(node.getPath()));
                return;
            }
        }
    }

    public void setSelectedTool(String toolID, String toolString) {
        // Both fields are set before select(), because selecting fires valueChanged. With the ID
        // already equal there, picking the kind node keeps this string instead of clearing it.
        selectedToolString = toolString == null ? "" : toolString;
        selectedToolID = toolID;
        select(toolID);
    }

    public String getSelectedToolID() {
        return selectedToolID;
    }

    public String selectedToolString() {
        return selectedToolString;
    }

    /**
     * True when the selected tool does not support the device (or is not listed at all).
     */
    public boolean isUnavailableToolSelected() {
        // No chosen tool does not count as an unavailable one.
        if (selectedToolID == null) {
            return false;
        }
        PlatformToolMeta tool = PlatformToolMetaManager.getTool(selectedToolID);
        return tool == null || !supports(tool, device);
    }

    /**
     * Friendly names replace serial numbers of connected tools; this selector lists no connected
     * tools, so none is in use.
     */
    public boolean areThereAnyFriendlyNamesInUse() {
        return false;
    }

    /**
     * The selector is no longer used: it stops listening to the tree and calling its listener.
     */
    public void bye() {
        tree.removeTreeSelectionListener(this);
        // Cleared so that a selection change still pending reaches no one.
        changeListener = null;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        // The root's user object is a String, so selecting the root changes nothing.
        if (node == null || !(node.getUserObject() instanceof ToolInfo)) {
            return;
        }
        String id = ((ToolInfo) node.getUserObject()).tool.getID();
        // A connected tool gives its descriptor. Going to another kind clears the string, while
        // re-picking the same kind keeps it.
        if (((ToolInfo) node.getUserObject()).descriptor != null) {
            selectedToolString = ((ToolInfo) node.getUserObject()).descriptor;
        } else if (!id.equals(selectedToolID)) {
            selectedToolString = "";
        }
        selectedToolID = id;
        if (changeListener != null) {
            changeListener.stateChanged(new ChangeEvent(this));
        }
    }

    private static class ToolInfo {
        final PlatformToolMeta tool;
        final boolean supported;
        final String descriptor;    // a connected tool's, null for the kind

        ToolInfo(PlatformToolMeta tool, boolean supported, String descriptor) {
            this.tool = tool;
            this.supported = supported;
            this.descriptor = descriptor;
        }

        @Override
        public String toString() {
            if (descriptor != null) {
                return "SN: " + PlatformMPLABCommStringParser.getSerialNumber(descriptor);
            }
            return supported ? tool.getName() : tool.getName() + " (not supported)";
        }
    }
}

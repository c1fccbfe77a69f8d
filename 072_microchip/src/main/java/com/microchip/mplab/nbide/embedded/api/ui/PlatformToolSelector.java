package com.microchip.mplab.nbide.embedded.api.ui;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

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
 * but counts as unavailable. The tool string is the selected tool's serial number ("" when none
 * is connected or chosen).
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
        tree.setModel(new DefaultTreeModel(root));
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setRootVisible(true);
        update(device);
        tree.addTreeSelectionListener(this);
    }

    /**
     * Lists the tools again for the device and selects the current tool if it is listed.
     */
    public void update(String device) {
        this.device = device;
        root.removeAllChildren();
        List<PlatformToolMeta> tools = PlatformToolMetaManager.getAllTools();
        for (PlatformToolMeta tool : tools) {
            root.add(new DefaultMutableTreeNode(new ToolInfo(tool, supports(tool, device))));
        }
        ((DefaultTreeModel) tree.getModel()).reload();
        tree.expandRow(0);
        select(selectedToolID);
    }

    private static boolean supports(PlatformToolMeta tool, String device) {
        if (device == null || device.isEmpty()) {
            return false;
        }
        for (DeviceSupport.ToolSupport s : tool.getToolSupportForDevice(device)) {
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
                tree.setSelectionPath(new TreePath(node.getPath()));
                return;
            }
        }
    }

    public void setSelectedTool(String toolID, String toolString) {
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
        changeListener = null;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        if (node == null || !(node.getUserObject() instanceof ToolInfo)) {
            return;
        }
        String id = ((ToolInfo) node.getUserObject()).tool.getID();
        if (!id.equals(selectedToolID)) {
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

        ToolInfo(PlatformToolMeta tool, boolean supported) {
            this.tool = tool;
            this.supported = supported;
        }

        @Override
        public String toString() {
            return supported ? tool.getName() : tool.getName() + " (not supported)";
        }
    }
}

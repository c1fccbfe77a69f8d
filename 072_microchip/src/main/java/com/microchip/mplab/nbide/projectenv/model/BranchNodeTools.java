package com.microchip.mplab.nbide.projectenv.model;

import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.nbide.projectenv.data.DataAssembly;
import com.microchip.mplab.nbide.projectenv.resource.BundleStrings;

import java.util.Collection;

/**
 * Tree branch for the debug tool: the first child is always the tool name leaf, followed by status
 * groups, a simulator hint or a refresh hint.
 */
public class BranchNodeTools extends BranchNodeBase {
    private final String strIconPathInfo = "resource/infoIcon.png";
    private final String strIconPathConnect = "resource/ConnectGreenChk16.png";
    private final String strIconPathDisconnect = "resource/DisconnectRed16.png";

    private boolean     m_bRefreshButton;
    private boolean     m_bConnected;
    private DataAssembly     m_dataAssembly;

    LeafDebugToolName m_LeafDebugToolName;

    public BranchNodeTools(BranchNodeBase root, DataAssembly dataAssembly, boolean bRefreshButton) {
        super(BundleStrings.getBundleString("LBL_BranchNode_Tools", "Debug Tool."), "resource/tools.png");
        m_dataAssembly = dataAssembly;
        // When true, the tool status nodes are read and added during construction.
        m_bRefreshButton = bRefreshButton;  // if refresh pressed
        createNodes(root);
    }

    /**
     * Keeps only the first child (the tool name) and appends a "refreshing" leaf; for example,
     * with 5 children, 4 are removed. Always returns true.
     */
    public boolean updateNodes(BranchNodeBase root) {
        int count = getChildCount();
        // refresh was pressed
        if(count > 1) {
            int J;
            int removeLastNode = count - 1;
            try {
                // remove all but the first node
                for (J = 0; J < removeLastNode; J++) {
                    // Removes index 1 each time because the later children shift down after every
                    // removal.
                    remove(1);
                }
            } catch (ArrayIndexOutOfBoundsException aob) {
                // not a problem
            }
        }
        LeafNodeBase node = new UpdateInfo();
        add(node);

        return true;
    }

    private void createNodes(BranchNodeBase root) {
        root.add(this);

        m_LeafDebugToolName = new LeafDebugToolName();
        // Read before adding so createNodes can decide whether to show the refresh hint.
        m_bConnected = m_LeafDebugToolName.getConnected();
        add(m_LeafDebugToolName);

        //if debug tool is simulator
        if(m_dataAssembly instanceof DataAssembly && m_dataAssembly.getDebugToolIsSim())
        {
            LeafNodeBase node = new SimPeripheral();
            add(node);
        }

        // Refresh button is pressed
        if(m_bRefreshButton){
            updateDebugToolStatusNodes();
        }
        // hardware tool is connected but its status has not been read yet
        else if(m_bConnected && m_dataAssembly != null && !m_dataAssembly.getDebugToolIsSim()) {
            LeafNodeBase node = new RefreshInfo();
            add(node);
        }
    }

    // non-static private inner class
    // This class is to hold the Debug Tool
    private final class LeafDebugToolName extends LeafNodeBase {
        public String strDebugToolName;
        private boolean m_bConnected;
        public LeafDebugToolName() {
            super(BundleStrings.getBundleString("LBL_Node_NoConnectInfo", "."), "resource/DisconnectRed16.png");
            strDebugToolName = "";
            updateLeafNode();
        }

        public String updateLeafNode() {
            if(m_dataAssembly != null) {
                strDebugToolName = m_dataAssembly.getDebugToolName();
                m_bConnected = m_dataAssembly.getDebuggerConnectedState();
                String iconPath = strIconPathDisconnect;

                //if debug tool is simulator
                if(m_dataAssembly.getDebugToolIsSim())
                {
                    iconPath = strIconPathConnect;
                    // The simulator uses the tool name as the node name; hardware uses the bundle
                    // label whether or not it is connected.
                    nodeName = strDebugToolName;
                }
                // debug tool is real hardware
                else
                {
                    nodeName = BundleStrings.getBundleString("LBL_Node_NoConnectInfo", ".");
                    if(m_bConnected) {
                        iconPath = strIconPathConnect;
                        nodeName = BundleStrings.getBundleString("LBL_Node_NoConnectInfo", ".");
                    }
                }

                // add icon to the node
                iconPath = strIconPathInfo;
                setBranchNodeIcon(iconPath);
                return (toString());
            }
            // Without a data assembly the name stays "" and the icon stays as set by the
            // constructor.
            return "";
        }

        @Override
        public String toString() {
            //if debug tool is simulator
            if(m_dataAssembly != null && m_dataAssembly.getDebugToolIsSim())
            {
                return (" " + strDebugToolName);
            }
            else
            {
                return (" " + strDebugToolName);
            }
        }
        public boolean getConnected() {
            return m_bConnected;
        }
    }

    // This takes the Collection<ProjectStatusInfo> and puts it into the node tree
    public boolean updateDebugToolStatusNodes() {

        if(m_dataAssembly != null) {
            Collection<Debugger.ProjectStatusInfo> listStatusInfo = m_dataAssembly.getDebugToolStatus();
            if(listStatusInfo instanceof Collection){
                String group;
                String name;
                String info;
                // Starts empty, so the first non-empty group always opens a new group node.
                String newGroup = new String();
                BranchNodeBase middleNode = this;
                for(Debugger.ProjectStatusInfo psi: listStatusInfo) {
                    group = psi.getGroupName();
                    name = psi.getNodeName();
                    info = psi.getNodeInfo();
                    // if it is a group
                    if(group instanceof String && !group.isEmpty())
                    {
                        if (!newGroup.equalsIgnoreCase(group)) {
                            newGroup = group;
                            middleNode = new MiddleNodeTools(this, group, strIconPathInfo);
                            add(middleNode);
                        }
                    } else {
                        middleNode = this;
                    }
                    //add the node to the tree
                    ToolNodeInfo tni = new ToolNodeInfo(name, info);
                    middleNode.add(tni);
                }
            }
            return true;
        }
        return false;
    }

    // non-static private inner class
    // This class is to hold the other nodes
    private class ToolNodeInfo extends LeafNodeBase {
        String nodeInfo;
        public ToolNodeInfo(String name, String info) {
            super(name, "resource/Wrench_periph.png");
            nodeInfo = info;
        }

        @Override
        public String toString() {
            return (nodeName + ": " + nodeInfo);
        }
    }

    // non-static private inner class
    // This class is to hold the press refresh node
    private class RefreshInfo extends LeafNodeBase {
        public RefreshInfo() {
            super(BundleStrings.getBundleString("LBL_Node_PressRefresh", "Press Refresh."), "resource/infoIcon.png");
        }

        @Override
        public String toString() {
            return (nodeName.toString());
        }
    }

    // non-static private inner class
    // This class is to hold the refreshing status node
    private class UpdateInfo extends LeafNodeBase {
        public UpdateInfo() {
            super(BundleStrings.getBundleString("LBL_Node_Refreshing", "Refreshing Debug Tool Status ..."), "resource/infoIcon.png");
        }

        @Override
        public String toString() {
            return (nodeName.toString());
        }
    }

    // non-static private inner class
    // This class is to hold the sim peripheral node
    private class SimPeripheral extends LeafNodeBase {
        public SimPeripheral() {
            super(BundleStrings.getBundleString("LBL_Node_SimPeripheral", "Click for Simulated Peripherals."), "resource/infoIcon.png");
        }

        @Override
        public String toString() {
            return (nodeName.toString());
        }
    }
}

package com.microchip.mplab.nbide.projectenv;

import com.microchip.mplab.nbide.projectenv.model.BranchNodeBase;
import com.microchip.mplab.nbide.projectenv.model.BranchNodeDevice;
import com.microchip.mplab.nbide.projectenv.model.LeafNodeBase;
import com.microchip.mplab.nbide.projectenv.resource.UIUtils;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/*
 E N V I R O N M E N T   A N A L Y S E R   T R E E   R E N D E R E R

 */
public class EnvironmentTreeRenderer extends DefaultTreeCellRenderer {

    ImageIcon branchIcon;
    ImageIcon leafsIcon;
    ImageIcon rootIcon;

    boolean USE_DEBUG_CHECKSUM_TOOLTIP = true;

    public EnvironmentTreeRenderer() {
        //Add icons to root and leaf for easy identification

        rootIcon = UIUtils.createImageIcon("resource/penv.gif");
        // This assigns the inherited leafIcon field, not leafsIcon, which is filled per node by
        // isLeafNode.
        leafIcon = UIUtils.createImageIcon("resource/warning.gif");

        if (leafIcon != null) {
            setLeafIcon(leafIcon);
        }

    }

    public Component getTreeCellRendererComponent(
            JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {

        // The superclass call sets text, colors and the default icon first, so the icon and
        // tooltip set below override it.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // Cleared on every call because one renderer instance paints every row and would otherwise
        // keep the previous row's tooltip.
        setToolTipText(null); //no tool tip

        //if line 1 - we have the project name, use a tree root icon.
        if (row == 0) {
            //set the icon (main branch with tools)
            setIcon(rootIcon);
        } else if (isBranchNode(value)) {
            //set the icon (main branch with tools)
            setIcon(branchIcon);

        } else if (isLeafNode(value)) {
            //set the icon supplied by the leaf node
            setIcon(leafsIcon);
            if (USE_DEBUG_CHECKSUM_TOOLTIP) {
                // Only the node at row 3 is checked, and only if it is a LeafChecksum; other rows
                // never get the checksum tooltip.
                if (row == 3) { //assume the device checksum always in row 3
                    //show the checksum details as the tool tip
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                    if (node instanceof BranchNodeDevice.LeafChecksum) {
                        BranchNodeDevice.LeafChecksum bnd = (BranchNodeDevice.LeafChecksum) node;

                        String checksum = bnd.getChecksumTooltip();
                        // An empty checksum string leaves the tooltip cleared.
                        if (!checksum.isEmpty()) {
                            setToolTipText(checksum);
                        }

                    }
                }
            }

        } else if (leaf) {

            //set the icon (pass or fail)
            setIcon(leafIcon);
            setToolTipText("tooltip text.");
        } else {
            setToolTipText(null); //no tool tip
        }

        return this;
    }

    /**
     * Besides testing the type, this caches the node's icon in branchIcon as a side effect, so it
     * must run before setIcon(branchIcon).
     */
    protected boolean isBranchNode(Object value) {

        // Throws ClassCastException if the tree holds nodes that are not DefaultMutableTreeNode.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        if (node instanceof BranchNodeBase) {
            //eh - TODO use enum, but whatever
            BranchNodeBase nodeBranch = (BranchNodeBase) node;
            branchIcon = nodeBranch.getBranchNodeIcon();
            return true;
        }

        return false;
    }

    /**
     * Like isBranchNode, this caches the node's icon in leafsIcon before it is used.
     */
    protected boolean isLeafNode(Object value) {

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        if (node instanceof LeafNodeBase) {
            //eh - TODO use enum, but whatever
            LeafNodeBase nodeBranch = (LeafNodeBase) node;
            leafsIcon = nodeBranch.getBranchNodeIcon();
            return true;
        }

        return false;
    }

}

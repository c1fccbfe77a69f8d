package com.microchip.mplab.modules.mcc.modules.dma_sfr_16bit.v1;

import java.util.ArrayList;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model of the DMA channel tree: the root holds one node per channel, in channel order, and
 * each node is the channel's viewer itself. Channel nodes have no children but are not leaves,
 * so the tree can expand them; the renderer shows the channel panel while expanded and a title
 * line while collapsed.
 */
class DmaSfr16bitv1DefaultModeChannelModel implements TreeModel {

    /**
     * The root node is only an identity to compare against; its own children are never consulted.
     */
    private final DefaultMutableTreeNode root;
    /**
     * Stored as given, not copied. The order of this list is the channel order in the tree, and
     * later changes to it reach no listener.
     */
    private final ArrayList<DmaSfr16bitv1DefaultModeChannelViewer> panels;

    DmaSfr16bitv1DefaultModeChannelModel(DefaultMutableTreeNode root,
            ArrayList<DmaSfr16bitv1DefaultModeChannelViewer> panels) {
        this.root = root;
        this.panels = panels;
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public Object getChild(Object parent, int index) {
        // Only the root has children. Any other parent, or an index outside 0..size-1, gives null.
        if (parent == root && index >= 0 && index < panels.size()) {
            return panels.get(index);
        }
        return null;
    }

    @Override
    public int getChildCount(Object parent) {
        return parent == root ? panels.size() : 0;
    }

    @Override
    public boolean isLeaf(Object node) {
        // Channel viewers count as non-leaves even with no children, so they can expand. The root
        // is never a leaf, even with no channels.
        return node != root && !(node instanceof DmaSfr16bitv1DefaultModeChannelViewer);
    }

    /**
     * The channel panels edit the initializer themselves, so an edited value changes nothing here.
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if (parent == root) {
            // indexOf compares with equals. A child not in the list, or a non-root parent, gives
            // -1.
            return panels.indexOf(child);
        }
        return -1;
    }

    /**
     * The channels are fixed when the viewer is built, so the structure never changes and no
     * listener is kept.
     */
    @Override
    public void addTreeModelListener(TreeModelListener l) {
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
    }
}

package com.microchip.mplab.modules.pcg.core.systemconfiguration.ui;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Treenode which is never leaf.
 */
public class SystemPanelTreeNode extends DefaultMutableTreeNode {

  /**
   * Creates a tree node that has no parent and no children, and which does not allow children.
   */
  public SystemPanelTreeNode(Object o) {
    // Children are not allowed, so adding one to this node throws IllegalStateException.
    super(o, false);
  }

  /**
   * Always reports non-leaf, so the renderer and editor treat the node as a panel and draw its
   * expand icon.
   */
  @Override
  public boolean isLeaf() {
    return false;
  }
}

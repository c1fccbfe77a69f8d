/*
 * Renders the same tree: the root uses the default look, a non-leaf node whose user object is a
 * JPanel is drawn as the full panel when expanded or as a title bar when collapsed, and any other
 * node as an empty label. One SystemConfigurationBorder and one label are created in the
 * constructor and reused for every cell, with icon, title and font reset on each call. Expanded
 * panels are widened to a common width taken from the widest panel passed in.
 */
package com.microchip.mplab.modules.pcg.core.systemconfiguration.ui;

import com.microchip.mplab.modules.pcg.core.ui.utils.PCGIconProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer that shows system configuration panels as tree nodes.
 */
public class SystemUITreeRenderer extends DefaultTreeCellRenderer {
  JLabel label = new JLabel();
  /**
   * Common cell width and title-bar height, computed once in the constructor.
   */
  Dimension preferredSize;
  SystemConfigurationBorder border;

  public SystemUITreeRenderer(List<JPanel> panels) {
    Border innerBorder = new EtchedBorder(EtchedBorder.LOWERED);
    border = new SystemConfigurationBorder(innerBorder);

    label.setBorder(border);
    // Measuring sample text through the border gives a title-bar size that includes the border's
    // insets; the text is cleared afterwards.
    label.setText("WWMM");
    preferredSize = label.getPreferredSize();
    label.setText(null);

    // adjust to width of largest panel
    if (panels != null) {
      for (JPanel panel : panels) {
        Dimension ps = panel.getPreferredSize();
        if (ps.width > preferredSize.width) {
          // Only the width grows to the widest panel; the height stays that of the title bar.
          preferredSize.width = ps.width;
        }
      }
    }

    label.setPreferredSize(preferredSize);

    // copy background colors to the label
    Color color = UIManager.getColor("PCG.backgroundColor");
    label.setBackground(color);
    border.setBackground(color);
    label.setOpaque(true);
    updateUI();
  }

  @Override
  public Component getTreeCellRendererComponent(
          JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
          boolean hasFocus) {
    // Node icons are cleared because the expand or collapse icon is drawn inside the border
    // instead.
    setOpenIcon(null);
    setClosedIcon(null);
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

    if (node.isRoot()) {
      return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    }

    if (!leaf) {
      Object userObject = node.getUserObject();
      if (userObject instanceof JPanel) {
        JPanel panel = (JPanel) userObject;
        if (tree.getUI() instanceof BasicTreeUI) {
          if (expanded) {
            border.setIcon(((BasicTreeUI) tree.getUI()).getExpandedIcon());
          } else {
            border.setIcon(((BasicTreeUI) tree.getUI()).getCollapsedIcon());
          }
        } else {
          if (expanded) {
            border.setIcon(PCGIconProvider.getIcon("minus"));
          } else {
            border.setIcon(PCGIconProvider.getIcon("plus"));
          }
        }

        // The font is read before the title font is replaced, so each call derives bold or plain
        // from the previous call's font.
        Font titleFont = border.getTitleFont();
        border.setTitle(panel.getName());

        if (expanded) {
          border.setTitleFont(titleFont.deriveFont(Font.BOLD));
          panel.setBorder(border);

          Dimension prefSize = panel.getPreferredSize();
          // Each expanded panel keeps its own height but takes the shared width; a 300 by 120
          // panel with a shared width of 450 becomes 450 by 120.
          prefSize.width = preferredSize.width;
          panel.setPreferredSize(new Dimension(prefSize));

          return panel;
        }

        border.setTitleFont(titleFont.deriveFont(Font.PLAIN));
        label.setBackground(tree.getBackground());
        label.setBorder(border);
        return label;
      }
    }

    // Asking the superclass for an unselected, unfocused leaf with empty text yields a plain
    // label, whose icon and text are then removed.
    JLabel lab = (JLabel) super.getTreeCellRendererComponent(tree, "", false, false, true, row, false);
    lab.setIcon(null);
    lab.setText(null);
    lab.setBackground(tree.getBackground());
    return lab;
  }

  @Override
  public void updateUI() {
    Object old = UIManager.get("Tree.rendererFillBackground");
    try {
      // Only on Linux is renderer background filling turned off while the superclass reloads its
      // look and feel settings.
      if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).equals("linux")) {
          UIManager.put("Tree.rendererFillBackground", false);
      }
      super.updateUI();
    } finally {
      // The earlier value is restored even if super.updateUI throws, so the change does not stay
      // in effect for other trees.
      UIManager.put("Tree.rendererFillBackground", old);
    }
  }
}

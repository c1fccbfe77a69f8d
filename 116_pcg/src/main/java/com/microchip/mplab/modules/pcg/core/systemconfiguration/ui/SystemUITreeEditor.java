/*
 * Provides the cell editor for a tree whose non-root nodes hold JPanels, so an expanded panel
 * becomes a live editing component that receives mouse input. isCellEditable decides from each
 * mouse event: a click inside an expanded panel starts editing, while a click in the border's
 * title strip does not, and at the tree's toggle click count it collapses the node after the event
 * has been handled. getTreeCellEditorComponent then dresses the panel with the border owned by the
 * SystemUITreeRenderer passed to the superclass, so both classes change one shared border.
 * canEditImmediately returning true lets editing begin on the first qualifying event.
 */
package com.microchip.mplab.modules.pcg.core.systemconfiguration.ui;

import com.microchip.mplab.modules.pcg.core.ui.utils.PCGIconProvider;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Overridden to avoid automatic collapse when the settings panel needs to receive clicks.
 */
public class SystemUITreeEditor extends DefaultTreeCellEditor {
  /**
   * Blank, opaque label returned for every node that is neither the root nor an expanded panel
   * node.
   */
  JLabel label = new JLabel();

  public SystemUITreeEditor(JTree tree) {
    // The renderer is built without panels, so its width is not widened to any panel; only its
    // border field is used here.
    super(tree, new SystemUITreeRenderer(null));
    label.setBackground(UIManager.getColor("PCG.backgroundColor"));
    label.setOpaque(true);
  }

  @Override
  public Component getTreeCellEditorComponent(JTree tree, Object value,
          boolean isSelected, boolean expanded, boolean leaf, int row) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

    if (node.isRoot()) {
      Component treeCellEditorComponent = super.getTreeCellEditorComponent(tree, value, isSelected,
              expanded, leaf, row);
      treeCellEditorComponent.setBackground(tree.getBackground());
      return treeCellEditorComponent;

    }

    if (!leaf && expanded) {
      Object userObject = node.getUserObject();
      if (userObject != null && userObject instanceof JPanel) {
        JPanel panel = (JPanel) userObject;
        // This is the renderer's single border instance, so the icon, bold font and title set
        // below also change what the renderer draws next.
        SystemConfigurationBorder border = (((SystemUITreeRenderer) renderer)).border;
        if (tree.getUI() instanceof BasicTreeUI) {
          border.setIcon(((BasicTreeUI) tree.getUI()).getExpandedIcon());
        } else {
          border.setIcon(PCGIconProvider.getIcon("minus"));
        }
        
        // The bold font is derived from whatever font the border has at this moment, which the
        // renderer may have left plain.
        Font titleFont = border.getTitleFont();
        border.setTitleFont(titleFont.deriveFont(Font.BOLD));
        border.setTitle(panel.getName());
        panel.setBorder(border);
        return panel;
      }
    }

    // Collapsed panel nodes and nodes without a JPanel user object get an empty label painted in
    // the tree's background.
    label.setBackground(tree.getBackground());
    label.setIcon(null);
    label.setText(null);
    return label;
  }

  @Override
  public boolean isCellEditable(EventObject event) {
    // A null event, or any non-mouse event such as a key press, falls through to false, so editing
    // only starts from mouse clicks.
    if ((event != null) && (event.getSource() instanceof JTree)
        && (event instanceof MouseEvent)) {
      MouseEvent mouseEvent = (MouseEvent) event;
      TreePath path = tree.getPathForLocation(mouseEvent.getX(),
              mouseEvent.getY());

      if ((path != null) && (path.getLastPathComponent() != null)) {

        Object lastPathComponent = path.getLastPathComponent();

        if (lastPathComponent != null
                && lastPathComponent instanceof DefaultMutableTreeNode) {
          DefaultMutableTreeNode n = (DefaultMutableTreeNode) lastPathComponent;
          Object userObject = n.getUserObject();
          if (userObject != null && userObject instanceof JPanel) {
            boolean expanded = tree.isExpanded(path);
            if (expanded) {
              int clickCount = tree.getToggleClickCount();
              Point point = mouseEvent.getPoint();
              JPanel panel = (JPanel) userObject;

              // The cast relies on the panel's border being a SystemConfigurationBorder, which the
              // renderer and this editor set whenever they show the panel expanded.
              SystemConfigurationBorder border =
                      (SystemConfigurationBorder) panel.getBorder();
              // The title strip runs in x from 0 to the border's preferred width and in y from the
              // top of the row to that top plus the border's preferred height; with pathBounds.y
              // 40 and a preferred height of 20, y values 40 to 59 hit it.
              Dimension size = border.getPreferredSize();
              Rectangle pathBounds = tree.getPathBounds(path);
              // the click hit the title area of the panel border
              if (!((point.x < 0) || //
                      (point.x >= size.width) || //
                      (point.y < pathBounds.y) || //
                      (point.y >= (pathBounds.y + size.height)))) {

                // on the toggle click, collapse the panel
                if (mouseEvent.getClickCount() == clickCount) {

                  // The collapse of the clicked path is deferred until this event has been handled.
                  SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                      SystemUITreeEditor.this.tree.collapsePath(path);
                    }
                  });
                }
                // Any click in the title strip, even one below the toggle count, returns false so
                // the panel is not put into editing.
                return false;
              }
            }

            // True only when the click landed outside the title strip of an expanded panel; a
            // collapsed panel gives false.
            return expanded;
          }
        }
      }
    }

    return false;
  }

  @Override
  protected boolean canEditImmediately(EventObject event) {
    // Accepting every event makes editing begin at once instead of going through the superclass's
    // click count and delay checks.
    return true;
  }

}

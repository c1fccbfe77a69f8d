/*
 * Supplies editing components for a JTree whose non-root nodes are channel viewers. An edited node
 * shows its channel panel framed by a shared titled border with the expanded icon and a bold
 * title, widened to the width measured from a reference label. isCellEditable uses the mouse
 * position to decide whether a click edits an expanded node or collapses it. canEditImmediately
 * returns true, so editing starts on the first accepted event.
 */
package com.microchip.mplab.modules.mcc.modules.dma_sfr_16bit.v1;

import com.microchip.mplab.modules.pcg.core.systemconfiguration.ui.SystemConfigurationBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreePath;

public class DmaSfr16bitv1DefaultModeChannelEditor extends DefaultTreeCellEditor {

    JLabel label = new JLabel();
    SystemConfigurationBorder border = new SystemConfigurationBorder(new EtchedBorder(EtchedBorder.LOWERED));
    /**
     * Measured once in the constructor from the label text; only its width is used later.
     */
    Dimension preferredSize;

    /**
     * Indexed as row - 1, because row 0 holds the root.
     */
    ArrayList<DmaSfr16bitv1DefaultModeChannelViewer> panels;

    public DmaSfr16bitv1DefaultModeChannelEditor(JTree tree,
            DmaSfr16bitv1DefaultModeChannelRenderer renderer, ArrayList<DmaSfr16bitv1DefaultModeChannelViewer> channelPanels) {

        super(tree, renderer);
        Color color = UIManager.getColor("PCG.backgroundColor");
        border.setBackground(color);
        label.setBorder(border);
        label.setText("WWwwwwwwwwwwwwwwwwwwwmmmmMMMMMMMMMMMMMMMMM");
        /* a representation of the widest string*/
        preferredSize = label.getPreferredSize();

        label.setBackground(color);
        label.setOpaque(true);

        panels = channelPanels;
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        DefaultMutableTreeNode node = null;
        Component returnValue = null;
        JPanel panel = null;

        // The panel comes from a channel viewer node, from a raw JPanel, or else from panels by
        // row. For example, row 3 uses panels.get(2), and a row past the list end throws
        // IndexOutOfBoundsException.
        if (value instanceof DmaSfr16bitv1DefaultModeChannelViewer) {
            panel = ((DmaSfr16bitv1DefaultModeChannelViewer) value).getPanel();
        } else if (value instanceof JPanel) {
            panel = (JPanel)value;
        }

        if (panel == null && row > 0) {
            panel = panels.get(row - 1).getPanel();
        }

        if (panel != null) {
            // One border instance is reused and moved onto each edited panel, so its icon and
            // title are rewritten on every call.
            border.setIcon(((BasicTreeUI) tree.getUI()).getExpandedIcon());
            Font titleFont = border.getTitleFont();
            border.setTitle(panel.getName());
            border.setTitleFont(titleFont.deriveFont(Font.BOLD));
            panel.setBorder(border);
            Dimension prefSize = panel.getPreferredSize();
            // Only the width is replaced; the panel keeps its own height, and a new Dimension is
            // passed in.
            prefSize.width = preferredSize.width;
            panel.setPreferredSize(new Dimension(prefSize));

            returnValue = panel;
        }

        // A root node gets the superclass editor on the tree background; any other value that is
        // not a DefaultMutableTreeNode fails the cast.
        if (!(value instanceof DmaSfr16bitv1DefaultModeChannelViewer) && !(value instanceof JPanel)) {
            node = (DefaultMutableTreeNode) value;
            if (node.isRoot()) {
                Component treeCellEditorComponent = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
                treeCellEditorComponent.setBackground(tree.getBackground());
                return treeCellEditorComponent;
            }
        }

        // Null when no panel was found and the node is not the root.
        return returnValue;
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        // Events that are not mouse events on the tree, and clicks that do not land on a channel
        // viewer, fall through to the final true.
        if (event != null && event.getSource() instanceof JTree && event instanceof MouseEvent) {
            MouseEvent mouseEvent = (MouseEvent) event;

            TreePath path = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
            if (path != null && path.getLastPathComponent() != null) {
                Object lastPathComponent = path.getLastPathComponent();
                if (lastPathComponent != null && lastPathComponent instanceof DmaSfr16bitv1DefaultModeChannelViewer) {
                    DmaSfr16bitv1DefaultModeChannelViewer channelViewer = (DmaSfr16bitv1DefaultModeChannelViewer) lastPathComponent;
                    JPanel userObject = channelViewer.getPanel();
                    
                    if (userObject != null) {
                        // A collapsed viewer node is not editable. On an expanded one, only the
                        // title strip is tested: x from 0 up to the border width, and y within the
                        // border height below the row's top.
                        boolean expanded = tree.isExpanded(path);
                        if (expanded) {
                            int clickCount = tree.getToggleClickCount();
                            Point point = mouseEvent.getPoint();
                            SystemConfigurationBorder border = (SystemConfigurationBorder) userObject.getBorder();
                            Dimension size = border.getPreferredSize();
                            Rectangle pathBounds = tree.getPathBounds(path);
                            // a toggle click on the title area collapses the node
                            if (point.x >= 0 && point.x < size.width &&
                                    point.y >= pathBounds.y && point.y < pathBounds.y + size.height) {
                                // When the click count equals the tree's toggle count (for example
                                // 2), the collapse runs later through invokeLater, after the
                                // current event is handled, and editing is refused; fewer clicks
                                // on the title start editing.
                                if (mouseEvent.getClickCount() == clickCount) {
                                    final TreePath clickedPath = path;
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            tree.collapsePath(clickedPath);
                                        }
                                    });
                                    return false;
                                }
                                return true;
                            }
                        }
                        // Clicks below the title strip of an expanded node edit it.
                        return expanded;
                    }
                }
            }
        }

        return true;
    }

    @Override
    protected boolean canEditImmediately(EventObject event) {
        return true;
    }

}

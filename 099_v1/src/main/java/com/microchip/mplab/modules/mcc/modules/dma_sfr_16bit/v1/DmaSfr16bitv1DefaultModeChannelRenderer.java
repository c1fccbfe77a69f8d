/*
 * Renders the channel nodes of the DMA tree. An expanded node shows its full channel panel inside
 * a border with a bold title and the expanded icon, while a collapsed node shows only a label
 * carrying the same border with a plain title and the collapsed icon. The width is fixed at
 * construction to the widest of a reference string and all channel panels, so the nodes line up.
 * Nodes without a panel fall back to a plain DefaultTreeCellRenderer.
 */
package com.microchip.mplab.modules.mcc.modules.dma_sfr_16bit.v1;

import com.microchip.mplab.modules.pcg.core.systemconfiguration.ui.SystemConfigurationBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeCellRenderer;

public class DmaSfr16bitv1DefaultModeChannelRenderer extends DefaultTreeCellRenderer {

    JLabel label;
    Dimension preferredSize;
    ArrayList<DmaSfr16bitv1DefaultModeChannelViewer> panels;

    SystemConfigurationBorder border;
    DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

    DmaSfr16bitv1DefaultModeChannelRenderer(ArrayList<DmaSfr16bitv1DefaultModeChannelViewer> channelPanels) {
        label = new JLabel();
        border = new SystemConfigurationBorder(new EtchedBorder(EtchedBorder.LOWERED));
        label.setBorder(border);
        label.setText("WWwwwwwwwwwwwwwwwwwwwmmmmMMMMMMMMMMMMMMMMM");
        /* a representation of the widest string*/
        preferredSize = label.getPreferredSize();
        // The text served only to measure the width; the width then grows to the widest panel, so
        // with a reference of 300 and panels of 280 and 340 it becomes 340.
        label.setText(null);
        if (channelPanels != null) {
            for (DmaSfr16bitv1DefaultModeChannelViewer panel : channelPanels) {
                Dimension dim = panel.getPanel().getPreferredSize();
                if (dim.width > preferredSize.width) {
                    preferredSize.width = dim.width;
                }
            }
        }

        // A fixed preferred size makes each collapsed label exactly as wide as the expanded
        // panels.
        label.setPreferredSize(preferredSize);

        Color color = UIManager.getColor("PCG.backgroundColor");
        label.setBackground(color);
        border.setBackground(color);

        label.setOpaque(true);

        panels = channelPanels;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Component returnValue = null;
        JPanel panel = null;

        if (value instanceof DmaSfr16bitv1DefaultModeChannelViewer) {
            panel = ((DmaSfr16bitv1DefaultModeChannelViewer) value).getPanel();
        } else if (value instanceof JPanel) {
            panel = (JPanel)value;
        }

        if (panel == null && row > 0) {
            // Falls back to panels by row - 1, since row 0 holds the root.
            panel = panels.get(row - 1).getPanel();
        }

        if (panel != null) {
            // The border is shared between the label and every panel, so each call rewrites its
            // icon, title and font.
            Font titleFont = border.getTitleFont();
            if (expanded) {
                border.setIcon(((BasicTreeUI) tree.getUI()).getExpandedIcon());
                border.setTitle(panel.getName());
                border.setTitleFont(titleFont.deriveFont(Font.BOLD));
                panel.setBorder(border);
                Dimension prefSize = panel.getPreferredSize();
                prefSize.width = preferredSize.width;
                panel.setPreferredSize(new Dimension(prefSize));

                returnValue = panel;
            } else {
                border.setIcon(((BasicTreeUI) tree.getUI()).getCollapsedIcon());
                border.setTitle(panel.getName());
                border.setTitleFont(titleFont.deriveFont(Font.PLAIN));
                // The label's background is reset to the tree background on each collapsed render,
                // replacing the colour set in the constructor.
                label.setBackground(tree.getBackground());
                label.setBorder(border);

                returnValue = label;
            }
        }

        if (returnValue == null) {
            // The root and any value without a panel are drawn by the standard renderer.
            returnValue = defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        }

        return returnValue;
    }



}

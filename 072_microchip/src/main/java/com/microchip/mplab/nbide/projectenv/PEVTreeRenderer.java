package com.microchip.mplab.nbide.projectenv;

import com.microchip.mplab.nbide.projectenv.model.BranchNodeBase;
import com.microchip.mplab.nbide.projectenv.model.LeafNodeBase;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.tree.DefaultMutableTreeNode;

/**

 P E V   T R E E   R E N D E R E R

 The default tree cell renderer, DefaultTreeCellRenderer, knows how to render nodes for the Metal look and feel. The Metal renderer does four things:
 Customize the look to match the current look and feel
 Determine which icon to use
 Set the text to draw
 Set the tooltip text

 * */
public class PEVTreeRenderer implements javax.swing.tree.TreeCellRenderer {

    // use a default tree cell renderer for nodes without a progress bar
    private EnvironmentTreeRenderer nonLeafRenderer = new EnvironmentTreeRenderer();
    // experimental cell renderer rendering a leaf node as Panel
    boolean USE_PANEL = false;
    JLabel m_Label;
    JProgressBar m_ProgressBar;
    JPanel m_PanelRenderer;
    // leaf nodes are rendered as a progress bar
    boolean USE_PROGRESS = true;
    JProgressBar mProgressBarRenderer;
    /**
     * Any percent above -1 counts as having progress, so zero shows an empty bar.
     */
    private final float m_nProgressThresh = -1.f; // track this value for multiple tool instances (if needed)
    private float m_nProgressBarPercent;
    private String m_TextProgress;
    ImageIcon branchIcon;
    ImageIcon leafIcon;
    Color selectionBorderColor, selectionForeground,
          selectionBackground, textForeground, textBackground;

    public PEVTreeRenderer() {

        // experimental cell renderer rendering a leaf node as Panel
        m_PanelRenderer = new JPanel(new java.awt.GridLayout(0, 1));
        if (USE_PANEL) {
            m_Label = new JLabel(" ");
            m_Label.setForeground(java.awt.Color.blue);
            m_Label.setEnabled(true);
            m_Label.setOpaque(true);
            m_Label.setIconTextGap(10);
            m_PanelRenderer.add(m_Label);
            m_ProgressBar = new JProgressBar();
            m_ProgressBar.setStringPainted(false);
            m_ProgressBar.setString("");
            m_PanelRenderer.add(m_ProgressBar);
            m_PanelRenderer.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.green));
            m_PanelRenderer.setEnabled(true);
            m_PanelRenderer.setOpaque(true);
            m_PanelRenderer.getComponentCount();
            m_PanelRenderer.getComponents();

        }
        // Starts below the threshold so nothing is drawn as a bar until a leaf node reports its
        // percent.
        m_nProgressBarPercent = -1;

        if (USE_PROGRESS) {
            mProgressBarRenderer = new JProgressBar();
            mProgressBarRenderer.setMaximum(100);
            mProgressBarRenderer.setMinimum(0);
        }

        // paint the progress text in black, selected or not
        mProgressBarRenderer.setUI(new javax.swing.plaf.basic.BasicProgressBarUI() {
            @Override
            protected Color getSelectionBackground() {
                return java.awt.Color.black;
            }

            @Override
            protected Color getSelectionForeground() {
                return java.awt.Color.black;
            }
        });

        Color customGold = new java.awt.Color(255, 190, 32);
        Color green1 = new java.awt.Color(70, 195, 15);
        Color green2 = new java.awt.Color(35, 140, 15);
        mProgressBarRenderer.setForeground(customGold);
        mProgressBarRenderer.setBackground(java.awt.Color.white);
        mProgressBarRenderer.setBorder(new javax.swing.border.SoftBevelBorder(
                javax.swing.border.BevelBorder.LOWERED, green1, green2));
    }

    public java.awt.Component getTreeCellRendererComponent(
            javax.swing.JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {

        // The single progress bar instance is shared by all leaf rows and reconfigured on each
        // call.
        java.awt.Component returnValue = mProgressBarRenderer;

        // first check for leaf nodes which have progress bar.
        if ((isLeafNode(value) && m_nProgressBarPercent > m_nProgressThresh)) {

            if (USE_PROGRESS) {

                // clamp the percentage to the progress bar range
                int intProgress = java.lang.Math.round(m_nProgressBarPercent);
                intProgress = Math.min(100, intProgress);
                intProgress = Math.max(0, intProgress);
                mProgressBarRenderer.setValue(intProgress);
                // The painted string is the bar's default percentage text; the node's toString
                // goes to the tooltip instead.
                mProgressBarRenderer.setStringPainted(true);

                String tooltiptext = m_TextProgress;
                mProgressBarRenderer.setToolTipText(tooltiptext);

            } else {
                returnValue = mProgressBarRenderer;
            }

        } else {
            // Branches, non-LeafNodeBase nodes and leaves at or below the threshold are drawn by
            // the icon renderer.
            returnValue =
                    nonLeafRenderer.getTreeCellRendererComponent(
                            tree, value, selected, expanded, leaf, row, hasFocus);

        }
        return returnValue;
    }

    protected boolean isBranchNode(Object value) {

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        if (node instanceof BranchNodeBase) {
            //eh - TODO use enum, but whatever
            BranchNodeBase nodeBranch = (BranchNodeBase) node;
            branchIcon = nodeBranch.getBranchNodeIcon();
            return true;
        }

        return false;
    }

    protected boolean isLeafNode(Object value) {

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        if (node instanceof LeafNodeBase) {
            LeafNodeBase nodeBranch = (LeafNodeBase) node;
            leafIcon = nodeBranch.getBranchNodeIcon();
            // These fields hold the last leaf seen, so they are only valid right after this call.
            m_nProgressBarPercent = nodeBranch.getPercentUsed();
            m_TextProgress = nodeBranch.toString();
            return true;
        }
        return false;

    }

    // TODO set bounds
    public void paint(java.awt.Graphics g) {

        // TODO find proper label start for IDE cell renderer component
        if (USE_PROGRESS) {
            mProgressBarRenderer.paint(g);
        } else if (USE_PANEL) {
            m_ProgressBar.paint(g);
            m_PanelRenderer.paintComponents(g);
        }
    }

    /**
     * Width of the icon plus the gap, less one pixel, e.g. a 16 pixel icon with gap 4 gives 19; 0
     * without icon or text.
     */
    private int getLabelStart() {
        javax.swing.Icon currentI = nonLeafRenderer.getIcon();
        if (currentI != null && nonLeafRenderer.getText() != null) {
            return currentI.getIconWidth() + Math.max(0, nonLeafRenderer.getIconTextGap() - 1);
        }
        return 0;
    }
}

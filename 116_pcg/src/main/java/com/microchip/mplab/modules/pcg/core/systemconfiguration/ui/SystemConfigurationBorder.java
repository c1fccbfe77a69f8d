/*
 * Draws a panel border as a title line, which is an icon and text held in one JLabel, above an
 * inner border. getPreferredSize measures that label plus a small left margin. getBorderInsets,
 * paintBorder and getMinimumSize all build on that size, so the text, font, icon and background
 * set here affect both layout and painting. The inner border is painted from halfway down the
 * title line, so its top edge runs behind the label.
 */
package com.microchip.mplab.modules.pcg.core.systemconfiguration.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Border of a system configuration panel in the tree: a title line with an expand/collapse icon in
 * the top left corner, and the inner border around the panel below it. Clicks on the title line
 * (see getPreferredSize) collapse the panel.
 */
public class SystemConfigurationBorder extends TitledBorder {

    /**
     * Gap in pixels left of the title, and added to the left, right and bottom insets.
     */
    private static final int EDGE = 2;
    private final JLabel titleLabel = new JLabel();

    public SystemConfigurationBorder(Border innerBorder) {
        super(innerBorder, "");
        // Uses the look and feel's titled-border font, or the label's own font when there is none.
        Font font = UIManager.getFont("TitledBorder.font");
        if (font == null) {
            font = titleLabel.getFont();
        }
        super.setTitleFont(font);
        titleLabel.setFont(font);
        titleLabel.setOpaque(false);
        titleLabel.setIconTextGap(4);
    }

    public void setIcon(Icon icon) {
        titleLabel.setIcon(icon);
    }

    public Icon getIcon() {
        return titleLabel.getIcon();
    }

    public void setBackground(Color color) {
        titleLabel.setBackground(color);
        // The label is opaque only when it has a colour, so null lets the panel behind show
        // through the title.
        titleLabel.setOpaque(color != null);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        titleLabel.setText(title);
    }

    @Override
    public void setTitleFont(Font titleFont) {
        super.setTitleFont(titleFont);
        titleLabel.setFont(titleFont);
    }

    @Override
    public Font getTitleFont() {
        Font font = super.getTitleFont();
        return (font == null) ? titleLabel.getFont() : font;
    }

    /**
     * @return the size of the title line (icon and title), measured from the border's top left
     * corner
     */
    public Dimension getPreferredSize() {
        Dimension size = titleLabel.getPreferredSize();
        return new Dimension(size.width + EDGE, size.height);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Example: a 60x16 label gives a preferred size of 62x16, and an inner border with insets
        // of 1 then gives insets of top 17, left 3, right 3 and bottom 3.
        Insets inner = (border == null) ? new Insets(0, 0, 0, 0) : border.getBorderInsets(c);
        insets.top = getPreferredSize().height + inner.top;
        insets.left = inner.left + EDGE;
        insets.right = inner.right + EDGE;
        insets.bottom = inner.bottom + EDGE;
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Dimension title = getPreferredSize();
        if (border != null) {
            // With a 16-pixel title line, the inner border starts 8 pixels down.
            int top = title.height / 2;
            border.paintBorder(c, g, x, y + top, width, height - top);
        }
        Container parent = (c instanceof Container) ? (Container) c : null;
        // The width title.width - EDGE restores the label's own preferred width after it is
        // shifted right by EDGE.
        SwingUtilities.paintComponent(g, titleLabel, parent, x + EDGE, y, title.width - EDGE, title.height);
    }

    @Override
    public Dimension getMinimumSize(Component c) {
        Insets insets = getBorderInsets(c);
        Dimension title = getPreferredSize();
        // The width is never less than the title line, so the title is not clipped.
        return new Dimension(Math.max(title.width, insets.left + insets.right), insets.top + insets.bottom);
    }
}

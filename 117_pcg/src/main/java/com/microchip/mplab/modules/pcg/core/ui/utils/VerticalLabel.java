/*
 * Reports its size with width and height swapped and paints the text itself on a graphics copy
 * rotated a quarter turn. The text then reads bottom to top, starting at the bottom inset.
 */
package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * Label whose text runs bottom to top, for titles along the side of a panel.
 */
public class VerticalLabel extends JLabel {

    public VerticalLabel() {
        super();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // JLabel measures the text as horizontal; once turned upright, its height becomes the
        // width and its width becomes the height.
        return new Dimension(d.height, d.width);
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension d = super.getMinimumSize();
        return new Dimension(d.height, d.width);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // JLabel's own painting is not called, so the horizontal text never appears; an opaque
        // label's background is filled here instead.
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        String text = getText();
        if (text == null || text.isEmpty()) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            Insets insets = getInsets();
            g2.setFont(getFont());
            // A disabled label draws its text in a darker shade of the background.
            g2.setColor(isEnabled() ? getForeground() : getBackground().darker());
            // Rotated a quarter turn anticlockwise, the text starts at the bottom edge.
            g2.rotate(-Math.PI / 2);
            int ascent = g2.getFontMetrics().getAscent();
            // After rotating by -90 degrees, user point (x, y) lands at device (y, -x). For
            // example, a height of 100 with bottom inset 2 starts the text at device y 98, with
            // its baseline one ascent right of the left inset.
            g2.drawString(text, -(getHeight() - insets.bottom), insets.left + ascent);
        } finally {
            g2.dispose();
        }
    }
}

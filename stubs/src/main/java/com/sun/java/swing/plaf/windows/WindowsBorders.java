// Stands in for the Windows look-and-feel's internal border class (com.sun.java.swing.plaf.windows.WindowsBorders),
// which only JDKs for Windows carry: the dashed border it offers, drawn with plain Swing.
package com.sun.java.swing.plaf.windows;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.border.LineBorder;

public class WindowsBorders {

    /**
     * A line border drawn dashed, in the given color and thickness.
     */
    public static class DashedBorder extends LineBorder {

        public DashedBorder(Color color, int thickness) {
            super(color, thickness);
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                g2.setColor(lineColor);
                g2.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                        10.0f, new float[] {1.0f * thickness, 1.0f * thickness}, 0.0f));
                float half = thickness / 2.0f;
                g2.draw(new java.awt.geom.Rectangle2D.Float(x + half, y + half, width - thickness, height - thickness));
            } finally {
                g2.dispose();
            }
        }
    }
}

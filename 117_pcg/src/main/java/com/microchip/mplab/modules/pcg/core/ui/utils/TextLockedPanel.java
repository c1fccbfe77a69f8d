/*
 * Paints the overlay as a translucent black layer with holes over the help areas, or over
 * everything when the areas are opaque. Each area then gets a yellow outline, a larger bold title
 * and bold word-wrapped text. An optional white message is centred on the panel. A null area list
 * is treated as empty.
 */
package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Help overlay content: darkens everything, outlines each area and writes its title and text
 * inside it. With opaque set the areas are darkened as well; an optional message is written in the
 * middle of the panel.
 */
public class TextLockedPanel extends JPanel {

    private final List<OverlayAreaObject> areas;
    private final boolean opaqueAreas;
    private final String message;

    public TextLockedPanel(List<OverlayAreaObject> areas, boolean opaqueAreas, String message) {
        // A null list becomes an empty one, so painting needs no null checks.
        this.areas = areas == null ? new ArrayList<OverlayAreaObject>() : areas;
        this.opaqueAreas = opaqueAreas;
        this.message = message;
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Drawing happens on a copy of the graphics, so composite, font and stroke changes do not
        // reach later painting; the finally block disposes of it.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
            g2.setColor(Color.BLACK);
            java.awt.geom.Area dark = new java.awt.geom.Area(new Rectangle(0, 0, getWidth(), getHeight()));
            // The area rectangles are cut out of the dark shape, leaving those parts of the window
            // undarkened. With opaqueAreas they are not cut out and get darkened too.
            if (!opaqueAreas) {
                for (OverlayAreaObject a : areas) {
                    dark.subtract(new java.awt.geom.Area(a.getArea()));
                }
            }
            g2.fill(dark);
            // Back to full opacity, so outlines and text are drawn solid over the darkened
            // background.
            g2.setComposite(AlphaComposite.SrcOver);
            g2.setStroke(new BasicStroke(2f));
            Font base = getFont();
            for (OverlayAreaObject a : areas) {
                Rectangle r = a.getArea();
                g2.setColor(new Color(255, 200, 0));
                g2.drawRect(r.x, r.y, r.width, r.height);
                // The first baseline is 20 pixels below the area's top edge. The title, when
                // present, pushes the text down by one line of the title font.
                int y = r.y + 20;
                if (a.getTitle() != null && !a.getTitle().isEmpty()) {
                    g2.setFont(base.deriveFont(Font.BOLD, base.getSize2D() + 4));
                    g2.drawString(a.getTitle(), r.x + 10, y);
                    y += g2.getFontMetrics().getHeight();
                }
                g2.setFont(base.deriveFont(Font.BOLD));
                // The text wraps within the area minus 10 pixels of padding on each side. For
                // example, an area 300 pixels wide wraps at 280.
                y = drawWrapped(g2, a.getText(), r.x + 10, y, r.width - 20);
            }
            if (message != null) {
                g2.setColor(Color.WHITE);
                g2.setFont(base.deriveFont(Font.BOLD, base.getSize2D() + 6));
                FontMetrics fm = g2.getFontMetrics();
                // The message is centred horizontally, with its baseline at half the panel height.
                g2.drawString(message, (getWidth() - fm.stringWidth(message)) / 2, getHeight() / 2);
            }
        } finally {
            g2.dispose();
        }
        // The panel is not opaque, so the superclass paints no background over what was drawn
        // above.
        super.paintComponent(g);
    }

    /**
     * Writes the text word by word within the width, starting a new line at each "\n"; returns
     * the baseline below the last line.
     */
    private static int drawWrapped(Graphics2D g2, String text, int x, int y, int width) {
        if (text == null) {
            return y;
        }
        FontMetrics fm = g2.getFontMetrics();
        // The -1 limit keeps empty pieces, so "a\n" gives two lines, the second blank. Each
        // paragraph starts on a new line.
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String next = line.length() == 0 ? word : line + " " + word;
                // A word is only pushed to the next line when the line already holds text. A
                // single word wider than the width is drawn alone and overflows, rather than
                // looping.
                if (fm.stringWidth(next) > width && line.length() > 0) {
                    g2.drawString(line.toString(), x, y);
                    y += fm.getHeight();
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(next);
                }
            }
            g2.drawString(line.toString(), x, y);
            y += fm.getHeight();
        }
        return y;
    }
}

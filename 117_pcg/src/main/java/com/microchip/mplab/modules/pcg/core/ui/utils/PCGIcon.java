package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Module icon that can carry badges (error, warning, used, using, interrupt...). The badges are
 * painted over the image, in the order they were added, each aligned to the bottom right corner.
 */
public class PCGIcon implements Icon {

    private final ImageIcon image;
    private final List<Icon> badges = new ArrayList<>();

    public PCGIcon(Image image) {
        // With no image the icon is 0 by 0.
        this.image = (image == null) ? null : new ImageIcon(image);
    }

    public void addBadge(Icon badge) {
        // Null and the icon itself are ignored.
        if (badge != null && badge != this) {
            badges.add(badge);
        }
    }

    public void resetBadges() {
        badges.clear();
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (image != null) {
            image.paintIcon(c, g, x, y);
        }
        // Badges are placed against the image's size. Example: 16x16 image, 8x8 badge drawn at
        // (x+8, y+8). A badge larger than the image reaches past the left and top edges.
        int w = getIconWidth();
        int h = getIconHeight();
        for (Icon badge : badges) {
            if (badge instanceof PCGIcon) {
                // a badge's own badges are not drawn
                ImageIcon badgeImage = ((PCGIcon) badge).image;
                if (badgeImage != null) {
                    badgeImage.paintIcon(c, g, x + w - badgeImage.getIconWidth(), y + h - badgeImage.getIconHeight());
                }
            } else {
                badge.paintIcon(c, g, x + w - badge.getIconWidth(), y + h - badge.getIconHeight());
            }
        }
    }

    @Override
    public int getIconWidth() {
        return (image == null) ? 0 : image.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return (image == null) ? 0 : image.getIconHeight();
    }
}

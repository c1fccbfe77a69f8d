package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Animated "loading" icon: a list of frames (class-path image resources) drawn at a fixed size;
 * nextImage moves on to the next frame, wrapping round. Frames that cannot be found are skipped.
 */
public class PCGLoadingIcon implements Icon {

    private final int width;
    private final int height;
    private final List<Image> images = new ArrayList<Image>();
    private int current;

    public PCGLoadingIcon(int width, int height, List<String> resources) {
        this.width = width;
        this.height = height;
        for (String resource : resources) {
            // Class.getResource resolves a name without a leading "/" against this class's
            // package.
            URL url = PCGLoadingIcon.class.getResource(resource);
            if (url != null) {
                images.add(new ImageIcon(url).getImage());
            }
        }
    }

    /**
     * Shows the next frame from the next repaint on.
     */
    public void nextImage() {
        if (!images.isEmpty()) {
            // Example: with 4 frames, 3 wraps to 0. The caller must repaint to show the frame.
            current = (current + 1) % images.size();
        }
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (!images.isEmpty()) {
            // Every frame is scaled to the fixed width and height. With no frames nothing is
            // drawn, but the size is still reported.
            g.drawImage(images.get(current), x, y, width, height, c);
        }
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}

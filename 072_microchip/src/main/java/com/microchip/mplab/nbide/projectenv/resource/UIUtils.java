package com.microchip.mplab.nbide.projectenv.resource;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

/**
 * Icons of the dashboard, named relative to the projectenv package (e.g. "resource/chip.png").
 */
public final class UIUtils {

    private static final String BASE = "com/microchip/mplab/nbide/projectenv/"; //NOI18N

    private UIUtils() {
    }

    /**
     * The icon, or null where there is none.
     */
    public static ImageIcon createImageIcon(String path) {
        // The path is appended unchanged, so it must not start with a slash; false asks for no
        // localized variant.
        return ImageUtilities.loadImageIcon(BASE + path, false);
    }
}

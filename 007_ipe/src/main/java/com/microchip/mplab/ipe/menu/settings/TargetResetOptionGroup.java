package com.microchip.mplab.ipe.menu.settings;

import javax.swing.ButtonGroup;

/**
 * The one button group shared by the "Hold in Reset" and "Release from Reset" menu items, so that
 * only one of them is selected.
 */
public class TargetResetOptionGroup {

    /**
     * Static, so every menu item that adds itself through returnGroup joins this same group.
     */
    private static final ButtonGroup GROUP = new ButtonGroup();

    private TargetResetOptionGroup() {
    }

    public static ButtonGroup returnGroup() {
        return GROUP;
    }
}

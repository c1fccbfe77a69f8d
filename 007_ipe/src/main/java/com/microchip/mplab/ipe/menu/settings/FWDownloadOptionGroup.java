/*
 * Holds one lazily created, process-wide map that lets the firmware-download menu items find each
 * other by key ("auto", "manual").
 */
package com.microchip.mplab.ipe.menu.settings;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;

public class FWDownloadOptionGroup {
    
    private FWDownloadOptionGroup() {
    }
    
    private static Map<String, JMenuItem> menuItemGroup = null;

    /**
     * The first call creates the empty map; later calls return the same instance.
     */
    public static Map<String, JMenuItem> returnGroup() {
        if(menuItemGroup == null) {
            menuItemGroup = new HashMap<>();
            return menuItemGroup;
        } else {
            return menuItemGroup;
        }
    }
}

/*
 * A task that runs only on macOS with a graphical display and the Aqua look and feel active. There
 * it registers a callable in UIManager under the post-install key. When that callable is invoked,
 * it sets the selected tab title colour to black. On other systems, when headless, or when the
 * disable system property is true, run returns without touching UIManager.
 */
package com.microchip.mplab.mdbcore.common.laf;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import javax.swing.UIManager;

/**
 * This class overrides and/or adds additional styling for MacOS.
 */
public class AquaLafOverrides implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(AquaLafOverrides.class.getName());
    
    private static final String SELECTED_TAB_TITLE_COLOR = "TabbedPane.selectedTabTitleNormalColor";
    private static final String LAF_POSTINSTALL = "nb.laf.postinstall.callable";
    
    /**
     * Returns null because only its side effect on UIManager matters.
     */
    private final Callable setColorOverrides = () -> {
        LOGGER.fine(() -> "Applying override for " + SELECTED_TAB_TITLE_COLOR);
        UIManager.put(SELECTED_TAB_TITLE_COLOR, Color.BLACK);
        return null;
    };
    
    @Override
    public void run() {
        if (!isMac()) {
            LOGGER.fine("AquaLafOverrides is not running on macOS. Exiting.");
            return;
        }
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        // An unset property gives false.
        Boolean disabled = Boolean.getBoolean("com.microchip.mplab.mdbcore.common.laf.AquaLafOverrides.disable");
        if (disabled) {
            LOGGER.fine("AquaLafOverrides is disabled by system property.");
            return;
        }
        // The override is registered rather than applied here, so the colour is set later, when
        // the registered callable is invoked.
        if (!GraphicsEnvironment.isHeadless()
                && "Aqua".equals(UIManager.getLookAndFeel().getID())) {
            UIManager.put(LAF_POSTINSTALL, setColorOverrides);
        }
    }
    
    /**
     * Determines if this class has been loaded under MacOS.
     * 
     * @return true if this class is running under MacOS, false otherwise
     */
    private static boolean isMac() {
        // Lowercasing makes both checks case-insensitive.
        String osName = System.getProperty("os.name").toLowerCase();
        return osName.contains("mac") || osName.contains("darwin"); //NOI18N
    }
}

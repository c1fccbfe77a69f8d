package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

/**
 * Helps place help overlays over components.
 */
public class OverlayHelpDisplayer {

    private OverlayHelpDisplayer() {
    }

    /**
     * @return the bounds of component in the coordinates of container (an ancestor of it)
     */
    public static Rectangle getCoordinates(Component container, Component component) {
        Rectangle bounds = new Rectangle(0, 0, component.getWidth(), component.getHeight());
        return SwingUtilities.convertRectangle(component, bounds, container);
    }
}

package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.Rectangle;

/**
 * One area of a help overlay: its bounds in the overlay's coordinates, a title and an explaining
 * text (either may be empty).
 */
public class OverlayAreaObject {

    private final Rectangle area;
    private final String title;
    private final String text;

    public OverlayAreaObject(Rectangle area, String title, String text) {
        // The rectangle is stored, not copied, so changing it later moves the area.
        this.area = area;
        this.title = title;
        this.text = text;
    }

    public Rectangle getArea() {
        return area;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}

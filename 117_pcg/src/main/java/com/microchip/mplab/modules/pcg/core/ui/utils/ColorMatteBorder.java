package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.Color;

import javax.swing.border.MatteBorder;

/**
 * A MatteBorder whose colour can be changed after creation, so one border object can be reused
 * by a renderer in several colours.
 */
public class ColorMatteBorder extends MatteBorder {

    public ColorMatteBorder(int top, int left, int bottom, int right, Color color) {
        super(top, left, bottom, right, color);
    }

    public void setColor(Color color) {
        // Sets MatteBorder's protected field. The new colour shows at the next paint; nothing is
        // repainted here.
        this.color = color;
    }

    @Override
    public Color getMatteColor() {
        return color;
    }
}

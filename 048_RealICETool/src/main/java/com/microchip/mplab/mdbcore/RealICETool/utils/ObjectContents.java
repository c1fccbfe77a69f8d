package com.microchip.mplab.mdbcore.RealICETool.utils;

/**
 * A record that can describe its field values as text (for logs and diagnostics).
 */
public interface ObjectContents {
    public String GetContentsString();
}

/*
 * Contract for a named text output window that is created, brought forward, written to in plain or
 * coloured lines, cleared and closed, each call returning success as a boolean.
 */
package com.microchip.mplab.ipe.ui.output;

import java.awt.Color;

import org.openide.windows.OutputListener;

/**
 * Generic interface for output window
 */
public interface OutputWindow {
    public boolean create(String sName);

    public boolean setActive();

    public boolean print(String sText);

    public boolean println(String sText);
    
    public boolean println( String sText, Color color, OutputListener listener );

    public boolean println(String sText , Color blue);

    public boolean destroy();

    public boolean clear();

}

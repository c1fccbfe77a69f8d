/*
 * Contract for a named output tab: create it, bring it to the front, write plain or coloured
 * lines, and close it, with every call reporting success as a boolean.
 */
package com.microchip.mplab.modules.mcc.core.ui.outputwindow;

import java.awt.Color;

import org.openide.windows.OutputListener;

public interface OutputWindow {        
    public boolean create(String sName);
    
    public boolean setActive();
    
    public boolean print(String sText);
    public boolean println(String sText);
    public boolean println(String sText, Color color, OutputListener listener);
    
    public boolean destroy();
}

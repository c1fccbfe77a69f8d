/*
 * Builds a PTG image object from a ptgInfo description and returns it as Object, so callers must
 * cast it.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ptgInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public interface PTGFormatterInterface {
    public Object createPTGImage(ptgInfo pi) throws RI4ControllerException;
}

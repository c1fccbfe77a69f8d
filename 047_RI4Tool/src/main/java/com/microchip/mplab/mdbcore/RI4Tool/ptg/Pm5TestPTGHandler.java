/*
 * Runs the normal PTG image flow with a formatter that builds nothing, and never sends files to
 * the tool.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ptg;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ptgInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.PTGFormatterInterface;

public class Pm5TestPTGHandler extends PTGHandler{
    
    @Override
    public void createPTGImage(boolean sendFiles, boolean avoidCreation) throws PTGException {
        formatter = new Pm5TestFormatter();
        // sendFiles is forced to false, so only the directory and conf.ptg are built.
        super.createPTGImage(false, avoidCreation);
    }
    
    class Pm5TestFormatter implements PTGFormatterInterface {

        @Override
        public Object createPTGImage(ptgInfo pInfo) throws RI4ControllerException {
            return null;
        }
    }
}

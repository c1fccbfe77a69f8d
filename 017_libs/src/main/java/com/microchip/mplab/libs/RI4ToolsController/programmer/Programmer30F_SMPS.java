/*
 * Variant of Programmer30F that enters test mode with the low-voltage script after applying the
 * selected speed, and keeps every other programming step from its parent.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.logging.Level;

public class Programmer30F_SMPS extends Programmer30F
{
    public Programmer30F_SMPS(MainController controller)
    {
        super(controller);
        // These are the same values the parent constructor already sets.
        useSmartVerify = false;
        useSmartBlank = false;
    }
    
    @Override
    public void enterTMOD() throws RI4ControllerException
    {
        logger.entering(Level.CONFIG, "Programmer30F_SMPS", "enterTMOD");

        applySelSpeed(true); 
        commands.runScript(0, "EnterTMOD_LV");

        logger.exiting(Level.CONFIG, "Programmer30F_SMPS", "enterTMOD");
    } 
}

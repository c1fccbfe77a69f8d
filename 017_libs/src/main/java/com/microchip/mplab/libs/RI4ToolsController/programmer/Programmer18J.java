/*
 * Adapts Programmer18F for these J parts: test mode is entered through the low-voltage script,
 * erase never takes the row path and is followed by a one-second pause, and the debug executive is
 * programmed by erasing, writing and verifying it in that order.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.logging.Level;

import org.openide.util.Exceptions;

public class Programmer18J extends Programmer18F
{
    public Programmer18J(MainController controller)
    {
        super(controller);
    }

    @Override
    public void enterTMOD() throws RI4ControllerException
    {
        // The selected speed is applied before the entry script runs.
        applySelSpeed(true);
        commands.runScript(0, "EnterTMOD_LV");
    }
    
    @Override
    protected boolean useEraseRows()
    {
        return false; // always bulk erase, regardless of the parent class
    }
    
    @Override
    public void erase(OperationInfo Info) throws RI4ControllerException
    {
        logger.entering(Level.CONFIG, "Programmer18J", "erase");

        super.erase(Info);
        
        try
        {
            // If the sleep is interrupted, the stack trace is printed and erase returns normally
            // without the full pause.
            Thread.sleep(1000); // pause after erase
        }
        catch (InterruptedException ex)
        {
            Exceptions.printStackTrace(ex);
        }

        logger.exiting(Level.CONFIG, "Programmer18J", "erase");

    }
    
    @Override
    public void eraseDebugExec() throws RI4ControllerException
    {
        logger.entering(Level.CONFIG, "Programmer18J", "eraseDebugExec");

        // erase Test memory, fill it with "0xFF" words
        if (de.type.equals(MemoryTypes.Type.Test))
        {
            logger.log(Level.CONFIG, "DE in test memory");

            // erase the part of test memory the debug executive occupies
            int startAddr = (int) devInfo.getMemInfo()[MemoryTypes.Type.Test.ordinal()].getStartAddr();
            int deSizeBytes = de.getBuf().length;

            localEnterTMOD();
            commands.runScriptBasic(0, "EraseTestmemRange", 30000, false, startAddr, deSizeBytes);
            localExitTMOD();
        }

        logger.exiting(Level.CONFIG, "Programmer18J", "eraseDebugExec");
    }
    
    @Override
    public void programDebugExec() throws RI4ControllerException
    {
        logger.entering(Level.CONFIG, "Programmer18J", "programDebugExec");

        // Each step throws RI4ControllerException on failure, which stops the later ones, so
        // verify only runs after a write into freshly erased memory.
        eraseDebugExec();
        writeDebugExec();
        verifyDebugExec();

        logger.exiting(Level.CONFIG, "Programmer18J", "programDebugExec");
    }
}

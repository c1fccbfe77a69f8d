/*
 * Puts a baseline PIC into debug mode with a fixed sequence on top of DebuggerPIC16. The
 * ProgrammerBaseline prepares the device, EnterDebugMode runs, the core must halt, the programmer
 * leaves TMOD, and EnterDebugMode runs a second time. Version and PC are then read back as a
 * check. inDebugMode is cleared at the start and set only after every step succeeds, while reset
 * just reruns EnterDebugMode and sets it.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

import java.util.logging.Level;

/**
 * This object contains all the debug methods for operating a baseline PIC dut.
 */
public class DebuggerBaseline extends DebuggerPIC16 {

    public DebuggerBaseline(MainController controller) {
        super(controller);
    }

    @Override
    public void enterDebugMode() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerBaseline", "enterDebugMode");
        inDebugMode = false;
        // controller.getProgrammer() must return a ProgrammerBaseline; any other programmer fails
        // this cast with ClassCastException.
        ProgrammerBaseline p = (ProgrammerBaseline) controller.getProgrammer();
        try {
            p.prepareForDebugging();    // may throw RI4ControllerException
        } catch (RI4ControllerException ex) {
            logger.log(Level.SEVERE, "Could not prepare for debugging. Exception = " + ex.getMessage());
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotPrepareDUTForDebugging, ex.getMessage());
        }
        try {
            // Both EnterDebugMode runs pass a timeout of 10000 and true as the last argument. A
            // nonzero status or an exception from the script ends in CouldNotEnterDebugMode.
            commands.runScriptBasic(0, "EnterDebugMode", 10000, true);
            CommandResult cr = commands.getLastResult();
            if (cr.getStatus() != 0) {
                logger.log(Level.SEVERE, String.format("Could not EnterDebugMode. status = 0x%x", cr.getStatus()));
                throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode, Errors.getString("FATAL_ERROR",String.format("0x%x", cr.getStatus())));
            }

        } catch (RI4ControllerException ex) {
            logger.log(Level.SEVERE, "Could not EnterDebugMode. Exception = " + ex.getMessage());
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode);
        }

        // halt() must report success before the programmer leaves TMOD; otherwise debug entry
        // stops here.
        if (!halt()) {
            logger.log(Level.SEVERE, "Not halted after EnterDebugMode");
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode);
        }

        p.localExitTMOD();

        try {
            commands.runScriptBasic(0, "EnterDebugMode", 10000, true);
            CommandResult cr = commands.getLastResult();
            if (cr.getStatus() != 0) {
                logger.log(Level.SEVERE, String.format("Could not EnterDebugMode2. status = 0x%x", cr.getStatus()));
                throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode, Errors.getString("FATAL_ERROR",String.format("0x%x", cr.getStatus())));
            }
            // getVersion and getPC serve only to confirm that the second EnterDebugMode left the
            // device answering; the PC value is just logged.
            getVersion();
            long pc = getPC();
            logger.log(Level.CONFIG, String.format("pc = 0x%x", pc));
        } catch (RI4ControllerException ex) {
            logger.log(Level.SEVERE, "Could not EnterDebugMode2. Exception = " + ex.getMessage());
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode);
        }

        inDebugMode = true;
        logger.exiting(Level.CONFIG, "DebuggerBaseline", "enterDebugMode");
    }

    @Override
    public void reset() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerBaseline", "reset");
        commands.runScript(0, "EnterDebugMode");
        inDebugMode = true;
        logger.exiting(Level.CONFIG, "DebuggerBaseline", "reset");
    }

}

/*
 * Programs PIC32MX parts over JTAG only, on top of the PIC32MZ programmer. On its first init it
 * asks the firmware for the program flash row size and copies the program memory geometry into the
 * boot flash region. When preparing for debugging it programs the debug executive and debug
 * vector, then leaves test mode. The firmware query runs once per instance, because hasRowSize is
 * set after a successful read.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

import java.util.logging.Level;

public class ProgrammerPIC32MX_JTAG_ONLY extends ProgrammerPIC32MZ {

    /**
     * Becomes true once init has stored the row size read from firmware, so later init calls skip
     * the query; being protected, a subclass may preset it.
     */
    protected boolean hasRowSize = false;

    public ProgrammerPIC32MX_JTAG_ONLY(MainController controller) {
        super(controller);
    }

    @Override
    public void init() throws RI4ControllerException {

        logger.entering(Level.CONFIG, "ProgrammerPIC32MX_JTAG_ONLY", "init");

        // If we don't know the row size, read it from the FW
        if (!hasRowSize) {
            logger.log(Level.CONFIG, "does not have row size. Read it from FW");

            // The script's data is fetched afterwards through getLastResult, so no other command
            // may run between these two calls.
            commands.runScript(0, "ReadDeviceParameters");
            CommandResult cr = commands.getLastResult();
            byte[] devIDBuffer = cr.getData();
            // A missing or empty parameter buffer aborts with CouldNotInitialize and leaves
            // hasRowSize false, so the next init tries again.
            if (devIDBuffer == null || devIDBuffer.length == 0) {
                logger.log(Level.SEVERE, "parameter buffer returned null or length 0");
                throw new RI4ControllerException(RI4EnumExceptions.CouldNotInitialize);
            }

            // Row size is first buffer
            int rowSizeInBytes = helper.ExtractIntFromBuffer(devIDBuffer, 0, true);

            logger.log(
                    Level.CONFIG,
                    String.format(
                            "Setting rowSizeInBytes to 0x%x", rowSizeInBytes));
            // Program memory gets the row size first, and pgmMemInfo is then fetched so its
            // address increment, mask and program width can be copied into boot flash.
            devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].setRowSizeInBytes(rowSizeInBytes);
            MemInfo pgmMemInfo = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()];

            // also set parameters in Boot region
            devInfo.getMemInfo()[MemoryTypes.Type.BootFlash.ordinal()].setRowSizeInBytes(rowSizeInBytes);
            devInfo.getMemInfo()[MemoryTypes.Type.BootFlash.ordinal()].setAddrInc(pgmMemInfo.getAddrInc());
            devInfo.getMemInfo()[MemoryTypes.Type.BootFlash.ordinal()].setMask(pgmMemInfo.getMask());
            // Boot flash erases one row at a time; a firmware value of 0x200 makes both row size
            // and row erase size 0x200.
            devInfo.getMemInfo()[MemoryTypes.Type.BootFlash.ordinal()].setRowEraseSize(rowSizeInBytes);
            devInfo.getMemInfo()[MemoryTypes.Type.BootFlash.ordinal()].setWidthProgram(pgmMemInfo.getWidthProgram());
            // Set only after every region update has finished, so a failure above leaves the query
            // to be repeated.
            hasRowSize = true;
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MX_JTAG_ONLY", "init");
    }

    /**
     * Program the debug exec and debug vector (if has one)
     * @throws RI4ControllerException
     */
    @Override
    public void prepareForDebugging() throws RI4ControllerException {

        logger.entering(Level.CONFIG, "ProgrammerPIC32MX_JTAG_ONLY", "prepareForDebugging");

        // With no debug executive neither piece is programmed, but exitTMOD runs in both branches.
        if (de != null) {
            // Program first the Debug Executive in memory
            programDebugExec();

            // Program now the Debug Vector
            programDebugVector();

        } else {
            logger.log(Level.CONFIG, "No Debug Exec. Debug Exec and Debug Vector not programmed");
        }
        // Exit TMOD
        exitTMOD();

        logger.exiting(Level.CONFIG, "ProgrammerPIC32MX_JTAG_ONLY", "prepareForDebugging");
    }
}

/*
 * Specializes the 24FJ programmer's chip erase. The constructor turns off smart blank and turns on
 * special WORM handling for code protect. erase runs EraseChip with an option chosen from the
 * operation mask, erases the user ID area and programs it back with blank data, clears wrotePE and
 * leaves test mode.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.logging.Level;

/**
 * Programmer dealing with 33EP parts.
 */
public class Programmer33EP extends Programmer24FJ {

    /**
     * Option passed to EraseChip in place of the code guard option when auxiliary memory is to be
     * kept.
     */
    private static final int DO_NOT_ERASE_AUXMEM_CODE = 0x8;

    public Programmer33EP(MainController ctrl) {
        super(ctrl);
        useSmartBlank = false;
        requiresSpecialWormHandlingForCodeProtect = true;
    }

    @Override
    protected void erase(OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33EP", "erase");

        // Bit 0x10 of the operation mask selects preserving aux memory. For example, mask 0x11
        // passes 0x8, while mask 0x01 passes getCodeGuardOption().
        boolean preserveAux = ((getCurrentOperationMask() & 0x10L) != 0);

        enterTMOD();
        commands.runScriptBasic(0, "EraseChip", 30000, false, preserveAux
                ? DO_NOT_ERASE_AUXMEM_CODE : getCodeGuardOption());
        // erase the user ID area and write it back blank
        MemInfo minfo = devInfo.getMemInfo()[MemoryTypes.Type.UserID.ordinal()];
        // Skipped when the part has no UserID region. Otherwise the range is erased, and a blank
        // buffer built from the region's program width and mask is written back.
        if (minfo.exists()) {
            TransferInfo transfer = createTransfer(minfo.getStartAddr(), minfo.getEndAddr(), MemoryTypes.Type.UserID);
            commands.runScript(0, "EraseProgmemRange", (int) minfo.getStartAddr(), transfer.Data.length);
            byte[] blank = comparator.makeBlankBuffer(transfer.Data.length, minfo.getWidthProgram(), minfo.getMask());
            transfer.Data = blank;
            programUserIDs(transfer);
        }
        logger.exiting(Level.CONFIG, "Programmer33EP", "erase");
        wrotePE = false;
        exitTMOD();
    }
}

/*
 * Adds data flash writing to the ProgrammerEfc6450 flow, passing the transfer buffer, start
 * address and length to the WriteRWWEEManual script in one download; every other operation is
 * inherited.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.logging.Level;

public class ProgrammerPIC32CM_DataFlash extends ProgrammerEfc6450 {
    public ProgrammerPIC32CM_DataFlash(MainController controller) {
        super(controller);
    }

    @Override
    public void programDataFlash(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32CM_DataFlash", "programDataFlash");
        // The start address is cast to int, so only its low 32 bits reach the script.
        int length = getLength(transfer);
        commands.runScriptWithDownload(0, "WriteRWWEEManual", transfer.Data, (int) transfer.StartAddr, length);
        logger.exiting(Level.CONFIG, "ProgrammerPIC32CM_DataFlash", "programDataFlash");
    }

}

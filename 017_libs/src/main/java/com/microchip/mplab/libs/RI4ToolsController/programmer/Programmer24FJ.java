/*
 * Specializes Programmer33FJ for these parts: it turns off the smart blank check, never forces low
 * voltage, writes and reads the FBOOT word through its own paths, and reads the unique device ID
 * from program memory with the length rounded up to whole 12-byte reads.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.logging.Level;

public class Programmer24FJ extends Programmer33FJ
{
    public Programmer24FJ(MainController controller)
    {
        super(controller);
        // The inherited smart blank check is disabled for these parts.
        useSmartBlank = false;
    }

    @Override
    protected boolean forceUseLowVoltage()
    {
        return false;
    }

    @Override
    public void programFBoot(TransferInfo transfer) throws RI4ControllerException
    {
        logger.entering(Level.CONFIG, "Programmer24FJ", "programFBoot");

        // Test mode is entered here and stays active after the write.
        enterTMOD(); 
        long start = transfer.StartAddr;

        // getIntFromByteArray turns the transfer bytes into the single word that WriteFBOOT takes
        // along with the address.
        int wordData = getIntFromByteArray(transfer.Data);

        commands.runScript(0, "WriteFBOOT", (int) start, wordData);

        logger.exiting(Level.CONFIG, "Programmer24FJ", "programFBoot");
    }
    
    @Override
    public void readFBoot(TransferInfo transfer) throws RI4ControllerException
    {
        logger.entering(Level.CONFIG, "Programmer24FJ", "readFBoot");
        
        exitTMOD();    // leave test mode before reading the FBOOT word
        readWord(transfer);
        
        logger.exiting(Level.CONFIG, "Programmer24FJ", "readFBoot");
    }

    @Override
    public void readUDID(TransferInfo transfer) throws RI4ControllerException
    {
        logger.entering(Level.CONFIG, "Programmer24FJ", "readUDID");
        
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        final int READ_SIZE_IN_BYTES = 12;
        int unalignedLen = len % READ_SIZE_IN_BYTES;
        // Rounds len up to a multiple of 12; for len 16 the remainder is 4, so 8 more bytes are
        // requested and 24 are read.
        int alignedLen = unalignedLen == 0 ? len : len + (READ_SIZE_IN_BYTES - unalignedLen);

        enterTMOD();
        logger.log(Level.CONFIG, String.format("readUDID, address = 0x%x, length = 0x%x", start, len));

        // Only the first len bytes of the upload are copied, so the rounding bytes are discarded.
        byte[] read = commands.runScriptWithUpload(0, "ReadProgmem", alignedLen, (int) start, alignedLen);
        //now copy to transfer.data
        System.arraycopy(read, 0, transfer.Data, 0, len);
        
        logger.exiting(Level.CONFIG, "Programmer24FJ", "readUDID");
    }
}

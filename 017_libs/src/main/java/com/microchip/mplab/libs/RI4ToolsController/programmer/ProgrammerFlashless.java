/*
 * Programs a flashless target over SWD through script commands. init() runs InitSWD,
 * startProgrammingCycle() calls it only when the state is NotInitialized, and programFlash() and
 * readPgm() move program memory with WriteProgmem and ReadProgmem. The erase, end-of-operations
 * and end-of-cycle hooks do nothing. The remaining program, read and debug operations throw
 * UnsupportedOperationException.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

import java.util.logging.Level;

public class ProgrammerFlashless extends Programmer {

    public ProgrammerFlashless(MainController controller) {
        super(controller);
    }

    @Override
    public void endOfOperations() throws RI4ControllerException {
    }

    /**
     * Always runs init() before GetDeviceID and then sizes the ID by the data returned: no data or
     * fewer than four bytes throws CouldNotReadDeviceID, exactly four bytes are read as an int,
     * and more than four as a long.
     */
    @Override
    public TargetIDInfo getTargetID() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerFlashless", "getTargetID"); //$NON-NLS-1$
        init();
        commands.runScript(0, "GetDeviceID");
        CommandResult cr = commands.getLastResult();
        byte[] devIDBuffer = cr.getData();
        if(devIDBuffer == null || devIDBuffer.length < 4){
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotReadDeviceID);
        }
        // For example, an 8-byte reply goes through getLongFromByteArray, while a 4-byte reply
        // takes the int branch below.
        if(devIDBuffer.length > 4){
            long resLong = getLongFromByteArray(devIDBuffer);
            TargetIDInfo res = new TargetIDInfo(resLong);
            logger.exiting(Level.CONFIG, "ProgrammerFlashless", String.format("getTargetID, res = 0x%x", resLong)); //$NON-NLS-1$
            return res;
        }
        else{
            int resInt = getIntFromByteArray(devIDBuffer);
            TargetIDInfo res = new TargetIDInfo(resInt);
            logger.exiting(Level.CONFIG, "ProgrammerFlashless", String.format("getTargetID, res = 0x%x", resInt)); //$NON-NLS-1$
            return res;
        }
    }

    /**
     * Unlike ProgrammerDsuU2810, no access-level read follows InitSWD here; the state is marked
     * Initialized directly.
     */
    @Override
    public void init() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerFlashless", "init"); //$NON-NLS-1$
        commands.runScript(0, "InitSWD"); //$NON-NLS-1$
        setStateInitialized();
        logger.exiting(Level.CONFIG, "ProgrammerFlashless", "init"); //$NON-NLS-1$
    }

    /**
     * Initializes lazily, so repeated cycles skip InitSWD once the state is Initialized; the erase
     * flag and Info are not used.
     */
    @Override
    public void startProgrammingCycle(boolean erase, OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerFlashless", "startProgrammingCycle"); //$NON-NLS-1$
        if(getInitState().equals(InitState.NotInitialized)){
            init();
        }
        logger.exiting(Level.CONFIG, "ProgrammerFlashless", "startProgrammingCycle"); //$NON-NLS-1$
    }

    @Override
    public void endProgrammingCycle() throws RI4ControllerException {
    }

    /**
     * Writes transfer.Data from StartAddr, and the length handed to the script comes from
     * getLength(transfer), not from Data.length.
     */
    @Override
    public void programFlash(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerFlashless", "programFlash"); //$NON-NLS-1$
        int length = getLength(transfer);
        commands.runScriptWithDownload(0, "WriteProgmem", transfer.Data, (int)transfer.StartAddr, length);
        logger.exiting(Level.CONFIG, "ProgrammerFlashless", "programFlash"); //$NON-NLS-1$
    }

    /**
     * Program memory is the only region that can be written; programConfig and the other program
     * methods except programFlash throw.
     */
    @Override
    public void programConfig(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet."); //$NON-NLS-1$
    }

    @Override
    public void programEEData(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Invalid operation for this device."); //$NON-NLS-1$
    }

    @Override
    public void programFlashData(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Invalid operation for this device."); //$NON-NLS-1$
    }

    @Override
    public void programUserIDs(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet."); //$NON-NLS-1$
    }

    @Override
    public void programUserOTP(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet."); //$NON-NLS-1$
    }

    @Override
    public void programFBoot(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet."); //$NON-NLS-1$
    }

    /**
     * Uploads getLength(transfer) bytes from StartAddr and copies them into the start of
     * transfer.Data, so Data must hold at least as many bytes as the script returns.
     */
    @Override
    public void readPgm(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerFlashless", "readPgm"); //$NON-NLS-1$
        int length = getLength(transfer);
        byte[] readBuf;
        readBuf = commands.runScriptWithUpload(0, "ReadProgmem", length, (int)transfer.StartAddr, length);
        System.arraycopy(readBuf, 0, transfer.Data, 0, readBuf.length);
        logger.exiting(Level.CONFIG, "ProgrammerFlashless", "readPgm"); //$NON-NLS-1$
    }

    /**
     * Every read method except readPgm throws UnsupportedOperationException.
     */
    @Override
    public void readBoot(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet."); //$NON-NLS-1$
    }

    @Override
    public void readConfig(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet."); //$NON-NLS-1$
    }

    @Override
    public void readEEData(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet."); //$NON-NLS-1$
    }

    @Override
    public void readFlashData(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet."); //$NON-NLS-1$
    }

    @Override
    public void readUserIDs(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet."); //$NON-NLS-1$
    }

    @Override
    public void readUserOTP(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet."); //$NON-NLS-1$
    }

    @Override
    public void readFBoot(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet."); //$NON-NLS-1$
    }

    /**
     * Has no body, so a requested erase runs no script on the target.
     */
    @Override
    protected void erase(OperationInfo Info) throws RI4ControllerException {
    }

    /**
     * The debug executive, debug vector and debug preparation operations are all unsupported here
     * and throw.
     */
    @Override
    public void programDebugExec() throws RI4ControllerException {
        throw new UnsupportedOperationException("Invalid operation for this device."); //$NON-NLS-1$
    }
    
    @Override
    public void programDebugVector() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet."); //$NON-NLS-1$
    }

    @Override
    public void prepareForDebugging() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet."); //$NON-NLS-1$
    }
    
}

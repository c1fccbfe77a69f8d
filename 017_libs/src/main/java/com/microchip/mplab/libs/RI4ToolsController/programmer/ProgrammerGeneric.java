/*
 * Gives the Programmer type a device-neutral placeholder. Each operation it overrides throws
 * UnsupportedOperationException without touching the controller or its arguments, from target ID
 * lookup through program, read and erase to the debug preparation steps. Only the constructor does
 * work, handing the MainController to Programmer. Any Programmer method not overridden here keeps
 * its inherited behavior, so callers can still reach those. Every overridden call fails at once,
 * whatever order calls are made in.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public class ProgrammerGeneric extends Programmer {

    /**
     * This class declares no fields of its own; the controller goes straight to the Programmer
     * constructor.
     */
    public ProgrammerGeneric(MainController controller) {
        super(controller);
    }

    @Override
    public TargetIDInfo getTargetID() throws RI4ControllerException {
        // The exception is unchecked, so the RI4ControllerException clause does not cover it and
        // it passes through handlers written only for that type.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void startProgrammingCycle(boolean erase, OperationInfo Info) throws RI4ControllerException {
        // Neither the erase flag nor Info is read; the call fails before any erase or programming
        // step starts.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void programFlash(TransferInfo transfer) throws RI4ControllerException {
        // The transfer argument is never dereferenced, so a null transfer gives this same
        // exception here and in each program method below.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void programConfig(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void programEEData(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void programFlashData(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void programUserIDs(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void programUserOTP(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void programFBoot(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    //***********************************************************************************************
    // ++++++++++++++++++++++++++++++++++++++ Read ++++++++++++++++++++++++++++++++++++++++++++++++
    //***********************************************************************************************
    @Override
    public void readFBoot(TransferInfo transfer) throws RI4ControllerException {
        // No upload happens, so transfer.Data keeps whatever it held before the call, here and in
        // each read method that follows.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readPgm(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readBoot(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readConfig(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readEEData(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readUserIDs(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readUserOTP(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readFlashData(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    //***********************************************************************************************
    // ++++++++++++++++++++++++++++++++++++++ Erase ++++++++++++++++++++++++++++++++++++++++++++++++
    //***********************************************************************************************
    @Override
    public void erase(OperationInfo Info) throws RI4ControllerException {
        // Info is ignored; no memory region is cleared before the exception.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    //***********************************************************************************************
    // +++++++++++++++++++++++++++ End of Operations Special Cases +++++++++++++++++++++++++++++++++
    //***********************************************************************************************
    @Override
    public void programDebugExec() throws RI4ControllerException {
        // Unlike ProgrammerPIC16, where prepareForDebugging calls programDebugExec and then
        // programDebugVector, all three debug steps here throw on their own.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void programDebugVector() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void prepareForDebugging() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void endOfOperations() throws RI4ControllerException {
        // endOfOperations throws too, whereas ProgrammerHCS leaves it empty, so even the closing
        // call of a session fails with this class.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

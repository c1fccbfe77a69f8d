/*
 * Runs the PIC16 flow with test-mode entry and exit replaced by the EnterTMOD_LV and ExitTMOD
 * scripts, and with the programming cycle, erase and end of operations reduced to logging or
 * nothing. EEPROM writes enter test mode, save the CONFIG word from the outgoing buffer into a
 * static field, then download. EEPROM reads upload, leave test mode and put that saved word back
 * into the uploaded bytes before handing them over. Verify is skipped for names starting with
 * HCS5.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.logging.Level;

public class ProgrammerHCS extends ProgrammerPIC16 {

    /**
     * Static, so one copy is shared by every instance and a read restores the word from the latest
     * write made through any of them; it starts zeroed.
     */
    private static final byte[] configword = new byte[2];

    public ProgrammerHCS(MainController controller) {
        super(controller);
    }

    @Override
    public void localEnterTMOD() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerHCS", "localEnterTMOD");
        commands.runScript(0, "EnterTMOD_LV");
        logger.exiting(Level.CONFIG, "ProgrammerHCS", "localEnterTMOD");
    }

    @Override
    public void localExitTMOD() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerHCS", "localExitTMOD");
        commands.runScript(0, "ExitTMOD");
        logger.exiting(Level.CONFIG, "ProgrammerHCS", "localExitTMOD");
    }

    /**
     * Runs the same script as localEnterTMOD, so inherited PIC16 steps, which call the local
     * variant, and callers of enterTMOD use one entry sequence.
     */
    @Override
    public void enterTMOD() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerHCS", "enterTMOD");
        commands.runScript(0, "EnterTMOD_LV");
        logger.exiting(Level.CONFIG, "ProgrammerHCS", "enterTMOD");
    }

    @Override
    public void exitTMOD() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerHCS", "exitTMOD");
        commands.runScript(0, "ExitTMOD");
        logger.exiting(Level.CONFIG, "ProgrammerHCS", "exitTMOD");
    }

    @Override
    public void startProgrammingCycle(boolean erase, OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerHCS",
                String.format("startProgrammingCycle, erase = %s", Boolean.toString(erase)));
        logger.exiting(Level.CONFIG, "ProgrammerHCS", "startProgrammingCycle");
    }

    @Override
    public void endProgrammingCycle() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerHCS", "endProgrammingCycle");
        logger.exiting(Level.CONFIG, "ProgrammerHCS", "endProgrammingCycle");
    }

    @Override
    public void endOfOperations() throws RI4ControllerException {
    }

    /**
     * Erase only logs, so PIC16 paths reaching erase through this override send nothing to the
     * device.
     */
    @Override
    public void erase(OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerHCS", "erase");
        logger.exiting(Level.CONFIG, "ProgrammerHCS", "erase");
    }

    @Override
    public void programEEData(TransferInfo transfer) throws RI4ControllerException {
        int start = (int) transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "ProgrammerHCS",
                String.format("programEEData, address = 0x%x, length = 0x%x", start, len));
        // Test mode is entered but not left in this method; localExitTMOD runs in readEEData,
        // after its upload.
        localEnterTMOD();
        backupCONFIGword(transfer.Data);
        commands.runScriptWithDownload(0, "WriteDataEEmem", transfer.Data, start, len);
        logger.exiting(Level.CONFIG, "ProgrammerHCS", "programEEData");
    }

    @Override
    public void readEEData(TransferInfo transfer) throws RI4ControllerException {
        int start = (int) transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "ProgrammerHCS", "readEEData");
        byte[] ee = commands.runScriptWithUpload(0, "ReadDataEEmem", len, start, len);
        localExitTMOD();
        // Restoring before the copy means transfer.Data gets the saved CONFIG bytes in place of
        // what the device returned at that position.
        restoreCONFIGword(ee);
        System.arraycopy(ee, 0, transfer.Data, 0, len);
        logger.exiting(Level.CONFIG, "ProgrammerHCS", "readEEData");
    }

    boolean isDeviceEEPROMVerifyDisabled(){
        // Case-sensitive, unlike getCONFIGmemOffset, so a lower-case device name does not match.
        if(controller.getDevInfo().getDeviceName().startsWith("HCS5")){
            return true;
        }
        return false;
    }

    @Override
    public boolean verify(TransferInfo transfer) throws RI4ControllerException {
        // For those devices verify reports success without running the inherited comparison.
        if(isDeviceEEPROMVerifyDisabled()){
            return true;
        }
        return super.verify(transfer);
    }

    private int getCONFIGmemOffset(String Devicename) {
        // Offsets count two-byte words; the name is upper-cased first, and a name not listed
        // returns -1, so backup and restore skip the copy.
        switch (Devicename.toUpperCase()) {
            case "HCS101":
                return 0xb;
            case "HCS201":
                return 0xb;
            case "HCS362":
                return 0xc;
            case "HCS410":
                return 0x5;
            case "HCS412":
                return 0x8;
        }
        return -1;
    }

    /*
     * Keeps the CONFIG word of the last EEPROM write and puts it back into
     * the data read from the device.
     */
    private void backupCONFIGword(byte[] data) {
        int memOffset = getCONFIGmemOffset(controller.getDevInfo().getDeviceName());
        if (memOffset != -1) {
            // Shifting by one turns words into bytes: HCS362 gives 0xc << 1 = 24, so bytes 24 and
            // 25 are saved.
            System.arraycopy(data, memOffset << 1, configword, 0, 2);
        }
    }

    private void restoreCONFIGword(byte[] data) {
        int memOffset = getCONFIGmemOffset(controller.getDevInfo().getDeviceName());
        if (memOffset != -1) {
            System.arraycopy(configword, 0, data, memOffset << 1, 2);
        }
    }
}

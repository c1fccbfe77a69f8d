/*
 * Adapts the PIC16 programmer to these parts. programFlash, blankCheck and verify only add entry
 * and exit logging around the parent's implementation. The erase, user ID, variant ID and debug
 * exec steps run named scripts between localEnterTMOD and localExitTMOD, which here do nothing.
 * OSCCAL handling depends on bit 0 of currentOperationMask. When the bit is set, bulk erase runs
 * EraseCalibration and row erase uses the parent's version. When it is clear, bulk erase runs
 * EraseChip and row erase spares the last program word.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.logging.Level;

public class ProgrammerBaseline extends ProgrammerPIC16 {

    public ProgrammerBaseline(MainController ctrl) {
        super(ctrl);
    }

    /**
     * Both local hooks are empty, so the bracketing calls in this class run no scripts of their
     * own.
     */
    @Override
    public void localEnterTMOD() throws RI4ControllerException {
        // stub
    }

    @Override
    public void localExitTMOD() throws RI4ControllerException {
        // stub
    }

    @Override
    public void programFlash(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "ProgrammerBaseline", String.format("programFlash, address = 0x%x, length = 0x%x", start, len));
        logger.log(Level.CONFIG, "calling super.programFlash");
        super.programFlash(transfer);
        logger.exiting(Level.CONFIG, "ProgrammerBaseline", "programFlash");
    }

    @Override
    public void prepareForDebugging() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerBaseline", "prepareForDebugging");

        // The order is fixed: test memory is erased first, then the variant ID is written, then
        // the debug exec.
        eraseDebugExec();
        WriteVariantID();
        writeDebugExec();
        logger.exiting(Level.CONFIG, "ProgrammerBaseline", "prepareForDebugging");
    }

    @Override
    public void eraseDebugExec() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerBaseline", "eraseDebugExec");
        localEnterTMOD();
        commands.runScriptBasic(0, "EraseTestmem", 30000, false);
        localExitTMOD();
        logger.exiting(Level.CONFIG, "ProgrammerBaseline", "eraseDebugExec");
    }

    @Override
    protected boolean blankCheck(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "ProgrammerBaseline", String.format("blankCheck, address = 0x%x, length = 0x%x", start, len));
        logger.log(Level.CONFIG, "calling super.blankCheck");
        boolean res = super.blankCheck(transfer);
        logger.exiting(Level.CONFIG, "ProgrammerBaseline", String.format("blankCheck, res = %s", Boolean.toString(res)));
        return res;
    }

    @Override
    public boolean verify(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "ProgrammerBaseline", String.format("verify, address = 0x%x, length = 0x%x", start, len));
        boolean res = super.verify(transfer);
        logger.exiting(Level.CONFIG, "ProgrammerBaseline", String.format("verify, res = %s", Boolean.toString(res)));
        return res;
    }

    @Override
    protected void bulkEraseIncludingOSCAL() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerBaseline", "bulkEraseIncludingOSCAL");
        localEnterTMOD();
        commands.runScriptBasic(0, "EraseCalibration", 30000, false);
        localExitTMOD();
        logger.exiting(Level.CONFIG, "ProgrammerBaseline", "bulkEraseIncludingOSCAL");
    }

    @Override
    protected void bulkErase() throws RI4ControllerException {

        logger.entering(Level.CONFIG, "ProgrammerBaseline", "bulkErase");

        // With bit 0 set, the calibration-including erase replaces EraseChip entirely.
        if (overrideOSCCAL()) {
            logger.log(Level.CONFIG, "override OSCCAL");
            bulkEraseIncludingOSCAL();
        } else {
            logger.log(Level.CONFIG, "do not override OSCCAL");
            logger.entering(Level.CONFIG, "ProgrammerBaseline", "bulkErase");
            localEnterTMOD();
            commands.runScriptBasic(0, "EraseChip", 30000, false);
            localExitTMOD();
            logger.exiting(Level.CONFIG, "ProgrammerBaseline", "bulkErase");
        }
        logger.exiting(Level.CONFIG, "ProgrammerBaseline", "bulkErase");
    }

    @Override
    protected void eraseChipUsingRowErase() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerBaseline", "eraseChipUsingRowErase");
        // A clear bit 0 sends row erase to the private variant below, which keeps the last program
        // word.
        if (overrideOSCCAL()) {
            logger.log(Level.CONFIG, "override OSCCAL");
            super.eraseChipUsingRowErase();
        } else {
            logger.log(Level.CONFIG, "do not override OSCCAL");
            eraseChipUsingRowEraseSavingOSCCAL();
        }
        logger.exiting(Level.CONFIG, "ProgrammerBaseline", "eraseChipUsingRowErase");
    }

    private void eraseChipUsingRowEraseSavingOSCCAL() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerBaseline", "eraseChipUsingRowEraseSavingOSCCAL");

        int startingAddress = (int) devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getStartAddr();

        localEnterTMOD();
        // erase program memory except its last word
        MemInfo minfo = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()];
        // The length is the program memory size minus one program word width, so the final word is
        // left unerased. For example, a size of 1024 with width 2 erases 1022 from the start
        // address, in getMemSize's units.
        commands.runScriptBasic(0, "EraseProgmemRange", 30000, false, startingAddress, devInfo.getMemSize(MemoryTypes.Type.Pgm) - minfo.getWidthProgram());
        localExitTMOD();
        logger.exiting(Level.CONFIG, "ProgrammerBaseline", "eraseChipUsingRowEraseSavingOSCCAL");
    }

    @Override
    protected boolean overrideOSCCAL() {
        // Example: a mask of 0x11 returns true and a mask of 0x10 returns false.
        return ((currentOperationMask & 1L) != 0);
    }

    @Override
    public void programUserIDs(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);

        logger.entering(Level.CONFIG, "ProgrammerBaseline", String.format("programUserIDs, address = 0x%x, length = 0x%x", start, len));
        localEnterTMOD();
        final int length = getLength(transfer);
        // The whole transfer length goes to WriteIDmem in one download at the transfer's start
        // address, truncated to int.
        commands.runScriptWithDownload(0, "WriteIDmem", transfer.Data, (int) transfer.StartAddr, length);
        localExitTMOD();
        logger.exiting(Level.CONFIG, "ProgrammerBaseline", "programUserIDs");
    }

    
    @Override
    public void readUserIDs(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);

        logger.entering(Level.CONFIG, "ProgrammerBaseline", String.format("readUserIDs, address = 0x%x, length = 0x%x", start, len));
        // User IDs are read back through the program-memory read at the transfer's own address.
        readPgm(transfer);
        logger.exiting(Level.CONFIG, "ProgrammerBaseline", "readUserIDs");
    }
    

    @Override
    protected String getScriptNameToWriteDebugExec() {
        return "WriteProgmem";
    }

    @Override
    public void writeDebugExec() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerBaseline", "writeDebugExec");
        localEnterTMOD();
        int startAddr = (int) de.getDtartAddress();
        byte[] memBuf = de.getBuf();

        // The whole debug exec buffer is downloaded in one script call at its start address,
        // truncated to int.
        commands.runScriptWithDownload(0, getScriptNameToWriteDebugExec(), memBuf, startAddr, memBuf.length);
        
        localExitTMOD();
        logger.exiting(Level.CONFIG, "ProgrammerBaseline", "writeDebugExec");
    }

    public void WriteVariantID() throws RI4ControllerException {

        logger.entering(Level.CONFIG, "ProgrammerBaseline", "WriteVariantID");

        localEnterTMOD();
        // WriteVariantID is run with no address or data arguments.
        commands.runScript(0, "WriteVariantID");
        localExitTMOD();
        logger.exiting(Level.CONFIG, "ProgrammerBaseline", "WriteVariantID");
    }
}

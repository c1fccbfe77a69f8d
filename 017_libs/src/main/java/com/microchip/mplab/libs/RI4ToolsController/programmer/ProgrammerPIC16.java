/*
 * Carries the PIC16 programming steps shared by subclasses such as ProgrammerHCS, which replace
 * the test-mode entry and exit that nearly every device step here is wrapped in. Flash writes are
 * split into 0x1000-byte downloads when a row is one word wide. Row erase walks program memory in
 * the same chunk size, then blanks data EEPROM through programEEData. Debug preparation programs
 * the executive before the vector. Bulk erase picks its path from bit 0 of currentOperationMask.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.crownking.Pair;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.Arrays;
import java.util.logging.Level;

/**
 * Holds common functionality to handle PIC16 devices.
 * Bulk erase includes OSCCAL only when the current operation asks for it.
 */
public class ProgrammerPIC16 extends Programmer16Enhanced {

    public ProgrammerPIC16(MainController controller) {
        super(controller);
    }

    /**
     * Writes whole rows first, then any trailing bytes short of a row. Example: rows of 64
     * and 150 bytes write 128, then 22.
     */
    private void programFlashICSP(byte[] data, int StartingAddress) throws RI4ControllerException {
        int len = data.length;
        int rowSizeInBytes = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getRowSizeInBytes();
        // A row size of 0 makes this division throw ArithmeticException; data shorter than one row
        // gives aligned 0, and the first download then carries no bytes.
        int aligned = (len / rowSizeInBytes) * rowSizeInBytes;
        byte[] alignedArr  = Arrays.copyOfRange(data, 0, aligned);
        commands.runScriptWithDownload(0, "WriteProgmem", alignedArr, StartingAddress, aligned);
        if (aligned < len) {
            int width = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getWidthProgram();
            byte[] tailArr = Arrays.copyOfRange(data, aligned, len);
            // Addresses count words, so the tail starts aligned / width further on: width 2 and
            // 128 aligned bytes move it by 64.
            commands.runScriptWithDownload(0, "WriteProgmem", tailArr, StartingAddress + aligned / width, len - aligned);
        }
    }

    @Override
    protected void bulkErase() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC16", "bulkErase");

        if (overrideOSCCAL()) {
            logger.log(Level.CONFIG, "override OSCCAL");
            bulkEraseIncludingOSCAL();
        } else {
            logger.log(Level.CONFIG, "do not override OSCCAL");
            super.bulkErase();
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC16", "bulkErase");
    }

    protected boolean overrideOSCCAL() {
        // Tests only the lowest bit: a mask of 0x3 selects the calibration erase, 0x2 the
        // inherited one.
        return (currentOperationMask & 1L) != 0L;
    }

    protected void bulkEraseIncludingOSCAL() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC16", "bulkEraseIncludingOSCAL");
        // EraseCalibration runs between its own test-mode entry and exit, so subclass overrides of
        // those decide how the device is entered.
        localEnterTMOD();
        commands.runScriptBasic(0, "EraseCalibration", 30000, false);
        localExitTMOD();
        logger.exiting(Level.CONFIG, "ProgrammerPIC16", "bulkEraseIncludingOSCAL");
    }

    @Override
    protected void eraseChipUsingRowErase() throws RI4ControllerException {
        // add loop to split the program memory to chunks
        // make sure we erase the data EEPROM as well.
        int startingAddress = (int) (devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getStartAddr());
        logger.entering(Level.CONFIG, "Programmer16Enhanced", String.format("eraseChipUsingRowErase " + " address = 0x%x, length = 0x%x", startingAddress, devInfo.getMemSize(MemoryTypes.Type.Pgm)));
        int len = devInfo.getMemSize(MemoryTypes.Type.Pgm);
        int width = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getWidthProgram();
        int fragLen = len;
        int fragStart = startingAddress;

        // Each 4096-byte chunk gets its own test-mode entry and exit; the byte count drops by
        // 0x1000 while the address moves by 0x1000 / width words. Example: 0x2800 bytes at width 2
        // erase at start, then start+0x800, then 0x800 bytes at start+0x1000.
        while(fragLen >= 4096) {
            localEnterTMOD();
            commands.runScriptBasic(0, "EraseProgmemRange", 30000, false, fragStart, 0x1000);
            localExitTMOD();
            fragLen -= 0x1000;
            fragStart += 0x1000 / width;
        };
        // Runs only when a remainder below 0x1000 is left; a size that is an exact multiple of
        // 0x1000 ends with the loop.
        if(fragLen > 0) {
            localEnterTMOD();
            commands.runScriptBasic(0, "EraseProgmemRange", 30000, false, fragStart, fragLen);
            localExitTMOD();
        }

        // Erase data EEPROM by writing a blank buffer to it
        MemInfo eeDataInfo = devInfo.getMemInfo()[MemoryTypes.Type.EEData.ordinal()];
        // Data EEPROM is cleared only if the device has one; programEEData is resolved at run
        // time, so in ProgrammerHCS that class's own EEPROM write does this step.
        if (eeDataInfo.exists()) {
            TransferInfo eeDataTransfer = createTransfer(eeDataInfo.getStartAddr(), eeDataInfo.getEndAddr(), MemoryTypes.Type.EEData);
            byte[] blankEeDataBuf = comparator.makeBlankBuffer(getLength(eeDataTransfer), eeDataInfo.getWidthProgram(), eeDataInfo.getMask());
            eeDataTransfer.Data = blankEeDataBuf;
            programEEData(eeDataTransfer);
        }
        logger.exiting(Level.CONFIG, "Programmer16Enhanced", "eraseChipUsingRowErase");
    }

    /**
     * Empty, so erasing the debug executive succeeds with no device activity; verifyDebugExec
     * below behaves the same way.
     */
    @Override
    public void eraseDebugExec() throws RI4ControllerException {
    }

    @Override
    public void writeDebugExec() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC16", "writeDebugExec");
        int startAddr = (int) de.getDtartAddress();
        int eraseLatchSize = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getRowEraseSizeInBytes();
        // With no erase size the buffer goes to its own start address; otherwise alignMem supplies
        // a start address and buffer matched to the erase size, and those are written instead.
        if (eraseLatchSize == 0) {
            localEnterTMOD();
            programFlashICSP(de.getBuf(), startAddr);
            localExitTMOD();
        } else {
            Pair<Integer, byte[]> aligned = alignMem(de.getBuf(), startAddr, eraseLatchSize);
            int alignedStartAddr = aligned.first;
            byte[] memBuf = aligned.second;
            localEnterTMOD();
            programFlashICSP(memBuf, alignedStartAddr);
            localExitTMOD();
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC16", "writeDebugExec");
    }

    @Override
    public void verifyDebugExec() throws RI4ControllerException {
    }

    @Override
    public void programDebugVector() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC16", "programDebugVector");
        localEnterTMOD();
        // The inherited vector write is wrapped in test-mode entry and exit here.
        super.programDebugVector();
        localExitTMOD();
        logger.exiting(Level.CONFIG, "ProgrammerPIC16", "programDebugVector");
    }

    @Override
    public void prepareForDebugging() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC16", "prepareForDebugging");
        // The executive is programmed before the vector.
        programDebugExec();
        programDebugVector();
        logger.exiting(Level.CONFIG, "ProgrammerPIC16", "prepareForDebugging");
    }

    @Override
    public void readConfig(TransferInfo transfer) throws RI4ControllerException {
        int start = (int) transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "ProgrammerPIC16", String.format("readConfig, address = 0x%x, length = 0x%x", start, len));
        localEnterTMOD();
        // The upload and the copy both use len, so transfer.Data must hold at least len bytes.
        byte[] dataRead = commands.runScriptWithUpload(0, "ReadConfigmem", len, start, len);
        localExitTMOD();
        System.arraycopy(dataRead, 0, transfer.Data, 0, len);
        logger.exiting(Level.CONFIG, "ProgrammerPIC16", "readConfig");
    }

    @Override
    public void programFlash(TransferInfo transfer) throws RI4ControllerException {
        int start = (int) transfer.StartAddr;
        int len = getLength(transfer);
        int rowSize = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getRowSizeInBytes();
        int width = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getWidthProgram();
        logger.entering(Level.CONFIG, "ProgrammerPIC16", String.format("programFlash, address = 0x%x, length = 0x%x", start, len));
        // Chunking applies only when rowSize / width is 1 in integer division, such as row 2 and
        // width 2; zero values or wider rows take the single download below.
        if ( (width != 0)
                && (rowSize != 0 )
                && (rowSize/width == 1)
           ){
            int fragLen = len;
            int fragStart = start;
            int lastChunk = 0;

            // lastChunk indexes bytes in transfer.Data while fragStart counts words: 0x1800 bytes
            // at width 2 send 0x1000 bytes at start, then 0x800 bytes at start+0x800.
            while(fragLen >= 4096)  {
                byte[] datachunkPgm = Arrays.copyOfRange(transfer.Data, lastChunk,lastChunk+0x1000);
                lastChunk += 0x1000;
                localEnterTMOD();
                commands.runScriptWithDownload(0, "WriteProgmem", datachunkPgm, fragStart, 0x1000);
                localExitTMOD();
                fragLen -= 0x1000;
                fragStart += 0x1000 / width;
            };
            if (fragLen < 0x1000 && fragLen > 0) {
               byte[] datachunkPgm = Arrays.copyOfRange(transfer.Data, lastChunk,lastChunk+fragLen);
               localEnterTMOD();
               commands.runScriptWithDownload(0, "WriteProgmem", datachunkPgm, fragStart, fragLen);
               localExitTMOD();
            }

        } else {
            // The whole transfer goes in one download inside a single test-mode session.
            localEnterTMOD();
            commands.runScriptWithDownload(0, "WriteProgmem", transfer.Data, start, len);
            localExitTMOD();
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC16", "programFlash");
    }
}

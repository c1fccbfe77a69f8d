/*
 * Drives a target device by running named scripts through the shared commands object, with each
 * script's address and length taken from a TransferInfo. A session starts with enterTMOD, which
 * picks a low- or high-voltage entry script from powerInfo, and ends with exitTMOD through
 * endOfOperations or cleanBeforeMclrChange. The per-memory read and write methods call
 * localEnterTMOD and localExitTMOD, which are empty here, so their scripts run in whatever mode
 * enterTMOD left. Erasing uses either one chip-erase script or range erases, depending on the
 * supply voltage. prepareForDebugging writes a debug executive (de) and a vector to it, saving and
 * restoring user IDs around the erase.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.crownking.Pair;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

/**
 * Uses state inherited from Programmer (devInfo, powerInfo, voltagesInfo, de, comparator, helper,
 * commands, logger), so that state must be set before any method here runs.
 */
public class Programmer18F extends Programmer {

    /**
     * Fixed byte address of the debug vector, which programDebugVector patches through a
     * read-modify-write of the program-memory row holding it; with a 64-byte row, the row starts
     * at 0x200000 and the vector sits at offset 0x28.
     */
    private static final int DE_DEBUG_VECTOR_ADDRESS = 0x200028;
    /**
     * Compared only with the upper 16 bits of the device ID word in isICSPDisabled.
     */
    private final int icspValidation = 0xA5A5;

    public Programmer18F(MainController controller) {
        super(controller);
    }

    /**
     * Enters programming mode before any erase, because the erase scripts assume the target is
     * already in mode; the mode stays entered on return, and erase here does not read Info.
     */
    @Override
    public void startProgrammingCycle(boolean erase, OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer18F", String.format("startProgrammingCycle, erase = %s", Boolean.toString(erase)));
        enterTMOD();
        if (erase) {
            erase(Info);
        }
        logger.exiting(Level.CONFIG, "Programmer18F", "startProgrammingCycle");
    }

    /**
     * applySelSpeed(true) runs before the entry script, so the speed setting is in force when the
     * target is put into mode.
     */
    public void enterTMOD() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer18F", "enterTMOD");
        applySelSpeed(true);
        if (powerInfo.isUseLowVoltageProgramming()) {
            logger.log(Level.CONFIG, "using low voltage");
            commands.runScript(0, "EnterTMOD_LV");
        } else {
            logger.log(Level.CONFIG, "using high voltage");
            commands.runScript(0, "EnterTMOD_HV");
        }
        logger.exiting(Level.CONFIG, "Programmer18F", "enterTMOD");
    }

    /**
     * Runs only the exit script; the speed set in enterTMOD is not reset here.
     */
    public void exitTMOD() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer18F", "exitTMOD");
        commands.runScript(0, "ExitTMOD");
        logger.exiting(Level.CONFIG, "Programmer18F", "exitTMOD");
    }

    /**
     * Enters mode, runs GetDeviceID and packs the script's result through getIntFromByteArray;
     * only a result of exactly 4 bytes is accepted, and a null or other-length result ends in
     * CouldNotReadDeviceID without running the exit script.
     */
    @Override
    public TargetIDInfo getTargetID() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer18F", "getTargetID");
        enterTMOD();
        commands.runScript(0, "GetDeviceID");
        // The script call returns nothing, so the device ID is taken from the command layer's last
        // stored result.
        CommandResult cr = commands.getLastResult();
        byte[] devIDBuffer = cr.getData();
        if (devIDBuffer != null && devIDBuffer.length == 4) {
            int resInt = getIntFromByteArray(devIDBuffer);
            TargetIDInfo res = new TargetIDInfo(resInt);
            exitTMOD();
            logger.exiting(Level.CONFIG, "Programmer18F", String.format("getTargetID, res = 0x%x", res.GetDeviceID()));
            return res;
        }
        throw new RI4ControllerException(RI4EnumExceptions.CouldNotReadDeviceID);
    }

    /**
     * Reuses the GetDeviceID script but keeps only the upper half of the 32-bit result; for
     * example 0xA5A51234 shifts to 0xA5A5 and returns true. The result length is not checked
     * before packing.
     */
    @Override
    public boolean isICSPDisabled() throws RI4ControllerException {
        logger.entering(Level.INFO, "Programmer18F", "IsICSPDisabled");
        enterTMOD();
        commands.runScript(0, "GetDeviceID");
        CommandResult cr = commands.getLastResult();
        byte[] devIDBuffer = cr.getData();
        // Mode is left before parsing, so the exit script still runs even if packing the buffer
        // fails.
        exitTMOD();
        int resInt = getIntFromByteArray(devIDBuffer);
        resInt = (resInt >> 16) & 0xFFFF;
        logger.exiting(Level.INFO, "Programmer18F", "IsICSPDisabled");
        return (resInt == icspValidation);
    }

    /**
     * Empty hook called around every per-memory script here, so those scripts rely on the mode
     * entered by enterTMOD.
     */
    public void localEnterTMOD() throws RI4ControllerException {
    }

    public void localExitTMOD() throws RI4ControllerException {
    }

    /**
     * The long start address is cast to int, and the byte length comes from getLength, so
     * transfer.Data must hold at least that many bytes for the download.
     */
    @Override
    public void programFlash(TransferInfo transfer) throws RI4ControllerException {
        int start = (int) transfer.StartAddr;//address
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer18F", String.format("programFlash, address = 0x%x, length = 0x%x", start, len));
        localEnterTMOD();
        commands.runScriptWithDownload(0, "WriteProgmem", transfer.Data, start, len);
        localExitTMOD();
        logger.exiting(Level.CONFIG, "Programmer18F", "programFlash");
    }

    /**
     * Same download pattern as programFlash, but with the config-memory write script.
     */
    @Override
    public void programConfig(TransferInfo transfer) throws RI4ControllerException {
        int start = (int) transfer.StartAddr;//address
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer18F", String.format("programConfig, address = 0x%x, length = 0x%x", start, len));
        localEnterTMOD();
        commands.runScriptWithDownload(0, "WriteConfigmem", transfer.Data, start, len);
        localExitTMOD();
        logger.exiting(Level.CONFIG, "Programmer18F", "programConfig");
    }

    /**
     * Same download pattern, using the one-time-programmable config write script.
     */
    @Override
    public void programOtpConfig(TransferInfo transfer) throws RI4ControllerException {
        int start = (int) transfer.StartAddr;//address
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer18F", String.format("programOtpConfig, address = 0x%x, length = 0x%x", start, len));
        localEnterTMOD();
        commands.runScriptWithDownload(0, "WriteOtpConfigmem", transfer.Data, start, len);
        localExitTMOD();
        logger.exiting(Level.CONFIG, "Programmer18F", "programOtpConfig");
    }

    /**
     * Uploads len bytes from the device and then copies them into the caller's transfer.Data. That
     * buffer must already be at least len bytes long, and the upload must return at least len
     * bytes, or arraycopy throws IndexOutOfBoundsException.
     */
    @Override
    public void readPgm(TransferInfo transfer) throws RI4ControllerException {
        int start = (int) transfer.StartAddr;//address
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer18F", String.format("readPgm, address = 0x%x, length = 0x%x", start, len));
        localEnterTMOD();
        byte[] dataRead = commands.runScriptWithUpload(0, "ReadProgmem", len, start, len);
        localExitTMOD();
        System.arraycopy(dataRead, 0, transfer.Data, 0, len);
        logger.exiting(Level.CONFIG, "Programmer18F", "readPgm");
    }

    /**
     * Boot and flash-boot regions are not handled by this programmer; calls throw
     * UnsupportedOperationException at run time.
     */
    @Override
    public void readBoot(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void programFBoot(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readFBoot(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Reads config memory through readPgm, so it uses the ReadProgmem script with the transfer's
     * own address and length; the empty local hooks nest around readPgm's own calls.
     */
    @Override
    public void readConfig(TransferInfo transfer) throws RI4ControllerException {
        int start = (int) transfer.StartAddr;//address
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer18F", String.format("readConfig, address = 0x%x, length = 0x%x", start, len));
        localEnterTMOD();
        readPgm(transfer);
        localExitTMOD();
        logger.exiting(Level.CONFIG, "Programmer18F", "readConfig");
    }

    /**
     * Used when the supply is too low for a chip erase. It erases the whole program-memory range
     * from its start address, rewrites data EEPROM with a blank buffer, and range-erases the user
     * ID area. The last two steps are skipped when the device has no such memory.
     */
    protected void eraseChipUsingRowErase() throws RI4ControllerException {
        int startingAddress = (int) devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getStartAddr();
        logger.entering(Level.CONFIG, "Programmer18F", String.format("eraseChipUsingRowErase  address = 0x%x, length = 0x%x", startingAddress, devInfo.getMemSize(MemoryTypes.Type.Pgm)));
        localEnterTMOD();
        // The range runs from the program memory start for its full size, so every program-memory
        // row is erased in one script call.
        commands.runScriptBasic(0, "EraseProgmemRange", 30000, false, startingAddress, devInfo.getMemSize(MemoryTypes.Type.Pgm));
        localExitTMOD();
        MemInfo eeDataInfo = devInfo.getMemInfo()[MemoryTypes.Type.EEData.ordinal()];
        if (eeDataInfo.exists()) {
            // Data EEPROM is cleared by writing, not by an erase script. The blank buffer is sized
            // by getLength and built from the region's program width and mask.
            TransferInfo eeDataTransfer = createTransfer(eeDataInfo.getStartAddr(), eeDataInfo.getEndAddr(), MemoryTypes.Type.EEData);
            byte[] blankEeDataBuf = comparator.makeBlankBuffer(getLength(eeDataTransfer), eeDataInfo.getWidthProgram(), eeDataInfo.getMask());
            eeDataTransfer.Data = blankEeDataBuf;
            programEEData(eeDataTransfer);
        }
        MemInfo userIdDataInfo = devInfo.getMemInfo()[MemoryTypes.Type.UserID.ordinal()];
        if(userIdDataInfo.exists()){
            localEnterTMOD();
            // User IDs get their own range erase, because the program-memory erase covers only the
            // Pgm region.
            commands.runScriptBasic(0, "EraseProgmemRange", 30000, false, (int)userIdDataInfo.getStartAddr(), devInfo.getMemSize(MemoryTypes.Type.UserID));
            localExitTMOD();
        }
        
        logger.exiting(Level.CONFIG, "Programmer18F", "eraseChipUsingRowErase");
    }

    /**
     * Erases the whole chip with one script; the only difference between low- and high-voltage
     * entry is the last argument, 1 or 2.
     */
    protected void bulkErase() throws RI4ControllerException {

        logger.entering(Level.CONFIG, "Programmer18F", "bulkErase");
        localEnterTMOD();
        if (powerInfo.isUseLowVoltageProgramming()) {
            commands.runScriptBasic(0, "EraseChip", 30000, false, 1);
        } else {
            commands.runScriptBasic(0, "EraseChip", 30000, false, 2);
        }
        localExitTMOD();
        logger.exiting(Level.CONFIG, "Programmer18F", "bulkErase");
    }

    /**
     * Returns true only when the device enables row erase at low voltage and the measured supply
     * is below the device threshold. Target Vdd is used unless the tool powers the target, in
     * which case internal Vdd is used instead.
     */
    protected boolean useEraseRows() {
        logger.entering(Level.CONFIG, "Programmer18F", "useEraseRows");
        boolean res = false;
        if (devInfo.isUseRowEraseIfVoltageIsLow()) {
            logger.log(Level.CONFIG, "use low voltage");
            int vdd = voltagesInfo.getTargetVdd();
            if (powerInfo.isIsToolPower()) {
                logger.log(Level.CONFIG, "using tool power");
                vdd = voltagesInfo.getInternalVdd();
            }
            float min = devInfo.getVoltageBelowWhichUseRowErase();
            logger.log(Level.CONFIG, String.format("target %d mv, min = %f mv", vdd, min));
            // The raw Vdd passes through tomVolts before the comparison. An equal value does not
            // count as below the threshold, so it still leads to a bulk erase.
            if (tomVolts(vdd) < min) {
                res = true;
            }
        }
        logger.exiting(Level.CONFIG, "Programmer18F", String.format("useEraseRows, res = %s", Boolean.toString(res)));
        return res;
    }

    /**
     * Picks the erase strategy on each call from the current voltage readings; Info is not read.
     */
    @Override
    protected void erase(OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer18F", "erase");
        if (useEraseRows()) {
            eraseChipUsingRowErase();
        } else {
            bulkErase();
        }
        logger.exiting(Level.CONFIG, "Programmer18F", "erase");
    }

    /**
     * Erases the executive's range only when it lives in Test memory; otherwise nothing is erased
     * here. For example, a start of 0x200010 and 0x30 bytes with a 0x40 erase unit give an aligned
     * start of 0x200000 and a size of 0x40.
     */
    public void eraseDebugExec() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer18F", "eraseDebugExec");
        if (de.type.equals(MemoryTypes.Type.Test)){
            logger.log(Level.CONFIG, "DE in test memory");
            localEnterTMOD();
            int eraseLatchSize = devInfo.getMemInfo()[MemoryTypes.Type.Test.ordinal()].getRowEraseSizeInBytes();
            Pair<Integer, byte[]> aligned = alignMem(de.getBuf(), (int)de.getDtartAddress(), eraseLatchSize);
            int eraseAlignedStartAddr = aligned.first;
            int eraseSize = aligned.second.length;
            logger.log(Level.CONFIG, String.format("eraseDebugExec eraseAlignedStartAddr = 0x%x  eraseSize = 0x%x"
                + "actual DE start address = 0x%x actual DE size = 0x%x eraseLatchsize = 0x%x",
                eraseAlignedStartAddr, eraseSize, (int)de.dtartAddress, de.getBuf().length, eraseLatchSize));
            // The aligned buffer is used only for its length; the erase covers whole erase rows
            // around the executive.
            commands.runScriptBasic(0, "EraseProgmemRange", 30000, false, eraseAlignedStartAddr, eraseSize);
            localExitTMOD();
        }
        logger.exiting(Level.CONFIG, "Programmer18F", "eraseDebugExec");
    }

    /**
     * Rounds the start down and the end up to multiples of alignUnit and copies buf into a buffer
     * padded with 0xFF. For example, 5 bytes at 0x103 with unit 4 give start 0x100 and 8 bytes
     * (end 0x108, already aligned), with data at offset 3. With 6 bytes, the end 0x109 rounds to
     * 0x10C, giving 12 bytes. An alignUnit of 0 throws ArithmeticException.
     */
    protected static Pair<Integer, byte[]> alignMem(byte[] buf, int startAddr, int alignUnit) {
        // make array for write/erase, aligning DE size on the erase block size
        int alignedStartAddr = (startAddr/alignUnit) * alignUnit;
        int alignedEndAddr = startAddr + buf.length;
        if ((alignedEndAddr % alignUnit) != 0) {
            alignedEndAddr = (alignedEndAddr/alignUnit + 1) * alignUnit;
        }
        int alignedLen = alignedEndAddr - alignedStartAddr;
        byte[] memBuf = new byte[alignedLen];
        Arrays.fill(memBuf, (byte) -1);
        int offset = startAddr - alignedStartAddr;
        System.arraycopy(buf, 0, memBuf, offset, buf.length);
        // Built as a raw Pair, so the generic types are not checked here; first is the aligned
        // start and second is the padded buffer.
        return new Pair(alignedStartAddr, memBuf);
    }

    /**
     * Protected, so a subclass can override it to send the executive through another script; here
     * it is the program-memory write script.
     */
    protected String getScriptNameToWriteDebugExec() {
        return "WriteProgmem";
    }

    /**
     * Always aligns to the Test region's row-erase size, even when de is not in Test memory, and
     * writes the whole padded buffer, so the 0xFF bytes fill the rest of each row.
     */
    public void writeDebugExec() throws RI4ControllerException {
        int startAddr = (int)de.getDtartAddress();
        int eraseLatchSize = devInfo.getMemInfo()[MemoryTypes.Type.Test.ordinal()].getRowEraseSizeInBytes();
        Pair<Integer, byte[]> aligned = alignMem(de.getBuf(), startAddr, eraseLatchSize);
        int alignedStartAddr = aligned.first;
        byte[] memBuf = aligned.second;

        logger.entering(Level.CONFIG, "Programmer18F", String.format("writeDebugExec, start = 0x%x, eraseLatchSize = 0x%x, aligned = 0x%x, alignedBufSize = 0x%x",
            startAddr, eraseLatchSize, alignedStartAddr, memBuf.length));
        localEnterTMOD();
        commands.runScriptWithDownload(0, getScriptNameToWriteDebugExec(), memBuf, alignedStartAddr, memBuf.length);
        localExitTMOD();
        logger.exiting(Level.CONFIG, "Programmer18F", "writeDebugExec");
    }

    /**
     * Reads back exactly the executive's unaligned range through readPgm and compares it with the
     * source buffer. On a mismatch it logs the first failing address, the expected value and the
     * actual value, then throws FatalError.
     */
    public void verifyDebugExec() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer18F", "verifyDebugExec");
        TransferInfo readBack = createTransfer(de.getDtartAddress(), de.getBuf().length, MemoryTypes.Type.Test);
        readPgm(readBack);
        if (!comparator.compare(de.getBuf(), readBack.Data, MemoryTypes.Type.Test, de.getDtartAddress(), getLength(readBack))) {
            MemoryComparator.Failure firstFailure = comparator.getFirstFailure();
            logger.log(Level.SEVERE, String.format("verifyDE failed. type = %s, address = 0x%x, expected = 0x%x, got 0x%x",
                readBack.Type.name(), firstFailure.getAddress(), firstFailure.getExpected(), firstFailure.getActual()));
            throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                Errors.getString("VERIFY_DEBUG_EXEC_FAILED"));
        }
        logger.exiting(Level.CONFIG, "Programmer18F", "verifyDebugExec");
    }

    /**
     * User IDs are read before the erase and checked after verification; restoreUserID rewrites
     * them only when the saved copy holds data and the device now reads blank. The erase, write
     * and verify steps must run in this order, because the verify reads back what was just
     * written.
     */
    @Override
    public void programDebugExec() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer18F", "programDebugExec");
        TransferInfo userIDInfo = saveUserID();
        eraseDebugExec();
        writeDebugExec();
        verifyDebugExec();
        restoreUserID(userIDInfo);
        logger.exiting(Level.CONFIG, "Programmer18F", "programDebugExec");
    }

    /**
     * Acts only when the executive is not in Test memory. It reads the whole program-memory row
     * containing DE_DEBUG_VECTOR_ADDRESS, writes 4 bytes at the vector's offset, and writes the
     * row back, so the other bytes in the row are kept.
     */
    @Override
    public void programDebugVector() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer18F", "programDebugVector");
        if (!de.type.equals(MemoryTypes.Type.Test)){
            logger.log(Level.CONFIG, "Debug vector in test memory");
            int deStart = (int)de.getDtartAddress();
            // The unsigned shift halves the executive's byte address before the lookup; the two
            // returned bytes become bytes 0 and 2 of the vector, so the result must hold at least
            // 2 bytes.
            byte[] x = helper.GetByteData(deStart >>> 1);
            // read-modify-write the program memory row that holds the debug vector
            int rowSizeInBytes = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getRowSizeInBytes();
            // Rounds the vector address down to its row start; offset + 3 must fall inside the
            // row, which holds for any row size of at least 0x2C bytes.
            int startAddr = (DE_DEBUG_VECTOR_ADDRESS/rowSizeInBytes) * rowSizeInBytes;
            int offset = DE_DEBUG_VECTOR_ADDRESS - startAddr;
            localEnterTMOD();
            byte[] memBuf = commands.runScriptWithUpload(0, "ReadProgmem", rowSizeInBytes, startAddr, rowSizeInBytes);
            localExitTMOD();
            memBuf[offset + 0] = x[0];
            memBuf[offset + 1] = (byte) 0xEF;
            memBuf[offset + 2] = x[1];
            memBuf[offset + 3] = 0;
            localEnterTMOD();
            commands.runScriptWithDownload(0, "WriteProgmem", memBuf, startAddr, rowSizeInBytes);
            localExitTMOD();
        }
        logger.exiting(Level.CONFIG, "Programmer18F", "programDebugVector");
    }

    /**
     * Converts the UserID address span (end - start + 1) to a byte count with addressToBufferSize,
     * then reads that range through readUserIDs, which uses the program-memory read script.
     */
    public TransferInfo saveUserID() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer18F", "saveUserID");
        MemInfo userIDMemInfo = devInfo.getMemInfo()[MemoryTypes.Type.UserID.ordinal()];
        long StartAddr = userIDMemInfo.getStartAddr();
        long EndAddr = userIDMemInfo.getEndAddr();
        int len= (int)addressToBufferSize(EndAddr - StartAddr + 1,MemoryTypes.Type.UserID);
        TransferInfo userIDTransfer = createTransfer(StartAddr, len, MemoryTypes.Type.UserID);
        readUserIDs(userIDTransfer);
        logger.exiting(Level.CONFIG, "Programmer18F", "saveUserID");
        return userIDTransfer;
    }

    /**
     * The length is recomputed from the saved transfer's StartAddr and EndAddr, so those fields
     * must describe the UserID range. Both the saved data and the current readback are
     * blank-checked over their getLength byte counts.
     */
    public void restoreUserID(TransferInfo userIDTransfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer18F", "RestoreUserID");
        int len= (int)addressToBufferSize(userIDTransfer.EndAddr - userIDTransfer.StartAddr + 1,MemoryTypes.Type.UserID);
        TransferInfo userIDReadbackTransfer = createTransfer(userIDTransfer.StartAddr, len, MemoryTypes.Type.UserID);
        readUserIDs(userIDReadbackTransfer);
        // only restore the saved user IDs if they are not blank
        // and the user IDs read back from the device are blank
        boolean userIDReadbackEraseflag = compareBlank(userIDReadbackTransfer.Data, userIDReadbackTransfer.Type,
                userIDReadbackTransfer.StartAddr,
                getLength(userIDReadbackTransfer));
        if(!compareBlank(userIDTransfer.Data, userIDTransfer.Type, userIDTransfer.StartAddr,
                                 getLength(userIDTransfer)) &&
                userIDReadbackEraseflag){
            programUserIDs(userIDTransfer);
        }
        logger.exiting(Level.CONFIG, "Programmer18F", "RestoreUserID");
    }

    /**
     * Also called by eraseChipUsingRowErase to blank data EEPROM, so that path depends on this
     * write script.
     */
    @Override
    public void programEEData(TransferInfo transfer) throws RI4ControllerException {
        int start = (int) transfer.StartAddr;//address
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer18F", String.format("programEEData, address = 0x%x, length = 0x%x", start, len));
        localEnterTMOD();
        commands.runScriptWithDownload(0, "WriteDataEEmem", transfer.Data, start, len);
        localExitTMOD();
        logger.exiting(Level.CONFIG, "Programmer18F", "programEEData");
    }

    /**
     * Same download pattern, with the flash data-memory write script.
     */
    @Override
    public void programFlashData(TransferInfo transfer) throws RI4ControllerException {
        int start = (int) transfer.StartAddr;//address
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer18F", String.format("programFlashData, address = 0x%x, length = 0x%x", start, len));
        localEnterTMOD();
        commands.runScriptWithDownload(0, "WriteFlashdatamem", transfer.Data, start, len);
        localExitTMOD();
        logger.exiting(Level.CONFIG, "Programmer18F", "programFlashData");
    }

    /**
     * Same upload-then-copy pattern as readPgm; transfer.Data must already be at least len bytes
     * long.
     */
    @Override
    public void readEEData(TransferInfo transfer) throws RI4ControllerException {
        int start = (int) transfer.StartAddr;//address
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer18F", String.format("readEEData, address = 0x%x, length = 0x%x", start, len));
        localEnterTMOD();
        byte[] ee = commands.runScriptWithUpload(0, "ReadDataEEmem", len, start, len);
        localExitTMOD();
        System.arraycopy(ee, 0, transfer.Data, 0, len);
        logger.exiting(Level.CONFIG, "Programmer18F", "readEEData");

    }

    /**
     * Same upload-then-copy pattern, using the flash data-memory read script.
     */
    @Override
    public void readFlashData(TransferInfo transfer) throws RI4ControllerException {
        int start = (int) transfer.StartAddr;//address
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer18F", "ReadFlashdatamem");
        localEnterTMOD();
        byte[] flashData = commands.runScriptWithUpload(0, "ReadFlashdatamem", len, start, len);
        localExitTMOD();
        System.arraycopy(flashData, 0, transfer.Data, 0, len);
        logger.exiting(Level.CONFIG, "Programmer18F", "ReadFlashdatamem");
    }

    /**
     * The script gets only the data buffer, with no address or length, so where it writes is left
     * to the script itself.
     */
    @Override
    public void programUserIDs(TransferInfo transfer) throws RI4ControllerException {
        localEnterTMOD();
        commands.runScriptWithDownload(0, "WriteIDmem", transfer.Data);
        localExitTMOD();
        logger.exiting(Level.CONFIG, "Programmer18F", "programUserIDs");
    }

    /**
     * User IDs are read with the program-memory read script, at the transfer's own address.
     */
    @Override
    public void readUserIDs(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer18F", "readUserIDs");
        readPgm(transfer);
        logger.exiting(Level.CONFIG, "Programmer18F", "readUserIDs");
    }

    /**
     * Enters mode once for the executive and vector steps, then runs the exit script directly;
     * this has the same effect as exitTMOD but without its log entries.
     */
    @Override
    public void prepareForDebugging() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer18F", "prepareForDebugging");
        enterTMOD();
        programDebugExec();
        programDebugVector();
        commands.runScript(0, "ExitTMOD");
        logger.exiting(Level.CONFIG, "Programmer18F", "prepareForDebugging");
    }

    /**
     * When the transfer starts before config memory, its buffer holds program memory followed by
     * config bits. The program-memory part is compared first, up to the config offset, and the
     * config slice is then copied into separate Cfg transfers for verifyConfigs. A transfer that
     * starts at the config start address is passed to verifyConfigs unchanged.
     */
    @Override
    protected void verifyWormMemory(TransferInfo transfer, TransferInfo readBack) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer18F", "verifyWormConfigBits");
        MemInfo cfgMemInfo = devInfo.getMemInfo()[MemoryTypes.Type.Cfg.ordinal()];
        long cfgStarts = (int)cfgMemInfo.getStartAddr();
        long cfgEnds = (int)cfgMemInfo.getEndAddr();
        if (cfgStarts != transfer.StartAddr) {
            // transfer includes config bits as well as program memory
            int indexOfConfigBitsInBuffer = (int) addressToBufferSize(cfgStarts - transfer.StartAddr, MemoryTypes.Type.Pgm);
            boolean ok = comparator.compare(transfer.Data, readBack.Data, MemoryTypes.Type.Pgm, transfer.StartAddr, indexOfConfigBitsInBuffer, true);
            if (!ok) {
                MemoryComparator.Failure firstFailure = comparator.getFirstFailure();
                logger.log(Level.SEVERE, String.format("verifyWormConfigBits failed. type = %s, address = 0x%x, expected = 0x%x, got 0x%x",
                    transfer.Type.name(), firstFailure.getAddress(), firstFailure.getExpected(), firstFailure.getActual()));
                throw new RI4ControllerException(RI4EnumExceptions.VerifyFailed,
                    Errors.getString("VERIFY_FAILED", " [ "+transfer.Type.name()+" ] at 0x"+Long.toHexString(firstFailure.getAddress()),
                    String.format("0x%08x", firstFailure.getExpected()), String.format("0x%08x", firstFailure.getActual())));
            }
            // Integer division then multiplication drops any partial word; for example, 14 bytes
            // with a program width of 4 give 3 words and a 12-byte slice.
            int numberOfCfgWords = (int)(addressToBufferSize(cfgEnds - cfgStarts + 1, MemoryTypes.Type.Cfg) / cfgMemInfo.getWidthProgram());
            int lengthAsCfgMem = numberOfCfgWords * cfgMemInfo.getWidthProgram();
            TransferInfo transferAsCfg = createTransfer(cfgStarts, lengthAsCfgMem, MemoryTypes.Type.Cfg);
            TransferInfo readBackAsCfg = createTransfer(cfgStarts, lengthAsCfgMem, MemoryTypes.Type.Cfg);
            // Both slices start at the same index, so transfer.Data and readBack.Data must share
            // one layout and each hold at least index + slice length bytes.
            System.arraycopy(transfer.Data, indexOfConfigBitsInBuffer, transferAsCfg.Data, 0, lengthAsCfgMem);
            System.arraycopy(readBack.Data, indexOfConfigBitsInBuffer, readBackAsCfg.Data, 0, lengthAsCfgMem);
            verifyConfigs("VERIFY_FAILED", transferAsCfg, readBackAsCfg);
        } else {
            verifyConfigs("VERIFY_FAILED", transfer, readBack);
        }
        logger.exiting(Level.CONFIG, "Programmer18F", "verifyWormConfigBits");
    }

    @Override
    public void readUserOTP(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void programUserOTP(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Sorts so that Cfg and OTPConfig transfers come after the others; because Collections.sort is
     * stable, the rest keep their relative order. The collection is sorted in place and returned,
     * and it must really be a List, or the cast throws ClassCastException. With one or zero
     * entries it is returned untouched.
     */
    @Override
    public Collection<TransferInfo> optimizeTransferOrder(Collection<TransferInfo> transfers) {
        if (transfers.size() > 1){
            //make sure configs always programed last
            Comparator<TransferInfo> comp = new Comparator<TransferInfo>() {
                @Override
                public int compare(TransferInfo left, TransferInfo right) {
                    int res = 0;
                    if (left.Type.equals(MemoryTypes.Type.Cfg)||left.Type.equals(MemoryTypes.Type.OTPConfig)) {
                        res = 1;
                    } else if (right.Type.equals(MemoryTypes.Type.Cfg)||right.Type.equals(MemoryTypes.Type.OTPConfig)) {
                        res = -1;
                    }
                    return res;
                }
            };
            Collections.sort((List<TransferInfo>) transfers, comp);
        }
        return transfers;
   }

    /**
     * Retypes both of the caller's transfers to Cfg in place before the check, so they remain Cfg
     * afterwards, and reports mismatches under the BLANK_FAILED message key.
     */
    @Override
    protected void blankcheckWormConfigBits(TransferInfo transfer, TransferInfo readBack) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer18F", "blankcheckWormConfigBits");
        readBack.Type = MemoryTypes.Type.Cfg;
        transfer.Type = MemoryTypes.Type.Cfg;
        verifyConfigs("BLANK_FAILED", transfer, readBack);
        logger.exiting(Level.CONFIG, "Programmer18F", "blankcheckWormConfigBits");
    }

    /**
     * Ends the session by running the exit script.
     */
    @Override
    public void endOfOperations() throws RI4ControllerException {
        exitTMOD();
    }

    /**
     * Leaves programming mode before the MCLR line changes.
     */
    @Override
    public void cleanBeforeMclrChange() throws RI4ControllerException {
        exitTMOD();
    }
}

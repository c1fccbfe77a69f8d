/*
 * Drives a programming tool's script commands to erase, program, read, blank-check and verify a
 * device's program, config, user ID, OTP and data EEPROM memory. A shared `state` tracks whether
 * the target is in ICSP mode, in program-executive (PE) mode or in neither. `enterTMOD` and
 * `enterTMOD_PE` move between these modes, and `exitTMOD` returns to `NotInitialized`. PE entry
 * first writes the executive into test memory when `wrotePE` is clear, saving and restoring any
 * user IDs that overlap it. If PE entry fails, `isPEUsable` is cleared so that `programFlash`,
 * `readPgm`, `verify` and `blankCheck` take their ICSP paths for that one call. Each of those
 * methods then sets `isPEUsable` back to true, so the next call tries the PE again.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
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
import com.microchip.mplab.libs.RI4ToolsController.interfaces.MemoryHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.openide.util.Exceptions;

/**
 * Programmer for 33FJ parts, which have no worm memory.
 */
public class Programmer33FJ extends ProgrammerPIC32MZ {

    /**
     * Starts true. The PE paths also require `pe` to be non-null.
     */
    protected boolean usePE = true; // need to have a public way to set this
    /**
     * Used only as a selector value: `saveUserIDinTestMem` and `eraseExecmem` compare their flag
     * against it. `true` picks the debug executive (`de`) and `!isDE` picks the program executive
     * (`pe`).
     */
    protected boolean isDE = true;
    /**
     * Cleared by `enterTMOD_PE` when writing or connecting to the PE fails. Callers read it right
     * after that call and then set it back to true once they have fallen back to ICSP.
     */
    protected boolean isPEUsable = true;
    /**
     * Status code that `blankCheck(long, long)` maps to `BlankCheckFailed`; any other non-zero
     * status becomes `ScriptFailed`.
     */
    final static protected int TEST_PE_CONNECT_FAILED = 0x102;

    public Programmer33FJ(MainController controller) {
        // Smart verify starts enabled and smart blank disabled. `startProgrammingCycle` turns both
        // on when a PE is present.
        super(controller);
        useSmartVerify = true;
        useSmartBlank = false;
        requiresSpecialWormHandlingForCodeProtect = true;
    }

    /**
     * Returns a new array holding the first `newLength` bytes of the transfer data. `newLength`
     * larger than the data throws from `arraycopy`, and a negative value throws
     * `NegativeArraySizeException`.
     */
    protected byte[] curtailBuffer(TransferInfo transfer, int newLength) {
        byte[] res = new byte[newLength];
        System.arraycopy(transfer.Data, 0, res, 0, newLength);
        return res;
    }

    /**
     * Same prefix copy as above, taken from a raw buffer. `programFlashICSP` uses it to send only
     * `len` bytes.
     */
    protected byte[] curtailBuffer(byte[] old, int newLength) {
        byte[] res = new byte[newLength];
        System.arraycopy(old, 0, res, 0, newLength);
        return res;
    }

    @Override
    public void enterTMOD_PE() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", "enterTMOD_PE");
        // Does nothing beyond logging when already in PE mode, so repeated calls from the read,
        // verify and blank paths cost one entry.
        if (!state.equals(Programmer.ProgrammingState.EnteredPE)) {
            // `wrotePE` is cleared by `erase` and `programDebugExec`, which forces the executive
            // to be rewritten here before the next PE entry. `writeProgramExec` leaves the target
            // in ICSP mode.
            if (!wrotePE) {
                wrotePE = writeProgramExec();
            }

            // ICSP mode must be left before the PE entry script runs. This covers both the mode
            // `writeProgramExec` leaves behind and a mode entered by an earlier caller.
            if (state.equals(ProgrammingState.EnteredICSP)) {
                exitTMOD();
            }

            if (wrotePE) {      
                applySelSpeed(false); 
                commands.runScript(0, "EnterTMOD_PE");

                // A connection test with a 30000 timeout. A non-zero status does not throw here;
                // it only marks the PE unusable so the caller can fall back to ICSP.
                commands.runScriptBasic(0, "TestPEConnect", 30000, true);
                CommandResult cr = commands.getLastResult();
                byte[] peBuf = cr.getData();
                if( cr.getStatus() != 0 ) {
                    // PE connection test failed, mark PE unusable and leave test mode
                    isPEUsable = false;
                    exitTMOD();
                }
                else {
                    // A successful status must still return exactly 4 bytes. Any other reply is
                    // treated as a hard failure, not a fallback.
                    if (peBuf == null || peBuf.length != 4) {
                        logger.log(Level.SEVERE, "peBuf is null or not equal to 4");
                        throw new RI4ControllerException(RI4EnumExceptions.CouldNotConnectToPE);
                    }

                    isPEUsable = true;
                    state = ProgrammingState.EnteredPE;
                    logger.log(Level.CONFIG, "Entered PE mode");
                }
            }
            else {
                // PE could not be written, mark PE unusable and leave test mode
                isPEUsable = false;
                exitTMOD();
            }
        }
        else {
            logger.log(Level.CONFIG, "Already in PE mode");
        }

        logger.exiting(Level.CONFIG, "Programmer33FJ", "enterTMOD_PE");
    }

    @Override
    public void enterTMOD() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", "enterTMOD");
        // Idempotent in ICSP mode. From PE mode it exits first, because the entry scripts are run
        // only from outside test mode.
        if (!state.equals(ProgrammingState.EnteredICSP)) {
            if (state.equals(ProgrammingState.EnteredPE)) {
                exitTMOD();
            }

            applySelSpeed(true);

            // Low- or high-voltage entry is chosen from the power settings on every entry, not
            // cached.
            if (powerInfo.isUseLowVoltageProgramming()) {
                logger.log(Level.CONFIG, "low voltage");
                commands.runScript(0, "EnterTMOD_LV");
            } else {
                logger.log(Level.CONFIG, "high voltage");
                commands.runScript(0, "EnterTMOD_HV");
            }

            state = ProgrammingState.EnteredICSP;
            logger.log(Level.CONFIG, "Entered ICSP mode");
        } else {
            logger.log(Level.CONFIG, "Already in ICSP mode");
        }

        logger.exiting(Level.CONFIG, "Programmer33FJ", "enterTMOD");
    }

    @Override
    public void exitTMOD() throws RI4ControllerException {
        // Runs the exit script whatever the current state and always resets to `NotInitialized`,
        // so the next `enterTMOD` or `enterTMOD_PE` runs its full entry script.
        commands.runScript(0, "ExitTMOD");
        state = ProgrammingState.NotInitialized;
    }

    @Override
    public TargetIDInfo getTargetID() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", "getTargetID");

        // Forcing `NotInitialized` makes `enterTMOD` run the entry script even if `state` already
        // says ICSP. The ID is therefore read from a freshly entered mode.
        state = ProgrammingState.NotInitialized;

        enterTMOD();

        commands.runScript(0, "GetDeviceID");
        CommandResult cr = commands.getLastResult();
        byte[] devIDBuffer = cr.getData();
        // The ID reply must be exactly 4 bytes before it is turned into an int.
        if (devIDBuffer == null || devIDBuffer.length != 4) {
            logger.log(Level.SEVERE, "buf is null or not equal to 4");
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotReadDeviceID);
        }

        int resInt = getIntFromByteArray(devIDBuffer);

        TargetIDInfo res = new TargetIDInfo(resInt);

        logger.exiting(Level.CONFIG, "Programmer33FJ", String.format("getTargetID, res = 0x%x", resInt));

        return res;
    }

    @Override
    public void startProgrammingCycle(boolean erase, OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("startProgrammingCycle, erase = %s", Boolean.toString(erase)));

        // Erasing happens before smart modes are switched on. `erase` ends by leaving test mode.
        if (erase) {
            erase(Info);
        }

        // Smart blank is enabled only here. Without a PE, blank checks go through the base class.
        if (usePE && pe != null) {
            logger.log(Level.CONFIG, "use PE");
            useSmartBlank = true;
            useSmartVerify = true;
        }

        logger.exiting(Level.CONFIG, "Programmer33FJ", "startProgrammingCycle");
    }

    @Override
    protected void erase(OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", "erase");

        enterTMOD();
        // The code-guard option is passed to the erase script. The 100 ms sleep that follows only
        // logs an interruption and does not abort the erase.
        commands.runScriptBasic(0, "EraseChip", 30000, false, getCodeGuardOption());
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        MemInfo minfo = devInfo.getMemInfo()[MemoryTypes.Type.UserID.ordinal()];
        // After the chip erase, the user ID area, when the device has one, is written with a
        // blank-pattern buffer sized from `createTransfer`. This goes through `programUserIDs` →
        // `programConfig` while still in ICSP mode.
        if (minfo.exists()) {
            logger.log(Level.CONFIG, "program userID with 0xFFs");
            TransferInfo transfer = createTransfer(minfo.getStartAddr(), minfo.getEndAddr(), MemoryTypes.Type.UserID);
            // build buffers containing all FF's and pad it
            byte blank[] = comparator.makeBlankBuffer(transfer.Data.length, minfo.getWidthProgram(), minfo.getMask());
            transfer.Data = blank;
            programUserIDs(transfer);
        }

        logger.exiting(Level.CONFIG, "Programmer33FJ", "erase");

        // Clearing `wrotePE` makes the next `enterTMOD_PE` write the executive again. `exitTMOD`
        // then leaves the target out of test mode.
        wrotePE = false;
        exitTMOD();
    }

    /**
     * Writes `len` bytes of `data` at `address` over ICSP only. Used for the debug executive and
     * user OTP; `data` must hold at least `len` bytes.
     */
    protected void programFlashICSP(long address, int len, byte[] data) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("programFlashICSP, address = 0x%x, length = 0x%x", address, len));

        enterTMOD();
        commands.runScriptWithDownload(0, "WriteProgmem", curtailBuffer(data, len), (int) address, len);

        logger.exiting(Level.CONFIG, "Programmer33FJ", "programFlashICSP");
    }

    @Override
    public void programFlash(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);

        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("programFlash, address = 0x%x, length = 0x%x", start, len));

        String scriptName = "WriteProgmem";
        // The PE is tried first when enabled. If `enterTMOD_PE` then clears `isPEUsable`, the next
        // block overrides the script name.
        boolean isPEAvailable = usePE && pe != null;

        if (isPEAvailable) {
            logger.log(Level.CONFIG, "using PE");
            scriptName = "WriteProgmemPE";
            enterTMOD_PE();
        }
        // fall back to ICSP when the PE is not available or not usable
        if (!isPEAvailable || !isPEUsable) {
            logger.log(Level.CONFIG, "not using PE");
            enterTMOD();
            scriptName = "WriteProgmem";

            isPEUsable = true;
        }

        // Only `len` bytes from `getLength` are sent, even if `transfer.Data` is longer.
        commands.runScriptWithDownload(0, scriptName, curtailBuffer(transfer, len), (int) start, len);

        logger.exiting(Level.CONFIG, "Programmer33FJ", "programFlash");
    }

    @Override
    public void readPgm(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);

        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("readPgm, address = 0x%x, length = 0x%x", start, len));

        int rowSize = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getRowSizeInBytes();
        // Reads shorter than one program row go word by word over ICSP and never use the PE.
        if (len < rowSize) {
            // read word by word
            logger.log(Level.CONFIG, String.format("len = 0x%x, rowSize = 0x%x, using readWord", len, rowSize));
            readWord(transfer);
        }
        else {
            // Bit 0 of the mask excludes the PE; such transfers always read over ICSP.
            boolean isPEAvailable = usePE && pe != null && ((transfer.Mask & 1L) == 0);
            if (isPEAvailable) {
                logger.log(Level.CONFIG, "Programmer33FJ:readPgm using PE");
                enterTMOD_PE();
            }
            // fall back to ICSP when the PE is not available or not usable
            if (!isPEAvailable || !isPEUsable) {
                logger.log(Level.CONFIG, "Programmer33FJ:readPgm not using PE");
                enterTMOD();
                readPgmICSP(start, transfer.Data, len);
                isPEUsable = true;
            } else {
                readPgmPE(start, transfer.Data, len);
            }
        }

        logger.exiting(Level.CONFIG, "Programmer33FJ", "readPgm");
    }

    /**
     * Reads `len / width` whole words, one script call each, advancing the address by `addrInc`
     * per word. With width 3, addrInc 2 and len 9, it reads 0x100, 0x102 and 0x104 into bytes 0–8.
     * Trailing bytes that do not fill a word are not read.
     */
    public void readWord(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);

        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("readWord, address = 0x%x, length = 0x%x", start, len));

        enterTMOD();
        int bytesPerWord = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getWidthProgram();
        int addrInc = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getAddrInc();
        int numWords = len / bytesPerWord;

        for (int i = 0; i < numWords; i++) {
            byte memBuf[] = commands.runScriptWithUpload(0, "ReadProgmemWords", bytesPerWord, (int) start);

            System.arraycopy(memBuf, 0, transfer.Data, i * bytesPerWord, bytesPerWord);
            start += addrInc;
        }

        logger.exiting(Level.CONFIG, "Programmer33FJ", "readWord");
    }

    public void readPgmICSP(long start, byte[] buf, int len) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("readPgmICSP, address = 0x%x, length = 0x%x", start, len));

        int rowSize = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getRowSizeInBytes();

        // Rounds the read up to whole rows, then copies only `len` bytes to `buf`. With a 192-byte
        // row and len 200: remainder 8, aligned 384. A zero row size would throw
        // `ArithmeticException`.
        int unalignedLen = (len % rowSize);
        int alignedLen = len;
        if( unalignedLen != 0 ) {
            alignedLen = len + (rowSize-unalignedLen);
        }

        byte memBuf[] = commands.runScriptWithUpload(0, "ReadProgmem", alignedLen, (int) start, alignedLen);

        System.arraycopy(memBuf, 0, buf, 0, len);

        logger.exiting(Level.CONFIG, "Programmer33FJ", "readPgmICSP");
    }

    public void readPgmPE(long start, byte[] buf, int len) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("readMem, address = 0x%x, length = 0x%x", start, len));
        int bytesPerWord = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getWidthProgram();
        int addrInc = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getAddrInc();
        // Splits the read into blocks of 32768 words. With 3-byte words that is 98304 bytes per
        // script call.
        int maxReadSizeInBytes = 32768 * bytesPerWord;

        int chunks = len / maxReadSizeInBytes;
        int rowSize = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getRowSizeInBytes();
        int leftOvers = len - chunks * maxReadSizeInBytes;

        int i;
        for (i = 0; i < chunks; i++) {
            byte[] dataRead = commands.runScriptWithUpload(0, "ReadProgmemPE", maxReadSizeInBytes, (int) start, maxReadSizeInBytes);

            // The address advances in device units, not bytes: 98304 bytes / 3 × addrInc 2 =
            // 0x10000 per block.
            start += maxReadSizeInBytes / bytesPerWord * addrInc;
            // Each block must come back exactly full size, or the read stops with
            // `UnexpectedDataLength`.
            if (dataRead.length == maxReadSizeInBytes) {
                System.arraycopy(dataRead, 0, buf, i * maxReadSizeInBytes, dataRead.length);
            } else {
                logger.log(Level.SEVERE, String.format("expected 0x%x bytes, got 0x%x", maxReadSizeInBytes, dataRead.length));
                throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
            }
        }

        // The tail after the full blocks must be at least one row long, or `UnexpectedDataLength`
        // is thrown. Example: len = 98304 + 192 with a 192-byte row gives one block and a 192-byte
        // tail. `i` equals `chunks` after the loop, so the tail lands right after the last block.
        if (leftOvers != 0) {
            if (leftOvers >= rowSize) {
                byte dataRead[] = commands.runScriptWithUpload(0, "ReadProgmemPE", leftOvers, (int) start, leftOvers);
                if (dataRead.length == leftOvers) {
                    System.arraycopy(dataRead, 0, buf, i * maxReadSizeInBytes, dataRead.length);
                } else {
                    logger.log(Level.SEVERE, String.format("expected 0x%x bytes, got 0x%x", leftOvers, dataRead.length));
                    throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
                }
            } else if (leftOvers < rowSize) {
                logger.log(Level.SEVERE, String.format("expected 0x%x bytes, got 0x%x", rowSize, leftOvers));
                throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
            }
        }

        logger.exiting(Level.CONFIG, "Programmer33FJ", "readMem with flag");
    }

    @Override
    public void programConfig(TransferInfo transfer) throws RI4ControllerException {
        int start = (int) transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("programConfig, address = 0x%x, length = 0x%x", start, len));

        enterTMOD();
        // Passes `transfer.Data` whole, with `len` as the count; there is no `curtailBuffer` here.
        // User ID writes also come through here.
        commands.runScriptWithDownload(0, "WriteConfigmem", transfer.Data, start, len);

        logger.exiting(Level.CONFIG, "Programmer33FJ", "programConfig");
    }

    @Override
    public void programAndVerifyWormMemory(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", "programAndVerifyWormMemory");

        long start = transfer.StartAddr;
        int len = getLength(transfer);

        logger.log(Level.CONFIG, "PIC33FJ:programAndVerifyWormMemory not using PE");
        logger.log(Level.CONFIG, String.format("address = 0x%x, length = 0x%x", start, len));

        enterTMOD();
        // Writes over ICSP without the PE, then reads the same `len` bytes back into a clone, so
        // the verifier sees matching addresses and type.
        commands.runScriptWithDownload(0, "WriteProgmem", curtailBuffer(transfer, len), (int) start, len);

        // read back
        TransferInfo readBack = transfer.Clone();
        readBack.Data = commands.runScriptWithUpload(0, "ReadProgmem", len, (int) start, len);

        verifyWormMemory(transfer, readBack);

        logger.exiting(Level.CONFIG, "Programmer33FJ", "programAndVerifyWormMemory");
    }

    // on a device with a worm, if code protection is set, verifying the data
    // must be done differently!!
    @Override
    protected void verifyWormMemory(TransferInfo transfer, TransferInfo readBack) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", "verifyWormConfigBits");

        MemInfo cfgMemInfo = devInfo.getMemInfo()[MemoryTypes.Type.Cfg.ordinal()];
        // The config range comes from the Cfg memory info and is cast through int.
        long cfgStarts = (int)cfgMemInfo.getStartAddr();
        long cfgEnds = (int)cfgMemInfo.getEndAddr();

        // If the transfer start matches 0x400000 under mask 0xC00000, that bit is ORed into both
        // config bounds so they compare against the transfer start in the same address window.
        if( (transfer.StartAddr&0xC00000) == 0x400000 ) {
            cfgStarts |= 0x400000;
            cfgEnds |= 0x400000;
        }

        // verify any normal flash data first
        if( cfgStarts != transfer.StartAddr ) {
            // convert to buffer index, unpacked, but transfer is packed, also PGM mem
            int indexOfConfigBitsInPackedBuffer = (int) addressToBufferSize(cfgStarts-transfer.StartAddr, MemoryTypes.Type.Pgm);

            boolean ok = comparator.compare(transfer.Data, readBack.Data, MemoryTypes.Type.Pgm, transfer.StartAddr, indexOfConfigBitsInPackedBuffer, true);
            if (!ok) {
                MemoryComparator.Failure firstFailure = comparator.getFirstFailure();

                logger.log(Level.SEVERE, String.format("verifyWormConfigBits failed. type = %s, address = 0x%x, expected = 0x%x, got 0x%x", transfer.Type.name(), firstFailure.getAddress(), firstFailure.getExpected(), firstFailure.getActual()));
                throw new RI4ControllerException(RI4EnumExceptions.VerifyFailed, Errors.getString("VERIFY_FAILED", " [ " + transfer.Type.name() + " ] at 0x" + Long.toHexString(firstFailure.getAddress()), String.format("0x%08x", firstFailure.getExpected()), String.format("0x%08x", firstFailure.getActual())));
            }
        }

        // convert to Cfg mem
        int packedLen = getLength(transfer);
        // Both buffers are unpacked with the same packed length so that config words can be picked
        // out at fixed offsets.
        byte []unpackedTransfer = MemoryComparator.unpack(transfer.Data, packedLen);
        byte []unpackedReadBack = MemoryComparator.unpack(readBack.Data, packedLen);

        // Counts config words from the byte size of the config address range divided by the config
        // width. `lengthAsCfgMem` is that count times the width.
        int numberOfCfgWords = (int) (addressToBufferSize(cfgEnds - cfgStarts + 1, MemoryTypes.Type.Cfg) / cfgMemInfo.getWidthProgram());
        int indexOfConfigBitsInPackedBuffer = (int) addressToBufferSize(cfgStarts-transfer.StartAddr, MemoryTypes.Type.Pgm); // Cfg is not packed !!
        int indexOfConfigBitsInUnpackedBuffer = MemoryComparator.calculateUnpackedSize(indexOfConfigBitsInPackedBuffer); // Cfg is not packed !!
        int lengthAsCfgMem = numberOfCfgWords * cfgMemInfo.getWidthProgram();

        TransferInfo transferAsCfg = createTransfer(cfgStarts, lengthAsCfgMem, MemoryTypes.Type.Cfg);
        TransferInfo readBackAsCfg = createTransfer(cfgStarts, lengthAsCfgMem, MemoryTypes.Type.Cfg);
        byte[] transferAsCfgBuffer = new byte[lengthAsCfgMem];
        byte[] readBackAsCfgBuffer = new byte[lengthAsCfgMem];

        int indexAsCfg = 0;
        // Each config word sits at a 4-byte stride in the unpacked buffer, starting at the
        // unpacked offset of `cfgStarts`. It is copied low byte first into a compact Cfg buffer.
        // Example: width 2 and 3 words read offsets base, base+4 and base+8 and give a 6-byte
        // buffer.
        for (int i = 0; i < numberOfCfgWords; i++) {
            if (cfgMemInfo.getWidthProgram() <= 2) {
                short transferShort = helper.ExtractShortFromBuffer(unpackedTransfer, indexOfConfigBitsInUnpackedBuffer + 4 * i, true);
                short readBackShort = helper.ExtractShortFromBuffer(unpackedReadBack, indexOfConfigBitsInUnpackedBuffer + 4 * i, true);

                transferAsCfgBuffer[indexAsCfg] = (byte) transferShort;
                transferAsCfgBuffer[indexAsCfg + 1] = (byte) (transferShort >>> 8);

                readBackAsCfgBuffer[indexAsCfg] = (byte) readBackShort;
                readBackAsCfgBuffer[indexAsCfg + 1] = (byte) (readBackShort >>> 8);

                indexAsCfg += 2;

            } else if (cfgMemInfo.getWidthProgram() > 2) {
                int transferInt = helper.ExtractIntFromBuffer(unpackedTransfer, indexOfConfigBitsInUnpackedBuffer + 4 * i, true);
                int readBackInt = helper.ExtractIntFromBuffer(unpackedReadBack, indexOfConfigBitsInUnpackedBuffer + 4 * i, true);

                transferAsCfgBuffer[indexAsCfg] = (byte) transferInt;
                transferAsCfgBuffer[indexAsCfg + 1] = (byte) (transferInt >>> 8);
                transferAsCfgBuffer[indexAsCfg + 2] = (byte) (transferInt >>> 16);
                transferAsCfgBuffer[indexAsCfg + 3] = (byte) (transferInt >>> 24);

                readBackAsCfgBuffer[indexAsCfg] = (byte) readBackInt;
                readBackAsCfgBuffer[indexAsCfg + 1] = (byte) (readBackInt >>> 8);
                readBackAsCfgBuffer[indexAsCfg + 2] = (byte) (readBackInt >>> 16);
                readBackAsCfgBuffer[indexAsCfg + 3] = (byte) (readBackInt >>> 24);

                indexAsCfg += 4;
            }
        }

        transferAsCfg.Data = transferAsCfgBuffer;
        readBackAsCfg.Data = readBackAsCfgBuffer;

        // The repacked words are checked as Cfg memory, so config-specific comparison rules apply
        // to them.
        verifyConfigs("VERIFY_FAILED", transferAsCfg, readBackAsCfg);

        logger.exiting(Level.CONFIG, "Programmer33FJ", "verifyWormConfigBits");
    }

    @Override
    public void programDebugVector() throws RI4ControllerException {
    }

    /**
     * Forces a 3-byte program width for Pgm, UserOTP and Test before building the comparator and
     * memory helper. Building them after that step makes them use width 3 whatever the device data
     * said.
     */
    @Override
    public void setDevInfo(DeviceInfo info) {
        devInfo = info;
        MemInfo[] memInfo = devInfo.getMemInfo();

        memInfo[MemoryTypes.Type.Pgm.ordinal()].setWidthProgram(3);
        memInfo[MemoryTypes.Type.UserOTP.ordinal()].setWidthProgram(3);
        memInfo[MemoryTypes.Type.Test.ordinal()].setWidthProgram(3);

        devInfo.SetMemInfo(memInfo);

        comparator = new MemoryComparator(devInfo);
        memHelper = new MemoryHelper(devInfo);
    }

    @Override
    public boolean verify(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", "verify");

        boolean res = false;
        // Smart verify runs only for program memory with mask bit 0 clear and a PE present.
        boolean isPgmMem = transfer.Type.equals(MemoryTypes.Type.Pgm) && (transfer.Mask & 1L) == 0;
        boolean isPEAvailable = usePE && pe != null;
        boolean canApplySmartVerify = useSmartVerify && isPgmMem && isPEAvailable;

        if (canApplySmartVerify) {
            logger.log(Level.CONFIG, "Programmer33FJ:verify using PE");
            enterTMOD_PE();
        }

        // `isPEUsable` is read after `enterTMOD_PE`, so a failed PE entry falls through to the
        // base verify.
        if (canApplySmartVerify && isPEUsable) {
            logger.log(Level.CONFIG, "using smart verify");
            verifyFlashInChunks(transfer);
            res = true;
        } else {
            // Smart verify is switched off only for the base call and restored in `finally`, even
            // if it throws. Without this, the base class could take the smart path again.
            boolean smartVerifyFlag = useSmartVerify;
            if (smartVerifyFlag) {
                useSmartVerify = false;
            }

            try {
                res = super.verify(transfer);
            } finally {
                if (smartVerifyFlag) {
                    useSmartVerify = true;
                }
                // Resetting here lets the next operation try the PE again after this fallback.
                isPEUsable = true;
            }
        }

        logger.exiting(Level.CONFIG, "Programmer33FJ", String.format("verify, res = %s", Boolean.toString(res)));
        return res;
    }

    @Override
    protected boolean blankCheck(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", "blankCheck");

        boolean res = false;
        // Same gate as `verify`: unmasked program memory and a present PE. `useSmartBlank` must
        // also be on, which `startProgrammingCycle` sets.
        boolean pgmTypeWithoutMask = transfer.Type.equals(MemoryTypes.Type.Pgm) && (transfer.Mask & 1L) == 0;
        boolean isPEAvailable = usePE && pe != null;
        boolean canApplySmartBlank = useSmartBlank && pgmTypeWithoutMask && isPEAvailable;

        if (canApplySmartBlank) {
            enterTMOD_PE();
        }

        if (canApplySmartBlank && isPEUsable) {
            logger.log(Level.CONFIG, "using smart blank");
            blankCheck(transfer.StartAddr, transfer.EndAddr);
            res = true;
        } else {
            // `useSmartBlank` is disabled for the base call and restored in `finally`.
            // `isPEUsable` is reset afterwards, as in `verify`.
            boolean smartBlankFlag = useSmartBlank;
            if (smartBlankFlag) {
                useSmartBlank = false;
            }

            try {
                res = super.blankCheck(transfer);
            } finally {
                if (smartBlankFlag) {
                    useSmartBlank = true;
                }
                isPEUsable = true;
            }
        }

        logger.exiting(Level.CONFIG, "Programmer33FJ", String.format("blankCheck, res = %s", Boolean.toString(res)));
        return res;
    }

    // it is always program memory
    @Override
    protected void blankCheck(long start, long endAddress) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("blankCheck, start = 0x%x, end = 0x%x", start, endAddress));
        int bytesPerWord = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getWidthProgram();
        int addrInc = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getAddrInc();
        // Converts the inclusive address range to bytes. Example: 0 to 0x1FFFF with width 3 and
        // addrInc 2 gives 0x20000 addresses, 65536 words and 196608 bytes.
        int len = (int) ((endAddress - start+1) * bytesPerWord / addrInc);
        int maxBlankSize = 49152; // 48K instructions max
        // Continuing the example: 65536 words give 1 block of 49152 words and 16384 leftover
        // words. Each block is sent as 49152 × 3 bytes, and the address moves 49152 × 2.
        int chunks = len / bytesPerWord / maxBlankSize; // len comes in bytes, don't forget it!!
        int leftOvers = len / bytesPerWord % maxBlankSize;

        // Blank checks over the range are always done through the PE. This method does not check
        // `isPEUsable`; callers must.
        enterTMOD_PE();
        for (int i = 0; i < chunks; i++) {
            commands.runScriptBasic(0, "BlankProgmemRange", BLANK_CHECK_TIMEOUT, true, (int) start, maxBlankSize * bytesPerWord);

            // The address is advanced before the status is checked. A failure throws at once, so
            // this has no effect on later blocks.
            start += maxBlankSize * addrInc;

            CommandResult cr = commands.getLastResult();
            int status = cr.getStatus();
            if (status != 0) {
                if (status == TEST_PE_CONNECT_FAILED) {
                    logger.log(Level.SEVERE, "blank check failed");
                    throw new RI4ControllerException(RI4EnumExceptions.BlankCheckFailed);
                } else {
                    String errorString = commands.formatError("runScript", "BlankProgmemRange", status, cr.getData());
                    logger.log(Level.SEVERE, errorString);

                    throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed, Errors.getString("SCRIPT_FAILED_EXPLANATION", "BlankProgmemRange", errorString));
                }
            }
        }

        // The remaining words are checked in one last call of `leftOvers × width` bytes, with the
        // same status handling as the full blocks.
        if (leftOvers != 0) {
            commands.runScriptBasic(0, "BlankProgmemRange", BLANK_CHECK_TIMEOUT, true, (int) start, leftOvers * bytesPerWord);
            CommandResult cr = commands.getLastResult();
            int status = cr.getStatus();
            if (status != 0) {
                if (status == TEST_PE_CONNECT_FAILED) {
                    logger.log(Level.SEVERE, "blank check failed");
                    throw new RI4ControllerException(RI4EnumExceptions.BlankCheckFailed);
                } else {
                    String errorString = commands.formatError("runScript", "BlankProgmemRange", status, cr.getData());
                    logger.log(Level.SEVERE, errorString);

                    throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed, Errors.getString("SCRIPT_FAILED_EXPLANATION", "BlankProgmemRange", errorString));
                }
            }
        }

        logger.exiting(Level.CONFIG, "Programmer33FJ", "readMem with flag");
    }

    // when verifying we pack the data
    @Override
    protected boolean compareBlank(byte[] readBack, MemoryTypes.Type type, long start, int len) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("compareBlank, type = %s, address = 0x%x, length = 0x%x", type.name(), start, len));
        boolean pack = true;
        // User IDs are checked for blankness unpacked; every other type is packed first.
        if (type.equals(MemoryTypes.Type.UserID)) {
            logger.log(Level.CONFIG, "not packing because it is user id");
            pack = false;
        }

        boolean res = comparator.isBlank(readBack, type, start, len, pack);

        logger.exiting(Level.CONFIG, "Programmer33FJ", String.format("compareBlank, res = %s", Boolean.toString(res)));
        return res;
    }

    // user id and fboot are compared unpacked, everything else packed
    @Override
    protected boolean compare(byte[] expected, byte[] read, MemoryTypes.Type type, long start, int len) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("compare, type = %s, address = 0x%x, length = 0x%x", type.name(), start, len));
        boolean pack = true;
        // UserID and FBoot compare unpacked; all other types, including Test (used for executive
        // readback), compare packed.
        if (type.equals(MemoryTypes.Type.UserID) || type.equals(MemoryTypes.Type.FBoot)) {
            logger.log(Level.CONFIG, "not packing because it is user id or fboot");
            pack = false;
        }

        boolean res = comparator.compare(expected, read, type, start, len, pack);

        logger.exiting(Level.CONFIG, "Programmer33FJ", String.format("compare, res = %s", Boolean.toString(res)));
        return res;
    }
    
    @Override
    public void readConfig(TransferInfo transfer) throws RI4ControllerException
    {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("readConfig, address = 0x%x, length = 0x%x", start, len));
        
        // Mask bit 0 is rejected with `FatalError` because this part has no worm. This also
        // applies to user ID reads, which come through here.
        if( (transfer.Mask & 1L) != 0 ) {
            logger.log(Level.SEVERE, "Mask CONFIG_IN_PROGRAM is set, but no worm for this part");
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Errors.getString("UNSUPPORTED_OPERATION", "read config"));
        }
        
        enterTMOD();

        // Reads `len` bytes over ICSP; `transfer.Data` must hold at least `len` bytes.
        byte[] read = commands.runScriptWithUpload(0, "ReadConfigmem", len, (int)transfer.StartAddr, len);
        System.arraycopy(read, 0, transfer.Data, 0, len);

        logger.exiting(Level.CONFIG, "Programmer33FJ", "readConfig");
    }

    @Override
    public void programUserIDs(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("programUserIDs, address = 0x%x, length = 0x%x", start, len));

        // User IDs are written with the config-memory script, so they take the ICSP
        // `WriteConfigmem` path.
        programConfig(transfer);

        logger.exiting(Level.CONFIG, "Programmer33FJ", "programUserIDs");
    }

    @Override
    public void readUserIDs(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("readUserIDs, address = 0x%x, length = 0x%x", start, len));

        readConfig(transfer);

        logger.exiting(Level.CONFIG, "Programmer33FJ", "readUserIDs");
    }

    @Override
    public void readUserOTP(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("readUserOTP, address = 0x%x, length = 0x%x", start, len));

        enterTMOD();
        byte readBuffer[] = commands.runScriptWithUpload(0, "ReadProgmem", len, (int) start, len);
        // A short or long reply is only logged, and `transfer.Data` keeps its earlier contents.
        // Only a reply of exactly `len` bytes is copied.
        if (readBuffer.length != len) {
            logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", len, readBuffer.length));
        } else {
            System.arraycopy(readBuffer, 0, transfer.Data, 0, len);
        }

        logger.exiting(Level.CONFIG, "Programmer33FJ", "readUserOTP");
    }

    @Override
    public void programUserOTP(TransferInfo transfer) throws RI4ControllerException {
        MemInfo minfo = devInfo.getMemInfo()[MemoryTypes.Type.UserOTP.ordinal()];
        int len = getLength(transfer);
        // The write address comes from the UserOTP memory info, not from `transfer.StartAddr`.
        long start = minfo.getStartAddr();
        long end = minfo.getEndAddr();

        TransferInfo readUserIDtransfer = createTransfer(start, end, MemoryTypes.Type.UserOTP);

        // Reads the whole OTP region first. The first `len` bytes must be blank (checked packed),
        // or `UserOTPNotBlank` is thrown and nothing is written.
        readUserOTP(readUserIDtransfer);

        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("programUserOTP, address = 0x%x, length = 0x%x", start, len));

        boolean res = compareBlank(readUserIDtransfer.Data, MemoryTypes.Type.UserOTP, start, len);
        if (!res) {
            MemoryComparator.Failure firstFailure = comparator.getFirstFailure();

            logger.log(Level.SEVERE, String.format("programUserOTP failed. address = 0x%x, expected = 0x%x, got 0x%x", firstFailure.getAddress(), firstFailure.getExpected(), firstFailure.getActual()));
            throw new RI4ControllerException(RI4EnumExceptions.UserOTPNotBlank);
        }

        programFlashICSP(start, len, transfer.Data);

        logger.exiting(Level.CONFIG, "Programmer33FJ", "programUserOTP");
    }

    @Override
    public void programEEData(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("programEEData, address = 0x%x, length = 0x%x", start, len));

        enterTMOD();

        // Only the first `len` bytes are sent to the EEPROM write script.
        commands.runScriptWithDownload(0, "WriteDataEEmem", curtailBuffer(transfer, len), (int) start, len);

        logger.exiting(Level.CONFIG, "Programmer33FJ", "programEEData");
    }

    @Override
    public void readEEData(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer33FJ", String.format("readEEData, address = 0x%x, length = 0x%x", start, len));

        enterTMOD();
        byte[] dataRead = commands.runScriptWithUpload(0, "ReadDataEEmem", len, (int) start, len);
        System.arraycopy(dataRead, 0, transfer.Data, 0, len);

        logger.exiting(Level.CONFIG, "Programmer33FJ", "readEEData");
    }
    
    // save userID and debug exec is the same, just the buffer was different
    protected byte[] saveUserIDinTestMem(byte[] userIDBuf, boolean whichExec) throws RI4ControllerException {
        // The selected executive's size is padded up to the Test row size and converted to an
        // inclusive end address. Example: 400 bytes with a 192-byte row pads to 576 bytes, which
        // is 192 words, or 384 addresses with addrInc 2, so the end is start + 0x17F.
        int bytesPerWord = devInfo.getMemInfo()[MemoryTypes.Type.Test.ordinal()].getWidthProgram();
        int addrInc = devInfo.getMemInfo()[MemoryTypes.Type.Test.ordinal()].getAddrInc();
        int rowSizeInBytes = devInfo.getMemInfo()[MemoryTypes.Type.Test.ordinal()].getRowSizeInBytes();
        int execStartAddr, alignedExecSizeInBytes;
        if( whichExec == isDE ) {
            execStartAddr = (int)de.getDtartAddress();
            alignedExecSizeInBytes = de.getBuf().length + (rowSizeInBytes - de.getBuf().length % rowSizeInBytes);
        }
        else {
            execStartAddr = (int)pe.getDtartAddress();
            alignedExecSizeInBytes = pe.getBuf().length + (rowSizeInBytes - pe.getBuf().length % rowSizeInBytes);
        }
        int alignedExecEndAddr = alignedExecSizeInBytes / bytesPerWord * addrInc + execStartAddr-1;        

        MemInfo userIDInfo = devInfo.getMemInfo()[MemoryTypes.Type.UserID.ordinal()];
        if( userIDInfo.exists() ) {
            int userIDStartAddr = (int)userIDInfo.getStartAddr();
            int userIDEndAddr = (int)userIDInfo.getEndAddr();
            // True when either end of the user ID range falls inside the executive range. Only
            // then are the user IDs read and returned; otherwise the caller's buffer (null from
            // both callers) comes back unchanged.
            boolean isUserIDWithinTest = (execStartAddr <= userIDStartAddr && userIDStartAddr <= alignedExecEndAddr) || (execStartAddr <= userIDEndAddr && userIDEndAddr <= alignedExecEndAddr);
            if( isUserIDWithinTest ) {
                // save off user id
                TransferInfo userIDtransfer = createTransfer(userIDStartAddr, userIDEndAddr, MemoryTypes.Type.UserID);
                readUserIDs(userIDtransfer);
                userIDBuf = userIDtransfer.Data;
            }
        }

        return userIDBuf;
    }
    
    /**
     * Writes the saved bytes back through `programUserIDs` and then verifies them. A UserID
     * transfer always takes the base verify path in `verify`. A mismatch throws `RestoreFailed`.
     */
    protected void restoreUserIDinTestMem(byte[] userIDBuf) throws RI4ControllerException {
        // restore userID
        MemInfo minfoUserID = devInfo.getMemInfo()[MemoryTypes.Type.UserID.ordinal()];
        int userIDStartAddr = (int)minfoUserID.getStartAddr();
        int userIDEndAddr = (int)minfoUserID.getEndAddr();
        
        TransferInfo userIDtransfer = createTransfer(userIDStartAddr, userIDEndAddr, MemoryTypes.Type.UserID);
        userIDtransfer.Data = userIDBuf;
        programUserIDs(userIDtransfer);
         
        // verify user ID
        boolean resUserID = verify(userIDtransfer);

        if (!resUserID) {
            logger.log(Level.SEVERE, "Restoring User ID failed in writeProgramExec");
            throw new RI4ControllerException(RI4EnumExceptions.RestoreFailed, "Restoring User ID failed in writeProgramExec");
        }        
    }

    // save off the userID, write program exec
    protected boolean writeProgramExec() throws RI4ControllerException {
        // Runs entirely in ICSP mode and leaves the target there. `enterTMOD_PE` exits that mode
        // afterwards.
        enterTMOD();

        // The PE image is padded to whole Test rows for writing. The erase and compare cover only
        // the unpadded `pe.getBuf().length`.
        byte[] rowSizePEBuf = padBufToRowSize(pe.getBuf(), devInfo.getMemInfo()[MemoryTypes.Type.Test.ordinal()].getRowSizeInBytes());
        int alignedPE_sizeInBytes = rowSizePEBuf.length;
        int peStartAddr = (int) pe.getDtartAddress();

        byte[] userIDBuf = null;

        // User IDs that overlap the PE area are saved before the erase, which would otherwise
        // destroy them.
        userIDBuf = saveUserIDinTestMem(userIDBuf, !isDE);

        // erase program executive
        eraseExecmem(!isDE);

        // write program exec
        commands.runScriptWithDownload(0, "WriteProgmem", rowSizePEBuf, peStartAddr, alignedPE_sizeInBytes);

        // read it back and veify
        byte[] readPEBuf = new byte[alignedPE_sizeInBytes];
        readPgmICSP(peStartAddr, readPEBuf, alignedPE_sizeInBytes);
        // Compares only the original PE length, packed as Test memory. A mismatch is logged and
        // returned as false instead of thrown, and `enterTMOD_PE` then marks the PE unusable.
        boolean res = compare(rowSizePEBuf, readPEBuf, MemoryTypes.Type.Test, peStartAddr, pe.getBuf().length);
        if (!res) {
            MemoryComparator.Failure firstFailure = comparator.getFirstFailure();

            logger.log(Level.SEVERE, String.format("writeProgramExec failed. address = 0x%x, expected = 0x%x, got 0x%x", firstFailure.getAddress(), firstFailure.getExpected(), firstFailure.getActual()));
        }

        // restore UserID
        if (userIDBuf != null) {
            restoreUserIDinTestMem(userIDBuf);
        }

        return res;
    }

    public void eraseExecmem(boolean whichExec) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", "eraseDebugExec");

        enterTMOD();

        int execStartAddr, execSizeInBytes;
        // `true` (equal to `isDE`) selects the debug executive and `false` the program executive.
        // The erase covers the unpadded image size with a 30000 timeout.
        if( whichExec == isDE ) {
            execStartAddr = (int) de.getDtartAddress();
            execSizeInBytes = de.getBuf().length;
        }
        else {
            execStartAddr = (int) pe.getDtartAddress();
            execSizeInBytes = pe.getBuf().length;
        }

        commands.runScriptBasic(0, "EraseTestmemRange", 30000, false, execStartAddr, execSizeInBytes);

        logger.exiting(Level.CONFIG, "Programmer33FJ", "eraseDebugExec");
    }

    @Override
    public void programDebugExec() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", "programDebugExec");

        // The debug executive is padded to whole Test rows, written over ICSP, read back in full,
        // and compared over its unpadded length. A mismatch throws `VerifyFailed` naming the debug
        // executive.
        byte[] paddedDeBuf = padBufToRowSize(de.getBuf(), devInfo.getMemInfo()[MemoryTypes.Type.Test.ordinal()].getRowSizeInBytes());
        long startAddr = de.dtartAddress;
        int sizeInBytes = paddedDeBuf.length;

        programFlashICSP(startAddr, sizeInBytes, paddedDeBuf);

        // read it back and verify
        byte[] readDEBuf = new byte[sizeInBytes];
        readPgmICSP(startAddr, readDEBuf, sizeInBytes);

        boolean res = compare(paddedDeBuf, readDEBuf, MemoryTypes.Type.Test, (int) startAddr, de.getBuf().length);
        if (!res) {
            MemoryComparator.Failure firstFailure = comparator.getFirstFailure();

            logger.log(Level.SEVERE, String.format("programDebugExec failed. address = 0x%x, expected = 0x%x, got 0x%x", firstFailure.getAddress(), firstFailure.getExpected(), firstFailure.getActual()));
            throw new RI4ControllerException(RI4EnumExceptions.VerifyFailed, Errors.getString("VERIFY_FAILED", " [Debug Executive] at 0x" + Long.toHexString(firstFailure.getAddress()), String.format("0x%08x", firstFailure.getExpected()), String.format("0x%08x", firstFailure.getActual())));
        }

        logger.exiting(Level.CONFIG, "Programmer33FJ", "programDebugExec");

        // The debug executive uses test memory, so `wrotePE` is cleared to make the next PE entry
        // rewrite the program executive.
        wrotePE = false;
    }

    @Override
    public void prepareForDebugging() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", "prepareForDebugging");

        byte[] userIDBuf = null;
        
        // this is basically same as writeProgramExec, except using DE
        userIDBuf = saveUserIDinTestMem(userIDBuf, isDE);
        
        // erase debug exec
        eraseExecmem(isDE);
        
        // now write debug exec
        programDebugExec();

        if (userIDBuf != null) {
            restoreUserIDinTestMem(userIDBuf);
        }

        // Leaves test mode so debugging starts from `NotInitialized`.
        exitTMOD();

        logger.exiting(Level.CONFIG, "Programmer33FJ", "prepareForDebugging");
    }

    @Override
    protected boolean forceUseLowVoltage() {
        return true;
    }

    @Override
    public void endProgrammingCycle() throws RI4ControllerException {
    }

    @Override
    public Collection<TransferInfo> optimizeTransferOrder(Collection<TransferInfo> transfers) {
        // Sorts in place and returns the same collection; the cast requires the collection to be a
        // `List`. The resulting order is unmasked Pgm by ascending start, then other types, then
        // Cfg, then Pgm with mask bit 0 set. `Collections.sort` is stable, so pairs that compare
        // as 0 keep their input order.
        if (transfers.size() > 1) {
            Comparator<TransferInfo> comp = new Comparator<TransferInfo>() {
                @Override
                public int compare(TransferInfo left, TransferInfo right) {
                    int res = 0;
                    
                    // Pgm transfers with mask bit 0 set sort after everything else.
                    if (left.Type.equals(MemoryTypes.Type.Pgm) && (left.Mask & 1L) != 0) {
                        res = 1;
                    } else if (right.Type.equals(MemoryTypes.Type.Pgm) && (right.Mask & 1L) != 0) {
                        res = -1;
                    } else if (left.Type.equals(MemoryTypes.Type.Pgm) && right.Type.equals(MemoryTypes.Type.Pgm)) {
                        if (left.StartAddr > right.StartAddr) {
                            res = 1;
                        } else if (left.StartAddr < right.StartAddr) {
                            res = -1;
                        }
                    } else if (left.Type.equals(MemoryTypes.Type.Cfg) ) {
                        res = 1;
                    } else if (right.Type.equals(MemoryTypes.Type.Cfg) ) {
                        res = -1;
                    } else if (left.Type.equals(MemoryTypes.Type.Pgm)) {
                        res = -1;
                    } else if (right.Type.equals(MemoryTypes.Type.Pgm)) {
                        res = 1;
                    }
                    return res;
                }
            };

            Collections.sort((List<TransferInfo>) transfers, comp);
        }

        return transfers;
    }

    @Override
    public void endOfOperations() throws RI4ControllerException {
    }

    @Override
    public void cleanBeforeMclrChange() throws RI4ControllerException {
        exitTMOD();
    }

    // this really means verify read results after you program (the normal scenario)
    @Override
    protected boolean isPackedForVerifyFlashByReading() {
        return true;
    }
    
    @Override
    int getCrcFromCommandResult( CommandResult cr ) throws RI4ControllerException {
        byte[] data = cr.getData();

        // The CRC reply must be exactly 2 bytes and is read as a 16-bit value.
        if (data.length != 2) {
            logger.log(Level.SEVERE, "CalcCRC_PE result is not 4 in length");
            throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
        }
        
        return getInt16FromByteArray(data);
    }

    @Override
    protected int incrementAddressForVerify(int size) {
        // Converts a byte count of 3-byte words to address units at two per word. Example: 576
        // bytes gives 192 words and 384 units; a partial word is dropped, so 577 also gives 384.
        return (size / 3) * 2;
    }    

    @Override
    protected int getVerifyInChunksSize() {
        int rowSizeInBytes = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getRowSizeInBytes();
        // Verify chunks span 80 program rows; with a 192-byte row that is 15360 bytes.
        return 80 * rowSizeInBytes;
    }

    // this is still used even though we don't have worm memory     
    @Override
    protected void blankcheckWormConfigBits(TransferInfo transfer, TransferInfo readBack) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33FJ", "blankcheckWormConfigBits");

        int rowSizeInBytes = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getRowSizeInBytes() ;
        int transferLength = getLength(transfer);
        int pgmWidth = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getWidthProgram();
        int cfgWidth = devInfo.getMemInfo()[MemoryTypes.Type.Cfg.ordinal()].getWidthProgram();
        
        // A read-back length of whole rows is unpacked. Otherwise each read-back word is padded or
        // trimmed to the Cfg width. When trimming, the expected data is trimmed too, from a 4-byte
        // word. Equal widths with a partial row leave both buffers unchanged.
        if( (transferLength % rowSizeInBytes) == 0 ) {
            readBack.Data= MemoryComparator.unpack(readBack.Data, transferLength);
        }
        else if( pgmWidth < cfgWidth ){
            byte[] paddedBuf = comparator.addPaddedBytePerWord(readBack.Data, pgmWidth, cfgWidth-pgmWidth );
            readBack.Data = paddedBuf;
        }
        else if( pgmWidth > cfgWidth ) {
            byte[] extractedReadBackBuf = comparator.extractPaddedBytePerWord(readBack.Data, cfgWidth, pgmWidth-cfgWidth );
            readBack.Data = extractedReadBackBuf;
            
            int transferWidth = 4; // packed worm bytes are 4 in size
            byte[] extractedTransferBuf = comparator.extractPaddedBytePerWord(transfer.Data, cfgWidth, transferWidth-cfgWidth );
            transfer.Data = extractedTransferBuf;            
        }               
        
        // Both transfer objects passed in are changed in place (data and type) before the Cfg
        // comparison, so callers see Cfg-typed transfers afterwards.
        readBack.Type = MemoryTypes.Type.Cfg;
        transfer.Type = MemoryTypes.Type.Cfg;
        
        verifyConfigs("BLANK_FAILED", transfer, readBack);
        
        logger.exiting(Level.CONFIG, "Programmer33FJ", "blankcheckWormConfigBits");
    }
}

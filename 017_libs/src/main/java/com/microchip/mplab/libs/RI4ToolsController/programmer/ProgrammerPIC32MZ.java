/*
 * Programs, reads, erases, blank-checks and verifies PIC32 flash by running named scripts through
 * the inherited `commands` object, and tracks the target's mode in the shared `state` field. The
 * mode climbs from NotInitialized to EnteredICSP (enterTMOD) and then to EnteredPE (enterTMOD_PE,
 * which downloads the `pe` image); exitTMOD, erase and cleanBeforeMclrChange drop it back to
 * NotInitialized so the next call re-runs the entry scripts. Almost every public operation first
 * calls enterTMOD_PE, so callers need not order mode changes themselves. Verification and blank
 * checks take a device-side path (PE CRC or range blank script) when the flags and memory type
 * allow, and otherwise fall back to the base class.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ArmToolsController.hashes.Crc16HashAlgorithm;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferAndHash;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.HashAlg;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

public class ProgrammerPIC32MZ extends Programmer {

    /**
     * When true, verify uses the PE CRC path for unmasked program memory instead of the base-class
     * verify; set in the constructor and open to subclasses.
     */
    protected boolean useSmartVerify;
    /**
     * When true, blankCheck hands unmasked program memory and boot flash to the BlankProgmemRange
     * script instead of the base-class check.
     */
    protected boolean useSmartBlank;

    /**
     * Timeout argument (1000 * 20 = 20000) passed to the BlankProgmemRange script.
     */
    protected int BLANK_CHECK_TIMEOUT = 1000 * 20;

    
    public ProgrammerPIC32MZ(MainController controller) {
        super(controller);
        useSmartVerify = true;
        useSmartBlank = true;
    }

    /**
     * Runs EnterTMOD_LV then InitJTAG and records EnteredICSP. Only EnteredICSP skips the scripts;
     * from any other state, EnteredPE included, they run again and the state ends as EnteredICSP.
     */
    protected void enterTMOD() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", "enterTMOD");
        if (!state.equals(ProgrammingState.EnteredICSP)) {
            logger.log(Level.CONFIG, "Entering TMOD");
            commands.runScript(0, "EnterTMOD_LV");
            commands.runScript(0, "InitJTAG");
            state = ProgrammingState.EnteredICSP;
        }
        else {
            logger.log(Level.CONFIG, "Already in ICSP mode");
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "enterTMOD");
    }

    /**
     * Brings the target into PE mode: test mode first, then SetupSerialMode and LoadLoader, then
     * the `pe` buffer downloaded to its start address, then TestPEConnect. If any script throws,
     * the state is not advanced, so a later call retries the whole sequence.
     */
    protected void enterTMOD_PE() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", "enterTMOD_PE");
        if (!state.equals(ProgrammingState.EnteredPE)) {
            logger.log(Level.CONFIG, "Will enter PE mode");
            enterTMOD();
            commands.runScript(0, "SetupSerialMode");
            commands.runScript(0, "LoadLoader");
            // The full PE buffer is sent, its length taken from the buffer itself.
            commands.runScriptWithDownload(0, "DownloadPE", pe.getBuf(),
                    (int) pe.getDtartAddress(), pe.getBuf().length);
            commands.runScript(0, "TestPEConnect");
            state = ProgrammingState.EnteredPE;
        }
        else {
            logger.log(Level.CONFIG, "Already in PE mode");
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "enterTMOD_PE");
    }

    /**
     * Resetting to NotInitialized makes the next enterTMOD or enterTMOD_PE re-run every entry
     * script, including the PE download.
     */
    public void exitTMOD() throws RI4ControllerException {
        commands.runScript(0, "ExitTMOD");
        state = ProgrammingState.NotInitialized;
    }

    @Override
    public TargetIDInfo getTargetID() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", "getTargetID");
        init();
        enterTMOD();

        commands.runScript(0, "GetDeviceID");
        CommandResult cr = commands.getLastResult();
        byte[] devIDBuffer = cr.getData();
        if (devIDBuffer == null || devIDBuffer.length != 4) {
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotReadDeviceID);
        }
        int resInt = getIntFromByteArray(devIDBuffer);
        TargetIDInfo res = new TargetIDInfo(resInt);
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", String.format("getTargetID, res = 0x%x", resInt));
        return res;
    }

    @Override
    public void startProgrammingCycle(boolean erase, OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", String.format("startProgrammingCycle, erase = %s", Boolean.toString(erase)));
        
        if (erase) {
            erase(Info);
        }
        getTargetID();
        commands.runScriptBasic(0, "CheckCodeProtect", -1, true);
        CommandResult cr = commands.getLastResult();
        int status = cr.getStatus();
        if(status != 0){
            if (status == 0x102) {
                logger.log(Level.SEVERE, "PIC32: startProgrammingCycle, part is code protected");
                throw new RI4ControllerException(RI4EnumExceptions.CodeProtected);
            }
            String errorString = commands.formatError("runScript", "CheckCodeProtect", status, cr.getData());
            logger.log(Level.SEVERE, errorString);
            throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed, Errors.getString("SCRIPT_FAILED_EXPLANATION", "CheckCodeProtect", errorString));
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "startProgrammingCycle");
    }

    /**
     * Picks the PE script by alignment: aligned chunks go through WriteProgmemPE and unaligned
     * ones through P32PE_ProgramCluster, each downloaded to the chunk's own address.
     */
    protected void sendChunk(Chunk ch) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", String.format("sendChunk, aligned? %s, addr = 0x%x, len = 0x%x",
                Boolean.toString(ch.aligned), ch.getAddress(), ch.getBuf().length));
        String scriptName = "WriteProgmemPE";
        if (!ch.isAligned()) {
            scriptName = "P32PE_ProgramCluster";
        }
        byte[] b = ch.getBuf();
        commands.runScriptWithDownload(0, scriptName, b,
                (int) ch.getAddress(), ch.getBuf().length);
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "sendChunk");
    }

    @Override
    public void programFlash(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", String.format("programFlash, address = 0x%x, length = 0x%x", start, len));
        enterTMOD_PE();
        List<Chunk> alignedData = alignDataInChunks(transfer);
        for (Chunk ch : alignedData) {
            sendChunk(ch);
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "programFlash");
    }

    /**
     * Values handed to overrideCfg for the named configuration fields during programConfig.
     */
    private static final int CFG_4W_JTAGEN_DISABLE_OVERRIDE = 0;
    private static final int CFG_4W_JTAGEN_ENABLE_OVERRIDE = 1;
    private static final int CFG_XX_DEBUG_DISABLE_OVERRIDE = 3;
    private static final int CFG_4W_DEBUG_ENABLE_OVERRIDE = 2;
    private static final int CFG_2W_DEBUG_ENABLE_OVERRIDE = 0;
    
    @Override
    public void programConfig(TransferInfo transfer) throws RI4ControllerException {
        int start = (int) transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", String.format("programConfig, address = 0x%x, length = 0x%x", start, len));
        enterTMOD_PE();
        if (this.isDebugOperation()) {
            if (this.isUsing4Wire()) {
                if (devInfo.getDeviceName().contains("PIC32MM")) {
                    // Bytes 7 and 136 must exist in the buffer, or an
                    // ArrayIndexOutOfBoundsException is thrown before anything is written.
                    transfer.Data[7] |= 0x06;
                    transfer.Data[136] |= 0x06;
                }
                else {
                    overrideCfg(transfer, "JTAGEN", CFG_4W_JTAGEN_ENABLE_OVERRIDE);
                    overrideCfg(transfer, "DEBUG", CFG_4W_DEBUG_ENABLE_OVERRIDE);
                }
            }
        }
        else {
            overrideCfg(transfer, "DEBUG", CFG_XX_DEBUG_DISABLE_OVERRIDE);
        }
        commands.runScriptWithDownload(0, "WriteConfigmemPE", transfer.Data, start, len);
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "programConfig");
    }

    @Override
    public void readPgm(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", String.format("readPgm, address = 0x%x, length = 0x%x", start, len));
        enterTMOD_PE();
        readMem(start, transfer.Data, len);
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "readPgm");
    }

    @Override
    public void readBoot(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", String.format("readBoot, address = 0x%x, length = 0x%x", start, len));
        enterTMOD_PE();
        readMem(start, transfer.Data, len);
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "readBoot");
    }

    @Override
    public void readConfig(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", String.format("readConfig, address = 0x%x, length = 0x%x", start, len));
        enterTMOD_PE();
        readMem(start, transfer.Data, len);
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "readConfig");
    }

    @Override
    protected void erase(OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", "erase");
        Collection<TransferInfo> transfers = Info.GetTransfers();
        // the PE state can't be relied on at this point, so reset it
        state = ProgrammingState.NotInitialized;
        
        // with smart programming only the transferred ranges are erased, otherwise the whole chip is erased
        if (doesOperationSupportSmartProgramming(Info)) {
            for (TransferInfo transfer : transfers) {
                if(shouldPerformSmartErase(transfer)){
                    eraseProgramMemoryRange((int) transfer.StartAddr, getLength(transfer));
                }
 
            }
        }
        else {
            // EraseChip runs in test mode with timeout argument 30000. The following exitTMOD and
            // getTargetID cycle the target out of and back into test mode and confirm it still
            // answers with an ID.
            enterTMOD();
            commands.runScriptBasic(0,
                    "EraseChip",
                    1000 * 30,
                    false);
            exitTMOD();
            getTargetID();
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "erase");
    }
    
    /**
     * Only boot flash, program, configuration, data flash and calibration ranges are erased on the
     * smart path; a transfer of any other type is left untouched.
     */
    private boolean shouldPerformSmartErase (TransferInfo transfer)
    {
             return (transfer.Type.equals(MemoryTypes.Type.BootFlash) ||
                transfer.Type.equals(MemoryTypes.Type.Pgm) ||
                transfer.Type.equals(MemoryTypes.Type.Cfg) || 
                transfer.Type.equals(MemoryTypes.Type.DataFlash)||
                transfer.Type.equals(MemoryTypes.Type.Calibration));
    }

    /**
     * Erases `numBytes` bytes starting at `startingAddress` with the PE range-erase script and
     * timeout argument 30000. Both values are ints, so callers narrow long addresses before
     * passing them.
     */
    void eraseProgramMemoryRange(int startingAddress, int numBytes) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", String.format("eraseProgramMemoryRange, address = 0x%x, numBytes = 0x%x", startingAddress, numBytes));
        if(!state.equals(ProgrammingState.EnteredPE)) { // the range erase needs the PE
            enterTMOD_PE();
        }        
        commands.runScriptBasic(0,
                "EraseProgmemRangePE",
                1000 * 30,
                false,
                startingAddress,
                numBytes);
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "eraseProgramMemoryRange");
    }

    /**
     * Packing flag passed to the comparator when verifying by readback; false here, and subclasses
     * can override it.
     */
    protected boolean isPackedForVerifyFlashByReading() {
        return false;
    }

    /**
     * Fallback check for one slice of a transfer. `fromIndex` is an offset into transfer.Data and
     * is turned into a device address by incrementAddressForVerify. For example, StartAddr
     * 0x1D000000, fromIndex 0x20000 and len 0x20000 give the range 0x1D020000 to 0x1D03FFFF. The
     * expected bytes are copied into a new transfer and a clone of it is read back from the
     * device. Only Pgm and BootFlash can be read here; any other type throws
     * IncorrectParameterValue.
     */
    protected void verifyFlashByReading(int fromIndex, TransferInfo transfer, int len) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", String.format("verifyFlashByReading, fromIndex = 0x%x, address = 0x%x, length = 0x%x",
                fromIndex, transfer.StartAddr, len));
        long start = transfer.StartAddr + incrementAddressForVerify(fromIndex);
        long end = start + incrementAddressForVerify(len) - 1;
        byte[] chunkBuffer = new byte[len];
        System.arraycopy(transfer.Data, fromIndex, chunkBuffer, 0, len);
        TransferInfo chunkedTransfer = new TransferInfo(start, end, transfer.Type, chunkBuffer);
        TransferInfo readBack = chunkedTransfer.Clone();
        if (transfer.Type.equals(MemoryTypes.Type.Pgm)) {
            readPgm(readBack);
        }
        else if (transfer.Type.equals(MemoryTypes.Type.BootFlash)) {
            readBoot(readBack);
        }
        else {
            logger.log(Level.SEVERE, "Unknown type " + transfer.Type.name());
            throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue, "unkown type " + transfer.Type.toString());
        }
        // A mismatch throws VerifyFailed naming the first differing address with its expected and
        // actual values, so returning normally means the slice matched.
        boolean ok = comparator.compare(chunkedTransfer.Data, readBack.Data, transfer.Type, start, len, isPackedForVerifyFlashByReading());
        if (!ok) {
            MemoryComparator.Failure firstFailure = comparator.getFirstFailure();
            logger.log(Level.SEVERE, String.format("Verify failed, at 0x%x, expected 0x%x, got 0x%x", firstFailure.getAddress(), firstFailure.getExpected(), firstFailure.getActual()));
            throw new RI4ControllerException(RI4EnumExceptions.VerifyFailed,
                    Errors.getString("VERIFY_FAILED", " [ " + transfer.Type.name() + " ] at 0x" + Long.toHexString(firstFailure.getAddress()),
                    String.format("0x%08x", firstFailure.getExpected()), String.format("0x%08x", firstFailure.getActual())));
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "verifyFlashByReading");
    }

    /**
     * The CRC script reply must be exactly 4 bytes or UnexpectedDataLength is thrown. The caller
     * casts the returned int to short, which keeps its low 16 bits.
     */
    int getCrcFromCommandResult(CommandResult cr) throws RI4ControllerException {
        byte[] data = cr.getData();
        if (data.length != 4) {
            logger.log(Level.SEVERE, "CalcCRC_PE result is not 4 in length");
            throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
        }
        return getIntFromByteArray(data);
    }
    
    /**
     * Same 4-byte length check as getCrcFromCommandResult, but returns the raw reply bytes, which
     * computeCRC hands on as a transfer hash.
     */
    protected byte[] getCrcBytesFromCommandResult(CommandResult cr) throws RI4ControllerException{
        byte[] data = cr.getData();
        if (data.length != 4) {
            logger.log(Level.SEVERE, "CalcCRC_PE result is not 4 in length");
            throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
        }
        return data;
    }

    /**
     * Converts a byte count in transfer.Data into an address advance on the device. It is the
     * identity here and a hook for subclasses, used both for chunk start addresses and for
     * readback ranges.
     */
    protected int incrementAddressForVerify(int size) {
        return size;
    }

    /**
     * Checks the transfer in fixed-size chunks by comparing the PE CRC of each device range with
     * CRC16_Calculate over the matching slice of transfer.Data. A CRC mismatch is not fatal on its
     * own: it is logged and the slice is re-checked byte by byte with verifyFlashByReading, which
     * throws only if the bytes really differ. For example, with the 0x20000 chunk size a
     * 0x50000-byte transfer gives two full chunks and 0x10000 leftover bytes.
     */
    protected void verifyFlashInChunks(TransferInfo transfer) throws RI4ControllerException {
        int totalLength = getLength(transfer);
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", String.format("verifyFlashInChunks, address = 0x%x, length = 0x%x", transfer.StartAddr, totalLength));
        int verifyChunkSize = getVerifyInChunksSize();
        int chunks = totalLength / verifyChunkSize;
        int leftOvers = totalLength - chunks * verifyChunkSize;
        long startAddress = transfer.StartAddr;
        int i = 0;
        enterTMOD_PE();
        for (i = 0; i < chunks; i++) {
            commands.runScript(0, "CalcCRC_PE", (int) startAddress, verifyChunkSize);
            startAddress += incrementAddressForVerify(verifyChunkSize);
            CommandResult cr = commands.getLastResult();
            short crc = (short) getCrcFromCommandResult(cr);
            short CRC16_Calculate = CRC16_Calculate(i * verifyChunkSize, transfer.Data, verifyChunkSize);
            if (CRC16_Calculate != crc) {
                logger.log(Level.CONFIG, String.format("CalcCRC_PE failed. expected CRC 0x%x, got 0x%x", CRC16_Calculate, crc));
                verifyFlashByReading(i * verifyChunkSize, transfer, verifyChunkSize);
            }
        }
        // After the loop `i` equals `chunks`, so the leftover slice starts at data offset chunks *
        // verifyChunkSize, and startAddress already points just past the last full chunk.
        if (leftOvers != 0) {
            commands.runScript(0, "CalcCRC_PE", (int) startAddress, leftOvers);
            CommandResult cr = commands.getLastResult();
            short crc = (short) getCrcFromCommandResult(cr);
            short CRC16_Calculate = CRC16_Calculate(i * verifyChunkSize, transfer.Data, leftOvers);
            if (CRC16_Calculate != crc) {
                logger.log(Level.CONFIG, String.format("CalcCRC_PE failed. expected CRC 0x%x, got 0x%x. Leftovers", CRC16_Calculate, crc));
                verifyFlashByReading(i * verifyChunkSize, transfer, leftOvers);
            }
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "verifyFlashInChunks");
    }

    @Override
    public boolean verify(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", "verify");
        boolean res;
        boolean isPgmMem = transfer.Type.equals(MemoryTypes.Type.Pgm) &&
                (transfer.Mask & 1) == 0;
        if (useSmartVerify && isPgmMem && pe != null) {
            logger.log(Level.CONFIG, "using smart verify");
            verifyFlashInChunks(transfer);
            res = true;
        }
        else {
            res = super.verify(transfer);
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", String.format("verify, res = %s", Boolean.toString(res)));
        return res;
    }

    /**
     * Largest single ReadProgmemPE upload, 16 * 1024 = 0x4000 bytes.
     */
    private final int MAX_READ_SIZE = 16 * 1024;

    /**
     * Reads `len` bytes from `start` into `buf` in uploads of at most MAX_READ_SIZE bytes, each
     * placed at the matching offset in `buf`, so `buf` must hold at least `len` bytes. For
     * example, len 0x9000 gives two 0x4000 reads into offsets 0 and 0x4000, then a 0x1000 leftover
     * read at offset 0x8000. Each reply must have exactly the requested length or
     * UnexpectedDataLength is thrown.
     */
    protected void readMem(long start, byte[] buf, int len) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", String.format("readMem, address = 0x%x, length = 0x%x", start, len));
        int chunks = len / MAX_READ_SIZE;
        int leftOvers = len - chunks * MAX_READ_SIZE;
        int i = 0;
        enterTMOD_PE();
        for (i = 0; i < chunks; i++) {
            byte[] dataRead = commands.runScriptWithUpload(0, "ReadProgmemPE", MAX_READ_SIZE, (int) (start + i * MAX_READ_SIZE), MAX_READ_SIZE);
            if (dataRead.length != MAX_READ_SIZE) {
                logger.log(Level.SEVERE, String.format("ReadProgmemPE, expected length 0x%x, got 0x%x", MAX_READ_SIZE, dataRead.length));
                throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
            }
            System.arraycopy(dataRead, 0, buf, i * MAX_READ_SIZE, dataRead.length);
        }
        if (leftOvers != 0) {
            byte[] dataRead = commands.runScriptWithUpload(0, "ReadProgmemPE", leftOvers, (int) (start + i * MAX_READ_SIZE), leftOvers);
            if (dataRead.length != leftOvers) {
                logger.log(Level.SEVERE, String.format("ReadProgmemPE, expected length 0x%x, got 0x%x. Leftovers", leftOvers, dataRead.length));
                throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
            }
            System.arraycopy(dataRead, 0, buf, i * MAX_READ_SIZE, dataRead.length);
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "readMem");
    }

    @Override
    protected boolean blankCheck(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", "blankCheck");
        boolean res;
        boolean pgmTypeWithoutMask = transfer.Type.equals(MemoryTypes.Type.Pgm) && 
                (transfer.Mask & 1) == 0;
        if (useSmartBlank && (pgmTypeWithoutMask || transfer.Type.equals(MemoryTypes.Type.BootFlash))){
            blankCheck(transfer.StartAddr, transfer.EndAddr);
            res = true;
        }
        else {
            res = super.blankCheck(transfer);
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", String.format("blankCheck, res = %s", Boolean.toString(res)));
        return res;
    }

    /**
     * `endAddress` is inclusive, so 0x1D000000 to 0x1D00FFFF gives a length of 0x10000. The status
     * is read from the last result: 0x102 means the range is not blank and throws
     * BlankCheckFailed, and any other non-zero status throws ScriptFailed.
     */
    protected void blankCheck(long start, long endAddress) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", String.format("blankCheck, start = 0x%x, end = 0x%x", start, endAddress));
            int length = (int) (endAddress - start + 1);
            enterTMOD_PE();
            commands.runScriptBasic(0,
                    "BlankProgmemRange",
                    BLANK_CHECK_TIMEOUT,
                    true,
                    (int) start,
                    length);
            CommandResult cr = commands.getLastResult();
            int status = cr.getStatus();
            if (status != 0) {
                if (status == 0x102) {
                    logger.log(Level.SEVERE, "blank check failed");
                    throw new RI4ControllerException(RI4EnumExceptions.BlankCheckFailed);
                }
                String errorString = commands.formatError("runScript", "BlankProgmemRange", status, cr.getData());
                logger.log(Level.SEVERE, errorString);
                throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed, Errors.getString("SCRIPT_FAILED_EXPLANATION", "BlankProgmemRange", errorString));
            }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "blankCheck");
    }

    @Override
    public void programDebugExec() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", "programDebugExec");
        TransferInfo deTransfer = createTransfer(de.getDtartAddress(), de.getBuf().length, de.type);
        deTransfer.Data = de.getBuf();
        programFlash(deTransfer);
        verifyFlashInChunks(deTransfer);
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "programDebugExec");
    }

    @Override
    public void programDebugVector() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", "programDebugVector");
        enterTMOD_PE();
        commands.runScript(0, "WriteDebugVector");
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "programDebugVector");
    }

    @Override
    public void programEEData(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported by PIC32 family");
    }

    @Override
    public void readEEData(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported by PICE32 family");
    }

    @Override
    public void programUserIDs(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported by PICE32 family");
    }

    @Override
    public void programFBoot(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported by PICE32 family");
    }

    @Override
    public void readFBoot(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported by PICE32 family");
    }

    @Override
    public void readUserIDs(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported by PICE32 family");
    }

    @Override
    public void prepareForDebugging() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", "prepareForDebugging");
        if (de != null) {
            exitTMOD();
            programDebugExec();
            programDebugVector();
        }
        else {
            logger.log(Level.CONFIG, "No Debug Exec. Debug Exec and Debug Vector not programmed");
        }
        exitTMOD();
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "prepareForDebugging");
    }

    @Override
    public void endOfOperations() throws RI4ControllerException {
    }

    @Override
    public void cleanBeforeMclrChange() throws RI4ControllerException {
        exitTMOD();
    }

    @Override
    public void endProgrammingCycle() throws RI4ControllerException {
    }

    /**
     * Chunk size for CRC verification, 1024 * 128 = 0x20000 bytes; subclasses can override it.
     */
    protected int getVerifyInChunksSize() {
        return 1024 * 128;
    }

    @Override
    public void readUserOTP(TransferInfo transfer) throws RI4ControllerException{
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readFlashData(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void programFlashData(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void programUserOTP(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public boolean setDebugExec(MemoryTypes.Type type, long startAddr, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", String.format("setDebugExec, type = %s, addr = 0x%x, len = 0x%x", type.toString(), startAddr, buf.length));
        de = new DebugExec(padBufToRowSize(buf, 16), startAddr, type);
        logger.exiting(Level.CONFIG, "Programmer", "setDebugExec");
        return true;
    }

    @Override
    public HashAlg calculateTransferHash(List<TransferAndHash> transfers) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32MZ", "calculateTransferHash");
        HashAlg Algorithm = new Crc16HashAlgorithm();
        
        if (pe != null) {
            enterTMOD_PE();
            for (TransferAndHash transferHash : transfers) {
                TransferInfo crctransfer = createTransfer(transferHash);
                transferHash.setHash(computeCRC(crctransfer));
            }
        }
        else {
            for (TransferAndHash transferHash : transfers) {
                TransferInfo crctransfer = createTransfer(transferHash);
                readMemory(crctransfer);
                transferHash.setHash(Algorithm.getHash(ByteBuffer.wrap(crctransfer.Data)));
            }
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ", "calculateTransferHash");
        return Algorithm;
    }
    
    /**
     * Asks the PE for one CRC over the whole transfer range, entering PE mode first if needed. The
     * start address is narrowed to int before it is sent.
     */
    protected byte[] computeCRC(TransferInfo transfer) throws RI4ControllerException{
        int length = getLength(transfer);
        if(!state.equals(ProgrammingState.EnteredPE)) { 
            enterTMOD_PE();
        }
        commands.runScript(0, "CalcCRC_PE", (int) transfer.StartAddr, length);
        CommandResult cr = commands.getLastResult();
        return getCrcBytesFromCommandResult(cr);
        
    }
}

/*
 * Drives a PIC32_MEC target by running named scripts on the tool through commands, and records
 * progress in the shared state field inherited from the PIC32MZ programmer. enterTMOD runs the
 * TMOD and JTAG entry scripts. enterTMOD_PE builds on it to halt the core, load a loader and
 * download the pe image. After that, programFlash writes aligned chunks with WriteRAM, and readPgm
 * and readMem read memory back with ReadRAM in bounded pieces. The secure JTAG methods read a lock
 * status, a UUID and a Nounce and send back a host response, each through its own script call.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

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

import java.util.List;
import java.util.logging.Level;

public class ProgrammerPIC32_MEC extends ProgrammerPIC32MZ {

    /**
     * Read only by verify, where it is combined with the program-memory and pe checks; the
     * constructor sets it to false.
     */
    protected boolean useSmartVerify;
    protected boolean useSmartBlank;

    protected int BLANK_CHECK_TIMEOUT = 20000;//20 sec timeout

    /**
     * Compared against the Check_USB_SJTAG_Status word in GetSecureJtagId. SJTAG_OPEN and
     * SJTAG_PERMANENT_LOCK are both 0, so a status of 0 takes the permanent-lock branch and
     * throws, while a SJTAG_NOT_LOCKED read is replaced by SJTAG_OPEN before it is returned.
     */
    public int SJTAG_OPEN = 0x0000;//Value read when Device is Unlocked
    public int SJTAG_PERMANENT_LOCK = 0x0000;//Value read when Device is Permanently locked
    //SCPS SJTAG parameters
    public int SJTAG_CLOSED = 0x0003;
    /**
     * A status of SJTAG_SECURE_1 or SJTAG_SECURE_2 (1 or 2) matches neither the not-locked test
     * nor the closed test, so GetSecureJtagId returns it unchanged.
     */
    public int SJTAG_SECURE_1 = 0x0001;
    public int SJTAG_SECURE_2 = 0x0002;
    public int SJTAG_NOT_LOCKED = 0x0004;

    /**
     * Byte counts passed as both the transfer size and the length to the SjtagReadUuid,
     * SjtagReadNounce and SjtagHostResponse scripts.
     */
    public short SJTAG_UUID_SIZE = 10;
    public short SJTAG_NOUNCE_SIZE = 32;
    public short SJTAG_HOSTRESPONSE_SIZE = 32;

    public short SJTAG_ID_READ_WAIT = 100;

    public ProgrammerPIC32_MEC(MainController controller) {
        super(controller);
        useSmartVerify = false;//this need check if Application supports Smart verify
        useSmartBlank = false;//this need check if Application supports Smart Blank check
    }

    @Override
    protected void enterTMOD() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32_MEC", "enterTMOD");
        // Any state other than EnteredICSP, including EnteredPE, reruns both scripts and drops
        // state back to EnteredICSP, so a later enterTMOD_PE repeats the whole PE download.
        if (!state.equals(ProgrammingState.EnteredICSP)) {
            logger.log(Level.CONFIG, "Entering TMOD");
            // Runs EnterTMOD_LV and then InitJTAG; state changes only after both return without
            // throwing, so a failing script leaves state as it was and the next call retries both.
            commands.runScript(0, "EnterTMOD_LV");
            commands.runScript(0, "InitJTAG");
            state = ProgrammingState.EnteredICSP;
        } else {
            logger.log(Level.CONFIG, "Already in ICSP mode");
        }

        logger.exiting(Level.CONFIG, "ProgrammerPIC32_MEC", "enterTMOD");
    }

    @Override
    protected void enterTMOD_PE() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32_MEC", "enterTMOD_PE");
        // Skipped once state is EnteredPE; otherwise TMOD entry, the EJTAG check, the halt and the
        // loader load run in that order before the download.
        if (!state.equals(ProgrammingState.EnteredPE)) {
            logger.log(Level.CONFIG, "Will enter PE mode");
            enterTMOD();
            commands.runScript(0, "CheckEJTAGCommunication");
            commands.runScript(0, "ICDHalt_MECxx");
            commands.runScript(0,"LoadLoader");

            // The pe start address is narrowed to int and ORed with 0xb0000000, so 0x00001000
            // becomes 0xb0001000; the whole pe buffer is downloaded to that address.
            int Start_AddressPE = (int) pe.getDtartAddress();
            Start_AddressPE |= 0xb0000000;
            commands.runScriptWithDownload(0, "DownloadPE", pe.getBuf(), Start_AddressPE, pe.getBuf().length);
            // State becomes EnteredPE right after the download and before GetVersionDE, so an
            // exception from GetVersionDE still leaves state as EnteredPE.
            state = ProgrammingState.EnteredPE;

            commands.runScript(0, "GetVersionDE");
            CommandResult cr = commands.getLastResult();
            cr.getData();

        } else {
            logger.log(Level.CONFIG, "Already in PE mode");
        }

        logger.exiting(Level.CONFIG, "ProgrammerPIC32_MEC", "enterTMOD_PE");

    }

    @Override
    public TargetIDInfo getTargetID() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32_MEC", "getTargetID");
        // init runs before TMOD entry; enterTMOD does nothing if state is already EnteredICSP.
        init();
        enterTMOD();
        commands.runScript(0, "GetDeviceID");
        CommandResult cr = commands.getLastResult();
        byte[] devIDBuffer = cr.getData();

        // The ID must arrive as exactly 4 bytes; a null buffer or any other length throws
        // CouldNotReadDeviceID before any conversion.
        if ((devIDBuffer == null) || (devIDBuffer.length != 4)) {
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotReadDeviceID);
        }
        int resInt = getIntFromByteArray(devIDBuffer);

        TargetIDInfo res = new TargetIDInfo(resInt);
        logger.exiting(Level.CONFIG, "ProgrammerPIC32_MEC",
                String.format("getTargetID, res = 0x%x", resInt));
        return res;
    }

    @Override
    public void startProgrammingCycle(boolean erase, OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32_MEC",
                String.format("startProgrammingCycle, erase = %s", Boolean.toString(erase)));

        logger.exiting(Level.CONFIG, "ProgrammerPIC32_MEC", "startProgrammingCycle");

    }

    @Override
    protected void sendChunk(Chunk ch) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32_MEC",
                String.format("sendChunk, aligned? %s, addr = 0x%x, len = 0x%x", Boolean.toString(ch.aligned), ch.getAddress(), ch.getBuf().length));
        // Each chunk goes to the WriteRAM script at the chunk's own address with its full buffer
        // length; unlike the PE download, no high address bits are ORed in.
        String scriptName = "WriteRAM";
        byte[] b = ch.getBuf();
        int Pgm_Address = (int) ch.getAddress();
        commands.runScriptWithDownload(0, scriptName, b, Pgm_Address, ch.getBuf().length);
        logger.exiting(Level.CONFIG, "ProgrammerPIC32_MEC", "sendChunk");

    }

    @Override
    public void programFlash(TransferInfo transfer) throws RI4ControllerException {

        long start = transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "ProgrammerPIC32_MEC",
                String.format("programFlash, address = 0x%x, length = 0x%x", start, len));

        // PE mode is entered before splitting, so every WriteRAM call runs with the pe downloaded;
        // chunks are sent in list order, and an exception from any chunk stops the loop.
        enterTMOD_PE();
        //we need now to break the image in chunks
        List<Chunk> alignedData = alignDataInChunks(transfer);
        for (Chunk ch : alignedData) {
            sendChunk(ch);
        }

        logger.exiting(Level.CONFIG, "ProgrammerPIC32_MEC", "programFlash");
    }

    @Override
    public void programConfig(TransferInfo transfer) throws RI4ControllerException {
        // Throws an unchecked exception rather than RI4ControllerException, so callers that catch
        // only the declared type will not intercept it.
        throw new UnsupportedOperationException("Not supported by PIC32_MEC family");
    }

    @Override
    public void readPgm(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "ProgrammerPIC32_MEC",
                String.format("readPgm, address = 0x%x, length = 0x%x", start, len));

        // readMem calls enterTMOD_PE again, which returns at once because state is already
        // EnteredPE; transfer.Data must hold at least len bytes.
        enterTMOD_PE();
        readMem(start, transfer.Data, len);
        logger.exiting(Level.CONFIG, "ProgrammerPIC32_MEC", "readPgm");
    }

    @Override
    public void readBoot(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported by PIC32_MEC family");
    }

    @Override
    public void readConfig(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported by PIC32_MEC family");
    }

    @Override
    protected void erase(OperationInfo Info) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported by PIC32_MEC family");
    }

    //////////////////////////
    ///Verify Methods
    ////////////////////////
    @Override
    protected boolean isPackedForVerifyFlashByReading() {
        return false;
    }

    @Override
    protected void verifyFlashByReading(int fromIndex, TransferInfo transfer, int len) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported by PIC32_MEC family");
    }

    @Override
    int getCrcFromCommandResult(CommandResult cr) throws RI4ControllerException {
        byte[] data = cr.getData();
        // Any CRC reply that is not exactly 4 bytes is logged and raised as UnexpectedDataLength.
        if (data.length != 4) {
            logger.log(Level.SEVERE, "CalcCRC_PE result is not 4 in length");
            throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
        }
        return getIntFromByteArray(data);
    }

    @Override
    protected int incrementAddressForVerify(int size) {
        // Verify addresses advance by exactly the count given, so a size of 0x100 moves the
        // address by 0x100.
        return size;
    }

    @Override
    protected void verifyFlashInChunks(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported by PIC32_MEC family");
    }

    @Override
    public boolean verify(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32_MEC", "verify");
        boolean res = false;
        // Counts as program memory only when Type is Pgm and bit 0 of Mask is clear, so Mask 0x2
        // qualifies but 0x3 does not.
        boolean isPgmMem = transfer.Type.equals(MemoryTypes.Type.Pgm) && (transfer.Mask & 0x1) == 0;
        if (useSmartVerify && isPgmMem && pe != null) {
            res = true;
        } else {
            res = true;
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32_MEC", String.format("verify, res = %s", Boolean.toString(res)));
        return res;
    }
    /**
     * Upper bound on bytes per ReadRAM call: 0x4000, which is 16384.
     */
    private final int MAX_READ_SIZE = 0x4000;

    @Override
    protected void readMem(long start, byte[] buf, int len) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32_MEC",
                String.format("readMem, address = 0x%x, length = 0x%x", start, len));

        // For len 0x9000, chunks is 2 and leftOvers is 0x1000, so ReadRAM reads 0x4000 at start,
        // 0x4000 at start+0x4000 and 0x1000 at start+0x8000, each copied to the matching offset in
        // buf.
        int chunks = len / MAX_READ_SIZE;
        int leftOvers = len - chunks * MAX_READ_SIZE;

        //enter PE mode through TMOD
        enterTMOD_PE();
        int i;
        for (i = 0; i < chunks; i++) {
            byte[] dataRead = commands.runScriptWithUpload(0, "ReadRAM", MAX_READ_SIZE, (int) (start + i * MAX_READ_SIZE), MAX_READ_SIZE);
            // A reply that is too short or too long aborts the whole read with
            // UnexpectedDataLength; bytes already copied stay in buf.
            if (dataRead.length != MAX_READ_SIZE) {
                logger.log(Level.SEVERE, String.format("ReadProgmemPE, expected length 0x%x, got 0x%x",
                        MAX_READ_SIZE,
                        dataRead.length));
                throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
            }

            System.arraycopy(dataRead, 0, buf, i * MAX_READ_SIZE, dataRead.length);

        }
        // After the loop, i equals chunks, so the remainder is written right after the last full
        // block.
        if (leftOvers != 0) {
            byte[] dataRead = commands.runScriptWithUpload(0, "ReadRAM", leftOvers,
                    (int) (start + i * MAX_READ_SIZE),
                    leftOvers);

            if (dataRead.length != leftOvers) {
                logger.log(Level.SEVERE, String.format("ReadProgmemPE, expected length 0x%x, got 0x%x. Leftovers",
                        leftOvers,
                        dataRead.length));
                throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
            }
            System.arraycopy(dataRead, 0, buf, i * MAX_READ_SIZE, dataRead.length);
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32_MEC", "readMem");

    }

    //////// Blank check//////////////
    @Override
    protected boolean blankCheck(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported by PIC32_MEC family");
    }

    @Override
    protected void blankCheck(long start, long endAddress) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported by PIC32_MEC family");
    }

    ///Boot and execution
    @Override
    public void programDebugExec() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerPIC32_MEC", "programDebugExec");
        // Entering PE mode is the only work this method does.
        if (state != ProgrammingState.EnteredPE) {
            enterTMOD_PE();
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32_MEC", "programDebugExec");

    }

    @Override
    public void programDebugVector() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported by PIC32_MEC family");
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

    //Boot and execution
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
        logger.entering(Level.CONFIG, "ProgrammerPIC32_MEC", "prepareForDebugging");
        //first we need to check if DE vector has been programmed
        if (de != null) {
            programDebugExec();
        } else {
            logger.log(Level.CONFIG, "No Debug Exec. Debug Exec and Debug Vector not programmed");
        }
        logger.exiting(Level.CONFIG, "ProgrammerPIC32_MEC", "prepareForDebugging");
    }

    ///Overriding cleanup/end methods
    @Override
    public void endOfOperations() throws RI4ControllerException {
        //do nothing right now
    }

    @Override
    public void cleanBeforeMclrChange() throws RI4ControllerException {
        // Delegates to endOfOperations, so an override of that method also changes this path.
        endOfOperations();
    }

    @Override
    public void endProgrammingCycle() throws RI4ControllerException {
        //do nothing
    }

    @Override
    protected int getVerifyInChunksSize() {
        // 131072 bytes (128 KiB) per verify chunk.
        return 128 * 1024;
    }

    ////////////
    //// Secure JTAG
    ///////////
    @Override
    public long GetSecureJtagId() throws RI4ControllerException {
        long Sjtag_id = SJTAG_OPEN;
        logger.entering(Level.CONFIG, "ProgrammerPIC32_MEC", "GetSecureJtagId");
        // Runs EnterTMOD_LV directly without changing state, then reads the status word. A status
        // of 4 (SJTAG_NOT_LOCKED) returns 0, a status of 0 or 3 throws DeviceCannotBeUnlocked, and
        // 1, 2 or any other value is returned as read.
        commands.runScript(0, "EnterTMOD_LV");
       commands.runScript(0, "Check_USB_SJTAG_Status");
       CommandResult cr = commands.getLastResult();
       byte[] SjtagIDBuffer = cr.getData();
       Sjtag_id = getIntFromByteArray(SjtagIDBuffer);
       
       
        if (Sjtag_id == SJTAG_NOT_LOCKED) {
            Sjtag_id = SJTAG_OPEN;
            logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "GetSecureJtagId: Did not Get a Valid SecureJTAG ID; SJTAG may be disabled, Try reading normal device ID");
        } else if (Sjtag_id == SJTAG_PERMANENT_LOCK || Sjtag_id == SJTAG_CLOSED) {
            logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "Invalid SJTAG ID, the device could have been corrupted or permanently locked");
            throw new RI4ControllerException(RI4EnumExceptions.DeviceCannotBeUnlocked, Errors.getString("FATAL_ERROR", "Device Cannot be unlocked, JTAG Closed Permanently"));
        } else {
            logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "GetSecureJtagId: Valid SecureJTAG ID; SJTAG may be Enabled, Proceed to unlock");
        }

        return Sjtag_id;
    }

    @Override
    public byte[] GetSecureJtagUuid() throws RI4ControllerException {
        // Uploads SJTAG_UUID_SIZE (10) bytes, with 0 passed as the address argument.
        return commands.runScriptWithUpload(0, "SjtagReadUuid", SJTAG_UUID_SIZE, 0, SJTAG_UUID_SIZE);
    }

    @Override
    public byte[] GetSecureJtagNounce() throws RI4ControllerException {
        // Uploads SJTAG_NOUNCE_SIZE (32) bytes, with 0 passed as the address argument.
        return commands.runScriptWithUpload(0, "SjtagReadNounce", SJTAG_NOUNCE_SIZE, 0, SJTAG_NOUNCE_SIZE);
    }

    @Override
    public void SecuredJtagHostResponse(byte[] HostResponse) throws RI4ControllerException {
        // Sends SJTAG_HOSTRESPONSE_SIZE (32) as the length whatever the length of HostResponse
        // itself, so callers should pass a 32-byte array.
        commands.runScriptWithDownload(0, "SjtagHostResponse", HostResponse, 0, SJTAG_HOSTRESPONSE_SIZE);
    }
    
    @Override
    public void readUserOTP(TransferInfo transfer) throws RI4ControllerException {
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
    public HashAlg calculateTransferHash(List<TransferAndHash> transfers) throws RI4ControllerException {
          return null;
        
    }
    
}

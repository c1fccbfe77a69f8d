/*
 * Drives a debug tool over SWD to identify, erase, program and read flash, configuration rows and
 * RAM on a target, with each action run as a named tool script through the inherited commands
 * object. Program and boot accesses whose start address falls in the 0x50000000 to 0x60000000
 * window go through a programming executive that loadPE downloads and starts on the target; all
 * other accesses use direct scripts. Shared state links the calls: the inherited init state
 * decides whether startProgrammingCycle runs init, PEUsed makes the end-of-cycle calls issue a
 * system reset, and SetSecurityBit, set by a RAM write to a marker address, is acted on in
 * endOfOperations. A secure JTAG sequence reads an ID, UUID and nonce and then sends a host
 * response.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ArmToolsController.hashes.Crc32HashAlgorithm;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ArmM7TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import org.openide.util.Exceptions;

/**
 * Works through the inherited commands, logger, helper, devInfo and pe members. The fields that
 * change while it works are PEUsed and SetSecurityBit, which carry the results of one operation
 * into later ones.
 */
public class ProgrammerEfc6450 extends Programmer {
 
    /**
     * handleSecurityBit writes the command word to this control register address through
     * nvmCmdExec.
     */
    public int NVMCTRL_CTRL_ADDR = 0x41004004;
    /**
     * The key goes in bits 15:8 of the command word, above the command in bits 7:0, so with the
     * set-security-bit command the word is 0xA516.
     */
    public int NVMCTRL_CTRL_CMDEX_KEY = 0xA5;
    public int NVMCTRL_CTRL_CMD_SSB = 0x16; // Set Security Bit command
    /**
     * Set by checkForSecurityBit, then used and cleared by handleSecurityBit, so a requested
     * security bit is applied once at the end of operations.
     */
    public boolean SetSecurityBit = false;
    /**
     * A RAM transfer starting exactly at this address is not written; programRAM treats it as a
     * request about the security bit.
     */
    public int SSB_ADDR_MAGIC_OFFSET = 0x41004000;

    /**
     * The clear and set scripts each receive one bit index as download data, and the get scripts
     * return the data that readConfigBytes copies from.
     */
    private static final String CLEAR_GPNVM_SCRIPT_NAME = "ClearGPNVMbit";
    private static final String SET_GPNVM_SCRIPT_NAME = "SetGPNVMbit";
    private static final String GET_GPNVM_SCRIPT_NAME = "GetGPNVMbit";

    private static final String CLEAR_LOCK_SCRIPT_NAME = "ClearLockbit";
    private static final String SET_LOCK_SCRIPT_NAME = "SetLockbit";
    private static final String GET_LOCK_SCRIPT_NAME = "GetLockbit";

    /**
     * Becomes true once loadPE has started the executive. After that, endProgrammingCycle and
     * endOfOperations reset the system and cleanBeforeMclrChange leaves SWD initialized. Nothing
     * in this class sets it back to false.
     */
    private boolean PEUsed = false;
    /**
     * Compared with the status and the decoded data of the InitJTAG script in GetSecureJtagId: an
     * ID equal to SJTAG_DISABLED_ID means retry, while the lock and closed statuses abort.
     */
    public int SJTAG_DISABLED_ID = 0;
    public int SJTAG_PERMANENT_LOCK = 1;
    public int SJTAG_CLOSED = 2;
    /**
     * Byte counts for the UUID, nonce and host-response transfers. SJTAG_ID_READ_WAIT is the sleep
     * in milliseconds between ID read attempts.
     */
    public char SJTAG_UUID_SIZE = 10;
    public char SJTAG_NOUNCE_SIZE = 32;
    public char SJTAG_HOSTRESPONSE_SIZE = 32;
    public char SJTAG_ID_READ_WAIT = 100;
    /**
     * Transfers whose start address is at or above this base and below the end address go through
     * the executive, with addresses sent as offsets from this base.
     */
    private final int PE_DATAFLASH_REGION_VALIDATION_START_ADDRESS = 0x50000000; // this is the address of the uncached address region where the Data flash is located
    private final int PE_DATAFLASH__REGION_VALIDATION_END_ADDRESS = 0x60000000; // this is the address of the uncached address region where the Data flash is located

    public ProgrammerEfc6450(MainController controller) {
        super(controller);
    }

    @Override
    public TargetIDInfo getTargetID() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "getTargetID");
        // init runs on every call, so SWD is set up even if no programming cycle has started.
        init();
        commands.runScript(0, "GetDeviceID");
        CommandResult cr = commands.getLastResult();
        byte[] devIDBuffer = cr.getData();
        // Fewer than four bytes cannot hold an ID, so a short or missing reply counts as a failed
        // read.
        if (devIDBuffer == null || devIDBuffer.length < 4) {
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotReadDeviceID);
        }

        // More than four bytes are read as a long and exactly four as an int; a five-byte reply
        // takes the long branch.
        if (devIDBuffer.length > 4) {
            long resLong = getLongFromByteArray(devIDBuffer);
            TargetIDInfo res = new TargetIDInfo(resLong);
            logger.exiting(Level.CONFIG, "ProgrammerEfc6450", String.format("getTargetID, res = 0x%x", resLong));
            return res;
        } else {
            int resInt = getIntFromByteArray(devIDBuffer);
            TargetIDInfo res = new TargetIDInfo(resInt);
            logger.exiting(Level.CONFIG, "ProgrammerEfc6450", String.format("getTargetID, res = 0x%x", resInt));
            return res;
        }
    }

    @Override
    public long GetSecureJtagId() throws RI4ControllerException {
        // Up to three ID reads are made. If every read returns SJTAG_DISABLED_ID, JTAG is
        // uninitialized and the method returns 0, so callers must treat 0 as no valid ID.
        long Sjtag_id = 0;
        int Retries = 3;
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "GetSecureJtagId");
        while (Retries > 0) {
            commands.runScript(0, "InitJTAG");
            CommandResult cr = commands.getLastResult();
            byte[] SjtagIDBuffer;
            SjtagIDBuffer = cr.getData();
            // The lock and closed statuses are checked before the ID is decoded, and either one
            // ends the attempt at once with no retry.
            if (cr.getStatus() == SJTAG_PERMANENT_LOCK) {
                throw new RI4ControllerException(RI4EnumExceptions.DeviceCannotBeUnlocked, Errors.getString("FATAL_ERROR", "Device Cannot be JTAG unlocked"));
            }

            if (cr.getStatus() == SJTAG_CLOSED) {
                throw new RI4ControllerException(RI4EnumExceptions.DeviceCannotBeUnlocked, Errors.getString("FATAL_ERROR", "Device Status is Closed"));
            }

            Sjtag_id = getIntFromByteArray(SjtagIDBuffer);

            // A disabled ID uses up one retry. On the last retry JTAG is uninitialized, but the
            // sleep still runs before the loop condition ends the loop.
            if (Sjtag_id == SJTAG_DISABLED_ID) {
                Retries--;
                if (Retries == 0) {
                    //Uninit Jtag
                    commands.runScript(0, "UnInitJTAG");
                    logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "Did not Get a Valid SecureJTAG ID; SJTAG may be disabled, Try reading device ID");
                }
                try {
                    // An interruption is only printed; the interrupt flag is not restored and the
                    // retries go on.
                    Thread.sleep(SJTAG_ID_READ_WAIT);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
                continue;
            }

            // On a valid ID JTAG stays initialized; SecuredJtagHostResponse is the later step that
            // uninitializes it.
            logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "GetSecureJtagId");
            break;
        }
        return (Sjtag_id);
    }

    @Override
    public byte[] GetSecureJtagUuid() throws RI4ControllerException {
        // Uploads SJTAG_UUID_SIZE (10) bytes from offset 0; the nonce read below follows the same
        // pattern with 32 bytes.
        return commands.runScriptWithUpload(0, "SjtagReadUuid", SJTAG_UUID_SIZE, 0, (int) SJTAG_UUID_SIZE);
    }

    @Override
    public byte[] GetSecureJtagNounce() throws RI4ControllerException {
        //Get device Nonce
        return commands.runScriptWithUpload(0, "SjtagReadNounce", SJTAG_NOUNCE_SIZE, 0, (int) SJTAG_NOUNCE_SIZE);

    }

    /**
     * The length argument is SJTAG_HOSTRESPONSE_SIZE (32) whatever the array's length. UnInitJTAG
     * then closes the exchange begun by GetSecureJtagId.
     */
    @Override
    public void SecuredJtagHostResponse(byte[] HostResponse) throws RI4ControllerException {
        // Host 's response is encoded and sent back
        commands.runScriptWithDownload(0, "SjtagHostResponse", HostResponse, 0, (int) SJTAG_HOSTRESPONSE_SIZE);
        // Send Uninit Jtag
        commands.runScript(0, "UnInitJTAG");
    }

    @Override
    public void init() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "init");
        commands.runScript(0, "InitSWD");
        // Recording the initialized state lets startProgrammingCycle skip a second InitSWD.
        setStateInitialized();
        logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "init");
    }

    @Override
    public void startProgrammingCycle(boolean erase, OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "startProgrammingCycle");
        // init runs only from NotInitialized. cleanBeforeMclrChange and shutDownPowerSystem return
        // to that state, so the next cycle runs InitSWD again.
        if (getInitState().equals(InitState.NotInitialized)) {
            init();
        }
        // erase chooses between per-range smart erase and a full chip erase, based on Info.
        if (erase) {
            erase(Info);
        }
        logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "startProgrammingCycle");
    }

    @Override
    public void endProgrammingCycle() throws RI4ControllerException {
        // A SysReset script is sent only if loadPE has run during this object's life; otherwise
        // the cycle ends without running a script.
        if (PEUsed) {
            commands.runScript(0, "SysReset");
        }
    }

    /**
     * Writes the boot range with direct SWD scripts. programFlash sends boot transfers here only
     * when they lie outside the executive window.
     */
    public void programBoot(TransferInfo transfer) throws RI4ControllerException {
        //Does not need the loader
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "programBoot");
        int length = getLength(transfer);
        commands.runScriptWithDownload(0, "WriteBootMem", transfer.Data, (int) transfer.StartAddr, length);
        logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "programBoot");
    }

    /**
     * Uses the same WriteProgmem script as ordinary program memory, and is reached from
     * programFlash for data-flash transfers outside the executive window.
     */
    public void programDataFlash(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "programDataFlash");
        int length = getLength(transfer);
        commands.runScriptWithDownload(0, "WriteProgmem", transfer.Data, (int) transfer.StartAddr, length);
        logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "programDataFlash");
    }

    @Override
    public void programFlash(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "programFlash");
        // Executive writes go out in chunks of at most 0x4000 bytes, and each chunk must report
        // completion before the next is sent.
        final int MAX_BUFFER_SIZE = 0x4000;
        int lengthToTransfer = 0;
        int length = getLength(transfer);
        // Only the start address is tested. For example, 0x9000 bytes at 0x50001000 go out as
        // chunks of 0x4000, 0x4000 and 0x1000 at executive offsets 0x1000, 0x5000 and 0x9000.
        if ((transfer.StartAddr >= PE_DATAFLASH_REGION_VALIDATION_START_ADDRESS) && (transfer.StartAddr < PE_DATAFLASH__REGION_VALIDATION_END_ADDRESS)) { //We'll assume the whole transfer is in uncached regions
            // loadPE(false) reuses an executive that passes TestPEConnect and downloads it only
            // otherwise.
            if (!loadPE(false)) {
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, "Unable to communicate with PE.");
            }
            byte[] blankBlock = new byte[MAX_BUFFER_SIZE];
            Arrays.fill(blankBlock, (byte) 0xff);
            int transferred = 0;
            while (transferred < transfer.Data.length) {
                // Chunk sizes come from the data array's length, so the whole array is written.
                lengthToTransfer = transfer.Data.length - transferred;
                if (lengthToTransfer > MAX_BUFFER_SIZE) {
                    lengthToTransfer = MAX_BUFFER_SIZE;
                }
                byte[] dataToTransfer = new byte[lengthToTransfer];
                System.arraycopy(transfer.Data, transferred, dataToTransfer, 0, lengthToTransfer);
                // The address sent is the offset into the window: the start address minus the
                // window base, plus the bytes already sent.
                commands.runScriptWithDownload(0, "WriteProgmemPE", dataToTransfer, (int) transfer.StartAddr - PE_DATAFLASH_REGION_VALIDATION_START_ADDRESS + transferred, lengthToTransfer);
                byte[] readbuf;
                while (true) {
                    // Polls the executive status. Byte 1 equal to 0x80 means the write is still
                    // running; polling then repeats every 550 ms with no limit on attempts.
                    readbuf = commands.runScriptWithUpload(0, "GetPEStatus", 16);
                    logger.log(Level.FINEST, "[ProgrammerEfc6450] WriteProgmemPE response: " + Integer.toHexString(helper.ExtractIntFromBuffer(readbuf, 0, true)) + " "
                            + Integer.toHexString(helper.ExtractIntFromBuffer(readbuf, 4, true)) + " " + Integer.toHexString(helper.ExtractIntFromBuffer(readbuf, 8, true)) + " " + Integer.toHexString(helper.ExtractIntFromBuffer(readbuf, 12, true)));
                    if (readbuf[1] == (byte) 0x80) {
                        // still in operation
                        try {
                            Thread.sleep(550);
                        } catch (InterruptedException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    } else {
                        // done, fail or success
                        break;
                    }
                }
                // After polling, byte 1 equal to 0xB means failure, and the exception reports byte
                // 2 and the word at offset 4. Any other value counts as success.
                if (readbuf[1] == 0xB) { // Fail fail
                    throw new RI4ControllerException(RI4EnumExceptions.FatalError, "Programming Flash operation failed: " + "Fail Status = " + Byte.toString(readbuf[2]) + " SPI Status = 0x" + Integer.toHexString(helper.ExtractIntFromBuffer(readbuf, 4, true)) + " Start Address = 0x" + Integer.toHexString((int) transfer.StartAddr));
                }
                // Advances by the full chunk size; after the last, shorter chunk this passes the
                // array length, which ends the loop.
                transferred += MAX_BUFFER_SIZE;
            }
        } else {
            // Outside the window the memory type picks the path: boot and data flash have their
            // own methods, and every other type uses WriteProgmem.
            if (transfer.Type.equals(MemoryTypes.Type.BootFlash)) {
                programBoot(transfer);
            } else if (transfer.Type.equals(MemoryTypes.Type.DataFlash)) {
                programDataFlash(transfer);
            } else {
                commands.runScriptWithDownload(0, "WriteProgmem", transfer.Data, (int) transfer.StartAddr, length);
            }
        }
        logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "programFlash");
    }

    @Override
    public void programConfig(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "programConfig");
        // Arm M7 transfers carry a config-bit type and are written bit by bit with scripts; any
        // other transfer is treated as a plain fuse range.
        if (transfer instanceof ArmM7TransferInfo) {
            programConfigArmM7(transfer);
        } else {
            programConfigGPFuses(transfer);
        }
        logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "programConfig");
    }

    /**
     * Erases the configuration range first, then writes the transfer data over the same start
     * address and length.
     */
    public void programConfigGPFuses(TransferInfo transfer) throws RI4ControllerException {
        int start = (int) transfer.StartAddr;
        int len = getLength(transfer);
        logger.log(Level.CONFIG, String.format("programConfigGPFuses, address = 0x%x, length = 0x%x", start, len));
        // Erase fuses first
        commands.runScriptBasic(0, "EraseConfigmem", 30000, false, start, len);

        // Program new ones
        commands.runScriptWithDownload(0, "WriteConfigmem", transfer.Data, start, len);
    }

    public void programConfigArmM7(TransferInfo transfer) throws RI4ControllerException {
        ArmM7TransferInfo armTransferInfo = (ArmM7TransferInfo) transfer;
        ArmM7TransferInfo.ConfigBitType configBitType = armTransferInfo.getConfigBitType();
        logger.log(Level.CONFIG, String.format("programConfigArmM7, config bit type = %s", configBitType.toString()));
        // GPNVM and LOCK each select their clear and set script pair; any other type throws.
        switch (configBitType) {
            case GPNVM:
                programConfigBytes(armTransferInfo, CLEAR_GPNVM_SCRIPT_NAME, SET_GPNVM_SCRIPT_NAME);
                break;
            case LOCK:
                programConfigBytes(armTransferInfo, CLEAR_LOCK_SCRIPT_NAME, SET_LOCK_SCRIPT_NAME);
                break;
            default:
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, "Unknown config bit type for Arm");
        }
    }

    @Override
    public void programEEData(TransferInfo transfer) throws RI4ControllerException {
        // Unsupported operations throw the unchecked UnsupportedOperationException, which callers
        // that catch only RI4ControllerException do not intercept.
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

    @Override
    public void readPgm(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "readPgm");
        // Reads in the window use the same 0x4000-byte chunk limit as executive writes.
        final int MAX_BUFFER_SIZE = 0x4000;

        int lengthToTransfer = 0;
        int length = getLength(transfer);
        // As in programFlash, only the start address is tested. Chunks are requested by offset
        // into the window and copied into transfer.Data at the running count; for example, 0x5000
        // bytes are read as 0x4000 and then 0x1000.
        if ((transfer.StartAddr >= PE_DATAFLASH_REGION_VALIDATION_START_ADDRESS) && (transfer.StartAddr < PE_DATAFLASH__REGION_VALIDATION_END_ADDRESS)) { //We'll assume the whole transfer is in uncached regions
            if (!loadPE(false)) {
                // A failed executive load here throws InternalError, which is an Error rather than
                // an RI4ControllerException.
                throw new InternalError("Unable to load PE");
            }
            int transferred = 0;
            // This loop runs to getLength rather than to the array length, and advances by the
            // actual chunk size.
            while (transferred < length) {
                lengthToTransfer = length - transferred;
                if (lengthToTransfer > MAX_BUFFER_SIZE) {
                    lengthToTransfer = MAX_BUFFER_SIZE;
                }
                byte[] readBuf = commands.runScriptWithUpload(0, "ReadProgmemPE", lengthToTransfer, ((int) transfer.StartAddr) - PE_DATAFLASH_REGION_VALIDATION_START_ADDRESS + transferred, lengthToTransfer);
                // transfer.Data must already be sized for the full length; each chunk lands at its
                // running offset.
                System.arraycopy(readBuf, 0, transfer.Data, transferred, readBuf.length);
                transferred += lengthToTransfer;
            }
        } else {
            // Outside the window, one upload covers the whole range.
            byte[] readBuf = commands.runScriptWithUpload(0, "ReadProgmem", length, (int) transfer.StartAddr, length);
            System.arraycopy(readBuf, 0, transfer.Data, 0, readBuf.length);
        }
        logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "readPgm");
    }

    @Override
    public void readBoot(TransferInfo transfer) throws RI4ControllerException {
        // Boot reads share readPgm, so boot addresses inside the executive window are also read
        // through the executive.
        readPgm(transfer);
    }

    @Override
    public void readConfig(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "readConfig");
        if (transfer instanceof ArmM7TransferInfo) {
            readConfigArmM7(transfer);
        } else {
            readConfigGPFuses(transfer);
        }
        logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "readConfig");
    }

    public void readConfigGPFuses(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        logger.log(Level.CONFIG, String.format("readConfigGPFuses, address = 0x%x, length = 0x%x", start, len));
        byte[] read = commands.runScriptWithUpload(0, "ReadConfigmem", len, (int) start, len);
        // Copies exactly len bytes, so the upload must return at least len bytes and transfer.Data
        // must be able to hold them.
        System.arraycopy(read, 0, transfer.Data, 0, len);
    }

    public void readConfigArmM7(TransferInfo transfer) throws RI4ControllerException {
        ArmM7TransferInfo armTransferInfo = (ArmM7TransferInfo) transfer;
        ArmM7TransferInfo.ConfigBitType configBitType = armTransferInfo.getConfigBitType();
        logger.log(Level.CONFIG, String.format("readConfigArmM7, config bit type = %s", configBitType.toString()));
        // The offset argument gives where each bit group's data starts relative to the
        // configuration memory start: 0 for GPNVM and 4 for lock bits.
        switch (configBitType) {
            case GPNVM:     //data index in transfer is for the bootBitName range
                readConfigBytes(armTransferInfo, 0x0000, GET_GPNVM_SCRIPT_NAME);
                break;
            case LOCK:      //data index in transfer is for the lockName range
                readConfigBytes(armTransferInfo, 0x0004, GET_LOCK_SCRIPT_NAME);
                break;
            default:
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, "Unknown config bit type for Arm");
        }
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
    public void readOtpConfig(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readFBoot(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Matches the upper-cased device name against a fixed list of name prefixes. A match selects
     * the user-row layout that restoreBOOTPROTandNVMCTRLREGIONLOCKS uses: boot protection in byte
     * 0 and region locks in bytes 6 and 7.
     */
    private boolean isCortexM0BootProtDevice() {
        String dev = devInfo.getDeviceName().toUpperCase();
        return (dev.startsWith("ATSAMC20") || dev.startsWith("ATSAMC21")
                || dev.startsWith("ATSAMD09") || dev.startsWith("ATSAMD10")
                || dev.startsWith("ATSAMD11") || dev.startsWith("ATSAMD20")
                || dev.startsWith("ATSAMD21") || dev.startsWith("ATSAMDA1")
                || dev.startsWith("ATSAMHA0") || dev.startsWith("ATSAML21")
                || dev.startsWith("ATSAMR")
                || dev.startsWith("WLR")
                || dev.startsWith("PIC32CM") // PIC32CM-JH is also in this family
        );
    }

    /**
     * Names matched here use the other user-row layout: boot protection in bits 5:2 of byte 3 and
     * region locks in bytes 8 to 11.
     */
    private boolean isCortexM4BootProtDevice() {
        String dev = devInfo.getDeviceName().toUpperCase();
        return (dev.startsWith("ATSAMD5") || dev.startsWith("ATSAME5"));
    }

    /**
     * Reads the 0x100-byte user row, sets the boot-protection bits and fills the region-lock bytes
     * with 0xFF, then erases the row and writes it back. All other bytes keep the values read, and
     * devices matching neither name list are left untouched.
     */
    private void restoreBOOTPROTandNVMCTRLREGIONLOCKS() throws RI4ControllerException {

        // Clear BOOTPROT and the NVMCTRL_REGIONLOCKS in the user row after an erase
        boolean isM0 = isCortexM0BootProtDevice();
        boolean isM4 = isCortexM4BootProtDevice();
        if (isM0 || isM4) {
            // The user row address is the start of the Cfg memory region in the device info.
            MemInfo cfgInfo = devInfo.getMemInfo()[MemoryTypes.Type.Cfg.ordinal()];
            long urowAddr = cfgInfo.getStartAddr();
            final int UROW_SIZE = 0x100;
            byte[] urow = commands.runScriptWithUpload(0, "ReadConfigmem", UROW_SIZE, (int) urowAddr, UROW_SIZE);

            String device = devInfo.getDeviceName().toUpperCase();
            // The first matching name list wins, so a name matching both lists gets the byte-0
            // layout.
            if (isM0) {
                // NVMCTRL_BOOTPROT is in the low bits of this byte
                if (device.contains("PIC32CM") && device.contains("JH")) {
                    // Names containing both checked substrings get four boot-protection bits and
                    // all others get three; a byte read as 0x30 becomes 0x3F or 0x37 respectively.
                    urow[0] |= (byte) 0xF;
                } else {
                    urow[0] |= (byte) 0x7;
                }
                // NVMCTRL_REGIONLOCKS (bytes 6,7)
                urow[6] = (byte) 0xFF;
                urow[7] = (byte) 0xFF;
            } else if (isM4) {
                // BOOTPROT is bits 5:2 of this byte
                // NVMCTRL_REGIONLOCKS (bytes 8,9,10,11)
                urow[3] |= (byte) 0x3C;
                // Byte 3 has already had bits 5:2 set by OR with 0x3C (for example 0x81 becomes
                // 0xBD), and all four region-lock bytes are set to 0xFF.
                urow[8] = (byte) 0xFF;
                urow[9] = (byte) 0xFF;
                urow[10] = (byte) 0xFF;
                urow[11] = (byte) 0xFF;
            }

            // erase and program with new values
            commands.runScriptBasic(0, "EraseConfigmem", 30000, false, (int) urowAddr, UROW_SIZE);
            // The row is erased and then the full modified 0x100-byte copy is written back.
            commands.runScriptWithDownload(0, "WriteConfigmem", urow, (int) urowAddr, UROW_SIZE);
        }
    }

    @Override
    protected void erase(OperationInfo Info) throws RI4ControllerException {
        Collection<TransferInfo> transfers = Info.GetTransfers();
        // With smart programming, only transfers of boot, program, data-flash or calibration type
        // are erased, each over its own range. Program memory uses a range erase; the other three
        // types use EraseConfigmem.
        if (doesOperationSupportSmartProgramming(Info)) {
            for (TransferInfo transfer : transfers) {
                if (shouldPerformSmartErase(transfer)) {
                    int startAddr = (int) transfer.StartAddr;
                    int length = getLength(transfer);
                    if (transfer.Type.equals(MemoryTypes.Type.Pgm)) {
                        commands.runScriptBasic(0, "EraseProgmemRange", 30000, false, startAddr, length);
                    } else {
                        commands.runScriptBasic(0, "EraseConfigmem", 30000, false, startAddr, length);
                    }
                }
            }
        } else {
            // The executive chip erase runs only when an executive image exists and loads; the
            // direct EraseChip script runs after it in every case.
            if (getProgramExec() != null && loadPE(false)) {
                commands.runScriptBasic(0, "ChipErasePE", 30000, false);
            }
            commands.runScriptBasic(0, "EraseChip", 30000, false);

            // Boot protection and region locks are restored only when the device's erase.clearprot
            // property equals true in any letter case; a missing property or property set leaves
            // them as the erase left them.
            Properties properties = devInfo.getCustomProperties();
            if (properties != null) {
                String val = properties.getProperty("erase.clearprot");
                if ("true".equalsIgnoreCase(val)) {
                    restoreBOOTPROTandNVMCTRLREGIONLOCKS();
                }
            }
        }
    }

    private boolean shouldPerformSmartErase(TransferInfo transfer) {
        return transfer.Type.equals(MemoryTypes.Type.BootFlash) || transfer.Type.equals(MemoryTypes.Type.Pgm)
                || transfer.Type.equals(MemoryTypes.Type.DataFlash) || transfer.Type.equals(MemoryTypes.Type.Calibration);
    }

    @Override
    public void programDebugExec() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void programDebugVector() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void prepareForDebugging() throws RI4ControllerException {
    }

    /**
     * Row i is at StartAddr plus i times the Cfg address increment. Only rows with an entry in the
     * required-bits mask are written, with one script call per masked bit: the set script when the
     * data bit is 1 and the clear script when it is 0.
     */
    protected void programConfigBytes(ArmM7TransferInfo transfer, String clearScriptName, String setScriptName) throws RI4ControllerException {
        // length / 4 rows are processed, so bytes beyond the last whole 32-bit word are ignored; a
        // length of 6 gives one row.
        int length = getLength(transfer);
        // The index sent counts bits across all rows, so bit 3 of row 1 is index 35 whether or not
        // row 0 had a mask.
        long scriptNeedsIndex = 0;
        //Write each of the config bits individually
        int[] dataAsInts = helper.Convert(transfer.Data);
        //Go over each address to program
        for (int i = 0; i < length / 4; i++) {
            long address = (transfer.StartAddr + (i * devInfo.getMemInfo()[MemoryTypes.Type.Cfg.ordinal()].getAddrInc()));
            if (devInfo.getCfgRequiredBitsMask().containsKey(address)) {        //Is there a required bits mask for this row?
                long mask = devInfo.getCfgRequiredBitsMask().get(address);
                long rollingMask = 0x01;
                // Bits are walked from 0 upward; rollingMask is 1 shifted left by the bit number.
                for (int j = 0; j < 32; j++) {      //iterate through each bit in the data
                    if ((rollingMask & mask) != 0) {    //Is this a masked bit?
                        byte[] data = helper.GetByteData((int) scriptNeedsIndex);
                        String scriptName = clearScriptName;
                        if ((dataAsInts[i] & rollingMask) != 0) {      //Do we need to set this bit?
                            scriptName = setScriptName;
                        }
                        commands.runScriptWithDownload(0, scriptName, data);
                    }
                    rollingMask <<= 1;
                    scriptNeedsIndex++;
                }
            } else {    //No required bits mask for this row, skip its bits
                // Unmasked rows still advance the index by 32, so later bit indexes stay aligned
                // with their rows.
                scriptNeedsIndex += 32;
            }
        }
    }

    /**
     * Runs the get script once and copies from the returned data at the transfer start minus (Cfg
     * start plus index). With a Cfg start of 0x1000, index 4 and a transfer at 0x1004, the copy
     * begins at offset 0.
     */
    private void readConfigBytes(ArmM7TransferInfo transfer, int index, String scriptName) throws RI4ControllerException {
        commands.runScript(0, scriptName);
        CommandResult cr = commands.getLastResult();
        byte[] data = cr.getData();

        long startAddress = devInfo.getMemInfo()[MemoryTypes.Type.Cfg.ordinal()].getStartAddr() + index;
        int offset = (int) (transfer.StartAddr - startAddress);
        int length = getLength(transfer);
        System.arraycopy(data, offset, transfer.Data, 0, length);
    }

    @Override
    public void endOfOperations() throws RI4ControllerException {
        // A pending security-bit request is applied before the SysReset that follows a loaded
        // executive.
        handleSecurityBit();
        if (PEUsed) {
            commands.runScript(0, "SysReset");
        }
    }

    @Override
    public void cleanBeforeMclrChange() throws RI4ControllerException {
        // While the executive is in use UnInitSWD is skipped. In both cases the state becomes not
        // initialized, so the next startProgrammingCycle runs InitSWD again.
        if (!PEUsed) {
            commands.runScript(0, "UnInitSWD");
        }
        setStateNotInitialized();
    }

    @Override
    public void shutDownPowerSystem() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "shutDownPowerSystem");
        // The state is cleared before the base shutdown, so any later operation initializes again.
        setStateNotInitialized();
        super.shutDownPowerSystem();
        logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "shutDownPowerSystem");
    }

    /**
     * Uploads 16 status bytes and passes only when byte 1 equals 10; 0xA0 or any other value gives
     * false.
     */
    private boolean testPEConnect() throws RI4ControllerException {
        boolean retVal = false;
        final String TEST_PE_CONNECT_SCRIPT_NAME = "TestPEConnect";
        // need to test if the PE is active and responding
        logger.entering(Level.CONFIG, "ProgrammerM4_PE", "testPEConnect");
        byte[] responseBuf = commands.runScriptWithUpload(0, TEST_PE_CONNECT_SCRIPT_NAME, 16);
        switch (responseBuf[1]) {
            case 10:
                // pass
                retVal = true;
                break;
            case (byte) 0xA0:
                // Fail
                break;
        }
        logger.exiting(Level.CONFIG, "ProgrammerM4_PE", "testPEConnect");
        return retVal;
    }

    /**
     * With force false, an executive that already responds is reused and nothing is downloaded.
     * Otherwise the core is reset and halted, and a nonzero halt status returns false before any
     * download.
     */
    public boolean loadPE(boolean force) throws RI4ControllerException {
        if (!force) {
            if (testPEConnect()) {
                return true;
            }
        }

        commands.runScript(0, "InitSWD");
        commands.runScript(0, "DebugReset");
        commands.runScript(0, "Halt");
        CommandResult cr;
        commands.runScript(0, "GetHaltStatus");
        cr = commands.getLastResult();
        if (cr.getStatus() != 0) {
            return false;
        }

        // The whole executive image is written at the start address it carries.
        commands.runScriptWithDownload(0, "DownloadPE", pe.getBuf(), (int) pe.getDtartAddress(), pe.getBuf().length);

        commands.runScriptWithDownload(0, "SetPC", Arrays.copyOfRange(pe.getBuf(), 4, 8));     //PC is in bytes 4..7 of the PE
        commands.runScriptWithDownload(0, "SetSP", Arrays.copyOf(pe.getBuf(), 4));             //SP is in the first 4 bytes of the PE
        // Run starts from the PC and SP just loaded, so both Set scripts must come after the
        // download and before Run.
        commands.runScript(0, "Run");
        //Wait 100ms
        long now = System.currentTimeMillis();
        // The spin checks the wall clock instead of sleeping, so the thread stays busy and cannot
        // be interrupted during the wait.
        while ((System.currentTimeMillis() - now) < 100) {
        }

        // PEUsed is set before the final test, so even a failed test leaves later calls issuing
        // SysReset.
        PEUsed = true;

        // final test
        return testPEConnect();
    }

    @Override
    public void applySelSWDSpeed() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "applySelSWDSpeed");

        // ask the FW what the "Speed From Device" currently is - done here to make 
        // sure the register is configured correctly before changing its value
        commands.runScript(0, "SetSpeedFromDevice");
        // The device default speed read here is the base value that the selected level multiplies.
        int deviceDefaultSpeed = getSpeed();

        // Levels 0, 1 and 2 index the factor array; with a default of 100, factors {4, 2, 1} and
        // level 1, setSpeed receives 200. Any other level is only logged and leaves the speed as
        // SetSpeedFromDevice set it.
        int userSelSpeed = toolInfo.getSpeedLevel();
        int[] speedFactor = new int[3];
        // Factors of 1 are passed in as defaults for getSpeedFactor.
        Arrays.fill(speedFactor, 1);
        speedFactor = getSpeedFactor(speedFactor);
        switch (userSelSpeed) {
            case 0:
                // Low
                setSpeed(deviceDefaultSpeed * speedFactor[0]);
                break;
            case 1:
                setSpeed(deviceDefaultSpeed * speedFactor[1]);
                break;
            case 2:
                setSpeed(deviceDefaultSpeed * speedFactor[2]);
                break;
            default:
                logger.log(Level.SEVERE, "ProgrammerEfc6450:applySelSWDSpeed, Unsupported speed selection " + String.format("%d", userSelSpeed));
                break;
        }
        logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "applySelSWDSpeed");
    }

    @Override
    public void setSpeed(int speed) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", String.format("setSpeed. Val = %d ns", speed));
        // Only the low 16 bits of the speed are sent, low byte first: 0x1234 goes out as 0x34 then
        // 0x12, and higher bits are dropped.
        byte[] setSpeed = {(byte) 0x3B, (byte) (speed & 0xFF), (byte) ((speed >> 8) & 0xFF), 0, 0};
        commands.runScript(0, setSpeed);
        logger.exiting(Level.CONFIG, "Programmer", "setSpeed");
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
    public void applySelSpeed(boolean isISCPSpeed) throws RI4ControllerException {
        // SWD speed is applied through applySelSWDSpeed
    }
    
    @Override
    public void programRAM(TransferInfo transfer) throws RI4ControllerException {
        // A transfer at the security-bit marker address only records the request and writes
        // nothing.
        if (checkForSecurityBit(transfer))
            return;
            
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "programRAM");
        int length = getLength(transfer);
        commands.runScriptWithDownload(0, "WriteEmu", transfer.Data, (int) transfer.StartAddr, length);
        logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "programRAM");
    }

    @Override
    public void readRAM(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "readRAM");
        int length = getLength(transfer);
        // transfer.Data must already have room for the uploaded length.
        byte[] readBuf = commands.runScriptWithUpload(0, "ReadEmu", length, (int) transfer.StartAddr, length);
        System.arraycopy(readBuf, 0, transfer.Data, 0, readBuf.length);
        logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "readRAM");
    }

    @Override
    public void programRWW(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "programRWW");
        int length = getLength(transfer);
        // The row range is erased before the manual write of the same range.
        commands.runScript(0, "EraseRWWEEERow", (int) transfer.StartAddr, length);
        commands.runScriptWithDownload(0, "WriteRWWEEManual", transfer.Data, (int) transfer.StartAddr, length);
        logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "programRWW");
    }
    
    // FileRegs transfers are moved to the end
    @Override
    public Collection<TransferInfo> optimizeTransferOrder(Collection<TransferInfo> transfers) {
        // A collection of fewer than two transfers is returned unchanged.
        if (transfers.size() > 1) {
            Comparator<TransferInfo> comp = new Comparator<TransferInfo>() {
                @Override
                public int compare(TransferInfo left, TransferInfo right) {
                    int res = 0;
                    // FileRegs on the left compares as greater and FileRegs on the right as
                    // smaller, so FileRegs transfers sort after all others; two non-FileRegs
                    // transfers compare equal.
                    if (left.Type.equals(MemoryTypes.Type.FileRegs)) {
                        res = 1;
                    } else if (right.Type.equals(MemoryTypes.Type.FileRegs)) {
                        res = -1;
                    }
                    return res;
                }
            };
            // Sorts in place, so transfers must be a modifiable List. Because the sort is stable,
            // the other transfers keep their relative order, and the same object is returned.
            Collections.sort((List) transfers, comp);
        }
        return transfers;
    }

    @Override
    public void releaseFromReset() throws RI4ControllerException {
        // A fixed byte script is run directly instead of by name.
        byte[] releaseFromResetScript = {(byte) 0xB1, (byte) 0x94, (byte) 0x01, (byte) 0x00, (byte) 0x42, (byte) 0xB0};
        commands.runScript(0, releaseFromResetScript);
        // closeRelay(false) is skipped only when the tool powers the target and the tool flavor
        // matches the checked one; in every other case it runs.
        if (!powerInfo.isIsToolPower() || controller.getBasicInfo().getFlavor() != BasicInfo.ToolFlavor.PIC32C) { //Do not pull nreset low when trying to prog a PIC32C sample
            closeRelay(false);
        }
    }

    @Override
    public void programOtpConfig(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    // A write to the SSB magic address only records whether the security bit should be set
    public boolean checkForSecurityBit(TransferInfo transfer) throws RI4ControllerException {
        // The start address is compared as an int against the marker. Setting is requested only
        // for a nonzero length with a nonzero first byte, so a zero byte cancels a pending
        // request.
        if ((int) transfer.StartAddr == SSB_ADDR_MAGIC_OFFSET) {
            SetSecurityBit = (getLength(transfer) != 0 && transfer.Data[0] != 0);
            return true;
        }
        return false;
    }

    public void handleSecurityBit() throws RI4ControllerException {
        if (SetSecurityBit) {
            logger.entering(Level.CONFIG, "ProgrammerEfc6450", "handleSecurityBit");
            // The command word is the key shifted into bits 15:8, ORed with the command: (0xA5 <<
            // 8) | 0x16 = 0xA516.
            nvmCmdExec(NVMCTRL_CTRL_ADDR, (NVMCTRL_CTRL_CMDEX_KEY << 8) | NVMCTRL_CTRL_CMD_SSB);
            // Clearing the flag after the write keeps a second endOfOperations from sending the
            // command again.
            SetSecurityBit = false;
            logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "handleSecurityBit");
        }
    }

    public void nvmCmdExec(int addr, int cmd) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "nvmCmdExec");
        // helper.GetByteData turns the command word into the bytes written at addr by WriteEmu,
        // the same script that programRAM uses.
        byte[] cmd_bytes = helper.GetByteData(cmd);
        commands.runScriptWithDownload(0, "WriteEmu", cmd_bytes, addr, cmd_bytes.length);
        logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "nvmCmdExec");
    }

    @Override
    public HashAlg calculateTransferHash(List<TransferAndHash> transfers) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerEfc6450", "calculateTransferHash");
        // One CRC-32 algorithm object hashes every transfer and is returned to the caller.
        HashAlg Algorithm = new Crc32HashAlgorithm();
        init();
        for (TransferAndHash transferHash : transfers) {
            // Each entry gets its own read transfer; the data read back through readMemory is
            // hashed and the hash is stored on that entry.
            TransferInfo readtransfer = createTransfer(transferHash);
            readMemory(readtransfer);
            transferHash.setHash(Algorithm.getHash(ByteBuffer.wrap(readtransfer.Data)));
        }
        logger.exiting(Level.CONFIG, "ProgrammerEfc6450", "calculateTransferHash");
        return Algorithm;

    }
}

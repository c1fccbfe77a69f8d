/*
 * Drives reads, writes, erases and device-ID checks for one family of targets by packing command
 * bytes into 64-byte buffers and sending them through api.customAlgorithm, with each step run by a
 * script located through commonController.getScriptLocation. Data words go out shifted left by one
 * bit and come back shifted, so reads shift them right and mask them. Erases and configuration
 * writes first read the calibration word and the bandgap bits, keep them in fields, and write them
 * back afterwards. The debug-executive and debug-vector methods place a code block at the top of
 * program memory and point a jump at it, while the pre- and post-program hooks swap word 0 of the
 * program image for a GOTO and later restore it. VerifyDebugExec depends on WriteDebugExec having
 * filled m_pDebugExecBuffer earlier on the same instance.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.mdbcore.debugger.Debugger;

import java.util.logging.Level;

/**
 * Relies on the inherited dataBase, api, displayer, helper, parent, logger and commonController
 * members and on the EnterProgramMode, ExitProgramMode, CheckVDDVPPErrors and
 * ContinueOnMistmachedID helpers.
 */
class ProgContMidrange extends ProgCont {

    /**
     * Full debug-executive image, padded with the program erase value, built by WriteDebugExec and
     * compared with the target by VerifyDebugExec; it stays null until WriteDebugExec runs.
     */
    byte[] m_pDebugExecBuffer;
    /**
     * Bandgap bits of the first configuration word, already masked with GetBandgapMask, captured
     * by SaveBandgapBits and merged back by RestoreBandgapBits and WriteConfigurationQuiet.
     */
    int m_SavedBandgapValue;
    /**
     * Original word 0 of the program image, saved by DebuggerPreProgramProcessing before that word
     * is replaced with a GOTO.
     */
    int m_Addr0Word;
    /**
     * True while word 0 of the program image holds the substituted GOTO; each restore path clears
     * it so the saved word is put back at most once.
     */
    boolean m_Addr0WordModified;
    /**
     * Calibration word as two little-endian bytes, filled by SaveCalibrationMemory through
     * ReadProgram and written back by RestoreCalibrationMemory.
     */
    byte m_SavedCalibrationValue[] = new byte[2];

    /**
     * Starts with no debug-exec image, no saved bandgap bits, word 0 assumed to be 0x3FFF and
     * unmodified, and calibration bytes of 0xFF until a real value is read.
     */
    public ProgContMidrange() {
        m_pDebugExecBuffer = null;
        m_SavedBandgapValue = 0;
        m_Addr0Word = 0x3FFF;
        m_Addr0WordModified = false;
        m_SavedCalibrationValue[0] = (byte) 0xFF;
        m_SavedCalibrationValue[1] = (byte) 0xFF;
    }

    /**
     * Reads the device ID from the target, masks it and compares it with the database value. A
     * match reports the part with its revision; a mismatch throws, or only warns if
     * ContinueOnMistmachedID allows it. CheckVDDVPPErrors runs on every path that does not throw.
     */
    @Override
    public void ValidateDeviceID() throws PKException {
        int DevID = 0;
        byte[] DevIDBuf = new byte[2];
        int DevIDMask = 0;
        int ExpDevID = 0;
        String ProcName = null;
        int RevMask = 0;
        String RevStr = null;
        // ForceDevID replaces the expected ID below only when it is nonzero and the connection is
        // a debugger connection.
        int ForceDevID = dataBase.GetForceDevID();

        // Parts without device-ID memory skip the comparison but still get the supply-error check.
        if (!dataBase.GetMemPresent(FWScript.MemType.MT_DEVICE_ID.getValue())) {
            CheckVDDVPPErrors();
            return;
        }

        ExpDevID = dataBase.GetDeviceID();
        DevIDMask = dataBase.GetDeviceIDMask();
        RevMask = dataBase.GetRevMask();
        ProcName = dataBase.GetProcessorName();

        // Example: with ForceDevID 0x1234 on a debugger connection the expected ID becomes 0x1234
        // whatever GetDeviceID returned; on other connection types the forced ID is ignored.
        if (parent.getConnectionType().equals(Debugger.CONNECTION_TYPE.DEBUGGER)) {
            if (ForceDevID != 0) {
                ExpDevID = ForceDevID;
            }
        }

        // DevIDBuf stays zero if the reply has an unexpected length, which gives DevID 0.
        ReadDeviceID(DevIDBuf);
        // ReadDeviceID limits the high byte to six bits, so the shift cannot carry a sign bit into
        // DevID.
        DevID = (DevIDBuf[1] << 8) | (DevIDBuf[0] & 0xff);
        if ((DevID & DevIDMask) == ExpDevID) {
            // A null or empty revision string falls back to showing the raw revision bits (DevID
            // masked with RevMask) in hex.
            RevStr = dataBase.GetRevisionStr(DevID);
            if ((RevStr == null) || RevStr.length() == 0) {
                displayer.display(Displayer.DisplayMessage.IDS_STR_DEVICE_FOUND_NO_REV, ProcName, String.format("0x%x", (DevID & RevMask)));
            } else {
                displayer.display(Displayer.DisplayMessage.IDS_STR_DEVICE_FOUND, ProcName, RevStr);
            }
        } else {
            // Both the exception and the warning show the expected ID and the masked ID that was
            // read, in hex.
            if (!ContinueOnMistmachedID(ExpDevID, (DevID & DevIDMask))) {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0103_DEVID_MISMATCH, ProcName, String.format("0x%x", ExpDevID), String.format("0x%x", (DevID & DevIDMask)));
            } else {
                displayer.display(Displayer.DisplayMessage.IDS_STR_PKWARN0003_DEVID_MISMATCH, ProcName, String.format("0x%x", ExpDevID), String.format("0x%x", (DevID & DevIDMask)));
            }
        }
        CheckVDDVPPErrors();
    }

    /**
     * Builds one packet and sends it in a single customAlgorithm call: clear the upload buffer,
     * enter program mode, run the read-ID script once, exit program mode and upload the result.
     * pBuffer must hold two bytes, and it is written only when the reply carries exactly two data
     * bytes.
     */
    public void ReadDeviceID(byte[] pBuffer) throws PKException {
        int ComOff = 0;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
        ComOff = EnterProgramMode(WBuf, ComOff, false);

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_READ_DEV_ID);
        WBuf[ComOff++] = (byte) 1;

        ComOff = ExitProgramMode(WBuf, ComOff, false);

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();

        logger.log(Level.FINE, "     -- Read Device ID --");
        api.customAlgorithm(WBuf, ComOff, RBuf);

        // RBuf[0] is the upload length; RBuf[1] and RBuf[2] hold the ID shifted left by one bit,
        // low byte first.
        if (RBuf[0] == 2) {
            // Undoes the one-bit shift across the two bytes. Example: RBuf[1]=0x46 and
            // RBuf[2]=0x21 form 0x2146, which shifted right is 0x10A3, so pBuffer gets 0xA3 (0x23
            // plus bit 7 taken from RBuf[2]) and 0x10.
            pBuffer[0] = (byte) ((helper.unsignedShiftRight((0xff & RBuf[1]), 1)) & 0xff);
            pBuffer[1] = (byte) ((helper.unsignedShiftRight((0xff & RBuf[2]), 1)) & 0x3f);
            // The lowest bit of the high reply byte becomes the top bit of the low byte after the
            // shift.
            if ((RBuf[2] & 0x01) != 0) {
                pBuffer[0] |= 0x80;
            }
        }
    }

    /**
     * Erases the target while keeping calibration memory and the bandgap bits. Both are read
     * before the erase and written back after it; if the saves came later, the erase would lose
     * them. The current Vdd decides the erase style.
     */
    public void EraseTarget() throws PKException {
        int ComOff = 0;
        byte[] WBuf = new byte[64];
        double Vdd = 0;

        if (dataBase.GetMemPresent(FWScript.MemType.MT_CALIBRATION.getValue())) {
            SaveCalibrationMemory();
        }

        if (dataBase.GetBandgapPresent()) {
            SaveBandgapBits();
        }

        Vdd = api.getVdd();

        // Row erasing is used only when Vdd is below the database erase voltage and a row-erase
        // script exists. Otherwise a single chip-erase script runs inside one packet with
        // program-mode entry and exit.
        if ((Vdd < dataBase.GetVddErase()) && (commonController.getScriptLocation(FWScript.ScriptID.SID_ROW_ERASE) != FWScript.ScriptID.SID_NONE.getValue())) {
            LVRowEraseTarget();
        } else {
            ComOff = EnterProgramMode(WBuf, ComOff, true);

            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_CHIP_ERASE);
            WBuf[ComOff++] = (byte) 1;

            ComOff = ExitProgramMode(WBuf, ComOff, false);

            logger.log(Level.FINE, "     -- Erase Chip --");
            api.customAlgorithm(WBuf, ComOff, null);
        }

        // Restoring happens after either erase path and uses the values captured above.
        if (dataBase.GetMemPresent(FWScript.MemType.MT_CALIBRATION.getValue())) {
            RestoreCalibrationMemory();
        }

        if (dataBase.GetBandgapPresent()) {
            RestoreBandgapBits();
        }

    }

    /**
     * Erases at low voltage in three steps. It runs the row-erase script over all of program
     * memory, then blanks EEPROM by writing the EEPROM erase value to each location, then runs the
     * config-erase exec script if the part has one. All row-erase runs go into one packet sent
     * with a single customAlgorithm call.
     */
    void LVRowEraseTarget() throws PKException {
        int ComOff = 0;
        byte[] WBuf = new byte[64];
        int RowEraseSize = dataBase.GetRowEraseSize();
        long MemAddressEnd = dataBase.GetMemAddressEnd(FWScript.MemType.MT_PROGRAM.getValue());
        int MemAddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        long EEddressEnd = dataBase.GetMemAddressEnd(FWScript.MemType.MT_EEPROM.getValue());
        int EEAddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_EEPROM.getValue());
        byte EEBlank = (byte) dataBase.GetMemEraseVal(FWScript.MemType.MT_EEPROM.getValue());
        // Rows = memory words / row size. Example: end 0x7FF, increment 1 and row size 32 give
        // 2048 / 32 = 64 rows.
        int MemWordRows = (int) ((MemAddressEnd + 1) / MemAddrInc / RowEraseSize);
        // EEPROM location count; for example end 0xFF with increment 1 gives 256.
        int EESize = (int) ((EEddressEnd + 1) / EEAddrInc);
        int TempVar = 0;

        ComOff = EnterProgramMode(WBuf, ComOff, true);

        // Counts of 256 or more are taken 256 at a time, and those runs are sent with a count byte
        // of 0; for example 300 rows give one run with count 0, then one with count 44. Each run
        // adds three bytes, and the whole packet must fit in the 64-byte WBuf.
        do {
            if (MemWordRows >= 256) {

                WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
                WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_ROW_ERASE);
                WBuf[ComOff++] = (byte) 0;

                MemWordRows -= 256;
            } else {
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
                WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_ROW_ERASE);
                WBuf[ComOff++] = (byte) (MemWordRows);

                MemWordRows = 0;
            }
        } while (MemWordRows > 0);

        ComOff = ExitProgramMode(WBuf, ComOff, false);

        logger.log(Level.FINE, "     -- Row Erase Program Mem --");
        api.customAlgorithm(WBuf, ComOff, null);

        // EEPROM is blanked only when it has more than one location. The quiet write path is used,
        // so no progress message appears.
        if (EESize > 1) {

            byte[] BufferBlank = new byte[EESize];
            for (TempVar = 0; TempVar < EESize; TempVar++) {
                BufferBlank[TempVar] = EEBlank;
            }
            WriteEEPROMQuiet(0, EESize, BufferBlank);

            BufferBlank = null;
        }

        // The config-memory erase runs only when the part has a config-erase script.
        if (dataBase.GetExecScript(FWScript.ExecScriptID.ESID_CONFIG_MEM_ERASE) != null) {

            logger.log(Level.FINE, "     -- Erase Config Mem --");

            // Program-mode entry and exit go out as separate packets here, with the exec script
            // run between them through api.executeScript.
            ComOff = 0;

            ComOff = EnterProgramMode(WBuf, ComOff, true);
            api.customAlgorithm(WBuf, ComOff, null);

            api.executeScript(FWScript.ExecScriptID.ESID_CONFIG_MEM_ERASE);

            ComOff = 0;

            ComOff = ExitProgramMode(WBuf, ComOff, false);
            api.customAlgorithm(WBuf, ComOff, null);
        }

    }

    /**
     * Reads the first configuration word, clears the bandgap-mask bits, ORs in m_SavedBandgapValue
     * and writes the word back. Example: word 0x3FFF, mask 0x3000 and saved value 0x1000 give
     * 0x0FFF | 0x1000 = 0x1FFF. SaveBandgapBits must run first, or the merged value is 0.
     */
    void RestoreBandgapBits() throws PKException {
        long BGAddress = dataBase.GetMemAddressStart(FWScript.MemType.MT_CONFIGURATION.getValue());
        int BGMask = dataBase.GetBandgapMask();
        byte[] Buf = new byte[2];
        int TempWord = 0;

        logger.log(Level.FINE, "     -- Writing/Restoring Bandgap memory --");

        ReadConfiguration(BGAddress, 1, Buf);
        TempWord = ((Buf[1] & 0xff) << 8) | (Buf[0] & 0xff);
        TempWord &= ~BGMask;
        TempWord |= m_SavedBandgapValue;
        Buf[0] = (byte) (TempWord & 0xff);
        Buf[1] = (byte) ((helper.unsignedShiftRight(TempWord, 8)) & 0xff);

        // WritingBG true stops WriteConfigurationQuiet from reading and merging the bandgap bits
        // again, which would replace the restored bits with the ones just read from the target.
        WriteConfigurationQuiet(BGAddress, 1, Buf, true);
    }

    /**
     * Keeps only the bandgap-mask bits of the first configuration word, so RestoreBandgapBits can
     * merge them into whatever the word holds later.
     */
    void SaveBandgapBits() throws PKException {
        byte[] Buf = new byte[2];

        logger.log(Level.FINE, "     -- Reading/Saving Bandgap memory --");
        ReadConfiguration(dataBase.GetMemAddressStart(FWScript.MemType.MT_CONFIGURATION.getValue()), 1, Buf);

        m_SavedBandgapValue = ((Buf[1] & 0xff) << 8) | (Buf[0] & 0xff);
        m_SavedBandgapValue &= dataBase.GetBandgapMask();
    }

    /**
     * Passes WritingCalMem true so that WriteProgramQuiet sends the saved value, not the erase
     * value it would otherwise put at the calibration address.
     */
    void RestoreCalibrationMemory() throws PKException {

        logger.log(Level.FINE, "     -- Writing/Restoring Calibration memory --");
        WriteProgramQuiet(dataBase.GetMemAddressStart(FWScript.MemType.MT_CALIBRATION.getValue()),
                1, m_SavedCalibrationValue, true);
    }

    /**
     * Reads one program word at the calibration start address into m_SavedCalibrationValue, low
     * byte first.
     */
    void SaveCalibrationMemory() throws PKException {

        logger.log(Level.FINE, "     -- Reading/Saving Calibration memory --");
        ReadProgram(dataBase.GetMemAddressStart(FWScript.MemType.MT_CALIBRATION.getValue()),
                1, m_SavedCalibrationValue);
    }

    /**
     * Shows the address range being programmed and then delegates to WriteProgramQuiet. Example:
     * start 0, 2048 words and increment 1 give the range 0x0 to 0x7FF.
     */
    public void WriteProgram(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        long EndAddress = StartAddress + (NumWords * AddrInc - 1);
        displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_PROG_MEMORY, String.format("0x%x", StartAddress), String.format("0x%x", EndAddress));
        WriteProgramQuiet(StartAddress, NumWords, pBuffer, false);
    }

    /**
     * Programs NumWords words from pBuffer starting at StartAddress. One packet sets the address;
     * after that, each loop packet downloads as many whole write blocks as fit and runs the
     * program-write script once per block. NumWords must be a multiple of the write-block size,
     * and pBuffer gives each word as two little-endian bytes at a stride of BytesPerWord.
     */
    void WriteProgramQuiet(long StartAddress, int NumWords, byte[] pBuffer, boolean WritingCalMem) throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        int BytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        long CalMemAddress = dataBase.GetMemAddressStart(FWScript.MemType.MT_CALIBRATION.getValue());
        boolean CalMemPresent = dataBase.GetMemPresent(FWScript.MemType.MT_CALIBRATION.getValue());
        int MemEraseVal = dataBase.GetMemEraseVal(FWScript.MemType.MT_PROGRAM.getValue());
        int WriteBlockSize = dataBase.GetMemWriteBlockSize(FWScript.MemType.MT_PROGRAM.getValue());
        int TempWord = 0;
        long ForceDEStart = dataBase.GetForceDEAddr();
        int B1 = 0;
        int BuffOffset = 0;
        int ComOff = 0;

        long EndAddress = StartAddress + (NumWords * AddrInc - 1);
        int NumBytesPerBlock = WriteBlockSize * BytesPerWord;
        // 58 leaves room in the 64-byte WBuf for three header bytes and three script bytes.
        // Example: block size 4 with 2 bytes per word gives 8 bytes per block, so 7 blocks (28
        // words) fit in one packet.
        int NumBlocksPerTransmission = 58 / NumBytesPerBlock;
        int W = 0; // word
        int W2 = 0; // word
        byte[] WBuf = new byte[64];

        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteProgramQuiet", "pBuffer");
        }

        // Starts at or above a forced debug-exec start address skip range validation, as does the
        // ICD OSCCAL address; every other start is checked against program memory.
        if ((ForceDEStart != 0) && (StartAddress >= ForceDEStart)) {

        } else if (StartAddress != dataBase.GetICDOSCCALAddress()) {
            parent.getMemory(FWScript.MemType.MT_PROGRAM).ValidateWordAddress(StartAddress);
        }

        if (NumWords == 0) // this is a bogus operation, just return;
        {
            return;
        }

        // Only whole write blocks can be sent, so a partial block is rejected.
        if ((NumWords % WriteBlockSize) != 0) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteProgramQuiet", "NumWords");
        }

        // A block larger than 58 bytes can never fit in one packet.
        if (NumBlocksPerTransmission == 0) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0038_UNABLE_TO_FIT_BLOCK_IN_IO_BUFFER, FWScript.MemType.MT_PROGRAM.getValue(), "Write", NumBytesPerBlock);
        }

        // Need to set the address
        logger.log(Level.FINE, "     -- Set program address --");
        // The address goes out in its own packet before any data; the loop packets that follow
        // carry no address.
        ComOff = 0;
        ComOff = SetAddress(WBuf, ComOff, StartAddress);
        api.customAlgorithm(WBuf, ComOff, null);

        while (W < NumWords) {
            logger.log(Level.FINE, "     -- Write program memory (download to buffer 1st) --");
            ComOff = 0;
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
            // Placeholder for the download length, patched once the number of blocks in this
            // packet is known.
            WBuf[ComOff++] = (byte) 0;

            for (B1 = 0; (B1 < NumBlocksPerTransmission) && (W < NumWords); B1++) {
                for (W2 = 0; W2 < WriteBlockSize; W2++) {
                    // Builds the word from two bytes even when BytesPerWord is larger; only
                    // BuffOffset moves by BytesPerWord.
                    TempWord = (pBuffer[BuffOffset] & 0xff) + ((pBuffer[BuffOffset + 1] << 8) & 0xff00);
                    BuffOffset += BytesPerWord;
                    // Outgoing words are shifted left one bit: 0x3FFF goes out as 0x7FFE, bytes
                    // 0xFE then 0x7F.
                    TempWord <<= 1;
                    WBuf[ComOff++] = (byte) (TempWord & 0xff);
                    WBuf[ComOff++] = (byte) ((helper.unsignedShiftRight(TempWord, 8)) & 0xff);
                    W++;
                }
            }
            // Length = blocks in this packet times bytes per block; for example 7 × 8 = 56.
            WBuf[2] = (byte) (B1 * NumBytesPerBlock);

            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_PROG_MEM_WR);

            // The script runs once for each block downloaded in this packet.
            WBuf[ComOff++] = (byte) B1;

            // On the last packet of a write that ends at the calibration address, unless the
            // calibration word itself is being written, the final word is replaced by the shifted
            // erase value. This keeps caller data off the calibration location.
            if (CalMemPresent && (EndAddress == CalMemAddress) && (W >= NumWords) && (!WritingCalMem)) {
                MemEraseVal <<= 1;
                // ComOff-5 and ComOff-4 are the last word's two bytes, just before the three
                // script bytes.
                WBuf[ComOff - 5] = (byte) (MemEraseVal & 0xff);
                WBuf[ComOff - 4] = (byte) ((helper.unsignedShiftRight(MemEraseVal, 8)) & 0xff);
            }

            api.customAlgorithm(WBuf, ComOff, null);
        }

        ExitProgramMode(false);
    }

    /**
     * Validates and announces an EEPROM write, then hands the transfer to WriteEEPROMQuiet. The
     * checks match those in WriteProgramQuiet, except that the block size counts BytesPerWord+1
     * bytes per location.
     */
    void WriteEEPROM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        int BytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_EEPROM.getValue());
        int WriteBlockSize = dataBase.GetMemWriteBlockSize(FWScript.MemType.MT_EEPROM.getValue());

        long EndAddress = StartAddress + (NumWords * AddrInc - 1);
        // Example: 1 byte per word and a block size of 1 give 2 bytes per block, so 29 blocks fit
        // in one packet.
        int NumBytesPerBlock = WriteBlockSize * (BytesPerWord + 1);
        int NumBlocksPerTransmission = 58 / NumBytesPerBlock;

        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteEEPROM", "pBuffer");
        }
        parent.getMemory(FWScript.MemType.MT_EEPROM).ValidateWordAddress(StartAddress);

        if (NumWords == 0) // this is a bogus operation, just return;
        {
            return;
        }

        if ((NumWords % WriteBlockSize) != 0) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteEEPROM", "NumWords");
        }

        if (NumBlocksPerTransmission == 0) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0038_UNABLE_TO_FIT_BLOCK_IN_IO_BUFFER, FWScript.MemType.MT_EEPROM.getValue(), "Write", NumBytesPerBlock);
        }

        displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_EEPROM_MEMORY, String.format("0x%x", StartAddress), String.format("0x%x", EndAddress));
        WriteEEPROMQuiet(StartAddress, NumWords, pBuffer);
    }

    /**
     * Sends EEPROM data without checks or messages, so callers must already have validated the
     * arguments, as WriteEEPROM does. LVRowEraseTarget calls it directly with its own blank
     * buffer. The packet layout matches WriteProgramQuiet but uses the EEPROM write script.
     */
    void WriteEEPROMQuiet(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        int BytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_EEPROM.getValue());
        int WriteBlockSize = dataBase.GetMemWriteBlockSize(FWScript.MemType.MT_EEPROM.getValue());
        int TempWord = 0;
        int B1 = 0;
        int BuffOffset = 0;
        int ComOff = 0;

        long EndAddress = StartAddress + (NumWords * AddrInc - 1);
        int NumBytesPerBlock = WriteBlockSize * (BytesPerWord + 1);
        int NumBlocksPerTransmission = 58 / NumBytesPerBlock;
        int W = 0; // word
        int W2 = 0; // word
        byte[] WBuf = new byte[64];

        // Set the address
        logger.log(Level.FINE, "     -- Set EEPROM address --");
        ComOff = 0;
        ComOff = SetAddress(WBuf, ComOff, StartAddress);
        api.customAlgorithm(WBuf, ComOff, null);

        while (W < NumWords) {
            logger.log(Level.FINE, "     -- Write eeprom memory (download to buffer 1st) --");
            ComOff = 0;

            WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();

            WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
            WBuf[ComOff++] = (byte) 0;

            for (B1 = 0; (B1 < NumBlocksPerTransmission) && (W < NumWords); B1++) {
                for (W2 = 0; W2 < WriteBlockSize; W2++) {

                    // Only one byte is taken per location and shifted left one bit into a two-byte
                    // word. Example: 0xA5 goes out as 0x014A, bytes 0x4A then 0x01.
                    TempWord = 0xff & pBuffer[BuffOffset];
                    BuffOffset += BytesPerWord;
                    TempWord <<= 1;
                    WBuf[ComOff++] = (byte) (TempWord & 0xff);
                    WBuf[ComOff++] = (byte) ((helper.unsignedShiftRight(TempWord, 8)) & 0xff);
                    W++;
                }
            }

            // Patches the download length now that the block count for this packet is known.
            WBuf[2] = (byte) (B1 * NumBytesPerBlock);
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_EEDATA_MEM_WR);

            WBuf[ComOff++] = (byte) B1;
            api.customAlgorithm(WBuf, ComOff, null);
        }
        ExitProgramMode(false);
    }

    /**
     * Announces and writes configuration words, keeping the target's current bandgap bits.
     */
    public void WriteConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_CONFIG_MEMORY);
        WriteConfigurationQuiet(StartAddress, NumWords, pBuffer, false);
    }

    /**
     * Writes all configuration words in a single packet: enter program mode, set address 0,
     * download NumWords×2 bytes, run the config-write script once and exit program mode, then wait
     * 50 ms. StartAddress is used only for validation. With WritingBG false and a bandgap present,
     * the live bandgap bits are read first and kept in each word.
     */
    void WriteConfigurationQuiet(long StartAddress, int NumWords, byte[] pBuffer, boolean WritingBG) throws PKException {
        int BGMask = dataBase.GetBandgapMask();
        boolean BGPresent = dataBase.GetBandgapPresent();
        int ComOff = 0;
        byte[] WBuf = new byte[64];
        int TempWord = 0;
        int I = 0; // word

        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteConfigurationQuiet", "pBuffer");
        }
        parent.getMemory(FWScript.MemType.MT_CONFIGURATION).ValidateWordAddress(StartAddress);

        if (NumWords == 0) // this is a bogus operation, just return;
        {
            return;
        }

        // SaveBandgapBits sends its own read packet, so it runs before this write packet is built.
        if (BGPresent && !WritingBG) {
            SaveBandgapBits();
        }

        logger.log(Level.FINE, "     -- Programming Config --");
        ComOff = 0;

        ComOff = EnterProgramMode(WBuf, ComOff, false);

        // Address 0 is loaded regardless of StartAddress.
        ComOff = SetAddress(WBuf, ComOff, 0);

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
        // The 64-byte WBuf must hold the program-mode, address, download and script bytes plus two
        // bytes per word, which limits NumWords.
        WBuf[ComOff++] = (byte) (NumWords * 2);

        for (I = 0; I < NumWords; I++) {

            TempWord = ((pBuffer[I * 2]) & 0xff)
                    | (((pBuffer[I * 2 + 1]) & 0xff) << 8);
            TempWord <<= 1;
            // Undoes the shift, replaces the bandgap bits with the saved ones and shifts again.
            // Example: 0x3FFF with mask 0x3000 and saved value 0x1000 ends as 0x1FFF and is sent
            // as 0x3FFE.
            if (BGPresent && !WritingBG) {
                TempWord = (helper.unsignedShiftRight(TempWord, 1));
                TempWord &= ~BGMask;
                TempWord |= m_SavedBandgapValue;
                TempWord <<= 1;
            }

            WBuf[ComOff++] = (byte) (TempWord & 0xff);
            WBuf[ComOff++] = (byte) ((helper.unsignedShiftRight(TempWord, 8)) & 0xff);
        }

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_CONFIG_MEM_WR);

        WBuf[ComOff++] = (byte) 1;

        ComOff = ExitProgramMode(WBuf, ComOff, false);

        api.customAlgorithm(WBuf, ComOff, null);

        // Pauses 50 ms after the write before any following command.
        helper.sleep(50);
    }

    /**
     * Writes four user-ID words in one packet that also enters program mode, then exits program
     * mode in a separate call. StartAddress is not used, and NumWords only guards the empty case.
     * pBuffer needs at least 7 bytes, and only the low byte of each two-byte word is sent.
     */
    public void WriteUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int ComOff = 0;
        byte[] WBuf = new byte[64];
        int TempWord = 0;
        int I = 0; // word

        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteUserID", "pBuffer");
        }

        if (NumWords == 0) // this is a bogus operation, just return;
        {
            return;
        }

        displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_USERID_MEMORY);
        logger.log(Level.FINE, "     -- Program UserID --");
        ComOff = 0;
        ComOff = EnterProgramMode(WBuf, ComOff, false);
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
        // Eight bytes: four words of two bytes each.
        WBuf[ComOff++] = (byte) 8;

        for (I = 0; I < 4; I++) {

            TempWord = (pBuffer[2 * I] & 0xff) << 1;
            WBuf[ComOff++] = (byte) (TempWord & 0xff);
            WBuf[ComOff++] = (byte) ((helper.unsignedShiftRight(TempWord, 8)) & 0xff);

        }

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_USERID_MEM_WR);

        WBuf[ComOff++] = (byte) 1;
        api.customAlgorithm(WBuf, ComOff, null);

        ExitProgramMode(false);
    }

    /**
     * Builds the debug-executive image and programs it at the top of program memory, or at the
     * forced start address if one is set. The image is pre-filled with the erase value, so words
     * past the loaded data are programmed blank.
     */
    public void WriteDebugExec() throws PKException {
        dataBase.GetDebugExecFilename();
        int DEMemBytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        long DEMemEndAddress = dataBase.GetMemAddressEnd(FWScript.MemType.MT_PROGRAM.getValue());
        int DEMemEraseVal = dataBase.GetMemEraseVal(FWScript.MemType.MT_PROGRAM.getValue());
        int DESize = dataBase.GetDebugExecSize();
        int NumWords = DESize / DEMemBytesPerWord;
        int W = 0; // word
        int W2 = 0; // word
        long ForceDEStart = dataBase.GetForceDEAddr();

        m_pDebugExecBuffer = new byte[DESize];
        // The fill writes two bytes per word, so it covers the whole buffer when BytesPerWord is
        // 2.
        for (W = 0; W < NumWords; W++) {
            m_pDebugExecBuffer[W * 2] = (byte) (DEMemEraseVal % 256);

            m_pDebugExecBuffer[W * 2 + 1] = (byte) (DEMemEraseVal / 256);
        }

        byte[] debugExecFromTemBuffer = hexLoader.readDebugExec();
        // An image larger than the database size is rejected before copying.
        if (debugExecFromTemBuffer.length > DESize) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, "ProgContMidrange::WriteDebugExec, debug exec, unexepected size");
        }
        System.arraycopy(debugExecFromTemBuffer, 0, m_pDebugExecBuffer, 0, debugExecFromTemBuffer.length);

        // Start = end − words + 1. Example: end 0x7FF and 512 bytes at 2 per word give 0x7FF − 256
        // + 1 = 0x700.
        long DEStartAddress = DEMemEndAddress - DESize / DEMemBytesPerWord + 1;

        if (ForceDEStart != 0) {
            DEStartAddress = ForceDEStart;
        }

        displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_DEBUG_EXECUTIVE, String.format("0x%x", DEStartAddress), String.format("0x%x", DEMemEndAddress));
        // Uses the quiet path, whose address check is skipped at or above a forced start.
        WriteProgramQuiet(DEStartAddress, NumWords, m_pDebugExecBuffer, false);
    }

    /**
     * Reads the debug executive back from its start address and compares words from the target
     * with m_pDebugExecBuffer after masking both with the program word mask. A difference throws
     * with its address, expected value and read value. WriteDebugExec must have run on this
     * instance first.
     */
    public void VerifyDebugExec() throws PKException {
        int B1 = 0;
        int DEMemAddressInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        int DEMemBytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        long DEMemEndAddress = dataBase.GetMemAddressEnd(FWScript.MemType.MT_PROGRAM.getValue());
        int DESize = dataBase.GetDebugExecSize();
        int DEWordMask = dataBase.GetMemWordMask(FWScript.MemType.MT_PROGRAM.getValue());
        long ForceDEStart = dataBase.GetForceDEAddr();

        int NumWords = DESize / DEMemBytesPerWord;
        int W = 0; // W incrementing by 32 at a time, word
        int W2 = 0; // word
        // Buf holds 4096 bytes, enough for 2048 two-byte words from ReadProgram, so the debug
        // executive must not exceed 2048 words.
        byte[] Buf = new byte[4096];
        int WordInTarg = 0;
        int WordInBuf = 0;

        if (m_pDebugExecBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "VerifyDebugExec", "m_pDebugExecBuffer");
        }

        // Same start-address rule as WriteDebugExec, so both methods address the same block.
        long DEStartAddress = DEMemEndAddress - DESize / DEMemBytesPerWord + 1;

        if (ForceDEStart != 0) {
            DEStartAddress = ForceDEStart;
        }

        displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_DEBUG_EXECUTIVE, String.format("%x", DEStartAddress), String.format("%x", DEMemEndAddress));

        ReadProgram(DEStartAddress, NumWords, Buf);
        for (W = 0; W < NumWords; W += 32) {
            WordInTarg = (Buf[W * 2 + 1] & 0xff) * 256
                    + (Buf[W * 2] & 0xff);
            WordInBuf = (m_pDebugExecBuffer[W * 2 + 1] & 0xff) * 256
                    + (m_pDebugExecBuffer[W * 2] & 0xff);
            WordInTarg &= DEWordMask;
            WordInBuf &= DEWordMask;

            if (WordInTarg != WordInBuf) {
                // Address of the differing word = start + W × address increment.
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0027_FAILED_VERIFY, String.format("0x%x", DEStartAddress + (W * DEMemAddressInc)), String.format("0x%x", WordInBuf), String.format("0x%x", WordInTarg));
            }
        }
    }

    /**
     * Writes a two-word debug vector: a jump built from the debug-executive start address,
     * followed by 0x3FFF. One packet sets address 0, downloads both words, runs the vector-write
     * script once and exits program mode.
     */
    public void WriteDebugVector() throws PKException {
        int ComOff = 0;
        int DEMemBytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        long DEMemEndAddress = dataBase.GetMemAddressEnd(FWScript.MemType.MT_PROGRAM.getValue());
        int DESize = dataBase.GetDebugExecSize();
        long ForceDEStart = dataBase.GetForceDEAddr();
        byte[] WBuf = new byte[64];

        displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_DEBUG_VECTOR);
        logger.log(Level.FINE, "     -- Programming DEVector --");

        long DEStartAddress = DEMemEndAddress - DESize / DEMemBytesPerWord + 1;
        if (ForceDEStart != 0) {
            DEStartAddress = ForceDEStart;
        }
        // assuming address <= 2k
        int VectorInstruction = 0x2800 | ((int) DEStartAddress & 0x7ff);

        // Example: start 0x700 gives 0x2800 | 0x700 = 0x2F00, which is shifted to 0x5E00 and sent
        // as 0x00 then 0x5E.
        VectorInstruction <<= 1;
        // Need to set the address
        ComOff = 0;
        // Address 0 is set in the same packet, ahead of the vector data.
        ComOff = SetAddress(WBuf, ComOff, 0);

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
        WBuf[ComOff++] = (byte) 4;

        WBuf[ComOff++] = (byte) (VectorInstruction % 256);
        WBuf[ComOff++] = (byte) (VectorInstruction / 256);

        // 0xFE and 0x7F form 0x7FFE, which is the word 0x3FFF in the same shifted encoding.
        WBuf[ComOff++] = -2;
        WBuf[ComOff++] = 127;

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_VECTOR_MEM_WR);

        WBuf[ComOff++] = 1;
        ComOff = ExitProgramMode(WBuf, ComOff, false);
        api.customAlgorithm(WBuf, ComOff, null);
    }

    /**
     * Reads the debug vector back and compares its first word, masked, with the jump that
     * WriteDebugVector builds; a difference throws with the expected and read values.
     */
    public void VerifyDebugVector() throws PKException {
        int ComOff = 0;
        int DEMemBytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        long DEMemEndAddress = dataBase.GetMemAddressEnd(FWScript.MemType.MT_PROGRAM.getValue());
        int DESize = dataBase.GetDebugExecSize();
        int DEWordMask = dataBase.GetMemWordMask(FWScript.MemType.MT_PROGRAM.getValue());
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];
        long ForceDEStart = dataBase.GetForceDEAddr();

        displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_DEBUG_VECTOR);

        long DEStartAddress = DEMemEndAddress - DESize / DEMemBytesPerWord + 1;
        if (ForceDEStart != 0) {
            DEStartAddress = ForceDEStart;
        }
        // assuming address <= 2k
        int VectorInstruction = 0x2800 | ((int) DEStartAddress & 0x7ff);

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_VECTOR_MEM_RD);

        // Four bytes are requested, the two vector words.
        WBuf[ComOff++] = 4;
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();

        ComOff = ExitProgramMode(WBuf, ComOff, false);
        api.customAlgorithm(WBuf, ComOff, RBuf);
        // RBuf[0] is the upload length, so the first word sits in RBuf[1] and RBuf[2]; shifting
        // right one bit undoes the outgoing encoding.
        int TargWord = helper.unsignedShiftRight((RBuf[1] & 0xff) | ((RBuf[2] & 0xff) << 8), 1);
        // The expected value is compared unshifted, while the copy that was written was shifted.
        VectorInstruction &= DEWordMask;
        TargWord &= DEWordMask;

        if (VectorInstruction != TargWord) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0027_FAILED_VERIFY, "0x2004", String.format("0x%x", VectorInstruction), String.format("0x%x", TargWord));
        }

    }

    /**
     * Announces a blank check over the computed range, then reads through ReadProgram.
     */
    public void ReadForBlankCheckProgram(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        long EndAddress = StartAddress + (NumWords * AddrInc - 1);

        displayer.display(Displayer.DisplayMessage.IDS_STR_BLANK_CHECKING_PROG_MEMORY, String.format("%x", StartAddress), String.format("%x", EndAddress));
        ReadProgram(StartAddress, NumWords, pBuffer);
    }

    /**
     * Announces verification over the computed range, then reads through ReadProgram.
     */
    public void ReadForVerifyProgram(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        long EndAddress = StartAddress + (NumWords * AddrInc - 1);

        displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_PROG_MEMORY, String.format("0x%x", StartAddress), String.format("0x%x", EndAddress));
        ReadProgram(StartAddress, NumWords, pBuffer);
    }

    /**
     * Reads NumWords program words into pBuffer as two bytes each, low byte first, with the high
     * byte limited to six bits; pBuffer needs at least 2×NumWords bytes. After one address packet,
     * each loop step runs the read script twice and takes two 64-byte replies of 32 words each, so
     * one step covers 64 words.
     */
    public void ReadProgram(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        long ForceDEStart = dataBase.GetForceDEAddr();
        int BufOff = 0;
        int ComOff = 0;
        int NumWordsRead = 0;
        int TempWord = 0;
        int W = 0; // word
        int I = 0; // a byte or word depending on the location
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];

        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ReadProgram", "pBuffer");
        }

        // Uses the same validation exemptions as WriteProgramQuiet.
        if ((ForceDEStart != 0) && (StartAddress >= ForceDEStart)) {

        } else if (StartAddress != dataBase.GetICDOSCCALAddress()) {
            parent.getMemory(FWScript.MemType.MT_PROGRAM).ValidateWordAddress(StartAddress);
        }

        if (NumWords == 0) // this is a bogus operation, just return;
        {
            return;
        }

        // Need to set the address
        logger.log(Level.FINE, "     -- Set program address --");
        ComOff = 0;
        ComOff = SetAddress(WBuf, ComOff, StartAddress);
        api.customAlgorithm(WBuf, ComOff, null);

        for (; W < NumWords; W += 64) {
            ComOff = 0;

            logger.log(Level.FINE, "     -- Read 64 program words --");

            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_PROG_MEM_RD);
            // Two script runs fill the two uploads requested by the next two command bytes.
            WBuf[ComOff++] = (byte) 2;

            // These uploads carry no length byte, so word data starts at RBuf[0].
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();

            api.customAlgorithm(WBuf, ComOff, RBuf);

            for (I = 0; I < 32; I++) {
                // Example: bytes 0xFE and 0x7F give 0x7FFE, which shifted right is 0x3FFF, stored
                // as 0xFF then 0x3F.
                TempWord = helper.unsignedShiftRight((RBuf[2 * I] & 0xff) | ((RBuf[2 * I + 1] & 0xff) << 8), 1) & 0x3fff;

                pBuffer[BufOff++] = (byte) (TempWord % 256);
                pBuffer[BufOff++] = (byte) ((helper.unsignedShiftRight(TempWord, 8))
                        & 0x3f);

                // Stops in the middle of a reply once NumWords are stored; the rest of that reply
                // is dropped.
                if (++NumWordsRead >= NumWords) {
                    break;
                }
            }

            // The second reply is read before the completion check, so it is taken off the link
            // even when no more words are needed.
            api.getCom().read(RBuf);

            if ((NumWordsRead >= NumWords)) {
                break;
            }

            for (I = 0; I < 32; I++) {

                TempWord = helper.unsignedShiftRight((RBuf[2 * I] & 0xff)
                        | ((RBuf[2 * I + 1] & 0xff) << 8), 1) & 0x3fff;

                pBuffer[BufOff++] = (byte) (TempWord % 256);
                pBuffer[BufOff++] = (byte) ((helper.unsignedShiftRight(TempWord, 8)) & 0x3f);
                if (++NumWordsRead >= NumWords) {
                    break;
                }
            }
        }

        ExitProgramMode(false);
    }

    /**
     * Reads EEPROM the same way as ReadProgram but with the EEPROM read script, storing one byte
     * per location, so pBuffer needs NumWords bytes.
     */
    public void ReadEEPROM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_EEPROM.getValue());
        long EEDataAddress = dataBase.GetMemAddressStart(FWScript.MemType.MT_EEPROM.getValue());
        int ReadBlockSize = dataBase.GetMemReadBlockSize(FWScript.MemType.MT_EEPROM.getValue());
        int BufOff = 0;
        int ComOff = 0;
        int NumWordsRead = 0;
        int TempWord = 0;
        int W = 0; // word
        int I = 0; // a byte or word depending on the location
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];

        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ReadEEPROM", "pBuffer");
        }
        parent.getMemory(FWScript.MemType.MT_EEPROM).ValidateWordAddress(StartAddress);

        if (NumWords == 0) // this is a bogus operation, just return;
        {
            return;
        }
        // Set the address here for reading
        logger.log(Level.FINE, "     -- Set eedata address --");
        ComOff = 0;
        ComOff = SetAddress(WBuf, ComOff, StartAddress);
        api.customAlgorithm(WBuf, ComOff, null);

        for (; W < NumWords; W += 64) {
            ComOff = 0;

            logger.log(Level.FINE, "     -- Read 64 eedata words --");

            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_EEDATA_MEM_RD);
            WBuf[ComOff++] = (byte) 2;

            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();

            api.customAlgorithm(WBuf, ComOff, RBuf);

            for (I = 0; I < 32; I++) {

                TempWord = helper.unsignedShiftRight((RBuf[2 * I] & 0xff)
                        | ((RBuf[2 * I + 1] & 0xff) << 8), 1);
                // Only the low byte of the unshifted word is kept. Example: 0x4A and 0x01 give
                // 0x014A, which shifts to 0xA5.
                pBuffer[BufOff++] = (byte) (TempWord & 0xff);

                if (++NumWordsRead >= NumWords) {
                    break;
                }
            }

            // The second reply is drained before the completion check, as in ReadProgram.
            api.getCom().read(RBuf);

            if ((NumWordsRead >= NumWords)) {
                break;
            }

            for (I = 0; I < 32; I++) {

                TempWord = helper.unsignedShiftRight((RBuf[2 * I] & 0xff)
                        | ((RBuf[2 * I + 1] & 0xff) << 8), 1);
                pBuffer[BufOff++] = (byte) (TempWord & 0xff);

                if (++NumWordsRead >= NumWords) {
                    break;
                }
            }
        }

        ExitProgramMode(false);
    }

    /**
     * Announces a blank check without an address range and reads through ReadEEPROM.
     */
    void ReadForBlankCheckEEPROM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_EEPROM.getValue());
        long EndAddress = StartAddress + (NumWords * AddrInc - 1);

        displayer.display(Displayer.DisplayMessage.IDS_STR_BLANK_CHECKING_EEPROM_MEMORY);
        ReadEEPROM(StartAddress, NumWords, pBuffer);
    }

    /**
     * Announces verification with the computed range, then reads through ReadEEPROM.
     */
    public void ReadForVerifyEEPROM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_EEPROM.getValue());
        long EndAddress = StartAddress + (NumWords * AddrInc - 1);

        displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_EEPROM_MEMORY, String.format("0x%x", StartAddress), String.format("0x%x", EndAddress));
        ReadEEPROM(StartAddress, NumWords, pBuffer);
    }

    /**
     * Announces a user-ID blank check and reads through ReadUserID.
     */
    public void ReadForBlankCheckUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        displayer.display(Displayer.DisplayMessage.IDS_STR_BLANK_CHECKING_USERID_MEMORY);
        ReadUserID(StartAddress, NumWords, pBuffer);
    }

    /**
     * Announces a configuration blank check and reads through ReadConfiguration.
     */
    public void ReadForBlankCheckConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        displayer.display(Displayer.DisplayMessage.IDS_STR_BLANK_CHECKING_CONFIGURATION_MEMORY);
        ReadConfiguration(StartAddress, NumWords, pBuffer);
    }

    /**
     * Announces user-ID verification and reads through ReadUserID.
     */
    public void ReadForVerifyUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_USERID_MEMORY);
        ReadUserID(StartAddress, NumWords, pBuffer);
    }

    /**
     * Reads the user-ID words in one packet that also enters program mode, then exits program mode
     * in a separate call. Four words are read whatever nonzero NumWords is given, so pBuffer must
     * hold 8 bytes.
     */
    public void ReadUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int ComOff = 0;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];
        int TempWord = 0;
        int I = 0; // word

        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ReadUserID", "pBuffer");
        }
        parent.getMemory(FWScript.MemType.MT_USER_ID).ValidateWordAddress(StartAddress);

        if (NumWords == 0) // this is a bogus operation, just return;
        {
            return;
        }

        logger.log(Level.FINE, "     -- Read UserID --");
        ComOff = 0;
        ComOff = EnterProgramMode(WBuf, ComOff, false);

        // Read the UserID
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_USERID_MEM_RD);
        WBuf[ComOff++] = (byte) 1;

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();

        api.customAlgorithm(WBuf, ComOff, RBuf);
        for (I = 0; I < 4; I++) {
            // Skips RBuf[0], the upload length, and undoes the one-bit shift on each word.
            TempWord = helper.unsignedShiftRight((RBuf[2 * I + 1] & 0xff)
                    | ((RBuf[2 * I + 2] & 0xff) << 8), 1);
            pBuffer[2 * I] = (byte) (TempWord & 0xff);
            pBuffer[2 * I + 1] = (byte) ((helper.unsignedShiftRight(TempWord, 8))
                    & 0xff);
        }
        ExitProgramMode(false);
    }

    /**
     * Announces configuration verification and reads through ReadConfiguration.
     */
    public void ReadForVerifyConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_CONFIGURATION_MEMORY);
        ReadConfiguration(StartAddress, NumWords, pBuffer);
    }

    /**
     * Reads NumWords configuration words in one packet that includes program-mode entry and exit.
     * Each word is stored as two bytes with the high byte limited to six bits. pBuffer needs
     * 2×NumWords bytes, and NumWords can be at most 31 so that the reply (one length byte plus two
     * per word) fits in RBuf.
     */
    public void ReadConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int ComOff = 0;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];
        int TempWord = 0;

        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ReadConfiguration", "pBuffer");
        }
        parent.getMemory(FWScript.MemType.MT_CONFIGURATION).ValidateWordAddress(StartAddress);

        if (NumWords == 0) // this is a bogus operation, just return;
        {
            return;
        }

        ComOff = 0;
        ComOff = EnterProgramMode(WBuf, ComOff, false);

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_CONFIG_MEM_RD);

        // The count is in bytes, two per word.
        WBuf[ComOff++] = (byte) (NumWords * 2);
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();

        ComOff = ExitProgramMode(WBuf, ComOff, false);
        api.customAlgorithm(WBuf, ComOff, RBuf);

        for (int I = 0; I < NumWords; I++) {
            // Example: RBuf[1]=0xFE and RBuf[2]=0x7F give 0x3FFF, stored as 0xFF then 0x3F.
            TempWord = helper.unsignedShiftRight((RBuf[2 * I + 1] & 0xff)
                    | ((RBuf[2 * I + 2] & 0xff) << 8), 1);
            pBuffer[2 * I] = (byte) (TempWord & 0xff);
            pBuffer[2 * I + 1] = (byte) ((helper.unsignedShiftRight(TempWord, 8))
                    & 0x3f);
        }

    }

    /**
     * Appends nine bytes at Offset that load a 24-bit address and run the address-set script once,
     * then returns the offset after them so callers can keep appending. Example: 0x2007 becomes
     * 0x07, 0x20, 0x00. pBuffer needs nine free bytes from Offset.
     */
    public int SetAddress(byte[] pBuffer, int Offset, long Address) throws PKException {
        pBuffer[Offset++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();

        pBuffer[Offset++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
        pBuffer[Offset++] = (byte) 3;

        pBuffer[Offset++] = (byte) (Address % 256);
        // The cast to int keeps the low 32 bits before shifting, which covers the three address
        // bytes sent.
        pBuffer[Offset++] = (byte) ((helper.unsignedShiftRight((int) Address, 8) % 256));
        pBuffer[Offset++] = (byte) ((helper.unsignedShiftRight((int) Address, 16) % 256));

        pBuffer[Offset++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        pBuffer[Offset++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_PROG_MEM_ADDR_SET);
        pBuffer[Offset++] = (byte) 1;

        return Offset;
    }

    /**
     * When a row-erase script exists, saves word 0 of the program image, replaces it with the GOTO
     * and marks it modified. The post-program hook or the exception cleanup must then restore it.
     * Without a row-erase script the image is left unchanged.
     */
    public void DebuggerPreProgramProcessing() throws PKException {
        // GOTO 0 -> 0x2800
        int OPCODE_GOTO_0 = 0x2800;
        PKMemory pProgMem;

        pProgMem  = parent.getMemory(FWScript.MemType.MT_PROGRAM);
        if (commonController.getScriptLocation(FWScript.ScriptID.SID_ROW_ERASE) != FWScript.ScriptID.SID_NONE.getValue()) {
            m_Addr0Word = pProgMem.GetWord(0);
            m_Addr0WordModified = true;

            pProgMem.SetWord(0, OPCODE_GOTO_0);
        }
    }    
    
    /**
     * Runs after programming. If debug mode cannot be entered, it shows the error, restores word 0
     * of the image and shows the ICD-header message when the part uses one. Otherwise it moves the
     * breakpoint to 0, reprograms row 0 with the original word 0 when row erase is available,
     * enters debug mode again, puts the breakpoint back and reports the debug-executive version.
     */
    public void DebuggerPostProgramProcessing() throws PKException {
        PKMemory pProgMem;
        pProgMem = parent.getMemory(FWScript.MemType.MT_PROGRAM);

        DbgCont pDBGCont = parent.GetDbgCont();
        int ComOff = 0;
        boolean PrevAssumeDebugState = false;
        int RowEraseSize = dataBase.GetRowEraseSize();
        byte[] TempProgMemBuf = null;
        byte[] WBuf = new byte[64];
 
        // Failure here does not throw; the message is only displayed.
        if (!parent.GetDbgCont().EnterDebugMode(false)) {
            PKException ex = new PKException(PKException.PKExceptionType.IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE);
            displayer.display(ex.getMessage());

            if (m_Addr0WordModified) {
                pProgMem.SetWord(0, m_Addr0Word);

                // we don't need to do this again
                m_Addr0WordModified = false;
            }

            if (dataBase.UsesICDHeader()) {
                displayer.display(Displayer.DisplayMessage.IDS_STR_ICD_HEADER_REQUIRED);
            }
        } else {
            // Two bytes per word for the copy of row 0, matching the two bytes WriteProgramQuiet
            // reads per word.
            TempProgMemBuf = new byte[RowEraseSize * 2];

            // set the breakpoint to 0 temporarily
            logger.log(Level.FINE, "     -- Temporarily set BP to 0 --");

            // Kept so that the breakpoint can be put back after row 0 is rewritten.
            long SavedBPAddress = pDBGCont.GetBreakpoint();

            // The assumed-debug flag is forced true only around SetBreakpoint and then set back to
            // its earlier value, so callers see it unchanged.
            PrevAssumeDebugState = pDBGCont.GetAssumeInDebugMode();
            if (!PrevAssumeDebugState) {
                pDBGCont.AssumeInDebugMode(true);
            }

            pDBGCont.SetBreakpoint(0);

            pDBGCont.AssumeInDebugMode(PrevAssumeDebugState);

            // Runs under the same row-erase test as DebuggerPreProgramProcessing, the only case in
            // which word 0 was replaced.
            if (commonController.getScriptLocation(FWScript.ScriptID.SID_ROW_ERASE) != FWScript.ScriptID.SID_NONE.getValue()) {
                // Reprogram row 0

                pProgMem.SetWord(0, m_Addr0Word);

                //we don't need to do this again
                m_Addr0WordModified = false;

                // Copies the first RowEraseSize words of the image, which now hold the original
                // word 0, low byte first.
                for (int I = 0; I < RowEraseSize; I++) {
                    int TempWord = pProgMem.GetWord(I);
                    TempProgMemBuf[I * 2] = (byte) (TempWord & 0xff);
                    TempProgMemBuf[I * 2 + 1] = (byte) ((helper.unsignedShiftRight(TempWord, 8)) & 0xff);
                }

                logger.log(Level.FINE, "     -- Erase row 0 --");
                // Erase packet: enter program mode, set address 0 and run the row-erase script
                // once for one row.
                ComOff = EnterProgramMode(WBuf, ComOff, true);

                ComOff = SetAddress(WBuf, ComOff, 0);

                WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
                WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_ROW_ERASE);

                WBuf[ComOff++] = (byte) 1;
                api.customAlgorithm(WBuf, ComOff, null);

                logger.log(Level.FINE, "     -- Reprogram row 0 --");
                // Rewrites the erased row from the copy; WriteProgramQuiet sends its own address
                // packet starting at 0.
                WriteProgramQuiet(0, RowEraseSize, TempProgMemBuf, false);

                ExitProgramMode(true);
            }
                // Debug mode is entered again after reprogramming; a failure is shown, but the
                // breakpoint restore still runs.
                if (!pDBGCont.EnterDebugMode(false)) {
                    PKException ex = new PKException(PKException.PKExceptionType.IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE);
                    displayer.display(ex.getMessage());
                }

                // restore the Breakpoint
                logger.log(Level.FINE, "     -- Restore the original BP --");
                PrevAssumeDebugState = pDBGCont.GetAssumeInDebugMode();
                if (!PrevAssumeDebugState) {
                    pDBGCont.AssumeInDebugMode(true);
                }

                pDBGCont.SetBreakpoint(SavedBPAddress);
                pDBGCont.AssumeInDebugMode(PrevAssumeDebugState);

                String VerStr = api.getDEVersion().getStr();

                displayer.display(Displayer.DisplayMessage.IDS_STR_DEBUG_MODE_ENTERED, VerStr);
        }
    }

    /**
     * Restores word 0 of the program image when an exception interrupted the sequence after
     * DebuggerPreProgramProcessing; the flag makes a second call do nothing.
     */
    public void DebuggerPostProgramExceptionHappenedNowCleanUp() throws PKException {
        if (m_Addr0WordModified) {
            PKMemory pProgMem = parent.getMemory(FWScript.MemType.MT_PROGRAM);
            pProgMem.SetWord(0, m_Addr0Word);
            m_Addr0WordModified = false;
        }
    }    
}

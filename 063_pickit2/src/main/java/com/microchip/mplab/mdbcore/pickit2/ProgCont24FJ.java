/*
 * Drives a PICkit 2 style programmer for 16-bit devices by filling 64-byte command buffers (WBuf)
 * and sending each with api.customAlgorithm. Each memory operation follows the same order: enter
 * program mode, load an address with SetAddressForScript, run the read or write script for that
 * memory, then leave program mode. Reads collect two 64-byte upload reports per script run, and
 * writes download data packets before running the write script. Device facts such as block sizes,
 * erase values and address steps come from dataBase. WriteDebugExec fills m_pDebugExecBuffer, and
 * VerifyDebugExec compares against it, so the write must come first on the same instance.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.mdbcore.debugger.Debugger;

import java.util.logging.Level;

/**
 * Programming controller for the 16-bit cores (PIC24FJ, and the base of the PIC24H/dsPIC33F,
 * PIC24F KA and dsPIC30F controllers). Program memory words travel as 3 bytes on the wire and as 4
 * bytes (the fourth always 0) in the MPLAB buffers; addresses are set by downloading 3 address
 * bytes, low byte first, to the script that loads them.
 */
class ProgCont24FJ extends ProgCont {

    // Debug executive image as written by WriteDebugExec, 4 bytes per word; VerifyDebugExec
    // compares against it.
    byte[] m_pDebugExecBuffer;

    // The debug vector (two instruction words, 4 bytes each) written at DEBUG_VECTOR_ADDRESS.
    static final byte[] DEBUG_VECTOR = {(byte) 0x80, 0x00, 0x04, 0x00, (byte) 0x80, 0x00, 0x00, 0x00};
    static final long DEBUG_VECTOR_ADDRESS = 0x800000L;
    /**
     * ReadProgram and WriteProgramQuiet skip word address validation for any address at or above
     * DEBUG_VECTOR_ADDRESS, so both debug addresses pass straight to the scripts.
     */
    static final long DEBUG_EXEC_ADDRESS = 0x800080L;
    // Bytes a single download packet carries.
    static final int MAX_DOWNLOAD_BYTES = 61;

    /**
     * The debug executive buffer stays null until WriteDebugExec runs; VerifyDebugExec throws
     * while it is null.
     */
    public ProgCont24FJ() {
        m_pDebugExecBuffer = null;
    }

    /**
     * Compares the device ID with the data base entry. A masked match reports the part and its
     * revision. A mismatch throws unless ContinueOnMistmachedID returns true, in which case it
     * only warns. Both non-throwing paths end with CheckVDDVPPErrors.
     */
    @Override
    public void ValidateDeviceID() throws PKException {
        byte[] DevIDBuf = new byte[2];
        int ExpDevID;
        int DevIDMask;
        int RevMask;
        String ProcName;
        String RevStr;
        int ForceDevID = dataBase.GetForceDevID();

        // Devices without device ID memory get only the voltage error check and no ID read.
        if (!dataBase.GetMemPresent(FWScript.MemType.MT_DEVICE_ID.getValue())) {
            CheckVDDVPPErrors();
            return;
        }

        ExpDevID = dataBase.GetDeviceID();
        DevIDMask = dataBase.GetDeviceIDMask();
        RevMask = dataBase.GetRevMask();
        ProcName = dataBase.GetProcessorName();

        // The forced ID overrides the data base ID only on a debugger connection and only when it
        // is nonzero.
        if (parent.getConnectionType().equals(Debugger.CONNECTION_TYPE.DEBUGGER) && ForceDevID != 0) {
            ExpDevID = ForceDevID;
        }

        // DevIDBuf starts zeroed, so a reply too short for ReadDeviceID to copy leaves DevID at 0.
        ReadDeviceID(DevIDBuf);
        // The ID arrives low byte first. For example, bytes {0x05, 0x42} give DevID 0x4205.
        int DevID = ((DevIDBuf[1] & 0xFF) << 8) | (DevIDBuf[0] & 0xFF);

        // Only the bits in DevIDMask are compared. The revision lookup uses the full DevID, and
        // when no revision string exists, the value shown is DevID masked with RevMask.
        if ((DevID & DevIDMask) == ExpDevID) {
            RevStr = dataBase.GetRevisionStr(DevID);
            if ((RevStr == null) || (RevStr.length() == 0)) {
                displayer.display(Displayer.DisplayMessage.IDS_STR_DEVICE_FOUND_NO_REV, ProcName, String.format("0x%x", DevID & RevMask));
            } else {
                displayer.display(Displayer.DisplayMessage.IDS_STR_DEVICE_FOUND, ProcName, RevStr);
            }
        } else if (!ContinueOnMistmachedID(ExpDevID, (DevID & DevIDMask))) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0103_DEVID_MISMATCH, ProcName,
                    String.format("0x%x", ExpDevID), String.format("0x%x", DevID & DevIDMask));
        } else {
            displayer.display(Displayer.DisplayMessage.IDS_STR_PKWARN0003_DEVID_MISMATCH, ProcName,
                    String.format("0x%x", ExpDevID), String.format("0x%x", DevID & DevIDMask));
        }
        CheckVDDVPPErrors();
    }

    /**
     * Runs the device ID script; the reply is a length byte followed by the ID, low byte first. A
     * reply of another length leaves pBuffer unchanged.
     */
    @Override
    public void ReadDeviceID(byte[] pBuffer) throws PKException {
        int ComOff = 0;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];

        // The upload buffer is cleared first, so the length byte uploaded later counts only this
        // script's output.
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
        ComOff = EnterProgramMode(WBuf, ComOff, false);
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_READ_DEV_ID);
        WBuf[ComOff++] = 1;
        // Program mode is left in the same packet, before the upload command. The script's result
        // stays in the upload buffer until FWCMD_UPLOAD_DATA returns it.
        ComOff = ExitProgramMode(WBuf, ComOff, false);
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();

        logger.log(Level.FINE, "     -- Read Device ID --");
        api.customAlgorithm(WBuf, ComOff, RBuf);

        // RBuf[0] is the reply length. The two ID bytes follow it only when at least two came
        // back.
        if (RBuf[0] >= 2) {
            pBuffer[0] = RBuf[1];
            pBuffer[1] = RBuf[2];
        }
    }

    /**
     * Appends the 3 address bytes, low byte first, and one run of the given script, which loads
     * them into the device; returns the new offset (9 bytes are added).
     */
    int SetAddressForScript(byte[] pBuffer, int Offset, long Address, FWScript.ScriptID Script) throws PKException {
        // The download buffer is cleared so the script loads exactly these three bytes. For
        // example, address 0x012345 is sent as 0x45, 0x23, 0x01.
        pBuffer[Offset++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
        pBuffer[Offset++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
        pBuffer[Offset++] = 3;
        pBuffer[Offset++] = (byte) (Address & 0xFF);
        pBuffer[Offset++] = (byte) ((Address >>> 8) & 0xFF);
        pBuffer[Offset++] = (byte) ((Address >>> 16) & 0xFF);
        pBuffer[Offset++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        pBuffer[Offset++] = (byte) commonController.getScriptLocation(Script);
        pBuffer[Offset++] = 1;
        return Offset;
    }

    // Program memory read address.
    @Override
    public int SetAddress(byte[] pBuffer, int Offset, long Address) throws PKException {
        // ReadProgram, ReadConfiguration and ReadUserID all use this. Configuration and user ID
        // addresses are therefore loaded through the program memory address script too.
        return SetAddressForScript(pBuffer, Offset, Address, FWScript.ScriptID.SID_PROG_MEM_ADDR_SET);
    }

    // Program memory write address (also used for row erase).
    int SetWRAddress(byte[] pBuffer, int Offset, long Address) throws PKException {
        return SetAddressForScript(pBuffer, Offset, Address, FWScript.ScriptID.SID_PROG_MEM_WR_PREP);
    }

    // EEPROM read address.
    int SetEEAddress(byte[] pBuffer, int Offset, long Address) throws PKException {
        return SetAddressForScript(pBuffer, Offset, Address, FWScript.ScriptID.SID_EEDATA_MEM_RD_PREP);
    }

    // EEPROM write address.
    int SetEEWRAddress(byte[] pBuffer, int Offset, long Address) throws PKException {
        return SetAddressForScript(pBuffer, Offset, Address, FWScript.ScriptID.SID_EEDATA_MEM_WR_PREP);
    }

    @Override
    public void EraseTarget() throws PKException {
        int ComOff = 0;
        byte[] WBuf = new byte[64];

        // Below the erase voltage a bulk erase does not work, so rows are erased one by one when
        // the device has a row erase script.
        if (api.getVdd() < dataBase.GetVddErase()
                && (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_ROW_ERASE) != FWScript.ScriptID.SID_NONE.getValue()) {
            LVRowEraseTarget();
            return;
        }

        logger.log(Level.FINE, "     -- Erase Chip --");
        // Bulk erase is one packet: enter program mode, one run of the chip erase script, exit. No
        // reply is read.
        ComOff = EnterProgramMode(WBuf, ComOff, false);
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_CHIP_ERASE);
        WBuf[ComOff++] = 1;
        ComOff = ExitProgramMode(WBuf, ComOff, false);
        api.customAlgorithm(WBuf, ComOff, null);
    }

    /**
     * Low-voltage erase: row-erases the whole program memory (256 rows per script run at most,
     * where a count byte of 0 means 256), then writes blank configuration words.
     */
    void LVRowEraseTarget() throws PKException {
        int ComOff = 0;
        byte[] WBuf = new byte[64];
        int RowEraseSize = dataBase.GetRowEraseSize();
        long MemAddressEnd = dataBase.GetMemAddressEnd(FWScript.MemType.MT_PROGRAM.getValue());
        int MemAddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        // Rows to erase = words in program memory / words per row. For example, an end address of
        // 0xFFFF with an address step of 2 and 64-word rows gives (65536 / 2) / 64 = 512 rows.
        int MemWordRows = (int) (((MemAddressEnd + 1) / MemAddrInc) / RowEraseSize);

        logger.log(Level.FINE, "     -- Row Erase Program Mem --");
        ComOff = EnterProgramMode(WBuf, ComOff, true);
        // The write address is loaded once at 0. No further address load is placed between the row
        // erase runs that follow.
        ComOff = SetWRAddress(WBuf, ComOff, 0);
        do {
            // For example, 600 rows give runs of 256, 256 and 88. A run of 256 is written as
            // (byte) 256, which is 0.
            int Rows = Math.min(MemWordRows, 256);
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_ROW_ERASE);
            WBuf[ComOff++] = (byte) Rows;
            MemWordRows -= Rows;
        } while (MemWordRows > 0);
        ComOff = ExitProgramMode(WBuf, ComOff, false);
        api.customAlgorithm(WBuf, ComOff, null);

        WriteBlankConfigs();
    }

    /**
     * Writes every configuration word with its erase value.
     */
    @Override
    public void WriteBlankConfigs() throws PKException {
        // Without configuration memory, nothing is written.
        if (!dataBase.GetMemPresent(FWScript.MemType.MT_CONFIGURATION.getValue())) {
            return;
        }
        long ConfigAddrStart = dataBase.GetMemAddressStart(FWScript.MemType.MT_CONFIGURATION.getValue());
        long ConfigAddrEnd = dataBase.GetMemAddressEnd(FWScript.MemType.MT_CONFIGURATION.getValue());
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_CONFIGURATION.getValue());
        // Word count, inclusive of both ends. For example, start 0xF80000, end 0xF8000E and step 2
        // give (14 / 2) + 1 = 8 words, so BufferBlank is 16 bytes.
        int ConfigWords = (int) ((ConfigAddrEnd - ConfigAddrStart) / AddrInc + 1);
        byte[] BufferBlank = new byte[ConfigWords * 2];

        for (int I = 0; I < ConfigWords; I++) {
            // Each word's erase value is looked up by its own address and stored low byte first.
            // For example, 0x00FF becomes 0xFF, 0x00.
            int EraseVal = dataBase.GetConfigEraseVal((int) (ConfigAddrStart + I * AddrInc));
            BufferBlank[2 * I] = (byte) (EraseVal & 0xFF);
            BufferBlank[2 * I + 1] = (byte) ((EraseVal >>> 8) & 0xFF);
        }
        WriteConfigurationQuiet(ConfigAddrStart, ConfigWords, BufferBlank, false);
    }

    /**
     * Reads NumWords program words starting at StartAddress into pBuffer, 4 bytes per word. The
     * read script returns ReadBlockSize words (3 bytes each) in two 64-byte reports.
     */
    @Override
    public void ReadProgram(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        int ReadBlockSize = dataBase.GetMemReadBlockSize(FWScript.MemType.MT_PROGRAM.getValue());
        int BufOff = 0;
        int ComOff;
        int NumWordsRead = 0;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];
        byte[] ReadBuf = new byte[128];

        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ProgCont24FJ::ReadProgram", "pBuffer");
        }
        // The debug vector and executive lie outside the program memory range.
        if (StartAddress < DEBUG_VECTOR_ADDRESS) {
            // Validation happens before the zero-count check, so an invalid address throws even
            // when NumWords is 0.
            parent.getMemory(FWScript.MemType.MT_PROGRAM).ValidateWordAddress(StartAddress);
        }
        if (NumWords == 0) {
            return;
        }

        // Program mode is entered and the read address loaded in one packet. Program mode then
        // stays on across all read packets until ExitProgramMode at the end.
        ComOff = EnterProgramMode(WBuf, 0, false);
        logger.log(Level.FINE, "     -- Set program address --");
        ComOff = SetAddress(WBuf, ComOff, StartAddress);
        api.customAlgorithm(WBuf, ComOff, null);

        while (NumWordsRead < NumWords) {
            ComOff = 0;
            logger.log(Level.FINE, "     -- Read program words --");
            // Each packet runs the read script once and asks for two upload reports without length
            // bytes.
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_PROG_MEM_RD);
            WBuf[ComOff++] = 1;
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();
            // The first report comes back through customAlgorithm. The second must then be read
            // directly from the link into RBuf.
            api.customAlgorithm(WBuf, ComOff, RBuf);
            System.arraycopy(RBuf, 0, ReadBuf, 0, 64);
            api.getCom().read(RBuf);
            System.arraycopy(RBuf, 0, ReadBuf, 64, 64);

            // Words are unpacked from the 3-byte wire form into the 4-byte buffer form. For
            // example, ReadBlockSize 32 uses 96 of the 128 bytes. With NumWords 40, the first pass
            // stores 32 words, the second stores 8, and the rest of that block is dropped.
            for (int I = 0; I < ReadBlockSize && NumWordsRead < NumWords; I++) {
                pBuffer[BufOff++] = ReadBuf[3 * I];
                pBuffer[BufOff++] = ReadBuf[3 * I + 1];
                pBuffer[BufOff++] = ReadBuf[3 * I + 2];
                pBuffer[BufOff++] = 0;
                NumWordsRead++;
            }
            // The device's read pointer wraps at each 32K-word page, so the address is loaded
            // again there.
            if (NumWordsRead < NumWords && ((StartAddress / AddrInc) + NumWordsRead) % 32768 == 0) {
                // For example, StartAddress 0xFF00 with step 2 is word 32640. After 128 words the
                // index reaches 32768, and the address is reloaded at 0xFF00 + 256 = 0x10000.
                ComOff = SetAddress(WBuf, 0, StartAddress + (long) NumWordsRead * AddrInc);
                api.customAlgorithm(WBuf, ComOff, null);
            }
        }
        ExitProgramMode(false);
    }

    @Override
    public void WriteProgram(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        // The end address shown is inclusive. For example, start 0x200, 16 words and step 2 give
        // 0x21F.
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        long EndAddress = StartAddress + (NumWords * AddrInc - 1);
        displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_PROG_MEMORY, String.format("0x%x", StartAddress), String.format("0x%x", EndAddress));
        WriteProgramQuiet(StartAddress, NumWords, pBuffer, false);
    }

    /**
     * Downloads whole write blocks (a short tail is padded with the erase value) and runs the
     * program memory write script once per block.
     */
    void WriteProgramQuiet(long StartAddress, int NumWords, byte[] pBuffer, boolean WritingCalMem) throws PKException {
        // Callers such as WriteDebugExec and WriteDebugVector use this quiet path directly, so no
        // progress message is shown for them.
        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ProgCont24FJ::WriteProgramQuiet", "pBuffer");
        }
        if (StartAddress < DEBUG_VECTOR_ADDRESS) {
            parent.getMemory(FWScript.MemType.MT_PROGRAM).ValidateWordAddress(StartAddress);
        }
        if (NumWords == 0) {
            return;
        }
        logger.log(Level.FINE, "     -- Set program address --");
        WriteBlocks(StartAddress, NumWords, pBuffer, FWScript.ScriptID.SID_PROG_MEM_WR);
    }

    /**
     * Shared by the program memory and user ID writes: sets the write address, then sends the
     * words 3 bytes each in packets of at most MAX_DOWNLOAD_BYTES and runs Script once per
     * downloaded write block.
     */
    void WriteBlocks(long StartAddress, int NumWords, byte[] pBuffer, FWScript.ScriptID Script) throws PKException {
        final int PK2BytesPerWord = 3;
        // All layout values come from program memory, even when Script writes user IDs.
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        int BytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        int MemEraseVal = dataBase.GetMemEraseVal(FWScript.MemType.MT_PROGRAM.getValue());
        int WriteBlockSize = dataBase.GetMemWriteBlockSize(FWScript.MemType.MT_PROGRAM.getValue());
        int NumBytesPerBlock = WriteBlockSize * PK2BytesPerWord;
        // Whole write blocks that fit in one download buffer. For example, if DL_BUF_MAX were 256
        // and WriteBlockSize 64, a block would be 192 bytes and one download write would hold 1
        // block = 64 words.
        int NumWordsPerDownloadWrite = (Api.DL_BUF_MAX / NumBytesPerBlock) * WriteBlockSize;
        byte[] WBuf = new byte[64];
        int BuffOffset = 0;
        int W = 0;
        int ComOff;

        // This is zero when a single write block is larger than the download buffer.
        if (NumWordsPerDownloadWrite == 0) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0038_UNABLE_TO_FIT_BLOCK_IN_IO_BUFFER,
                    FWScript.MemType.MT_PROGRAM.toString(), "Write", String.format("0x%x", NumBytesPerBlock));
        }

        ComOff = EnterProgramMode(WBuf, 0, false);
        // The first write address is loaded once. Later writes continue from where the device left
        // off, except at the page reloads below.
        ComOff = SetWRAddress(WBuf, ComOff, StartAddress);
        api.customAlgorithm(WBuf, ComOff, null);

        while (W < NumWords) {
            // The write latch address wraps at each 32K-word page, so it is loaded again there.
            if (W > 0 && ((StartAddress / AddrInc) + W) % 32768 == 0) {
                ComOff = SetWRAddress(WBuf, 0, StartAddress + (long) W * AddrInc);
                api.customAlgorithm(WBuf, ComOff, null);
            }
            logger.log(Level.FINE, "     -- Write memory (download to buffer 1st) --");
            // For example, with 64 words per download write and 64-word blocks, NumWords 70 sends
            // 64 words, then 6 words rounded up to 64, with 58 padded with MemEraseVal.
            int WordsThisWrite = Math.min(NumWords - W, NumWordsPerDownloadWrite);
            // Whole blocks only; a short tail is rounded up and padded with the erase value.
            WordsThisWrite = ((WordsThisWrite + WriteBlockSize - 1) / WriteBlockSize) * WriteBlockSize;
            int Wdl = 0;
            ComOff = 0;
            while (Wdl < WordsThisWrite) {
                ComOff = 0;
                // The download buffer is cleared only before the first packet of a write, so later
                // packets append to it.
                if (Wdl == 0) {
                    WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
                }
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
                // A packet holds at most 61 / 3 = 20 words, i.e. 60 data bytes.
                int WordsThisPacket = Math.min(WordsThisWrite - Wdl, MAX_DOWNLOAD_BYTES / PK2BytesPerWord);
                WBuf[ComOff++] = (byte) (WordsThisPacket * PK2BytesPerWord);
                for (int W2 = 0; W2 < WordsThisPacket; W2++) {
                    int TempWord;
                    // W has passed the caller's data, so this is rounding padding.
                    if (W >= NumWords) {
                        TempWord = MemEraseVal;
                    } else {
                        // Each word's low, middle and high bytes are taken from pBuffer in that
                        // order.
                        TempWord = (pBuffer[BuffOffset] & 0xff) + ((pBuffer[BuffOffset + 1] & 0xff) << 8) + ((pBuffer[BuffOffset + 2] & 0xff) << 16);
                    }
                    // pBuffer is stepped by the data base's bytes per word, so any bytes beyond
                    // the first three of each word are not sent.
                    BuffOffset += BytesPerWord;
                    WBuf[ComOff++] = (byte) (TempWord & 0xff);
                    WBuf[ComOff++] = (byte) ((TempWord >>> 8) & 0xff);
                    WBuf[ComOff++] = (byte) ((TempWord >>> 16) & 0xff);
                    Wdl++;
                    W++;
                }
                // The last packet goes out together with the run script command below.
                if (Wdl < WordsThisWrite) {
                    api.customAlgorithm(WBuf, ComOff, null);
                }
            }
            // The run command is appended to the buffer that holds the last data packet, so data
            // and script go out in one call.
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(Script);
            // One script run per downloaded write block.
            WBuf[ComOff++] = (byte) (WordsThisWrite / WriteBlockSize);
            api.customAlgorithm(WBuf, ComOff, null);
        }
        ExitProgramMode(false);
    }

    /**
     * Reads the configuration words, 2 bytes each, low byte first.
     */
    @Override
    public void ReadConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int ComOff;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];

        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ReadConfiguration", "pBuffer");
        }
        // The address is validated against configuration memory, but it is loaded with the program
        // memory address script.
        parent.getMemory(FWScript.MemType.MT_CONFIGURATION).ValidateWordAddress(StartAddress);
        if (NumWords == 0) {
            return;
        }

        ComOff = EnterProgramMode(WBuf, 0, false);
        ComOff = SetAddress(WBuf, ComOff, StartAddress);
        // The upload is cleared after the address load, so the upload holds only the configuration
        // read.
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_CONFIG_MEM_RD);
        WBuf[ComOff++] = 1;
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();
        ComOff = ExitProgramMode(WBuf, ComOff, false);
        api.customAlgorithm(WBuf, ComOff, RBuf);

        // The data follows the length byte.
        for (int I = 0; I < NumWords; I++) {
            // RBuf has 63 bytes after the length byte, so at most 31 words fit in one reply.
            pBuffer[2 * I] = RBuf[1 + 2 * I];
            pBuffer[2 * I + 1] = RBuf[2 + 2 * I];
        }
    }

    @Override
    public void WriteConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_CONFIG_MEMORY);
        WriteConfigurationQuiet(StartAddress, NumWords, pBuffer, false);
    }

    /**
     * Downloads the start address (3 bytes) and the configuration words (2 bytes each), then runs
     * the configuration write scripts.
     */
    void WriteConfigurationQuiet(long StartAddress, int NumWords, byte[] pBuffer, boolean WritingBG) throws PKException {
        int ComOff;
        byte[] WBuf = new byte[64];

        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteConfigurationQuiet", "pBuffer");
        }
        parent.getMemory(FWScript.MemType.MT_CONFIGURATION).ValidateWordAddress(StartAddress);
        if (NumWords == 0) {
            return;
        }

        logger.log(Level.FINE, "     -- Programming Config --");
        ComOff = EnterProgramMode(WBuf, 0, false);
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
        // The count covers the 3 address bytes plus 2 bytes per word. For example, 8 words give
        // 19.
        WBuf[ComOff++] = (byte) (NumWords * 2 + 3);
        // The address is sent low byte first inside the data, not through SetAddressForScript.
        WBuf[ComOff++] = (byte) (StartAddress & 0xFF);
        WBuf[ComOff++] = (byte) ((StartAddress >>> 8) & 0xFF);
        WBuf[ComOff++] = (byte) ((StartAddress >>> 16) & 0xFF);
        for (int I = 0; I < NumWords; I++) {
            WBuf[ComOff++] = pBuffer[2 * I];
            WBuf[ComOff++] = pBuffer[2 * I + 1];
        }
        // The prepare script runs before the write script, each once, on the data already
        // downloaded in this packet.
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_CONFIG_MEM_WR_PREP);
        WBuf[ComOff++] = 1;
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_CONFIG_MEM_WR);
        WBuf[ComOff++] = 1;
        ComOff = ExitProgramMode(WBuf, ComOff, false);
        api.customAlgorithm(WBuf, ComOff, null);
    }

    /**
     * User IDs are read like program words: 3 bytes on the wire, 4 in pBuffer.
     */
    @Override
    public void ReadUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int ComOff;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];
        byte[] ReadBuf = new byte[128];
        int BufOff = 0;

        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ReadUserID", "pBuffer");
        }
        parent.getMemory(FWScript.MemType.MT_USER_ID).ValidateWordAddress(StartAddress);
        if (NumWords == 0) {
            return;
        }

        logger.log(Level.FINE, "     -- Read UserID --");
        ComOff = EnterProgramMode(WBuf, 0, false);
        // User ID addresses are validated as user ID memory but loaded with the program memory
        // address script.
        ComOff = SetAddress(WBuf, ComOff, StartAddress);
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_USERID_MEM_RD);
        WBuf[ComOff++] = 1;
        // One script run, two reports. This gives 128 bytes for the 3-byte words.
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();
        api.customAlgorithm(WBuf, ComOff, RBuf);
        System.arraycopy(RBuf, 0, ReadBuf, 0, 64);
        api.getCom().read(RBuf);
        System.arraycopy(RBuf, 0, ReadBuf, 64, 64);

        // At most 42 words of 3 bytes fit in the two reports.
        for (int I = 0; I < NumWords && 3 * I + 2 < ReadBuf.length; I++) {
            pBuffer[BufOff++] = ReadBuf[3 * I];
            pBuffer[BufOff++] = ReadBuf[3 * I + 1];
            pBuffer[BufOff++] = ReadBuf[3 * I + 2];
            pBuffer[BufOff++] = 0;
        }
        ExitProgramMode(false);
    }

    @Override
    public void WriteUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        // Only a null buffer and a zero count are checked here; addresses are not validated before
        // WriteBlocks.
        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteUserID", "pBuffer");
        }
        if (NumWords == 0) {
            return;
        }
        displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_USERID_MEMORY);
        logger.log(Level.FINE, "     -- Program UserID --");
        WriteUserIDQuiet(StartAddress, NumWords, pBuffer);
    }

    void WriteUserIDQuiet(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteUserIDQuiet", "pBuffer");
        }
        // WriteBlocks pads and blocks user IDs with the program memory write block size and erase
        // value.
        WriteBlocks(StartAddress, NumWords, pBuffer, FWScript.ScriptID.SID_USERID_MEM_WR);
    }

    /**
     * EEPROM words are 2 bytes; each script run returns 64 words in two 64-byte reports.
     */
    @Override
    public void ReadEEPROM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int BytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_EEPROM.getValue());
        int ComOff;
        int W = 0;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];

        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ReadEEPROM", "pBuffer");
        }
        parent.getMemory(FWScript.MemType.MT_EEPROM).ValidateWordAddress(StartAddress);
        if (NumWords == 0) {
            return;
        }

        ComOff = EnterProgramMode(WBuf, 0, false);
        logger.log(Level.FINE, "     -- Set eedata address --");
        // The EEPROM read address is loaded once. Each following script run continues from where
        // the previous one ended.
        ComOff = SetEEAddress(WBuf, ComOff, StartAddress);
        api.customAlgorithm(WBuf, ComOff, null);

        while (W < NumWords) {
            ComOff = 0;
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_EEDATA_MEM_RD);
            WBuf[ComOff++] = 1;
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();
            api.customAlgorithm(WBuf, ComOff, RBuf);
            // Both reports are always read so no upload data is left on the link.
            for (int Report = 0; Report < 2; Report++) {
                if (Report == 1) {
                    api.getCom().read(RBuf);
                }
                // Each report carries 32 words of 2 bytes. pBuffer is stepped by BytesPerWord from
                // the data base. For example, NumWords 40 takes words 0 to 31 from the first
                // report and 32 to 39 from the second.
                for (int I = 0; I < 32 && W < NumWords; I++, W++) {
                    pBuffer[W * BytesPerWord] = RBuf[2 * I];
                    pBuffer[W * BytesPerWord + 1] = RBuf[2 * I + 1];
                }
            }
        }
        ExitProgramMode(false);
    }

    @Override
    void WriteEEPROM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_EEPROM.getValue());
        // Inclusive end for the message. For example, start 0x7FF000, 16 words and step 2 give
        // 0x7FF01F.
        long EndAddress = StartAddress + (NumWords * AddrInc - 1);

        if (pBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteEEPROM", "pBuffer");
        }
        parent.getMemory(FWScript.MemType.MT_EEPROM).ValidateWordAddress(StartAddress);
        if (NumWords == 0) {
            return;
        }
        displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_EEPROM_MEMORY, String.format("0x%x", StartAddress), String.format("0x%x", EndAddress));
        WriteEEPROMQuiet(StartAddress, NumWords, pBuffer);
    }

    /**
     * Downloads as many whole EEPROM write blocks (2 bytes a word) as fit in one packet and runs
     * the EEPROM write script once per block.
     */
    void WriteEEPROMQuiet(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int BytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_EEPROM.getValue());
        int WriteBlockSize = dataBase.GetMemWriteBlockSize(FWScript.MemType.MT_EEPROM.getValue());
        int NumBytesPerBlock = WriteBlockSize * 2;
        // What remains of a packet after the download and run script commands.
        int NumBlocksPerTransmission = 58 / NumBytesPerBlock;
        byte[] WBuf = new byte[64];
        int BuffOffset = 0;
        int W = 0;
        int ComOff;

        // Thrown when one EEPROM write block is larger than 58 bytes.
        if (NumBlocksPerTransmission == 0) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0038_UNABLE_TO_FIT_BLOCK_IN_IO_BUFFER,
                    FWScript.MemType.MT_EEPROM.toString(), "Write", NumBytesPerBlock);
        }

        ComOff = EnterProgramMode(WBuf, 0, false);
        logger.log(Level.FINE, "     -- Set EEPROM address --");
        // The write address is loaded once. Each following packet continues from the device's
        // current position.
        ComOff = SetEEWRAddress(WBuf, ComOff, StartAddress);
        api.customAlgorithm(WBuf, ComOff, null);

        while (W < NumWords) {
            int B1;
            ComOff = 0;
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
            WBuf[ComOff++] = 0; // byte count, set below
            // For example, WriteBlockSize 8 gives 16-byte blocks and 3 blocks per packet. NumWords
            // 20 fills words 0 to 19, pads words 20 to 23, and sends a count of 48 with 3 script
            // runs.
            for (B1 = 0; B1 < NumBlocksPerTransmission && W < NumWords; B1++) {
                for (int W2 = 0; W2 < WriteBlockSize; W2++) {
                    // Past the caller's data the block is padded with the erase value.
                    if (W < NumWords) {
                        WBuf[ComOff++] = pBuffer[BuffOffset];
                        WBuf[ComOff++] = pBuffer[BuffOffset + 1];
                    } else {
                        // The erase value is read from the data base for each padded word and sent
                        // low byte first.
                        int EraseVal = dataBase.GetMemEraseVal(FWScript.MemType.MT_EEPROM.getValue());
                        WBuf[ComOff++] = (byte) (EraseVal & 0xFF);
                        WBuf[ComOff++] = (byte) ((EraseVal >>> 8) & 0xFF);
                    }
                    // The buffer offset advances even for padded words, but it is not read once W
                    // has passed NumWords.
                    BuffOffset += BytesPerWord;
                    W++;
                }
            }
            // The count byte is filled in after the loop, once the number of blocks is known.
            WBuf[2] = (byte) (B1 * NumBytesPerBlock);
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_EEDATA_MEM_WR);
            WBuf[ComOff++] = (byte) B1;
            api.customAlgorithm(WBuf, ComOff, null);
        }
        ExitProgramMode(false);
    }

    /**
     * This and the other ReadFor* methods show their message and then delegate to the plain read
     * with unchanged arguments.
     */
    @Override
    public void ReadForVerifyProgram(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        long EndAddress = StartAddress + (NumWords * AddrInc - 1);
        displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_PROG_MEMORY, String.format("0x%x", StartAddress), String.format("0x%x", EndAddress));
        ReadProgram(StartAddress, NumWords, pBuffer);
    }

    @Override
    public void ReadForBlankCheckProgram(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        long EndAddress = StartAddress + (NumWords * AddrInc - 1);
        displayer.display(Displayer.DisplayMessage.IDS_STR_BLANK_CHECKING_PROG_MEMORY, String.format("%x", StartAddress), String.format("%x", EndAddress));
        ReadProgram(StartAddress, NumWords, pBuffer);
    }

    @Override
    public void ReadForVerifyEEPROM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_EEPROM.getValue());
        long EndAddress = StartAddress + (NumWords * AddrInc - 1);
        displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_EEPROM_MEMORY, String.format("0x%x", StartAddress), String.format("0x%x", EndAddress));
        ReadEEPROM(StartAddress, NumWords, pBuffer);
    }

    @Override
    void ReadForBlankCheckEEPROM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        displayer.display(Displayer.DisplayMessage.IDS_STR_BLANK_CHECKING_EEPROM_MEMORY);
        ReadEEPROM(StartAddress, NumWords, pBuffer);
    }

    @Override
    public void ReadForVerifyUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_USERID_MEMORY);
        ReadUserID(StartAddress, NumWords, pBuffer);
    }

    @Override
    public void ReadForBlankCheckUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        displayer.display(Displayer.DisplayMessage.IDS_STR_BLANK_CHECKING_USERID_MEMORY);
        ReadUserID(StartAddress, NumWords, pBuffer);
    }

    @Override
    public void ReadForVerifyConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_CONFIGURATION_MEMORY);
        ReadConfiguration(StartAddress, NumWords, pBuffer);
    }

    @Override
    public void ReadForBlankCheckConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        displayer.display(Displayer.DisplayMessage.IDS_STR_BLANK_CHECKING_CONFIGURATION_MEMORY);
        ReadConfiguration(StartAddress, NumWords, pBuffer);
    }

    /**
     * Fills m_pDebugExecBuffer with the erase value, copies the debug executive image over it and
     * programs it at DEBUG_EXEC_ADDRESS.
     */
    @Override
    public void WriteDebugExec() throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        int DEMemBytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        int DEMemEraseVal = dataBase.GetMemEraseVal(FWScript.MemType.MT_PROGRAM.getValue());
        int DESize = dataBase.GetDebugExecSize();
        // Words are counted by the data base's bytes per word, so DESize is the image size in the
        // 4-byte buffer layout.
        int NumWords = DESize / DEMemBytesPerWord;
        long DEMemEndAddress = DEBUG_EXEC_ADDRESS + (NumWords * AddrInc);

        displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_DEBUG_EXECUTIVE, String.format("0x%x", DEBUG_EXEC_ADDRESS), String.format("0x%x", DEMemEndAddress));

        m_pDebugExecBuffer = new byte[DESize];
        // Each word gets the erase value, low byte first, across DEMemBytesPerWord bytes. For
        // example, 0xFFFFFF with 4 bytes per word gives FF FF FF 00.
        for (int W = 0; W < NumWords; W++) {
            for (int B = 0; B < DEMemBytesPerWord; B++) {
                m_pDebugExecBuffer[W * DEMemBytesPerWord + B] = (byte) ((DEMemEraseVal >>> (8 * B)) & 0xFF);
            }
        }

        byte[] debugExecFromTemBuffer = hexLoader.readDebugExec();
        // An image longer than DESize throws. A shorter one leaves the rest of the buffer at the
        // erase value.
        if (debugExecFromTemBuffer.length > DESize) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, "ProgCont24FJ::WriteDebugExec, debug exec, unexepected size");
        }
        System.arraycopy(debugExecFromTemBuffer, 0, m_pDebugExecBuffer, 0, debugExecFromTemBuffer.length);

        // The quiet path writes at DEBUG_EXEC_ADDRESS without validation, because that address is
        // at or above DEBUG_VECTOR_ADDRESS.
        WriteProgramQuiet(DEBUG_EXEC_ADDRESS, NumWords, m_pDebugExecBuffer, false);
    }

    /**
     * Reads the debug executive back and compares it, masked, with m_pDebugExecBuffer.
     */
    @Override
    public void VerifyDebugExec() throws PKException {
        int DEMemAddressInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        int DEMemBytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        int DESize = dataBase.GetDebugExecSize();
        int DEWordMask = dataBase.GetMemWordMask(FWScript.MemType.MT_PROGRAM.getValue());
        int NumWords = DESize / DEMemBytesPerWord;

        // This requires an earlier WriteDebugExec on this instance.
        if (m_pDebugExecBuffer == null) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ProgCont24FJ::VerifyDebugExec", "m_pDebugExecBuffer");
        }
        long DEMemEndAddress = DEBUG_EXEC_ADDRESS + (NumWords * DEMemAddressInc);
        displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_DEBUG_EXECUTIVE, String.format("%x", DEBUG_EXEC_ADDRESS), String.format("%x", DEMemEndAddress));

        // ReadProgram always returns 4 bytes per word. The stored image is stepped by
        // DEMemBytesPerWord instead.
        byte[] Buf = new byte[NumWords * 4];
        ReadProgram(DEBUG_EXEC_ADDRESS, NumWords, Buf);

        for (int W = 0; W < NumWords; W++) {
            // Only the low three bytes of each word are rebuilt on both sides.
            int WordInTarg = (Buf[W * 4] & 0xff) | ((Buf[W * 4 + 1] & 0xff) << 8) | ((Buf[W * 4 + 2] & 0xff) << 16);
            int O = W * DEMemBytesPerWord;
            int WordInBuf = (m_pDebugExecBuffer[O] & 0xff) | ((m_pDebugExecBuffer[O + 1] & 0xff) << 8) | ((m_pDebugExecBuffer[O + 2] & 0xff) << 16);
            // Bits outside DEWordMask are ignored. The first differing word throws with its
            // address, expected value and read value.
            if ((WordInTarg & DEWordMask) != (WordInBuf & DEWordMask)) {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0027_FAILED_VERIFY,
                        String.format("0x%x", DEBUG_EXEC_ADDRESS + (W * DEMemAddressInc)),
                        String.format("0x%x", WordInBuf & DEWordMask),
                        String.format("0x%x", WordInTarg & DEWordMask));
            }
        }
    }

    /**
     * Writes the two debug vector words, the rest of the write block padded with the erase value.
     */
    @Override
    public void WriteDebugVector() throws PKException {
        int BytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        int MemEraseVal = dataBase.GetMemEraseVal(FWScript.MemType.MT_PROGRAM.getValue());
        int WriteBlockSize = dataBase.GetMemWriteBlockSize(FWScript.MemType.MT_PROGRAM.getValue());
        // The vector is sent as a full write block, so the written block holds only the vector and
        // erase values.
        byte[] VectorBlock = new byte[WriteBlockSize * BytesPerWord];

        displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_DEBUG_VECTOR);
        logger.log(Level.FINE, "     -- Programming DEVector --");

        for (int W = 0; W < WriteBlockSize; W++) {
            for (int B = 0; B < BytesPerWord; B++) {
                VectorBlock[W * BytesPerWord + B] = (byte) ((MemEraseVal >>> (8 * B)) & 0xFF);
            }
        }
        // The vector overlays the start of the erase-filled block.
        System.arraycopy(DEBUG_VECTOR, 0, VectorBlock, 0, DEBUG_VECTOR.length);
        WriteProgramQuiet(DEBUG_VECTOR_ADDRESS, WriteBlockSize, VectorBlock, false);
    }

    @Override
    public void VerifyDebugVector() throws PKException {
        int ReadBlockSize = dataBase.GetMemReadBlockSize(FWScript.MemType.MT_PROGRAM.getValue());
        // This reserves at least a full read block and never less than two 4-byte words.
        byte[] Buf = new byte[Math.max(ReadBlockSize, 2) * 4];

        displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_DEBUG_VECTOR);
        ReadProgram(DEBUG_VECTOR_ADDRESS, 2, Buf);
        // The comparison is byte for byte on the 4-byte layout that ReadProgram fills, including
        // the zero fourth byte of each word.
        for (int W = 0; W < DEBUG_VECTOR.length; W++) {
            if (Buf[W] != DEBUG_VECTOR[W]) {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0027_FAILED_VERIFY, String.format("0x%x", DEBUG_VECTOR_ADDRESS),
                        String.format("0x%x", DEBUG_VECTOR[W]), String.format("0x%x", Buf[W]));
            }
        }
    }
}

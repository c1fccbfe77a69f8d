/*
 * Reads, writes and erases the target's program memory, EEPROM, configuration words and user IDs,
 * and writes and checks a debug executive and vector at 0x800000 onward. Each operation fills a
 * 64-byte WBuf, usually led by EnterProgramMode's commands, calls firmware scripts at locations
 * taken from commonController, sends the packet through api.customAlgorithm, reads any second
 * reply with api.getCom().read, and ends with ExitProgramMode. Sizes and erase values come from
 * dataBase. WriteDebugExec leaves the image in m_pDebugExecBuffer, so VerifyDebugExec must follow
 * it; the debug routines reuse WriteProgramQuiet and ReadProgram, and the low-voltage erase reuses
 * WriteBlankConfigs.
 */
package com.microchip.mplab.mdbcore.pickit2;

import java.util.logging.Level;

/**
 * Overrides ProgCont24FJ's operations for this device family; the packet helpers and the parent,
 * api, dataBase, commonController, displayer, logger, hexLoader and m_pDebugExecBuffer members are
 * inherited, not declared here.
 */
class ProgCont30F extends ProgCont24FJ
{
    public ProgCont30F()
    {

    }

    /**
     * Reads user ID words once ESID_USERID_RD_PREP has run: one SID_USERID_MEM_RD pass yields 128
     * raw bytes, and the first 96 are unpacked as 32 three-byte words. Apart from a zero NumWords
     * returning early, the count does not limit the copy, so pBuffer must hold at least 128 bytes
     * (32 words of 4 bytes).
     */
    @Override
    public void ReadUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException
    {
        int       ComOff = 0;
        byte[]    RBuf = new byte[64];
        byte[]    WBuf = new byte[64];
        byte[]    ReadBuf = new byte[128];
        int BufOff = 0;

        if (pBuffer == null)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ReadUserID", "pBuffer");
        }

        // Validation comes before the zero-count return, so a bad address throws even when nothing
        // would be read.
        parent.getMemory(FWScript.MemType.MT_USER_ID).ValidateWordAddress(StartAddress);

        if (NumWords == 0)
        {
            return;
        }

        logger.log(Level.FINE, "     -- Read UserID --");

        ComOff = 0;
        // The entry commands go out on their own, closed by FWCMD_END_OF_BUFFER, so program mode
        // is active before the prep script is run as a separate call.
        ComOff = EnterProgramMode(WBuf, ComOff, false);

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_END_OF_BUFFER.getValue();

        api.customAlgorithm(WBuf, ComOff, null);

        api.executeScript(FWScript.ExecScriptID.ESID_USERID_RD_PREP);

        // Read the Data
        ComOff = 0;
        // Clearing the upload buffer first keeps bytes from an earlier read out of this reply; the
        // two no-length uploads ask for two 64-byte packets.
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_USERID_MEM_RD);
        WBuf[ComOff++] = 0x01;              // 1 instance
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();

        // RBuf receives the first 64-byte reply; the second is fetched below with a direct port
        // read into the same array.
        api.customAlgorithm(WBuf, ComOff, RBuf);

        //RBuf is 64 bytes.  Get 128
        BufOff = 0;
        int I;
        for (I = 0 ; I < 64; I++)
        {
            ReadBuf[BufOff++] = RBuf[I];
        }
        api.getCom().read(RBuf);
        for (I = 0; I < 64; I++)
        {
            ReadBuf[BufOff++] = RBuf[I];
        }

        // Expand each 3-byte word to 4 bytes
        BufOff = 0;
        for(I = 0; I < 32; I++)
        {
            pBuffer[BufOff++] = ReadBuf[(3 * I)];
            pBuffer[BufOff++] = ReadBuf[(3 * I + 1)];
            pBuffer[BufOff++] = ReadBuf[(3 * I + 2)];
            pBuffer[BufOff++] = 0;
        }

        // Program mode is left with a separate call once both replies have been read.
        ExitProgramMode(false);
    }

    /**
     * Reads configuration words in a single packet: entry commands, a cleared upload buffer, one
     * SID_CONFIG_MEM_RD pass, an FWCMD_UPLOAD_DATA request and the exit commands all go out in one
     * customAlgorithm call. Each word comes back as two bytes, low then high.
     */
    @Override
    public void ReadConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException
    {
        int ComOff = 0;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];

        if (pBuffer == null)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ReadConfiguration", "pBuffer");
        }

        parent.getMemory(FWScript.MemType.MT_CONFIGURATION).ValidateWordAddress(StartAddress);

        if (NumWords == 0)
            return;

        ComOff = 0;
        ComOff = EnterProgramMode(WBuf, ComOff, false);

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_CONFIG_MEM_RD);
        WBuf[ComOff++] = 0x01;			// 1 instance
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();

        // Appending the exit commands here means no second packet is needed to leave program mode.
        ComOff = ExitProgramMode(WBuf, ComOff, false);

        api.customAlgorithm(WBuf, ComOff, RBuf);

        for (int I = 0; I < NumWords; I++)
        {
            pBuffer[2 * I] = (byte) (RBuf[1 + 2 * I] & 0xff);
            pBuffer[2 * I + 1] = (byte) (RBuf[2 + 2 * I] & 0xff);
        }
    }

    /**
     * Chooses between a bulk chip erase and a row-by-row erase based on the target voltage
     * measured at the time of the call.
     */
    @Override
    public void EraseTarget() throws PKException
    {
        int       ComOff = 0;
        byte[]    WBuf = new byte[64];
        double           Vdd = 0.0;

        Vdd = api.getVdd();

        // Row erase is taken only when Vdd is below the database's erase voltage and the device
        // has a SID_ROW_ERASE script; with a low Vdd but no row-erase script, the bulk erase below
        // is still attempted.
        if (Vdd < dataBase.GetVddErase() &&
            (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_ROW_ERASE) != FWScript.ScriptID.SID_NONE.getValue())
        {
            // Target voltage is too low.  Run low voltage erase
            LVRowEraseTarget();
        } else {
            logger.log(Level.FINE, "     -- Erase Chip --");

            // The erase-prep script runs as its own call before the entry, one SID_CHIP_ERASE pass
            // and the exit commands are sent together in one packet.
            api.executeScript(FWScript.ExecScriptID.ESID_CHIP_ERASE_PREP);

            ComOff = EnterProgramMode(WBuf, ComOff, false);

            // Erase Program Memory
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_CHIP_ERASE);
            WBuf[ComOff++] = 0x01;       // 1 instance of SID_CHIP_ERASE script

            ComOff = ExitProgramMode(WBuf, ComOff, false);

            api.customAlgorithm(WBuf, ComOff, null);
        }
    }

    /**
     * Builds a buffer holding each configuration word's erase value from dataBase and writes it
     * with WriteConfigurationQuiet, so configuration is restored by programming rather than by an
     * erase command.
     */
    @Override
    public void WriteBlankConfigs() throws PKException
    {
        long     ConfigAddrStart;
        long     ConfigAddrEnd;
        int     ConfigWords;
        int TempVar = 0;
        byte[]    BufferBlank;

        ConfigAddrStart = dataBase.GetMemAddressStart(FWScript.MemType.MT_CONFIGURATION.getValue());
        ConfigAddrEnd = dataBase.GetMemAddressEnd(FWScript.MemType.MT_CONFIGURATION.getValue());
        // ConfigWords counts address units, not words; because the loop steps by two addresses per
        // word, the word count is half of it.
        ConfigWords = (int) (ConfigAddrEnd - ConfigAddrStart + 1);
        BufferBlank = new byte[ConfigWords*2];
        // TempVar steps by 2 through the address offsets and the same value indexes the byte
        // buffer, so the word at address start + 2k is stored low byte first at BufferBlank[2k]
        // and [2k+1]. Example: start S and end S+15 give ConfigWords = 16, a 32-byte buffer, eight
        // words filled in bytes 0 to 15, and 8 words written.
        for (TempVar = 0; TempVar < ConfigWords; TempVar +=2)
        {
            BufferBlank[TempVar] = (byte) dataBase.GetConfigEraseVal((int)(ConfigAddrStart + TempVar));
            BufferBlank[TempVar + 1] = (byte) ((dataBase.GetConfigEraseVal((int)(ConfigAddrStart + TempVar))) >>> 8);
        }

        // WriteConfigurationQuiet shows no display message, only a log line.
        WriteConfigurationQuiet(ConfigAddrStart, ConfigWords / 2, BufferBlank, false);
    }

    /**
     * Public entry for user ID programming: checks the buffer and count, shows the progress
     * message, and leaves the work to WriteUserIDQuiet.
     */
    @Override
    public void WriteUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException
    {
        if (pBuffer == null)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteUserID", "pBuffer");
        }

        if (NumWords == 0)
        {
            return;
        }

        displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_USERID_MEMORY);
        logger.log(Level.FINE, "     -- Program UserID --");

        WriteUserIDQuiet(StartAddress, NumWords, pBuffer);

    }

    /**
     * Writes user ID words with the same batching as WriteProgramQuiet, taking block size, erase
     * value and word layout from program memory's database entries, and runs SID_USERID_MEM_WR per
     * batch. The start address is downloaded once before ESID_USERID_WR_PREP and is not re-sent
     * inside the loop.
     */
    @Override
    void WriteUserIDQuiet(long StartAddress, int NumWords, byte[] pBuffer) throws PKException
    {
        int     AddrInc;
        int     BytesPerWord;
        // Each word goes over the wire as 3 bytes, while BytesPerWord is the stride between words
        // in pBuffer; with a stride of 4, every fourth byte of the caller's buffer is skipped.
        int     PK2BytesPerWord = 3;

        int     MemEraseVal;
        int     WriteBlockSize;
        int     B1 = 0;
        int     BuffOffset = 0;
        int     ComOff = 0;
        int     W2, W = 0;
        long     EndAddress;
        int     NumBytesPerBlock;
        int     NumBlocksPerTransmission;  // Number of full Program Write blocks that can be downloaded at once
        int     NumWordsPerDownloadWrite;
        int     NumWordsThisPacket;
        int     TempWord;
        byte[]   WBuf = new byte[64];
        int     Wdl = 0;


        AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        BytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        dataBase.GetMemAddressStart(FWScript.MemType.MT_CALIBRATION.getValue());
        dataBase.GetMemPresent(FWScript.MemType.MT_CALIBRATION.getValue());
        MemEraseVal = dataBase.GetMemEraseVal(FWScript.MemType.MT_PROGRAM.getValue());
        WriteBlockSize = dataBase.GetMemWriteBlockSize(FWScript.MemType.MT_PROGRAM.getValue());

       if (pBuffer == null)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteUserIDQuiet", "pBuffer");
        }

        EndAddress = StartAddress + (NumWords * AddrInc - 1);
        // A write block is WriteBlockSize times 3 bytes on the wire, and dividing Api.DL_BUF_MAX
        // by it gives how many whole blocks fit in the download buffer at once. A 32-word block,
        // for example, is 96 bytes, and NumWordsPerDownloadWrite is that block count times 32.
        NumBytesPerBlock = WriteBlockSize * PK2BytesPerWord;
        NumBlocksPerTransmission = Api.DL_BUF_MAX / NumBytesPerBlock;
        NumWordsPerDownloadWrite = NumBlocksPerTransmission * WriteBlockSize;
        NumWordsThisPacket = WriteBlockSize;

        // Zero means not even one block fits in the download buffer, so no write could run.
        if (NumWordsPerDownloadWrite == 0)
        {
            throw new PKException(
                    PKException.PKExceptionType.IDS_STR_ERR0038_UNABLE_TO_FIT_BLOCK_IN_IO_BUFFER,
                    FWScript.MemType.MT_PROGRAM.toString(), "Write", NumBytesPerBlock);
        }

        ComOff = 0;
        ComOff = EnterProgramMode(WBuf, ComOff, false);

        logger.log(Level.FINE, "     -- Set userid address --");

        // The 24-bit start address is downloaded low byte first as 3 data bytes, in the same
        // packet as the entry commands, so it is in the download buffer when the write-prep script
        // runs.
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
        WBuf[ComOff++] = 3;
        WBuf[ComOff++] = (byte)(StartAddress % 256);
        WBuf[ComOff++] = (byte)((StartAddress >>> 8) % 256);
        WBuf[ComOff++] = (byte)((StartAddress >>> 16) % 256);
        api.customAlgorithm(WBuf, ComOff, null);

        api.executeScript(FWScript.ExecScriptID.ESID_USERID_WR_PREP);

        //Main Loop
        while (W < NumWords)
        {
            logger.log(Level.FINE, "     -- Write program memory (download to buffer 1st) --");
            B1 = 0;
            Wdl = 0;

            // Near the end the batch shrinks. If fewer words than one block are left, the batch
            // becomes one whole block, padded below with MemEraseVal; otherwise it becomes exactly
            // the words left. The shrunk size stays in place for any later passes.
            if ((NumWords - W) < NumWordsPerDownloadWrite)
            {
                if ((NumWords-W) < WriteBlockSize)
                {
                    NumWordsPerDownloadWrite = WriteBlockSize;
                } else
                {
                    NumWordsPerDownloadWrite = NumWords - W;
                }
            }

            // One batch may span several packets; the packet that finishes the batch is held back
            // and sent together with the run-script command.
            while (Wdl < NumWordsPerDownloadWrite)
            {
                ComOff = 0;
                if (Wdl == 0)
                {
                    WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
                }
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();

                NumWordsThisPacket = (NumWordsPerDownloadWrite - Wdl); 
                // A packet carries at most 61 data bytes: 61 / 3 = 20 words, or 60 bytes, beside
                // the download command and count byte. A 64-word batch goes out as 20, 20, 20 and
                // 4 words.
                if ((NumWordsThisPacket * PK2BytesPerWord) > 61)
                {
                    NumWordsThisPacket = 61 / PK2BytesPerWord;
                }
                WBuf[ComOff++] = (byte) (NumWordsThisPacket * PK2BytesPerWord);  // number of bytes to download this time
                for (W2 = 0; W2 < NumWordsThisPacket; W2++)
                {
                    if (W >= NumWords)
                    {
                        // Words past NumWords are padding for the final block, filled with the
                        // program erase value.
                        TempWord = MemEraseVal;
                    } else
                    {
                        // The low three bytes of each caller word are packed little-endian.
                        // BuffOffset still advances for padding words, but pBuffer is not read for
                        // them.
                        TempWord = (pBuffer[BuffOffset] & 0xff) + ((pBuffer[BuffOffset + 1] & 0xff) << 8) + ((pBuffer[BuffOffset + 2] & 0xff) << 16);
                    }
                    BuffOffset += BytesPerWord;
                    WBuf[ComOff++] = (byte) (TempWord & 0xff);
                    WBuf[ComOff++] = (byte) ((TempWord >>> 8) & 0xff);
                    WBuf[ComOff++] = (byte) ((TempWord >>> 16) & 0xff);
                    Wdl++;
                    W++;
                }
                // if there isn't enough space in the download buffer for another word send this one before the next loop
                // else save sending until the Run Script command below
                if (Wdl < NumWordsPerDownloadWrite)
                {
                    // A packet that does not finish the batch is sent now, so the next one can be
                    // built from offset 0.
                    api.customAlgorithm(WBuf, ComOff, null);
                } else
                // IMPORTANT:  B1 must be exactly as many instances as were downloaded to get the correct data into memory
                {
                    B1 = NumWordsPerDownloadWrite / WriteBlockSize;
                }
            }
            // Appended to the batch's last packet: SID_USERID_MEM_WR runs B1 times, once per block
            // downloaded, so the 64-word example with 32-word blocks gives B1 = 2.
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_USERID_MEM_WR);
            WBuf[ComOff++] = (byte) B1;
            api.customAlgorithm(WBuf, ComOff, null);
        }

        ExitProgramMode(false);
    }

    /**
     * Writes configuration words in one packet: entry commands, then the start address and data
     * into the download buffer, then one pass each of SID_CONFIG_MEM_WR_PREP and
     * SID_CONFIG_MEM_WR, then the exit commands. Words are read from pBuffer as two bytes each,
     * low first, and WritingBG is not consulted.
     */
    @Override
    public void WriteConfigurationQuiet(long StartAddress, int NumWords, byte[] pBuffer, boolean WritingBG) throws PKException
    {
        int    ComOff = 0;
        byte[]  WBuf = new byte[64];

        if (pBuffer == null)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteConfigurationQuiet", "pBuffer");
        }

        parent.getMemory(FWScript.MemType.MT_CONFIGURATION).ValidateWordAddress(StartAddress);

        if (NumWords == 0)
            return;

        logger.log(Level.FINE, "     -- Programming Config --");

        ComOff = 0;

        ComOff = EnterProgramMode(WBuf, ComOff, false);

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
        // The count byte covers the 3 address bytes plus 2 per word, so eight words give 8 times 2
        // plus 3 = 19. Everything shares the 64-byte WBuf with the entry, script and exit
        // commands, which limits how many words one call can take.
        WBuf[ComOff++] = (byte)(NumWords * 2 + 3);
        WBuf[ComOff++] = (byte)(StartAddress & 0xFFL);
        WBuf[ComOff++] = (byte)((StartAddress >>> 8) & 0xFFL);
        WBuf[ComOff++] = (byte)((StartAddress >>> 16) & 0xFFL);

        int I;
        for (I=0; I<NumWords; I++)
        {
            WBuf[ComOff++] = (byte) (pBuffer[2 * I] & 0xff);             // Config word low byte
            WBuf[ComOff++] = (byte) (pBuffer[2 * I + 1] & 0xff);         // Config word high byte
        }

        // The prep pass is placed before the write pass, and both sit in the same packet ahead of
        // the exit commands.
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_CONFIG_MEM_WR_PREP);
        WBuf[ComOff++] = 0x01;      // One pass required

        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_CONFIG_MEM_WR);
        WBuf[ComOff++] = 0x01;      // One pass required

        ComOff = ExitProgramMode(WBuf, ComOff, false);

        api.customAlgorithm(WBuf, ComOff, null);
    }

    /**
     * Reads EEPROM 64 words at a time. Entry and address setup go in one packet, then each pass
     * runs one SID_EEDATA_MEM_RD instance and pulls two 64-byte replies, storing two bytes per
     * word in pBuffer.
     */
    @Override
    public void ReadEEPROM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {

        dataBase.GetMemAddressInc(FWScript.MemType.MT_EEPROM.getValue());
        dataBase.GetMemAddressStart(FWScript.MemType.MT_EEPROM.getValue());
        dataBase.GetMemReadBlockSize(FWScript.MemType.MT_EEPROM.getValue());
        int BufOff = 0;
        int ComOff = 0;
        int NumWordsRead = 0;
        int W = 0;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];

        if (pBuffer == null)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ReadEEPROM", "pBuffer");
        }

        parent.getMemory(FWScript.MemType.MT_EEPROM).ValidateWordAddress(StartAddress);

        if (NumWords == 0)
        {
            return;
        }

        // EnterProgramMode's commands go in the same packet, ahead of the address setup below.
        ComOff = 0;
        ComOff = EnterProgramMode(WBuf, ComOff, false);

        logger.log(Level.FINE, "     -- Set eedata address --");
        ComOff = SetEEAddress(WBuf, ComOff, StartAddress);
        api.customAlgorithm(WBuf, ComOff, null);

        // W counts words requested from the device in steps of 64, while NumWordsRead counts the
        // words actually copied.
        while (W < NumWords)
        {
            ComOff = 0;
            logger.log(Level.FINE, "     -- Read 64 eedata words --");
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_EEDATA_MEM_RD);
            WBuf[ComOff++] = 0x01;      // 1 instance
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();

            api.customAlgorithm(WBuf, ComOff, RBuf);

            int i;
            // NumWordsRead rises by i % 2, that is after each odd byte, which is a word's high
            // byte, and copying stops once it reaches NumWords. For NumWords = 100, the first pass
            // copies all 128 bytes (64 words) and the second pass's first loop stops after its
            // 72nd byte, at 100 words.
            for (i = 0; i < 64; i++)
            {
                pBuffer[BufOff++] = (byte) (RBuf[i] & 0xff);
                NumWordsRead += (i % 2);
                if (NumWordsRead >= NumWords) break;
            }
            // The second reply is read on every pass, even when the words needed were already
            // copied from the first.
            api.getCom().read(RBuf);
            for (i = 0; i < 64; i++)
            {
                pBuffer[BufOff++] = (byte) (RBuf[i] & 0xff);
                NumWordsRead += (i % 2);
                if (NumWordsRead >= NumWords) break;
            }
            // Two 64-byte replies at 2 bytes per word hold 64 words, hence the step.
            W += 64;
        }

        ExitProgramMode(false);
    }

    /**
     * Writes EEPROM in whole write blocks. After the address is set once, each packet carries as
     * many blocks as fit, plus a SID_EEDATA_MEM_WR run with one instance per block. Blocks are
     * taken whole, so pBuffer must hold NumWords rounded up to a whole block.
     */
    @Override
    public void WriteEEPROMQuiet(long StartAddress, int NumWords, byte[] pBuffer) throws PKException
    {
        int BytesPerWord;
        int WriteBlockSize;
        int    B1 = 0;
        int    BuffOffset = 0;
        int    ComOff = 0;
        int    W2, W = 0;
        int NumBytesPerBlock;
        int NumBlocksPerTransmission;  // Number of full Write blocks that can be downloaded at once

        byte[]  WBuf = new byte[64];

        BytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_EEPROM.getValue());
        WriteBlockSize = dataBase.GetMemWriteBlockSize(FWScript.MemType.MT_EEPROM.getValue());
        NumBytesPerBlock = WriteBlockSize * BytesPerWord;
        // 58 is the room left in a 64-byte packet after the clear, download and count bytes (3)
        // and the three-byte run-script command (3). With 8-word blocks of 2 bytes, a block is 16
        // bytes, and 58 / 16 = 3 blocks fit per packet.
        NumBlocksPerTransmission = 58 / NumBytesPerBlock;


        ComOff = 0;
        ComOff = EnterProgramMode(WBuf, ComOff, false);

		logger.log(Level.FINE, "     -- Set EEPROM address --");

        // The entry commands and the EEPROM write address go out in one packet before the loop.
        ComOff = SetEEWRAddress(WBuf, ComOff, StartAddress);
        api.customAlgorithm(WBuf, ComOff, null);

        while (W < NumWords)
        {
            logger.log(Level.FINE, "     -- Write eeprom memory (download to buffer 1st) --");

            ComOff = 0;
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
            WBuf[ComOff++] = 0x00;            // placeholder for later: number of bytes downloaded

            // B1 ends as the number of blocks placed in this packet, capped by
            // NumBlocksPerTransmission and stopping early once NumWords words are queued.
            for (B1 = 0; B1 < NumBlocksPerTransmission && W < NumWords; B1++)	// fill the download buffer with as many whole blocks as fit
            {
                for (W2 = 0; W2 < WriteBlockSize; W2++)
                {
                    // Two bytes per word are sent, low first, while BuffOffset moves by the
                    // database's BytesPerWord.
                    WBuf[ComOff++] = pBuffer[BuffOffset];
                    WBuf[ComOff++] = pBuffer[BuffOffset + 1];
                    BuffOffset += BytesPerWord;
                    W++;
                }
            }
            // The count is filled in after the loop because B1 is only known then; in the 3-block
            // example it is 3 times 16 = 48.
            WBuf[2] = (byte) (B1 * NumBytesPerBlock);		                    // set the byteCnt for the download command

            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_EEDATA_MEM_WR);
            WBuf[ComOff++] = (byte) B1;                                         // Number of programming cycles needed
            api.customAlgorithm(WBuf, ComOff, null);
        }

        ExitProgramMode(false);
    }

    // Fills m_pDebugExecBuffer with the erase value, copies the debug executive image into it and programs it to the PIC
    @Override
    public void WriteDebugExec() throws PKException
    {
        @SuppressWarnings("unused")
        int    B1 = 0;
        int    AddrInc;
        int    DEMemBytesPerWord;
        long    DEMemEndAddress = 0;
        int    DEMemEraseVal;
        int    DESize;
        int    NumWords;
        int    W = 0, W2 = 0;
        long    DEStartAddress;

        AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        DEMemBytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        DEMemEraseVal = dataBase.GetMemEraseVal(FWScript.MemType.MT_PROGRAM.getValue());
        DESize = dataBase.GetDebugExecSize();
        // NumWords is the image size in words: a 1536-byte size at 4 bytes per word, for example,
        // gives 384 words.
        NumWords = DESize / DEMemBytesPerWord;

        DEStartAddress = 0x800080L;
        // The end address is one past the last word; 384 words at an increment of 2 give 0x800080
        // + 0x300 = 0x800380.
        DEMemEndAddress = (DEStartAddress + (NumWords * AddrInc));

        displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_DEBUG_EXECUTIVE, String.format("0x%x", DEStartAddress), String.format("0x%x", DEMemEndAddress)); 

        // A new buffer is made on each call and kept in the field so that VerifyDebugExec can
        // compare against it later.
        m_pDebugExecBuffer = new byte[DESize];
        // Pre-filling with the erase value, 4 bytes per word and low byte first, means any part
        // not covered by the loaded image is written as erased words.
        for (W = 0; W < NumWords; W++)
        {
            m_pDebugExecBuffer[W * 4] = (byte)(DEMemEraseVal % 256);
            m_pDebugExecBuffer[W * 4 + 1] = (byte)(DEMemEraseVal / 256);
            m_pDebugExecBuffer[W * 4 + 2] = (byte)(DEMemEraseVal / 65536);
            m_pDebugExecBuffer[W * 4 + 3] = (byte)(DEMemEraseVal / 16777216);
        }


        byte[]  debugExecFromTemBuffer = hexLoader.readDebugExec();        
        // An image larger than the database size is refused; a shorter one leaves the erase-value
        // tail in place.
        if( debugExecFromTemBuffer.length > DESize)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, "ProgCont24FJ::WriteDebugExec, debug exec, unexepected size" );
        }
        
        System.arraycopy(debugExecFromTemBuffer, 0, m_pDebugExecBuffer, 0 , debugExecFromTemBuffer.length);

        // WriteProgramQuiet skips address validation for 0x800080, and this write depends on that.
        WriteProgramQuiet(DEStartAddress, NumWords, m_pDebugExecBuffer,false);
    }

    // Verifies the debug executive on the PIC against m_pDebugExecBuffer. Throws exception if any locations don't match.
    @Override
    public void VerifyDebugExec() throws PKException
    {
        int    B1=0;
        int    DEMemAddressInc;
        int    DEMemBytesPerWord;
        int    DESize;
        int    DEWordMask;
        int    NumWords;
        int    W = 0, W2 = 0;
        // The 4096-byte read buffer holds up to 1024 words at the 4 bytes per word that
        // ReadProgram stores.
        byte[]   Buf = new byte[4096];
        int    WordInTarg;
        int    WordInBuf;
        long    MemAddress, DEMemEndAddress;


        DEMemAddressInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        DEMemBytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        DESize = dataBase.GetDebugExecSize();
        DEWordMask = dataBase.GetMemWordMask(FWScript.MemType.MT_PROGRAM.getValue());

        NumWords = DESize / DEMemBytesPerWord;
        dataBase.GetMemReadBlockSize(FWScript.MemType.MT_PROGRAM.getValue());

        // WriteDebugExec must have run first on this object to fill m_pDebugExecBuffer.
        if (m_pDebugExecBuffer == null)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ProgCont30F::VerifyDebugExec", "m_pDebugExecBuffer");
        }

        MemAddress = 0x800080L;
        DEMemEndAddress = MemAddress + (NumWords * DEMemAddressInc);

        displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_DEBUG_EXECUTIVE, String.format("%x", MemAddress), String.format("%x", DEMemEndAddress) );

        // ReadProgram accepts 0x800080 without address validation.
        ReadProgram(MemAddress, NumWords, Buf);

        for (W = 0; W < NumWords; W++)
        {
            // Both sides are rebuilt from their low three bytes, low first, and masked with the
            // program word mask before the comparison, so the zero fourth byte and any bits
            // outside the mask are ignored.
            WordInTarg = (((Buf[(W * 4) + 2] & 0xff)) * 65536) + (((Buf[(W * 4) + 1] & 0xff)) * 256) + ((Buf[(W * 4)] & 0xff));
            WordInBuf = (((m_pDebugExecBuffer[(W * 4) + 2] & 0xff)) * 65536) + (((m_pDebugExecBuffer[(W * 4) + 1] & 0xff)) * 256) + ((m_pDebugExecBuffer[(W * 4)] & 0xff));
            WordInTarg &= DEWordMask;
            WordInBuf &= DEWordMask;

            if (WordInTarg != WordInBuf)
            {
                // The first mismatch stops the check. The reported address is 0x800080 plus W
                // times the increment, so word 10 at an increment of 2 is 0x800094.
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0027_FAILED_VERIFY,
                    String.format("0x%x", MemAddress + (W * DEMemAddressInc)),
                    String.format("0x%x", WordInBuf),
                    String.format("0x%x", WordInTarg));
            }
        }
    }

    // Writes the debug vector at 0x800000, padding the rest of the write block with the erase value
    @Override
    public void WriteDebugVector() throws PKException{

        int    BytesPerWord;
        int    W = 0;
        int    WriteBlockSize;
        int    MemEraseVal;
        // At 256 bytes, the buffer caps one write block at 64 words of 4 bytes.
        byte[]   VectorBlock = new byte[256];

        BytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        MemEraseVal = dataBase.GetMemEraseVal(FWScript.MemType.MT_PROGRAM.getValue());
        WriteBlockSize = dataBase.GetMemWriteBlockSize(FWScript.MemType.MT_PROGRAM.getValue());

        displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_DEBUG_VECTOR );
        logger.log(Level.FINE, "     -- Programming DEVector --" );

        // The first two words are fixed 4-byte values, and VerifyDebugVector checks their bytes
        // one for one.
        VectorBlock[0] = (byte)0x80;
        VectorBlock[1] = 0x00;
        VectorBlock[2] = 0x04;
        VectorBlock[3] = 0x00;

        VectorBlock[4] = (byte)0x80;
        VectorBlock[5] = 0x00;
        VectorBlock[6] = 0x00;
        VectorBlock[7] = 0x00;
        // Words 2 to WriteBlockSize minus 1 get the erase value, low byte first, so exactly one
        // full write block is sent.
        for (W = 2; W < (WriteBlockSize); W++)			// fill the rest of the block with the erase value
        {
            VectorBlock[W * BytesPerWord] = (byte)(MemEraseVal & 0xff);
            VectorBlock[W * BytesPerWord + 1] = (byte) ((MemEraseVal >>> 8) & 0xff);
            VectorBlock[W * BytesPerWord + 2] = (byte) ((MemEraseVal >>> 16) & 0xff);
            VectorBlock[W * BytesPerWord + 3] = (byte) ((MemEraseVal >>> 24) & 0xff);
        }

        // Written as one block; WriteProgramQuiet skips validation for 0x800000.
        WriteProgramQuiet(0x800000, WriteBlockSize, VectorBlock, false);
    }

    // Verifies the debug vector at 0x800000
    @Override
    public void VerifyDebugVector() throws PKException
    {
        int    W = 0;
        int    ReadBlockSize;
        byte[]   Buf = new byte[256];
        // The expected bytes match what WriteDebugVector writes, including the zero fourth byte of
        // each word, which ReadProgram also stores as zero.
        byte[]   VectorInstruction = {(byte)0x80, 0x00, 0x04, 0x00, (byte)0x80, 0x00, 0x00, 0x00};

        ReadBlockSize = dataBase.GetMemReadBlockSize(FWScript.MemType.MT_PROGRAM.getValue());
        displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_DEBUG_VECTOR);

        // Reads one read block, but the loop below compares only the first 8 bytes.
        ReadProgram(0x800000, ReadBlockSize, Buf);

        for (W = 0; W < 8; W+=1)			// verify debug vector
        {
            if (Buf[W] != VectorInstruction[W])
            {
                // Any mismatching byte reports address 0x800000 with the expected and read byte
                // values.
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0027_FAILED_VERIFY, "0x800000", String.format("0x%x", VectorInstruction[W]), String.format("0x%x", Buf[W]));
            }
        }
    }

    // Called by Erase Device
    @Override
    public void LVRowEraseTarget() throws PKException
    {
        int       ComOff = 0;
        byte[]    WBuf = new byte[64];
        int       RowEraseSize;
        long       MemAddressEnd;
        int       MemAddrInc;
        long       EEAddressStart;
        long       EEddressEnd;
        int       EEAddrInc;
        byte      EEBlank;
        long       ConfigAddrStart, ConfigAddrEnd;
        int       MemWordRows, EESize, EERowSize = 8, ConfigWords, TempVar = 0;

        // Erases without the bulk command: program memory by rows, EEPROM by rows when it has more
        // than one word, configuration by writing erase values, and the region from 0x800000 with
        // 24 row erases. Each stage enters and leaves program mode on its own.
        RowEraseSize = dataBase.GetRowEraseSize();
        MemAddressEnd = dataBase.GetMemAddressEnd(FWScript.MemType.MT_PROGRAM.getValue());
        MemAddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        EEAddressStart = dataBase.GetMemAddressStart(FWScript.MemType.MT_EEPROM.getValue());
        EEddressEnd = dataBase.GetMemAddressEnd(FWScript.MemType.MT_EEPROM.getValue());
        EEAddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_EEPROM.getValue());
        EEBlank = (byte) dataBase.GetMemEraseVal(FWScript.MemType.MT_EEPROM.getValue());
        dataBase.GetMemEraseVal(FWScript.MemType.MT_PROGRAM.getValue());
        ConfigAddrStart = dataBase.GetMemAddressStart(FWScript.MemType.MT_CONFIGURATION.getValue());
        ConfigAddrEnd = dataBase.GetMemAddressEnd(FWScript.MemType.MT_CONFIGURATION.getValue());

        // The row count is the number of program words divided by words per row: an end address of
        // 0x7FFF at increment 2 gives 16384 words, and 32-word rows give 512 rows.
        MemWordRows = (int) (((MemAddressEnd + 1) / MemAddrInc) / (RowEraseSize));
        // EESize is the EEPROM size in words; the stage below is taken only when it exceeds one.
        EESize = (int) (((EEddressEnd - EEAddressStart + 1) / EEAddrInc));
        ConfigWords =  (int)(ConfigAddrEnd - ConfigAddrStart + 1);

        // erase program memory panel rows
        ComOff = EnterProgramMode(WBuf, ComOff, true);

        // Row erasing starts at address 0.
        ComOff = SetWRAddress(WBuf, ComOff, 0x000000);

        do
        {
            // The instance count is one byte, so rows are issued in chunks of 256 written as 0.
            // For example, 512 rows become two commands with count 0, and 300 rows become 0 then
            // 44. All these commands share this one packet.
            if (MemWordRows >= 256)
            {
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
                WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_ROW_ERASE);
                WBuf[ComOff++] = (byte) 0x00;               // 0 means 256 instances
                MemWordRows -= 256;
            }
            else
            {
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
                WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_ROW_ERASE);
                WBuf[ComOff++] = (byte) MemWordRows;                          // remaining instances
                MemWordRows = 0;
            }
        } while (MemWordRows > 0);

        ComOff = ExitProgramMode(WBuf, ComOff, false);
        logger.log(Level.FINE, "     -- Row Erase Program Mem --");
        api.customAlgorithm(WBuf, ComOff, null);

        // erase eeprom panel rows
        if (EESize > 1)
        {
            logger.log(Level.FINE, "     -- Row Erase EEPROM Mem --");
            ComOff = 0;
            // The entry commands and the EEPROM start address go out first in their own packet.
            ComOff = EnterProgramMode(WBuf, ComOff, true);
            
            ComOff = SetEEAddress(WBuf, ComOff, EEAddressStart);
            api.customAlgorithm(WBuf, ComOff, null);

            // One ESID_EE_ROW_ERASE call is made per 8-word row, so 512 words give 64 calls. The
            // do-while runs at least once, so a size below 8 words still gets one row erase.
            MemWordRows = EESize / EERowSize;
            do {
                api.executeScript(FWScript.ExecScriptID.ESID_EE_ROW_ERASE);
            } while (--MemWordRows > 0);

            ComOff = 0;
            ComOff = ExitProgramMode(WBuf, ComOff, false);
            api.customAlgorithm(WBuf, ComOff, null);
        }


        // erase configuration words
        WriteBlankConfigs();

        // erase dev exec & user id
        ComOff = 0;
        // WriteBlankConfigs opens and closes program mode itself, so a fresh entry is needed here.
        ComOff = EnterProgramMode(WBuf, ComOff, true);

            ComOff = SetWRAddress(WBuf, ComOff, 0x800000);

            // row erase with 24 instances
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_ROW_ERASE);
            // 24 rows from 0x800000; with 32-word rows at an increment of 2 that spans 0x600
            // address units, up to 0x8005FF.
            WBuf[ComOff++] = 24;
        ComOff = ExitProgramMode(WBuf, ComOff, false);
        logger.log(Level.FINE, "     -- Row Erase Exec / UserID Mem --" );
        api.customAlgorithm(WBuf, ComOff, null);
    }

    /**
     * Reads program words in passes of ReadBlockSize, each pass running one SID_PROG_MEM_RD
     * instance and pulling two 64-byte replies. Each 3-byte word is stored as 4 bytes with a zero
     * top byte, so pBuffer needs 4 times NumWords bytes.
     */
    @Override
    public void ReadProgram(long StartAddress, int NumWords, byte[] pBuffer) throws PKException
    {
        int    AddrInc;
        int    ReadBlockSize;
        int    BufOff = 0;
        int    ComOff = 0;
        int    I;
        int    NumWordsRead = 0;

        byte[]  RBuf = new byte[64];
        byte[]  WBuf = new byte[64];
        byte[]  ReadBuf=new byte[128];

        AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        dataBase.GetMemAddressStart(FWScript.MemType.MT_PROGRAM.getValue());
        ReadBlockSize = dataBase.GetMemReadBlockSize(FWScript.MemType.MT_PROGRAM.getValue());

        if (pBuffer == null)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ProgCont30F::ReadProgram", "pBuffer");
        }

//ValidateWordAddress fails for debug Exec and VectorAddress
        if ((StartAddress != 0x800080) && (StartAddress != 0x800100) && (StartAddress != 0x800000))
        {
            // 0x800000 and 0x800080, which the debug vector and executive checks read, and
            // 0x800100 bypass this check; other start addresses must be valid program words.
            parent.getMemory(FWScript.MemType.MT_PROGRAM).ValidateWordAddress(StartAddress);
        }

        if (NumWords == 0)
        {
            return;
        }

        ComOff = 0;
        ComOff = EnterProgramMode(WBuf, ComOff, false);

        logger.log(Level.FINE, "     -- Set program address --");
        // Entry and the start address share the first packet.
        ComOff = SetAddress(WBuf, ComOff, StartAddress);
        api.customAlgorithm(WBuf, ComOff, null);

        while (NumWordsRead < NumWords)
        {
            // At each 32768-word boundary past the start, the address is sent again as
            // StartAddress plus NumWordsRead times the increment. With increment 2, StartAddress
            // 0xFFC0 (word 0x7FE0) after 32 words read gives 32 + 0x7FE0 = 32768, so address
            // 0x10000 is sent before the next pass.
            if (((NumWordsRead + StartAddress) > 0x00) && ((NumWordsRead + StartAddress / AddrInc) % 32768 == 0))
            {
                ComOff = 0;
                ComOff = SetAddress(WBuf, ComOff, StartAddress + NumWordsRead * AddrInc);
                api.customAlgorithm(WBuf, ComOff, null);
            }
            ComOff = 0;
            logger.log(Level.FINE, "     -- Read 32 program words --");
            // Read the Data
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_PROG_MEM_RD);
            WBuf[ComOff++] = 0x01;          //1 instance
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();
            // The first reply lands in RBuf; the second is read straight from the port below.
            api.customAlgorithm(WBuf, ComOff, RBuf);

            for (I = 0 ; I < 64; I++)
            {
                ReadBuf[I] = RBuf[I];
            }
            api.getCom().read(RBuf);
            for (I = 0; I < 64; I++)
            {
                ReadBuf[64 + I] = RBuf[I];
            }

            // Expand each 3-byte word to 4 bytes
            for(I = 0 ; I < ReadBlockSize; I++)
            {
                pBuffer[BufOff++] = ReadBuf[(3 * I)];
                pBuffer[BufOff++] = ReadBuf[(3 * I + 1)];
                pBuffer[BufOff++] = ReadBuf[(3 * I + 2)];
                pBuffer[BufOff++] = 0;

                // A pass ends early at the requested count or at a 32768-word boundary, here
                // computed with StartAddress / 2, so the next pass can re-send the address first.
                // With an increment of 2, this matches the test at the top of the loop.
                if ((++NumWordsRead >= NumWords) ||
                        ((NumWordsRead + (StartAddress / 2)) % 32768 == 0)) break;
            }
        }

        ExitProgramMode(false);
    }

    /**
     * Writes program words in batches of whole write blocks. The address is set once, each batch
     * is downloaded over one or more packets, and SID_PROG_MEM_WR runs once per block. A short
     * final batch is padded to one block with the erase value, and WritingCalMem is not consulted.
     */
    @Override
    public void WriteProgramQuiet(long StartAddress, int NumWords, byte[] pBuffer, boolean WritingCalMem) throws PKException
    {
        int     AddrInc;
        int     BytesPerWord;
        int     PK2BytesPerWord = 3;
        int     MemEraseVal;
        int     WriteBlockSize;
        int     B1 = 0;
        int     BuffOffset = 0;
        int     ComOff = 0;
        int     W2, W = 0;
        long     EndAddress;
        int     NumBytesPerBlock;
        int     NumBlocksPerTransmission;  // Number of full Program Write blocks that can be downloaded at once
        int     NumWordsPerDownloadWrite;
        int     NumWordsThisPacket;
        int     TempWord;
        byte[]   WBuf = new byte[64];
        int     Wdl = 0;

        AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        BytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        dataBase.GetMemAddressStart(FWScript.MemType.MT_CALIBRATION.getValue());
        dataBase.GetMemPresent(FWScript.MemType.MT_CALIBRATION.getValue());
        MemEraseVal = dataBase.GetMemEraseVal(FWScript.MemType.MT_PROGRAM.getValue());
        WriteBlockSize = dataBase.GetMemWriteBlockSize(FWScript.MemType.MT_PROGRAM.getValue());

        if (pBuffer == null)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ProgCont30F::WriteProgramQuiet", "pBuffer");
        }

        //ValidateWordAddress fails for debug Exec and VectorAddress
        if ((StartAddress != 0x800080) && (StartAddress != 0x800100) && (StartAddress != 0x800000))
        {
            // Same exemption as in ReadProgram for the debug executive and vector addresses.
            parent.getMemory(FWScript.MemType.MT_PROGRAM).ValidateWordAddress(StartAddress);
        }

        if (NumWords == 0)
        {
            return;
        }

        EndAddress = StartAddress + (NumWords * AddrInc - 1);
        NumBytesPerBlock = WriteBlockSize * PK2BytesPerWord;
        // These are whole blocks that fit in Api.DL_BUF_MAX bytes at 3 bytes per word; the
        // formatted error below is raised when that count is zero.
        NumBlocksPerTransmission = Api.DL_BUF_MAX / NumBytesPerBlock;
        NumWordsPerDownloadWrite = NumBlocksPerTransmission * WriteBlockSize;
        NumWordsThisPacket = WriteBlockSize;

        if (NumWordsPerDownloadWrite == 0)
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0038_UNABLE_TO_FIT_BLOCK_IN_IO_BUFFER,
                    FWScript.MemType.MT_PROGRAM.toString(), "Write",
                    String.format("0x%x", NumBytesPerBlock));
        }

        ComOff = 0;
        ComOff = EnterProgramMode(WBuf, ComOff, false);

        logger.log(Level.FINE, "     -- Set program address --");

        // The write address goes out in the same packet as the entry commands.
        ComOff = SetWRAddress(WBuf, ComOff, StartAddress);
        api.customAlgorithm(WBuf, ComOff, null);

        //Main Loop
        while (W < NumWords)
        {
            // Before a batch that starts on a 32768-word boundary, the write address is sent again
            // as StartAddress plus W times the increment. A start at address 0 fails the first
            // test, so the first pass does not re-send it.
            if (((W + StartAddress) > 0x00) && ((W + StartAddress / AddrInc) % 32768 == 0))
            {
                ComOff = 0;
                ComOff = SetWRAddress(WBuf, ComOff, StartAddress + W * AddrInc);
                api.customAlgorithm(WBuf, ComOff, null);
            }
            logger.log(Level.FINE, "     -- Write program memory (download to buffer 1st) --");
            B1 = 0;
            Wdl = 0;

            if ((NumWords - W) < NumWordsPerDownloadWrite)
            {
                if ((NumWords-W) < WriteBlockSize)
                {
                    NumWordsPerDownloadWrite = WriteBlockSize;
                } else
                {
                    NumWordsPerDownloadWrite = NumWords - W;
                }
            }

            while (Wdl < NumWordsPerDownloadWrite)
            {
                ComOff = 0;
                if (Wdl == 0)
                {
                    WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
                }
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();

                NumWordsThisPacket = (NumWordsPerDownloadWrite - Wdl); 
                if ((NumWordsThisPacket * PK2BytesPerWord) > 61)
                {
                    NumWordsThisPacket = 61 / PK2BytesPerWord;
                }
                WBuf[ComOff++] = (byte) (NumWordsThisPacket * PK2BytesPerWord);  // number of bytes to download this time
                for (W2 = 0; W2 < NumWordsThisPacket; W2++)
                {
                    if (W >= NumWords)
                    {
                        TempWord = MemEraseVal;
                    } else
                    {
                        // Same packing as WriteUserIDQuiet: the three low bytes of each
                        // BytesPerWord-sized slot, low first.
                        TempWord = (pBuffer[BuffOffset] & 0xff) + ((pBuffer[BuffOffset + 1] & 0xff) << 8) + ((pBuffer[BuffOffset + 2] & 0xff) << 16);
                    }
                    BuffOffset += BytesPerWord;
                    WBuf[ComOff++] = (byte) (TempWord & 0xff);
                    WBuf[ComOff++] = (byte) ((TempWord >>> 8) & 0xff);
                    WBuf[ComOff++] = (byte) ((TempWord >>> 16) & 0xff);

                    Wdl++;
                    W++;
                }
                // if there isn't enough space in the download buffer for another word send this one before the next loop
                // else save sending until the Run Script command below
                if (Wdl < NumWordsPerDownloadWrite)
                {
                    api.customAlgorithm(WBuf, ComOff, null);
                } else
                // IMPORTANT:  B1 must be exactly as many instances as were downloaded to get the correct data into memory
                {
                    B1 = NumWordsPerDownloadWrite / WriteBlockSize;
                }
            }
            // The run-script command rides on the batch's last packet, and B1 equals the blocks
            // downloaded, for example 2 for a 64-word batch with 32-word blocks.
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_PROG_MEM_WR);
            WBuf[ComOff++] = (byte) B1;

            api.customAlgorithm(WBuf, ComOff, null);
        }

        // Program mode is left in a separate call after the last batch.
        ExitProgramMode(false);
    }  // WriteProgramQuiet
}

/*
 * Adapts the PIC18 programming controller to a part family whose configuration words sit inside
 * program flash and which can be debugged through an ICD header. ValidateDeviceID sets m_ICDInUse
 * when a debugger connection finds the ICD header's ID instead of the selected part's ID.
 * ReadConfiguration and WriteConfigurationQuiet then switch to the database's ICD configuration
 * address, and GetICDHeaderOptionUsed reports the flag, so identification has to run first. Writes
 * fill the firmware download buffer in packets of at most 60 data bytes, and the program-memory
 * write script is appended to the last packet. WriteDebugExec writes an executive image at
 * 0x200000, and VerifyDebugExec spot-checks it against the copy that WriteDebugExec kept.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.mdbcore.debugger.Debugger;

import java.util.logging.Level;

class ProgCont18J extends ProgCont18F {

    public ProgCont18J() {
        super();
    }

    @Override
    public void ValidateDeviceID() throws PKException {
        int DevID = 0;
        byte[] DevIDBuf = new byte[2];
        int DevIDMask = 0;
        int ExpDevID = 0;
        String ProcName = null;
        int RevMask = 0;
        String RevStr = null;
        // Read before the memory-present check, but used only to recognise an ICD header in the
        // mismatch branch.
        int ICDDevID = dataBase.GetICDDevID();

        // Parts without device-ID memory return here, before m_ICDInUse is cleared and before the
        // voltage check, so the flag keeps whatever value it already had.
        if (!dataBase.GetMemPresent(FWScript.MemType.MT_DEVICE_ID.getValue())) {
            return;
        }
        ExpDevID = dataBase.GetDeviceID();
        DevIDMask = dataBase.GetDeviceIDMask();
        RevMask = dataBase.GetRevMask();
        ProcName = dataBase.GetProcessorName();

        ReadDeviceID(DevIDBuf);
        // The two ID bytes are little-endian, so bytes {0x34, 0x12} give DevID 0x1234; the & 0xFF
        // stops bytes above 0x7F from sign-extending.
        DevID = ((DevIDBuf[1] & 0xFF) << 8) | (DevIDBuf[0] & 0xFF);

        // Cleared before matching so the flag reflects only this read.
        m_ICDInUse = false;

        // Only the bits kept by DevIDMask are compared; when there is no revision string, the ID
        // masked by RevMask is shown in its place.
        if ((DevID & DevIDMask) == ExpDevID) {
            RevStr = dataBase.GetRevisionStr(DevID);
            if ((RevStr==null) || (RevStr.length()==0)) {
                displayer.display(Displayer.DisplayMessage.IDS_STR_DEVICE_FOUND_NO_REV, ProcName,
                        String.format("0x%x", DevID & RevMask));
            }
            else
                displayer.display(Displayer.DisplayMessage.IDS_STR_DEVICE_FOUND, ProcName, RevStr);
        }
        else {
            // The ICD header's ID is accepted only on debugger connections and only when the
            // database defines a positive ICD ID; this branch sets the flag that later redirects
            // configuration reads and writes.
            if ((parent.getConnectionType().equals(Debugger.CONNECTION_TYPE.DEBUGGER)) && (ICDDevID > 0) && ((DevID & DevIDMask) == ICDDevID)) {
                m_ICDInUse = true;
                RevStr = dataBase.GetRevisionStr(DevID);
                // Here only null selects the no-revision message; in the match branch an empty
                // string also does.
                if (RevStr != null)
                    displayer.display(Displayer.DisplayMessage.IDS_STR_DEVICE_FOUND, ProcName, RevStr);
                else
                    displayer.display(Displayer.DisplayMessage.IDS_STR_DEVICE_FOUND_NO_REV, ProcName,
                            String.format("0x%x", DevID & RevMask));
            }
            else {
                // A mismatch throws unless ContinueOnMistmachedID returns true, in which case only
                // a warning is shown and execution goes on to the voltage check.
                if (!ContinueOnMistmachedID(ExpDevID, DevID & DevIDMask))
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0103_DEVID_MISMATCH, ProcName,
                            String.format("0x%x", ExpDevID),
                            String.format("0x%x", DevID & DevIDMask));

                else
                    displayer.display(Displayer.DisplayMessage.IDS_STR_PKWARN0003_DEVID_MISMATCH, ProcName,
                            String.format("0x%x", ExpDevID),
                            String.format("0x%x", DevID & DevIDMask));
            }
        }

        // Reached on every path that neither returned early nor threw, including an accepted
        // mismatch.
        CheckVDDVPPErrors();
    }

    @Override
    public void ReadConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        int I = 0;
        int BytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        byte[] WordBuf = new byte[40];

        // The caller's address is validated before the ICD substitution below, so that address,
        // not the ICD one, must be in range.
        parent.getMemory(FWScript.MemType.MT_CONFIGURATION).ValidateWordAddress(StartAddress);

        if (NumWords == 0) {
            return;
        }

        // When an ICD header was detected, the caller's address is replaced by the ICD
        // configuration address.
        if (m_ICDInUse)
            StartAddress = dataBase.GetICDCfgAddr();

        // The read starts two address units early and asks for one extra word, then drops the
        // first two bytes of WordBuf; e.g. NumWords 4 with 2 bytes per word reads 3 words and
        // copies WordBuf[2..5]. The 40-byte WordBuf bounds how much can be read.
        ReadProgram(StartAddress - 2, (NumWords / BytesPerWord) + 1, WordBuf);

        for (I = 0; I < NumWords; I++) {
            pBuffer[I] = WordBuf[I + 2];
        }
    }

    @Override
    public void WriteProgramQuiet(long StartAddress, int NumWords, byte[] pBuffer, boolean WritingCalMem) throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        int BytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        int PK2BytesPerWord = 2;
        long CalMemAddressStart = dataBase.GetMemAddressStart(FWScript.MemType.MT_CALIBRATION.getValue());
        boolean CalMemPresent = dataBase.GetMemPresent(FWScript.MemType.MT_CALIBRATION.getValue());
        int MemEraseVal = dataBase.GetMemEraseVal(FWScript.MemType.MT_PROGRAM.getValue());
        int WriteBlockSize = dataBase.GetMemWriteBlockSize(FWScript.MemType.MT_PROGRAM.getValue());
        int B1 = 0;
        int BuffOffset = 0;
        int ComOff = 0;
        long EndAddress = StartAddress + ((NumWords * AddrInc) - 1);
        int NumBytesPerBlock = WriteBlockSize * PK2BytesPerWord;
        int NumBlocksPerTransmission = 58 / NumBytesPerBlock;
        // This is the number of words that fit in the firmware download buffer, rounded down to
        // whole write blocks; it is zero when one block is larger than Api.DL_BUF_MAX bytes, and
        // the check below rejects that case.
        int NumWordsPerDownloadWrite = (Api.DL_BUF_MAX / NumBytesPerBlock) * WriteBlockSize;
        int NumWordsThisPacket = WriteBlockSize;
        int W = 0, W2 = 0, Wdl = 0, TempWord = 0; //loop counters
        byte[] WBuf = new byte[64];

        if (pBuffer == null)
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteProgramQuiet", "pBuffer");

        // 0x200000 is the start address WriteDebugExec passes in, and it is written without being
        // checked against program memory.
        if (StartAddress != 2097152L) {

            parent.getMemory(FWScript.MemType.MT_PROGRAM).ValidateWordAddress(StartAddress);
        }

        // Zero words returns before program mode is entered, so nothing is sent to the device.
        if (NumWords == 0) {
            return;
        }

        if (NumWordsPerDownloadWrite == 0) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0038_UNABLE_TO_FIT_BLOCK_IN_IO_BUFFER, "WriteProgramQuiet", "NumWords");
        }
        ComOff = 0;
        // The enter-program-mode commands and the write address are built into the same WBuf and
        // sent together by one customAlgorithm call.
        ComOff = EnterProgramMode(WBuf, ComOff, false);

        //set WR address for writing
        logger.log(Level.FINE, "     -- Set program address --");
        ComOff = SetWRAddress(WBuf, ComOff, StartAddress);
        api.customAlgorithm(WBuf, ComOff, null);

        // W also counts padding words, so the loop ends once the padded final chunk has been sent.
        while (W < NumWords) {
            logger.log(Level.FINE, "     -- Write program memory (download to buffer 1st) --");
            B1 = 0;

            Wdl = 0;
            // The final chunk is rounded up to whole write blocks: with WriteBlockSize 32 and 40
            // words left it becomes (40/32+1)*32 = 64 words, and the 24 words past the caller's
            // data are padded below.
            if ((NumWords - W) < NumWordsPerDownloadWrite) {
                if (((NumWords - W) % WriteBlockSize) != 0) {
                    NumWordsPerDownloadWrite = (((NumWords - W) / WriteBlockSize) + 1) * WriteBlockSize;
                }
                else {
                    NumWordsPerDownloadWrite = (NumWords - W);
                }
            }

            while (Wdl < NumWordsPerDownloadWrite) {
                ComOff = 0;

                // The download buffer is cleared only by the first packet of each chunk, so the
                // later packets append to it.
                if (Wdl == 0) {
                    WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
                }

                WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
                NumWordsThisPacket = NumWordsPerDownloadWrite - Wdl; //at most 61 data bytes per packet
                // 61/2 = 30 words, so a packet never carries more than 60 data bytes.
                if ((NumWordsThisPacket * PK2BytesPerWord) > 61) {
                    NumWordsThisPacket = 61 / PK2BytesPerWord;
                }

                WBuf[ComOff++] = (byte) ((NumWordsThisPacket * PK2BytesPerWord));

                for (W2 = 0; W2 < NumWordsThisPacket; W2++) {
                    // Padding takes only the low byte of the erase value, so the high byte of each
                    // padding word is zero.
                    if (W >= NumWords) {
                        TempWord = MemEraseVal & 0xFF;
                    }
                    else {
                        // Words in pBuffer are little-endian and BuffOffset advances by
                        // BytesPerWord, but only the two low bytes of each word are sent.
                        TempWord = (pBuffer[BuffOffset] & 0xFF) + ((pBuffer[BuffOffset + 1] & 0xFF) << 8);
                    }

                    BuffOffset += BytesPerWord;
                    WBuf[ComOff++] = (byte) (TempWord & 0xFF);
                    WBuf[ComOff++] = (byte) ((helper.unsignedShiftRight(TempWord, 8)) & 0xFF);

                    Wdl++;
                    W++;
                }

                if (Wdl < NumWordsPerDownloadWrite) {
                    api.customAlgorithm(WBuf, ComOff, null);
                }
                else {
                    //this is when the complete buffer is downloaded; the last packet goes out with the write script
                    B1 = NumWordsPerDownloadWrite / WriteBlockSize; //number of blocks in the download buffer
                }
            }

            // B1 tells SID_PROG_MEM_WR how many blocks to write; e.g. a 64-word chunk with 32-word
            // blocks gives 2.
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_PROG_MEM_WR);
            WBuf[ComOff++] = (byte) B1;
            api.customAlgorithm(WBuf, ComOff, null);
        }

        ExitProgramMode(false);


    }

    @Override
    public void WriteConfigurationQuiet(long StartAddress, int NumWords, byte[] pBuffer, boolean WritingBG) throws PKException {
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        int BytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_CONFIGURATION.getValue());
        int PK2BytesPerWord = 2;
        int MemEraseVal = dataBase.GetMemEraseVal(FWScript.MemType.MT_PROGRAM.getValue());
        int WriteBlockSize = dataBase.GetMemWriteBlockSize(FWScript.MemType.MT_PROGRAM.getValue());
        // The address is rounded down to the start of its write block: with AddrInc 2 and
        // WriteBlockSize 32, StartAddress 100 gives 100/2/32 = 1, so BlockStartAddress is 64 and
        // FirstConfigWord is (100-64)/2 = 18.
        long BlockStartAddress = (StartAddress / AddrInc / WriteBlockSize) * AddrInc * WriteBlockSize;
        long FirstConfigWord = (StartAddress - BlockStartAddress) / AddrInc;//actually, FirstConfigWord is the no. of words before the first config word
        int B1 = 0;
        int BuffOffset = 0;
        int ComOff = 0;
        long EndAddress = BlockStartAddress + (AddrInc * (WriteBlockSize - 1));
        int NumBytesPerBlock = WriteBlockSize * PK2BytesPerWord;
        int NumBlocksPerTransmission = 58 / NumBytesPerBlock;
        int NumWordsPerDownloadWrite = (Api.DL_BUF_MAX / NumBytesPerBlock) * WriteBlockSize;
        int NumWordsThisPacket = WriteBlockSize;
        int W = 0, W2 = 0, Wdl = 0, TempWord = 0; //loop counters
        byte[] WBuf = new byte[64];

        if (pBuffer == null)
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteConfigurationQuiet", "pBuffer");

        parent.getMemory(FWScript.MemType.MT_CONFIGURATION).ValidateWordAddress(StartAddress);
        // Both the configuration address and its block start are validated, before any ICD
        // substitution.
        parent.getMemory(FWScript.MemType.MT_PROGRAM).ValidateWordAddress(BlockStartAddress);

        // NumWords is used only for this zero check; the write always covers exactly one block.
        if (NumWords == 0)
            return;

        if (NumWordsPerDownloadWrite == 0) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0038_UNABLE_TO_FIT_BLOCK_IN_IO_BUFFER, "WriteConfigurationQuiet", "NumWords");
        }

        // When an ICD header was detected, the block arithmetic is redone for the ICD
        // configuration address.
        if (m_ICDInUse) {
            StartAddress = dataBase.GetICDCfgAddr();

            BlockStartAddress = (StartAddress / AddrInc / WriteBlockSize) * AddrInc * WriteBlockSize;
            FirstConfigWord = (StartAddress - BlockStartAddress) / AddrInc;//actually, FirstConfigWord is the no. of words before the first config word
            EndAddress = BlockStartAddress + (AddrInc * (WriteBlockSize - 1));
        }

        ComOff = 0;

        ComOff = EnterProgramMode(WBuf, ComOff, false);

        //write address in program mem
        logger.log(Level.FINE, "     -- Set config address in program mem --");
        ComOff = SetWRAddress(WBuf, ComOff, BlockStartAddress);
        api.customAlgorithm(WBuf, ComOff, null);

        // Only one pass is made, because the inner loop fills WriteBlockSize words and W then
        // equals WriteBlockSize.
        while (W < WriteBlockSize) { //writes the single block holding the config words
            logger.log(Level.FINE, "     -- Write cfg in program memory (download to buffer 1st) --");
            B1 = 0;

            Wdl = 0;
            NumWordsPerDownloadWrite = WriteBlockSize; //one block per download


            while (Wdl < NumWordsPerDownloadWrite) {
                ComOff = 0;

                if (Wdl == 0) {
                    WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
                }

                WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
                NumWordsThisPacket = NumWordsPerDownloadWrite - Wdl; //at most 61 data bytes per packet
                if ((NumWordsThisPacket * PK2BytesPerWord) > 61) {
                    NumWordsThisPacket = 61 / PK2BytesPerWord;
                }

                WBuf[ComOff++] = (byte) ((NumWordsThisPacket * PK2BytesPerWord));

                for (W2 = 0; W2 < NumWordsThisPacket; W2++) {
                    // The whole block is rewritten, so the words ahead of the configuration words
                    // receive the low byte of the erase value.
                    if (W < FirstConfigWord) {
                        TempWord = MemEraseVal & 0xFF;
                    }
                    else {
                        if (BuffOffset < pBuffer.length) {
                            //no need to multiply by AddrInc as pBuffer is in packed format
                            TempWord = (pBuffer[BuffOffset] & 0xFF) + ((pBuffer[BuffOffset + 1] & 0xFF) << 8);
                        }
                        else {
                            // Once pBuffer runs out, the remaining words of the block become
                            // 0xFFFF.
                            TempWord = 0xFFFF;
                        }
                        BuffOffset += PK2BytesPerWord;
                    }

                    WBuf[ComOff++] = (byte) (TempWord & 0xFF);
                    WBuf[ComOff++] = (byte) ((helper.unsignedShiftRight(TempWord, 8)) & 0xFF);

                    Wdl++;
                    W++;
                }

                if (Wdl < NumWordsPerDownloadWrite) {
                    api.customAlgorithm(WBuf, ComOff, null);
                }
                else {
                    // Always 1 here, since the download size equals one write block.
                    B1 = NumWordsPerDownloadWrite / WriteBlockSize; //number of blocks in the download buffer
                }
            }

            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_PROG_MEM_WR);
            WBuf[ComOff++] = (byte) B1;
            api.customAlgorithm(WBuf, ComOff, null);

        }

        ExitProgramMode(false);

    }

    @Override
    public void WriteDebugExec() throws PKException {
        int B1 = 0;
        int AddrInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        int DEMemBytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        long DEMemEndAddress = 0;
        int DEMemEraseVal = dataBase.GetMemEraseVal(FWScript.MemType.MT_PROGRAM.getValue());
        int DESize = dataBase.GetDebugExecSize();
        int NumWords = DESize / DEMemBytesPerWord;
        int W = 0, W2 = 0, ComOff = 0; //loop counters
        byte[] WBuf = new byte[64];

        final int TESTMEMBYTES = 1024;
        byte[] TestMem = new byte[TESTMEMBYTES];

        long DEStartAddress = 2097152L;
        // This end address is only displayed; e.g. NumWords 100 with AddrInc 1 gives 0x200000 +
        // 140 = 0x20008C.
        DEMemEndAddress = DEStartAddress + (NumWords * AddrInc + 40);

        displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_DEBUG_EXECUTIVE,
                String.format("0x%x", DEStartAddress),
                String.format("0x%x", DEMemEndAddress));

        // Every word of TestMem starts as the erase value, with the low byte DEMemEraseVal % 256
        // and the high byte DEMemEraseVal / 256.
        for (W = 0; W < TESTMEMBYTES / 2; W++) {
            TestMem[W * 2] = (byte) (DEMemEraseVal % 256);
            TestMem[W * 2 + 1] = (byte) (DEMemEraseVal / 256);
        }

        // The part's current first three words at 0x200000 overwrite the start of TestMem, so they
        // are written back unchanged.
        ReadProgram(2097152L, 3, TestMem);
        ComOff = 0;
        ComOff = EnterProgramMode(WBuf, ComOff, false);
        // on J-devices there is need for loading the test debug vector
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        // The debug vector is written by this script with argument 1, which is why
        // WriteDebugVector does nothing.
        WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_VECTOR_MEM_WR);
        WBuf[ComOff++] = 1;
        ExitProgramMode(false);
        api.customAlgorithm(WBuf, ComOff, null);

        helper.sleep(800);

        // The image is kept in a field because VerifyDebugExec compares against it, so
        // WriteDebugExec must have run on this object first.
        m_pDebugExecBuffer = new byte[DESize];
        //load the buffer with the erase value
        for (W = 0; W < NumWords; W++) {
            m_pDebugExecBuffer[W * 2] = (byte) (DEMemEraseVal % 256);
            m_pDebugExecBuffer[W * 2 + 1] = (byte) (DEMemEraseVal / 256);
        }

        byte debugExecFromTemBuffer[] = hexLoader.readDebugExec();
        // Only an image larger than DESize is rejected; a shorter one is accepted and padded.
        if (debugExecFromTemBuffer.length > DESize) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, "ProgCont18J::WriteDebugExec, debug exec, unexepected size");

        }
        //copy length bytes from one buffer to bigger buffer
        System.arraycopy(debugExecFromTemBuffer, 0, m_pDebugExecBuffer, 0, debugExecFromTemBuffer.length);
        //the debug executive is placed 40 bytes into the test image, i.e. at 0x200028
        for (W = 0; W < NumWords; W++) {
            // TestMem must hold 40 + 2*NumWords bytes, so a NumWords above 492 would run past its
            // 1024 bytes.
            TestMem[40 + (W * 2)] = m_pDebugExecBuffer[W * 2];
            TestMem[41 + (W * 2)] = m_pDebugExecBuffer[W * 2 + 1];
        }

        // The 20 extra words are the 40 bytes in front of the executive at byte offset 40, starting
        // with the three preserved words.
        WriteProgramQuiet(DEStartAddress, NumWords + 20, TestMem, false);


    }

    @Override
    public void VerifyDebugExec() throws PKException {
        int B1 = 0;
        int DEMemAddressInc = dataBase.GetMemAddressInc(FWScript.MemType.MT_PROGRAM.getValue());
        int DEMemBytesPerWord = dataBase.GetMemPKBytesPerWord(FWScript.MemType.MT_PROGRAM.getValue());
        long DEMemEndAddress = dataBase.GetMemAddressEnd(FWScript.MemType.MT_PROGRAM.getValue());
        int DESize = dataBase.GetDebugExecSize();
        int DEWordMask = dataBase.GetMemWordMask(FWScript.MemType.MT_PROGRAM.getValue());
        int NumWords = DESize / DEMemBytesPerWord;
        int VerifyBlockSize = dataBase.GetMemReadBlockSize(FWScript.MemType.MT_PROGRAM.getValue());
        int W = 0, W2 = 0, WordInTarg = 0, WordInBuf = 0; //loop counters
        byte Buf[] = new byte[1000];

        // 2097192 is 0x200028, the 0x200000 base plus the 40-byte offset where WriteDebugExec
        // placed the executive, so the preserved words in front of it are not read back.
        long DEStartAddress = 2097192L;
        // The end address is only displayed, and it is masked to 32 bits.
        DEMemEndAddress = (DEStartAddress + (NumWords * DEMemAddressInc)) & 0xFFFFFFFFL;

        displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_DEBUG_EXECUTIVE,
                String.format("%x", DEStartAddress),
                String.format("%x", DEMemEndAddress));

        ReadProgram(DEStartAddress, NumWords, Buf);

        // Only every 32nd word is compared; with NumWords 100 that means words 0, 32, 64 and 96.
        for (W = 0; W < NumWords; W += 32) {
            WordInTarg = (Buf[W * 2 + 1] & 0xFF) * 256 + (Buf[W * 2] & 0xFF);
            WordInBuf = (m_pDebugExecBuffer[W * 2 + 1] & 0xFF) * 256 + (m_pDebugExecBuffer[W * 2] & 0xFF);
            // Both values are masked with DEWordMask, so bits outside the mask never cause a
            // mismatch.
            WordInTarg = (WordInTarg & DEWordMask);
            WordInBuf = (WordInBuf & DEWordMask);

            if (WordInTarg != WordInBuf) {
                // The first mismatching sample throws, reporting the target address DEStartAddress
                // + W*DEMemAddressInc.
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0027_FAILED_VERIFY,
                        String.format("0x%x", DEStartAddress + (W * DEMemAddressInc)),
                        String.format("0x%x", WordInBuf),
                        String.format("%x", WordInTarg));
            }
        }


    }

    @Override
    public void WriteDebugVector() throws PKException {
        //A no op here.  See WriteDebugExec()
    }

    @Override
    public void VerifyDebugVector() throws PKException {
        //A no op here.  See VerifyDebugExec()
    }

    @Override
    public boolean GetICDHeaderOptionUsed() {
        // Valid only after ValidateDeviceID has run, which sets or clears the flag.
        return m_ICDInUse;
    }
}

package com.microchip.mplab.mdbcore.pickit2;

import java.util.logging.Level;

import com.microchip.mplab.mdbcore.pickit2.Displayer.DisplayMessage;
import com.microchip.mplab.mdbcore.pickit2.Enums.FWCommands;
import com.microchip.mplab.mdbcore.pickit2.Enums.MCLRState;
import com.microchip.mplab.mdbcore.pickit2.Enums.ScriptCommands;
import com.microchip.mplab.mdbcore.pickit2.FWScript.MemType;
import com.microchip.mplab.mdbcore.pickit2.FWScript.ScriptID;
import com.microchip.mplab.mdbcore.pickit2.PKException.PKExceptionType;

/**
 * Class for debug controller of 18F family parts
 */

class DbgCont18F extends DbgContMidrange {
    /**
     * DbgCont18F
     */
    public DbgCont18F()
    {
        super();
    }
    /**
     * GetPC
     * @return currently set program counter (returns 0 if device not halted)
     * @throws PKException
     */
    @Override
    public long GetPC() throws PKException
    {
        // Three bytes make up the PC read from the debug executive, and the reply must carry them
        // plus one length byte.
        final int NUM_BYTES = 3;
        // Transaction code expected in RBuf[1] for a file register read reply.
        final int TRANS_CODE = 3;
        int ComOff = 0;
        long PCAddr = dataBase.GetDebugExecPCAddress();
        long RetVal = 0;
        final byte[] RBuf = new byte[64];
        final byte[] WBuf = new byte[64];

        // Nothing is sent while the target runs, so the result stays 0.
        if (Halted())
        {
            logger.log(Level.FINE,"     -- Read PC --");
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();          // Clear the uploadBuffer
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();        // Clear the downloadBuffer
            WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();              // DownloadDataToFW
            // Six bytes follow: address lo/hi, byte count lo/hi, TxCount and RxCount.
            WBuf[ComOff++] = 6;                                                      // Three WORD length
            WBuf[ComOff++] = (byte)(PCAddr & 0xFF);                                  // Low byte
            WBuf[ComOff++] = (byte)((PCAddr>>>8) & 0xFF);                            // High byte
            WBuf[ComOff++] = (byte)NUM_BYTES;                                        // NumBytes
            WBuf[ComOff++] = 0;                                                      // NumBytes
            // TxCount is one less than the byte count, so 3 bytes gives 2.
            WBuf[ComOff++] = (byte)(NUM_BYTES-1);                                    // TxCount
            WBuf[ComOff++] = 0;                                                      // RxCount
            WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();                 // RunScriptAtLoc
            WBuf[ComOff++] = (byte)commonController.getScriptLocation(ScriptID.SID_DEBUG_FILE_RD);  // Script location
            WBuf[ComOff++] = 1;                                                      // Wait
            WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();                // UploadDataFromFW

            api.customAlgorithm(WBuf,ComOff,RBuf);

            // RBuf[0] holds the byte count plus one (3 + 1 = 4) and RBuf[1] the transaction code;
            // data starts at RBuf[2].
            if ( RBuf[0] == (NUM_BYTES+1) && RBuf[1] == TRANS_CODE)  // Added 1 PK2 cmd has 3 responce bytes (transcode transid and length) PIC 24 has 2 responce bytes (transcode and data)
            {
                // Only 5 bits of the upper byte are kept, so the PC is at most 21 bits; for
                // example bytes 0x34, 0x12, 0xE1 give 0x011234.
                RetVal = ((RBuf[4]    & 0x1F)<<16) |
                         ((RBuf[3] & 0xFF)<<8 ) |
                         (RBuf[2] & 0xFF);
            }
            else api.checkDebugErrorReturn(RBuf);
        }

        return(RetVal);
    }
    /**
     * Reset
     * Target is taken into reset. The programming interface remains alive. This
     * command will work on breakpoints, target code execution and processor operating modes.
     * @throws PKException
     */
    @Override
    public void Reset() throws PKException
    {
        int ComOff = 0;
        final byte[] WBuf = new byte[64];

        // Debug mode is entered first so the core is halted before program mode is entered.
        displayer.display(DisplayMessage.IDS_STR_RESETTING);

        // Make sure we can get to halted state
        EnterDebugMode(true);

        ComOff=0;

        // Enter Program mode
        ComOff = parent.getProgCont().EnterProgramMode(WBuf,ComOff,false);

        // Setup for exit of program mode
        WBuf[ComOff++] =  FWCommands.FWCMD_EXECUTE_SCRIPT.getValue();
        // Six script bytes follow: two core instructions of three bytes each.
        WBuf[ComOff++] = 6;
        WBuf[ComOff++] = ScriptCommands.SCMD_COREINST18.getValue();
        WBuf[ComOff++] = (byte) 1;
        WBuf[ComOff++] = (byte) 0x0E;               // Eight bit operand: MOVLW    00H
        WBuf[ComOff++] = ScriptCommands.SCMD_COREINST18.getValue();
        WBuf[ComOff++] = (byte) (0xB5); // Eight bit operand
        WBuf[ComOff++] = (byte) (0x6E); // Eight bit operand

        // Exit the program mode
        ComOff = parent.getProgCont().ExitProgramMode(WBuf,ComOff,false);

        // The whole enter, instruction and exit sequence goes out in one transfer with no reply
        // read.
        api.customAlgorithm(WBuf,ComOff, null);

        // MCLR is pulsed low then high, with 100 ms settling on each edge, to reset the target.
        api.setMCLR(MCLRState.MS_VLL); //            Set MCLR to VLL.  Note: tRST ~ 1us
        helper.sleep(100);
        api.setMCLR(MCLRState.MS_VDD); //            Now go back to VDD.
        helper.sleep(100);

        // After reset the core runs, so it is halted again before the debugger reports ready.
        EnterDebugMode(true);

        displayer.display(DisplayMessage.IDS_STR_PK_READY);
    }
    /**
     * SetShadowBit
     * Sets or clears the debug shadow bit.
     * @param SetBit true to set the shadow bit, false to clear it
     * @param RBuf   buffer receiving the response
     * @return true if the expected response was received
     * @throws PKException
     */
    @Override
    public boolean SetShadowBit(boolean SetBit, byte[] RBuf) throws PKException
    {
        int ComOff = 0;
        final byte[] WBuf = new byte[64];

        ComOff=0;
        WBuf[ComOff++] = FWCommands.FWCMD_EXECUTE_SCRIPT.getValue();
        // Ten script bytes follow, counted from SCMD_ICDSLAVE_TX_LIT through SCMD_ICDSLAVE_RX.
        WBuf[ComOff++] = 10;

        WBuf[ComOff++] = ScriptCommands.SCMD_ICDSLAVE_TX_LIT.getValue();
        WBuf[ComOff++] = 11;
        WBuf[ComOff++] = ScriptCommands.SCMD_ICDSLAVE_RX.getValue();
        WBuf[ComOff++] = ScriptCommands.SCMD_IF_EQ_GOTO.getValue();
        // If the received value equals 0 the script jumps 6 bytes ahead instead of sending the bit
        // value.
        WBuf[ComOff++] = 0x00;
        WBuf[ComOff++] = 0x06;
        WBuf[ComOff++] = ScriptCommands.SCMD_ICDSLAVE_TX_LIT.getValue();
        if (SetBit)// Shadow bit is set
            WBuf[ComOff++] = 1;
        else// Shadow bit is cleared
            WBuf[ComOff++] = 0;

        WBuf[ComOff++] = ScriptCommands.SCMD_EXIT_SCRIPT.getValue();// These steps are required to "bounce" through the slave state machine back to the scoreboard state. Note The TX has loaded with 0 or 1 depending on what  bitvalue was passed in.

        WBuf[ComOff++] = ScriptCommands.SCMD_ICDSLAVE_RX.getValue();// These steps are required to "bounce" though the slave state machine back to the scoreboard state. Note the RX reads the exit code and clears it.
        WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();// This will return the transaction code for the command received and the exit code.

        api.customAlgorithm(WBuf, ComOff, RBuf);

        // Success needs a one-byte reply whose value is 11, the same literal sent at the start of
        // the script.
        if (RBuf[0] == 1 && RBuf[1] == 11)
            return true ;
        else
            return false;
    }
    /**
     * EnterDebugMode
     * Enter debug mode if not already in debug mode
     * @param Throw throw an exception if fails
     * @return true if already in Debug Mode or successfully entered it, false if entered if failed and Throw false
     * @throws PKException
     */
    @Override
    public boolean EnterDebugMode(boolean Throw)throws PKException
    {
        int ComOff = 0;
        boolean RetVal = false;
        final byte[] RBuf = new byte[64];
        final byte[] WBuf = new byte[64];

        // With this flag set, no status is read and the target is not touched.
        if (m_AssumeInDebugMode)
            return true;
        try
        {
            // MCLR must be at VDD before the debug status can be read; a failed raise is reported
            // with a measured value of 0.
            if( !api.getMCLR().equals(MCLRState.MS_VDD) )
            {
                api.setMCLR(MCLRState.MS_VDD);
                helper.sleep(10);
                if( !api.getMCLR().equals(MCLRState.MS_VDD) )
                    throw new PKException(PKExceptionType.IDS_STR_ERR0024_FAILED_TO_SET_VDD,
                                          String.format("%5.2f",dataBase.GetVddNom()),
                                          String.format("%5.2f",(double)0));
            }

            logger.log(Level.FINE,"     -- Read debug status --");
            ComOff=0;
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
            WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();                 // RunScriptAtLoc
            WBuf[ComOff++] = (byte)commonController.getScriptLocation(ScriptID.SID_DEBUG_STATUS);
            WBuf[ComOff++] = 1;
            WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();                // UploadDataFromFW

            api.customAlgorithm(WBuf,ComOff,RBuf);

            // Bit 0 of the status byte is the halted flag.
            if ((RBuf[1]&1) == 0)// Not halted
            {
                // Send halt command to core
                ComOff = 0;
                logger.log(Level.FINE,"     -- Halt target --");
                WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();         // RunScriptAtLoc
                WBuf[ComOff++] = (byte)commonController.getScriptLocation(ScriptID.SID_DEBUG_HALT);// Script location
                WBuf[ComOff++] = 1;

                api.customAlgorithm(WBuf,ComOff,null);

                // Give the halt 100 ms to take effect before the status is read again.
                helper.sleep(100);

                ComOff=0;
                logger.log(Level.FINE,"     -- Read debug status --");
                WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
                WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();                 // RunScriptAtLoc
                WBuf[ComOff++] = (byte)commonController.getScriptLocation(ScriptID.SID_DEBUG_STATUS);// Script location
                WBuf[ComOff++] = 1;
                WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();                // UploadDataFromFW

                api.customAlgorithm(WBuf,ComOff,RBuf);

                if ((RBuf[1]&1) == 0)// Halted bit
                {
                    throw new PKException(PKExceptionType.IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE);// Still not halted means we failed to enter debug.
                }
            }

            Version DEVer = api.getDEVersion();

            // A zero debug executive version is treated as a failure to enter debug mode.
            if (DEVer.val() == 0)
                throw new PKException(PKExceptionType.IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE);

            // Bring icddevseleted1 in line with shadowbit if setting is used.
            if (parent.getProgCont().GetICDHeaderOptionUsed())
            {
                // The shadow bit is set around the ICDDEVSEL1 write and cleared after it, so the
                // order of these three steps matters.
                if ( !SetShadowBit( true, RBuf )  )
                    throw new PKException(PKExceptionType.IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE);

                // Enable debugging on one processor only. Kill debug capabilities on others
                ComOff = 0;
                logger.log(Level.FINE,"     -- WRITE ICDDEVSEL1 --");
                WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
                WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();     // Clear the downloadBuffer
                WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();            // DownloadDataToFW
                // Seven bytes follow: the six header bytes and one data byte.
                WBuf[ComOff++] = 7;                                                    // Length
                WBuf[ComOff++] = (byte)0xA0;                                           // Low byte ICDDEVSEL1
                WBuf[ComOff++] = 0x0F;                                                 // High byte
                WBuf[ComOff++] = 0x01;                                                 // NumBytes
                WBuf[ComOff++] = 0;                                                    // NumBytes
                // Only the low byte of the ICD register value is written.
                WBuf[ComOff++] = (byte)(0x00FF & dataBase.GetICDREGValue()); // 1 bytes
                WBuf[ComOff++] = 0;                                                    // TxCount
                WBuf[ComOff++] = 0;                                                    // RxCount
                WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();               // RunScriptAtLoc
                WBuf[ComOff++] = (byte)commonController.getScriptLocation(ScriptID.SID_DEBUG_FILE_WR);   // Script location
                WBuf[ComOff++] = 1;                                                    // Wait
                WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();              // UploadDataFromFW
                api.customAlgorithm(WBuf,ComOff,RBuf);

                // A write reply is one byte with transaction code 4.
                if ( RBuf[0] != 1 || RBuf[1] != 4) // recieved correct bytes back?
                    throw new PKException(PKExceptionType.IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE);

                // Now restore shadow register
                if (!SetShadowBit( false, RBuf) )
                    throw new PKException(PKExceptionType.IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE);
            }
            RetVal = true;
        }
        catch(PKException E)
        {
            // On any failure MCLR is pulled to VLL, which holds the target in reset, before the
            // exception is passed on or swallowed.
            api.setMCLR(MCLRState.MS_VLL);
            if (Throw)
                throw E;
        }

        return RetVal;
    }
    /**
     * ReadFileRegistersRaw
     * Read file registers using debugger. The target must be halted.<br />
     * Note: methods other than those implemented in DbgCont base class will probably need
     * to be implemented depending on access method used for devices of this family
     *
     * @param StartAddress        first word to read
     * @param NumWords            number of consecutive words to read
     * @param pBuffer             where data is to be stored
     * @throws PKException
     */
    @Override
    public void ReadFileRegistersRaw( long StartAddress, int NumWords, byte[] pBuffer) throws PKException
    {

        //
        // The local PK2 cmd loop alows 64 byte transactions.  Two of these are used for error code and length.
        //
        final int MAX_WORDS_PER_READ = 50;
        // Fifty words per transfer keeps the reply, two header bytes plus data, inside the 64-byte
        // buffer.
        int ComOff = 0;
        int I;
        int W = 0;
        int WordsThisRead;
        final byte[] RBuf = new byte[64];
        final byte[] WBuf = new byte[64];


        if (!Halted())
            throw new PKException(PKExceptionType.IDS_STR_ERR0039_NOT_HALTED);

        // The shadow bit is cleared so the reads reach the processor registers.
        if (!SetShadowBit( false, RBuf) )
            throw new PKException(PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);

        while (W < NumWords)
        {
            // How many words to read this time...?
            WordsThisRead = NumWords-W;
            if (WordsThisRead > MAX_WORDS_PER_READ) WordsThisRead = MAX_WORDS_PER_READ;

            String OutStr = String.format("     -- Read File Register A=0x%X #W=0x%X--",StartAddress+W,WordsThisRead);
            logger.log(Level.FINE,OutStr);

            ComOff=0;
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();           // Clear the uploadBuffer
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();         // Clear the downloadBuffer
            WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();               // DownloadDataToFW
            WBuf[ComOff++] = 6;                                                       // Length
            // Only 16 address bits are sent; higher bits of StartAddress are cut off by the byte
            // casts.
            WBuf[ComOff++] = (byte)((StartAddress+W) % 256);                          // Low byte
            WBuf[ComOff++] = (byte)((StartAddress+W) / 256);                          // High byte
            WBuf[ComOff++] = (byte)WordsThisRead;                                     // TxCount, lo
            WBuf[ComOff++] = 0;                                                       // TxCount, hi
            WBuf[ComOff++] = (byte)(WordsThisRead-1);                                 // RxCount
            WBuf[ComOff++] = 0;                                                       // RxCount
            WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();                  // RunScriptAtLoc
            WBuf[ComOff++] = (byte)commonController.getScriptLocation(ScriptID.SID_DEBUG_FILE_RD); // Script location
            WBuf[ComOff++] = 1;                                                       // Wait
            WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();                 // UploadDataFromFW

            api.customAlgorithm(WBuf,ComOff,RBuf);

            // Both values are masked to 0xFF because a Java byte is signed; for 50 words RBuf[0]
            // must be 51.
            if ((RBuf[0]&0xff) == ((WordsThisRead+1)&0xff) && (RBuf[1]&0xff) == 3)   // Added 1 PK2 cmd has 3 responce bytes (transcode transid and length) PIC
            {
                for (I=0;I<WordsThisRead;I++)  // Copy data data back
                    pBuffer[W+I] = RBuf[2+I];  // Skip over transcode and id
            }
            else
            {
                // If checkDebugErrorReturn returns normally, the sync error below is thrown, so a
                // bad reply never passes silently.
                api.checkDebugErrorReturn(RBuf);// This may end here
                throw new PKException(PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC); // If checkDebugErrorReturn didn't kick out
            }
            W += WordsThisRead;
        }
    }
    /**
     * RestoreBreakpoints
     * Put breakpoints back in place after restoring memory (since this can obliterate breakpoints).
     * @throws PKException
     */
    @Override
    public void RestoreBreakpoints() throws PKException
    {
        // Don't want to do this if Physical memory isn't in sync with MemCont stuff. Otherwise nightmarish problems around
        // checking for BreakPoint conflicts if unit was switched from to user to tool. And in any event we are setting
        // the physical area that the m_MemCont stuff is supposed to represent.
        parent.toTarget();

        byte[] RBuf = new byte[64];

        // Breakpoint registers are written while the shadow bit is set and read back into the real
        // processor registers after it is cleared.
        if ( !SetShadowBit( true, RBuf) ) // Set shadow while the breakpoint registers are written
            throw new PKException(PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);

        byte[] data = new byte[4];
        // Four bytes starting at 0x0FB6 are copied from the emulation register image to the
        // target.
        parent.getMemory(MemType.MT_EMULATION_REGISTERS).getMemoryModel().GetPhysicalMemory().Read( 0x0FB6,4,data);
        WriteFileRegistersRaw( 0x0FB6,4, data);

        if ( !SetShadowBit( false, RBuf)) // Clear shadow again. Want breakpoints to be in the "real processor" regs
            throw new PKException(PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
    }
}

/*
 * Drives a midrange target's debugging through the programmer firmware. Each operation fills a
 * 64-byte command buffer and sends it with api.customAlgorithm: clear the upload and download
 * buffers, download a parameter block, run a firmware script found through commonController, then
 * upload the reply. Every reply starts with a length byte and a code byte; when they don't match
 * what is expected, the reply goes to api.checkDebugErrorReturn. A single breakpoint address is
 * kept in m_BPAddress, and the breakpoint methods and Reset share it. It is written to the
 * emulation registers at 0x18E (high byte) and 0x18F (low byte).
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.mdbcore.pickit2.Enums.FWCommands;

import java.util.logging.Level;

class DbgContMidrange extends DbgCont {

    /**
     * The only breakpoint this controller holds; Reset saves it, zeroes it while it rewrites the
     * target's breakpoint registers, and puts it back at the end.
     */
    protected long m_BPAddress;

    /** Creates a new instance of DbgContMidrange */
    public DbgContMidrange () {
    }

    @Override
    public void init(Mediator mediator) throws PKException {
        super.init(mediator);
    }

    @Override
    public long GetPC () throws PKException {
        // The PC is read as two bytes, so the reply length byte must be NUM_byteS+1 = 3; code 3 is
        // the same file-read reply code that ReadFileRegistersRaw and UpdateNMMR check.
        final int NUM_byteS = 2;
        final int TRANS_CODE = 3;
        int ComOff = 0;
        long PCAddr = dataBase.GetDebugExecPCAddress();
        // Stays 0 when the target is not halted, or when the reply is bad and
        // checkDebugErrorReturn returns without throwing.
        long RetVal = 0;
        byte RBuf[] = new byte[64];
        byte WBuf[] = new byte[64];

        if (Halted()) {
            logger.log(Level.FINE,"     -- Read PC --");
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
            WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
            // Counts the six parameter bytes that follow: address low, address high, byte count,
            // 0, count minus 1, 0; the same layout is used for every file-register read here.
            WBuf[ComOff++] = 6;
            WBuf[ComOff++] = (byte)(PCAddr&0xFF);        // LOW address of PC
            WBuf[ComOff++] = (byte)(helper.unsignedShiftRight((int)PCAddr, 8) & 0xFF);  // HIGH address of PC
            WBuf[ComOff++] = NUM_byteS;
            WBuf[ComOff++] = 0;
            WBuf[ComOff++] = 1;
            WBuf[ComOff++] = 0;
            WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_FILE_RD);
            WBuf[ComOff++] = 1;
            WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();
        api.customAlgorithm(WBuf,ComOff,RBuf);	
            // On a good reply the PC is built from 13 bits, for example RBuf[2]=0x34 and
            // RBuf[3]=0xE2 give ((0xE2&0x1F)<<8)|0x34 = 0x0234.
            if ((RBuf[0] == NUM_byteS+1) && (RBuf[1] == TRANS_CODE))
            {	// Trans Length matches:
                // ByteLen comes as 2
                // TRANS_CODE comes as 3
            /*
                RBuf(2) contains the byte pair (LSbyte of PC)
                RBuf(3) contains the byte pair (MSbyte of PC). Only use first 5 bits.
                RBuf(0) contains 3 (command length)
                RBuf(1) contains 3 (command code)
            */
                RetVal = ((RBuf[3]&0x1F)<<8) | (RBuf[2]&0xFF);
            }
            else
            {	// Failure. Check the returned debug error code
                api.checkDebugErrorReturn(RBuf);
            }
        }
        
        return RetVal;
    }

    @Override
    public void Step_Specific () throws PKException {
        checkForHalt();
        int ComOff = 0;
        byte RBuf[] = new byte[64];
        byte WBuf[] = new byte[64];

        logger.log(Level.FINE,"     -- Step --");
        WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
        WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_SINGLE_STEP);
        WBuf[ComOff++] = 1;
        WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();
        api.customAlgorithm(WBuf,ComOff,RBuf);	
                // A good single-step reply is exactly one byte long with code 26; any other header
                // is passed on for error decoding.
                if ((RBuf[0] == 1) &&  (RBuf[1] ==26))
                { 	// No error.
                }
                else
                {	// Failure. Check the returned debug error code
                    api.checkDebugErrorReturn(RBuf);
                }
    }

    @Override
    public void ReadFileRegistersRaw (long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        checkForHalt();
        final int MAX_WORDS_PER_READ = 50;
        int ComOff = 0;
        int I = 0;
        int W = 0;
        int WordsThisRead;
        byte RBuf[] = new byte[64];
        byte WBuf[] = new byte[64];

        String OutStr;
        // Refuses to read while the target runs, so no command is sent in that case.
        if (!Halted())
        {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0039_NOT_HALTED);
        }
        else
        {		
            // Splits the read into chunks of at most 50 words so that the reply (words plus a
            // two-byte header, at most 52) fits in the 64-byte RBuf; for example, 120 words are
            // read as 50, 50 and 20 at StartAddress, +50 and +100. NumWords of 0 sends nothing.
            for (W = 0; W < NumWords;)
            {
                WordsThisRead = NumWords - W;
                if (WordsThisRead > MAX_WORDS_PER_READ)
                {
                    WordsThisRead = MAX_WORDS_PER_READ;
                }
                
                OutStr = String.format("     -- Read File Register A=0x%X #W=0x%X--", StartAddress + W, WordsThisRead);
                logger.log(Level.FINE,OutStr);

                // WBuf is reused for each chunk, so the write offset must start again at 0.
                ComOff = 0;
                WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
                WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
                WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
                WBuf[ComOff++] = 6;
                 // Low and high byte of the register address
                WBuf[ComOff++] = (byte)((StartAddress + W) % 256);
                // Splits the address into bytes, for example 0x1A5 gives 0xA5 and 0x01; an address
                // of 0x10000 or more no longer fits.
                WBuf[ComOff++] = (byte)((StartAddress + W) / 256);
                WBuf[ComOff++] = (byte)WordsThisRead;
                WBuf[ComOff++] = 0;
                WBuf[ComOff++] = (byte)(WordsThisRead - 1);
                WBuf[ComOff++] = 0;
                WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
                WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_FILE_RD);
                WBuf[ComOff++] = 1;
                WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();
        api.customAlgorithm(WBuf,ComOff,RBuf);
            
                // The bytes are masked because Java bytes are signed; a 50-word chunk must come
                // back with length 51 and code 3. A mismatch throws a sync failure even if
                // checkDebugErrorReturn returns normally.
                if (((RBuf[0]&0xFF) != WordsThisRead+1) || ((RBuf[1]&0xFF) != 3))
                {	// Failure to sync. Find out why.
                    api.checkDebugErrorReturn(RBuf);
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
                }
                else
                {  // Successfully read
                    for (I = 0; I < WordsThisRead; I++)
                    {
                        // Register data starts at RBuf[2], after the length and code bytes.
                        pBuffer[W+I] = RBuf[I+2];
                    }
                }
                W += WordsThisRead;
            }
        }
    }
    
    @Override
    public void UpdateNMMR() throws PKException {
        checkForHalt();
       int ComOff = 0;
        byte RBuf[] = new byte[64];
        byte WBuf[] = new byte[64];
        int WRegAddr = dataBase.GetWRegAddress();

        // Debug mode is entered before the W register is read through the file-read script.
        EnterDebugMode(true);
        
        logger.log(Level.FINE,"     -- Read NMMR --");
        WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
        WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
        WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
        WBuf[ComOff++] = 6;
        WBuf[ComOff++] = (byte)(WRegAddr & 0xFF); 
        WBuf[ComOff++] = (byte)(helper.unsignedShiftRight(WRegAddr,8) & 0xFF); 
        WBuf[ComOff++] = 1;
        WBuf[ComOff++] = 0;
        WBuf[ComOff++] = 0;
        WBuf[ComOff++] = 0;
        WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_FILE_RD);
        WBuf[ComOff++] = 1;
        WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();
        api.customAlgorithm(WBuf,ComOff,RBuf);	
                // The reply holds one data byte; on success only that low byte is stored as word 0
                // of the NMMR memory.
                if  ((RBuf[0]&0xFF) == 2 && (RBuf[1]&0xFF) == 3)
                {	// Store the W register value
                    parent.getMemory(FWScript.MemType.MT_NMMR).SetWord(0, 0xFF&RBuf[2]);
                }
                else
                { 
                    api.checkDebugErrorReturn(RBuf);
                }
    }

    @Override
    public void WriteFileRegistersRaw (long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        checkForHalt();
        final int MAX_WORDS_PER_WRITE = 50;
        int ComOff = 0;
        int W2 = 0;
        int WordsThisWrite;
        byte RBuf[] = new byte[64];
        byte WBuf[] = new byte[64];

        // Debug mode is entered once, before all write chunks.
        EnterDebugMode(true);
        for (int W = 0; W < NumWords;)
        {
            ComOff = 0;
            WordsThisWrite = NumWords - W;
            if (WordsThisWrite > MAX_WORDS_PER_WRITE)
            {
                WordsThisWrite = MAX_WORDS_PER_WRITE;
            }
            logger.log(Level.FINE, "     -- Write File Registers --");
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
            WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
            // The download length is the data bytes plus the 6 parameter bytes; with 50 words this
            // is 56, and with 4 command bytes before and 4 after, WBuf is filled to exactly 64.
            // This is why chunks are limited to 50.
            WBuf[ComOff++] = (byte)(WordsThisWrite + 6);
            WBuf[ComOff++] = (byte)((StartAddress + W) % 256);       // Get low byte of page address
            WBuf[ComOff++] = (byte)((StartAddress + W) / 256);       // Get high byte of page address
            WBuf[ComOff++] = (byte)(WordsThisWrite & 0xFF);
            WBuf[ComOff++] = 0;
            // The first data byte sits between the count byte and the count-minus-1 byte; the
            // remaining WordsThisWrite-1 bytes follow after the trailing 0 in the loop below.
            WBuf[ComOff++] = pBuffer[W];
            WBuf[ComOff++] = (byte)((WordsThisWrite -1) & 0xFF);
            WBuf[ComOff++] = 0;
            for (W2 = 1; W2 < WordsThisWrite; W2++)
            {
                WBuf[ComOff++] = pBuffer[W+W2];
            }
            WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_FILE_WR);
            WBuf[ComOff++] = 1;
            WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();
            api.customAlgorithm(WBuf,ComOff,RBuf);
            // A good write reply is one byte long with code 4. A bad reply is only passed to
            // checkDebugErrorReturn here, and the loop goes on with the next chunk if that call
            // returns.
            if ((RBuf[0]&0xFF) != 1 || (RBuf[1]&0xFF) != 4) // Failure. Check the returned debug error code
            {
                api.checkDebugErrorReturn(RBuf);
            }
            W += WordsThisWrite;
        }
    }

    @Override
    public void SetBreakpoint (long address) throws PKException {
        // The address is always stored, but it reaches the target only while it is halted;
        // otherwise a later RestoreBreakpoints call writes what the emulation registers hold.
        m_BPAddress = address;
        if (Halted())
        {
            // Only write the breakpoint to the target while halted; otherwise it is just stored
            BasicRestoreBreakpoints(false);			
        }
    }

    @Override
    public void Reset () throws PKException {
        checkForHalt();	
        long CurBPAddr = 0;
        int ComOff = 0;
        byte WBuf[] = new byte[64];
        int UseVppReset = dataBase.GetUseVppReset();

        displayer.display(Displayer.DisplayMessage.IDS_STR_RESETTING);
        EnterDebugMode(true);
        // The current breakpoint is saved and m_BPAddress set to 0, so that
        // BasicRestoreBreakpoints(false) writes address 0 to the breakpoint registers before the
        // reset. The saved value goes back into the field at the end but is not written to the
        // target here.
        CurBPAddr = m_BPAddress;
        m_BPAddress = 0;
    
        BasicRestoreBreakpoints(false);

        // A positive setting emulates a reset through the programming waveform: program mode is
        // entered and then left again.
        if (UseVppReset > 0)
        {
            // Emulate the ICSP waveform to reset chip.
            ComOff = 0;
    
            // Switch to program mode and back
            ComOff = parent.getProgCont().EnterProgramMode(WBuf, ComOff, true);
            // No reply is read for the program-mode entry, so a null read buffer is passed.
            api.customAlgorithm(WBuf,ComOff,null);
            parent.getProgCont().ExitProgramMode(true);
        }
        // MCLR is pulled low and released with a sleep of 100 after each step, then debug mode is
        // entered again.
        api.setMCLR(Enums.MCLRState.MS_VLL);
        helper.sleep(100);
        api.setMCLR(Enums.MCLRState.MS_VDD);
        helper.sleep(100);
        EnterDebugMode(true);
        m_BPAddress = CurBPAddr;
        displayer.display(Displayer.DisplayMessage.IDS_STR_PK_READY);
    }

    @Override
    public long GetBreakpoint () throws PKException {
        return m_BPAddress;
    }

    @Override
    public void RestoreBreakpoints () throws PKException {
        // Takes the breakpoint address from the emulation-register memory rather than from
        // m_BPAddress.
        BasicRestoreBreakpoints(true);					
    }
    
    
    /**
     * Writes one breakpoint address to registers 0x18E/0x18F. If useControlPointMediator is true,
     * the address is read from the emulation-register memory; otherwise m_BPAddress is used.
     * Nothing is sent unless EnterDebugMode(false) returns true.
     */
    public void BasicRestoreBreakpoints (boolean useControlPointMediator) throws PKException {
        
         final int MEMORY_LOC_SIZE = 2;
        int ComOff = 0;
        byte RBuf[] = new byte[64];
        byte WBuf[] = new byte[64];
        long addressWithBreakPoint = -1;
        if (useControlPointMediator)
        {
            parent.toTarget();
            int addressWithBreakPointHigh = parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0x18E)&0xFF;
            int addressWithBreakPointLow = parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0x18F)&0xFF;
            // For example, 0x18E holding 0x02 and 0x18F holding 0x34 give 0x0234.
            addressWithBreakPoint = (addressWithBreakPointHigh << 8) | (addressWithBreakPointLow);
        }
        else
        {
            addressWithBreakPoint = m_BPAddress;
        }
        
        if (EnterDebugMode(false))
        {
            logger.log(Level.FINE,"     -- Set/Restore Breakpoints --");
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();       
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();    
            WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();           
            // The length is the 6 parameter bytes plus 2 data bytes. As in WriteFileRegistersRaw,
            // the first data byte (the high byte) lands in 0x18E and the second (the low byte) in
            // 0x18F, the same order that is read back above.
            WBuf[ComOff++] = 8;                      // Length of this transfer (download data)
            WBuf[ComOff++] = (byte)0x8E;                           //LOW byte of register address
            WBuf[ComOff++] = (byte)0x01;                           //HIGH byte of register address
            WBuf[ComOff++] = (byte)MEMORY_LOC_SIZE;           // NUM byteS
            WBuf[ComOff++] = 0;
            WBuf[ComOff++] = (byte)((helper.unsignedShiftRight((int)addressWithBreakPoint, 8)) & 0xFF);     // High byte of breakpoint address
            WBuf[ComOff++] = 1;
            WBuf[ComOff++] = 0;
            WBuf[ComOff++] = (byte)(addressWithBreakPoint & 0xFF);                             // Low byte of breakpoint address
            WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_FILE_WR);
            WBuf[ComOff++] = 1;
            WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();	
            api.customAlgorithm(WBuf,ComOff,RBuf);	
            // Success is the same one-byte, code-4 reply that the register write script returns.
            if ((RBuf[0]&0xFF) == 1 && (RBuf[1]&0xFF) == 0x04)
            {
                // No error.
            }
            else
            {
            // Failure. Check the returned debug error code
                api.checkDebugErrorReturn(RBuf);
            }
        }
    }
}

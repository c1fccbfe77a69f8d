/*
 * Drives breakpoint restore, file-register reads and writes, and program-counter reads for a
 * target whose debug state is held in an emulation register block, extending DbgCont18F. init
 * fetches the emulation register range from the device, sizes a local byte buffer to whole words
 * and looks up the EmulationMemory. deInit clears all four again, so init must run before
 * RestoreBreakpoints. Every transfer builds a 64-byte firmware message in one shape: clear the
 * upload and download buffers, download a header and any data, run a script located through
 * commonController, then upload the reply, whose first two bytes are checked before the payload
 * from byte 2 is used. File-register reads and writes are split into chunks of at most 25 words.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.mdbcore.pickit2.Enums.FWCommands;
import com.microchip.mplab.mdbcore.pickit2.FWScript.MemType;
import com.microchip.mplab.mdbcore.pickit2.FWScript.ScriptID;
import com.microchip.mplab.mdbcore.pickit2.PKException.PKExceptionType;

import java.util.logging.Level;

/**
 * Debug Controller for Microchip PIC24FJ devices that use emulation registers
 * (restore breakpoints, read and write file registers, read the PC).
 *
 */
class DbgCont24FJ extends DbgCont18F {

    /**
     * First address of the emulation register range; -1 until init has run and again after deInit.
     */
    protected int emulStart = -1;
    /**
     * Byte count of emulBuffer, derived in init so that it always covers whole words.
     */
    protected int emulSize = 0;
    /**
     * Local copy of emulation registers
     */
    protected byte[] emulBuffer = null;
    /**
     * RestoreBreakpoints reads and writes the physical memory of this object, so init throws
     * rather than leave it null.
     */
    protected EmulationMemory emul = null;

    /**
     * Constructor
     */
    public DbgCont24FJ() {
    }

    @Override
    public void init(Mediator parent) throws PKException {
        // Runs the parent's initialisation before reading this device's emulation range.
        super.init(parent);
        Pair<Long, Long> p = parent.getAssembly().GetDevice().getEmulationRegsRange();
        emulStart = p.first.intValue();
        int end = p.second.intValue();
        if ((end % 2) == 0) {
            // Start and end values are the bounds for the *words*, so an even end
            // means that we have to read the odd end too because we only do word transfers
            end = end + 1;
        }
        // The range is inclusive. For example, start 0x20 and end 0x30: the even end becomes 0x31,
        // so emulSize is 0x31 - 0x20 + 1 = 18 bytes, nine whole words.
        emulSize = end - emulStart + 1;
        emulBuffer = new byte[emulSize];
        emul = parent.getAssembly().getLookup().lookup(EmulationMemory.class);
        // Without the emulation memory RestoreBreakpoints could not patch the registers, so a
        // failed lookup fails initialisation; the range fields and buffer stay set from above.
        if (emul == null) {
            logger.log(Level.SEVERE, "SKDEBase::init, could not get emulation memory");
            throw new PKException(PKExceptionType.IDS_STR_ERR0034_FAILED_INITIALIZATION, "DbgCont24FJ::init", "EmulationMemory");
        }
    }

    @Override
    public void deInit() {
        // Resets every field to its pre-init value after the parent is torn down, so a later init
        // rebuilds the buffer for the current device.
        super.deInit();
        emulStart = -1;
        emulSize = 0;
        emulBuffer = null;
        emul = null;
    }

    /*
     * Restore All Breakpoints on the target
     */
    @Override
    public void RestoreBreakpoints() throws PKException {
        // Patches the local copy of the emulation registers and writes it back, then re-sends the
        // breakpoint registers under debug mode. Offsets 52 to 54 index from emulStart, so
        // emulBuffer must hold at least 55 bytes. If EnterDebugMode returns false nothing more is
        // sent, and a failed SetProgramBreak passes its reply to checkDebugErrorReturn.
        byte[] RBuf = new byte[64];

        parent.toTarget();
        // The whole range is read before patching, so the write below returns every other byte
        // unchanged.
        emul.GetPhysicalMemory().Read(emulStart, emulSize, emulBuffer);
        // The byte is sign-extended into an int, but only its low eight bits survive the cast
        // back, so each OR only sets the given bits and clears none.
        int regMil6 = emulBuffer[52];
        regMil6 |= 0x04;
        emulBuffer[52] = (byte) regMil6;
        int regMilC = emulBuffer[53];
        regMilC |= 0xA2;
        emulBuffer[53] = (byte) regMilC;
        int regMilE = emulBuffer[54];
        regMilE |= 0x82;
        emulBuffer[54] = (byte) regMilE;
        // The patched buffer goes back over the same start and length it was read from.
        emul.GetPhysicalMemory().Write(emulStart, emulSize, emulBuffer);

        if (EnterDebugMode(false)) {
            logger.log(Level.FINE, "     -- Set/Restore Breakpoints --");
            // RBuf receives the firmware reply, which checkDebugErrorReturn inspects on failure.
            if (SetProgramBreak(RBuf)) {
                return;
            } else {
                api.checkDebugErrorReturn(RBuf);
            }
        }
    }

    /**
     * Snapshot of the breakpoint emulation registers, filled by init from the emulation register
     * memory and read by SetProgramBreak; the array initialisers only hold until init overwrites
     * all six entries of each array.
     */
    class EmulationMemoryHelper {

        public byte BKCTRL = 0;
        public byte[] BKxCTRL = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
        public byte[] BKCCRx = {0, 0, 0, 0, 0, 0};
        public int[] BKCDRx = {0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF};
        public int[] BKDAx = {0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF};

        public EmulationMemoryHelper() {
        }

        public void init() throws PKException {
            // The >>> 8 shift and byte cast keep the high byte of each word, while the plain casts
            // below keep the low byte, so the word at 0x00FD0006 yields BKxCTRL[0] from its high
            // byte and BKxCTRL[1] from its low byte.
            BKCTRL = (byte) (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD0004) >>> 8);
            BKxCTRL[0] = (byte) (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD0006) >>> 8);
            BKxCTRL[1] = (byte) (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD0006));
            BKxCTRL[2] = (byte) (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD0008) >>> 8);
            BKxCTRL[3] = (byte) (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD0008));
            BKxCTRL[4] = (byte) (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD000A) >>> 8);
            BKxCTRL[5] = (byte) (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD000A));

            // The six BKCCRx words sit six bytes apart, from 0x00FD000C to 0x00FD002A; each is
            // passed through helper.flipShort and then cut to its low byte.
            BKCCRx[0] = (byte) helper.flipShort((short) parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD000C));
            BKCCRx[1] = (byte) helper.flipShort((short) parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD0012));
            BKCCRx[2] = (byte) helper.flipShort((short) parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD0018));
            BKCCRx[3] = (byte) helper.flipShort((short) parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD001E));
            BKCCRx[4] = (byte) helper.flipShort((short) parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD0024));
            BKCCRx[5] = (byte) helper.flipShort((short) parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD002A));

            // The mask keeps the low 16 bits of each word, so BKCDRx and BKDAx hold values from 0
            // to 0xFFFF, read at the same six-byte stride, offset by 2 and 4 from the BKCCRx
            // words.
            BKCDRx[0] = 0x0000FFFF & (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD000E));
            BKCDRx[1] = 0x0000FFFF & (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD0014));
            BKCDRx[2] = 0x0000FFFF & (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD001A));
            BKCDRx[3] = 0x0000FFFF & (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD0020));
            BKCDRx[4] = 0x0000FFFF & (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD0026));
            BKCDRx[5] = 0x0000FFFF & (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD002C));


            BKDAx[0] = 0x0000FFFF & (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD0010));
            BKDAx[1] = 0x0000FFFF & (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD0016));
            BKDAx[2] = 0x0000FFFF & (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD001C));
            BKDAx[3] = 0x0000FFFF & (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD0022));
            BKDAx[4] = 0x0000FFFF & (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD0028));
            BKDAx[5] =  0x0000FFFF & (parent.getMemory(MemType.MT_EMULATION_REGISTERS).GetWord(0x00FD002E));

        }
    }

    /**
     * Writes the breakpoint emulation registers to the target through the
     * debug emulation write script.
     *
     * @return true if the firmware acknowledged the write
     */
    boolean SetProgramBreak(byte[] RBuf) throws PKException {
        // Builds one message that downloads the breakpoint register image and runs the emulation
        // write script, then sends a second message to upload the reply into RBuf. The result is
        // true only when the reply starts with 0x01 then 0x1D; otherwise RBuf holds the reply for
        // the caller.
        boolean Status = false;

        int ComOff = 0;
        int I1 = 0;
        byte[] WBuf = new byte[64];

        // The helper re-reads the emulation register memory on each call, so whatever that memory
        // holds at this point is what gets sent.
        EmulationMemoryHelper emulationHelper = new EmulationMemoryHelper();
        emulationHelper.init();
        ComOff = 0;
        WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
        WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();

        // Populate FW message with BKPT information
        WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
        // As in the file-register methods, the byte after the download command counts the bytes
        // downloaded. Here 11 header bytes, 13 for block 1 and 6 for each of blocks 2 to 4 sum to
        // 42, which is 0x2A, so adding or removing a byte below means changing this count.
        WBuf[ComOff++] = 0x2A;
        WBuf[ComOff++] = 0x00;
        WBuf[ComOff++] = 0x00;
        WBuf[ComOff++] = 0x12;
        WBuf[ComOff++] = 0x00;
        WBuf[ComOff++] = 0x00;
        WBuf[ComOff++] = 0x23;
        WBuf[ComOff++] = 0x00;
        WBuf[ComOff++] = 0x00;
        WBuf[ComOff++] = 0x00;
        WBuf[ComOff++] = 0x00;
        WBuf[ComOff++] = 0x00;
        // Register Block 1
        WBuf[ComOff++] = emulationHelper.BKCTRL;
        // Each BKxCTRL word goes out low byte first, since the odd index holds the low byte and
        // the even index the high byte of the same word.
        WBuf[ComOff++] = emulationHelper.BKxCTRL[1];
        WBuf[ComOff++] = emulationHelper.BKxCTRL[0];
        WBuf[ComOff++] = emulationHelper.BKxCTRL[3];
        WBuf[ComOff++] = emulationHelper.BKxCTRL[2];
        WBuf[ComOff++] = emulationHelper.BKxCTRL[5];
        WBuf[ComOff++] = emulationHelper.BKxCTRL[4];
        WBuf[ComOff++] = emulationHelper.BKCCRx[0];
        WBuf[ComOff++] = 0;
        // 16-bit values are split low byte first, matching the order used for the control words.
        WBuf[ComOff++] = (byte) (emulationHelper.BKCDRx[0] & 0xFF);
        WBuf[ComOff++] = (byte) ((emulationHelper.BKCDRx[0] >>> 8) & 0xFF);
        WBuf[ComOff++] = (byte) (emulationHelper.BKDAx[0] & 0xFF);
        WBuf[ComOff++] = (byte) ((emulationHelper.BKDAx[0] >>> 8) & 0xFF);

        // Register Block 2
        WBuf[ComOff++] = emulationHelper.BKCCRx[1];
        // Blocks 2 to 4 repeat the tail of block 1: a BKCCRx entry, a zero byte, then BKCDRx and
        // BKDAx low byte first, for the next array index.
        WBuf[ComOff++] = 0;
        WBuf[ComOff++] = (byte) (emulationHelper.BKCDRx[1] & 0xFF);
        WBuf[ComOff++] = (byte) ((emulationHelper.BKCDRx[1] >>> 8) & 0xFF);
        WBuf[ComOff++] = (byte) (emulationHelper.BKDAx[1] & 0xFF);
        WBuf[ComOff++] = (byte) ((emulationHelper.BKDAx[1] >>> 8) & 0xFF);

        // Register Block 3
        WBuf[ComOff++] = emulationHelper.BKCCRx[2];
        WBuf[ComOff++] = 0;
        WBuf[ComOff++] = (byte) (emulationHelper.BKCDRx[2] & 0xFF);
        WBuf[ComOff++] = (byte) ((emulationHelper.BKCDRx[2] >>> 8) & 0xFF);
        WBuf[ComOff++] = (byte) (emulationHelper.BKDAx[2] & 0xFF);
        WBuf[ComOff++] = (byte) ((emulationHelper.BKDAx[2] >>> 8) & 0xFF);

        // Register Block 4
        WBuf[ComOff++] = emulationHelper.BKCCRx[3];
        WBuf[ComOff++] = 0;
        WBuf[ComOff++] = (byte) (emulationHelper.BKCDRx[3] & 0xFF);
        WBuf[ComOff++] = (byte) ((emulationHelper.BKCDRx[3] >>> 8) & 0xFF);
        WBuf[ComOff++] = (byte) (emulationHelper.BKDAx[3] & 0xFF);
        WBuf[ComOff++] = (byte) ((emulationHelper.BKDAx[3] >>> 8) & 0xFF);

        // The message so far totals 46 bytes; the run-script triple brings it to 49, within the
        // 64-byte buffer.
        WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte) commonController.getScriptLocation(ScriptID.SID_DEBUG_EMUL_WR);
        WBuf[ComOff++] = 1;
        // No reply buffer is passed for this first message; the pause comes before a separate
        // upload fetches the script's result.
        api.customAlgorithm(WBuf, ComOff, null);
        helper.sleep(200);
        ComOff = 0;
        WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();
        api.customAlgorithm(WBuf, ComOff, RBuf);
        // A reply of any other form leaves Status false for the caller to check.
        if ((RBuf[0] == 0x01) && (RBuf[1] == 0x1D)) {
            Status = true;
        }
        return (Status);
    } /* SetProgramBreak */

    /**
     * Read the File Registers
     *
     * NOTE: At most 25 words are transferred in a single firmware message.
     *
     */
    @Override
    public void ReadFileRegistersRaw(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        // Reads NumWords words starting at StartAddress into pBuffer, two bytes per word, so
        // pBuffer needs at least NumWords * 2 bytes; with NumWords of 0 or less no message is
        // sent. For example, 60 words go out as chunks of 25, 25 and 10.
        final int MAX_WORDS_PER_READ = 25;

        int ComOff = 0;
        dataBase.GetDebugExecPCAddress();
        int W = 0; // Word counter
        int WordsThisRead, I;
        byte[] WBuf, RBuf;
        String OutStr;

        RBuf = new byte[64];
        WBuf = new byte[64];

        // Reads are refused unless the target is halted, before any message is built.
        if (!this.Halted()) {
            throw new PKException(PKExceptionType.IDS_STR_ERR0039_NOT_HALTED);
        }

        // Since we can only read 25 words at a time, read all in as many page
        // read operations as it takes
        while (W < NumWords) {
            WordsThisRead = NumWords - W; // Words left in this block
            if (WordsThisRead > MAX_WORDS_PER_READ) {
                WordsThisRead = MAX_WORDS_PER_READ; // Limit the page size
            }

            OutStr = String.format("     -- Read File Register A=0x%X #W=0x%X--", StartAddress + W, WordsThisRead);
            logger.log(Level.FINE, OutStr);
            ComOff = 0;
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
            WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
            WBuf[ComOff++] = 6;
            // Each chunk starts W * 2 bytes past StartAddress, and only bits 0 to 15 of that
            // address are sent, low byte first. With StartAddress 0x0850 and W = 25 the address is
            // 0x0882, sent as 0x82 then 0x08.
            WBuf[ComOff++] = (byte) ((StartAddress + W * 2) % 256);
            WBuf[ComOff++] = (byte) ((StartAddress + W * 2) / 256);
            // Byte count and last byte index of the chunk; 25 words give 50 and 49, both fitting
            // in one byte.
            WBuf[ComOff++] = (byte) (WordsThisRead * 2);
            WBuf[ComOff++] = 0;
            WBuf[ComOff++] = (byte) (WordsThisRead * 2 - 1);
            WBuf[ComOff++] = 0;

            WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(ScriptID.SID_DEBUG_FILE_RD);
            WBuf[ComOff++] = 1;

            // Get upload buffer
            WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();
            // The whole request fits in one 14-byte message, and the upload in that same message
            // returns the read bytes in RBuf.
            api.customAlgorithm(WBuf, ComOff, RBuf);
            // A good reply starts with the payload length plus one, then 3; for example, 51 and 3
            // for a full 25-word chunk. Anything else is reported through checkDebugErrorReturn
            // and then aborts with a debug sync exception.
            if ((RBuf[0] & 0xFF) != WordsThisRead * 2 + 1 || (RBuf[1] & 0xFF) != 3) {
                api.checkDebugErrorReturn(RBuf);
                throw new PKException(PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
            }
            // The payload starts at RBuf[2] and lands at W * 2 in pBuffer, so chunks are laid end
            // to end.
            for (I = 0; I < WordsThisRead * 2; I++) {
                pBuffer[W * 2 + I] = RBuf[I + 2];
            }

            W += WordsThisRead; // Count how many we've done.
        }

    }

    /**
     * Write the File Registers
     *
     * NOTE: At most 25 words are transferred in a single firmware message.
     *
     */
    @Override
    public void WriteFileRegistersRaw(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        // Writes NumWords words from pBuffer, two bytes each, to consecutive addresses from
        // StartAddress in chunks of at most 25 words, after calling EnterDebugMode(true). A full
        // chunk exactly fills the 64-byte buffer: 10 leading bytes, 50 data bytes, 3 run-script
        // bytes and 1 upload byte.
        final int MAX_WORDS_PER_WRITE = 25;

        int ComOff = 0;

        int W = 0; // Word counter
        int W2;
        int WordsThisWrite;
        byte[] WBuf, RBuf;

        RBuf = new byte[64];
        WBuf = new byte[64];

        // Since we can only write 25 words at a time, write all in as many page
        // write operations as it takes
        EnterDebugMode(true);
        while (W < NumWords) {
            ComOff = 0;
            WordsThisWrite = NumWords - W; // Words left in this block
            if (WordsThisWrite > MAX_WORDS_PER_WRITE) {
                WordsThisWrite = MAX_WORDS_PER_WRITE; // Limit the page size
            }

            logger.log(Level.FINE, "     -- Write File Registers --");
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
            WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
            // The download length covers the six header bytes plus the data; for example, 25 words
            // give 56.
            WBuf[ComOff++] = (byte) (WordsThisWrite * 2 + 6);
            // Address bytes follow the same low-then-high 16-bit split as in ReadFileRegistersRaw.
            WBuf[ComOff++] = (byte) ((StartAddress + W * 2) % 256);
            WBuf[ComOff++] = (byte) ((StartAddress + W * 2) / 256);
            WBuf[ComOff++] = (byte) (WordsThisWrite * 2 & 0xFF);
            WBuf[ComOff++] = 0;
            // All data bytes follow the six-byte header, starting with byte 0.
            WBuf[ComOff++] = (byte) (WordsThisWrite * 2 - 1 & 0xFF);
            WBuf[ComOff++] = 0;
            for (W2 = 0; W2 < WordsThisWrite * 2; W2++) {
                WBuf[ComOff++] = pBuffer[W * 2 + W2];
            }

            WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(ScriptID.SID_DEBUG_FILE_WR);
            WBuf[ComOff++] = 1;

            WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();
            api.customAlgorithm(WBuf, ComOff, RBuf);
            // A good reply is 1 then 4. On a mismatch the reply goes to checkDebugErrorReturn and,
            // unless that throws, the loop moves on to the next chunk.
            if ((RBuf[0] & 0xFF) != 1 || (RBuf[1] & 0xFF) != 4) {
                api.checkDebugErrorReturn(RBuf);
            }

            W += WordsThisWrite; // Count how many we've done.
        }

    }

    /**
     * Read the program counter
     */
    @Override
    public long GetPC() throws PKException {
        // PC is read as 3 bytes
        final int NUM_BYTES = 3;
        // Reply code expected in RBuf[1], the same value ReadFileRegistersRaw checks after the
        // file-read script.
        final int TRANS_CODE = 3;

        int ComOff = 0;
        // The PC location comes from dataBase and is sent below as a 16-bit address, low byte
        // first.
        long PCAddr = dataBase.GetDebugExecPCAddress();
        long RetVal = 0;
        byte[] WBuf, RBuf;

        RBuf = new byte[64];
        WBuf = new byte[64];

        // When the target is not halted no message is sent and the method returns 0.
        if (this.Halted()) {
            // Read in PC bytes 0, 1 and 2
            logger.log(Level.FINE, "     -- Read PC --");
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
            WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();

            WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
            WBuf[ComOff++] = 6;
            WBuf[ComOff++] = (byte) (PCAddr & 0xFF);
            WBuf[ComOff++] = (byte) ((PCAddr >>> 8) & 0xFF);
            WBuf[ComOff++] = (byte) NUM_BYTES;
            WBuf[ComOff++] = 0;
            // Same header as a file-register read, with a byte count of 3 and a last byte index of
            // 2.
            WBuf[ComOff++] = (byte) (NUM_BYTES - 1);
            WBuf[ComOff++] = 0;

            WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(ScriptID.SID_DEBUG_FILE_RD);
            WBuf[ComOff++] = 1;

            // Get upload buffer
            WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();
            api.customAlgorithm(WBuf, ComOff, RBuf);
            // A good reply starts with 4, the three PC bytes plus one, then the reply code;
            // otherwise the reply goes to checkDebugErrorReturn and, unless that throws, 0 is
            // returned.
            if ((RBuf[0] & 0xFF) != NUM_BYTES + 1 || (RBuf[1] & 0xFF) != TRANS_CODE) {
                api.checkDebugErrorReturn(RBuf);
            } else {
                // PC bytes arrive low byte first: 0x34, 0x12, 0x00 in RBuf[2] to RBuf[4] give
                // 0x001234.
                RetVal = (((RBuf[4] & 0xFF) << 16) | ((RBuf[3] & 0xFF) << 8) | (RBuf[2] & 0xFF));
            }
        }
        return (RetVal);
    } /* GetPC */

}

/*
 * Replaces how breakpoints are restored on top of the 24FJ debug controller. RestoreBreakpoints
 * updates the emulation buffer, enters debug mode and then calls SetProgramBreak. SetProgramBreak
 * loads a new EmulationMemoryHelper30F from the emulation register memory, packs its values into
 * one 28-byte download, runs the SID_DEBUG_EMUL_WR script and checks the uploaded reply. Because
 * the helper is rebuilt on each call, the bytes sent always reflect what the emulation register
 * memory holds at that moment.
 */
package com.microchip.mplab.mdbcore.pickit2;

import java.util.logging.Level;

class DbgCont30F extends DbgCont24FJ {
    
    /**
     * Holds values read from the emulation register memory; the initializers are only defaults,
     * and init() overwrites every field except BKCCRx[2] and BKCCRx[3], which stay 0x00.
     */
    class EmulationMemoryHelper30F {
        public byte BKCTRL = 0;
        public byte[] BKxCTRL = new byte[]{0x30, 0x30, 0x30, 0x30};
        public byte[] BKCCRx = new byte[]{0x00, 0x00, 0x00, 0x00};
        public int[] BKCDRx = new int[]{0xFF, 0xFF};
        public int[] BKDAx = new int[]{0xFFFF, 0xFFFF};

        public EmulationMemoryHelper30F() {
        }

        public void init() throws PKException {

            // Words are split into bytes by casting: >>> 8 then (byte) keeps bits 8-15, and a
            // plain (byte) keeps bits 0-7; e.g. word 0x1234 at 0xFD0006 gives BKxCTRL[0]=0x12 and
            // BKxCTRL[1]=0x34.
            BKCTRL = (byte) (parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0xFD0004) >>> 8);
            BKxCTRL[0] = (byte) (parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0xFD0006) >>> 8);
            BKxCTRL[1] = (byte) parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0xFD0006);
            BKxCTRL[2] = (byte) (parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0xFD0008) >>> 8);
            BKxCTRL[3] = (byte) parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0xFD0008);
            // Only the low byte of helper.flipShort's result is kept.
            BKCCRx[0] = (byte) helper.flipShort((short) parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0xFD000A));
            BKCCRx[1] = (byte) helper.flipShort((short) parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0xFD0010));
            // Masked to 16 bits so these ints hold unsigned word values 0..0xFFFF.
            BKCDRx[0] = 0xFFFF & parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0xFD000C);
            BKCDRx[1] = 0xFFFF & parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0xFD0012);
            BKDAx[0] = 0xFFFF & parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0xFD000E);
            BKDAx[1] = 0xFFFF & parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0xFD0014);
        }
    }

    public DbgCont30F() {
    }

    @Override
    public void RestoreBreakpoints() throws PKException {
        byte[] RBuf = new byte[64];

        parent.toTarget();

        // Set bit 2 of emulation byte 0x26 before entering debug mode
        emul.GetPhysicalMemory().Read(emulStart, emulSize, emulBuffer);
        emulBuffer[0x26] |= 0x04;
        emul.GetPhysicalMemory().Write(emulStart, emulSize, emulBuffer);

        // If debug mode cannot be entered, returns quietly with no error.
        if (!EnterDebugMode(false)) {
            return;
        }
        logger.log(Level.FINE, "     -- Set/Restore Breakpoints --");

        // RBuf is filled by SetProgramBreak; a true result means the reply was verified, otherwise
        // that reply is passed on for error checking.
        if (SetProgramBreak(RBuf)) {
            return;
        }

        api.checkDebugErrorReturn(RBuf);
    }

    /**
     * Returns true only when the uploaded reply starts with bytes 1 and 0x1D.
     */
    @Override
    boolean SetProgramBreak(byte[] RBuf) throws PKException {
        boolean RetVal = false;
        int ComOff = 0;		// Command Offset
        int I1 = 0;

        byte[] WBuf = new byte[64];
        EmulationMemoryHelper30F emulationHelper = new EmulationMemoryHelper30F();
        emulationHelper.init();
        ComOff = 0;
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
        // Download count, matching the 28 bytes written before FWCMD_RUN_SCRIPT.
        WBuf[ComOff++] = 28;
        {
            int tempLen = 21;

            WBuf[ComOff++] = 0;
            WBuf[ComOff++] = 0;

            WBuf[ComOff++] = (byte) (0x0B);
            WBuf[ComOff++] = 0;
            WBuf[ComOff++] = 0;

            WBuf[ComOff++] = (byte) tempLen;
            WBuf[ComOff++] = 0;
            WBuf[ComOff++] = 0;
            WBuf[ComOff++] = 0;
            WBuf[ComOff++] = 0;
            WBuf[ComOff++] = 0;
            WBuf[ComOff++] = emulationHelper.BKCTRL;

            // Pairs are swapped so each register word goes out low byte first: BKxCTRL[1] is the
            // low byte of the word at 0xFD0006 and BKxCTRL[0] is its high byte.
            WBuf[ComOff++] = emulationHelper.BKxCTRL[1];
            WBuf[ComOff++] = emulationHelper.BKxCTRL[0];
            WBuf[ComOff++] = emulationHelper.BKxCTRL[3];
            WBuf[ComOff++] = emulationHelper.BKxCTRL[2];

            WBuf[ComOff++] = emulationHelper.BKCCRx[0];
            WBuf[ComOff++] = 0;
            // 16-bit values are also sent low byte first; e.g. BKCDRx[0]=0x1234 gives 0x34 then
            // 0x12.
            WBuf[ComOff++] = (byte) (emulationHelper.BKCDRx[0] & 0xFF);
            WBuf[ComOff++] = (byte) ((emulationHelper.BKCDRx[0] >>> 8) & 0xFF);
            WBuf[ComOff++] = (byte) (emulationHelper.BKDAx[0] & 0xFF);
            WBuf[ComOff++] = (byte) ((emulationHelper.BKDAx[0] >>> 8) & 0xFF);

            WBuf[ComOff++] = emulationHelper.BKCCRx[1];
            WBuf[ComOff++] = 0;
            WBuf[ComOff++] = (byte) (emulationHelper.BKCDRx[1] & 0xFF);
            WBuf[ComOff++] = (byte) ((emulationHelper.BKCDRx[1] >>> 8) & 0xFF);
            WBuf[ComOff++] = (byte) (emulationHelper.BKDAx[1] & 0xFF);	// Address
            WBuf[ComOff++] = (byte) ((emulationHelper.BKDAx[1] >>> 8) & 0xFF);

            // Now write it
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_EMUL_WR);
            WBuf[ComOff++] = 1;
            api.customAlgorithm(WBuf, ComOff, null);
            // The script runs without a reply being read; after the pause, a separate transfer
            // uploads the result into RBuf.
            helper.sleep(200);

            ComOff = 0;
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();
            api.customAlgorithm(WBuf, ComOff, RBuf);

            // Verify
            I1 = 0;
            if ((RBuf[I1++] == 1) && (RBuf[I1++] == 0x1D)) {
                RetVal = true;
            } else {
                RetVal = false;
            }
        }

        return RetVal;
    }
}

/*
 * Specializes the midrange debug controller for baseline parts. Each method builds firmware
 * commands in WBuf, sends them with api.customAlgorithm and reads the reply into RBuf. Target
 * status comes from the SID_DEBUG_STATUS script: bit 0x02 of RBuf[1] set means running, and halted
 * also requires a nonzero debug executive version. The MCLR state gates the work: status is
 * queried only at MS_VDD, and EnterDebugMode raises MCLR to MS_VDD and drops it to MS_VLL on
 * failure. GetPC and BasicRestoreBreakpoints add debug file read and write scripts on top of these
 * checks.
 */
package com.microchip.mplab.mdbcore.pickit2;

import java.util.logging.Level;

class DbgContBaseline extends DbgContMidrange {

    public DbgContBaseline() {
    }

    /**
     * Returns 0 when the target is not halted, or when the reply fails verification and
     * checkDebugErrorReturn returns normally.
     */
    @Override
    public long GetPC() throws PKException {
        // Returns the debug executive program counter value
        int NUM_byteS = 2;
        int TRANS_CODE = 3;
        int ComOff = 0;
        long PCAddr = dataBase.GetDebugExecPCAddress();
        long RetVal = 0;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];
        if (Halted()) {
            logger.log(Level.FINE, "     -- Read PC --");

            WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
            // Download count for the six bytes that follow: PCAddr low byte, PCAddr high byte,
            // then 2, 0, 1, 0.
            WBuf[ComOff++] = 6;
            WBuf[ComOff++] = (byte) (PCAddr & 0xFF);
            WBuf[ComOff++] = (byte) ((helper.unsignedShiftRight((int)PCAddr, 8)) & 0xFF);
            WBuf[ComOff++] = 2;
            WBuf[ComOff++] = 0;
            WBuf[ComOff++] = 1;
            WBuf[ComOff++] = 0;
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_FILE_RD);
            WBuf[ComOff++] = 1;
            // The upload is queued in the same buffer, so the script runs and its reply is read
            // back in a single customAlgorithm call.
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();
            api.customAlgorithm(WBuf, ComOff, RBuf);

            //Verify
            if ((RBuf[0] == 0x03) && (RBuf[1] == 0x03)) {
                // Only the low 3 bits of RBuf[3] are kept, giving an 11-bit PC; e.g. RBuf[2]=0x34
                // and RBuf[3]=0xFD give (0x05 << 8) | 0x34 = 0x534.
                RetVal = ((RBuf[3] & 0x07) << 8) | (RBuf[2] & 0xFF);
            } else {
                api.checkDebugErrorReturn(RBuf);
            }
        }
        return RetVal;
    }

    /**
     * Returns false without any target traffic unless MCLR is at MS_VDD.
     */
    @Override
    public boolean Halted() throws PKException {
        // Returns true if execution is halted, otherwise false

        int ComOff = 0;
        boolean RetVal = false;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];

        if (api.getMCLR().equals(Enums.MCLRState.MS_VDD)) {
            logger.log(Level.FINE, "     -- Read debug status --");

            ComOff = 0;
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_STATUS);
            WBuf[ComOff++] = 1;
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();
            api.customAlgorithm(WBuf, ComOff, RBuf);
            // A clear bit 0x02 means halted (e.g. RBuf[1]=0x05 passes), but the result stays false
            // if the debug executive version is 0.
            if ((RBuf[1] & 0x02) == 0) {
                Version DEVer = api.getDEVersion();
                if (DEVer.val() != 0) {
                    RetVal = true;
                }
            }
        }
        return RetVal;
    }

    /**
     * With Throw false, any PKException raised below becomes a false return; in both cases MCLR is
     * first dropped to MS_VLL.
     */
    @Override
    public boolean EnterDebugMode(boolean Throw) throws PKException {
        // Stops the currently running program and enters debug executive.
        // Returns true if successful or false on failure

        int ComOff = 0;
        boolean RetVal = false;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];
        // Skips every check and all target traffic when m_AssumeInDebugMode is set.
        if (m_AssumeInDebugMode) {
            return true;
        }
        try {
            if (!api.getMCLR().equals(Enums.MCLRState.MS_VDD)) {
                api.setMCLR(Enums.MCLRState.MS_VDD);

                // After a short wait, MCLR is read back to confirm VDD took effect; a failure
                // reports the nominal VDD from dataBase.
                helper.sleep(10);
                if (!api.getMCLR().equals(Enums.MCLRState.MS_VDD)) {
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0024_FAILED_TO_SET_VDD, dataBase.GetVddNom(), 0.0);
                }
            }

            logger.log(Level.FINE, "     -- Read debug status --");
            ComOff = 0;
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_STATUS);
            WBuf[ComOff++] = 1;
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();
            api.customAlgorithm(WBuf, ComOff, RBuf);

            // If not halted then halt it
            if ((RBuf[1] & 2) == 2) {
                ComOff = 0;
                logger.log(Level.FINE, "     -- Halt target --");

                WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
                WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_HALT);
                WBuf[ComOff++] = 1;
                api.customAlgorithm(WBuf, ComOff, null);
                // Gives the halt script time to act before the status is read again.
                helper.sleep(100);

                ComOff = 0;
                logger.log(Level.FINE, "     -- Read debug status --");
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
                WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_STATUS);
                WBuf[ComOff++] = 1;
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();
                api.customAlgorithm(WBuf, ComOff, RBuf);

                // If still not halted then bail
                if ((RBuf[1] & 2) == 2) {
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE);
                }
            }

            // If we don't have a DEVer then reject entry.
            Version DEVer = api.getDEVersion();
            if (DEVer.val() == 0) {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE);
            }

            RetVal = true;
        } catch (PKException ex) {
            // Leaves the target at MS_VLL after any failed entry, including one caused by a zero
            // debug executive version.
            api.setMCLR(Enums.MCLRState.MS_VLL);
            if (Throw) {
                throw ex;
            }
            RetVal = false;
        }
        return RetVal;
    }

    /**
     * Maps the MCLR state to a target state; only MS_VDD needs a status query, and any other MCLR
     * value keeps the TS_RESET default.
     */
    @Override
    public Enums.TargetState GetTargetState() throws PKException {
        int ComOff = 0;
        Enums.TargetState RetVal = Enums.TargetState.TS_RESET;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];

        switch (api.getMCLR()) {
            case MS_VLL:
                RetVal = Enums.TargetState.TS_RESET;
                break;
            case MS_VPP:
                RetVal = Enums.TargetState.TS_PROG;
                break;
            case MS_VDD:
                //Determine if target is halted
                logger.log(Level.FINE, "     -- Read debug status --");
                ComOff = 0;
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
                WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_STATUS);
                WBuf[ComOff++] = 1;
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();
                api.customAlgorithm(WBuf, ComOff, RBuf);

                // If not halted
                if ((RBuf[1] & 2) == 2) {
                    RetVal = Enums.TargetState.TS_RUN;
                } else if (api.getDEVersion().val() == 0) {
                    RetVal = Enums.TargetState.TS_RUN;
                } else {
                    RetVal = Enums.TargetState.TS_HALT;
                }
                break;
        }
        return RetVal;
    }

    /**
     * Writes one breakpoint address through SID_DEBUG_FILE_WR; if EnterDebugMode fails, nothing is
     * written and no error is raised.
     */
    @Override
    public void BasicRestoreBreakpoints(boolean useControlPointMediator) throws PKException {
        int ComOff = 0;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];
        long addressWithBreakPoint = -1;

        if (useControlPointMediator) {

            parent.toTarget();
            
            // The address is rebuilt from emulation register words 0xA6 (low 3 bits, used as the
            // high byte) and 0xA7 (low byte); e.g. words 0x0D and 0x21 give 0x521.
            int addressWithBreakPointHigh = 0xFF & (parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0xA6)&0x7);
            int addressWithBreakPointLow = 0xFF & parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0xA7);

            addressWithBreakPoint = (addressWithBreakPointHigh << 8) | addressWithBreakPointLow;

        } else {
            // Otherwise the stored m_BPAddress is used as it is.
            addressWithBreakPoint = m_BPAddress;
        }

        if (EnterDebugMode(false)) {
            logger.log(Level.FINE, "     -- Set/Restore Breakpoints --");

            // Set the specified breakpoint.
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
            // Download count for the eight bytes that follow; the address high byte is the fifth
            // and its low byte the eighth.
            WBuf[ComOff++] = 8;
            WBuf[ComOff++] = (byte) 0xA6;
            WBuf[ComOff++] = 0x00;
            WBuf[ComOff++] = 0x02;
            WBuf[ComOff++] = 0x00;
            WBuf[ComOff++] = (byte) ((helper.unsignedShiftRight((int)addressWithBreakPoint, 8)) & 0xFF);
            WBuf[ComOff++] = 0x01;
            WBuf[ComOff++] = 0x00;
            WBuf[ComOff++] = (byte) (addressWithBreakPoint & 0xFF);
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_FILE_WR);
            WBuf[ComOff++] = 1;
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();
            // A reply starting with 1 then 4 counts as success and needs no action; any other
            // reply goes to checkDebugErrorReturn.
            api.customAlgorithm(WBuf, ComOff, RBuf);

            // Verify
            if (((RBuf[0] & 0xFF) == 1) && ((RBuf[1] & 0xFF) == 4)) {
            } else {
                api.checkDebugErrorReturn(RBuf);
            }
        }
    }
}

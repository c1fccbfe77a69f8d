/*
 * Adapts the midrange programming controller to baseline parts. Configuration, user-ID and erase
 * operations run with m_BaselineAddressResetNeeded set, which makes EnterProgramMode append only
 * an address reset to 0 instead of a full entry, and a finally block clears the flag on every
 * exit. On a debugger connection the configuration byte is remapped between two bit layouts on the
 * way in and out, and calibration is saved from and restored to the ICDOSCCAL address.
 * Program-mode entry and exit are hand-built firmware scripts driving VPP, MCLR and the ICSP pins,
 * and the debugger pre/post hooks reprogram ICDREG and reset the breakpoint around programming.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.mdbcore.debugger.Debugger;

import java.util.logging.Level;

class ProgContBaseline extends ProgContMidrange {

    public ProgContBaseline() {
        super();
    }

    @Override
    @SuppressWarnings("empty-statement")
    public void EraseTarget() throws PKException {
        // The flag stays true for the whole superclass call, so any EnterProgramMode reached
        // through this object during it takes the address-reset path. The finally clears it even
        // when the erase throws; otherwise later program-mode entries would keep skipping the full
        // entry.
        try {
            m_BaselineAddressResetNeeded = true;
            super.EraseTarget();
            m_BaselineAddressResetNeeded = false;
        } finally {
            m_BaselineAddressResetNeeded = false;
        }
    }

    @Override
    @SuppressWarnings("empty-statement")
    void WriteConfigurationQuiet(long StartAddress, int NumWords, byte[] pBuffer, boolean WritingBG) throws PKException {
        try {
            if (parent.getConnectionType().equals(Debugger.CONNECTION_TYPE.DEBUGGER)) {
                // The caller's buffer is rewritten in place before the write, so after this call
                // pBuffer[0] holds the converted layout rather than what was passed in. Only byte
                // 0 is touched.
                ConvertTo505ConfigWord(pBuffer);
            }
            m_BaselineAddressResetNeeded = true;
            super.WriteConfigurationQuiet(StartAddress, NumWords, pBuffer, WritingBG);
            m_BaselineAddressResetNeeded = false;

        } finally {
            m_BaselineAddressResetNeeded = false;
        }
    }

    @Override
    @SuppressWarnings("empty-statement")
    public void ReadConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        try {
            m_BaselineAddressResetNeeded = true;
            super.ReadConfiguration(StartAddress, NumWords, pBuffer);
            m_BaselineAddressResetNeeded = false;
            // Conversion runs after the read and only on a debugger connection, mirroring
            // WriteConfigurationQuiet. For example, a stored 0x3C reads back as 0x1E for the
            // PIC10F20x names.
            if (parent.getConnectionType().equals(Debugger.CONNECTION_TYPE.DEBUGGER)) {
                ConvertFrom505ConfigWord(pBuffer);
            }
        } finally {
            m_BaselineAddressResetNeeded = false;
        }
    }

    @Override
    @SuppressWarnings("empty-statement")
    public void ReadUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        try {
            m_BaselineAddressResetNeeded = true;
            super.ReadUserID(StartAddress, NumWords, pBuffer);
            m_BaselineAddressResetNeeded = false;
        } finally {
            m_BaselineAddressResetNeeded = false;
        }
    }

    @Override
    @SuppressWarnings("empty-statement")
    public void WriteUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        try {
            m_BaselineAddressResetNeeded = true;
            super.WriteUserID(StartAddress, NumWords, pBuffer);
            m_BaselineAddressResetNeeded = false;
        } finally {
            m_BaselineAddressResetNeeded = false;
        }
    }

    /**
     * Returns the offset just past whatever was appended to pBuffer. While the reset flag is set,
     * it appends only a SetAddress to 0 and ignores Force; otherwise it defers to the midrange
     * entry sequence.
     */
    @Override
    public int EnterProgramMode(byte[] pBuffer, int Offset, boolean Force) throws PKException {
        if (m_BaselineAddressResetNeeded == true) {
            Offset = SetAddress(pBuffer, Offset, 0L);
        } else {
            Offset = super.EnterProgramMode(pBuffer, Offset, Force);
        }
        return Offset;
    }

    @Override
    public void DebuggerPreProgramProcessing() throws PKException {
        // Forces the target out of program operation and program mode, then re-enters through the
        // special ICDREG sequence. It then sends one batched command that loads two packed bytes
        // into the download buffer, runs the configuration-memory write script once and exits
        // program mode. The program-operation state captured first is restored at the end.
        int ComOff = 0;
        byte[] WBuf = new byte[64];
        int ICDRegValue = dataBase.GetICDREGValue();
        boolean ProgOpSave = m_InProgOperation;

        ExitProgOperation();
        ExitProgramMode(true);

        SpecialICDREGProgramEntry();


        WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
        WBuf[ComOff++] = 2;	// len to download
        // Packs ICDRegValue into two bytes: the first is the low eight bits shifted left one with
        // 0x20 ORed in, the second is the value shifted right by seven. For example, 0x1A3 gives
        // (0x146 | 0x20) & 0xFF = 0x66 and 0x1A3 >>> 7 = 0x03, so bit 7 of the value reappears as
        // bit 0 of the second byte.
        WBuf[ComOff++] = (byte) ((0x20 | ((ICDRegValue & 0xff) << 1)) & 0xff);
        WBuf[ComOff++] = (byte) ((helper.unsignedShiftRight(ICDRegValue, 7)) & 0xff);

        // script to write the value at the location in the download buffer
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_CONFIG_MEM_WR);
        WBuf[ComOff++] = 1;	// number of script times to run

        // The exit-script bytes are appended only if m_InProgOperation is false here. That
        // overload also clears m_InProgMode and takes its 350 sleep while building, before the
        // batch is sent on the next line.
        ComOff = ExitProgramMode(WBuf, ComOff, true);

        api.customAlgorithm(WBuf, ComOff, null);

        // Re-entered only if the target was in a program operation on entry, so the caller's state
        // is the same afterwards.
        if (ProgOpSave == true) {
            EnterProgOperation();
        }

        helper.sleep(30);
    }

    @Override
    public void DebuggerPostProgramProcessing() throws PKException {
        // Failure to enter debug mode is only shown through displayer; nothing is thrown, and
        // after a first failure the breakpoint steps are skipped. On success the breakpoint is
        // moved to 0 and then restored. Each SetBreakpoint is wrapped so the controller assumes
        // debug mode during the call and gets its previous assumption back afterwards.
        DbgCont pDBGCont = parent.GetDbgCont();
        boolean PrevAssumeDebugState = false;
        dataBase.GetRowEraseSize();

        // Enter the debugging mode
        if (!parent.GetDbgCont().EnterDebugMode(false)) {
            PKException ex = new PKException(PKException.PKExceptionType.IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE);
            displayer.display(ex.getMessage());
        } else {
            // Save the BP address and temporarily set the BP to 0
            logger.log(Level.FINE, "     -- Temporarily set BP to 0 --");
            long SavedBPAddress = pDBGCont.GetBreakpoint();
            PrevAssumeDebugState = pDBGCont.GetAssumeInDebugMode();
            if (!PrevAssumeDebugState) {
                pDBGCont.AssumeInDebugMode(true);
            }
            pDBGCont.SetBreakpoint(0L);
            pDBGCont.AssumeInDebugMode(PrevAssumeDebugState);

            // A second failure here is only displayed; the saved breakpoint is still restored
            // below.
            if (!parent.GetDbgCont().EnterDebugMode(false)) {
                PKException ex = new PKException(PKException.PKExceptionType.IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE);
                displayer.display(ex.getMessage());
            }

            // Restore the saved BP address
            logger.log(Level.FINE, "     -- Restore the original BP --");
            PrevAssumeDebugState = pDBGCont.GetAssumeInDebugMode();
            if (!PrevAssumeDebugState) {
                pDBGCont.AssumeInDebugMode(true);
            }
            pDBGCont.SetBreakpoint(SavedBPAddress);
            pDBGCont.AssumeInDebugMode(PrevAssumeDebugState);
            displayer.display(api.getDEVersion().getStr());
        }
    }

    /**
     * Sends its script as a standalone command, so it runs at once rather than being batched. The
     * 12 after FWCMD_EXECUTE_SCRIPT equals the number of script bytes written after it.
     * m_InProgMode is set afterwards, so a later non-forced ExitProgramMode will send the exit
     * script.
     */
    void SpecialICDREGProgramEntry() throws PKException {
        int ComOff = 0;
        byte[] WBuf = new byte[64];

        logger.log(Level.FINE, "     -- Program ICDREG --");
        WBuf[ComOff++] = Enums.FWCommands.FWCMD_EXECUTE_SCRIPT.getValue();
        WBuf[ComOff++] = 12;

        WBuf[ComOff++] = Enums.ScriptCommands.SCMD_VPP_OFF.getValue();
        WBuf[ComOff++] = Enums.ScriptCommands.SCMD_MCLR_GND_ON.getValue();
        WBuf[ComOff++] = Enums.ScriptCommands.SCMD_VPP_PWM_ON.getValue();
        WBuf[ComOff++] = Enums.ScriptCommands.SCMD_BUSY_LED_ON.getValue();

        WBuf[ComOff++] = Enums.ScriptCommands.SCMD_SET_ICSP_PINS.getValue();
        WBuf[ComOff++] = 4;	// Set the ICSP pins to 0x04

        WBuf[ComOff++] = Enums.ScriptCommands.SCMD_DELAY_LONG.getValue();
        WBuf[ComOff++] = 20;
        WBuf[ComOff++] = Enums.ScriptCommands.SCMD_MCLR_GND_OFF.getValue();
        WBuf[ComOff++] = Enums.ScriptCommands.SCMD_VPP_ON.getValue();

        WBuf[ComOff++] = Enums.ScriptCommands.SCMD_DELAY_LONG.getValue();
        WBuf[ComOff++] = 19;

        api.customAlgorithm(WBuf, ComOff, null);
        m_InProgMode = true;

    }

    @Override
    void RestoreCalibrationMemory() throws PKException {
        logger.log(Level.FINE, "     -- Writing/Restoring Calibration memory --");

        WriteProgramQuiet(dataBase.GetMemAddressStart(FWScript.MemType.MT_CALIBRATION.getValue()), 1, m_SavedCalibrationValue, true);

        if (parent.getConnectionType().equals(Debugger.CONNECTION_TYPE.DEBUGGER)) {
            // The following is for the ICDOSCCAL register
            WriteProgramQuiet(dataBase.GetICDOSCCALAddress(), 1, m_SavedCalibrationValue, true);
        }
    }

    @Override
    void SaveCalibrationMemory() throws PKException {
        logger.log(Level.FINE, "     -- Reading/Saving Calibration memory --");

        if (parent.getConnectionType().equals(Debugger.CONNECTION_TYPE.DEBUGGER)) {
            // The following is for the ICDOSCCAL register
            ReadProgram(dataBase.GetICDOSCCALAddress(), 1, m_SavedCalibrationValue);
        } else {
            ReadProgram(dataBase.GetMemAddressStart(FWScript.MemType.MT_CALIBRATION.getValue()), 1, m_SavedCalibrationValue);
        }
    }

    @Override
    public void ExitProgramMode(boolean Force) throws PKException {
        int ComOff = 0;
        // Sends only when forced or already in program mode, and never while a program operation
        // is in progress, even with Force true. For example, Force=true with
        // m_InProgOperation=true sends nothing and leaves m_InProgMode unchanged.
        boolean SendCommand = ((Force == true) || (m_InProgMode == true)) && (m_InProgOperation == false);
        byte[] WBuf = new byte[64];

        if (SendCommand == true) {
            logger.log(Level.FINE, "     -- Exit prog mode --");

            WBuf[ComOff++] = Enums.FWCommands.FWCMD_EXECUTE_SCRIPT.getValue();
            // 10 equals the count of script bytes written below. Each branch of the pin setting
            // adds exactly one byte, so the count holds on both connection types.
            WBuf[ComOff++] = 10;


            WBuf[ComOff++] = Enums.ScriptCommands.SCMD_MCLR_GND_ON.getValue();
            WBuf[ComOff++] = Enums.ScriptCommands.SCMD_VPP_OFF.getValue();
            WBuf[ComOff++] = Enums.ScriptCommands.SCMD_VPP_PWM_OFF.getValue();

            WBuf[ComOff++] = Enums.ScriptCommands.SCMD_DELAY_LONG.getValue();
            WBuf[ComOff++] = 4;
            WBuf[ComOff++] = Enums.ScriptCommands.SCMD_DELAY_LONG.getValue();
            WBuf[ComOff++] = 82;

            WBuf[ComOff++] = Enums.ScriptCommands.SCMD_SET_ICSP_PINS.getValue();

            // Debugger connections drive the ICSP pins with 0 instead of tri-stating them with 3.
            if (parent.getConnectionType().equals(Debugger.CONNECTION_TYPE.DEBUGGER)) {
                WBuf[ComOff++] = 0;
            } else {
                WBuf[ComOff++] = 3;	// Tri State the ICSP pins
            }

            WBuf[ComOff++] = Enums.ScriptCommands.SCMD_BUSY_LED_OFF.getValue();

            api.customAlgorithm(WBuf, ComOff, null);
            m_InProgMode = false;

            helper.sleep(350);
        }
    }

    @Override
    public int ExitProgramMode(byte[] pBuffer, int Offset, boolean Force) {

        boolean AddCommand = ((Force == true) || (m_InProgMode == true)) && (m_InProgOperation == false);

        if (AddCommand == true) {
            logger.log(Level.FINE, "     -- Exit prog mode --");

            pBuffer[Offset++] = Enums.FWCommands.FWCMD_EXECUTE_SCRIPT.getValue();
            pBuffer[Offset++] = 10;


            pBuffer[Offset++] = Enums.ScriptCommands.SCMD_MCLR_GND_ON.getValue();
            pBuffer[Offset++] = Enums.ScriptCommands.SCMD_VPP_OFF.getValue();
            pBuffer[Offset++] = Enums.ScriptCommands.SCMD_VPP_PWM_OFF.getValue();

            pBuffer[Offset++] = Enums.ScriptCommands.SCMD_DELAY_LONG.getValue();
            pBuffer[Offset++] = 4;
            pBuffer[Offset++] = Enums.ScriptCommands.SCMD_DELAY_LONG.getValue();
            pBuffer[Offset++] = 82;

            pBuffer[Offset++] = Enums.ScriptCommands.SCMD_SET_ICSP_PINS.getValue();

            if (parent.getConnectionType().equals(Debugger.CONNECTION_TYPE.DEBUGGER)) {
                pBuffer[Offset++] = 0;
            } else {
                pBuffer[Offset++] = 3;	// Tri State the ICSP pins
            }

            pBuffer[Offset++] = Enums.ScriptCommands.SCMD_BUSY_LED_OFF.getValue();

            m_InProgMode = false;

            helper.sleep(350);

        }
        return Offset;
    }

    /**
     * These empty overrides make writing and verifying the debug vector send nothing to the tool
     * for this class.
     */
    @Override
    public void WriteDebugVector() throws PKException {
    }

    @Override
    public void VerifyDebugVector() throws PKException {
    }

    /**
     * Remaps byte 0 by processor name. For PIC10F200/202/204/206, bits 3–5 move to bits 2–4 and
     * bit 1 is set; for PIC12F508/509, bits 3–5 move to bits 2–4 and bits 0–1 are kept; any other
     * name passes through. For example, 0x38 becomes 0x1E on a PIC10F20x, and 0x3B becomes 0x1F on
     * a PIC12F508. Other bits are dropped in the remapped cases.
     */
    void ConvertFrom505ConfigWord(byte[] pBuffer) {
        int FromConfig = 0;
        int ToConfig = 0;
        String ProcName = dataBase.GetProcessorName();

        // The byte is sign-extended into the int, but every branch is masked to eight bits before
        // storing, so a negative byte comes back unchanged in the pass-through case.
        FromConfig = pBuffer[0];

        if (ProcName.equals("PIC10F200") == true || ProcName.equals("PIC10F202") == true || ProcName.equals("PIC10F204") == true || ProcName.equals("PIC10F206") == true) {
            // remap the config bits
            ToConfig = (FromConfig & 0x38) >> 1;
            ToConfig |= 0x02;

        } else if (ProcName.equals("PIC12F508") == true || ProcName.equals("PIC12F509") == true) {
            // remap the config bits
            ToConfig = (FromConfig & 0x38) >> 1;
            ToConfig |= (FromConfig & 0x03);

        } else {
            ToConfig = FromConfig;
        }

        pBuffer[0] = (byte) (ToConfig & 0xff);
    }

    /**
     * Reverse mapping used before writing: bits 2–4 move up to bits 3–5, PIC10F20x names also set
     * bit 2, and PIC12F508/509 keep bits 0–1. For example, 0x1E becomes (0x1C << 1) | 0x04 = 0x3C,
     * which ConvertFrom505ConfigWord turns back into 0x1E.
     */
    void ConvertTo505ConfigWord(byte[] pBuffer) {
        int FromConfig = 0;
        int ToConfig = 0;
        String ProcName = dataBase.GetProcessorName();

        FromConfig = pBuffer[0];

        if (ProcName.equals("PIC10F200") == true || ProcName.equals("PIC10F202") == true || ProcName.equals("PIC10F204") == true || ProcName.equals("PIC10F206") == true) {
            // remap the config bits
            ToConfig = (FromConfig & 0x1c) << 1;
            ToConfig |= 0x04;

        } else if (ProcName.equals("PIC12F508") == true || ProcName.equals("PIC12F509") == true) {
            // remap the config bits
            ToConfig = (FromConfig & 0x1c) << 1;
            ToConfig |= (FromConfig & 0x03);

        } else {
            ToConfig = FromConfig;
        }

        pBuffer[0] = (byte) (ToConfig & 0xff);
    }
    /**
     * True only inside the try blocks of the five bracketed operations; EnterProgramMode reads it
     * to choose between an address reset and a full entry.
     */
    protected boolean m_BaselineAddressResetNeeded = false;
}

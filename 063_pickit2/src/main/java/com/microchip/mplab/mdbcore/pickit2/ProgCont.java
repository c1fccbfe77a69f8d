/*
 * Drives whole-device jobs (blank check, erase, program, verify, read) by running per-memory
 * operations between firmware commands that enter and leave program mode. The memory objects come
 * from the Mediator passed to init, and most jobs call DataBase.GetMemPresent before touching each
 * memory type. The Read, Write, ReadForVerify and ReadForBlankCheck dispatchers send one memory
 * type and address range to a type-specific method. Two flags are shared across calls:
 * m_InProgMode records whether the entry script was last sent or queued, and m_InProgOperation,
 * set by Busy and EnterProgOperation, blocks ExitProgramMode while true.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.debugger.Debugger;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Lookup;

import static com.microchip.mplab.mdbcore.pickit2.PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER;
import static com.microchip.mplab.mdbcore.pickit2.PKException.PKExceptionType.IDS_STR_ERR0026_UNIMPLEMENTED;
import static com.microchip.mplab.mdbcore.pickit2.PKException.PKExceptionType.IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE;
import static com.microchip.mplab.mdbcore.pickit2.PKException.PKExceptionType.IDS_STR_ERR0048_VDD_ERROR;
import static com.microchip.mplab.mdbcore.pickit2.PKException.PKExceptionType.IDS_STR_ERR0049_VPP_ERROR;

public class ProgCont {

    protected Helper helper;
    protected Api api;
    protected Com com_2;
    protected CommonController commonController;
    protected PK2HexLoader hexLoader;
    protected Logger logger;
    /**
     * Set only in init and cleared in deInit; ContinueOnMistmachedID is its only reader, so that
     * prompt works only between those two calls.
     */
    private MessageMediator messageMediator = null;
    protected Settings settings;

    /**
     * Must run before any other method, because every collaborator used by the jobs below stays
     * null until this fills it in. Each collaborator is a shared singleton, so state held inside
     * them is shared with other users of the same instances.
     */
    public void init(Mediator _parent) {
        parent = _parent;
        displayer = Displayer.getInstance();
        dataBase = DataBase.getInstance();
        settings = Settings.getInstance();
        helper = Helper.getInstance();
        api = Api.getInstance();
        commonController = CommonController.getInstance();
        hexLoader = PK2HexLoader.getInstance();
        logger = MPLABLogger.mplog;
        messageMediator = Lookup.getDefault().lookup(MessageMediator.class);
    }

    /**
     * Clears m_InProgOperation but not m_InProgMode, so a later init starts with whatever
     * program-mode flag was last recorded. That can make the next EnterProgramMode(false) skip
     * sending its entry script. The logger field is left as it was.
     */
    public void deInit() {
        displayer = null;
        dataBase = null;
        parent = null;
        settings = null;
        helper = null;
        api = null;
        commonController = null;
        hexLoader = null;
        m_InProgOperation = false;
        messageMediator = null;
    }

    /**
     * Package-private and never calls Busy, so it leaves m_InProgOperation as the caller set it.
     * Because ExitProgramMode sends nothing while that flag is true, a caller that is
     * mid-operation keeps the target in program mode after this returns.
     */
    void BlankCheck() throws PKException {
        try {
            // Non-forced, so no entry script is sent if m_InProgMode is already true; Vdd may
            // still be switched on inside EnterProgramMode.
            EnterProgramMode(false);
            this.displayer.display(Displayer.DisplayMessage.IDS_STR_BLANK_CHECK);
            ValidateDeviceID();
            if (dataBase.GetMemPresent(FWScript.MemType.MT_PROGRAM.getValue())) {
                parent.getMemory(FWScript.MemType.MT_PROGRAM).BlankCheck();
            }
            if (dataBase.GetMemPresent(FWScript.MemType.MT_EEPROM.getValue())) {
                parent.getMemory(FWScript.MemType.MT_EEPROM).BlankCheck();
            }
            if (dataBase.GetMemPresent(FWScript.MemType.MT_USER_ID.getValue())) {
                parent.getMemory(FWScript.MemType.MT_USER_ID).BlankCheck();
            }
            if (dataBase.GetMemPresent(FWScript.MemType.MT_CONFIGURATION.getValue())) {
                parent.getMemory(FWScript.MemType.MT_CONFIGURATION).BlankCheck();
            }
            ExitProgramMode(false);
        } catch (PKException ex) {
            // On any PKException the message is shown, program mode is left if the flags allow,
            // and the same exception is rethrown to the caller. If ExitProgramMode itself throws
            // here, that exception replaces the original one.
            this.displayer.display(ex.getMessage());
            ExitProgramMode(false);
            throw ex;
        }
    }

    /**
     * The Mediator handed to init; it supplies the memory objects, the connection type, the debug
     * controller and the common controller used for Busy.
     */
    protected Mediator parent = null;
    /**
     * True after an entry script has been sent, or written into a caller's buffer, and false after
     * the exit script. Both EnterProgramMode variants skip their command when this is true, and
     * both ExitProgramMode variants skip theirs when it is false, unless Force is passed.
     */
    protected boolean m_InProgMode;
    /**
     * While true, both ExitProgramMode variants do nothing even with Force, so nested jobs cannot
     * drop the target out of program mode halfway through a longer sequence.
     */
    protected boolean m_InProgOperation;
    protected boolean m_ProgMemChanged;
    protected boolean m_ICDInUse;
    protected Displayer displayer = null;
    protected DataBase dataBase = null;

    public void ValidateDeviceID() throws PKException {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Unlike Erase, this one also validates the device ID first and then calls WriteBlankConfigs
     * after the erase.
     */
    public void EraseOnly() throws PKException {
        try {
            Busy(true);
            EnterProgramMode(false);
            this.displayer.display(Displayer.DisplayMessage.IDS_STR_ERASING);
            ValidateDeviceID();
            EraseTarget();
            WriteBlankConfigs();
            // Busy(false) comes before ExitProgramMode because Busy may clear m_InProgOperation.
            // While that flag is still set, the exit script would be suppressed.
            Busy(false);
            ExitProgramMode(false);
        } catch (PKException ex) {
            this.displayer.display(ex.getMessage());
            Busy(false);
            ExitProgramMode(false);
            throw ex;
        }
    }

    /**
     * Does not validate the device ID and does not call WriteBlankConfigs. Program calls this one
     * after it has already done its own device ID check.
     */
    public void Erase() throws PKException {
        try {
            Busy(true);
            EnterProgramMode(false);
            this.displayer.display(Displayer.DisplayMessage.IDS_STR_ERASING);
            EraseTarget();
            Busy(false);
            ExitProgramMode(false);
        } catch (PKException ex) {
            this.displayer.display(ex.getMessage());
            Busy(false);
            ExitProgramMode(false);
            throw ex;
        }
    }

    /**
     * Does nothing in this class. Program calls it only for debugger connections, after the
     * optional EEPROM read and before Erase.
     */
    public void DebuggerPreProgramProcessing() throws PKException {
    }

    /**
     * Order of steps: sanity-check the configuration image, enter program mode, validate the ID,
     * optionally read the EEPROM, then erase. After that it writes and verifies each present
     * memory, adds the debug executive for debugger connections, and writes configuration last.
     * The controller then leaves program mode and either enters debug mode or tri-states MCLR.
     */
    public void Program() throws PKException {
        try {
            Busy(true);
            // Runs before program mode is entered; it edits the configuration word in memory that
            // is written at the end of this method, and can stop the whole job before the target
            // is touched.
            ProgramSanityCheck();
            // Shows the start time as local time in the yyyy-MM-dd HH:mm:ss pattern, using a
            // 24-hour clock.
            java.util.Calendar cal = java.util.Calendar.getInstance();
            java.util.Date now = cal.getTime();
            String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
            java.text.SimpleDateFormat sdf =
                    new java.text.SimpleDateFormat(DATE_FORMAT_NOW);
            this.displayer.display(sdf.format(now));
            // With m_InProgOperation set, the ExitProgramMode calls inside the nested jobs (Erase)
            // send nothing, provided their Busy(false) leaves the flag set.
            EnterProgOperation();
            EnterProgramMode(false);
            ValidateDeviceID();
            // Reads the EEPROM only when the device has EEPROM and the preserve setting is on. It
            // is done before Erase, so the read sees the device before this sequence erases it.
            if (dataBase.GetMemPresent(FWScript.MemType.MT_EEPROM.getValue()) && (settings.isPreserveEE()) == true) {
                this.displayer.display(Displayer.DisplayMessage.IDS_STR_READING_EXISTING_EEPROM_MEMORY);
                parent.getMemory(FWScript.MemType.MT_EEPROM).Read();
            }
            if (parent.getConnectionType().equals(Debugger.CONNECTION_TYPE.DEBUGGER)) {
                DebuggerPreProgramProcessing();
            }
            // Erase displays and rethrows its PKException, so an erase failure stops Program
            // before the writes and verifies.
            Erase();
            // Program, EEPROM and user ID each use RT_USED for both write and verify, and each is
            // verified right after it is written, so a failed verify stops the job before the next
            // memory type.
            if (dataBase.GetMemPresent(FWScript.MemType.MT_PROGRAM.getValue())) {
                parent.getMemory(FWScript.MemType.MT_PROGRAM).Write(Enums.RangeType.RT_USED);
                parent.getMemory(FWScript.MemType.MT_PROGRAM).Verify(Enums.RangeType.RT_USED);
            }
            if (dataBase.GetMemPresent(FWScript.MemType.MT_EEPROM.getValue())) {
                parent.getMemory(FWScript.MemType.MT_EEPROM).Write(Enums.RangeType.RT_USED);
                parent.getMemory(FWScript.MemType.MT_EEPROM).Verify(Enums.RangeType.RT_USED);
            }
            if (dataBase.GetMemPresent(FWScript.MemType.MT_USER_ID.getValue())) {
                parent.getMemory(FWScript.MemType.MT_USER_ID).Write(Enums.RangeType.RT_USED);
                parent.getMemory(FWScript.MemType.MT_USER_ID).Verify(Enums.RangeType.RT_USED);
            }
            // For debugger connections the debug executive and its vector are each written and
            // then verified after user memory and before configuration.
            if (parent.getConnectionType().equals(Debugger.CONNECTION_TYPE.DEBUGGER)) {
                WriteDebugExec();
                VerifyDebugExec();
                WriteDebugVector();
                VerifyDebugVector();
            }
            // Configuration is written and verified over its full range, and unlike the other
            // memory types it is not gated by GetMemPresent. It carries the debug bit that
            // ProgramSanityCheck adjusted.
            parent.getMemory(FWScript.MemType.MT_CONFIGURATION).Write(Enums.RangeType.RT_FULL_RANGE);
            parent.getMemory(FWScript.MemType.MT_CONFIGURATION).Verify(Enums.RangeType.RT_FULL_RANGE);
            // ExitProgOperation must come first. While m_InProgOperation is true, ExitProgramMode
            // would send nothing and leave the target in program mode.
            ExitProgOperation();
            ExitProgramMode(false);
            // Pause between leaving program mode and the post-programming step; the unit is
            // whatever helper.sleep uses.
            helper.sleep(300);
            // Debugger connections must enter debug mode now, and a failure there is caught below
            // like any other programming error. Other connections get MCLR tri-stated only when
            // the setting asks for it.
            if (parent.getConnectionType().equals(Debugger.CONNECTION_TYPE.DEBUGGER)) {
                DebuggerPostProgramProcessing();
            } else {
                checkForTriStateMCLR();
            }
        } catch (PKException ex) {
            // Cleanup runs the debugger hook first, then clears m_InProgOperation so that the
            // following ExitProgramMode can actually send the exit script.
            DebuggerPostProgramExceptionHappenedNowCleanUp();
            ExitProgOperation();
            Busy(false);
            ExitProgramMode(false);
            this.displayer.display(ex.getMessage());
            throw ex;
        }
        // The program memory is marked unchanged only on success; Busy is cleared on both paths.
        parent.getMemory(FWScript.MemType.MT_PROGRAM).SetMemChanged(false);
        Busy(false);
    }

    /**
     * Throws the unable-to-enter-debug-mode error when the debug controller reports failure.
     * Otherwise it shows the debug executive version string returned by api.getDEVersion.
     */
    public void DebuggerPostProgramProcessing() throws PKException {
        if (!parent.getDbgCont().EnterDebugMode(false))
            throw new PKException(IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE);
        String VerStr = api.getDEVersion().getStr();
        this.displayer.display(Displayer.DisplayMessage.IDS_STR_DEBUG_MODE_ENTERED, VerStr);
    }

    /**
     * Does nothing in this class; Program's catch block calls it before any other cleanup step.
     */
    public void DebuggerPostProgramExceptionHappenedNowCleanUp() throws PKException {
    }

    /**
     * Sets the same flag that Busy(true) sets, but without going through the common controller.
     */
    public void EnterProgOperation() {
        m_InProgOperation = true;
    }

    /**
     * Clears the flag no matter what the common controller's busy state is, unlike Busy(false).
     */
    public void ExitProgOperation() {
        m_InProgOperation = false;
    }

    public void ReadDevice() {
    }

    /**
     * Verifies each present memory over RT_FULL_RANGE, whereas Program verifies program, EEPROM
     * and user ID only over RT_USED. A device programmed from a partial image can therefore pass
     * Program and still fail here.
     */
    public void Verify() throws PKException {
        try {
            Busy(true);
            EnterProgramMode(false);
            this.displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING);
            ValidateDeviceID();
            if (dataBase.GetMemPresent(FWScript.MemType.MT_PROGRAM.getValue())) {
                parent.getMemory(FWScript.MemType.MT_PROGRAM).Verify(Enums.RangeType.RT_FULL_RANGE);
            }
            if (dataBase.GetMemPresent(FWScript.MemType.MT_EEPROM.getValue())) {
                parent.getMemory(FWScript.MemType.MT_EEPROM).Verify(Enums.RangeType.RT_FULL_RANGE);
            }
            if (dataBase.GetMemPresent(FWScript.MemType.MT_USER_ID.getValue())) {
                parent.getMemory(FWScript.MemType.MT_USER_ID).Verify(Enums.RangeType.RT_FULL_RANGE);
            }
            if (dataBase.GetMemPresent(FWScript.MemType.MT_CONFIGURATION.getValue())) {
                parent.getMemory(FWScript.MemType.MT_CONFIGURATION).Verify(Enums.RangeType.RT_FULL_RANGE);
            }
            Busy(false);
            ExitProgramMode(false);
        } catch (PKException ex) {
            this.displayer.display(ex.getMessage());
            Busy(false);
            ExitProgramMode(false);
            throw ex;
        }
    }

    /**
     * Reads every present memory type in a fixed order (program, EEPROM, user ID, configuration)
     * and shows a message before each read.
     */
    public void Read() throws PKException {
        try {
            Busy(true);
            EnterProgramMode(false);
            this.displayer.display(Displayer.DisplayMessage.IDS_STR_READING);
            ValidateDeviceID();
            if (dataBase.GetMemPresent(FWScript.MemType.MT_PROGRAM.getValue())) {
                this.displayer.display(Displayer.DisplayMessage.IDS_STR_READING_PROGRAM_MEMORY);
                parent.getMemory(FWScript.MemType.MT_PROGRAM).Read();
            }
            if (dataBase.GetMemPresent(FWScript.MemType.MT_EEPROM.getValue())) {
                this.displayer.display(Displayer.DisplayMessage.IDS_STR_READING_EEPROM_MEMORY);
                parent.getMemory(FWScript.MemType.MT_EEPROM).Read();
            }
            if (dataBase.GetMemPresent(FWScript.MemType.MT_USER_ID.getValue())) {
                this.displayer.display(Displayer.DisplayMessage.IDS_STR_READING_USERID_MEMORY);
                parent.getMemory(FWScript.MemType.MT_USER_ID).Read();
            }
            if (dataBase.GetMemPresent(FWScript.MemType.MT_CONFIGURATION.getValue())) {
                this.displayer.display(Displayer.DisplayMessage.IDS_STR_READING_CONFIG_MEMORY);
                parent.getMemory(FWScript.MemType.MT_CONFIGURATION).Read();
            }
            Busy(false);
            ExitProgramMode(false);
        } catch (PKException ex) {
            // Here ExitProgramMode runs before Busy(false), so m_InProgOperation is still true
            // from Busy(true) when the exit is attempted.
            this.displayer.display(ex.getMessage());
            ExitProgramMode(false);
            Busy(false);
            throw ex;
        }
    }

    /**
     * Reads the EEPROM without checking GetMemPresent, so the caller must make sure the device has
     * EEPROM.
     */
    public void ReadEEPROM() throws PKException {
        try {
            Busy(true);
            EnterProgramMode(false);
            this.displayer.display(Displayer.DisplayMessage.IDS_STR_READING_EEPROM_MEMORY);
            ValidateDeviceID();
            parent.getMemory(FWScript.MemType.MT_EEPROM).Read();
            Busy(false);
            ExitProgramMode(false);
        } catch (PKException ex) {
            this.displayer.display(ex.getMessage());
            Busy(false);
            ExitProgramMode(false);
            throw ex;
        }
    }

    /**
     * Routes one memory type to its type-specific reader with the same address, word count and
     * buffer. Each case ends in break, so exactly one reader runs. Any type with no case throws
     * the invalid-parameter error naming this method and the MT argument.
     */
    public void Read(FWScript.MemType MT, long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        switch (MT) {
            case MT_PROGRAM:
                ReadProgram(StartAddress, NumWords, pBuffer);
                break;
            case MT_FILE_REGISTERS:
                ReadFileRegisters(StartAddress, NumWords, pBuffer);
                break;
            case MT_EXTERNAL:
                ReadExternal(StartAddress, NumWords, pBuffer);
                break;
            case MT_EEPROM:
                ReadEEPROM(StartAddress, NumWords, pBuffer);
                break;
            case MT_STACK:
                ReadStack(StartAddress, NumWords, pBuffer);
                break;
            case MT_CONFIGURATION:
                ReadConfiguration(StartAddress, NumWords, pBuffer);
                break;
            case MT_USER_ID:
                ReadUserID(StartAddress, NumWords, pBuffer);
                break;
            case MT_DEVICE_ID:
                // The device ID reader takes only the buffer; StartAddress and NumWords are
                // ignored for this type.
                ReadDeviceID(pBuffer);
                break;
            case MT_TEST:
                ReadTest(StartAddress, NumWords, pBuffer);
                break;
            case MT_NMMR:
                ReadNMMR(StartAddress, NumWords, pBuffer);
                break;
            case MT_BOOT_RAM:
                ReadBootRAM(StartAddress, NumWords, pBuffer);
                break;
            case MT_CALIBRATION:
                ReadCalibration(StartAddress, NumWords, pBuffer);
                break;
            case MT_BKBUG_VECTOR:
                ReadBKBUGVector(StartAddress, NumWords, pBuffer);
                break;
            case MT_EMULATION_REGISTERS:
                ReadEmulationRegisters(StartAddress, NumWords, pBuffer);
                break;
            case MT_CONFIGURATION_WORM:
                ReadConfigurationWorm(StartAddress, NumWords, pBuffer);
                break;
            default:
                throw new PKException(IDS_STR_ERR0004_INVALID_PARAMETER,
                        "ProgCont::Read", "MT");
        }
    }

    public void ReadProgram(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadProgram");
    }

    /**
     * File registers are read through the debug controller rather than through a programming
     * script.
     */
    public void ReadFileRegisters(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        parent.getDbgCont().ReadFileRegisters(StartAddress, NumWords, pBuffer);
    }

    public void ReadExternal(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadExternal");
    }

    public void ReadEEPROM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadEEPROM");
    }

    public void ReadStack(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadStack");
    }

    public void ReadConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadConfiguration");
    }

    public void ReadUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadUserID");
    }

    public void ReadDeviceID(byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadDeviceID");
    }

    public void ReadTest(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadTest");
    }

    public void ReadNMMR(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadNMMR");
    }

    public void ReadBootRAM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadBootRAM");
    }

    public void ReadCalibration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadCalibration");
    }

    public void ReadBKBUGVector(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadBKBUGVector");
    }

    public void ReadEmulationRegisters(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadEmulationRegisters");
    }

    public void ReadConfigurationWorm(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadConfigurationWorm");
    }

    public void EraseTarget() throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::EraseTarget");
    }

    public void WriteBlankConfigs() throws PKException {
    }

    /**
     * Same routing as Read but for writes, with the same fifteen memory types. Here the device ID
     * case receives the address and word count as well.
     */
    public void Write(FWScript.MemType MT, long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        switch (MT) {
            case MT_PROGRAM:
                WriteProgram(StartAddress, NumWords, pBuffer);
                break;
            case MT_FILE_REGISTERS:
                WriteFileRegisters(StartAddress, NumWords, pBuffer);
                break;
            case MT_EXTERNAL:
                WriteExternal(StartAddress, NumWords, pBuffer);
                break;
            case MT_EEPROM:
                WriteEEPROM(StartAddress, NumWords, pBuffer);
                break;
            case MT_STACK:
                WriteStack(StartAddress, NumWords, pBuffer);
                break;
            case MT_CONFIGURATION:
                WriteConfiguration(StartAddress, NumWords, pBuffer);
                break;
            case MT_USER_ID:
                WriteUserID(StartAddress, NumWords, pBuffer);
                break;
            case MT_DEVICE_ID:
                WriteDeviceID(StartAddress, NumWords, pBuffer);
                break;
            case MT_TEST:
                WriteTest(StartAddress, NumWords, pBuffer);
                break;
            case MT_NMMR:
                WriteNMMR(StartAddress, NumWords, pBuffer);
                break;
            case MT_BOOT_RAM:
                WriteBootRAM(StartAddress, NumWords, pBuffer);
                break;
            case MT_CALIBRATION:
                WriteCalibration(StartAddress, NumWords, pBuffer);
                break;
            case MT_BKBUG_VECTOR:
                WriteBKBUGVector(StartAddress, NumWords, pBuffer);
                break;
            case MT_EMULATION_REGISTERS:
                WriteEmulationRegisters(StartAddress, NumWords, pBuffer);
                break;
            case MT_CONFIGURATION_WORM:
                WriteConfigurationWorm(StartAddress, NumWords, pBuffer);
                break;
            default:
                throw new PKException(IDS_STR_ERR0004_INVALID_PARAMETER,
                        "ProgCont::Write", "MT");
        }
    }

    /**
     * Routes a verify read to the matching type-specific method; the memory types and the
     * invalid-parameter fallback match Read and Write.
     */
    public void ReadForVerify(FWScript.MemType MT, long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        switch (MT) {
            case MT_PROGRAM:
                ReadForVerifyProgram(StartAddress, NumWords, pBuffer);
                break;
            case MT_FILE_REGISTERS:
                ReadForVerifyFileRegisters(StartAddress, NumWords, pBuffer);
                break;
            case MT_EXTERNAL:
                ReadForVerifyExternal(StartAddress, NumWords, pBuffer);
                break;
            case MT_EEPROM:
                ReadForVerifyEEPROM(StartAddress, NumWords, pBuffer);
                break;
            case MT_STACK:
                ReadForVerifyStack(StartAddress, NumWords, pBuffer);
                break;
            case MT_CONFIGURATION:
                ReadForVerifyConfiguration(StartAddress, NumWords, pBuffer);
                break;
            case MT_USER_ID:
                ReadForVerifyUserID(StartAddress, NumWords, pBuffer);
                break;
            case MT_DEVICE_ID:
                ReadForVerifyDeviceID(StartAddress, NumWords, pBuffer);
                break;
            case MT_TEST:
                ReadForVerifyTest(StartAddress, NumWords, pBuffer);
                break;
            case MT_NMMR:
                ReadForVerifyNMMR(StartAddress, NumWords, pBuffer);
                break;
            case MT_BOOT_RAM:
                ReadForVerifyBootRAM(StartAddress, NumWords, pBuffer);
                break;
            case MT_CALIBRATION:
                ReadForVerifyCalibration(StartAddress, NumWords, pBuffer);
                break;
            case MT_BKBUG_VECTOR:
                ReadForVerifyBKBUGVector(StartAddress, NumWords, pBuffer);
                break;
            case MT_EMULATION_REGISTERS:
                ReadForVerifyEmulationRegisters(StartAddress, NumWords, pBuffer);
                break;
            case MT_CONFIGURATION_WORM:
                ReadForVerifyConfigurationWorm(StartAddress, NumWords, pBuffer);
                break;
            default:
                throw new PKException(IDS_STR_ERR0004_INVALID_PARAMETER,
                        "ProgCont::ReadForVerify", "MT");
        }
    }

    /**
     * Routes a blank-check read in the same way as ReadForVerify, with its own method-name string
     * in the invalid-parameter error.
     */
    public void ReadForBlankCheck(FWScript.MemType MT, long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        switch (MT) {
            case MT_PROGRAM:
                ReadForBlankCheckProgram(StartAddress, NumWords, pBuffer);
                break;
            case MT_FILE_REGISTERS:
                ReadForBlankCheckFileRegisters(StartAddress, NumWords, pBuffer);
                break;
            case MT_EXTERNAL:
                ReadForBlankCheckExternal(StartAddress, NumWords, pBuffer);
                break;
            case MT_EEPROM:
                ReadForBlankCheckEEPROM(StartAddress, NumWords, pBuffer);
                break;
            case MT_STACK:
                ReadForBlankCheckStack(StartAddress, NumWords, pBuffer);
                break;
            case MT_CONFIGURATION:
                ReadForBlankCheckConfiguration(StartAddress, NumWords, pBuffer);
                break;
            case MT_USER_ID:
                ReadForBlankCheckUserID(StartAddress, NumWords, pBuffer);
                break;
            case MT_DEVICE_ID:
                ReadForBlankCheckDeviceID(StartAddress, NumWords, pBuffer);
                break;
            case MT_TEST:
                ReadForBlankCheckTest(StartAddress, NumWords, pBuffer);
                break;
            case MT_NMMR:
                ReadForBlankCheckNMMR(StartAddress, NumWords, pBuffer);
                break;
            case MT_BOOT_RAM:
                ReadForBlankCheckBootRAM(StartAddress, NumWords, pBuffer);
                break;
            case MT_CALIBRATION:
                ReadForBlankCheckCalibration(StartAddress, NumWords, pBuffer);
                break;
            case MT_BKBUG_VECTOR:
                ReadForBlankCheckBKBUGVector(StartAddress, NumWords, pBuffer);
                break;
            case MT_EMULATION_REGISTERS:
                ReadForBlankCheckEmulationRegisters(StartAddress, NumWords, pBuffer);
                break;
            case MT_CONFIGURATION_WORM:
                ReadForBlankCheckConfigurationWorm(StartAddress, NumWords, pBuffer);
                break;
            default:
                throw new PKException(IDS_STR_ERR0004_INVALID_PARAMETER,
                        "ProgCont::ReadForBlankCheck", "MT");
        }
    }

    public void WriteProgram(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::WriteProgram");
    }

    /**
     * Writes to file registers are passed to the debug controller, mirroring ReadFileRegisters.
     */
    public void WriteFileRegisters(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        parent.getDbgCont().WriteFileRegisters(StartAddress, NumWords, pBuffer);
    }

    public void WriteExternal(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::WriteExternal");
    }

    void WriteEEPROM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::WriteEEPROM");
    }

    public void WriteStack(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::WriteStack");
    }

    public void WriteConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::WriteConfiguration");
    }

    public void WriteUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::WriteUserID");
    }

    public void WriteDeviceID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::WriteDeviceID");
    }

    public void WriteTest(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::WriteTest");
    }

    public void WriteNMMR(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::WriteNMMR");
    }

    public void WriteBootRAM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::WriteBootRAM");
    }

    public void WriteCalibration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::WriteCalibration");
    }

    public void WriteBKBUGVector(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::WriteBKBUGVector");
    }

    public void WriteEmulationRegisters(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::WriteEmulationRegisters");
    }

    public void WriteConfigurationWorm(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::WriteConfigurationWorm");
    }

    public void WriteDebugExec() throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::WriteDebugExec");
    }

    public void VerifyDebugExec() throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::VerifyDebugExec");
    }

    /**
     * Does nothing in this class, and VerifyDebugVector below does nothing either. Program still
     * calls both for debugger connections, so an override plugs into that sequence.
     */
    public void WriteDebugVector() throws PKException {
    }

    public void VerifyDebugVector() throws PKException {
    }

    public void ReadForVerifyProgram(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForVerifyProgram");
    }

    public void ReadForVerifyFileRegisters(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForVerifyFileRegisters");
    }

    public void ReadForVerifyExternal(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForVerifyExternal");
    }

    public void ReadForVerifyEEPROM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForVerifyEEPROM");
    }

    public void ReadForVerifyStack(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForVerifyStack");
    }

    public void ReadForVerifyConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForVerifyConfiguration");
    }

    public void ReadForVerifyUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForVerifyUserID");
    }

    public void ReadForVerifyDeviceID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForVerifyDeviceID");
    }

    public void ReadForVerifyTest(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForVerifyTest");
    }

    public void ReadForVerifyNMMR(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForVerifyNMMR");
    }

    public void ReadForVerifyBootRAM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForVerifyBootRAM");
    }

    public void ReadForVerifyCalibration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForVerifyCalibration");
    }

    public void ReadForVerifyBKBUGVector(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForVerifyBKBUGVector");
    }

    public void ReadForVerifyEmulationRegisters(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForVerifyEmulationRegisters");
    }

    public void ReadForVerifyConfigurationWorm(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForVerifyConfigurationWorm");
    }

    /**
     * Sets or clears the background-debug bit in the configuration memory image to match the
     * connection type. This happens only when the DataBase reports that bit present. It works on
     * the copy held by the configuration memory object, and nothing is sent to the device here.
     */
    public void ProgramSanityCheck() throws PKException {
        long BKAddr = dataBase.GetBKBugAddress();
        int BKMask = dataBase.GetBKBugMask();

        dataBase.GetMemAddressEnd(FWScript.MemType.MT_EEPROM.getValue());
        DBConfigField pCF = null;
        PKMemory pCfgMem = parent.getMemory(FWScript.MemType.MT_CONFIGURATION);
        // Limits the cleared word to the bits a configuration word can hold, because ~BKMask sets
        // every high bit of the int.
        int CfgWordMask = dataBase.GetMemWordMask(FWScript.MemType.MT_CONFIGURATION.getValue());

        String FName = null;

        dataBase.GetNumConfigFields();

        int TempWord = 0;
        //Make sure the debug bit is correct
        if (dataBase.GetBKBugPresent()) {
            // Reads the configuration word at the address the DataBase gives for the debug bit.
            TempWord = pCfgMem.GetWord(BKAddr);
            if (parent.getConnectionType().equals(Debugger.CONNECTION_TYPE.DEBUGGER)) {
                // This clears the mask bits and masks the result to the word width. Example: word
                // 0x0F80, mask 0x0080, word mask 0x3FFF gives 0x0F80 & 0x3F7F = 0x0F00.
                TempWord &= ~BKMask & CfgWordMask;
            } else {
                // For other connections the mask bits are set instead. Example: word 0x0F00 with
                // mask 0x0080 becomes 0x0F80.
                TempWord |= BKMask;
            }
            // The edited word is stored before the check below, so it stays in the image even when
            // that check throws.
            pCfgMem.SetWord(BKAddr, TempWord);
            // For debugger connections, the Mediator's configuration checks must also pass, or the
            // job stops with the invalid-parameter error and an empty detail.
            if (parent.getConnectionType().equals(Debugger.CONNECTION_TYPE.DEBUGGER) && !parent.DoConfigChecks()) {
                throw new PKException(IDS_STR_ERR0004_INVALID_PARAMETER, "");
            }
        }

    }

    /**
     * Read-only view of the flag that blocks ExitProgramMode.
     */
    public boolean InProgOperation() {
        return m_InProgOperation;
    }

    public void ReadForBlankCheckProgram(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForBlankCheckProgram");
    }

    public void ReadForBlankCheckFileRegisters(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForBlankCheckFileRegisters");
    }

    public void ReadForBlankCheckExternal(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForBlankCheckExternal");
    }

    void ReadForBlankCheckEEPROM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForBlankCheckEEPROM");
    }

    public void ReadForBlankCheckStack(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForBlankCheckStack");
    }

    public void ReadForBlankCheckConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForBlankCheckConfiguration");
    }

    public void ReadForBlankCheckUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForBlankCheckUserID");
    }

    public void ReadForBlankCheckDeviceID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForBlankCheckDeviceID");
    }

    public void ReadForBlankCheckTest(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForBlankCheckTest");
    }

    public void ReadForBlankCheckNMMR(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForBlankCheckNMMR");
    }

    public void ReadForBlankCheckBootRAM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForBlankCheckBootRAM");
    }

    public void ReadForBlankCheckCalibration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForBlankCheckCalibration");
    }

    public void ReadForBlankCheckBKBUGVector(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForBlankCheckBKBUGVector");
    }

    public void ReadForBlankCheckEmulationRegisters(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForBlankCheckEmulationRegisters");
    }

    public void ReadForBlankCheckConfigurationWorm(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::ReadForBlankCheckConfigurationWorm");
    }

    public int SetAddress(byte[] pBuffer, int Offset, long addres) throws PKException {
        throw new PKException(IDS_STR_ERR0026_UNIMPLEMENTED, "ProgCont::SetAddress");
    }

    /**
     * Shows the chosen level as "Vdd" or "Vll" and then asks the Api for the matching MCLR state.
     */
    public void SetMCLR(boolean Up) throws PKException {
        this.displayer.display(Displayer.DisplayMessage.IDS_STR_SETTING_MCLR, (Up ? "Vdd" : "Vll"));
        this.api.setMCLR((Up ? Enums.MCLRState.MS_VDD : Enums.MCLRState.MS_VLL));
    }

    /**
     * Shows "3-State" and then hands the pin state over to api.triStateMCLR.
     */
    public void TriStateMCLR() throws PKException {
        this.displayer.display(Displayer.DisplayMessage.IDS_STR_SETTING_MCLR, "3-State");
        this.api.triStateMCLR();
    }

    /**
     * Acts only when the tri-state setting is on; Program calls this only for non-debugger
     * connections.
     */
    public void checkForTriStateMCLR() throws PKException {
        if (settings.isTriStateMCLR()) {
            TriStateMCLR();
        }
    }

    /**
     * Sends the program-entry script at once through api.customAlgorithm, unless m_InProgMode is
     * already true and Force is false.
     */
    public void EnterProgramMode(boolean Force) throws PKException {
        int ComOff = 0;
        boolean SendCommand = (Force || !m_InProgMode);

        byte[] WBuf = new byte[3];

        // Vdd is switched on whenever power comes from the programmer, even on calls that then
        // skip the entry script.
        if (commonController.GetPowerFromPK()) {
            api.setVdd(true);
        }

        if (SendCommand) {

            logger.log(Level.FINE, "     -- Enter prog mode --");
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            // The script location is cast to byte, so only its low 8 bits are sent.
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_PROG_ENTRY);
            WBuf[ComOff++] = 1;

            // Checks that exactly three bytes were written; it runs only when Java assertions are
            // enabled.
            assert (ComOff == WBuf.length);
            api.customAlgorithm(WBuf, null);

            // Set only after customAlgorithm returns, so if the send throws, the flag stays false
            // and the next call tries again.
            m_InProgMode = true;
        }
    }

    /**
     * Writes the same three-byte entry command into the caller's buffer at Offset and returns the
     * offset after it. The buffer needs three free bytes there. Example: Offset 5 returns 8 when
     * the command is added, and 5 when it is skipped. Unlike the direct variant, this one never
     * switches Vdd.
     */
    public int EnterProgramMode(byte[] pBuffer, int Offset, boolean Force) throws PKException {
        boolean AddCommand = (Force || !m_InProgMode);

        if (AddCommand) {
            pBuffer[Offset++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            pBuffer[Offset++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_PROG_ENTRY);
            pBuffer[Offset++] = 1;
            // Marked as in program mode as soon as the bytes are queued, before the caller sends
            // the buffer.
            m_InProgMode = true;
        }
        return Offset;
    }

    /**
     * Sends the exit script only when in program mode (or Force is true) and no operation holds
     * m_InProgOperation; Force does not override that second condition.
     */
    public void ExitProgramMode(boolean Force) throws PKException {
        int ComOff = 0;
        boolean SendCommand = (Force || m_InProgMode) && !m_InProgOperation;

        byte[] WBuf = new byte[12];

        if (SendCommand) {
            //********** Exit Program Mode **********
            logger.log(Level.FINE, "     -- Exit prog mode --");
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_EXECUTE_SCRIPT.getValue();
            // This byte equals the count of script bytes that follow (ten), so the command plus
            // count plus script fill the 12-byte buffer exactly.
            WBuf[ComOff++] = 10;
            WBuf[ComOff++] = Enums.ScriptCommands.SCMD_VPP_PWM_OFF.getValue();
            WBuf[ComOff++] = Enums.ScriptCommands.SCMD_MCLR_GND_ON.getValue();
            WBuf[ComOff++] = Enums.ScriptCommands.SCMD_DELAY_LONG.getValue();
            WBuf[ComOff++] = 4;
            WBuf[ComOff++] = Enums.ScriptCommands.SCMD_VPP_OFF.getValue();
            WBuf[ComOff++] = Enums.ScriptCommands.SCMD_DELAY_LONG.getValue();
            WBuf[ComOff++] = 10;
            WBuf[ComOff++] = Enums.ScriptCommands.SCMD_SET_ICSP_PINS.getValue();
            WBuf[ComOff++] = 3;
            WBuf[ComOff++] = Enums.ScriptCommands.SCMD_BUSY_LED_OFF.getValue();

            // Confirms that all 12 bytes were filled, when assertions are enabled.
            assert (ComOff == WBuf.length);
            api.customAlgorithm(WBuf, null);
            // Cleared only after the send returns, so a failed send leaves the flag true.
            m_InProgMode = false;
        }
    }

    /**
     * Queues the same 12 bytes as the direct variant and returns Offset + 12, or Offset unchanged
     * when skipped. The caller's buffer needs 12 free bytes from Offset.
     */
    public int ExitProgramMode(byte[] pBuffer, int Offset, boolean Force) {
        boolean AddCommand = (Force || m_InProgMode) && !m_InProgOperation;

        if (AddCommand) {
            //********** Exit Program Mode **********
            pBuffer[Offset++] = Enums.FWCommands.FWCMD_EXECUTE_SCRIPT.getValue();
            pBuffer[Offset++] = 10;
            pBuffer[Offset++] = Enums.ScriptCommands.SCMD_VPP_PWM_OFF.getValue();
            pBuffer[Offset++] = Enums.ScriptCommands.SCMD_MCLR_GND_ON.getValue();
            pBuffer[Offset++] = Enums.ScriptCommands.SCMD_DELAY_LONG.getValue();
            pBuffer[Offset++] = 4;
            pBuffer[Offset++] = Enums.ScriptCommands.SCMD_VPP_OFF.getValue();
            pBuffer[Offset++] = Enums.ScriptCommands.SCMD_DELAY_LONG.getValue();
            pBuffer[Offset++] = 10;
            pBuffer[Offset++] = Enums.ScriptCommands.SCMD_SET_ICSP_PINS.getValue();
            pBuffer[Offset++] = 3;
            pBuffer[Offset++] = Enums.ScriptCommands.SCMD_BUSY_LED_OFF.getValue();

            // Cleared while only queued, before the caller actually sends the buffer.
            m_InProgMode = false;
        }

        return Offset;
    }

    public boolean GetICDHeaderOptionUsed() {
        return false;
    }

    public boolean GetDisablePUT() throws PKException {
        return false;
    }

    /**
     * Reads the status word once. Bit 0x10 raises the Vdd error and is tested first, so a status
     * of 0x30 reports Vdd rather than Vpp. Bit 0x20 raises the Vpp error. It never returns false;
     * a clean status returns true.
     */
    public boolean CheckVDDVPPErrors() throws PKException {
        short status = api.readStatus();
        if ((status & 0x10) != 0) {
            throw new PKException(IDS_STR_ERR0048_VDD_ERROR);
        } else if ((status & 0x20) != 0) {
            throw new PKException(IDS_STR_ERR0049_VPP_ERROR);
        }
        return true;
    }

    /**
     * Busy(true) always sets m_InProgOperation. Busy(false) clears it only when the common
     * controller reports not busy after being told to clear, so an outer job that is still busy
     * keeps exits suppressed.
     */
    public void Busy(boolean b) throws PKException {
        parent.getCommonController().Busy(b);
        if (b) {
            m_InProgOperation = b;
        } else {
            if (!parent.getCommonController().GetBusy()) {
                m_InProgOperation = b;
            }
        }
    }

    /**
     * @param expected ID value from data base
     * @param received ID value read from microcontroller
     * @return true for continue, false for cancel
     */
    protected boolean ContinueOnMistmachedID(int expected, int received) {
        // Builds the prompt text with both IDs in lowercase hex. Example: expected 4660 and
        // received 4661 appear as 0x1234 and 0x1235.
        String s = displayer.getDisplayString(
                Displayer.DisplayMessage.IDS_STR_CONTINUE_ON_MISMATCH,
                String.format("0x%x", expected),
                String.format("0x%x", received));

        // Shows the prompt through the MessageMediator found in init and waits for the chosen
        // option.
        int option = messageMediator.handleMessage(
                new Message(s, "ID", "", 19),
                12);
        // Only option 0 means continue; any other answer is treated as cancel.
        return option == 0;
    }
}

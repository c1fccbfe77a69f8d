package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ProgramExec;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RegInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferAndHash;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.RI4Logger;
import com.microchip.mplab.libs.RI4ToolsController.comm.Commands;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.errors.RI4ScriptErrors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.HashAlg;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.MemoryHelper;
import com.microchip.mplab.libs.RI4ArmToolsController.hashes.Crc32HashAlgorithm;
import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Base for target programmers. A programmer runs the device scripts (through commands) that enter
 * programming mode, erase, write, read, verify and blank check each memory type; the subclasses
 * hold the family specific parts. writeMemory and readMemory dispatch a transfer to the method of
 * its memory type; verify and blankCheck of a whole operation read each transfer back and compare.
 * commands must be set, and setDevInfo called, before any method that runs a script.
 */
public abstract class Programmer {

    /**
     * Where the programming session stands: not in programming mode, in ICSP test mode, or running
     * the programming executive.
     */
    public enum ProgrammingState {
        NotInitialized,
        EnteredICSP,
        EnteredPE,
    }

    /**
     * Whether the target interface (e.g. SWD) has been initialised.
     */
    public enum InitState {
        NotInitialized,
        Initialized,
    }

    protected static final RI4Logger logger = RI4Logger.getInstance();

    protected MainController controller;
    protected Commands commands;
    protected DeviceInfo devInfo;
    protected ToolInfo toolInfo;
    protected PowerInfo powerInfo;
    /**
     * Starts as an empty VoltagesInfo, not null, until getVoltagesInfo replaces it.
     */
    protected VoltagesInfo voltagesInfo = new VoltagesInfo();
    protected DebugExec de;
    protected ProgramExec pe;
    protected MemoryComparator comparator;
    protected MemoryHelper memHelper;
    protected ByteDataClass helper = new ByteDataClass();
    protected ProgrammingState state = ProgrammingState.NotInitialized;
    /**
     * Private, so subclasses change it only through setStateInitialized and
     * setStateNotInitialized.
     */
    private InitState initState = InitState.NotInitialized;
    /**
     * True once the programming executive has been written to the target; cleared when an erase
     * may have removed it.
     */
    protected boolean wrotePE = false;
    /**
     * Set by families whose configuration words sit in program memory (write once), so that such
     * transfers are programmed and verified together.
     */
    protected boolean requiresSpecialWormHandlingForCodeProtect = false;
    /**
     * Flags of the running operation (OperationInfo flags, plus DEBUG_OPERATION outside
     * production programming).
     */
    protected long currentOperationMask = 0;
    /**
     * Code guard erase option passed to the chip erase scripts: 4 general, 3 secure, 2 boot, 0 all.
     */
    private int codeGuardOption = 0;

    public Programmer(MainController controller) {
        this.controller = controller;
    }

    //***********************************************************************************************
    // ++++++++++++++++++++++++++++++++++++ Set up ++++++++++++++++++++++++++++++++++++++++++++++++
    //***********************************************************************************************
    public void setCommands(Commands commands) {
        this.commands = commands;
    }

    public void setDevInfo(DeviceInfo info) {
        devInfo = info;
        // The comparator and memHelper are rebuilt for the new device, so every compare, length
        // and address method needs setDevInfo first. A new device also discards the comparator's
        // last recorded failure.
        comparator = new MemoryComparator(devInfo);
        memHelper = new MemoryHelper(devInfo);
    }

    public void setToolInfo(ToolInfo toolInfo) throws RI4ControllerException {
        this.toolInfo = toolInfo;
    }

    /**
     * Stores the power settings and applies them: when the tool powers the target its supply is
     * set to the requested voltage, and a shut down request turns the tool's power system off.
     */
    public void setPowerInfo(PowerInfo powerInfo) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", "setPowerInfo");
        this.powerInfo = powerInfo;
        if (powerInfo != null) {
            // A shut down request takes precedence over tool power. When neither is set, the
            // settings are only stored.
            if (powerInfo.isShotDownSystem()) {
                shutDownPowerSystem();
            } else if (powerInfo.isIsToolPower()) {
                // Volts to rounded millivolts; for example 3.3 V becomes 3300.
                int vdd = Math.round(powerInfo.getVoltage() * 1000);
                // Vpp defaults to Vdd. It uses the device's own Vpp only when setDevInfo has
                // supplied one and low-voltage programming is off; for example a device Vpp of 9.0
                // gives 9000.
                int vpp = vdd;
                if (devInfo != null && devInfo.getVpp() > 0 && !powerInfo.isUseLowVoltageProgramming()) {
                    vpp = Math.round(devInfo.getVpp() * 1000);
                }
                applyPower(vdd, vpp, vpp);
            }
        }
        logger.exiting(Level.CONFIG, "Programmer", "setPowerInfo");
    }

    /**
     * Runs the power script: op code 0x40 followed by Vdd, Vpp for operation and Vpp, each a
     * 4-byte little-endian millivolt field, then 0x42 0x43.
     */
    protected void applyPower(int vdd, int vppOperation, int vpp) throws RI4ControllerException {
        // Only the two low bytes of each value are sent and the upper two are zero, so values
        // above 65535 mV do not fit. For example 3300 = 0x0CE4 is sent as E4 0C 00 00.
        final byte[] powerScript = new byte[]{
            0x40,
            (byte) (vdd & 0xFF), (byte) ((vdd >> 8) & 0xFF), 0, 0,
            (byte) (vppOperation & 0xFF), (byte) ((vppOperation >> 8) & 0xFF), 0, 0,
            (byte) (vpp & 0xFF), (byte) ((vpp >> 8) & 0xFF), 0, 0,
            0x42,
            0x43
        };
        commands.runScript(0, powerScript);
    }

    /**
     * Shuts the tool's power system down (op code 0x44).
     */
    public void shutDownPowerSystem() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", "shutDownPowerSystem");
        final byte[] shutDownPowerSystem = new byte[]{(byte) 0x44};
        commands.runScript(0, shutDownPowerSystem);
        logger.exiting(Level.CONFIG, "Programmer", "shutDownPowerSystem");
    }

    /**
     * Reads the tool's voltage readings (tool script "GetVoltagesInfo"): eight little-endian ints,
     * internal Vdd, internal Vpp, target Vdd, target Vpp, Vdd sense, temperature, Vdd current
     * sense and Vdd voltage sense. The result is also kept for the erase decisions.
     */
    public VoltagesInfo getVoltagesInfo() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", "getVoltagesInfo");
        // 8 fields of 4 bytes = 32 bytes. A shorter reply throws and leaves the stored readings as
        // they were; extra bytes are ignored.
        final int fields = 8;
        byte[] data = commands.runToolScriptWithUpload(0, "GetVoltagesInfo", fields * 4);
        if (data == null || data.length < fields * 4) {
            logger.log(Level.SEVERE, "getVoltagesInfo, unexpected data length");
            throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
        }
        VoltagesInfo info = new VoltagesInfo();
        info.setInternalVdd(helper.ExtractIntFromBuffer(data, 0, true));
        info.setInternalVpp(helper.ExtractIntFromBuffer(data, 4, true));
        info.setTargetVdd(helper.ExtractIntFromBuffer(data, 8, true));
        info.setTargetVpp(helper.ExtractIntFromBuffer(data, 12, true));
        info.setVddSense(helper.ExtractIntFromBuffer(data, 16, true));
        info.setTemp(helper.ExtractIntFromBuffer(data, 20, true));
        info.setVddCurrentSense(helper.ExtractIntFromBuffer(data, 24, true));
        info.setVddVoltageSense(helper.ExtractIntFromBuffer(data, 28, true));
        // Replaced only after all eight fields have been parsed.
        voltagesInfo = info;
        logger.exiting(Level.CONFIG, "Programmer", "getVoltagesInfo");
        return info;
    }

    /**
     * Sets the LED brightness of the tool (tool script "SetLEDIntensity").
     */
    public void applyLedIntensity(int level) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", String.format("applyLedIntensity, level = %d", level));
        commands.runToolScriptWithDownload(0, "SetLEDIntensity", new byte[0], level);
        logger.exiting(Level.CONFIG, "Programmer", "applyLedIntensity");
    }

    public void setCodeGuardOption(int option) {
        codeGuardOption = option;
    }

    public int getCodeGuardOption() {
        return codeGuardOption;
    }

    public void setCurrentOperationMask(long mask) {
        currentOperationMask = mask;
    }

    public long getCurrentOperationMask() {
        return currentOperationMask;
    }

    /**
     * True when the running operation programs for debugging (DEBUG_OPERATION bit set).
     */
    protected boolean isDebugOperation() {
        return (currentOperationMask & OperationInfo.DEBUG_OPERATION) != 0;
    }

    /**
     * True when the user chose the 4-wire (JTAG) interface.
     */
    protected boolean isUsing4Wire() {
        // Without tool info this is false.
        return toolInfo != null && toolInfo.getICSPSel() == ToolInfo.ICSPSel.Wire4;
    }

    protected boolean doesOperationSupportSmartProgramming(OperationInfo Info) {
        // Info must not be null.
        return (Info.GetFlags() & OperationInfo.SMART_PROGRAMMING) != 0;
    }

    public boolean setProgramExec(MemoryTypes.Type type, long startAddr, byte[] buf) throws RI4ControllerException {
        // buf.length is read before anything is stored, so a null buffer fails here and the
        // previous executive stays.
        logger.entering(Level.CONFIG, "Programmer", String.format("setProgramExec, addr = 0x%x, len = 0x%x", startAddr, buf.length));
        pe = new ProgramExec(buf, startAddr, type);
        // A new executive has not been written to the target yet.
        wrotePE = false;
        logger.exiting(Level.CONFIG, "Programmer", "setProgramExec");
        return true;
    }

    public ProgramExec getProgramExec() {
        return pe;
    }

    public boolean setDebugExec(MemoryTypes.Type type, long startAddr, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", String.format("setDebugExec, addr = 0x%x, len = 0x%x", startAddr, buf.length));
        de = new DebugExec(buf, startAddr, type);
        logger.exiting(Level.CONFIG, "Programmer", "setDebugExec");
        return true;
    }

    public DebugExec getDebugExec() {
        return de;
    }

    //***********************************************************************************************
    // ++++++++++++++++++++++++++++++++++++ State +++++++++++++++++++++++++++++++++++++++++++++++++
    //***********************************************************************************************
    public void init() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", "init");
        // Leaves programming mode (state) but marks the target interface as initialised.
        state = ProgrammingState.NotInitialized;
        setStateInitialized();
        logger.exiting(Level.CONFIG, "Programmer", "init");
    }

    protected void setStateInitialized() {
        initState = InitState.Initialized;
    }

    protected void setStateNotInitialized() {
        initState = InitState.NotInitialized;
    }

    protected InitState getInitState() {
        return initState;
    }

    //***********************************************************************************************
    // ++++++++++++++++++++++++++++++++ Speed and reset +++++++++++++++++++++++++++++++++++++++++++++
    //***********************************************************************************************
    /**
     * Applies the user's speed selection (ToolInfo speed level 0 low, 1 normal, 2 high): the
     * device's default clock period is loaded into the tool, read back and scaled by the level's
     * factor.
     */
    public void applySelSpeed(boolean isICSPSpeed) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", String.format("applySelSpeed, icsp = %s", Boolean.toString(isICSPSpeed)));
        // Without tool info the tool's speed is left unchanged.
        if (toolInfo == null) {
            logger.exiting(Level.CONFIG, "Programmer", "applySelSpeed, no tool info");
            return;
        }
        int level = toolInfo.getSpeedLevel();
        // All factors default to 1, so unless properties override them every level keeps the
        // device's default period.
        int[] speedFactor = getSpeedFactor(new int[]{1, 1, 1});
        // An out-of-range level is only logged; the speed is left unchanged and nothing is thrown.
        if (level < 0 || level >= speedFactor.length) {
            logger.log(Level.SEVERE, "Programmer:applySelSpeed, Unsupported speed selection " + level);
        } else {
            // The device default is loaded before it is read back, so the factor scales the
            // device's period and not a speed set earlier.
            commands.runScript(0, "SetSpeedFromDevice");
            int deviceDefaultSpeed = getSpeed();
            // The value is a period, so a larger factor means a slower clock; for example a
            // default of 100 ns with factor 4 gives 400 ns. setSpeed sends only the low 16 bits of
            // the product.
            setSpeed(deviceDefaultSpeed * speedFactor[level]);
        }
        logger.exiting(Level.CONFIG, "Programmer", "applySelSpeed");
    }

    public void applySelSWDSpeed() throws RI4ControllerException {
        applySelSpeed(false);
    }

    /**
     * Clock period (ns) the tool currently uses for the target interface (device script
     * "GetSpeed").
     */
    protected int getSpeed() throws RI4ControllerException {
        commands.runScript(0, "GetSpeed");
        // Reads the result of the GetSpeed script just run, so no other command may run between
        // the two calls.
        CommandResult cr = commands.getLastResult();
        byte[] data = cr.getData();
        if (data == null || data.length < 2) {
            logger.log(Level.SEVERE, "getSpeed, no speed returned");
            throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
        }
        // 4 or more bytes are read as a 32-bit little-endian value, 2 or 3 bytes as a 16-bit one;
        // for example {0x64, 0x00} gives 100 ns.
        return data.length >= 4 ? getIntFromByteArray(data) : getInt16FromByteArray(data);
    }

    /**
     * Factors applied to the device's default clock period for the low, normal and high speed
     * levels. The given defaults are used unless the tool's custom properties give
     * "speedFactor.0" .. "speedFactor.2".
     */
    protected int[] getSpeedFactor(int[] speedFactor) {
        // The given array is filled in place and returned. Keys beyond its length are never read.
        Properties props = (toolInfo == null) ? null : toolInfo.getCustomProperties();
        if (props != null) {
            for (int i = 0; i < speedFactor.length; i++) {
                String v = props.getProperty("speedFactor." + i);
                if (v != null) {
                    try {
                        // A value that does not parse is logged and the default at that index is
                        // kept.
                        speedFactor[i] = Integer.parseInt(v.trim());
                    } catch (NumberFormatException ex) {
                        logger.log(Level.WARNING, "getSpeedFactor, bad value " + v);
                    }
                }
            }
        }
        return speedFactor;
    }

    public void setSpeed(int speed) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", String.format("setSpeed. Val = %d ns", speed));
        // Op code 0x3B, then a 4-byte little-endian field carrying only the low 16 bits; for
        // example 400 ns is sent as 3B 90 01 00 00.
        byte[] setSpeed = {(byte) 0x3B, (byte) (speed & 0xFF), (byte) ((speed >> 8) & 0xFF), 0, 0};
        commands.runScript(0, setSpeed);
        logger.exiting(Level.CONFIG, "Programmer", "setSpeed");
    }

    /**
     * Opens (false) or closes (true) the tool's relay to the target reset line (tool script
     * "CloseRelay").
     */
    protected void closeRelay(boolean close) throws RI4ControllerException {
        commands.runToolScriptWithDownload(0, "CloseRelay", new byte[0], close ? 1 : 0);
    }

    public void holdInReset() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", "holdInReset");
        commands.runScript(0, "HoldInReset");
        // Reset takes the target out of programming mode, so the next operation has to enter it
        // again.
        state = ProgrammingState.NotInitialized;
        logger.exiting(Level.CONFIG, "Programmer", "holdInReset");
    }

    public void releaseFromReset() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", "releaseFromReset");
        commands.runScript(0, "ReleaseFromReset");
        // Releasing from reset also leaves programming mode.
        state = ProgrammingState.NotInitialized;
        logger.exiting(Level.CONFIG, "Programmer", "releaseFromReset");
    }

    /**
     * Called before MCLR is driven; a family that keeps the target in programming mode between
     * operations leaves it here.
     */
    public void cleanBeforeMclrChange() throws RI4ControllerException {
    }

    public void switchToDebugWire() throws RI4ControllerException {
        throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, "switchToDebugWire");
    }

    public void switchToIsp() throws RI4ControllerException {
        throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, "switchToIsp");
    }

    public boolean isICSPDisabled() throws RI4ControllerException {
        return false;
    }

    /**
     * Debug access level of the target; only families with a debug access lock read it.
     */
    public ProgrammerDsuU2810.DebugAccess checkDebugAccessLevel() throws RI4ControllerException {
        // Families without a debug access lock always report Unlocked.
        return ProgrammerDsuU2810.DebugAccess.Unlocked;
    }

    protected boolean forceUseLowVoltage() {
        // Without power settings this is false.
        return powerInfo != null && powerInfo.isUseLowVoltageProgramming();
    }

    //***********************************************************************************************
    // ++++++++++++++++++++++++++++++++++++++ Secure JTAG ++++++++++++++++++++++++++++++++++++++++++
    //***********************************************************************************************
    public long GetSecureJtagId() throws RI4ControllerException {
        throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, "GetSecureJtagId");
    }

    public byte[] GetSecureJtagUuid() throws RI4ControllerException {
        throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, "GetSecureJtagUuid");
    }

    public byte[] GetSecureJtagNounce() throws RI4ControllerException {
        throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, "GetSecureJtagNounce");
    }

    public void SecuredJtagHostResponse(byte[] HostResponse) throws RI4ControllerException {
        throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, "SecuredJtagHostResponse");
    }

    //***********************************************************************************************
    // ++++++++++++++++++++++++++++++++++ Programming cycle +++++++++++++++++++++++++++++++++++++++++
    //***********************************************************************************************
    public abstract TargetIDInfo getTargetID() throws RI4ControllerException;

    public abstract void startProgrammingCycle(boolean erase, OperationInfo Info) throws RI4ControllerException;

    /**
     * The base class only logs; families with clean up after programming override it.
     */
    public void endProgrammingCycle() throws RI4ControllerException {
        logger.log(Level.CONFIG, "Programmer::endProgrammingCycle");
    }

    public abstract void endOfOperations() throws RI4ControllerException;

    /**
     * Erases the device for the operation; families that can erase override it.
     */
    protected void erase(OperationInfo Info) throws RI4ControllerException {
        throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, "erase");
    }

    /**
     * Order in which the transfers are written; by default configuration memory goes last, so
     * that code protection is set after the code is in.
     */
    public Collection<TransferInfo> optimizeTransferOrder(Collection<TransferInfo> transfers) {
        // Order within each group is kept. For example [Cfg, Pgm, EEData] becomes [Pgm, EEData,
        // Cfg].
        List<TransferInfo> res = new ArrayList<>();
        List<TransferInfo> cfgs = new ArrayList<>();
        for (TransferInfo t : transfers) {
            if (MemoryTypes.Type.Cfg.equals(t.Type) || MemoryTypes.Type.OTPConfig.equals(t.Type)) {
                cfgs.add(t);
            } else {
                res.add(t);
            }
        }
        res.addAll(cfgs);
        return res;
    }

    /**
     * Writes one transfer with the method of its memory type.
     */
    public void writeMemory(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", String.format("writeMemory, type = %s, start = 0x%x, end = 0x%x",
                transfer.Type.name(), transfer.StartAddr, transfer.EndAddr));
        // transfer.Type must not be null; a switch on a null enum throws NullPointerException.
        switch (transfer.Type) {
            case Pgm:
                if (isWormTransfer(transfer)) {
                    programAndVerifyWormMemory(transfer);
                } else {
                    programFlash(transfer);
                }
                break;
            case BootFlash:
                programFlash(transfer);
                break;
            case Cfg:
                programConfig(transfer);
                break;
            case EEData:
                programEEData(transfer);
                break;
            case FlashData:
            case DataFlash:
                programFlashData(transfer);
                break;
            case UserID:
                programUserIDs(transfer);
                break;
            case UserOTP:
                programUserOTP(transfer);
                break;
            case FBoot:
                programFBoot(transfer);
                break;
            case OTPConfig:
                programOtpConfig(transfer);
                break;
            case RWW:
                programRWW(transfer);
                break;
            case FileRegs:
            case InstructionRam:
                programRAM(transfer);
                break;
            // Types with no write method here, such as UDID, throw IncorrectParameterValue.
            default:
                logger.log(Level.SEVERE, "writeMemory, unsupported type " + transfer.Type.name());
                throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue, "unsupported type " + transfer.Type.name());
        }
        logger.exiting(Level.CONFIG, "Programmer", "writeMemory");
    }

    /**
     * Reads one transfer (into transfer.Data) with the method of its memory type.
     */
    public void readMemory(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", String.format("readMemory, type = %s, start = 0x%x, end = 0x%x",
                transfer.Type.name(), transfer.StartAddr, transfer.EndAddr));
        // Only a null buffer is allocated, at the full range length. An existing buffer is kept,
        // and its size is the caller's choice.
        if (transfer.Data == null) {
            transfer.Data = new byte[getLength(transfer)];
        }
        switch (transfer.Type) {
            case Pgm:
                readPgm(transfer);
                break;
            case BootFlash:
                readBoot(transfer);
                break;
            case Cfg:
                readConfig(transfer);
                break;
            case EEData:
                readEEData(transfer);
                break;
            case FlashData:
            case DataFlash:
                readFlashData(transfer);
                break;
            case UserID:
                readUserIDs(transfer);
                break;
            case UserOTP:
                readUserOTP(transfer);
                break;
            case FBoot:
                readFBoot(transfer);
                break;
            case OTPConfig:
                readOtpConfig(transfer);
                break;
            case UDID:
                readUDID(transfer);
                break;
            case FileRegs:
            case InstructionRam:
                readRAM(transfer);
                break;
            default:
                logger.log(Level.SEVERE, "readMemory, unsupported type " + transfer.Type.name());
                throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue, "unsupported type " + transfer.Type.name());
        }
        logger.exiting(Level.CONFIG, "Programmer", "readMemory");
    }

    /**
     * A program memory transfer that holds configuration words (write once memory) on a family
     * that must program and verify those together.
     */
    protected boolean isWormTransfer(TransferInfo transfer) {
        // All three conditions must hold; families that leave the flag false never take the
        // write-once path.
        return requiresSpecialWormHandlingForCodeProtect
                && MemoryTypes.Type.Pgm.equals(transfer.Type)
                && (transfer.Mask & TransferInfo.CONFIG_IN_PROGRAM) != 0;
    }

    //***********************************************************************************************
    // ++++++++++++++++++++++++++++++++++++++ Program +++++++++++++++++++++++++++++++++++++++++++++
    //***********************************************************************************************
    public abstract void programFlash(TransferInfo transfer) throws RI4ControllerException;

    public abstract void programConfig(TransferInfo transfer) throws RI4ControllerException;

    public abstract void programEEData(TransferInfo transfer) throws RI4ControllerException;

    public abstract void programFlashData(TransferInfo transfer) throws RI4ControllerException;

    public abstract void programUserIDs(TransferInfo transfer) throws RI4ControllerException;

    public abstract void programUserOTP(TransferInfo transfer) throws RI4ControllerException;

    public abstract void programFBoot(TransferInfo transfer) throws RI4ControllerException;

    public void programOtpConfig(TransferInfo transfer) throws RI4ControllerException {
        throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, "programOtpConfig");
    }

    public void programRWW(TransferInfo transfer) throws RI4ControllerException {
        throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, "programRWW");
    }

    public void programRAM(TransferInfo transfer) throws RI4ControllerException {
        throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, "programRAM");
    }

    /**
     * Programs a transfer holding write once configuration words and verifies it at once.
     */
    public void programAndVerifyWormMemory(TransferInfo transfer) throws RI4ControllerException {
        // The write-once words are verified right after they are programmed, before any other
        // transfer is written.
        programFlash(transfer);
        TransferInfo readBack = transfer.Clone();
        readPgm(readBack);
        verifyWormMemory(transfer, readBack);
    }

    public abstract void programDebugExec() throws RI4ControllerException;

    public abstract void programDebugVector() throws RI4ControllerException;

    public abstract void prepareForDebugging() throws RI4ControllerException;

    //***********************************************************************************************
    // ++++++++++++++++++++++++++++++++++++++ Read ++++++++++++++++++++++++++++++++++++++++++++++++
    //***********************************************************************************************
    public abstract void readFBoot(TransferInfo transfer) throws RI4ControllerException;

    public abstract void readPgm(TransferInfo transfer) throws RI4ControllerException;

    public abstract void readBoot(TransferInfo transfer) throws RI4ControllerException;

    public abstract void readConfig(TransferInfo transfer) throws RI4ControllerException;

    public abstract void readEEData(TransferInfo transfer) throws RI4ControllerException;

    public abstract void readUserIDs(TransferInfo transfer) throws RI4ControllerException;

    public abstract void readUserOTP(TransferInfo transfer) throws RI4ControllerException;

    public abstract void readFlashData(TransferInfo transfer) throws RI4ControllerException;

    public void readOtpConfig(TransferInfo transfer) throws RI4ControllerException {
        throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, "readOtpConfig");
    }

    public void readUDID(TransferInfo transfer) throws RI4ControllerException {
        throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, "readUDID");
    }

    public void readRAM(TransferInfo transfer) throws RI4ControllerException {
        throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, "readRAM");
    }

    //***********************************************************************************************
    // +++++++++++++++++++++++++++++++++++ Verify and blank check +++++++++++++++++++++++++++++++++++
    //***********************************************************************************************
    /**
     * Verifies every transfer of the operation; a failing transfer throws VerifyFailed.
     */
    public void verify(OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", "verify operation");
        // Same order as optimizeTransferOrder gives for writing; blankCheck(OperationInfo) instead
        // keeps the operation's own order.
        for (TransferInfo transfer : optimizeTransferOrder(Info.GetTransfers())) {
            // The base verify(TransferInfo) returns true or throws with the failing address, so
            // this throw is reached only when an override returns false.
            if (!verify(transfer)) {
                throw new RI4ControllerException(RI4EnumExceptions.VerifyFailed,
                        Errors.getString("VERIFY_FAILED", " [ " + transfer.Type.name() + " ] at 0x" + Long.toHexString(transfer.StartAddr), "", ""));
            }
        }
        logger.exiting(Level.CONFIG, "Programmer", "verify operation");
    }

    /**
     * Reads the transfer's range back and compares it with the expected data: configuration
     * words by their required bits, user IDs through verifyUserID, write once memory through
     * verifyWormMemory, the rest through compare. A mismatch throws VerifyFailed.
     */
    public boolean verify(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", String.format("verify, type = %s, start = 0x%x", transfer.Type.name(), transfer.StartAddr));
        TransferInfo readBack = transfer.Clone();
        // A fresh full-length buffer, so readMemory does not allocate one and the read back does
        // not overwrite transfer.Data.
        readBack.Data = new byte[getLength(transfer)];
        readMemory(readBack);
        if (isWormTransfer(transfer)) {
            verifyWormMemory(transfer, readBack);
        } else if (MemoryTypes.Type.Cfg.equals(transfer.Type)) {
            verifyConfigs("VERIFY_FAILED", transfer, readBack);
        } else if (MemoryTypes.Type.UserID.equals(transfer.Type)) {
            verifyUserID("VERIFY_FAILED", transfer, readBack);
        } else {
            // Only the shortest of the range, the expected data and the read data is compared; for
            // example a 0x100-byte range with 0x80 bytes of data checks only those 0x80 bytes.
            int len = Math.min(getLength(transfer), Math.min(transfer.Data.length, readBack.Data.length));
            if (!compare(transfer.Data, readBack.Data, transfer.Type, transfer.StartAddr, len)) {
                throwVerifyFailed(transfer.Type);
            }
        }
        logger.exiting(Level.CONFIG, "Programmer", "verify");
        return true;
    }

    /**
     * Blank checks every transfer of the operation; a range that is not blank throws
     * BlankCheckFailed.
     */
    public void blankCheck(OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", "blankCheck operation");
        for (TransferInfo transfer : Info.GetTransfers()) {
            if (!blankCheck(transfer)) {
                throw new RI4ControllerException(RI4EnumExceptions.BlankCheckFailed,
                        Errors.getString("BLANK_FAILED", " [ " + transfer.Type.name() + " ] at 0x" + Long.toHexString(transfer.StartAddr), "", ""));
            }
        }
        logger.exiting(Level.CONFIG, "Programmer", "blankCheck operation");
    }

    /**
     * Reads the transfer's range and checks it holds the blank value of its memory type.
     * Configuration words are compared with their blank values (write once words through
     * blankcheckWormConfigBits).
     */
    protected boolean blankCheck(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", String.format("blankCheck, type = %s, start = 0x%x", transfer.Type.name(), transfer.StartAddr));
        int len = getLength(transfer);
        TransferInfo readBack = transfer.Clone();
        readBack.Data = new byte[len];
        readMemory(readBack);
        boolean res;
        // In this branch any mismatch throws inside the check, so reaching the end means the range
        // is blank.
        if (isWormTransfer(transfer) || MemoryTypes.Type.Cfg.equals(transfer.Type)) {
            TransferInfo blanks = transfer.Clone();
            blanks.Data = blankConfigBuffer(transfer, len);
            if (isWormTransfer(transfer)) {
                blankcheckWormConfigBits(blanks, readBack);
            } else {
                verifyConfigs("BLANK_FAILED", blanks, readBack);
            }
            res = true;
        } else {
            // A false result with no recorded failure is returned, and blankCheck(OperationInfo)
            // then throws without an address.
            res = compareBlank(readBack.Data, transfer.Type, transfer.StartAddr, len);
            if (!res) {
                MemoryComparator.Failure f = comparator.getFirstFailure();
                if (f != null) {
                    logger.log(Level.SEVERE, String.format("blankCheck failed at 0x%x, expected 0x%x, got 0x%x", f.getAddress(), f.getExpected(), f.getActual()));
                    throw new RI4ControllerException(RI4EnumExceptions.BlankCheckFailed,
                            Errors.getString("BLANK_FAILED", " [ " + transfer.Type.name() + " ] at 0x" + Long.toHexString(f.getAddress()),
                                    String.format("0x%08x", f.getExpected()), String.format("0x%08x", f.getActual())));
                }
            }
        }
        logger.exiting(Level.CONFIG, "Programmer", String.format("blankCheck, res = %s", Boolean.toString(res)));
        return res;
    }

    /**
     * Buffer of the blank configuration values for the transfer's range, one word of the Cfg
     * width per configuration address (the blank values of the device's config words,
     * little-endian).
     */
    private byte[] blankConfigBuffer(TransferInfo transfer, int len) throws RI4ControllerException {
        byte[] buf = new byte[len];
        // getMemInfo is indexed by the Type's ordinal.
        MemInfo cfgInfo = devInfo.getMemInfo()[MemoryTypes.Type.Cfg.ordinal()];
        int width = cfgInfo.getWidthProgram();
        Integer blank = cfgInfo.getBlankValue();
        // With no blank value for Cfg, words default to all ones. A blank value given for a
        // particular address in getCfgBlankVals overrides the default.
        long fill = (blank == null) ? 0xFFFFFFFFL : blank;
        // Only whole words are filled; a trailing piece shorter than width stays 0.
        for (int i = 0; i + width <= len; i += width) {
            // The buffer offset is converted to address units, because the blank values are keyed
            // by address.
            long addr = transfer.StartAddr + memHelper.bufferSizeToAddres(i, transfer.Type);
            Long v = (devInfo.getCfgBlankVals() == null) ? null : devInfo.getCfgBlankVals().get(addr);
            long value = (v == null) ? fill : v;
            for (int b = 0; b < width; b++) {
                // Little-endian, low byte first; for example width 2 and value 0x1234 give 34 12.
                buf[i + b] = (byte) (value >>> (8 * b));
            }
        }
        return buf;
    }

    protected boolean compare(byte[] expected, byte[] read, MemoryTypes.Type type, long start, int len) throws RI4ControllerException {
        return comparator.compare(expected, read, type, start, len);
    }

    protected boolean compareBlank(byte[] readBack, MemoryTypes.Type type, long start, int len) throws RI4ControllerException {
        return comparator.isBlank(readBack, type, start, len, false);
    }

    private void throwVerifyFailed(MemoryTypes.Type type) throws RI4ControllerException {
        MemoryComparator.Failure f = comparator.getFirstFailure();
        if (f == null) {
            throw new RI4ControllerException(RI4EnumExceptions.VerifyFailed, Errors.getString("VERIFY_FAILED", " [ " + type.name() + " ]", "", ""));
        }
        logger.log(Level.SEVERE, String.format("Verify failed, type = %s, at 0x%x, expected 0x%x, got 0x%x", type.name(), f.getAddress(), f.getExpected(), f.getActual()));
        throw new RI4ControllerException(RI4EnumExceptions.VerifyFailed,
                Errors.getString("VERIFY_FAILED", " [ " + type.name() + " ] at 0x" + Long.toHexString(f.getAddress()),
                        String.format("0x%08x", f.getExpected()), String.format("0x%08x", f.getActual())));
    }

    /**
     * Compares configuration words word by word (Cfg width, little-endian) on the bits the device
     * requires (its required bits mask per address; all bits where none is given). error is the
     * message key: VERIFY_FAILED or BLANK_FAILED.
     */
    protected void verifyConfigs(String error, TransferInfo transfer, TransferInfo readBack) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer", String.format("verifyConfigs, %s, start = 0x%x", error, transfer.StartAddr));
        MemInfo cfgInfo = devInfo.getMemInfo()[MemoryTypes.Type.Cfg.ordinal()];
        // Width is at least 1 so the loop always advances.
        int width = Math.max(1, cfgInfo.getWidthProgram());
        Map<Long, Long> required = devInfo.getCfgRequiredBitsMask();
        // A trailing piece shorter than one word is not compared.
        int len = Math.min(transfer.Data.length, readBack.Data.length);
        for (int i = 0; i + width <= len; i += width) {
            long expected = 0;
            long actual = 0;
            for (int b = 0; b < width; b++) {
                expected |= (transfer.Data[i + b] & 0xFFL) << (8 * b);
                actual |= (readBack.Data[i + b] & 0xFFL) << (8 * b);
            }
            long addr = transfer.StartAddr + memHelper.bufferSizeToAddres(i, MemoryTypes.Type.Cfg);
            // Limits the mask to width bytes. For width 8 or more it is all ones, because in Java
            // 1L << 64 is 1, not 0. For example width 3 gives 0xFFFFFF.
            long mask = (width >= 8) ? -1L : ((1L << (8 * width)) - 1);
            Long req = (required == null) ? null : required.get(addr);
            if (req != null) {
                // For example a word mask of 0xFFFF with required bits 0x00FF compares only the
                // low byte.
                mask &= req;
            }
            if ((expected & mask) != (actual & mask)) {
                logger.log(Level.SEVERE, String.format("verifyConfigs failed at 0x%x, expected 0x%x, got 0x%x, mask 0x%x", addr, expected, actual, mask));
                RI4EnumExceptions reason = "BLANK_FAILED".equals(error) ? RI4EnumExceptions.BlankCheckFailed : RI4EnumExceptions.VerifyFailed;
                throw new RI4ControllerException(reason,
                        Errors.getString(error, " [ " + transfer.Type.name() + " ] at 0x" + Long.toHexString(addr),
                                String.format("0x%08x", expected & mask), String.format("0x%08x", actual & mask)));
            }
        }
        logger.exiting(Level.CONFIG, "Programmer", "verifyConfigs");
    }

    /**
     * Compares user ID words; a mismatch throws with the given message key.
     */
    public void verifyUserID(String error, TransferInfo transfer, TransferInfo readBack) throws RI4ControllerException {
        int len = Math.min(transfer.Data.length, readBack.Data.length);
        if (!comparator.compare(transfer.Data, readBack.Data, transfer.Type, transfer.StartAddr, len, false)) {
            MemoryComparator.Failure f = comparator.getFirstFailure();
            RI4EnumExceptions reason = "BLANK_FAILED".equals(error) ? RI4EnumExceptions.BlankCheckFailed : RI4EnumExceptions.VerifyFailed;
            // With no recorded failure, the transfer's start address is reported and expected and
            // actual are left empty.
            String where = " [ " + transfer.Type.name() + " ] at 0x" + Long.toHexString(f == null ? transfer.StartAddr : f.getAddress());
            throw new RI4ControllerException(reason, Errors.getString(error, where,
                    f == null ? "" : String.format("0x%08x", f.getExpected()), f == null ? "" : String.format("0x%08x", f.getActual())));
        }
    }

    /**
     * Verifies a transfer holding write once configuration words; families with such memory
     * override it. Here the configuration words are compared by their required bits.
     */
    protected void verifyWormMemory(TransferInfo transfer, TransferInfo readBack) throws RI4ControllerException {
        verifyConfigs("VERIFY_FAILED", transfer, readBack);
    }

    protected void blankcheckWormConfigBits(TransferInfo transfer, TransferInfo readBack) throws RI4ControllerException {
        verifyConfigs("BLANK_FAILED", transfer, readBack);
    }

    //***********************************************************************************************
    // ++++++++++++++++++++++++++++++++++++++ Hashes ++++++++++++++++++++++++++++++++++++++++++++++
    //***********************************************************************************************
    /**
     * Reads each range back and hashes it on the host (CRC-32); returns the algorithm used.
     */
    public HashAlg calculateTransferHash(List<TransferAndHash> transfers) throws RI4ControllerException {
        // The algorithm is returned with the hashes so the caller knows how they were computed.
        HashAlg algorithm = new Crc32HashAlgorithm();
        for (TransferAndHash transferHash : transfers) {
            TransferInfo readtransfer = createTransfer(transferHash);
            // Each range is read from the target, so the hash reflects what the device holds
            // rather than the host's image.
            readMemory(readtransfer);
            transferHash.setHash(algorithm.getHash(ByteBuffer.wrap(readtransfer.Data)));
        }
        return algorithm;
    }

    /**
     * CRC-16/CCITT (polynomial 0x1021, seed 0xFFFF, no reflection) of len bytes of data from
     * offset.
     */
    protected short CRC16_Calculate(int offset, byte[] data, int len) {
        // The cast keeps the 16 bits but makes the value signed; for example 0xFFFF becomes -1.
        // Mask with 0xFFFF to get it back.
        return (short) crc16(data, offset, len);
    }

    /**
     * Same CRC as Crc16HashAlgorithm, returned as an int in 0..0xFFFF. len 0 returns the seed
     * 0xFFFF, and offset + len must lie within data.
     */
    static int crc16(byte[] data, int offset, int len) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) : (crc << 1);
                crc &= 0xFFFF;
            }
        }
        return crc;
    }

    /**
     * 32-bit sum of the first len bytes.
     */
    protected int Checksum32_Calculate(byte[] data, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            // Wraps modulo 2^32; for example three 0xFF bytes sum to 765. len must not exceed
            // data.length.
            sum += data[i] & 0xFF;
        }
        return sum;
    }

    //***********************************************************************************************
    // ++++++++++++++++++++++++++++++++ Buffers and addresses ++++++++++++++++++++++++++++++++++++++
    //***********************************************************************************************
    public int getLength(TransferInfo transfer) throws RI4ControllerException {
        return memHelper.getLength(transfer);
    }

    public long addressToBufferSize(long address, MemoryTypes.Type type) throws RI4ControllerException {
        return memHelper.addressToBufferSize(address, type);
    }

    public TransferInfo createTransfer(long start, int len, MemoryTypes.Type type) throws RI4ControllerException {
        return memHelper.createTransfer(start, len, type);
    }

    public TransferInfo createTransfer(long start, long end, MemoryTypes.Type type) throws RI4ControllerException {
        return memHelper.createTransfer(start, end, type);
    }

    public TransferInfo createTransfer(TransferAndHash transfer) throws RI4ControllerException {
        return memHelper.createTransfer(transfer);
    }

    /**
     * Pads buf with 0xFF up to a multiple of rowSize bytes.
     */
    protected byte[] padBufToRowSize(byte[] buf, int rowSize) {
        // rowSize must be positive. An aligned buffer is returned itself, not copied; for example
        // 10 bytes with rowSize 8 become 16, the last 6 being 0xFF.
        int rem = buf.length % rowSize;
        if (rem == 0) {
            return buf;
        }
        byte[] res = new byte[buf.length + rowSize - rem];
        java.util.Arrays.fill(res, (byte) 0xFF);
        System.arraycopy(buf, 0, res, 0, buf.length);
        return res;
    }

    /**
     * Converts millivolts to volts.
     */
    protected float tomVolts(int milliVolts) {
        // For example 3300 gives 3.3f.
        return milliVolts / 1000f;
    }

    /**
     * Little-endian 32-bit value from the first four bytes.
     */
    protected int getIntFromByteArray(byte[] bytes) {
        int c = 0;
        // Bytes missing from a short array count as zero; for example {0x01, 0x02} gives 0x0201.
        for (int i = 0; i < 4 && i < bytes.length; i++) {
            c |= (bytes[i] & 0xFF) << (8 * i);
        }
        return c;
    }

    /**
     * Little-endian 64-bit value from the first (up to) eight bytes.
     */
    protected long getLongFromByteArray(byte[] bytes) {
        long c = 0;
        for (int i = 0; i < 8 && i < bytes.length; i++) {
            c |= (bytes[i] & 0xFFL) << (8 * i);
        }
        return c;
    }

    /**
     * Little-endian 16-bit value from the first two bytes.
     */
    protected int getInt16FromByteArray(byte[] bytes) {
        // Needs at least two bytes.
        return (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8);
    }

    /**
     * Sets the configuration field fieldName to value in the transfer's data. The field is looked
     * up among the device's configuration overrides (register address and field mask); value is
     * the field's value, shifted into the mask's position. Nothing changes when the device has no
     * such field or its register is outside the transfer.
     */
    protected void overrideCfg(TransferInfo transfer, String fieldName, int value) throws RI4ControllerException {
        RegInfo reg = null;
        long mask = 0;
        // The first override register that has the field wins, in the iteration order of
        // getConfigOverrides().
        for (RegInfo r : devInfo.getConfigOverrides().values()) {
            long m = r.getFieldMask(fieldName);
            if (m != 0) {
                reg = r;
                mask = m;
                break;
            }
        }
        if (reg == null) {
            logger.log(Level.WARNING, "overrideCfg, no configuration field " + fieldName);
            return;
        }
        long addr = reg.getAddress();
        // The range is inclusive of EndAddr.
        if (addr < transfer.StartAddr || addr > transfer.EndAddr) {
            logger.log(Level.CONFIG, String.format("overrideCfg, %s at 0x%x is outside the transfer", fieldName, addr));
            return;
        }
        int index = (int) addressToBufferSize(addr - transfer.StartAddr, transfer.Type);
        // The value is moved to the mask's lowest set bit and bits outside the mask are dropped.
        // For example mask 0x30 with value 2 gives 0x20, and value 5 gives 0x10.
        long shifted = ((long) value << Long.numberOfTrailingZeros(mask)) & mask;
        // Only bytes that hold mask bits change, and within them only the masked bits; writing
        // stops at the end of the data.
        for (int b = 0; b < 8 && index + b < transfer.Data.length; b++) {
            int mb = (int) ((mask >>> (8 * b)) & 0xFF);
            if (mb != 0) {
                int vb = (int) ((shifted >>> (8 * b)) & 0xFF);
                transfer.Data[index + b] = (byte) ((transfer.Data[index + b] & ~mb) | vb);
            }
        }
        logger.log(Level.CONFIG, String.format("overrideCfg, %s = %d at 0x%x", fieldName, value, addr));
    }

    /**
     * A piece of a transfer: row aligned pieces can be written with the row write, unaligned ones
     * need the word/cluster write.
     */
    protected static class Chunk {
        /**
         * Package-private as well as exposed through isAligned.
         */
        final boolean aligned;
        private final long address;
        private final byte[] buf;

        public Chunk(boolean aligned, long address, byte[] buf) {
            this.aligned = aligned;
            this.address = address;
            this.buf = buf;
        }

        public boolean isAligned() {
            return aligned;
        }

        public long getAddress() {
            return address;
        }

        public byte[] getBuf() {
            return buf;
        }
    }

    /**
     * Splits the transfer's data at the row boundaries of its memory type: an unaligned head up
     * to the first row boundary, the whole rows as one aligned chunk, and an unaligned tail.
     */
    protected List<Chunk> alignDataInChunks(TransferInfo transfer) throws RI4ControllerException {
        List<Chunk> res = new ArrayList<>();
        int len = getLength(transfer);
        MemInfo info = devInfo.getMemInfo()[transfer.Type.ordinal()];
        int rowBytes = info.getRowSizeInBytes();
        // With no row size, or no data, the whole transfer is one chunk. That chunk counts as
        // aligned whenever a row size is known, even when it is empty.
        if (rowBytes <= 0 || len == 0) {
            res.add(new Chunk(rowBytes > 0, transfer.StartAddr, copy(transfer.Data, 0, len)));
            return res;
        }
        // Row size in address units, since StartAddr is an address. For example with byte
        // addresses, a row of 0x100, start 0x1080 and length 0x300 give: head 0x80 at 0x1080,
        // aligned 0x200 at 0x1100, tail 0x80 at 0x1300.
        long rowAddrSpan = memHelper.bufferSizeToAddres(rowBytes, transfer.Type);
        long misalign = transfer.StartAddr % rowAddrSpan;
        int headBytes = 0;
        if (misalign != 0) {
            // Capped at len, so a transfer inside one row becomes a single unaligned chunk.
            headBytes = (int) Math.min(len, addressToBufferSize(rowAddrSpan - misalign, transfer.Type));
            res.add(new Chunk(false, transfer.StartAddr, copy(transfer.Data, 0, headBytes)));
        }
        int rest = len - headBytes;
        int wholeBytes = (rest / rowBytes) * rowBytes;
        if (wholeBytes > 0) {
            long addr = transfer.StartAddr + memHelper.bufferSizeToAddres(headBytes, transfer.Type);
            res.add(new Chunk(true, addr, copy(transfer.Data, headBytes, wholeBytes)));
        }
        int tailBytes = rest - wholeBytes;
        if (tailBytes > 0) {
            int off = headBytes + wholeBytes;
            long addr = transfer.StartAddr + memHelper.bufferSizeToAddres(off, transfer.Type);
            res.add(new Chunk(false, addr, copy(transfer.Data, off, tailBytes)));
        }
        return res;
    }

    private static byte[] copy(byte[] src, int off, int len) {
        byte[] b = new byte[len];
        // A source shorter than requested is zero padded; for example 4 source bytes with off 2
        // and len 4 give 2 copied bytes and 2 zeros.
        System.arraycopy(src, off, b, 0, Math.min(len, Math.max(0, src.length - off)));
        return b;
    }

    /**
     * The controller exception that the tool's status (e.g. of a failed self test) stands for.
     */
    public RI4ControllerException getExceptionFromStatus(CommandResult result) {
        if (result == null) {
            return new RI4ControllerException(RI4EnumExceptions.FatalError, "no result from the tool");
        }
        String errorString = commands.formatError("status", "lastResult", result.getStatus(), result.getData());
        try {
            // exceptionThrower throws the exception that matches the status. It is returned here,
            // not thrown, and if nothing matches a ScriptFailed is built instead.
            new RI4ScriptErrors().exceptionThrower("lastResult", result.getStatus(), errorString);
        } catch (RI4ControllerException ex) {
            return ex;
        }
        return new RI4ControllerException(RI4EnumExceptions.ScriptFailed,
                Errors.getString("SCRIPT_FAILED_EXPLANATION", "lastResult", errorString));
    }
}

/*
 * Drives a target through an access-level-aware flow built on ProgrammerEfc6450. init() brings up
 * SWD and reads the DAL register into debugAccessState, and erase() and startProgrammingCycle()
 * later check that state to refuse work on a Locked part. erase() either erases ranges of selected
 * memory types or runs a chip erase that needs an HMAC-SHA256 challenge-response built from the
 * custom properties erase.key and erase.type. A transfer aimed at FCW.CTRLB is caught by
 * checkForSecurityBit(), which sets the shared SetSecurityBit flag, and handleSecurityBit() must
 * run afterwards to issue the SDAL command through nvmCmdExec(). Devices whose name contains "S1"
 * skip the DAL read and erase, and re-apply power only when no VDD is sensed.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RegInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ProgrammerDsuU2810 extends ProgrammerEfc6450 {
    
    /**
     * Access level decoded from the CPU0 field of the DAL register; Locked blocks the range erase
     * and any programming cycle that does not erase.
     */
    enum DebugAccess{
        Locked,
        SecureLocked,
        Unlocked;
    }
    
    protected static final int TZ1_CE_NS = 0x444247E0; /* Chip erase issued for Non secure Memory */
    protected static final int TZ1_CE_S = 0x444247E1; /* Chip erase issued for Secure Memory */
    protected static final int TZ1_CE_ALL = 0x444247E2; /* Chip erase issued for both Secure and Non secure Memory */
    protected static final int TZ0_CE_ALL = 0x444247E3; /* Chip erase issued when no erase type is selected */
    protected static final int KEY_SIZE_BYTES = 16; /* Size of Erase shared key */
    protected static final int CHALLENGE_SIZE_BYTES = 16; /* Size of Challenge from device */
    /**
     * Values of the masked CPU0 field, compared as they are, without shifting, in
     * determineDebugAccessState().
     */
    protected static final int CPU0_DAL_UNLOCKED          = 0x2;
    /** The debugger access cpu0 s level locked. */
    protected static final int CPU0_DAL_S_LOCKED           = 0x1;
    /** The debugger access cpu0 ns s locked. */
    protected static final int CPU0_NS_S_LOCKED            = 0x0;


    /**
     * Written to FCW.KEY before each command in nvmCmdExec(); the config key below, which
     * checkForSecurityBit() writes before a CTRLB write, is this value plus 3.
     */
    protected static final int FCW_KEY_UNLOCK_WRKEY  = 0x91C32C01;
    protected static final int FCW_KEY_UNLOCK_CFGKEY  = (FCW_KEY_UNLOCK_WRKEY + 0x3);
    /**
     * NVMOP code that handleSecurityBit() writes to FCW.CTRLA after a CTRLB write has been staged.
     */
    protected static final int FCW_CTRLA_NVMOP_SDAL  = 0xA;
    
    /**
     * Last decoded access level; it starts as Unlocked and keeps its old value when DAL is absent
     * or its field holds an unmapped value.
     */
    public DebugAccess debugAccessState = DebugAccess.Unlocked;

    public ProgrammerDsuU2810(MainController controller) {
        super(controller);
    }

    /**
     * Marks the state Initialized once InitSWD has run, then refreshes debugAccessState so the
     * later erase and programming checks see the current lock level.
     */
    @Override
    public void init() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerDsuU2810", "init"); //$NON-NLS-1$
        commands.runScript(0, "InitSWD"); //$NON-NLS-1$
        setStateInitialized();
        checkDebugAccessLevel();
        logger.exiting(Level.CONFIG, "ProgrammerDsuU2810", "init"); //$NON-NLS-1$
    }
    
    /**
     * Clears the initialized state before the reset and entry scripts run, so the next caller that
     * checks the init state runs init() again.
     */
    protected void enterImode() throws RI4ControllerException{
        logger.entering(Level.CONFIG, "ProgrammerDsuU2810", "resetExtension"); //$NON-NLS-1$
        setStateNotInitialized();
        commands.runScript(0, "resetExtension");
        commands.runScript(0, "EnterImode"); //$NON-NLS-1$
        logger.exiting(Level.CONFIG, "ProgrammerDsuU2810", "resetExtension"); //$NON-NLS-1$
    }
    
    /**
     * Maps the masked CPU0 value: 1 gives SecureLocked, 2 gives Unlocked and 0 gives Locked; any
     * other value, for example 3, returns the current state unchanged.
     */
    private DebugAccess determineDebugAccessState(long dalCpu0){
        if(dalCpu0 == CPU0_DAL_S_LOCKED) { //secure locked
        return DebugAccess.SecureLocked;
        }
        else if(dalCpu0 == CPU0_DAL_UNLOCKED){
        return DebugAccess.Unlocked;
        }
        else if(dalCpu0 == CPU0_NS_S_LOCKED){
        return DebugAccess.Locked;
        }
        return debugAccessState;
    }
    
    
    /**
     * Reads four bytes at the DAL address, masks them with the CPU0 field mask and stores the
     * decoded level. A secondary CPU reports Unlocked without a read, and a device description
     * without DAL returns the stored state. Example: a read of 0x00000002 with a mask of 0x3 gives
     * 2, so the result is Unlocked.
     */
    @Override
    public DebugAccess checkDebugAccessLevel() throws RI4ControllerException{
        logger.entering(Level.CONFIG, "ProgrammerDsuU2810", "checkDebugAccessLevel"); //$NON-NLS-1$
        if(isSecondaryCpu()) {
            return DebugAccess.Unlocked;
        }
        RegInfo rInfo = devInfo.getSFR("DAL"); //$NON-NLS-1$
        if(rInfo == null) {
            logger.exiting(Level.CONFIG, "ProgrammerDsuU2810", "checkDebugAccessLevel"); //$NON-NLS-1$
            return debugAccessState;
        }
        byte[] dalBuffer = commands.runScriptWithUpload(0, "ReadEmu", 4,
                (int)rInfo.getAddress(),4);
        // An upload of any length other than exactly four bytes is rejected rather than decoded.
        if(dalBuffer.length != 4) {
                throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
        }
        int dal = getIntFromByteArray(dalBuffer);
        long dalCpu0 = rInfo.getFieldMask("CPU0") & dal;
        debugAccessState = determineDebugAccessState(dalCpu0);
        logger.exiting(Level.CONFIG, "ProgrammerDsuU2810", "checkDebugAccessLevel");
        return debugAccessState;
    }
    
    /**
     * Erases either by ranges or by an authenticated chip erase. The range path runs when the
     * operation supports smart programming or the device name matches the errata check, and it
     * throws while Locked; the chip-erase path has no Locked check.
     */
    @Override
    protected void erase(OperationInfo Info) throws RI4ControllerException {
        
        if(isSecondaryCpu()) {
            return;
        }
        
        // Brings up SWD and refreshes debugAccessState before the Locked check below reads it.
        if(getInitState().equals(InitState.NotInitialized)){
            init();
        }
        
        commands.runScript(0, "UnlockRegions");
        Collection<TransferInfo> transfers = Info.GetTransfers();

        
        if(doesOperationSupportSmartProgramming(Info) || chipEraseErrataCheck()) {
            if(getDebugAccess() == DebugAccess.Locked) {
                throw new RI4ControllerException(RI4EnumExceptions.DebugAccessLevelLocked,Errors.getString("FATAL_ERROR", "Debugger Access Locked")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            for(TransferInfo transfer:transfers){
                // Only BootFlash, Pgm, DataFlash and Calibration transfers are erased, each over
                // StartAddr and getLength(transfer), with a 30000 timeout.
                if (shouldPerformEraseInRanges(transfer)) {
                    int startAddr = (int) transfer.StartAddr;
                    int length = getLength(transfer);
                    commands.runScriptBasic(0, "EraseProgmemRange", 30000, false, startAddr,
                            length);
                }
            }
        }
        else{
            // Chip-erase path: the target enters its entry mode first, and any format error in
            // erase.key is reported as a single InvalidKeyValue.
            enterImode();

            long[] key = new long[4];
            int eraseCmd;
            try {
                key=getEraseKeyProperty();
                eraseCmd= getEraseCommandProperty();
            } catch (RI4ControllerException e){
                throw new RI4ControllerException(RI4EnumExceptions.InvalidKeyValue,"Incorrect Key/type Format");
            }
            
            
            // The same command word starts the erase and, as four little-endian bytes, is appended
            // to the challenge; for example TZ1_CE_S becomes E1 47 42 44.
            commands.runScriptBasic(0, "EraseChip",30000,false,eraseCmd);
            ByteBuffer keyslot = ByteBuffer.allocate(Integer.BYTES);
            keyslot.order(ByteOrder.LITTLE_ENDIAN);
            keyslot.putInt(eraseCmd);
            // Any failure while reading the challenge, building the MAC or sending the response is
            // reported as a key authentication failure.
            try {
                challengeResponse(key, keyslot.array());
            } catch (Exception ex) {
                throw new RI4ControllerException(RI4EnumExceptions.InvalidKeyValue,"Key Authentication Failed");
            }
           // Clears the initialized state after the chip erase, so the next operation runs init()
           // again.
           setStateNotInitialized();
        }
    }
    
    private boolean shouldPerformEraseInRanges(TransferInfo transfer) {
        return transfer.Type.equals(MemoryTypes.Type.BootFlash) || transfer.Type.equals(MemoryTypes.Type.Pgm)
                || transfer.Type.equals(MemoryTypes.Type.DataFlash) || transfer.Type.equals(MemoryTypes.Type.Calibration);
    }

    /**
     * A substring match on one device name; a match forces the range-erase path even when smart
     * programming is not supported.
     */
    private boolean chipEraseErrataCheck() {
        return devInfo.getDeviceName().contains("PIC32CZ4010CA91");
    }
    
    /**
     * Keeps only the low 32 bits, least significant byte first; for example 0x1A2B3C4D becomes
     * {0x4D, 0x3C, 0x2B, 0x1A}.
     */
    public static byte[] longToByte(long value) {
        byte[] data = new byte[Integer.BYTES];
        data[0] = (byte) ((int) value);
        data[1] = (byte) ((int) (value >>> 8));
        data[2] = (byte) ((int) (value >>> 16));
        data[3] = (byte) ((int) (value >>> 24));
        return data;
    }
    
    /**
     * Reads four 32-bit challenge words from the device and packs them, and the four key words,
     * little-endian into 16 bytes each. The message is the 16 challenge bytes followed by keyslot,
     * which holds 4 bytes when called from erase(). It is signed with HMAC-SHA256 under the
     * 16-byte key, and the 32-byte MAC is sent with SendResponse.
     */
    protected void challengeResponse(long[] key,byte[] keyslot) throws RI4ControllerException, InvalidKeyException, NoSuchAlgorithmException {
        int ChallengeFromDevice[] = new int[4];
        ByteBuffer ChallengeFromDeviceBuffer = ByteBuffer.allocate(CHALLENGE_SIZE_BYTES);
        ChallengeFromDeviceBuffer.order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer keyValues = ByteBuffer.allocate(KEY_SIZE_BYTES);
        keyValues.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 4; i++) {
            byte[] ChallengeFromDev = commands.runScriptWithUpload(0, "GetChallenge", 4, 0, 0);
            ChallengeFromDevice[i] = getIntFromByteArray(ChallengeFromDev);
            keyValues.put(longToByte(key[i]));
            ChallengeFromDeviceBuffer.putInt(ChallengeFromDevice[i]);
        }
        byte[] dataValue = new byte[KEY_SIZE_BYTES + keyslot.length];
        System.arraycopy(ChallengeFromDeviceBuffer.array(), 0, dataValue, 0, ChallengeFromDeviceBuffer.array().length);
        System.arraycopy(keyslot, 0, dataValue, ChallengeFromDeviceBuffer.array().length, keyslot.length);
        SecretKeySpec signingKey = new SecretKeySpec(keyValues.array(), "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(signingKey);
        byte[] response = mac.doFinal(dataValue);
        commands.runScript(0, "SendResponse", new Object[] { response });
    }
    
    
    
    /**
     * Any device name that contains "S1" anywhere counts, since the test is a substring match.
     */
    protected boolean isSecondaryCpu() {
        return devInfo.getDeviceName().contains("S1");
    }
    
    /**
     * Only a VDD sense reading of exactly zero is taken as unpowered.
     */
    protected boolean isTargetDevicePowered() throws RI4ControllerException {
        VoltagesInfo voltageInfo = getVoltagesInfo();
        return (voltageInfo.getVddVoltageSense() != 0);
    }
    
    /**
     * Returns the caller's collection unchanged, so transfers run in the order given.
     */
    @Override
    public Collection<TransferInfo> optimizeTransferOrder(Collection<TransferInfo> transfers)
    {
        return transfers;
    }

    /**
     * Always stores powerInfo. The base class applies it for a primary CPU, and for a secondary
     * CPU only while no target voltage is sensed, so power already present is not set again.
     */
    @Override
    public void setPowerInfo(PowerInfo powerInfo) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerDsuU2810", "setPowerInfo"); //$NON-NLS-1$
        this.powerInfo = powerInfo;
        if(!isSecondaryCpu()) {
            super.setPowerInfo(powerInfo);
        }
        else{
            if(!isTargetDevicePowered()) {
                super.setPowerInfo(powerInfo);
            }
        }
        logger.exiting(Level.CONFIG, "ProgrammerDsuU2810", "setPowerInfo"); //$NON-NLS-1$
    }
    
    /**
     * The base cycle runs first; then a device last read as Locked is rejected unless this cycle
     * erases.
     */
    @Override
    public void startProgrammingCycle(boolean erase, OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerDsuU2810", "startProgrammingCycle"); //$NON-NLS-1$
        super.startProgrammingCycle(erase,Info);
        if((getDebugAccess() == DebugAccess.Locked) && !erase) {
            throw new RI4ControllerException(RI4EnumExceptions.DebugAccessLevelLocked,Errors.getString("FATAL_ERROR", "Debugger Access Locked")); //$NON-NLS-1$
        }
        logger.exiting(Level.CONFIG, "ProgrammerDsuU2810", "startProgrammingCycle"); //$NON-NLS-1$
    }
    
    
    /**
     * Handles a transfer that starts exactly at FCW.CTRLB: it writes the config key to FCW.KEY,
     * writes the data straight to CTRLB, sets SetSecurityBit and returns true. It returns false
     * for any other address or when either register is missing from the device description.
     */
    @Override
    public boolean checkForSecurityBit(TransferInfo transfer) throws RI4ControllerException
    {
        RegInfo ctrlb = devInfo.getSFR("FCW.CTRLB");
        RegInfo key = devInfo.getSFR("FCW.KEY");
        if(ctrlb == null || key == null) {
        logger.log(Level.FINE, "ProgrammerDsuU2810 :SFR objects detected null");
        return false;
        }
        /*If a CTRLB write is present in the hex data, the FCW operation is completed in handleSecurityBit()*/
        if((int)transfer.StartAddr== ctrlb.getAddress()) {
            commands.runScriptWithDownload(0, "WriteEmu", helper.GetByteData(FCW_KEY_UNLOCK_CFGKEY),
                    (int)key.getAddress(), 4);
            commands.runScriptWithDownload(0, "WriteEmu", transfer.Data, (int)transfer.StartAddr,
                    transfer.Data.length);
            SetSecurityBit = true;
            return true;
        }
        else
        {
            return false;
        }
        
    }
    
    /**
     * Acts only after checkForSecurityBit() has staged a CTRLB write; it issues the SDAL operation
     * to CTRLA and clears the flag so that it runs once.
     */
    @Override
    public void handleSecurityBit() throws RI4ControllerException
    {
         RegInfo ctrla = devInfo.getSFR("FCW.CTRLA");
        if(SetSecurityBit && ctrla != null) {
            logger.entering(Level.CONFIG, "ProgrammerDsuU2810", "handleSecurityBit"); //$NON-NLS-1$
            nvmCmdExec((int) ctrla.getAddress(), FCW_CTRLA_NVMOP_SDAL);
            SetSecurityBit = false;
            logger.exiting(Level.CONFIG, "ProgrammerDsuU2810", "handleSecurityBit");
        }
    }
    
    /**
     * Writes the write key to FCW.KEY and then the command bytes to addr, and the key write must
     * come first. Without an FCW.KEY register nothing is written.
     */
    @Override
    public void nvmCmdExec(int addr, int cmd) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerDsuU2810", "nvmCmdExec"); //$NON-NLS-1$
        RegInfo key = devInfo.getSFR("FCW.KEY"); //$NON-NLS-1$
        byte[] cmd_bytes= helper.GetByteData(cmd);
        if(key != null) {    
            commands.runScriptWithDownload(0, "WriteEmu", helper.GetByteData(FCW_KEY_UNLOCK_WRKEY),
                    (int) key.getAddress(), 4);
            commands.runScriptWithDownload(0, "WriteEmu", cmd_bytes, addr, cmd_bytes.length);
            logger.log(Level.FINE, "ProgrammerDsuU2810 : NVM command executed");
        }
        logger.exiting(Level.CONFIG, "ProgrammerDsuU2810", "nvmCmdExec"); //$NON-NLS-1$
    }
    
    /**
     * Parses erase.key as four comma-separated, 0x-prefixed hex words of 8 digits; for example
     * "0x0000000A,0x0000000B,0x0000000C,0x0000000D" gives {10, 11, 12, 13}. Without the property
     * the array is returned unfilled, and a value with no matching run throws InvalidKeyValue.
     */
    protected long[] getEraseKeyProperty() throws RI4ControllerException {
        long[] key = new long[4];
        Properties properties = devInfo.getCustomProperties();
        if (properties.containsKey("erase.key")) {
            String keyVal = properties.getProperty("erase.key");
            Pattern pattern = Pattern.compile("0x[\\d(a-f)(A-F)]{8},0x[\\d(a-f)(A-F)]{8},0x[\\d(a-f)(A-F)]{8},0x[\\d(a-f)(A-F)]{8}",Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(keyVal);
            if(!matcher.find()) {
                throw new RI4ControllerException(RI4EnumExceptions.InvalidKeyValue,"Incorrect Key Format");}
            // Splits into at most four parts, one per key slot, and each part drops its 0x prefix
            // before being parsed as base 16 into a long.
            String[] keyArray=keyVal.split(",",4);
            int i=0;
            for (String keyPart : keyArray) {
                key[i]= Long.parseLong(keyPart.substring(2), 16);
                i++;
            }
        }
        return key;
        
    }
    
    /**
     * Maps erase.type without regard to case: ChipEraseS, ChipEraseNS and ChipEraseAll select the
     * matching TZ1 command, and a missing or unknown value falls back to TZ0_CE_ALL.
     */
    protected int getEraseCommandProperty() {
        int eraseCmd;
        Properties properties = devInfo.getCustomProperties();
        if (properties.containsKey("erase.type")) {
            String eraseType = properties.getProperty("erase.type");
            if (eraseType.equalsIgnoreCase("ChipEraseS")) {
                eraseCmd = TZ1_CE_S;
            } else if (eraseType.equalsIgnoreCase("ChipEraseNS")) {
                eraseCmd = TZ1_CE_NS;
            } else if (eraseType.equalsIgnoreCase("ChipEraseAll")) {
                eraseCmd = TZ1_CE_ALL;
            } else {
                eraseCmd = TZ0_CE_ALL;
            }
        } else {
            eraseCmd = TZ0_CE_ALL;
        }
        return eraseCmd;
    }
    
    /**
     * Returns the stored level without reading the device, so it reflects the last
     * checkDebugAccessLevel() call.
     */
    protected DebugAccess getDebugAccess(){
        return debugAccessState;
    }
}

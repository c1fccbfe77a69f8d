/*
 * Adds a debugger variant for a target whose debug access can be locked. reset runs DebugReset and
 * asks the programmer for the access level. When the level is Locked and the
 * dohostbaseddalelevation property is "true", it raises the DAL by host-based elevation and then
 * re-enters debug mode. Elevation puts the programmer into interactive mode, sends a command word
 * and the DAL value through Sendbromcmd, then answers a device challenge. The answer is the
 * HMAC-SHA256 of the challenge words followed by the DAL bytes, keyed by the four words in the
 * hsmbaseddal.key property.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerDsuU2810.DebugAccess;
import com.microchip.mplab.libs.RI4ToolsController.utils.DataCreator;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.ByteOrder.LITTLE_ENDIAN;
import static java.util.logging.Level.CONFIG;

public class DebuggerDsuU2810 extends DebuggerEfc6450 {

    public DebuggerDsuU2810(MainController controller) {
        super(controller);
    }

    @Override
    public void enterDebugMode() throws RI4ControllerException {
        logger.entering(CONFIG, "DebuggerDsuU2810", "enterDebugMode");
        initCache();
        commands.runScript(0, "EnterDebugMode");

        // The cache handler is told about debug start only after the entry script has returned
        // without throwing.
        if (cacheHandler.isPresent()) {
            cacheHandler.get().onDebugStart();
        }
        inDebugMode = true;

        logger.exiting(CONFIG, "DebuggerDsuU2810", "enterDebugMode");
    }

    //--------------------- DAL elevation ---------------------------------------------------------
    protected void hostBasedDalElevation() throws RI4ControllerException {
        logger.entering(CONFIG, "DebuggerDsuU2810", "hostBasedDalElevation");

        // A device name containing "S1" skips elevation entirely, including interactive mode and
        // all commands.
        if (isSecondaryCPU()) {
            logger.exiting(CONFIG, "DebuggerDsuU2810", "hostBasedDalElevation not required for secondary CPU");
            return;
        }

        enterInteractiveMode();

        long[] key = new long[4];

        int cmd = CMD_HOSTAUTH_DAL_ELEVATION_SUFFIX;
        int dal;
        // A parse failure in the key property is reported as the generic "Incorrect Key/type
        // Format" message.
        try {
            key = getHostBasedDALElevationKeyProperty();
            dal = createDALValue();
        }
        catch (RI4ControllerException e) {
            throw new RI4ControllerException(RI4EnumExceptions.InvalidKeyValue,
                    "Incorrect Key/type Format");
        }

        // The command word must go first and the DAL value second, before the challenge is
        // requested.
        runBromCommand(cmd);
        runBromCommand(dal);

        // The same DAL value is serialized little-endian for the HMAC input; for example, 0x30006
        // becomes bytes 06 00 03 00.
        ByteBuffer dalBuffer = ByteBuffer.allocate(4);
        dalBuffer.order(LITTLE_ENDIAN);
        dalBuffer.putInt(dal);

        try {
            challengeResponse(key, dalBuffer.array());
        }
        catch (RI4ControllerException | InvalidKeyException | NoSuchAlgorithmException ex) {
            throw new RI4ControllerException(RI4EnumExceptions.InvalidKeyValue,
                    "DAL Elevation Authentication Failed");
        }

        logger.exiting(CONFIG, "DebuggerDsuU2810", "hostBasedDalElevation");
    }

    private boolean isSecondaryCPU() {
        return devInfo.getDeviceName().contains("S1");
    }

    private void enterInteractiveMode() throws RI4ControllerException {
        ((ProgrammerDsuU2810) controller.getProgrammer()).enterImode();
    }

    /**
     * CPU0's level fills bits 0-1, CPU1's level is shifted into bits 2-3, and both override bits
     * are always set. For example, DAL2 for cpu0 and DAL1 for cpu1 gives 2 | 4 | 0x30000 =
     * 0x30006.
     */
    private int createDALValue() {
        int dal0 = getDALProperty("bromhstdale.cpu0");
        int dal1 = (getDALProperty("bromhstdale.cpu1") << 2);

        return (dal0 | dal1 | DAL_OVR1 | DAL_OVR0);
    }

    private void runBromCommand(int command) throws RI4ControllerException {
        commands.runScript(0, "Sendbromcmd", command);
    }

    protected long[] getHostBasedDALElevationKeyProperty()
            throws RI4ControllerException {
        long[] key = new long[4];

        Properties properties = devInfo.getCustomProperties();
        String keyVal = properties.getProperty("hsmbaseddal.key");

        // Properties.getProperty returns null when the key is absent.
        if (keyVal == null) {    // likely the property is not set
            throw new RI4ControllerException(RI4EnumExceptions.InvalidKeyValue,
                    "Key property not found");
        }

        // matches() requires the whole string to be four comma-separated 0x-prefixed groups of
        // eight hex characters, with no spaces.
        Pattern pattern = Pattern.compile(
                "0x[\\d(a-f)(A-F)]{8},0x[\\d(a-f)(A-F)]{8},0x[\\d(a-f)(A-F)]{8},0x[\\d(a-f)(A-F)]{8}",
                Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(keyVal);
        if (!matcher.matches()) {
            throw new RI4ControllerException(RI4EnumExceptions.InvalidKeyValue,
                    "Incorrect Key Format");
        }

        // After the match there are exactly four parts; substring(2) drops "0x" and each part is
        // parsed as hex into a long. For example, "0x0000000A" becomes 10.
        String[] keyArray = keyVal.split(",", 4);
        for (int i = 0; i < keyArray.length; i++) {
            key[i] = Long.parseLong(keyArray[i].substring(2), 16);
        }

        return key;
    }

    protected void challengeResponse(long[] key, byte[] auth)
            throws RI4ControllerException, InvalidKeyException,
            NoSuchAlgorithmException {
        // The steps run in a fixed order: read the challenge, build the HMAC input, compute the
        // digest, send it with SendResponse_2.
        int[] intArray = getChallengeFromDevice();
        byte[] response = prepareDataForHmac(intArray, auth);
        byte[] dataValue = calculateHmacSHA256(key, response);
        commands.runScript(0, "SendResponse_2", dataValue);
    }

    private byte[] intArrayToByteArray(int[] intArray) {
        // Each int becomes four little-endian bytes, so n ints yield 4n bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(intArray.length * 4);
        byteBuffer.order(LITTLE_ENDIAN);
        for (int num: intArray) {
            byteBuffer.putInt(num);
        }
        return byteBuffer.array();
    }

    private int[] getChallengeFromDevice() throws RI4ControllerException {
        int[] challengeFromDevice = new int[4];
        byte[] challengeFromDev;
        ByteBuffer challengeFromDeviceBuffer = ByteBuffer.allocate(4 * 4);
        challengeFromDeviceBuffer.order(LITTLE_ENDIAN);
        for (int i = 0; i < 4; i++) {
            // The challenge is read as four separate GetChallenge uploads of four bytes each,
            // taking one word from offset 0 of each upload.
            challengeFromDev = commands.runScriptWithUpload(0, "GetChallenge", 4, 0, 0);
            challengeFromDevice[i] = DataCreator.getIntFromByteArray(challengeFromDev, 0);
            challengeFromDeviceBuffer.putInt(challengeFromDevice[i]);
        }

        return challengeFromDevice;
    }

    private byte[] prepareDataForHmac(int[] challengeFromDevice, byte[] auth) {
        // The layout is the 16 challenge bytes followed by the auth bytes, so with a 4-byte DAL
        // the HMAC input is 20 bytes.
        ByteBuffer dataValueBuffer = ByteBuffer.allocate(4 * 4 + auth.length);
        dataValueBuffer.order(LITTLE_ENDIAN);

        dataValueBuffer.put(intArrayToByteArray(challengeFromDevice));
        dataValueBuffer.put(auth);
        return dataValueBuffer.array();
    }

    private byte[] calculateHmacSHA256(long[] key, byte[] dataValue) throws NoSuchAlgorithmException, InvalidKeyException {
        // The key buffer holds 16 bytes, so the four longToByte results must total at most 16
        // bytes or put throws. The buffer's order setting does not affect put(byte[]), so the byte
        // order comes from longToByte.
        ByteBuffer keyValues = ByteBuffer.allocate(4 * 4);
        keyValues.order(LITTLE_ENDIAN);
        for (int i = 0; i < 4; i++) {
            keyValues.put(DataCreator.longToByte(key[i]));
        }

        SecretKeySpec signingKey = new SecretKeySpec(keyValues.array(), "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(signingKey);
        return mac.doFinal(dataValue);
    }

    protected int getDALProperty(String property) {
        Properties properties = devInfo.getCustomProperties();
        // A missing property falls back to "DAL2". Matching is case-insensitive, and any
        // unrecognized value also maps to DAL2.
        String dalType = properties.getProperty(property, "DAL2");

        int cmd;
        switch (dalType.toUpperCase()) {
            case "DAL0":
                cmd = DAL0;
                break;
            case "DAL1":
                cmd = DAL1;
                break;
            case "DAL2":
            default:
                cmd = DAL2;
        }
        return cmd;
    }

    @Override
    public void reset() throws RI4ControllerException {
        // While live connecting, the whole reset is skipped, including the access-level check.
        if (controller.getBasicInfo().isLiveConnecting()) {
            logger.entering(CONFIG, "DebuggerEfc6450",
                    "Live Connect: reset is skipped");
        }
        else {
            logger.entering(CONFIG, "DebuggerDsuU2810", "reset");
            commands.runScript(0, "DebugReset");
            controller.getProgrammer().checkDebugAccessLevel();

            // The programmer is cast to ProgrammerDsuU2810, so any other programmer type throws
            // ClassCastException here.
            DebugAccess debugAccess = ((ProgrammerDsuU2810) controller.getProgrammer()).getDebugAccess();

            if (debugAccess == DebugAccess.Locked)  {
                Properties properties = devInfo.getCustomProperties();
                String hstBasedDalElevation = properties.getProperty("dohostbaseddalelevation");

                // Elevation is attempted only when the property equals "true" ignoring case; a
                // missing or other value throws DebugAccessLevelLocked.
                if ((hstBasedDalElevation == null) || (!hstBasedDalElevation.equalsIgnoreCase("True"))) {
                    throw new RI4ControllerException(RI4EnumExceptions.DebugAccessLevelLocked,
                            Errors.getString("FATAL_ERROR", "Debugger Access Locked"));
                }

                hostBasedDalElevation();
                // After elevation, EnterDebugMode is run again.
                commands.runScript(0, "EnterDebugMode");
            }
        }
        logger.exiting(CONFIG, "DebuggerDsuU2810", "reset/liveconnect");
    }

    @Override
    public void selectCPU() throws RI4ControllerException {
        logger.entering(CONFIG, "DebuggerDsuU2810", String.format("selectCPU, CPU = %s", devInfo.getDeviceName()));
        // When commands is null, no script runs and the method only logs.
        if (commands != null) {
            commands.runScript(0, "SelectCpu");
        }
        logger.exiting(CONFIG, "DebuggerDsuU2810", "selectCPU");
    }

    //--------------------- DAL elevation constants -----------------------------------------------
    protected static final int CMD_HOSTAUTH_DAL_ELEVATION_SUFFIX = 0x44424721;
    /**
     * Access levels 0 to 2, each fitting the 2-bit field that createDALValue gives each CPU.
     */
    protected static final int DAL0 = 0;
    protected static final int DAL1 = 1;
    protected static final int DAL2 = 2;
    protected static final int CPU0_POSITION = 0;
    protected static final int CPU1_POSITION = 2;
    /**
     * Override flags at bits 16 and 17, which createDALValue sets in every DAL value it builds.
     */
    protected static final int DAL_OVR0 = 0x10000;
    protected static final int DAL_OVR1 = 0x20000;
}

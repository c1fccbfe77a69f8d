/*
 * Drives a debug tool over two channels: a "side" channel for command headers, acks and results,
 * and a "data" channel for bulk transfers. Each scripted operation builds a 16-byte little-endian
 * header (type, sequence, byte count, transfer length) plus an optional payload, writes it on the
 * side channel and checks that the reply's first word equals an expected code. Data then moves on
 * the data channel in a background thread while the calling thread polls the tool's error status
 * and transfer count. A script-done header finally fetches the result. On a protocol failure a
 * recovery sequence aborts the script engine and flushes data, or sends a reset command, as
 * configured by system properties read once in the constructor.
 */
package com.microchip.mplab.libs.RI4ToolsController.comm;

import com.microchip.crownking.Pair;
import com.microchip.mplab.comm.MPLABCommCompletionInterface;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.RI4Logger;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommUsbInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ToolCommUsbInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RunTimeInfo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;
import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;

import java.util.Properties;
import java.util.logging.Level;


public class ICD4CommsUsb implements RI4ToolCommUsbInterface, CommUsbInterface, ExtendedCommUsbInterface {

    /**
     * Header type words for a script with no data phase, a script with a download on the data
     * channel, and a script with an upload. The last two have the top bit set, so as ints they are
     * negative and sign-extend when widened to long; createHeader writes only the low 32 bits, so
     * the header bytes are the same either way.
     */
    private static final int SCRIPT_NO_DATA = 0x100;
    private static final int SCRIPT_WITH_DOWNLOAD = 0xC0000101;
    private static final int SCRIPT_WITH_UPLOAD = 0x80000102;


    /**
     * Used only by getCurrentTransmissionCount to pull the count word out of a progress reply.
     */
    protected ByteDataClass helper = new ByteDataClass();
    /**
     * One-byte side-channel commands that are written raw, with no 16-byte header in front of
     * them.
     */
    protected static final byte COMMAND_PROGRESS = (byte) 0x84;
    protected static final byte COMMAND_ABORT_READ = (byte) 0x85;
    protected static final byte COMMAND_NUCLEAR_RESET = (byte) 0x86;
    protected static final byte COMMAND_DETACH = (byte) 0x87;
    /**
     * Header type words for short commands that are wrapped by createHeader and answered with at
     * least a header-sized reply.
     */
    protected static final int COMMAND_GET_STATUS_FROM_KEY  = 0x0105;
    protected static final int COMMAND_ABORT_SCRIPTING_ENGINE = 0x0107;
    protected static final int COMMAND_FLUSH_DATA_DOWNLOAD = 0x0110;
    protected static final int COMMAND_FLUSH_DATA_UPLOAD = 0x0111;

    /**
     * Keys sent as null-terminated strings to getStatusValueFromKey; the reply text is parsed as a
     * decimal number, or is the text NONE for the error-status key.
     */
    protected static final String KEY_COMMANDS_IN_PROGRESS = "Commands in progress";
    protected static final String KEY_COMMANDS_GET_HEAP = "Heap free";
    protected static final String KEY_COMMANDS_GET_COUNT = "Transfer Count";
    protected static final String KEY_COMMANDS_GET_ERROR_STATUS = "ERROR_STATUS_KEY";

    /**
     * Error status value that writeTransferBasic queries for once a data write has finished.
     */
    protected static final int ERROR_SCRIPT_BUFMGMT = 0x501;

    /**
     * Timeouts in milliseconds. GLOBAL_MAX_TIMEOUT is per instance and changed through
     * setGlobalTimeout; FAST_COMMAND_TIMEOUT and WAIT_FOR_NEXT_STATUS_QUERY may be raised by the
     * constructor.
     */
    protected int GLOBAL_MAX_TIMEOUT = Integer.MAX_VALUE;
    protected int FAST_COMMAND_TIMEOUT = 10 * 1000;
    protected int FAST_COMMAND_TIMEOUT_WRITE_DONE = 30 * 1000;
    /**
     * Length of one polling window in the transfer loops; the transfer count must have risen by
     * the end of each window or the transfer is abandoned.
     */
    protected static final int DATA_ENDPOINT_RX_TIMEOUT = 30 * 1000;
    protected int WAIT_FOR_NEXT_STATUS_QUERY = 2 * 1000;

    /**
     * Used to test whether a read or write length is a whole number of packets, e.g. 1024 is and
     * 1000 is not.
     */
    protected static final int PACKET_SIZE = 512;
    /**
     * Maximum bytes accepted in one side-channel reply: 1024 for acks and results, 16384 for the
     * raw-data reply of transferCommandwithPayloadAndReturnData.
     */
    protected static final int DEFAULT_RETURN_SIZE_SIDE_CHANNEL = 1024;
    protected static final int DEFAULT_RETURN_DATA_SIZE_OVER_SIDE_CHANNEL = 16384;
    /**
     * Every header is 16 bytes, and any reply shorter than this is rejected as having the wrong
     * length.
     */
    protected static final int HEADER_SIZE = 16;
    /**
     * RESULT and ACK share the value 13, so writeHeaderAndGetAck and writeHeaderAndGetResult
     * accept exactly the same replies; SCRDONE is the header type of the script-done command.
     */
    protected static final int RESULT = 13;
    protected static final int ACK = 13;
    protected static final int SCRDONE = 259;

    /**
     * Cache for inWindows. It is static, so the first instance to call inWindows fixes the answer
     * for all instances.
     */
    protected static Boolean windows = null;
    /**
     * Byte offset of the bcount word inside a header, after the 4-byte type and 4-byte sequence
     * words.
     */
    protected static final int BCOUNT_INDEX = 8;

    protected static final RI4Logger logger = RI4Logger.getInstance();
    protected RI4ComInterface com;
    protected RunTimeInfo runTimeInfo;
    /**
     * State for the non-blocking reads. It is stored on the instance so that the completion
     * objects, which run later, can see which job and callback the receive belongs to.
     */
    protected int outstandingJobNumber;
    protected DebuggerCallBack callBack;
    protected int expectedCallBackLength;
    /**
     * Shared receive buffer for transferNonBlocking; CompletionForTransfer parses it in place, so
     * a second non-blocking transfer reuses the same array.
     */
    protected byte[] transferResponse = new byte[DEFAULT_RETURN_SIZE_SIDE_CHANNEL];
    /**
     * When true, getJobNumber returns -1, so every header carries a sequence word of 0xFFFFFFFF
     * instead of the job number.
     */
    protected boolean testMode;
    /**
     * System property names read only in the constructor; changing the properties later has no
     * effect on an existing instance.
     */
    protected static final String PROP_USE_GLOBAL_TIMEOUT = "ri4_use_global_timeout";
    protected static final String PROP_AVOID_RECOVERY = "ri4_avoid_recovery";
    protected static final String PROP_AVOID_COUNT_CHECKING = "ri4_avoid_count_checking";
    protected static final String PROP_DO_NUCLEAR_RESET_RECOVERY = "ri4_do_nuclear_reset_recovery";
    private static final int MAX_VARIABLE_LENGTH_DATA_READ_BYTES = 16384;
    protected static final String PROP_FIRMWARE_DOWNLOAD_IN_SINGLE_CHUNK = "firmware_download_in_single_chunk";
    /**
     * Behaviour switches set in the constructor. useCustomTimeout and customTimeoutValue are
     * changed by setCustomTimeout and clearCustomTimeout, and useGETSTAT starts false with no
     * setter in this class.
     */
    protected boolean useNuclearResetRecovery;
    protected boolean useCustomTimeout = false;
    protected boolean useGlobalTimeout = false;
    protected int customTimeoutValue = GLOBAL_MAX_TIMEOUT;
    protected boolean recover;
    protected boolean useCountChecking;
    private boolean useGETSTAT = false;



    /**
     * Reads the system properties once. For the string-valued switches, only the text true, in any
     * letter case, turns the switch on; an absent or different value keeps the default.
     */
    public ICD4CommsUsb(RI4ComInterface com) {
        logger.entering(Level.FINER, "ToolCommsUsb", "ToolCommsUsb");
        this.com = com;
        Properties properties = System.getProperties();
        if (properties.containsKey(PROP_USE_GLOBAL_TIMEOUT)) {
            String val = properties.getProperty(PROP_USE_GLOBAL_TIMEOUT);
            if (val.equalsIgnoreCase("true")) {
                useGlobalTimeout = true;
                logger.log(Level.FINER, "Will use global time out");
            }
        }


        // Boolean.getBoolean looks up the system property with this name and is true only for the
        // text true. It raises the fast-command timeout from 10 s to 20 s and the status-poll
        // interval from 2 s to 6 s.
        if (Boolean.getBoolean(PROP_FIRMWARE_DOWNLOAD_IN_SINGLE_CHUNK)) {
            FAST_COMMAND_TIMEOUT = 20 * 1000;
            WAIT_FOR_NEXT_STATUS_QUERY = 6 * 1000;
        }
        // Recovery is on by default and can only be turned off by ri4_avoid_recovery.
        recover = true;
        if (properties.containsKey(PROP_AVOID_RECOVERY)) {
            String val = properties.getProperty(PROP_AVOID_RECOVERY);
            if (val.equalsIgnoreCase("true")) {
                recover = false;
                logger.log(Level.FINER, "Will NOT try to recover");
            }
        }
        // Count checking is on by default, so every transfer loop iteration must see the tool's
        // transfer count rise.
        useCountChecking = true;
        if (properties.containsKey(PROP_AVOID_COUNT_CHECKING)) {
            String val = properties.getProperty(PROP_AVOID_COUNT_CHECKING);
            if (val.equalsIgnoreCase("true")) {
                useCountChecking = false;
                logger.log(Level.FINER, "Will NOT issue count checking (0x84)");
            }
        }
        // By default recovery aborts the script engine and flushes data; this property makes
        // recovery go straight to the reset command.
        useNuclearResetRecovery = false;
        if (properties.containsKey(PROP_DO_NUCLEAR_RESET_RECOVERY)) {
            String val = properties.getProperty(PROP_DO_NUCLEAR_RESET_RECOVERY);
            if (val.equalsIgnoreCase("true")) {
                useNuclearResetRecovery = true;
                logger.log(Level.FINER, "Will use nuclear reset to recover instead of killing script engine");
            }
        }
        logger.exiting(Level.FINER, "ToolCommsUsb", "ToolCommsUsb");
    }

    /**
     * Returns a fixed 1024, the same number as DEFAULT_RETURN_SIZE_SIDE_CHANNEL, independent of
     * PACKET_SIZE.
     */
    public static int getMaxCommPacketSize() {
        return 1024;
    }

    private boolean isTestMode() {
        return testMode;
    }

    private void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    @Override
    public int getGlobalTimeout() {
        return GLOBAL_MAX_TIMEOUT;
    }

    /**
     * Changes the timeout used by every later call that passes GLOBAL_MAX_TIMEOUT, including the
     * override enabled by ri4_use_global_timeout. It does not change customTimeoutValue, which
     * copied the global value at construction.
     */
    @Override
    public void setGlobalTimeout(int msecs) {
        GLOBAL_MAX_TIMEOUT = msecs;
    }

    /**
     * Returns the job number widened to long, or -1 in test mode; createHeader then writes -1 as
     * four 0xFF bytes.
     */
    private long getJobNumber(int jobNumber) {
        long res = -1;
        if (!isTestMode()) {
            res = jobNumber;
        }
        return res;
    }

    private int getIntFromByteArray(byte[] bytes) {
        return getIntFromByteArray(bytes, 0);
    }

    /**
     * Assembles a little-endian 32-bit int from four bytes starting at index; bytes 0D 00 00 00
     * give 13. It needs index+3 to be inside the array, otherwise it throws
     * ArrayIndexOutOfBoundsException.
     */
    private int getIntFromByteArray(byte[] bytes, int index) {
        int c = 0;
        c |= (bytes[index] & 0xFF) << 0;
        c |= (bytes[index + 1] & 0xFF) << 8;
        c |= (bytes[index + 2] & 0xFF) << 16;
        c |= (bytes[index + 3] & 0xFF) << 24;
        return c;
    }

    /**
     * Builds the 16-byte header followed by the payload, each field low byte first. Bytes 0-3 are
     * the type, 4-7 the sequence, 8-11 bcount (header plus payload size) and 12-15 the
     * data-channel transfer length. For a 4-byte payload and a 512-byte transfer, bcount is 20 (14
     * 00 00 00) and the last word is 00 02 00 00; the returned array is 20 bytes long. A null
     * payload gives a bare 16-byte header with bcount 16.
     */
    private byte[] createHeader(int jobNumber, long type, byte[] commandPayload, long transferLength) {
        long seq = getJobNumber(jobNumber);
        int payLoadSize = commandPayload == null ? 0 : commandPayload.length;
        long bcount = payLoadSize + HEADER_SIZE;
        long ocount = transferLength;

        byte[] header = new byte[HEADER_SIZE + payLoadSize];

        header[0] = (byte) (type & 0xFF);
        header[1] = (byte) ((type >>> 8) & 0xFF);
        header[2] = (byte) ((type >>> 16) & 0xFF);
        header[3] = (byte) ((type >>> 24) & 0xFF);

        header[4] = (byte) (seq & 0xFF);
        header[5] = (byte) ((seq >>> 8) & 0xFF);
        header[6] = (byte) ((seq >>> 16) & 0xFF);
        header[7] = (byte) ((seq >>> 24) & 0xFF);

        header[8] = (byte) (bcount & 0xFF);
        header[9] = (byte) ((bcount >>> 8) & 0xFF);
        header[10] = (byte) ((bcount >>> 16) & 0xFF);
        header[11] = (byte) ((bcount >>> 24) & 0xFF);

        header[12] = (byte) (ocount & 0xFF);
        header[13] = (byte) ((ocount >>> 8) & 0xFF);
        header[14] = (byte) ((ocount >>> 16) & 0xFF);
        header[15] = (byte) ((ocount >>> 24) & 0xFF);

        if (payLoadSize != 0) {
            System.arraycopy(commandPayload, 0, header, HEADER_SIZE, commandPayload.length);
        }
        return header;
    }


    /**
     * Sends the raw one-byte progress command with no header and returns the reply unparsed, using
     * the global timeout. The jobNumber argument is not used.
     */
    public byte[] getStatus(int jobNumber) throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", "getStatus");
        byte[] commandProgress = new byte[]{COMMAND_PROGRESS};
        writeSideChannel(commandProgress);
        byte[] retval = readSideChannel(DEFAULT_RETURN_SIZE_SIDE_CHANNEL);
        logger.exiting(Level.FINER, "ToolCommUsb", "getStatus");
        return retval;
    }

    /**
     * Wraps a single command byte in an array, so the tool receives it with no header; the reply
     * must still be at least HEADER_SIZE bytes.
     */
    private byte[] sendShortCommand(int jobNumber, byte command) throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", String.format("sendShortCommand, byte command = 0x%x", command));
        byte[] commandArray = new byte[]{command};
        byte[] res = sendShortCommand(jobNumber, commandArray);
        logger.exiting(Level.FINER, "ToolCommUsb", String.format("sendShortCommand, len = 0x%x", res.length));
        return res;
    }

    /**
     * Sends a header with the key as a null-terminated payload and returns the text that follows
     * the 16-byte reply header, up to the first zero byte. A reply whose first byte after the
     * header is zero yields the empty string. A reply without any zero byte is a protocol failure.
     * Each reply byte is cast straight to char, with no character decoding.
     */
    @Override
    public String getStatusValueFromKey(String key) throws RI4ControllerException  {
        logger.entering(Level.FINER, "ToolCommUsb", "getStatusValueFromKey: " + key);
        String res = null;
        byte[] keyAsCString = new byte[key.length() + 1];
        keyAsCString[keyAsCString.length - 1] = 0;
        System.arraycopy(key.getBytes(), 0, keyAsCString, 0, key.length());

        byte[] header = createHeader(0,COMMAND_GET_STATUS_FROM_KEY, keyAsCString, 0);
        writeSideChannel(header, FAST_COMMAND_TIMEOUT);
        byte[] buf = readSideChannel(DEFAULT_RETURN_SIZE_SIDE_CHANNEL, FAST_COMMAND_TIMEOUT);
        if (buf.length < HEADER_SIZE) {
            logger.logWithQueue(Level.SEVERE, String.format("failed, ack.length = 0x%x, min 0x%x", buf.length, HEADER_SIZE));
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelAckHasWrongLength);
        }
        boolean ok = false;
        StringBuilder sb = new StringBuilder();
        // The scan starts after the header and stops at the terminator; reaching the end of the
        // buffer without a terminator leaves ok false.
        for (int i = HEADER_SIZE; i < buf.length; i++) {
            if (buf[i] == 0) {
                ok = true;
                break;
            }
            sb.append((char)buf[i]);
        }
        if (ok) {
            res = sb.toString();
            logger.exiting(Level.FINER, "ToolCommUsb", "getStatusValueFromKey: " + res);
            return res;
        }
        logger.logWithQueue(Level.SEVERE, "not null terminated");
        throw new RI4ControllerException(RI4EnumExceptions.FatalError, Errors.getString("PROTOCOL_FAILURE","In getStatusValueFromKey, key = "+key, "non-null terminated response"));
    }

     /**
      * Parses the tool's decimal text for the number of commands in progress; non-numeric text
      * becomes a FatalError.
      */
     private int getNumberOfCommandsInProgress() throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", "getNumberOfCommandsInProgress");
        String n = getStatusValueFromKey(KEY_COMMANDS_IN_PROGRESS);
        int res = 0;
        try {
                res = Integer.parseInt(n);
        }
        catch (NumberFormatException ex) {
                logger.logWithQueue(Level.SEVERE, "badly formatted number = "+n);
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, Errors.getString("PROTOCOL_FAILURE","In getNumberOfCommandsInProgress, invalid number", "n"));
        }
        logger.exiting(Level.FINER, "ToolCommUsb", "getNumberOfCommandsInProgress, n = "+n);
        return res;
    }

    /**
     * Same parsing as getNumberOfCommandsInProgress, for the free heap value.
     */
    private int getHeap() throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", "getHeap");
        String n = getStatusValueFromKey(KEY_COMMANDS_GET_HEAP);
        int res = 0;
        try {
                res = Integer.parseInt(n);
        }
        catch (NumberFormatException ex) {
                logger.logWithQueue(Level.SEVERE, "badly formatted number = "+n);
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, Errors.getString("PROTOCOL_FAILURE","In getHeap, invalid number", "n"));
        }
        logger.exiting(Level.FINER, "ToolCommUsb", "getHeap, n = "+n);
        return res;
    }

    /**
     * The text NONE maps to 0, meaning no error; any other reply must be a decimal number, and a
     * nonzero result is treated by the transfer loops as a failed transfer.
     */
    private int getErrorStatus() throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", "getErrorStatus");
        String n = getStatusValueFromKey(KEY_COMMANDS_GET_ERROR_STATUS);
        int res = 0;
        if (!n.equals("NONE")) {
            try {
                    res = Integer.parseInt(n);
            }
            catch (NumberFormatException ex) {
                    logger.logWithQueue(Level.SEVERE, "badly formatted number = "+n);
                    throw new RI4ControllerException(RI4EnumExceptions.FatalError, Errors.getString("PROTOCOL_FAILURE","In getErrorStatus, invalid number or response =", n));
            }
        }
        logger.exiting(Level.FINER, "ToolCommUsb", "getErrorStatus, n = "+n);
        return res;
    }

    /**
     * Builds a bare header with no payload and a transfer length of 0, then sends it through the
     * byte-array overload.
     */
    private byte[] sendShortCommand(int jobNumber, int command) throws RI4ControllerException {
       logger.entering(Level.FINER, "ToolCommUsb", String.format("sendShortCommand, int command = 0x%x", command));
       byte[] header = createHeader(jobNumber, command, null, 0);
       byte[] res = sendShortCommand(jobNumber, header);
       logger.exiting(Level.FINER, "ToolCommUsb", String.format("sendShortCommand, len = 0x%x", res.length));
       return res;
    }

    /**
     * Writes the given bytes and reads one side-channel reply, both with the fast timeout. Only
     * the reply length is checked; the reply code and status are left to the caller.
     */
    private byte[] sendShortCommand(int jobNumber, byte[] commandArray) throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", String.format("sendShortCommand, command[0] = 0x%x, ...+", commandArray[0]));
        writeSideChannel(commandArray, FAST_COMMAND_TIMEOUT);
        byte[] buf = readSideChannel(DEFAULT_RETURN_SIZE_SIDE_CHANNEL, FAST_COMMAND_TIMEOUT);
        if (buf.length < HEADER_SIZE) {
            logger.logWithQueue(Level.SEVERE, String.format("ToolCommsUsb::sendShortCommand, ack.length = 0x%x, min 0x%x", buf.length, HEADER_SIZE));
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelAckHasWrongLength);
        }
        logger.exiting(Level.FINER, "ToolCommUsb", String.format("sendShortCommand, len = 0x%x", buf.length));
        return buf;
    }

    /**
     * Gets how many bytes the tool has moved for the current script. Since useGETSTAT stays false,
     * the raw progress command is sent and the count is read from offset 12 of its reply, the
     * position of the header's transfer-length word. Any failure, including bad number text on the
     * status-key path, is caught by the outer catch, which runs recovery for a scriptless state
     * and then throws ProtocolError.
     */
    private int getCurrentTransmissionCount(int jobNumber) throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", "getCurrentTransmissionCount");
        int res = 0;
        try {
            if (useGETSTAT) {
                String n = getStatusValueFromKey(KEY_COMMANDS_GET_COUNT);
                try {
                    res = Integer.parseInt(n);
                }
                catch (NumberFormatException ex) {
                    logger.logWithQueue(Level.SEVERE, "badly formatted number = " + n);
                    throw new RI4ControllerException(RI4EnumExceptions.FatalError, Errors.getString("PROTOCOL_FAILURE","In getCurrentTransmissionCount, invalid number", "n"));
                }
            }
            else {
                byte[] status = sendShortCommand(jobNumber, COMMAND_PROGRESS);
                res = helper.ExtractIntFromBuffer(status, 12, true);
            }
        }
        catch (RI4ControllerException ex) {
            logger.logWithQueue(Level.SEVERE, "Could not get current transmission count.");
            recoverFromProtocolError(RecoveryType.NO_SCRIPT);
            logger.logWithQueue(Level.SEVERE, "getCurrentTransmissionCount: exception after get tx count" + ex.getMessage());
            throw new RI4ControllerException(RI4EnumExceptions.ProtocolError,Errors.getString("PROTOCOL_FAILURE","In getCurrentTransmissionCount", "Recovered"));
        }
        logger.exiting(Level.FINER, "ToolCommUsb", String.format("getCurrentTransmissionCount, count = 0x%x", res));
        return res;
    }

    /**
     * Validates a side-channel ack. The reply must be at least 16 bytes and bcount may not exceed
     * what was received. bcount 16 means the ack has no status and counts as success. Otherwise
     * bcount must reach 20 so that the status word at offset 16 exists, and that status must be 0.
     * For example, bcount 20 with status bytes 00 00 00 00 passes, while status 05 00 00 00 throws
     * SideChannelUnexpectedResult.
     */
    private void handleAck(byte[] ack) throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", "handleAck");
        
        if (ack.length < HEADER_SIZE) {
            logger.logWithQueue(Level.SEVERE, String.format("ToolCommsUsb::handleAck, ack.length = 0x%x, min 0x%x", ack.length, HEADER_SIZE));
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelAckHasWrongLength);
        }
        int bcount = getIntFromByteArray(ack, BCOUNT_INDEX);
        if (bcount > ack.length) {
            logger.logWithQueue(Level.SEVERE, String.format("ToolCommsUsb::bcount is too large. bcount = 0x%x, max 0x%x", bcount, ack.length));
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelAckHasWrongLength);
        }
        if (bcount == HEADER_SIZE) {
            logger.exiting(Level.FINER, "ToolCommUsb", "handleAck, no status. Assume OK");
            return;
        }

        final int STATUS_INDEX = 16;
        if (bcount < (STATUS_INDEX + 4)) {
            logger.logWithQueue(Level.SEVERE, String.format("ToolCommsUsb::bcount is too small. bcount = 0x%x, min 0x%x", bcount, STATUS_INDEX + 4));
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelAckHasWrongLength);
        }
        int status = getIntFromByteArray(ack, STATUS_INDEX);
        if (status != 0) {
            logger.logWithQueue(Level.SEVERE, String.format("ToolCommsUsb::handleAck, got status of 0x%x", status));
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelUnexpectedResult,Errors.getString("PROTOCOL_FAILURE","In write "+Errors.getString("EXPECTED") + " 0",Errors.getString("RECEIVED") + " " + String.format("0x%x",status)));
        }
        logger.exiting(Level.FINER, "ToolCommUsb", "handleAck");
    }

    /**
     * Turns a script reply into a CommandResult. bcount 16 gives status 0 with no data. Otherwise
     * the status sits at offset 16, a data length at 20 and the data from 24. A reply with bcount
     * 28, status 0 and length 4 yields status 0 with a 4-byte array. A data length of 0 gives null
     * data.
     */
    private CommandResult handleResult(byte[] response) throws RI4ControllerException {
        if (response.length < HEADER_SIZE) {
            logger.logWithQueue(Level.SEVERE, String.format("ToolCommsUsb::handleResult, response.length < HEADER_SIZE, 0x%x <n 0x%x", response.length, HEADER_SIZE));
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelAckHasWrongLength);
        }

        int bcount = getIntFromByteArray(response, BCOUNT_INDEX);
        if (bcount > response.length) {
            logger.logWithQueue(Level.SEVERE, String.format("ToolCommsUsb::handleResult, bcount too large. bcound = 0x%x, max 0x%x", bcount, response.length));
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelAckHasWrongLength);
        }

        if (bcount == HEADER_SIZE) {
            return new CommandResult(0, null);
        }

        final int STATUS_INDEX = 16;
        final int STATUS_LEN_INDEX = 20;
        final int DATA_INDEX = 24;
        if (bcount < DATA_INDEX) {
            logger.logWithQueue(Level.SEVERE, String.format("ToolCommsUsb::handleResult, bcount too small. bcound = 0x%x, min 0x%x", bcount, DATA_INDEX));
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelAckHasWrongLength);
        }
        int status = getIntFromByteArray(response, STATUS_INDEX);
        int statusLength = getIntFromByteArray(response, STATUS_LEN_INDEX);
        byte[] res = null;
        // The data length is not compared with bcount; System.arraycopy throws
        // IndexOutOfBoundsException if 24 plus the length runs past the end of the reply.
        if (statusLength != 0) {
            res = new byte[statusLength];
            System.arraycopy(response, DATA_INDEX, res, 0, statusLength);
        }
        return new CommandResult(status, res);
    }

    /**
     * Tells recoverFromProtocolError which flush, if any, to send after aborting the script
     * engine: none for NO_SCRIPT and SCRIPT_NO_DATA, upload flush for SCRIPT_UPLOAD, download
     * flush for SCRIPT_DOWNLOAD.
     */
    enum RecoveryType{
        NO_SCRIPT,
        SCRIPT_NO_DATA,
        SCRIPT_UPLOAD,
        SCRIPT_DOWNLOAD,
    }


    /**
     * Runs one blocking data-channel read on its own thread so that readTransfer can poll the tool
     * while the read is pending. ok and readHere are read by readTransfer only after the thread
     * has been seen as finished; detecting the end through isAlive or join makes the thread's
     * writes visible. ok is set true at the start and cleared on a short read or an exception.
     */
    class DataReader implements Runnable {
        private byte[] readHere;
        private boolean ok;
        private boolean varLen;
        public boolean isOk() {
            return ok;
        }

        public DataReader(byte[] readHere) {
            this(readHere, false);
        }

        public DataReader(byte[] readHere, boolean variableReadLength) {
            this.readHere = readHere;
            ok = false;
            this.varLen = variableReadLength;
        }

        @Override
        public void run() {
            ok = true;
            try {
                logger.log(Level.FINER, String.format("ToolCommUsb::DataReader::run, about to read 0x%x bytes", readHere.length));
                // Reads with the global timeout, so this thread may block far longer than one
                // polling window; readTransfer calls abortReader to cancel it.
                byte[] transferData = readDataChannel(readHere.length);
                // A fixed-length read must return exactly the buffer size. A variable-length read
                // accepts any count up to the buffer size.
                if (!varLen && transferData.length != readHere.length) {
                    logger.logWithQueue(Level.SEVERE, String.format("ToolCommUsb::DataReader::run, failed. Expected 0x%x, Got 0x%x,", readHere.length, transferData.length));
                    ok = false;
                }
                else {
                    if (varLen) {
                        // Swaps in an exact-size array, so a variable-length read of 100 bytes
                        // into a 16384-byte buffer yields a 100-byte result.
                        readHere = new byte[transferData.length];
                    }
                    System.arraycopy(transferData, 0, readHere, 0, transferData.length);
                    logger.log(Level.FINER, "ToolCommUsb::DataReader::run, done reading" + (varLen ? String.format("varLen set. 0x%x received", transferData.length):"") );
                }
            }
            catch (RI4ControllerException ex) {
                logger.logWithQueue(Level.SEVERE, String.format("ToolCommUsb::DataReader::run, fatal RI4ControllerException: {%s}", ex.getMessage()));
                ok = false;
            }
        }
    }

    /**
     * Passing this as the transfer length makes readTransfer accept a reply of any size up to
     * MAX_VARIABLE_LENGTH_DATA_READ_BYTES.
     */
    public static final int VARIABLE_LENGTH_DATA_READ = -1;

    /**
     * Runs an upload script. It sends the header and checks the ack, reads the data on a
     * DataReader thread while polling error status and the transfer count, then sends script-done
     * and parses the result. It returns the result together with the received bytes, or null bytes
     * when the length is 0. Every failure runs recovery before it throws, so the tool should be
     * back in a scriptless state.
     */
    @Override
    public Pair<CommandResult,byte[]> readTransfer(byte[] commandPayload, int transferDataLength) throws RI4ControllerException {
        logger.enteringWithQueue(Level.FINER, "ToolCommUsb", String.format("readTransfer, sideData is 0x%x bytes long, transferDataLength is 0x%x bytes long", (commandPayload == null ? 0: commandPayload.length), transferDataLength));
        int jobNumber = 0;
        long type = SCRIPT_WITH_UPLOAD;
        boolean isVarLen = false;
        // With -1 the header announces 16384 bytes, and the reader returns only as many bytes as
        // actually arrive.
        if (transferDataLength ==  VARIABLE_LENGTH_DATA_READ) {
            transferDataLength = MAX_VARIABLE_LENGTH_DATA_READ_BYTES;
            isVarLen = true;
        }
        byte[] header = createHeader(jobNumber, type, commandPayload, transferDataLength);

        // A failed or rejected ack means no data phase has started, so recovery only needs to
        // abort the script engine.
        try {
            byte[] ack = writeHeaderAndGetAck(header, FAST_COMMAND_TIMEOUT);
            handleAck(ack);
        }
        catch (RI4ControllerException ex) {
            logger.logWithQueue(Level.SEVERE, "readTransfer: exception after writeHeaderAndGetAck " + ex.getMessage());
            recoverFromProtocolError(RecoveryType.NO_SCRIPT);
            logger.logWithQueue(Level.SEVERE, "readTransfer: after recoverFromProtocolError");
            throw new RI4ControllerException(RI4EnumExceptions.ProtocolError,Errors.getString("PROTOCOL_FAILURE","In readTransfer 1", "Recovered"));
        }
        
        byte[] rxData = new byte[transferDataLength];
        int currentCount = 0;
        // A zero length skips the data phase entirely and goes straight to script-done.
        if (transferDataLength != 0) {
            DataReader dr = new DataReader(rxData, isVarLen);
            Thread rx = new Thread(dr);
            rx.start();
            int lastCount = 0;
            int loopCounter = 0;

            boolean done = false;
            // Each outer pass waits one polling window for the reader, then, unless the reader has
            // finished, requires the transfer count to have risen since the previous pass. A
            // transfer may therefore run for any length of time as long as it progresses in every
            // window.
            while (!done) {
                loopCounter++;
                try {
                    logger.log(Level.FINEST, "before start of rx timeout");
                    long startOfTxTimeout = System.currentTimeMillis();
                    // join returns early once the reader ends. With a 2 s poll, a 30 s window
                    // holds about fifteen joins, each followed by an error-status query while the
                    // reader is still running.
                    while (rx.isAlive() && (System.currentTimeMillis() - startOfTxTimeout) <= DATA_ENDPOINT_RX_TIMEOUT) {
                        rx.join(WAIT_FOR_NEXT_STATUS_QUERY );
                        // the error status is not polled for these two script types
                        if (rx.isAlive() && type != -1073741564L && type != -1073741308L){
                            int error_status = getErrorStatus();
                            if (error_status != 0) {
                                logger.logWithQueue(Level.SEVERE, "fatal: rx is dead");
                                // The pending data-channel receive is cancelled before recovery so
                                // that the reader thread is not left blocked on the channel.
                                abortReader(rx);
                                recoverFromProtocolError(RecoveryType.SCRIPT_UPLOAD);
                                  throw new RI4ControllerException(RI4EnumExceptions.CouldNotReceive);
                            }
                        }
                    }
                    logger.log(Level.FINEST, "after rx timed out without error or rx succeeded");

                    if (!rx.isAlive()) {
                        logger.log(Level.FINEST, "rx is done");
                        done = true;
                        // continue goes back to the while test, which now fails because done is
                        // true, so no count check is made after a finished read.
                        if (dr.isOk()) {
                            if (isVarLen){
                                // For a variable-length read the reader replaced its buffer, so
                                // the trimmed array has to be taken from it rather than from the
                                // original.
                                rxData = dr.readHere;
                            }
                            logger.log(Level.FINEST, "rx is ok");
                            continue;
                        }
                        else {
                            logger.logWithQueue(Level.SEVERE, "fatal: rx is dead");
                            recoverFromProtocolError(RecoveryType.SCRIPT_UPLOAD);
                                  throw new RI4ControllerException(RI4EnumExceptions.CouldNotReceive);
                        }
                    }
                }
                catch (InterruptedException ex) {
                    logger.logWithQueue(Level.SEVERE, "fatal: rx was interrupted");
                    abortReader(rx);
                    recoverFromProtocolError(RecoveryType.SCRIPT_UPLOAD);
                    throw new RI4ControllerException(RI4EnumExceptions.CouldNotReceive);
                }
                // Example: the first pass reads a count of 4096 against 0 and records it; if the
                // next pass also reads 4096, the read is aborted. getCurrentTransmissionCount runs
                // its own recovery if the query itself fails.
                if (useCountChecking) {
                    currentCount = getCurrentTransmissionCount(jobNumber);
                    if (currentCount > lastCount ) {
                        logger.log(Level.FINER, String.format("loopCount %d) lastCount = %d, currentCount = %d\n",loopCounter, lastCount, currentCount));
                        lastCount = currentCount;
                    }
                    else {
                        logger.logWithQueue(Level.SEVERE, "       fatal: rx did not increment");
                        abortReader(rx);
                        logger.log(Level.FINER, String.format("loopCount %d) lastCount = %d, currentCount = %d\n",loopCounter, lastCount, currentCount));
                        recoverFromProtocolError(RecoveryType.SCRIPT_UPLOAD);
                        throw new RI4ControllerException(RI4EnumExceptions.CouldNotReceive);
                    }
                }
                else {
                    logger.log(Level.FINER,"User requested no counts");
                }
            }
        }
        else {
            logger.logWithQueue(Level.WARNING, "transferLength is 0");
        }
        CommandResult cr = null;
        byte[] response;
        // A failure here happens after the data phase, so recovery aborts the script engine
        // without a flush.
        try  {
            response = sendScriptDone(jobNumber, FAST_COMMAND_TIMEOUT);
            cr = handleResult(response);
            // A zero-length transfer returns null data instead of the empty array allocated above.
            rxData = transferDataLength == 0 ? null : rxData;
        }
        catch (RI4ControllerException ex) {
            logger.logWithQueue(Level.SEVERE, "readTransfer: exception after sendScriptDone " + ex.getMessage());
            recoverFromProtocolError(RecoveryType.NO_SCRIPT);
            logger.logWithQueue(Level.SEVERE, "readTransfer: after sendScriptDone");
            throw new RI4ControllerException(RI4EnumExceptions.ProtocolError,Errors.getString("PROTOCOL_FAILURE","In readTransfer 2", "Recovered"));
        }
        Pair<CommandResult,byte[]> res = new Pair(cr, rxData);
        logger.exitingWithQueue(Level.FINER, "ToolCommUsb", String.format("readTransfer,  cr.status = 0x%x", cr.getStatus()));
        return res;
    }

    /**
     * Writes the one-byte reset command on the side channel with no header and reads no reply; it
     * is the last step of recovery.
     */
    private void nuclearOption() throws RI4ControllerException {
        logger.enteringWithQueue(Level.SEVERE, "ToolCommUsb", "nuclearOption");
        byte[] command = new byte[]{COMMAND_NUCLEAR_RESET};
        write(RI4ComInterface.ComChannel.side, command, FAST_COMMAND_TIMEOUT);
        logger.exitingWithQueue(Level.SEVERE, "ToolCommUsb", "nuclearOption");
    }

    /**
     * Writes the one-byte detach command on the side channel and reads no reply.
     */
    private void detach() throws RI4ControllerException {
        logger.enteringWithQueue(Level.SEVERE, "ToolCommUsb", "detach");
        byte[] command = new byte[]{COMMAND_DETACH};
        write(RI4ComInterface.ComChannel.side, command, FAST_COMMAND_TIMEOUT);
        logger.exitingWithQueue(Level.SEVERE, "ToolCommUsb", "detach");
    }

    /**
     * Asks the communication layer to cancel the pending transfer on the data channel.
     */
    private void abortTx() throws RI4ControllerException {
        logger.enteringWithQueue(Level.SEVERE, "ToolCommUsb", "abortTx");
        com.AbortTx(RI4ComInterface.ComChannel.data);
        logger.exitingWithQueue(Level.SEVERE, "ToolCommUsb", "abortTx");
    }

    /**
     * Cancels only while the reader thread is still alive. A failure to cancel is logged and
     * swallowed, so the recovery that follows still runs.
     */
    private void abortReader(Thread rx) {
        if (rx.isAlive()) {
            try {
                abortTx();
            }
            catch (RI4ControllerException ex) {
                logger.logWithQueue(Level.SEVERE, "abortReader: abortTx failed " + ex.getMessage());
            }
        }
    }


    /**
     * Writes a single zero byte on the data channel with the fast timeout.
     */
    private void sendShortPacket() throws RI4ControllerException {
        logger.enteringWithQueue(Level.SEVERE, "ToolCommUsb", "sendShortPacket");
        byte[] command = new byte[]{(byte) 0};
        write(RI4ComInterface.ComChannel.data, command, FAST_COMMAND_TIMEOUT);
        logger.exitingWithQueue(Level.SEVERE, "ToolCommUsb", "sendShortPacket");
    }



    /**
     * Sends the abort-scripting-engine header and checks only that the reply is header-sized.
     */
    private void killScriptEngine() throws RI4ControllerException {
        logger.enteringWithQueue(Level.SEVERE, "ToolCommUsb", "killScriptEngine");
        int jobNumber = 0;
        sendShortCommand(jobNumber, COMMAND_ABORT_SCRIPTING_ENGINE);
        logger.exitingWithQueue(Level.SEVERE, "ToolCommUsb", "killScriptEngine");
    }



    /**
     * Restores the tool after a protocol error, unless recovery is turned off, in which case
     * nothing is sent. Without the reset property it aborts the script engine and then sends the
     * flush that matches the type. Any step that throws skips the remaining steps and escalates to
     * the reset command. For example, SCRIPT_UPLOAD with a successful abort but a failed upload
     * flush ends in a reset. Exceptions from the reset itself are not caught and reach the caller.
     */
    private void recoverFromProtocolError(RecoveryType type) throws RI4ControllerException {

        logger.enteringWithQueue(Level.SEVERE, "ToolCommUsb", "recoverFromProtocolError, type = "+type.toString());

        boolean sendFlushDataUpload = false;
        boolean sendFlushDataDownload = false;
        boolean sendAbortScriptEngine = false;
        boolean sendNuclearOption = false;

        if (recover) {
        // With the reset property set, the abort and flush steps are skipped and the reset command
        // is the only thing sent.
        if (useNuclearResetRecovery) {
            sendNuclearOption = true;
        }
        else {
            switch(type) {
                case NO_SCRIPT:
                case SCRIPT_NO_DATA:
                        sendAbortScriptEngine = true;
                        break;
                case SCRIPT_DOWNLOAD:
                        sendAbortScriptEngine = true;
                        sendFlushDataDownload = true;
                        break;
                case SCRIPT_UPLOAD:
                        sendAbortScriptEngine = true;
                        sendFlushDataUpload = true;
                        break;
                    default:
            }
        }



        if (!sendNuclearOption) {
            if (sendAbortScriptEngine) {
                {
                    logger.logWithQueue(Level.SEVERE, "Send Abort Script Engine Command");
                    try {
                        killScriptEngine();
                        logger.logWithQueue(Level.SEVERE, "Successfully Sent Abort Script EngineCommand");
                    }
                    catch (RI4ControllerException ex) {
                        logger.logWithQueue(Level.SEVERE, "Failed sending Abort Script Engine Command. Set nuclear option = true");
                        sendNuclearOption = true;
                    }
                }
            }
            // The flushes are skipped once escalation has been chosen, because the reset command
            // replaces them.
            if (!sendNuclearOption && (sendFlushDataUpload)) {
                logger.logWithQueue(Level.SEVERE, "Send flush data upload Command");
                try {
                    sendShortCommand(0, COMMAND_FLUSH_DATA_UPLOAD);
                    logger.logWithQueue(Level.SEVERE, "Successfully Sent flush data upload Command");
                }
                catch (RI4ControllerException ex) {
                    logger.logWithQueue(Level.SEVERE, "Failed sending flush data upload Command. Set nuclear option = true");
                    sendNuclearOption = true;
                }
            }
            if (!sendNuclearOption && (sendFlushDataDownload)) {
                logger.logWithQueue(Level.SEVERE, "Send flush data download Command");
                try {
                    sendShortCommand(0, COMMAND_FLUSH_DATA_DOWNLOAD);
                    logger.logWithQueue(Level.SEVERE, "Successfully Sent flush data download Command");
                }
                catch (RI4ControllerException ex) {
                    logger.logWithQueue(Level.SEVERE, "Failed sending flush data download Command. Set nuclear option = true");
                    sendNuclearOption = true;
                }
            }
        }

        if (sendNuclearOption) {
            logger.logWithQueue(Level.SEVERE, "About to nuke");
            nuclearOption();
            logger.logWithQueue(Level.SEVERE, "After nuking");
        }
        logger.logWithQueue(Level.SEVERE, "Exiting recoverFromProtocolError");
        }
        else {
            logger.logWithQueue(Level.FINER, "Avoiding recovery");
        }

        logger.exitingWithQueue(Level.SEVERE, "ToolCommUsb", "recoverFromProtocolError,");
    }


    
    /**
     * Completion handler for readTransferNonBlocking. When the data receive ends it checks the
     * byte count against expectedCallBackLength, then sends script-done for outstandingJobNumber
     * with the global timeout and parses the result. The CommandResult or the exception is handed
     * to the stored callback. No recovery is attempted here, and the handler always returns 0.
     */
    class CompletionForReadTransfer implements MPLABCommCompletionInterface {

        @Override
        public int ReadComplete(int listHandle, int toolIndex, int pipeNumber, int resultCode, int byteCount) {
            logger.exiting(Level.FINER, "ToolCommUsb", "  ReadComplete");
            RI4ControllerException ex = null;
            CommandResult cr = null;
            if (byteCount != expectedCallBackLength) {
                logger.logWithQueue(Level.SEVERE, String.format("ToolCommsUsb::ReadComplete, byte count does not match. byteCount = 0x%x, min 0x%x", byteCount, expectedCallBackLength));
                ex = new RI4ControllerException(RI4EnumExceptions.ProtocolError, Errors.getString("FATAL_ERROR", "Unexpected length"));
            }
            else {
                try  {
                    byte[] response = sendScriptDone(outstandingJobNumber);
                    cr = handleResult(response);
                }
                catch (RI4ControllerException ri4ex) {
                    ex = ri4ex;
                }
            }
            callBack.done(cr, ex);
            logger.exiting(Level.FINER, "ToolCommUsb", "  ReadComplete");
            return 0;
        }

        @Override
        public int WriteComplete(int listHandle, int toolIndex, int pipeNumber, int resultCode, int byteCount) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public int OperationComplete(int listHandle, int toolIndex, int pipeNumber, int resultCode, int infoSelect, int additionalInfo) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
    /**
     * Starts an upload without waiting for the data. The ack is checked first, so a rejected
     * header throws before any shared state changes. callBack and expectedCallBackLength are set
     * before NonBlockingReceive, because the completion may run as soon as the receive is started.
     * These are instance fields, so a second call before completion overwrites them. The header
     * carries expectedData.length as its transfer length.
     */
    private void readTransferNonBlocking(int jobNumber, long type, byte[] commandPayload, byte[] expectedData, DebuggerCallBack callBack) throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", "  readTransferNonBlocking");
        outstandingJobNumber = jobNumber;
        logger.log(Level.FINEST, String.format("  type = 0x%x, sideData is 0x%x bytes long, expecteData.length is 0x%x bytes long", type, commandPayload == null ? 0: commandPayload.length,expectedData.length));
        byte[] header = createHeader(jobNumber, type, commandPayload, expectedData.length);
        byte[] ack = writeHeaderAndGetAck(header);
        handleAck(ack);
        this.callBack = callBack;
        expectedCallBackLength = expectedData.length;
        CompletionForReadTransfer completionForReadTransfer = new CompletionForReadTransfer();
        com.NonBlockingReceive(RI4ComInterface.ComChannel.data, expectedData,expectedData.length,completionForReadTransfer);
        logger.exiting(Level.FINER, "ToolCommUsb", "  readTransferNonBlocking");
    }

    /**
     * Runs one blocking data-channel write, with the global timeout, on its own thread, mirroring
     * DataReader. ok starts true and becomes false only if the write throws.
     */
    class DataWriter implements Runnable {
        private byte[] writeBuffer;
        private boolean ok;
        public boolean isOk() {
            return ok;
        }

        public DataWriter(byte writeBuffer[]) {
            this.writeBuffer = writeBuffer;
            ok = false;
        }

        @Override
        public void run() {
            ok = true;
            try {
                logger.log(Level.FINEST, String.format("ToolCommUsb::DataWriter::run, about to write 0x%x bytes", writeBuffer.length));
                writeDataChannel(writeBuffer);
                
                logger.log(Level.FINEST, String.format("ToolCommUsb::DataWriter::run, write done"));
            }
            catch (RI4ControllerException ex){
                logger.logWithQueue(Level.SEVERE, String.format("       ToolCommUsb::DataWriter::run, fatal RI4ControllerException: {%s}", ex.getMessage()));
                ok = false;
            }
        }
    }

    /**
     * Runs a download script with job 0 and no progress reporting. It returns the parsed result or
     * throws after recovery.
     */
    @Override
    public CommandResult writeTransfer(byte[] commandPayload, byte[] transferData) throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", String.format("writeTransfer, commandPayload is 0x%x bytes long, transferData is 0x%x bytes long", (commandPayload == null ? 0: commandPayload.length), transferData.length));
        int jobNumber = 0;
        long type = SCRIPT_WITH_DOWNLOAD;
        CommandResult cr = writeTransferBasic(jobNumber, type, commandPayload, transferData);
        logger.exiting(Level.FINER, "ToolCommUsb", String.format("writeTransfer, cr.status = 0x%x", cr.getStatus()));
        return cr;
    }

    @Override
    public CommandResult writeTransferBasic(int jobNumber, long type, byte[] commandPayload, byte[] transferData) throws RI4ControllerException {
        return writeTransferBasic(jobNumber, type, commandPayload, transferData, null);
    }
    /**
     * Runs a script with a data-channel download. It sends the header and checks the ack, writes
     * the data on a DataWriter thread while polling error status and the transfer count, then
     * sends script-done with the 30 s write-done timeout. transferData must be non-null because
     * its length goes into the header, and an empty array skips the data phase. When status is
     * given, it is marked in progress and fed counts during the write, then marked idle on every
     * exit path that this method throws from.
     */
    @Override
    public CommandResult writeTransferBasic(int jobNumber, long type, byte[] commandPayload, byte[] transferData, Status status) throws RI4ControllerException {
        byte[] header = createHeader(jobNumber, type, commandPayload, transferData.length);

        try {
            byte[] ack = writeHeaderAndGetAck(header, FAST_COMMAND_TIMEOUT);
            handleAck(ack);
        }
        catch (RI4ControllerException ex) {
            logger.logWithQueue(Level.SEVERE, "writeTransfer: exception after writeHeaderAndGetAck " + ex.getMessage());
            recoverFromProtocolError(RecoveryType.NO_SCRIPT);
            logger.logWithQueue(Level.SEVERE, "writeTransfer: after recoverFromProtocolError");
            throw new RI4ControllerException(RI4EnumExceptions.ProtocolError,Errors.getString("PROTOCOL_FAILURE", "In writeTransfer 1", "Recovered"));
        }
        if (transferData != null && transferData.length != 0) {
            DataWriter dw = new DataWriter(transferData);
            Thread tx = new Thread(dw);
            tx.start();
            if (status != null) {
                status.getOperationStatus().setOperationInProgress(true);
            }

            int lastCount = 0;
            int loopCounter = 0;
            int currentCount;
            boolean done = false;
            while (!done) {
                loopCounter++;
                try {
                    logger.log(Level.FINEST, "before start of tx timeout");
                    long startOfRxTimeout = System.currentTimeMillis();
                    // The count query for status comes before each join, so the caller sees
                    // progress at the start of every poll.
                    while (tx.isAlive() && (System.currentTimeMillis() - startOfRxTimeout) <= DATA_ENDPOINT_RX_TIMEOUT) {
                        if (status != null) {
                            int count = getCurrentTransmissionCount(jobNumber);
                            status.getOperationStatus().setCount(count);
                        }
                        tx.join(WAIT_FOR_NEXT_STATUS_QUERY);
                        // the error status is not polled for these two script types
                        if (tx.isAlive() && type != -1073741564L && type != -1073741308L) {
                            int error_status = getErrorStatus();
                            if (error_status != 0) {
                                logger.logWithQueue(Level.SEVERE, "fatal: tx is dead");
                                recoverFromProtocolError(RecoveryType.SCRIPT_DOWNLOAD);
                                if (status != null) {
                                    status.getOperationStatus().setOperationInProgress(false);
                                }
                                throw new RI4ControllerException(RI4EnumExceptions.CouldNotSend);
                            }
                        }
                    }
                    logger.log(Level.FINEST, "after tx timed out without error or tx succeeded");
                    if (!tx.isAlive()) {
                        logger.log(Level.FINEST, "tx is done");

                        done = true;
                        // After a successful write the error status is queried once more for the
                        // other script types; both branches end in continue, so the comparison
                        // only decides whether the ok message is logged.
                        if (dw.isOk() && type != -1073741564L && type != -1073741308L) {
                            if (getErrorStatus() != ERROR_SCRIPT_BUFMGMT) {
                                logger.log(Level.FINEST, "tx is ok");
                            }
                            continue;
                        }
                        else if (dw.isOk() && (type == -1073741564L || type == -1073741308L) ) {
                            logger.log(Level.FINEST, "tx is ok");
                            continue;
                        }
                        else {
                            logger.logWithQueue(Level.SEVERE, "fatal: tx is dead");
                            recoverFromProtocolError(RecoveryType.SCRIPT_DOWNLOAD);
                            if (status != null) {
                                status.getOperationStatus().setOperationInProgress(false);
                            }
                            throw new RI4ControllerException(RI4EnumExceptions.CouldNotSend);
                        }
                    }
                }
                catch (InterruptedException ex) {
                    logger.logWithQueue(Level.SEVERE, "fatal: tx was interrupted");
                    recoverFromProtocolError(RecoveryType.SCRIPT_DOWNLOAD);
                    if (status != null) {
                        status.getOperationStatus().setOperationInProgress(false);
                    }
                    throw new RI4ControllerException(RI4EnumExceptions.CouldNotReceive);
                }
                // Same rule as in readTransfer: the tool's transfer count must rise in every
                // polling window. There is no abortReader call here, so a stalled writer thread is
                // left to its own global timeout.
                if (useCountChecking) {
                    currentCount = getCurrentTransmissionCount(jobNumber);
                    if (currentCount > lastCount ) {
                        logger.log(Level.FINER, String.format("loopCount %d) lastCount = %d, currentCount = %d\n",loopCounter, lastCount, currentCount));
                        lastCount = currentCount;
                    }
                    else {
                        logger.logWithQueue(Level.SEVERE, "fatal: tx did not increment");
                        logger.log(Level.FINER, String.format("       loopCount %d) lastCount = %d, currentCount = %d\n",loopCounter, lastCount, currentCount));
                        recoverFromProtocolError(RecoveryType.SCRIPT_DOWNLOAD);
                        if (status != null) {
                            status.getOperationStatus().setOperationInProgress(false);
                        }
                        throw new RI4ControllerException(RI4EnumExceptions.CouldNotSend);
                    }
                }
                else {
                    logger.log(Level.FINER,"User requested no counts");
                }
            }
            // A final count is pushed so that the status reflects the finished transfer before it
            // is marked idle.
            if (status != null) {
                int count = getCurrentTransmissionCount(jobNumber);
                status.getOperationStatus().setCount(count);
                status.getOperationStatus().setOperationInProgress(false);
            }
        }
        byte[] response = null;
        try  {
            response = sendScriptDone(jobNumber, FAST_COMMAND_TIMEOUT_WRITE_DONE);
        }
        catch (RI4ControllerException ex) {
            logger.logWithQueue(Level.SEVERE, "writeTransfer: exception after sendScriptDone " + ex.getMessage());
            recoverFromProtocolError(RecoveryType.NO_SCRIPT);
            logger.logWithQueue(Level.SEVERE, "writeTransfer: after sendScriptDone");
            throw new RI4ControllerException(RI4EnumExceptions.ProtocolError, Errors.getString("PROTOCOL_FAILURE","In writeTransfer 2", "Recovered"));
        }
        // handleResult is outside the try, so a malformed or failing result throws without running
        // recovery.
        CommandResult cr = handleResult(response);

        return cr;
    }



    /**
     * Completion handler for transferNonBlocking, reading from the shared transferResponse buffer.
     * It rejects a byte count larger than the buffer, requires the first word to be RESULT (13),
     * then parses the buffer with handleResult. The result or exception goes to the stored
     * callback, and the handler always returns 0.
     */
    class CompletionForTransfer implements MPLABCommCompletionInterface {

        @Override
        public int ReadComplete(int listHandle, int toolIndex, int pipeNumber, int resultCode, int byteCount) {
            logger.entering(Level.FINER, "ToolCommUsb", "  CompletionForTransfer:ReadComplete");
            RI4ControllerException ex = null;
            CommandResult cr = null;
            if (byteCount > transferResponse.length) {
                ex = new RI4ControllerException(RI4EnumExceptions.SideChannelAckHasWrongLength);
            }
            else {
                // Only the first four bytes are tested here; bcount inside the buffer then limits
                // how much handleResult reads.
                int res = getIntFromByteArray(transferResponse);
                if (res != RESULT) {
                    logger.logWithQueue(Level.SEVERE, String.format("ToolCommUsb::CompletionForTransfer::ReadComplete, expected 0x%x, got 0x%x", RESULT, res));
                    ex = new RI4ControllerException(RI4EnumExceptions.SideChannelUnexpectedResult,
                            Errors.getString("PROTOCOL_FAILURE",String.format("In readComplete %s 0x%x", Errors.getString("EXPECTED"), RESULT),
                            String.format("%s 0x%x", Errors.getString("RECEIVED"), res)));
                }
                else {
                    try {
                        cr = handleResult(transferResponse);
                    }
                    catch(RI4ControllerException ex1) {
                        ex = ex1;
                    }
                }
            }
            callBack.done(cr, ex);
            logger.exiting(Level.FINER, "ToolCommUsb", "  CompletionForTransfer:ReadComplete");
            return 0;
        }

        @Override
        public int WriteComplete(int listHandle, int toolIndex, int pipeNumber, int resultCode, int byteCount) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public int OperationComplete(int listHandle, int toolIndex, int pipeNumber, int resultCode, int infoSelect, int additionalInfo) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Sends a no-data header with the global timeout and reads no ack. It registers the callback
     * and starts a non-blocking receive of the whole 1024-byte transferResponse buffer on the side
     * channel. The callback must be set before the receive starts, because the completion reads
     * it.
     */
    private void transferNonBlocking(int jobNumber, long type, byte[] commandPayload, DebuggerCallBack callBack) throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", "  transferNonBlocking");

        logger.log(Level.FINEST, String.format("  type = 0x%x, sideData is 0x%x bytes long", type, commandPayload == null ? 0: commandPayload.length));
        byte[] header = createHeader(jobNumber, type, commandPayload, 0);
        writeSideChannel(header);
        this.callBack = callBack;
        CompletionForTransfer completionForTransfer = new CompletionForTransfer();
        com.NonBlockingReceive(RI4ComInterface.ComChannel.side, transferResponse, transferResponse.length, completionForTransfer);
        logger.exiting(Level.FINER, "ToolCommUsb", "  transferNonBlocking");
    }
    





    /**
     * Runs a script that has no data phase. The header and payload go out, and the reply must
     * begin with RESULT; it is then parsed into a CommandResult. A timeout of -1 means
     * FAST_COMMAND_TIMEOUT, 10000 ms, or 20000 ms when single-chunk firmware download is set.
     * Write or reply failures run recovery and throw ProtocolError, while handleResult failures
     * propagate unchanged.
     */
    @Override
    public CommandResult transfer(byte[] commandPayload, int timeout) throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", String.format("transfer, sideData is 0x%x bytes long", commandPayload == null ? 0: commandPayload.length));
        int jobNumber = 0;
        final long type = SCRIPT_NO_DATA;
        byte[] header = createHeader(jobNumber, type, commandPayload, 0);
        byte[] response = null;

        try {
            int realTimeout = timeout==-1 ? FAST_COMMAND_TIMEOUT : timeout;
            response = writeHeaderAndGetResult(header, realTimeout);
        }
        catch (RI4ControllerException ex) {
            logger.logWithQueue(Level.SEVERE, "transfer: exception after writeHeaderAndGetResult " + ex.getMessage());
            recoverFromProtocolError(RecoveryType.NO_SCRIPT);
            logger.logWithQueue(Level.SEVERE, "transfer: after recoverFromProtocolError");
            throw new RI4ControllerException(RI4EnumExceptions.ProtocolError,Errors.getString("PROTOCOL_FAILURE","In transfer", "Recovered"));
        }
        CommandResult cr = handleResult(response);
        logger.exiting(Level.FINER, "ToolCommUsb", String.format("transfer, cr.status = 0x%x", cr.getStatus()));
        return cr;
   }



   /**
    * Sends a header of the caller's type whose transfer-length word equals the payload length,
    * then returns the raw side-channel reply of up to 16384 bytes, header included, without
    * parsing it. commandPayload must be non-null because its length is read directly. A timeout of
    * -1 means FAST_COMMAND_TIMEOUT, and an empty reply or I/O failure runs recovery and throws
    * ProtocolError.
    */
   @Override
    public byte[] transferCommandwithPayloadAndReturnData(long type, byte[] commandPayload, int timeout_ms) throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", String.format("transfer, sideData is 0x%x bytes long", commandPayload == null ? 0: commandPayload.length));
        int jobNumber = 0;
        byte[] header = createHeader(jobNumber, type, commandPayload, commandPayload.length);
        
        byte[] response = null;

        try {
            int realTimeout_ms = timeout_ms==-1 ? FAST_COMMAND_TIMEOUT : timeout_ms;
            response = writeHeaderAndGetData(header, realTimeout_ms);
            return response;
        }
        catch (RI4ControllerException ex) {
            logger.logWithQueue(Level.SEVERE, "transfer: exception after writeHeaderAndGetResult " + ex.getMessage());
            recoverFromProtocolError(RecoveryType.NO_SCRIPT);
            logger.logWithQueue(Level.SEVERE, "transfer: after recoverFromProtocolError");
            throw new RI4ControllerException(RI4EnumExceptions.ProtocolError,Errors.getString("PROTOCOL_FAILURE","In transfer", "Recovered"));
        }
    }


    /**
     * Writes the header, reads one side-channel reply of up to 1024 bytes, and requires the
     * reply's first little-endian word to equal the expected code. A reply starting 0D 00 00 00
     * passes for ACK or RESULT. The whole reply is returned for handleAck or handleResult.
     */
    private byte[] writeHeaderAndGetResponse(byte[] header, int response, int timeout) throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", String.format("writeHeaderAndGetResponse, response = 0x%x, timeout %d ms", response, timeout));
        writeSideChannel(header, timeout);
        byte[] ack = readSideChannel(DEFAULT_RETURN_SIZE_SIDE_CHANNEL, timeout);

        if (ack.length < HEADER_SIZE) {
            logger.logWithQueue(Level.SEVERE, String.format("ToolCommUsb::writeHeaderAndGetResponse, ack.length is too small. ack.length = 0x%x, expected 0x%x", ack.length, HEADER_SIZE));
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelAckHasWrongLength);

        }
        int res = getIntFromByteArray(ack);
        if (res != response) {
            logger.logWithQueue(Level.SEVERE, String.format("ToolCommUsb::writeHeaderAndGetResponse, response does not meach. got = 0x%x, expected 0x%x", res, response));
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelUnexpectedResult,
                    Errors.getString("PROTOCOL_FAILURE",String.format("In writeHeaderAndGetResponse %s 0x%x", Errors.getString("EXPECTED"), response),
                    String.format("%s 0x%x", Errors.getString("RECEIVED"), res)));
        }
        logger.exiting(Level.FINER, "ToolCommUsb", String.format("writeHeaderAndGetResponse, ack[0] = 0x%x,...", ack[0]));
        return ack;
    }

    
    /**
     * Like writeHeaderAndGetResponse but with the larger 16384-byte limit and no code check; the
     * only rule is that at least one byte must arrive.
     */
    private byte[] writeHeaderAndGetData(byte[] header, int timeout_ms) throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", String.format("writeHeaderAndGetResponse, timeout %d ms", timeout_ms));
        
        writeSideChannel(header, timeout_ms);
        byte[] dat = readSideChannel(DEFAULT_RETURN_DATA_SIZE_OVER_SIDE_CHANNEL, timeout_ms);

        if (dat.length == 0 ) {
            logger.logWithQueue(Level.SEVERE, String.format("ToolCommUsb::writeHeaderAndGetResponse, dat.length is zero. expected 0x%x", DEFAULT_RETURN_DATA_SIZE_OVER_SIDE_CHANNEL));
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelAckHasWrongLength);

        }
        
        logger.exiting(Level.FINER, "ToolCommUsb", String.format("writeHeaderAndGetResponse, ack[0] = 0x%x,...", dat[0]));
        return dat;
    }
    
    /**
     * The wrappers without a timeout use GLOBAL_MAX_TIMEOUT, which is Integer.MAX_VALUE unless it
     * has been changed.
     */
    private byte[] writeHeaderAndGetAck(byte[] header) throws RI4ControllerException {
        return writeHeaderAndGetResponse(header, ACK, GLOBAL_MAX_TIMEOUT);
    }

    private byte[] writeHeaderAndGetResult(byte[] header) throws RI4ControllerException {
        return writeHeaderAndGetResponse(header, RESULT, GLOBAL_MAX_TIMEOUT);
    }

    private byte[] writeHeaderAndGetAck(byte[] header, int timeout) throws RI4ControllerException {
        return writeHeaderAndGetResponse(header, ACK, timeout);
    }

    private byte[] writeHeaderAndGetResult(byte[] header, int timeout) throws RI4ControllerException {
        return writeHeaderAndGetResponse(header, RESULT, timeout);
    }

    private byte[] sendScriptDone(int jobNumber) throws RI4ControllerException{
        return sendScriptDone(jobNumber, GLOBAL_MAX_TIMEOUT);
    }

    /**
     * Sends the script-done header, with no payload and a transfer length of 0, and returns the
     * full reply, which must begin with RESULT. The caller parses the status and data from that
     * reply.
     */
    private byte[] sendScriptDone(int jobNumber, int timeout) throws RI4ControllerException{
        logger.entering(Level.FINER, "ToolCommUsb", String.format("sendScriptDone,  timeout = %d ms", timeout));
        byte[] header = createHeader(jobNumber, SCRDONE, null, 0);
        byte[] res = writeHeaderAndGetResult(header,timeout);
        logger.exiting(Level.FINER, "ToolCommUsb", String.format("sendScriptDone, res[0] = 0x%x, ...", res[0]));
        return res;
    }


    /**
     * The public channel helpers always use GLOBAL_MAX_TIMEOUT; the private overloads take an
     * explicit timeout. Both are still subject to the custom and global overrides inside write and
     * read.
     */
    @Override
    public void writeDataChannel(byte[] data) throws RI4ControllerException {
            write(RI4ComInterface.ComChannel.data, data, GLOBAL_MAX_TIMEOUT);
    }

    private void writeDataChannel(byte[] data, int timeout) throws RI4ControllerException {
        write(RI4ComInterface.ComChannel.data, data, timeout);
    }

    private byte[] readDataChannel(int length, int timeout) throws RI4ControllerException {
            return read(RI4ComInterface.ComChannel.data, length, timeout);
    }

    @Override
    public byte[] readDataChannel(int length) throws RI4ControllerException {
            return read(RI4ComInterface.ComChannel.data, length);
    }



    private void writeSideChannel(byte[] data, int timeout) throws RI4ControllerException {
            write(RI4ComInterface.ComChannel.side, data, timeout);
    }

    @Override
    public void writeSideChannel(byte[] data) throws RI4ControllerException {
            write(RI4ComInterface.ComChannel.side, data, GLOBAL_MAX_TIMEOUT);
    }

    private byte[] readSideChannel(int length, int timeout) throws RI4ControllerException {
            return read(RI4ComInterface.ComChannel.side, length, timeout);
    }

    @Override
    public byte[] readSideChannel(int length) throws RI4ControllerException {
            return read(RI4ComInterface.ComChannel.side, length, GLOBAL_MAX_TIMEOUT);
    }



  /**
   * Writes raw bytes on the side channel with no header and reads no reply. A timeout of -1 means
   * FAST_COMMAND_TIMEOUT. Failures are logged and rethrown without recovery, and commandInfo must
   * hold at least one byte because the entry log reads it.
   */
  @Override
    public void execCommandNoResponse(byte[] commandInfo, int timeout) throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", String.format("execCommand,  commandInfo[0] = 0x%x, timeout= %d ms", commandInfo[0], timeout));
        timeout = timeout == -1? FAST_COMMAND_TIMEOUT: timeout;

        try {
            writeSideChannel(commandInfo, timeout);
            return;
        }
        catch (RI4ControllerException ex) {
            logger.logWithQueue(Level.SEVERE, "execCommand: exception after writeSideChanel " + ex.getMessage());
            throw ex;
        }
    }


    /**
     * Writes raw command bytes, reads one reply of up to 1024 bytes, and returns only its first
     * lengthOfResponse bytes. For example, a 20-byte reply with lengthOfResponse 4 yields the
     * first four bytes, while a 3-byte reply throws SideChannelUnexpectedResult. No header is
     * added or checked and no recovery is run; a timeout of -1 means FAST_COMMAND_TIMEOUT.
     */
    @Override
    public byte[] execCommand(byte[] commandInfo, int lengthOfResponse, int timeout) throws RI4ControllerException  {
        logger.entering(Level.FINER, "ToolCommUsb", String.format("execCommand,  commandInfo[0] = 0x%x, respLen = 0x%x, timeout= %d ms", commandInfo[0], lengthOfResponse, timeout));
        timeout = timeout == -1? FAST_COMMAND_TIMEOUT: timeout;
        byte[] response = null;

        try {
            writeSideChannel(commandInfo, timeout);
        }
        catch (RI4ControllerException ex) {
            logger.logWithQueue(Level.SEVERE, "execCommand: exception after writeSideChanel " + ex.getMessage());
            throw ex;
        }

        try {
            response = readSideChannel(DEFAULT_RETURN_SIZE_SIDE_CHANNEL, timeout);
        }
        catch (RI4ControllerException ex) {
            logger.logWithQueue(Level.SEVERE, "execCommand: exception after readSideChannel " + ex.getMessage());
            throw ex;
        }
        if (response == null) {
            logger.logWithQueue(Level.SEVERE, "ToolCommUsb::execCommand, response is null");
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelUnexpectedResult, Errors.getString("PROTOCOL_FAILURE", "In EXECCMD","null"));
        }
        if (response.length < lengthOfResponse ) {
            logger.logWithQueue(Level.SEVERE, String.format("ToolCommUsb::execCommand, response.length is too small. response.length = 0x%x, lengthOfResponse 0x%x", response.length, lengthOfResponse));
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelUnexpectedResult,
                    Errors.getString("PROTOCOL_FAILURE","In EXECCMD",
                    String.format("%s 0x%x, %s 0x%x", Errors.getString("EXPECTED"), lengthOfResponse, Errors.getString("RECEIVED"), response.length)));
        }

        byte[] res = new byte[lengthOfResponse];
        System.arraycopy(response, 0, res, 0, lengthOfResponse);
        logger.exiting(Level.FINER, "ToolCommUsb", String.format("execCommand, res[0] = 0x%x, ...", res[0]));
        return res;
    }




    /**
     * Every blocking send goes through here. The timeout has a set precedence: the global override
     * beats a custom timeout, which beats the argument. With a custom 5000 ms and
     * ri4_use_global_timeout set, the send waits GLOBAL_MAX_TIMEOUT. A false return from com.Send
     * becomes CouldNotSend.
     */
    private void write(RI4ComInterface.ComChannel channel, byte[] data, int timeout) throws RI4ControllerException {

        logger.entering(Level.FINER, "ToolCommUsb", String.format("write, channel = %s, len = 0x%x, timeout = %d ms", channel.name(), data.length, timeout));
        logger.log(Level.FINEST, String.format("      endpoint = %s, data is 0x%x bytes long", channel.toString(),data == null ? 0 : data.length));

        
        if (data == null) {
            logger.logWithQueue(Level.SEVERE, "      Write was called with null data reference.");

            throw new NullPointerException();
        }
        boolean doSendZeroLengthPacket = ((data.length % ICD4CommsUsb.PACKET_SIZE) == 0);

        // The hex dump is built only when FINEST logging is on, so large transfers are not
        // formatted byte by byte otherwise.
        if (logger.isLoggable(Level.FINEST)) {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("      Write EP%s: ", channel));
            for (int i = 0; i < data.length; i++) {
                sb.append(String.format("[%1$02X] ", data[i]));
            }
            logger.log(Level.FINEST, sb.toString());
        }
        
        boolean ok;
        int actualTimeout = (useCustomTimeout ? customTimeoutValue : timeout);
        actualTimeout = (useGlobalTimeout ? GLOBAL_MAX_TIMEOUT : actualTimeout);
        logger.log(Level.FINEST, String.format("write, actualTimeout = %d ms", actualTimeout));
        ok = com.Send(channel, data, data.length, actualTimeout);
        if (!ok) {
            logger.logWithQueue(Level.SEVERE, "com.Send returned false");
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotSend);
        }
        logger.exiting(Level.FINER, "ToolCommUsb", "write");
    }

    private void write(RI4ComInterface.ComChannel channel, byte[] data) throws RI4ControllerException {
            write(channel, data, GLOBAL_MAX_TIMEOUT);
    }

    /**
     * Every blocking receive goes through here. It makes one com.Receive call of up to length
     * bytes, with the same timeout precedence as write. It returns a copy trimmed to the bytes
     * received: a 1024-byte request that gets 40 bytes returns a 40-byte array, and 0 bytes
     * returns an empty array. A negative count becomes CouldNotReceive.
     */
    private byte[] read(RI4ComInterface.ComChannel channel, int length, int timeout)
            throws RI4ControllerException {
        logger.entering(Level.FINER, "ToolCommUsb", String.format("read, channel = %s, len = 0x%x, timeout = %d ms", channel.name(), length, timeout));
        byte[] packet;
        byte[] rxBuffer;
        int numRx;
        rxBuffer = new byte[length];
        int totalLength = 0;
        int transactionLength = 0;
        int transactionCount = 0;
        boolean expectZeroLengthPacket = ((length % ICD4CommsUsb.PACKET_SIZE) == 0);

        int actualTimeout = (useCustomTimeout ? customTimeoutValue : timeout);
        actualTimeout = (useGlobalTimeout ? GLOBAL_MAX_TIMEOUT : actualTimeout);
        logger.log(Level.FINEST, String.format("read, actualTimeout = %d ms", actualTimeout));
        numRx = com.Receive(channel, rxBuffer, length, actualTimeout);
        if (numRx < 0) {
            logger.logWithQueue(Level.SEVERE, String.format("ToolCommUsb::read, com.Received returned %d", numRx));
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotReceive);
        }
        transactionLength = numRx;
        totalLength += transactionLength;
        transactionCount++;

        logger.log(Level.FINEST,String.format("%d bytes read from device in transactionCount %d on EP %s",
                totalLength, transactionCount, channel.toString()));
        packet = new byte[totalLength];
        if (packet.length != 0) {
            // If the receive reports more bytes than the buffer holds, the copy stops at the
            // buffer's end and the rest of packet stays zero.
            for (int i = 0; i < packet.length; i++) {
                try {
                    packet[i] = rxBuffer[i];
                }
                catch (IndexOutOfBoundsException ex) {
                    logger.logWithQueue(Level.SEVERE, "Read 0 bytes");
                    break;
                }
            }
            if (logger.isLoggable(Level.FINEST)) {
                StringBuilder sb = new StringBuilder();
                sb.append("Read: ");
                for (int i = 0; i < packet.length; i++) {
                    sb.append(String.format("[%1$02X] ", packet[i]));
                }
                logger.log(Level.FINEST, sb.toString());
            }

        }
        else {
            logger.log(Level.FINEST, "Read 0 bytes");
        }
        logger.exiting(Level.FINER, "ToolCommUsb", String.format("read, packet[0] = 0x%x,...", packet.length == 0 ? 0 : packet[0]));
        return packet;
    }

    private byte[] read(RI4ComInterface.ComChannel channel, int length)
            throws RI4ControllerException {
            return read(channel, length, GLOBAL_MAX_TIMEOUT);
    }

    /**
     * Decides from the os.name property whether it starts with win, ignoring case. The answer is
     * stored in the static cache, so the property is read only until a value has been stored.
     */
    private boolean inWindows() {
        if (windows == null) {
            String p = System.getProperty("os.name");
            if (p != null) {
                if (p.toLowerCase().startsWith("win")) {
                    windows = true;
                } else {
                    windows = false;
                }
            }
        }
        return windows;
    }

    /**
     * From now on, every read and write waits this many milliseconds instead of the timeout its
     * caller passed, unless ri4_use_global_timeout is set. The value stays in force until
     * clearCustomTimeout is called.
     */
    @Override
    public void setCustomTimeout(int timeout) {
        customTimeoutValue = timeout;
        useCustomTimeout = true;
    }

    @Override
    public void clearCustomTimeout() {
        // Switches back to per-call timeouts; the stored value is kept but ignored until
        // setCustomTimeout is called again.
        useCustomTimeout = false;
    }
}

/*
 * Builds AVR in-system-programming commands as byte arrays, sends each one through the shared
 * Mk3Transport under one fixed handler id, and checks the reply before returning. Every public
 * method follows the same path: it puts a command id in byte 0, packs its arguments after it,
 * calls execute, and passes the reply to verifyResponse. verifyResponse requires reply byte 0 to
 * echo that id and, for all commands except getBaud, requires byte 1 to be a zero status. Read
 * methods also check the reply length and a trailing end status before extracting data. Multi-byte
 * values go out most significant byte first, except in setBaud and getBaud, which use
 * little-endian order. The class holds no state besides the transport reference, so it enforces no
 * order between calls.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.implementations.transport.Mk3Transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Protocol to use the ISP functionality of an AVR.
 */
public class IspProtocol {

    /* memory type constants for use with ispReadMem and ispProgramMem. */
    public static final byte AVR_MT_FLASH = 0x01;
    /**
     * ispProgramMem and ispReadMem accept only FLASH and EEPROM and map each to a different
     * command id; any other code throws IspProtocolException before anything is sent.
     */
    public static final byte AVR_MT_EEPROM = 0x02;
    /* memory type codes for fuse, lock, signature and calibration values. */
    public static final byte AVR_MT_FUSE = 0x03;
    /**
     * ispProgram accepts only FUSE and LOCK, and ispRead accepts FUSE, LOCK, SIGNATURE and OSCCAL;
     * any other code throws IspProtocolException before anything is sent.
     */
    public static final byte AVR_MT_LOCK = 0x04;
    public static final byte AVR_MT_SIGNATURE = 0x05;
    public static final byte AVR_MT_OSCCAL = 0x06;
    public static final byte AVR_MT_USER_SIGNATURE = 0x07;
    public static final byte AVR_MT_FACTORY_CALIBRATION = 0x08;

    // AVR constants
    public static final byte CMD_READ_PROGRAM_MEMORY = 0x20;
    public static final byte CMD_WRITE_PROGRAM_MEMORY = 0x40;
    public static final byte CMD_LOAD_PROGRAM_MEMORY_PAGE = 0x40;
    public static final byte CMD_WRITE_PROGRAM_MEMORY_PAGE = 0x4C;
    public static final byte CMD_READ_EEPROM_MEMORY = (byte) 0xA0;
    public static final byte CMD_WRITE_EEPROM_MEMORY = (byte) 0xC0;
    public static final byte CMD_LOAD_EEPROM_MEMORY_PAGE = (byte) 0xC1;
    public static final byte CMD_WRITE_EEPROM_MEMORY_PAGE = (byte) 0xC2;

    /**
     * Four-byte command words that fit the int cmd parameter of ispProgram and ispRead, which send
     * them most significant byte first.
     */
    public static final int CMD_READ_SIGNATURE_BYTE = 0x30000000;
    public static final int CMD_WRITE_LOCK_BITS = 0xACE00000;
    public static final int CMD_READ_LOCK_BITS = 0x58000000;
    public static final int CMD_WRITE_FUSE_BITS = 0xACA00000;
    public static final int CMD_WRITE_FUSE_HIGH_BITS = 0xACA80000;
    public static final int CMD_WRITE_FUSE_EXTENDED_BITS = 0xACA40000;
    public static final int CMD_READ_FUSE_BITS = 0x50000000;
    public static final int CMD_READ_FUSE_HIGH_BITS = 0x58080000;
    public static final int CMD_READ_FUSE_EXTENDED_BITS = 0x50080000;

    /**
     * Context names placed into error messages so that a failure shows which call produced it.
     */
    private static final String ISP_READ = "ispRead";
    private static final String SET_BAUD = "setBaud";
    private static final String GET_BAUD = "getBaud";

    /**
     * Passed to Mk3Transport.execCommand with every command this class sends.
     */
    protected final byte handlerId = 17;
    protected final Mk3Transport transport;

    public IspProtocol(Mk3Transport transport) {
        this.transport = transport;
    }

    /**
     * Single path to the transport; it returns the raw reply, which each caller then checks with
     * the verify methods.
     */
    protected byte[] execute(byte[] command) throws RI4ControllerException {
        return transport.execCommand(handlerId, command);
    }

    /**
     * Enter ISP programming mode.
     */
    public void ispEnterProgMode(byte timeout, byte stabDelay, byte cmdexeDelay, byte synchLoops, byte byteDelay, byte pollValue, byte pollIndex, int cmd) throws RI4ControllerException {

        // Fixed 12-byte frame: id 16, the seven timing and polling bytes at indexes 1 to 7, then
        // cmd at 8 to 11 most significant byte first, so cmd 0x12345678 is sent as 12 34 56 78.
        byte[] commandBytes = new byte[12];
        commandBytes[0] = 16;
        commandBytes[1] = timeout;
        commandBytes[2] = stabDelay;
        commandBytes[3] = cmdexeDelay;
        commandBytes[4] = synchLoops;
        commandBytes[5] = byteDelay;
        commandBytes[6] = pollValue;
        commandBytes[7] = pollIndex;
        commandBytes[8] = (byte) (cmd >>> 24);
        commandBytes[9] = (byte) (cmd >>> 16);
        commandBytes[10] = (byte) (cmd >>> 8);
        commandBytes[11] = (byte) cmd;

        byte[] result = this.execute(commandBytes);
        this.verifyResponseAndStatus("ispEnterProgMode", result, 16);
    }

    /**
     * Leave ISP programming mode.
     */
    public void ispLeaveProgMode(byte preDelay, byte postDelay) throws RI4ControllerException {
        // Three-byte frame: id 17 followed by the two delays; a non-zero reply status throws
        // IspProtocolException.
        byte[] commandBytes = new byte[3];
        commandBytes[0] = 17;
        commandBytes[1] = preDelay;
        commandBytes[2] = postDelay;

        byte[] result = this.execute(commandBytes);
        this.verifyResponseAndStatus("ispLeaveProgMode", result, 17);
    }

    /**
     * Sends a seven-byte frame of id 18, the erase delay, the poll method, and erase_cmd split
     * most significant byte first; a non-zero reply status throws IspProtocolException.
     */
    public void ispChipErase(byte eraseDelay, byte pollMethod, int erase_cmd) throws RI4ControllerException {
        byte[] commandBytes = new byte[7];
        commandBytes[0] = 18;
        commandBytes[1] = eraseDelay;
        commandBytes[2] = pollMethod;
        commandBytes[3] = (byte) (erase_cmd >>> 24);
        commandBytes[4] = (byte) (erase_cmd >>> 16);
        commandBytes[5] = (byte) (erase_cmd >>> 8);
        commandBytes[6] = (byte) erase_cmd;

        byte[] result = this.execute(commandBytes);
        this.verifyResponseAndStatus("ispChipErase", result, 18);
    }

    /**
     * Load address for next read or program operation.
     */
    public void ispLoadAddress(int address) throws RI4ControllerException {
        // The address goes out big-endian, so 0x00001000 becomes 00 00 10 00 after id 6.
        byte[] commandBytes = new byte[5];
        commandBytes[0] = 6;
        commandBytes[1] = (byte) (address >>> 24);
        commandBytes[2] = (byte) (address >>> 16);
        commandBytes[3] = (byte) (address >>> 8);
        commandBytes[4] = (byte) address;

        byte[] result = this.execute(commandBytes);
        this.verifyResponseAndStatus("ispLoadAddress", result, 6);
    }

    /**
     * Program memory with value sourceBuf.
     *
     * @param mem_type flash or eeprom
     */
    public void ispProgramMem(byte mem_type, short bytes, byte mode, byte timeout, byte spi_byte1_cmd1, byte spi_byte1_cmd2, byte spi_byte1_cmd3, byte poll_value1, byte poll_value2, byte[] sourceBuf) throws RI4ControllerException {
        // The frame has a 10-byte header plus the whole of sourceBuf, so sourceBuf must not be
        // null.
        byte[] commandBytes = new byte[10 + sourceBuf.length];
        byte cmd;
        switch (mem_type) {
            case AVR_MT_FLASH:
                cmd = 19;
                break;
            case AVR_MT_EEPROM:
                cmd = 21;
                break;
            default:
                throw new IspProtocolException(Bundle.UnknownMemoryTypePassedToProgramMem(mem_type));
        }

        commandBytes[0] = cmd;
        // bytes is written big-endian at indexes 1 and 2, separately from sourceBuf.length, and
        // the two are not compared; for example, 256 is sent as 01 00.
        commandBytes[1] = (byte) (bytes >>> 8);
        commandBytes[2] = (byte) bytes;
        commandBytes[3] = mode;
        commandBytes[4] = timeout;
        commandBytes[5] = spi_byte1_cmd1;
        commandBytes[6] = spi_byte1_cmd2;
        commandBytes[7] = spi_byte1_cmd3;
        commandBytes[8] = poll_value1;
        commandBytes[9] = poll_value2;
        System.arraycopy(sourceBuf, 0, commandBytes, 10, sourceBuf.length);

        byte[] result = this.execute(commandBytes);
        // The reply is checked against the chosen id, so a flash write expects 19 in reply byte 0
        // and an eeprom write expects 21.
        this.verifyResponseAndStatus("ispProgramMem", result, cmd);
    }

    /**
     * Read memory in device
     */
    public byte[] ispReadMem(byte mem_type, short bytes, byte cmd1) throws RI4ControllerException {
        byte cmd;
        switch (mem_type) {
            case AVR_MT_FLASH:
                cmd = 20;
                break;
            case AVR_MT_EEPROM:
                cmd = 22;
                break;
            default:
                throw new IspProtocolException(Bundle.UnknownMemoryTypePassedToReadMem(mem_type));
        }

        byte[] commandBytes = new byte[4];
        commandBytes[0] = cmd;
        commandBytes[1] = (byte) (bytes >>> 8);
        commandBytes[2] = (byte) bytes;
        commandBytes[3] = cmd1;

        byte[] result = this.execute(commandBytes);
        this.verifyResponseAndStatus("ispReadMem", result, cmd);
        // The reply is laid out as id, status, data, then end status. For bytes = 4 it must be at
        // least 7 long, and the data comes from result[2] to result[5].
        this.verifyLength("ispReadMem", result, 2+bytes+1); // command+status+data+endstatus

        // bytes must not be negative: a negative short passes the length check but makes this
        // allocation throw NegativeArraySizeException.
        byte[] data = new byte[bytes];
        for (int i = 0; i < bytes; i++){
            data[i] = result[i+2]; // 2 for command and status
        }
        // The end status is read from the last byte, even if the reply is longer than required.
        // The exception below uses the message-only constructor, so its status field is 0.
        byte endStatus = result[result.length-1]; // the last byte is the status after reading
        if(endStatus != 0){
            throw new IspProtocolException(Bundle.EndStatusReadingMemoryNotSuccessful(endStatus, 0));
        }

        return data;
    }

    /**
     * Program fuse or lock bits.
     *
     * @param mem_type lock bits or fuse bits
     * @param cmd command
     */
    public void ispProgram(byte mem_type, int cmd) throws RI4ControllerException {
        byte handlerCmd;
        switch (mem_type) {
            case AVR_MT_FUSE:
                handlerCmd = 23;
                break;
            case AVR_MT_LOCK:
                handlerCmd = 25;
                break;
            default:
                throw new IspProtocolException(Bundle.UnknownMemoryTypePassedToProgram(mem_type));
        }

        // Five-byte frame: id 23 or 25 followed by cmd, most significant byte first.
        byte[] commandBytes = new byte[5];
        commandBytes[0] = handlerCmd;
        commandBytes[1] = (byte) (cmd >>> 24);
        commandBytes[2] = (byte) (cmd >>> 16);
        commandBytes[3] = (byte) (cmd >>> 8);
        commandBytes[4] = (byte) cmd;

        byte[] result = this.execute(commandBytes);
        this.verifyResponseAndStatus("ispProgram", result, handlerCmd);
    }

    /**
     * Read fuse or lock bits, the signature or the oscillator calibration.
     *
     * @param mem_type lock bits, fuse bits, signature or oscillator calibration
     * @param cmd command
     * @param spi_byte1_cmd0 poll index
     *
     * @return value
     */
    public byte ispRead(byte mem_type, int cmd, byte spi_byte1_cmd0) throws RI4ControllerException {
        byte handlerCmd;
        switch (mem_type) {
            case AVR_MT_FUSE:
                handlerCmd = 24;
                break;
            case AVR_MT_LOCK:
                handlerCmd = 26;
                break;
            case AVR_MT_SIGNATURE:
                handlerCmd = 27;
                break;
            case AVR_MT_OSCCAL:
                handlerCmd = 28;
                break;
            default:
                throw new IspProtocolException(Bundle.UnknownMemoryTypePassedToRead(mem_type));
        }

        // Frame layout: the id, then spi_byte1_cmd0, then cmd most significant byte first.
        byte[] commandBytes = new byte[6];
        commandBytes[0] = handlerCmd;
        commandBytes[1] = spi_byte1_cmd0;
        commandBytes[2] = (byte) (cmd >>> 24);
        commandBytes[3] = (byte) (cmd >>> 16);
        commandBytes[4] = (byte) (cmd >>> 8);
        commandBytes[5] = (byte) cmd;

        byte[] result = this.execute(commandBytes);
        this.verifyResponseAndStatus(ISP_READ, result, handlerCmd);
        // The reply must hold at least id, status, value and end status. The value returned is
        // always result[2], and the end status is the last byte.
        this.verifyLength(ISP_READ, result, 4);

        // the last byte is the status after reading
        byte endStatus = result[result.length-1];
        if(endStatus != 0){
            // Passing endStatus keeps the code available to mightBeCausedByDebugWire.
            throw new IspProtocolException(endStatus, Bundle.EndStatusReadingMemoryNotSuccessful(endStatus, 0));
        }

        return result[2];
    }

    /**
     * Sets the ISP serial clock.
     *
     * @param clockInkHz value in khz
     */
    public void setBaud(short clockInkHz) throws RI4ControllerException {
        // Little-endian frame: a value of 1000 kHz (0x03E8) is sent as 29, E8, 03.
        byte[] commandBytes = ByteBuffer.allocate(3)
                .order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 29)
                .putShort(clockInkHz)
                .array();
        byte[] returnBytes = this.execute(commandBytes);
        this.verifyResponseAndStatus(SET_BAUD, returnBytes, 29);
    }

    /**
     * Returns the current frequency of the serial port used for ISP
     * communication.
     *
     * @return frequency
     */
    public short getBaud() throws RI4ControllerException {
        byte[] commandBytes = new byte[]{
            30
        };
        byte[] returnBytes = this.execute(commandBytes);
        // The status is not checked at byte 1, because that byte holds the low byte of the
        // frequency; the status sits in byte 3 and is checked separately below.
        this.verifyResponse(GET_BAUD, returnBytes, 30);
        this.verifyLength(GET_BAUD, returnBytes, 4);
        byte status = returnBytes[3];
        if (status != 0) {
            throw new IspProtocolException(status, Bundle.UnexpectedStatusCode(GET_BAUD, status, 0, IspProtocolException.getStkStatusAsString(status)));
        }

        // Reads bytes 1 and 2 low byte first, so the reply 30, E8, 03, 00 returns 1000.
        return ByteBuffer.wrap(returnBytes)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getShort(1);
    }

    /**
     * Used by every command except getBaud, whose byte 1 carries data rather than a status.
     */
    private void verifyResponseAndStatus(String context, byte[] response, int expectedResponseCode) throws RI4ControllerException {
        this.verifyResponse(context, response, expectedResponseCode, true);
    }

    private void verifyResponse(String context, byte[] response, int expectedResponseCode) throws RI4ControllerException {
        this.verifyResponse(context, response, expectedResponseCode, false);
    }

    /**
     * A reply shorter than 2 bytes, or one with the wrong id, throws a plain
     * RI4ControllerException of type FatalError. A non-zero status throws IspProtocolException
     * carrying that status. The reply byte is sign-extended when compared, which matches here
     * because every expected id is between 6 and 30.
     */
    private void verifyResponse(String context, byte[] response, int expectedResponseCode, boolean checkStatus) throws RI4ControllerException {
        if (response.length < 2) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.ShortResponseReceived(context, response.length, 2));
        }
        byte responseCode = response[0];
        if (responseCode != expectedResponseCode) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.UnexpectedResponse(context, responseCode, expectedResponseCode));
        }

        if (checkStatus) {
            byte statusCode = response[1];
            if (statusCode != 0) {
                throw new IspProtocolException(statusCode, Bundle.UnexpectedStatusCode(context, statusCode, 0, IspProtocolException.getStkStatusAsString(statusCode)));
            }
        }
    }

    /**
     * Gives the same FatalError as a short reply in verifyResponse, but with a caller-chosen
     * minimum.
     */
    private void verifyLength(String context, byte[] response, int minimumLength) throws RI4ControllerException {
        if (response.length < minimumLength) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.ShortResponseReceived(context, response.length, minimumLength));
        }
    }
}

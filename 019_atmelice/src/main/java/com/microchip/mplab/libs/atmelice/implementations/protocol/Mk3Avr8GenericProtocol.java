/*
 * Builds byte-array commands for a generic AVR8 protocol and passes them to the inherited execute,
 * which goes through the Mk3Transport given to the constructor, then checks the reply. Every
 * command starts with a command id byte and a zero byte, followed by parameters, with 16- and
 * 32-bit values written least significant byte first. Replies go through the inherited
 * assertOkResponse or a peel helper, and the data peel is overridden here. Breakpoint methods take
 * word addresses and double them into byte addresses before sending. This class enforces no call
 * order and keeps no state besides the logger.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.RI4Logger;
import com.microchip.mplab.libs.atmelice.implementations.transport.Mk3Transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.logging.Level;

/**
 * Each command method logs its name, builds a fixed or sized byte array, sends it with execute and
 * validates the reply, so a failing reply surfaces as an exception rather than a return value.
 */
public class Mk3Avr8GenericProtocol extends Mk3Protocol
{

    /**
     * One shared RI4Logger instance, used only to log an INFO line on entry to most command
     * methods.
     */
    private final RI4Logger logger = RI4Logger.getInstance();

    public Mk3Avr8GenericProtocol(Mk3Transport tr) {
        // The constant 18 and the transport are handed to Mk3Protocol unchanged; this class does
        // not use either directly.
        super((byte) 18, tr);
    }
    
    
    /**
     * Supplies Mk3Avr8GenericProtocolException for a given error code, so errors built through
     * this hook carry this protocol's exception type.
     */
    @Override
    protected Mk3ProtocolException getException(int code){
        return new Mk3Avr8GenericProtocolException(code);
    }

    /**
     * Wire values for the attach parameter; code() returns the byte placed in the command's third
     * position.
     */
    public static enum Break {
        CONTINUE_RUNNING((byte)0x0),
        BREAK_AFTER_ATTACH((byte)0x1);

        private final byte code;

        /**
         * Constants pass byte literals, which widen to int here and are narrowed back to the same
         * byte.
         */
        private Break(int code){
            this.code = (byte)code;
        }

        public byte code(){
            return code;
        }
    }

    /**
     * Wire values for the reset flag sent by activatePhysical.
     */
    public static enum Reset {
        NO((byte)0x0),
        EXTERNAL((byte)0x1);

        private final byte code;

        private Reset(int code){
            this.code = (byte)code;
        }

        public byte code(){
            return code;
        }
    }

    /**
     * Wire values selecting which region checkCrc covers; the address range in checkCrc is sent
     * whatever the mode.
     */
    public static enum CrcMode {
        ADDRESS_RANGE((byte)0x0),
        APPLICATION_SECTION((byte)0x01),
        BOOT_SECTION((byte)0x02),
        ENTIRE_FLASH((byte)0x03);

        private final byte code;

        private CrcMode(int code){
            this.code = (byte)code;
        }

        public byte code(){
            return code;
        }
    }

    /**
     * Sends command 16 with the reset flag and returns the peeled payload when the reply's first
     * byte is -124, or an empty array after an OK reply; any other reply makes assertOkResponse
     * throw.
     */
    public byte[] activatePhysical(Reset external_reset) throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::activatePhysical()");
        byte[] command = {
            16,
            0,
            external_reset.code()
        };
        byte[] response = execute(command);
        // a data response carries payload, otherwise a plain OK is expected
        if(response.length > 0 && response[0] == -124)
            return assertAndPeelDataResponse(response);
        this.assertOkResponse(response);
        return new byte[]{};
    }

    public void deactivatePhysical() throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::deactivatePhysical()");
        byte[] command = {
            17,
            0,
        };
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    /**
     * Returns the peeled payload of the reply to command 18; a non-data reply throws.
     */
    public byte[] getId() throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::getId()");
        byte[] command = {
            18,
            0,
        };
        byte[] response = execute(command);
        return assertAndPeelDataResponse(response);
    }

    /**
     * Command 19 with one flag byte; only an OK reply is accepted.
     */
    public void attach(Break breakAfterAttach) throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::attach()");
        byte[] command = {
            19,
            0,
            breakAfterAttach.code()
        };
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    public void detach() throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::detach()");
        byte[] command = {
            20,
            0,
        };
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    public void reset() throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::reset()");
        // Commands 48 and 49 each carry a single parameter byte of 1, while run sends no
        // parameter.
        byte[] command = {
            48,
            0,
            1
        };
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    public void stop() throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::stop()");
        byte[] command = {
            49,
            0,
            1
        };
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    public void run() throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::run()");
        byte[] command = {
            50,
            0
        };
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    /**
     * The address is split least significant byte first, so 0x00001234 goes out as 34 12 00 00.
     */
    public void runToAddress(int address) throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::runToAddress()");
        byte[] command = {
            51,
            0,
            (byte)address, (byte)(address >>> 8), (byte)(address >>> 16), (byte)(address >>> 24)
        };
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    public void step() throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::step()");
        // Command 52 carries two parameter bytes, both 1.
        byte[] command = {
            52,
            0,
            1,
            (byte)0x1
        };
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    /**
     * Checks that the reply starts with -125 and is exactly 6 bytes, then reads bytes 2 to 5 as a
     * little-endian int; for example bytes 2 to 5 of 10 00 00 00 give 16. A wrong length throws
     * FatalError with the actual and expected lengths.
     */
    int assertAndPeelProgramCounterResponse(byte[] data)
            throws Mk3ProtocolException, RI4ControllerException {
        assertResponse(data, (byte) -125);
        if(data.length != 6)
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.UnexpectedLengthOfPCPacket(data.length, 6));
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(2);
    }

    /**
     * Reads the program counter through command 53 and the 6-byte reply check above.
     */
    public int pcRead() throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::pcRead()");
        byte[] command = {
            53,
            0
        };
        byte[] response = execute(command);
        return assertAndPeelProgramCounterResponse(response);
    }

    /**
     * Bytes 2 to 5 are placeholders that the ByteBuffer overwrites in place with the little-endian
     * address, which gives the same layout as the shift-based encoding used elsewhere.
     */
    public void pcWrite(int addr) throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::pcWrite()");
        byte[] command = {
            54,
            0,
            0,0,0,0
        };
        ByteBuffer.wrap(command).order(ByteOrder.LITTLE_ENDIAN).putInt(2, addr);
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    /**
     * Returns the value from assertAndPeelFailedResponse when the reply's first byte is -96, or 0
     * after an OK reply, so callers must check the result because a failed reply of that kind does
     * not throw here.
     */
    public int progModeEnter() throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::progModeEnter()");
        byte[] command = {
            21,
            0
        };
        byte[] response = execute(command);
        if(response.length > 0 && response[0] == -96)
            return assertAndPeelFailedResponse(response);
        this.assertOkResponse(response);
        return 0;
    }

    public void progModeLeave() throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::progModeLeave()");
        byte[] command = {
            22,
            0
        };
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    public void disableDebugWire() throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::disableDebugWire()");
        byte[] command = {
            23,
            0
        };
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    /**
     * eraseMode is sent as given, followed by the 32-bit address least significant byte first;
     * this class applies no check to either.
     */
    public void erase(byte eraseMode, int address) throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::erase()");
        byte[] command = {
            32,
            0,
            eraseMode,
            (byte)address,
            (byte)(address >>> 8),
            (byte)(address >>> 16),
            (byte)(address >>> 24)
        };
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    /**
     * Sends mode, start and end as one mode byte and two little-endian ints, 11 bytes in all, then
     * requires exactly 4 payload bytes, read as a little-endian int; any other payload length
     * throws ProtocolError.
     */
    public int checkCrc(CrcMode mode, int startAddress, int endAddress) throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::checkCrc()");
        byte[] command = {
            36,
            0,
            mode.code(),
            (byte)startAddress,
            (byte)(startAddress >>> 8),
            (byte)(startAddress >>> 16),
            (byte)(startAddress >>> 24),
            (byte)endAddress,
            (byte)(endAddress >>> 8),
            (byte)(endAddress >>> 16),
            (byte)(endAddress >>> 24)
        };
        byte[] response = execute(command);
        byte[] data = assertAndPeelDataResponse(response);

        if(data.length != 4) {
            throw new RI4ControllerException(RI4EnumExceptions.ProtocolError, Bundle.CRCCheckReturnedBadDataPacket());
        }
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Command 33 with memory type, start address and byte count, each multi-byte value least
     * significant first; returns the peeled payload as it arrives.
     */
    public byte[] memoryRead(byte memType, int startAddr, int numBytes) throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::memoryRead()");
        byte[] command = {
            33,
            0,
            memType,
            (byte)startAddr,
            (byte)(startAddr >>> 8),
            (byte)(startAddr >>> 16),
            (byte)(startAddr >>> 24),
            (byte)numBytes,
            (byte)(numBytes >>> 8),
            (byte)(numBytes >>> 16),
            (byte)(numBytes >>> 24)
        };
        byte[] response = execute(command);
        return assertAndPeelDataResponse(response);
    }

    /**
     * Same 11-byte header as the plain read but with command 34, and the mask appended from offset
     * 11, so the command is 11 plus filterMask.length bytes long; an empty mask sends the header
     * alone.
     */
    public byte[] memoryRead(byte memType, int startAddr, int numBytes, byte[] filterMask) throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::memoryRead()");
        byte[] command = new byte[11+filterMask.length];
        command[0] = 34;
        command[1] = 0;
        command[2] = memType;
        command[3] = (byte)startAddr;
        command[4] = (byte)(startAddr >>> 8);
        command[5] = (byte)(startAddr >>> 16);
        command[6] = (byte)(startAddr >>> 24);
        command[7] = (byte)numBytes;
        command[8] = (byte)(numBytes >>> 8);
        command[9] = (byte)(numBytes >>> 16);
        command[10] = (byte)(numBytes >>> 24);
        System.arraycopy(filterMask, 0, command, 11, filterMask.length);
        byte[] response = execute(command);
        return assertAndPeelDataResponse(response);
    }

    /**
     * Command 35 uses a 12-byte header whose last byte is a fixed zero, and the data follows from
     * offset 12; numBytes is encoded from the argument, not from data.length.
     */
    public void memoryWrite(byte memType, int startAddr, int numBytes, byte[] data) throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::memoryWrite()");
        byte[] command = new byte[12+data.length];
        command[0] = 35;
        command[1] = 0;
        command[2] = memType;
        command[3] = (byte)startAddr;
        command[4] = (byte)(startAddr >>> 8);
        command[5] = (byte)(startAddr >>> 16);
        command[6] = (byte)(startAddr >>> 24);
        command[7] = (byte)numBytes;
        command[8] = (byte)(numBytes >>> 8);
        command[9] = (byte)(numBytes >>> 16);
        command[10] = (byte)(numBytes >>> 24);
        command[11] = (byte)0;
        System.arraycopy(data, 0, command, 12, data.length);
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }


    /**
     * Command 80 with a 32-bit address, least significant byte first; only an OK reply is
     * accepted.
     */
    public void pageErase(int address) throws RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::pageErase()");
        byte[] command = {
                80,
                0,
                (byte)address,
                (byte)(address >>> 8),
                (byte)(address >>> 16),
                (byte)(address >>> 24)
        };
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    /**
     * bptype and mode are sent unchanged, and only type 1 gets its address doubled, so other types
     * pass the address through as given.
     */
    public void hardwareBreakpointSet(byte bptype, byte bpnum, int address, byte mode) throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::hardwareBreakpointSet()");
        // program breakpoints are given as word addresses
        if (bptype == 1) {
            address = convertWordToByteAddress(address);
        }
        byte[] command = {
            64,
            0,
            bptype,
            bpnum,
            (byte)address,
            (byte)(address >>> 8),
            (byte)(address >>> 16),
            (byte)(address >>> 24),
            mode
        };
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }
    /**
     * Doubles a word address with a left shift, so word 0x1000 becomes byte address 0x2000; bit 31
     * of the input is shifted out.
     */
    private static int convertWordToByteAddress(int address){
        address<<=1;
        return address;
    }

    /**
     * Command 65 with only the breakpoint number; only an OK reply is accepted.
     */
    public void hardwareBreakpointClear(byte bpnum) throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::hardwareBreakpointClear()");
        byte[] command = {
            65,
            0,
            bpnum
        };
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    /**
     * The 15-byte buffer is filled exactly: 2 header bytes, two 4-byte addresses, two single
     * bytes, a 2-byte domain and a final byte, all multi-byte fields little-endian. array() then
     * returns the backing array with nothing left over.
     */
    public void hardwareBreakpointXmega(int hwbpa_address, int hwbpb_address, byte hwbreak_conf, byte mask, short domain, byte conf) throws RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::hardwareBreakpointXmega()");
        byte[] command = ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 66)
                .put((byte) 0)
                .putInt(hwbpa_address)
                .putInt(hwbpb_address)
                .put(hwbreak_conf)
                .put(mask)
                .putShort(domain)
                .put(conf)
                .array();
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    /**
     * Wraps one address in an array so the single and batch forms send the same command layout.
     */
    public void softwareBreakpointSet(int address) throws Mk3ProtocolException, RI4ControllerException {
        this.softwareBreakpointSet(new int[]{address});
    }

    /**
     * The buffer holds 2 bytes plus 4 per address, and each word address is doubled and written as
     * a little-endian int in array order; an empty array sends just the 2 header bytes.
     */
    public void softwareBreakpointSet(int[] addresses) throws Mk3ProtocolException, RI4ControllerException {
        ByteBuffer command = ByteBuffer.allocate(2+4*addresses.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 67)
                .put((byte) 0);
        Arrays.stream(addresses).map(Mk3Avr8GenericProtocol::convertWordToByteAddress).forEach(command::putInt);

        byte[] response = execute(command.array());
        this.assertOkResponse(response);
    }

    /**
     * Wraps one address in an array so the single and batch forms send the same command layout.
     */
    public void softwareBreakpointClear(int address) throws Mk3ProtocolException, RI4ControllerException {
        this.softwareBreakpointClear(new int[]{address});
    }

    /**
     * Builds the same layout as softwareBreakpointSet by hand under command 68: the address at
     * index i fills bytes 2+4i to 5+4i, least significant first, after word-to-byte doubling.
     */
    public void softwareBreakpointClear(int[] addresses) throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::softwareBreakpointClear()");
        byte[] command = new byte[2+4*addresses.length];
        command[0] = 68;
        command[1] = 0;
        for (int i=0; i<addresses.length; i++) {
            int address = convertWordToByteAddress(addresses[i]);
            command[2+4*i] = (byte) address;
            command[3+4*i] = (byte) (address >>> 8);
            command[4+4*i] = (byte) (address >>> 16);
            command[5+4*i] = (byte) (address >>> 24);
        }
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    /**
     * Command 69 carries no addresses; only an OK reply is accepted.
     */
    public void softwareBreakpointClearAll() throws Mk3ProtocolException, RI4ControllerException {
        logger.log(Level.INFO, "Avr8GenericProtocol::softwareBreakpointClearAll()");
        byte[] command = {
            69,
            0
        };
        byte[] response = execute(command);
        this.assertOkResponse(response);
    }

    /**
     * Every data peel in this class goes through this override, including those in
     * activatePhysical, getId, checkCrc and both memoryRead forms.
     */
    @Override
    protected byte[] assertAndPeelDataResponse(byte[] data)
                throws Mk3ProtocolException, RI4ControllerException {
        // a zero in the second byte is rewritten to 1 before the base check
        if(data[1] == 0) data[1] = 1;
        return super.assertAndPeelDataResponse(data);
    }
}

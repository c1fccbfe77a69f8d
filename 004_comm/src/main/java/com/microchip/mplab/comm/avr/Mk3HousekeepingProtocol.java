package com.microchip.mplab.comm.avr;

/**
 * Provides the implementation of the Microchip JTAGICE3 Housekeeping protocol handler for command and response processing.
 */
public class Mk3HousekeepingProtocol extends Mk3Protocol {

    /** Used to indicate commands, responses, and contexts will apply to the Housekeeping handler. */
    public static final int HANDLER_HOUSEKEEPING = 0x01;

    /** Used to get device signature and query for device information. */
    public static final int CMD_HOUSEKEEPING_QUERY = 0x00;

    /** Used to set a value for a given context and label. */
    public static final int CMD_HOUSEKEEPING_SET = 0x01;

    /** Used to retrieve a value for a given context and label. */
    public static final int CMD_HOUSEKEEPING_GET = 0x02;

    /** Used to initialize target settings, clear tool status counts, etc. and prepare for a new debug session. */
    public static final int CMD_HOUSEKEEPING_START_SESSION = 0x10;

    /** Used to release the target from programming, clean up memory buffers, etc. */
    public static final int CMD_HOUSEKEEPING_END_SESSION = 0x11;

    /** Write a Xmega DIN/XDATA statement. */
    public static final int CMD_HOUSEKEEPING_STATEMENT_WRITE = 0x20;

    /** Read a Xmega DIN/XDATA statement. */
    public static final int CMD_HOUSEKEEPING_STATEMENT_READ = 0x21;

    /** Detect devices and attempts to identify. */
    public static final int CMD_HOUSEKEEPING_DETECT_JTAG_SCAN_CHAIN = 0x30;

    /** Calibrate oscillator using PDI NVM and ICE. */
    public static final int CMD_HOUSEKEEPING_CALIBRATE_OSC = 0x31;

    /** Quickly ensure any previously used DW state is disabled. */
    public static final int CMD_HOUSEKEEPING_QUICK_DISABLE_DW = 0x32;

    /** Calibrate analog measurements. */
    public static final int CMD_HOUSEKEEPING_CALIBRATE_ANALOG = 0x33;

    /** Used for firmware upgrades. */
    public static final int CMD_HOUSEKEEPING_FW_UPGRADE = 0x50;

    /** Used to set serial number for ICE. */
    public static final int CMD_HOUSEKEEPING_SET_SERIAL_NUMBER = 0x51;

    /** Used to run internal selftest that do not rely on an external device. */
    public static final int CMD_HOUSEKEEPING_SELF_TEST = 0x52;

    /** Echo data to the host. */
    public static final int CMD_HOUSEKEEPING_ECHO = 0x55;

    /** This is a special command for backdoor access to the firmware. */
    public static final int CMD_HOUSEKEEPING_BACKDOOR = 0x5F;

    /** Used to test internals of the IRDR. */
    public static final int CMD_HOUSEKEEPING_TEST_IRDR = 0x56;

    /** Used to test memory services. */
    public static final int CMD_HOUSEKEEPING_TEST_NEXUS_MEMSVC = 0x57;

    /** Used to test internal 'sized access' services. */
    public static final int CMD_HOUSEKEEPING_TEST_SIZED_ACCESS = 0x58;

    /** Used to test internal 'block access' service. */
    public static final int CMD_HOUSEKEEPING_TEST_BLOCK_ACCESS = 0x59;

    /** Used to test A-Wire services. */
    public static final int CMD_HOUSEKEEPING_TEST_AWIRE = 0x5A;

    /** Used to test long JTAG data access. */
    public static final int CMD_HOUSEKEEPING_TEST_JTAG_DATA_LONG = 0x5B;

    /** Used to run selftest that involve host interaction. */
    public static final int CMD_HOUSEKEEPING_SELFTEST_INTERCONNECT = 0x60;

    /**
     * Response ids have bit 7 set; failure responses are 0xA0 and up, so the casts to byte make
     * them negative.
     */
    public static final int CMD_HOUSEKEEPING_SELFTEST_SPECIAL_CONNECTIONS = 0x61;

    public static final int CMD_HOUSEKEEPING_SELFTEST_ID_LINES = 0x62;

    public static final int CMD_HOUSEKEEPING_SELFTEST_ID_LINES_EXT = 0x63;

    public static final int RSP_HOUSEKEEPING_OK = 0x80;

    public static final int RSP_HOUSEKEEPING_LIST = 0x81;

    public static final int RSP_HOUSEKEEPING_DATA = 0x84;

    public static final int RSP_HOUSEKEEPING_FAILED = 0xa0;

    public static final int RSP_HOUSEKEEPING_FAILED_WITH_DATA = 0xa1;

    /**
     * Constructs a {@code Mk3HousekeepingProtocol} on the given transport to communicate to a ICE.
     * @param transport mk3 transport
     */
    public Mk3HousekeepingProtocol(Mk3Transport transport) {
        // Every command from this class goes to handler 0x01.
        super((byte) HANDLER_HOUSEKEEPING, transport);
    }

    /**
     * Provides a housekeeping exception for the given Mk3 failure code, used by assertOkResponse.
     * @param code failure code
     * @return Mk3HousekeepingProtocolException
     */
    @Override
    protected Mk3ProtocolException getException(int code) {
        // Makes failed housekeeping responses throw housekeeping-specific exceptions carrying the
        // failure code.
        return new Mk3HousekeepingProtocolException(code);
    }

    /**
     * Starts a session on the probe.
     */
    public void startSession() throws Mk3ProtocolException {
        // The command is the command id plus one pad byte, with no more data.
        byte[] command = new byte[2];
        command[0] = (byte) CMD_HOUSEKEEPING_START_SESSION;
        command[1] = 0x00;  // Pad byte, unused.
        // execute returns the response payload; anything but an OK response throws from
        // assertOkResponse.
        byte[] response = execute(command);
        assertOkResponse(response);
    }

    /**
     * Sent as the third byte of END_SESSION; 0 keeps the probe running and 1 reboots it.
     */
    public enum Action {
        NOTHING(0),
        REBOOT(1);
        private final byte code;
        Action(int code) {
            this.code = (byte)code;
        }
        public byte code() {
            return code;
        }
    }

    /**
     * Used to drop communications with probe and to reboot if action is selected.     
     * @throws Mk3ProtocolException
     */
    public void endSession(Action action) throws Mk3ProtocolException {
        // Layout: command id, pad byte, action code.
        byte[] command = new byte[3];
        command[0] = (byte) CMD_HOUSEKEEPING_END_SESSION;
        command[1] = 0x00; // Pad byte, unused
        command[2] = action.code();
        byte[] response = execute(command);
        assertOkResponse(response);
    }
    
    /**
     * Ends the session without a reboot.
     */
    public void endSession() throws Mk3ProtocolException {
        endSession(Action.NOTHING);
    }

    /**
     * Retrieve the value from the given context, address and length. Valid contexts are defined in
     * Jtagice3HousekeepingSetGetContexts.
     * @param jtagice3Context
     * @return byte[] of values from the given context, address and length.
     */
    public byte[] get(int jtagice3Context, int address, int length) {
        // Each int is cut to one byte, so context, address and length above 255 wrap silently; a
        // length of 256 is sent as 0.
        return get((byte)jtagice3Context,(byte)address,(byte)length);
    }

    /**
     * Set a LE value for a constant size for immediate mode.
     * @param jtagice3Context context for value, valid contexts are defined in Jtagice3HousekeepingSetGetContexts
     * @param address address for value
     * @param length value to set
     */
    public void set(int jtagice3Context, int address, int length) {
        set((byte)jtagice3Context,(byte)address,(byte)length);
    }

    /**
     * Set a LE array of data
     * @param jtagice3Context context for value(s)
     * @param address address for values
     * @param values array of values
     */
    public void set(int jtagice3Context, int address, byte[] values) {
        set((byte)jtagice3Context,(byte)address,values);
    }

}

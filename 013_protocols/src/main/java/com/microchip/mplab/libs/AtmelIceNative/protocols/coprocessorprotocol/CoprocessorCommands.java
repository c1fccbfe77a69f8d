package com.microchip.mplab.libs.AtmelIceNative.protocols.coprocessorprotocol;

/**
 * Co-Processor Commands
 *
 */
public final class CoprocessorCommands {

    /**
     * Query Co-Processor
     */
    public static final int CMD_COPROCESSOR_QUERY = 0x00;
    /**
     * Set Co-Processor
     */
    public static final int CMD_COPROCESSOR_SET = 0x01;
    /**
     * Get Co-Processor
     */
    public static final int CMD_COPROCESSOR_GET = 0x02;
    /**
     * Signon Co-Processor
     */
    public static final int CMD_COPROCESSOR_SIGNON = 0x10;
    /**
     * Status Co-Processor
     */
    public static final int CMD_COPROCESSOR_STATUS = 0x11;
    /**
     * Read Version from Co-Processor
     */
    public static final int CMD_COPROCESSOR_READ_VER = 0x12;
    /**
     * Erase Application from Co-Processor
     */
    public static final int CMD_COPROCESSOR_ERASE_APP = 0x14;
    /**
     * Write Application to Co-Processor
     */
    public static final int CMD_COPROCESSOR_WRITE_APP = 0x15;
    /**
     * Read Application from Co-Processor
     */
    public static final int CMD_COPROCESSOR_READ_APP = 0x16;
    /**
     * Erase Config from Co-Processor
     */
    public static final int CMD_COPROCESSOR_ERASE_CONFIG = 0x19;
    /**
     * Write Config to Co-Processor
     */
    public static final int CMD_COPROCESSOR_WRITE_CONFIG = 0x1A;
    /**
     * Read Config from Co-Processor
     */
    public static final int CMD_COPROCESSOR_READ_CONFIG = 0x1B;
    /**
     * Signoff Co-Processor
     */
    public static final int CMD_COPROCESSOR_SIGNOFF = 0x1F;
    /**
     * PAM Operation
     */
    public static final int CMD_COPROCESSOR_PAM = 0x55;
    /**
     * XAM Operation
     */
    public static final int CMD_COPROCESSOR_XAM = 0x56;
}

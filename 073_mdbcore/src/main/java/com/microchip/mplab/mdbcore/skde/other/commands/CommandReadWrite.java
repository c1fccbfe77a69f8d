package com.microchip.mplab.mdbcore.skde.other.commands;

/**
 * Read, write or erase command for a memory region of the target.
 */
public class CommandReadWrite extends Command {

	public enum AccessType {

		/**
		 * Access type shares one byte with the flags. Flags must avoid bits 0 and 1, or they
		 * change which access is sent.
		 */
		ACCESS_WRITE((byte) 0),
		ACCESS_READ((byte) 0x01),
		ACCESS_ERASE((byte) 0x02);
		byte val;

		AccessType(byte val) {
			this.val = val;
		}

		public byte getValue() {
			return val;
		}


	}


    /**
     * These byte values are sent to the device, so existing codes must stay as they are.
     */
    public enum MemType {

        cregion_PgmMem((byte) 0x01), // Program memory, Flash
        cregion_DataMem((byte) 0x02), // Data memory, RAM
        cregion_Ids((byte) 0x03), // Special Locations for programming 18F2550 and 18F4550(device ID, Data EEPROM).
        cregion_Cfgs((byte) 0x04), // Targets configuration bytes
        cregion_Test((byte) 0x05), // Buffer used for diagnostic commands
        cregion_Page((byte) 0x06), // Page buffer used for flash sizes > 512 words.
        cregion_DebugExec((byte) 0x07), // Debug executive used for flash sizes not multiple of 8 words.
        cregion_PgmExec((byte) 0x08), // Programming executive.
        cregion_OscCal((byte) 0x09), // Oscillator calibration.
        cregion_CfgPage((byte) 0x0A), // Configuration portion of memory, Flash
        cregion_IdPage((byte) 0x0B), // User id section (300000-300008 on some PICs)
        cregion_RAM((byte) 0x0C), // SST25 GRAM - for frame buffering
        cregion_REG((byte) 0x0D), // SST25 register bits etc
        cregion_SRAM((byte) 0x0E), // SRAM- for code and data
        cregion_BtCfg((byte) 0x0F), // Boot config space
        cregion_FREEZE_RAM((byte) 0x10),
        cregion_FREEZE_EMU((byte) 0x11),
        cregion_NMMR((byte) 0x1F),
        cregion_PgmMemByRow((byte) 0x20);
        byte val;

        MemType(byte val) {
            this.val = val;
        
        }


        public byte getValue() {
            return val;
        }
    }


    private int count = 0;
    private int address = 0;
    private int timeout = 0;
	private MemType memType;
	private AccessType accessType;
	private byte flags = 0;

	/**
	 * extraParamFW is sent in the timeout slot of the buffer.
	 */
	CommandReadWrite(AccessType accessType, MemType memType, int address, int count, byte flags, int extraParamFW) {
		super(CommandVal.MYSTAMP_CMD_READ_OR_WRITE_ACTION);
		this.count = count;
		this.address = address;
		this.memType = memType;
		this.accessType = accessType;
		this.flags = flags;
		this.timeout = extraParamFW;

	}

	/**
	 * Buffer layout: CMD | count | address | timeout | mem type | access type
	 * or-ed with flags
	 */
	@Override
	public byte[] asBuffer() {
		// With 4-byte ints, this fills bytes 1 to 14. Byte 15 is left free, so a larger field type
		// would overflow the 16-byte buffer.
		int index = 1; // 0 is for command
		index = AddToByteBuf(cmdBuffer, count, index);
		index = AddToByteBuf(cmdBuffer, address, index);
		index = AddToByteBuf(cmdBuffer, timeout, index);
		cmdBuffer[index++] = memType.getValue();
		cmdBuffer[index++] = (byte) (accessType.getValue() | flags);
		return cmdBuffer;
	}
}

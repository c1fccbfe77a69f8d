/*
 * Base for the fixed 16-byte command packets sent to the starter kit. The constructor stores the
 * chosen CommandVal byte at index 0, and subclasses override asBuffer to fill the later bytes.
 * asBuffer returns the instance's own array rather than a copy, so each call rewrites that same
 * array in place.
 */
package com.microchip.mplab.mdbcore.skde.other.commands;

import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;

/**
 * Base class of the commands; byte 0 of the buffer holds the command value.
 */
public class Command extends ByteDataClass {

	private static final int COMMAND_SIZE = 16;

	public enum CommandVal {

		MYSTAMP_CMD_GET_VERSIONS((byte) 0),
		MYSTAMP_CMD_FLASH_ACTION((byte) 1),
		MYSTAMP_CMD_READ_OR_WRITE_ACTION((byte) 2),
		MYSTAMP_CMD_TEST_MODE((byte) 3),
		MYSTAMP_CMD_RESET_4550((byte) 4),
		MYSTAMP_CMD_DIAGNOSTIC((byte) 5),
		MYSTAMP_CMD_POWER((byte) 6),
		MYSTAMP_CMD_HERE_IS_THE_DDS((byte) 7),
		MYSTAMP_CMD_GET_DEV_ID((byte) 8),
		MYSTAMP_CMD_CONNECT_TO_DEBUGGER((byte) 9),
		MYSTAMP_CMD_RUN_CONTROL((byte) 10),
		MYSTAMP_CMD_GET_PC((byte) 11),
		MYSTAMP_CMD_JUMP_TO((byte) 12),
		MYSTAMP_CMD_CONTROL_TGT_MCLR((byte) 13),
		MYSTAMP_CMD_DSPIC_CMD((byte) 14),
		MYSTAMP_CMD_DSPIC_UART_CONTROL((byte) 15),
		MYSTAMP_CMD_GET_DEBUG_EXEC_VER((byte) 16),
		MYSTAMP_CMD_SET_BKBUG_BIT((byte) 17),
		MYSTAMP_CMD_DIAGNOSTIC_ICSP((byte) 18),
		MYSTAMP_CMD_ICSP_CRC((byte) 19);
		private byte val;

		CommandVal(byte n) {
			val = n;
		}

		public byte getValue() {
			return val;
		}
	}
	protected byte cmd;
	/**
	 * Zero-filled when created; any byte a subclass does not set stays zero.
	 */
	protected byte[] cmdBuffer = new byte[COMMAND_SIZE];

	public Command(CommandVal val) {
		this.cmd = val.getValue();
		this.cmdBuffer[0] = this.cmd;
	}

	public byte[] asBuffer() {
		return cmdBuffer;
	}
}

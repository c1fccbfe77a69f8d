/*
 * Builds a target MCLR control command; asBuffer writes the requested state into byte 1 as 1 or 0.
 */
package com.microchip.mplab.mdbcore.skde.other.commands;

public class CommandControlMCLR extends Command {

	private boolean state;

	CommandControlMCLR(boolean state) {
		super(CommandVal.MYSTAMP_CMD_CONTROL_TGT_MCLR);
		this.state = state;
	}

	@Override
	public byte[] asBuffer() {
		cmdBuffer[1] = (byte) (state ? 0x01 : 0x00);
		return cmdBuffer;
	}
}

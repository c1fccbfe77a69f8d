/*
 * Builds a jump command. asBuffer encodes the address, then the second constructor argument, which
 * is stored as microsecs, each one following the last from byte 1 onward.
 */
package com.microchip.mplab.mdbcore.skde.other.commands;

public class CommandJumpTo extends Command {
	public static final int TYPICAL_DELAY_IN_US_WHEN_JUMPING = 50000;

	private int address;
	private int microsecs;

	public CommandJumpTo(int address, int msecs){
		super(CommandVal.MYSTAMP_CMD_JUMP_TO);
		this.address = address;
		this.microsecs = msecs;
	}

	@Override
	public byte[] asBuffer() {
		int index = 1; // 0 is for command
		index = AddToByteBuf(cmdBuffer, address, index);
		index = AddToByteBuf(cmdBuffer, microsecs, index);
		return cmdBuffer;
	}

}

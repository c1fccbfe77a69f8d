/*
 * Builds an ICSP CRC command for one memory region. asBuffer encodes count before address, the
 * reverse of the constructor's order, and ends with the memory type byte.
 */
package com.microchip.mplab.mdbcore.skde.other.commands;

public class CommandICSP_CRC extends Command {
	private int address;

	private int count;


	CommandReadWrite.MemType type;

	public CommandICSP_CRC(int address, int count, CommandReadWrite.MemType type){
		super(CommandVal.MYSTAMP_CMD_ICSP_CRC);
		this.address = address;
		this.count = count;
		this.type = type;
	}

	@Override
	public byte[] asBuffer() {
		int index = 1; // 0 is for command
		index = AddToByteBuf(cmdBuffer, count, index);
		index = AddToByteBuf(cmdBuffer, address, index);
		cmdBuffer[index++] = type.getValue();
		return cmdBuffer;
	}

}

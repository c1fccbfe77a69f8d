package com.microchip.mplab.mdbcore.skde.other.commands;

public class CommandReadWriteSKDEProgramMemory extends Command {

    //Flash action structure:
    //byte 0 is the command and byte 1 is the operation, followed by the address
    //and the count of bytes for Read and Write
    public enum FlashOperation {

        FLASH_ERASE((byte) 0),
        FLASH_READ((byte) 1),
        FLASH_WRITE((byte) 2),
        FLASH_WORD_WRITE((byte) 3);

        byte val;

        FlashOperation(byte val) {
            this.val = val;
        }

        public byte getValue() {
            return val;
        }
    }
    private FlashOperation operation;
    private int address = 0;
    private int count;

    public CommandReadWriteSKDEProgramMemory(FlashOperation operation, int address, int count) {
        super(CommandVal.MYSTAMP_CMD_FLASH_ACTION);
        this.count = count;
        this.address = address;
        this.operation = operation;
    }

    @Override
    public byte[] asBuffer() {
        // Layout: cmd | operation | address | count. Address comes before count here, unlike the
        // read/write and CRC commands.
        int index = 1; // 0 is for command
        cmdBuffer[index++] = operation.getValue();
        index = AddToByteBuf(cmdBuffer, address, index);
        index = AddToByteBuf(cmdBuffer, count, index);

        return cmdBuffer;
    }
}

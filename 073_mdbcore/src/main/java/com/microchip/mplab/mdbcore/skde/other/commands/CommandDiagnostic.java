/*
 * Builds a diagnostic command. The chosen Operation goes in byte 1, followed by count and address,
 * then the direction, pin and state bytes; asBuffer writes all of them into the inherited 16-byte
 * buffer.
 */
package com.microchip.mplab.mdbcore.skde.other.commands;

public class CommandDiagnostic extends Command {
    enum Operation {

        /**
         * Operation codes start at 1, and the value is written unchanged into byte 1.
         */
        DIAG_OPERATION_COPY_TO_RAM((byte) 0x1),
        DIAG_OPERATION_COPY_FROM_RAM((byte) 0x2),
        DIAG_OPERATION_CALC_CRC((byte) 0x3),
        DIAG_OPERATION_ICSP((byte) 0x4),
        DIAG_SET_SFR_IN_SHADOW_SPACE((byte) 0x5),
        DIAG_GET_SFR_IN_SHADOW_SPACE((byte) 0x6),
        DIAG_OPERATION_COPY_TO_EEPROM((byte) 0x7),
        DIAG_OPERATION_COPY_FROM_EEPROM((byte) 0x8),
        DIAG_OPERATION_ERASE_EEPROM((byte) 0x9);
        byte value;

        Operation(byte b) {
            this.value = b;
        }

        public byte getValue() {
            return value;
        }
    }
    private Operation operation;
    private short count;
    private short address;
    private byte direction, pin, state;

    public CommandDiagnostic(Operation operation, short count, short address, byte direction, byte pin, byte state) {
        super(CommandVal.MYSTAMP_CMD_DIAGNOSTIC);
        this.operation = operation;
        this.count = count;
        this.address = address;
        this.direction = direction;
        this.pin = pin;
        this.state = state;
    }

    @Override
    public byte[] asBuffer() {
        int index = 1; // 0 is for command
        cmdBuffer[index++] = operation.getValue();
        // AddToByteBuf returns the index just past what it wrote, so each field follows the
        // previous one with no gap.
        index = AddToByteBuf(cmdBuffer, count, index); //2
        index = AddToByteBuf(cmdBuffer, address, index);//2
        cmdBuffer[index++] = direction;
        cmdBuffer[index++] = pin;
        cmdBuffer[index++] = state;
        return cmdBuffer;
    }
}

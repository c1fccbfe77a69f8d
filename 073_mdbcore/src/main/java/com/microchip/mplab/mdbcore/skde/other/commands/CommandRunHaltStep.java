/*
 * Builds a run-control command whose byte 1 selects halt, run, observe or step. The constructor
 * and getValue are package-private, so only classes in this package can create or encode one.
 */
package com.microchip.mplab.mdbcore.skde.other.commands;

public class CommandRunHaltStep extends Command {

    public enum HALT_RUN_COMMAND {
        HALT(((byte) 0x01)), RUN(((byte) 0x02)), OBSERVE(((byte) 0x03)), STEP(((byte) 0x04));
        private byte cmd;

        HALT_RUN_COMMAND(byte b) {
            cmd = b;
        }

        byte getValue() {
            return cmd;
        }
    }
    HALT_RUN_COMMAND whatToDo;

    CommandRunHaltStep(HALT_RUN_COMMAND whatToDo) {
        super(CommandVal.MYSTAMP_CMD_RUN_CONTROL);
        this.whatToDo = whatToDo;
    }

    @Override
    public byte[] asBuffer() {
        cmdBuffer[1] = whatToDo.getValue();
        return cmdBuffer;
    }
}

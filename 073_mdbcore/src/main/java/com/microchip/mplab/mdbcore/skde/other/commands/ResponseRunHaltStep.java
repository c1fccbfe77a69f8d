/*
 * Decodes the run-control reply, mapping byte 1 of the response to a halted, running or unknown
 * target state.
 */
package com.microchip.mplab.mdbcore.skde.other.commands;

public class ResponseRunHaltStep extends Response {

    public enum HALT_RUN_STATE {UNKNOWN ((byte)0), HALTED((byte) 1), RUNNING ((byte) 2);
        private byte state;
        private HALT_RUN_STATE(byte state) {
            this.state=state;
        }
        byte getValue() {
            return this.state;
        }
    }

    public ResponseRunHaltStep() {
        super(Command.CommandVal.MYSTAMP_CMD_RUN_CONTROL);
    }

    /**
     * Only the values 1 and 2 are recognised; 0 and any other byte, such as 5, give UNKNOWN.
     */
    public HALT_RUN_STATE getState() {
        HALT_RUN_STATE res=HALT_RUN_STATE.UNKNOWN;
        if (responseBuffer[1]==HALT_RUN_STATE.HALTED.getValue())
            res=HALT_RUN_STATE.HALTED;
        else if (responseBuffer[1]==HALT_RUN_STATE.RUNNING.getValue())
            res=HALT_RUN_STATE.RUNNING;
        return res;
    }
}

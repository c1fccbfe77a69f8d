/*
 * Builds the test-mode command. Writing starts at index 1, leaving byte 0 to the base Command;
 * byte 1 is the mode value (STDP 0, ICSP 1) and byte 2 is 1 to enter or 0 to exit.
 */
package com.microchip.mplab.mdbcore.skde.other.commands;

/**
 * The Control TMOD Command is used to Enter and Exit Test Modes
 * 
 */

public class ControlTMOD extends Command {
  
  private Commands.TMOD mode;
  private boolean enter;

    public ControlTMOD(Commands.TMOD mode,boolean enter) {
        super(Command.CommandVal.MYSTAMP_CMD_TEST_MODE);
        this.mode = mode;
        this.enter = enter;
    }

/*********************************************************************************************************************/
    @Override
    public byte[] asBuffer() {
       int index=1;
 
       cmdBuffer[index++]= this.mode.getValue();
       cmdBuffer[index++]= (byte)(this.enter?1:0);
       
       return cmdBuffer;
    }
  
}

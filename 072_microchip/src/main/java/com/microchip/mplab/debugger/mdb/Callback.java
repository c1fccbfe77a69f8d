package com.microchip.mplab.debugger.mdb;

/**
 * Completion call of a long debugger operation that runs on its own thread (program, upload,
 * self test): Do gets the operation's result code, -1 on failure.
 */
public interface Callback {

    public void Do(int code);
}

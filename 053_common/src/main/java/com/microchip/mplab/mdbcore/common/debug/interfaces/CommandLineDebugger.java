package com.microchip.mplab.mdbcore.common.debug.interfaces;

public interface CommandLineDebugger {

    /**
     * Process a command file generating the outfiles specified by the
     * command file.
     *
     * @param commandFile the command file to be processed
     */
    public int ProcessCommandFile( String commandFile );
}

package com.microchip.mplab.mdbcore.objectfileparsing.interfaces;

/**
 * A line entry of a Nordic debug file.
 */
public interface NordicLineEntry {

    long getAddress();

    /** Index of the file (see Nordic.getFileName). */
    int getFile();

    long getLine();

    /** True for a line produced by a macro expansion. */
    boolean isMacro();
}

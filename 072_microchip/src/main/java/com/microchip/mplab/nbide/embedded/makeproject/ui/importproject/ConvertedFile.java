package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject;

/**
 * Converted files can comprise many types of files in many different file
 * systems. For our purposes we will reduce to a standard file system for a file
 * that currently does or doesn't exist.
 */
public interface ConvertedFile {

    /**
     * True if the file does not exist, false otherwise.
     *
     * @return true if the file is missing
     */
    public boolean isMissing();
}

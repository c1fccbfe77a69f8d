package com.microchip.mplab.mdbcore.objectfileparsing.interfaces;

/**
 * A source file of a Nordic debug file.
 */
public interface NordicFileEntry {

    String fileName();
}

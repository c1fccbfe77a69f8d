/*
 * Declares a text channel: puts writes a string, and reads asks for a given number of characters.
 */
package com.microchip.mplab.mdbcore.skde32.main;

public interface InOut {

    void puts(String s);
    String reads(int amountOfChars);

}

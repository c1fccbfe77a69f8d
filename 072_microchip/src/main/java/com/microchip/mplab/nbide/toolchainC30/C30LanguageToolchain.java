/*
 * Declares an empty class with no members of its own.
 */
package com.microchip.mplab.nbide.toolchainC30;

public class C30LanguageToolchain {
    
}

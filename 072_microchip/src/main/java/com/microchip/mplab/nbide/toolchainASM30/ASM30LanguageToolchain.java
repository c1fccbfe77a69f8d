/*
 * Declares an empty class that has no fields, methods or state.
 */
package com.microchip.mplab.nbide.toolchainASM30;

public class ASM30LanguageToolchain {
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.microchip.mplab.nbide.toolchainhitech;

public class HitechPICCLanguageToolchain {
}

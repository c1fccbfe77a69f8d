/*
 * Declares an empty public class with no members.
 */
package com.microchip.mplab.nbide.toolchainMPASMWIN;

public class MPASMWINLanguageToolchain {}

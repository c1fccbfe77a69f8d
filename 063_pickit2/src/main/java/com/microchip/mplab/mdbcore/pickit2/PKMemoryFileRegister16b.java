/*
 * Another PKMemory subclass with no members; all behaviour is inherited.
 */
package com.microchip.mplab.mdbcore.pickit2;

public class PKMemoryFileRegister16b extends PKMemory {
}

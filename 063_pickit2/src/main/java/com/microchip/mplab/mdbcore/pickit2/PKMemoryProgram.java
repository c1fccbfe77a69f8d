package com.microchip.mplab.mdbcore.pickit2;

/**
 * Program memory (object type MOT_PROGRAM); uses the base PKMemory behaviour without any changes.
 */
public class PKMemoryProgram extends PKMemory {
}

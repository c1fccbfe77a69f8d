package com.microchip.mplab.mdbcore.pickit2;

/**
 * Program memory of the devices whose data base object type is MOT_PROGRAM_TMSC; uses the
 * PKMemoryProgram behaviour without any changes.
 */
public class PKMemoryProgramTSMC extends PKMemoryProgram {
}

/*
 * Three states of a halt at the reset vector: none, pending, processed.
 */
package com.microchip.mplab.mdbcore.simulator;

public enum PendingHalt {
    NO_HALT,
    HALT_AT_RESET_VECTOR,
    PROCESSED_RESET_VECTOR_HALT
}

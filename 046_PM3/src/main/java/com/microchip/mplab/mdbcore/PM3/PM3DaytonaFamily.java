package com.microchip.mplab.mdbcore.PM3;

/**
 * PIC32 devices. Their memories are sent and received in the order the buffers already hold (the
 * identity adjustments of PM3FamilyBase), and their code protection can be undone.
 */
public class PM3DaytonaFamily extends PM3FamilyBase {
}

package com.microchip.mplab.mdbcore.PM3;

/**
 * Serial EEPROM (and HCS) devices. Their bytes are sent and received as the buffers hold them
 * (the identity adjustments of PM3FamilyBase).
 */
public class SEE_Family extends PM3FamilyBase {
}

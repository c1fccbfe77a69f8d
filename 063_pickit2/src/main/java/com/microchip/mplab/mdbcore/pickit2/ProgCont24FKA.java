package com.microchip.mplab.mdbcore.pickit2;

/**
 * Programming controller for PIC24F "KA" devices. They program like the PIC24FJ; their data
 * EEPROM is handled by the EEPROM methods of ProgCont24FJ.
 */
class ProgCont24FKA extends ProgCont24FJ {

    /**
     * KA devices add nothing here; programming and EEPROM access both come from ProgCont24FJ.
     */
    public ProgCont24FKA() {
        super();
    }
}

/*
 * Gives the memory layout and settings of an AVR device through accessors: flash and EEPROM sizes
 * and page sizes, start addresses of the fuse, signature, user signature and lock bit areas,
 * module addresses, a clock limit and two mode bytes.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

public interface Avr8XDeviceContext {
    int flashSize();
    int flashPageSize();
    int progmemOffset();
    byte fusesSize();
    short usersignaturesStart();
    short usersignaturesSize();
    short fusesStart();
    short signaturesStart();
    byte[] signature();
    short eepromStart();
    short eepromSize();
    byte eepromPageSize();
    short ocdModuleAddress();
    short nvmCtrlAddress();
    short maxClockSpeed();
    short lockbitsStart();
    /**
     * Interface fields are implicitly static final. Each value multiplies volts by 1000, so 4.5
     * becomes 4500 and 2.7 becomes 2700 millivolts.
     */
    short DEFAULT_MINIMUM_CHARACTERISED_DIV1_VOLTAGE_MV = (short)(4.5 * 1000);
    short DEFAULT_MINIMUM_CHARACTERISED_DIV2_VOLTAGE_MV = (short)(2.7 * 1000);
    short DEFAULT_MINIMUM_CHARACTERISED_DIV4_VOLTAGE_MV = (short)(2.2 * 1000);
    short DEFAULT_MINIMUM_CHARACTERISED_DIV8_VOLTAGE_MV = (short)(1.5 * 1000);
    byte addressMode();
    byte updiHvImplementation();
}

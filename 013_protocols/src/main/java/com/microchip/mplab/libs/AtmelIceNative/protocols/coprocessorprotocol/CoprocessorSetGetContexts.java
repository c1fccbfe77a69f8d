package com.microchip.mplab.libs.AtmelIceNative.protocols.coprocessorprotocol;

/**
 * Co-Processor Set/Get Context Values and Definitions
 *
 */
public final class CoprocessorSetGetContexts {

    /**
     * Co-Processor Device Configuration (To/From EEPROM)
     */
    public static final int COPROCESSOR_CONTEXT_CONFIG = 0x00;

}

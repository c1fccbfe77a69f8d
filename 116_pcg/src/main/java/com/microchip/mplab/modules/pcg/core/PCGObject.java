package com.microchip.mplab.modules.pcg.core;

/**
 * Anything the code generator keeps track of by name: modes, managers and other sources of
 * interrupts, pins and generated files.
 */
public interface PCGObject {

    /**
     * @return the name under which this object is saved and shown
     */
    public String getName();
}

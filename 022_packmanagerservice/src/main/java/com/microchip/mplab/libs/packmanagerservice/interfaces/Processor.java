/*
 * Exposes a processor's core as a string through its one getter.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

public interface Processor {
    public String getDcore();
}

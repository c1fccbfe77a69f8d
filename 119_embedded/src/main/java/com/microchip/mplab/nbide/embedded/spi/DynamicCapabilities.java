package com.microchip.mplab.nbide.embedded.spi;

/**
 * Capabilities of an installed toolchain that are only known from the installation itself; a
 * toolchain description names the class, which is made with its no-argument constructor.
 */
public interface DynamicCapabilities {
}

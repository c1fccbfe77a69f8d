// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls, reading device packs from the pack folders on disk.
package com.microchip.packslib;

/**
 * The processor element of a device.
 */
public interface IProcessor {

    String getDcore();
}

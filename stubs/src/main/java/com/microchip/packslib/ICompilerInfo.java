// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls, reading device packs from the pack folders on disk.
package com.microchip.packslib;

/**
 * Where a device pack keeps its support files for each compiler.
 */
public interface ICompilerInfo {

    String getXC8Location();

    String getXC16Location();

    String getXC32Location();
}

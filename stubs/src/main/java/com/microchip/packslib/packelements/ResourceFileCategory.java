// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls, reading device packs from the pack folders on disk.
package com.microchip.packslib.packelements;

/**
 * The category attribute of a file element in a pack description.
 */
public enum ResourceFileCategory {
    doc, header, include, library, object, source, sourceC, sourceCpp, sourceAsm, linkerScript,
    utility, image, other, libraryPrefix
}

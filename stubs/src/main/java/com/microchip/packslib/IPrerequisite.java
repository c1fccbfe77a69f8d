// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls, reading device packs from the pack folders on disk.
package com.microchip.packslib;

/**
 * A requirement of a pack release: a named component (compiler, pack, tool) and the version range
 * it must have.
 */
public interface IPrerequisite {

    String getComponent();

    String getMinVersionInclusive();

    /**
     * @return true when the version lies in the required range
     */
    boolean isVersionMatching(String version);
}

// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls, reading device packs from the pack folders on disk.
package com.microchip.packslib;

/**
 * Result of resolving a component; same order as the service's Component.ResolutionStatus.
 */
public enum ComponentResolutionStatus {
    RESOLVED,
    MISSING,
    UNRESOLVED,
    MULTIPLE_COMPONENTS_FOUND
}

// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls, reading device packs from the pack folders on disk.
package com.microchip.packslib;

/**
 * Attributes a component search can filter on. The order matches the service's
 * ComponentQueryAttribute, which maps onto these by ordinal.
 */
public enum FilterAttribute {
    CVENDOR, CCLASS, CGROUP, CSUB, CVARIANT, CVERSION, CAPIVERSION, CBUNDLE,
    DFAMILY, DSUBFAMILY, DVARIANT, DVENDOR, DNAME, DCORE, DFPU, DMPU, DENDIAN,
    TCOMPILER,
    PNAME,
    TOUTPUT, TOPTIONS, DTZ, DSECURE, DDSP
}

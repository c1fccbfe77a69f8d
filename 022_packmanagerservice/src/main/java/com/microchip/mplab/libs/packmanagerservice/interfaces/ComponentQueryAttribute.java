package com.microchip.mplab.libs.packmanagerservice.interfaces;

/**
 * Used by ordinal in ComponentQueryHelper, so reordering or inserting values changes which
 * FilterAttribute each one maps to.
 */
public enum ComponentQueryAttribute {

    // Component Query Attributes
    CVENDOR,
    CCLASS,
    CGROUP,
    CSUB,
    CVARIANT,
    CVERSION,
    CAPIVERSION,
    CBUNDLE,
    // Processor Query Attributes
    DFAMILY,
    DSUBFAMILY,
    DVARIANT,
    DVENDOR,
    DNAME,
    DCORE,
    DFPU,
    DMPU,
    DENDIAN,
    //Compiler Query Attribute
    TCOMPILER,
    /**
     * Pack name.
     */
    PNAME, //Pack Name
    TOUTPUT,
    TOPTIONS,
    DTZ,
    DSECURE,
    DDSP
}

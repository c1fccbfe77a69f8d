package com.microchip.mplab.libs.toolpacksupport.interfaces;

/**
 * Top level identification of a class of Pack. This follows (roughly) the CMSIS
 * Pack specification. Similar to a library jar.
 *
 */
public interface ToolPack {

    /**
     * Coordinates follow the CMSIS Cvendor, Cclass, Cgroup and Csub attributes.
     */
    String getCVendor();

    String getCClass();

    String getCGroup();

    String getCSub();
}

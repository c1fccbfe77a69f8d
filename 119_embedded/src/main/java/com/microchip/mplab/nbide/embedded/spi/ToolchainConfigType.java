package com.microchip.mplab.nbide.embedded.spi;

/**
 * How a compiler's licence manager is set up: licences on this machine (node) or from a licence
 * server (network), as its "-licenseinfo" answer names it.
 */
public enum ToolchainConfigType {
    NODE,
    NETWORK,
    /**
     * Stands for a missing or unexpected answer, so callers never get null.
     */
    UNKNOWN;

    /** "Node" or "Network" (any case); UNKNOWN for any other answer. */
    public static ToolchainConfigType fromString(String str) {
        // No trimming: " Node " gives UNKNOWN, and so does null.
        if ("node".equalsIgnoreCase(str)) {
            return NODE;
        }
        if ("network".equalsIgnoreCase(str)) {
            return NETWORK;
        }
        return UNKNOWN;
    }
}

/*
 * Holds context codes: CONTEXT_DEVICE is 2, and the mask contexts run from 0x80 to 0x8B in two
 * blocks of four.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagicemkiiprotocol;

public final class JtagicemkiiContexts {
    //MKII Memory Contexts
public static final int CONTEXT_DEVICE = 2;
//Additional MKII Contexts
public static final int CONTEXT_READ_MASK = 0x80;
public static final int CONTEXT_READ_MASK_EXT = 0x81;
public static final int CONTEXT_READ_MASK_SHADOW = 0x82;
public static final int CONTEXT_READ_MASK_SHADOW_EXT = 0x83;
/**
 * Each write code is its read code plus 0x08, e.g. 0x82 becomes 0x8A; in both blocks bit 0 is set
 * for the EXT names and bit 1 for the SHADOW names.
 */
public static final int CONTEXT_WRITE_MASK = 0x88;
public static final int CONTEXT_WRITE_MASK_EXT = 0x89;
public static final int CONTEXT_WRITE_MASK_SHADOW = 0x8A;
public static final int CONTEXT_WRITE_MASK_SHADOW_EXT = 0x8B;
}

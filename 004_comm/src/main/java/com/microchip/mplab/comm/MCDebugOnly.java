package com.microchip.mplab.comm;

/**
 * Marker type of the debug-only helper a remote service provider may hold (its cMCDOnly field);
 * no provider sets one, and nothing is called on it.
 */
public class MCDebugOnly
{
}

package com.microchip.mplab.mdbcore.snap.opt;

/**
 * Simple class for runtime option properties
 */
public class PickitBasicRuntimeProperties extends SnapRuntimeProperties {
    
}

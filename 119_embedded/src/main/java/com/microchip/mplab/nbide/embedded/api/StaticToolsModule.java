package com.microchip.mplab.nbide.embedded.api;

/**
 * Module anchor used to look up the preferences node for static tools.
 */
public class StaticToolsModule { }

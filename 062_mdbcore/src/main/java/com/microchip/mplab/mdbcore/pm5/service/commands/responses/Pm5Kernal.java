/*
 * Holds one version string in a public field and has no behavior.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

public class Pm5Kernal {
    public String version;
}

/*
 * Holds a single library version string as a public field.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

public class Pm5PaLibrary {
    public String pa_library_version;
}

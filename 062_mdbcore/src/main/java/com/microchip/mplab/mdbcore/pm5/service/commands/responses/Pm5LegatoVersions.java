/*
 * Holds an application name and its version as public string fields.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

public class Pm5LegatoVersions {
    public String legato_app_name;
    public String legato_app_version;
}

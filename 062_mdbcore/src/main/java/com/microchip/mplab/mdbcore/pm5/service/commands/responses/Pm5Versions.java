/*
 * Groups the version objects for a firmware-info result, plus a service version string kept
 * outside JSON binding.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Data transfer object definition for the {@code GetFirmwareInfo} command  
 *
 */

public class Pm5Versions {
    public Pm5Gadget gadget;
    public Pm5Firmware firmware;
    public Pm5Toolpack toolpack;
    public Pm5PaLibrary pa_library;
    public Pm5HardwareVersions hardware;
    public Pm5LegatoVersions legato;

    /**
     * Jackson skips this field, so it is set only through the setter and starts empty.
     */
    @JsonIgnore
    private String serviceVersion = "";

    public void setServiceVersion(String serviceVersion) { this.serviceVersion = serviceVersion; }
    public String getServiceVersion() { return serviceVersion; }
}

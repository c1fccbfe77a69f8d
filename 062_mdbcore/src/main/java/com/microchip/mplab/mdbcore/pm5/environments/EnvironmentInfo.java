/*
 * The environment_info block of pm5Data.json: id, version text and device name.
 */
package com.microchip.mplab.mdbcore.pm5.environments;

public class EnvironmentInfo {
    public String unique_id;
    public String version;
    public String device;
}

/*
 * One socket option for a device: socket, package and clamp names, and ids.
 */
package com.microchip.mplab.mdbcore.pm5.environments;

public class DeviceSocketInfo {
    public String socket_name;
    public int package_type_id;
    public int socket_id;
    public String silicon_pack_type;
    public String clamp_name;
}

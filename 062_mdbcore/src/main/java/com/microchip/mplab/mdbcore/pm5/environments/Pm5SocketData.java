/*
 * Root of package-types.json: socket data plus version and timestamp strings.
 */
package com.microchip.mplab.mdbcore.pm5.environments;

public class Pm5SocketData {
    public Pm5JsonSockets data;
    public String version;
    public String timestamp;
}

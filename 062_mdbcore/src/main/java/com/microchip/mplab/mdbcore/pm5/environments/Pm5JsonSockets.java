/*
 * The data object of package-types.json, holding the socket array.
 */
package com.microchip.mplab.mdbcore.pm5.environments;

public class Pm5JsonSockets {
    public Pm5JsonSocketInfo[] pm5Sockets;
}

/*
 * One remote USB server: its provider, IP-and-port text, local list handle (-1 until set) and its
 * tools keyed by integer.
 */
package com.microchip.mplab.comm;

import java.util.HashMap;
import java.util.Map;

class USBRemoteServerInfo {

    public MPLABCommMUSBRemoteServiceProvider cServiceProvider = null;
    public String cIPandPort = null;
    public int cLocalListHandle = -1;
    public Map<Integer, MPLABCommMUSBRemoteToolInfoObject> cLocalToolList = new HashMap<Integer, MPLABCommMUSBRemoteToolInfoObject>();

    public USBRemoteServerInfo() {

    }
}

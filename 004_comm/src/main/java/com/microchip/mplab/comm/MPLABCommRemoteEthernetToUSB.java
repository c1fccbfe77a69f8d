package com.microchip.mplab.comm;

/**
 * A Component to support Service Providers that have the ability to do remote
 * access (via Ethernet) and local access (via USB).
 */

public class MPLABCommRemoteEthernetToUSB {}

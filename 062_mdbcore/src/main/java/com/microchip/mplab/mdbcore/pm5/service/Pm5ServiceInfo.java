package com.microchip.mplab.mdbcore.pm5.service;

/**
 * Holds instances of running processes that have been launched by ServiceLauncher
 * 
 */
public class Pm5ServiceInfo
{
    public Process process = null;
    /**
     * Volatile because a watcher thread writes it while launcher callers read it.
     */
    public volatile int exitCode = 0;
    public int port = 0;
}

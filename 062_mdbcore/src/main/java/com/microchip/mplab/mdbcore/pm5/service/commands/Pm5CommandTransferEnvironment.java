/*
 * Transfer request: inherited serial fields plus an environment name that starts as an empty
 * string.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CommandTransferEnvironment extends Pm5CommandBaseWithSerialNum {
    public String environment = "";
}

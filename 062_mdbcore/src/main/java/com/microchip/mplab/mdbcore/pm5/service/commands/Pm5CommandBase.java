/*
 * Root of the request classes; subclasses inherit a command_id that starts as an empty string.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CommandBase {

    public static final String OP_FAILED = "failed";
    public String command_id = "";
}

/*
 * Response adding a verify pm5_main part to the common status fields.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

public class Pm5CmdVerifyTarget extends Pm5CmdBase{

    public Pm5MainVerifyTargetRequest pm5_main;
}

/*
 * Request with no fields beyond the inherited command_id.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CommandEndTransmission extends Pm5CommandBase {}

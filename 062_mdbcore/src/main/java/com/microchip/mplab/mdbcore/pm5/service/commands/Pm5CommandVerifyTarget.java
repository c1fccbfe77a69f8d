/*
 * Verify request that reuses every field of the program request and adds none.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CommandVerifyTarget extends Pm5CommandProgram{
}

/*
 * Main response carrying the program request; its message and failure come from Pm5MainBase.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandProgram;

public class Pm5MainProgramRequest extends Pm5MainBase {
    public Pm5CommandProgram request;
}

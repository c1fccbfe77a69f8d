/*
 * Main response carrying the read request; its message and failure come from Pm5MainBase.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandRead;

public class Pm5MainReadRequest extends Pm5MainBase {
    public Pm5CommandRead request;
}

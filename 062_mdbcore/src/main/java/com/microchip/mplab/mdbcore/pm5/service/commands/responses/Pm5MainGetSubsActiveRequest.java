/*
 * Main response carrying the active sub-environment request; results are reported through
 * Pm5MainBase.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetSubsActiveEnv;

public class Pm5MainGetSubsActiveRequest extends Pm5MainBase {
    public Pm5CommandGetSubsActiveEnv request;
}

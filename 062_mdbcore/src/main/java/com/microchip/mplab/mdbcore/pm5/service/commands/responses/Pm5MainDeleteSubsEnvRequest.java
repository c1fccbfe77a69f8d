/*
 * Main response carrying the sub-environment deletion request; its message and failure come from
 * Pm5MainBase.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandDeleteSubsEnv;

public class Pm5MainDeleteSubsEnvRequest extends Pm5MainBase {
    public Pm5CommandDeleteSubsEnv request;
}
